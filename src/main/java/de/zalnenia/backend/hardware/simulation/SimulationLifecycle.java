/*
 * Hooks SimulationRunnable.run calls: prepare once, then loop, progress and the abort check each
 * pass, then exit with the abort flag.
 */
package de.zalnenia.backend.hardware.simulation;

import android.os.Handler;

public interface SimulationLifecycle {
    void prepare();
    void loop();
    void exit(boolean canceled);
    boolean checkSpecialAbortCondition();
    void onProgress(long total, long reached);
    void onProgress(int percentage);
    Handler getExecutionHandler();
}
