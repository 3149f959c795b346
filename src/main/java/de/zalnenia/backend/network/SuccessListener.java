/*
 * A pair of callbacks that report whether a request succeeded or failed, without passing a result
 * value.
 */
package de.zalnenia.backend.network;

public interface SuccessListener {
    void onSuccess();
    void onFail();
}
