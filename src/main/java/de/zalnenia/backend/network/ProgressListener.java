/*
 * Callbacks that report the progress, outcome and cancellation of a long-running operation.
 */
package de.zalnenia.backend.network;

public interface ProgressListener {

    void onProgressUpdate(int progress, int max);

    void onSucess();

    void onFail();

    boolean isCancelled();
}
