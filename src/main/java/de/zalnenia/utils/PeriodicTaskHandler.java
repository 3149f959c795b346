/*
 * Runs a task on the main thread repeatedly, waiting a fixed interval between runs, until stopped.
 */
package de.zalnenia.utils;

import android.os.Handler;
import android.os.Looper;

public class PeriodicTaskHandler {
    private Handler handler;
    private Runnable task;
    private long interval;

    public PeriodicTaskHandler(long intervalMillis, final Runnable task) {
        handler = new Handler(Looper.getMainLooper());
        this.interval = intervalMillis;
        // The wrapper reposts itself after each run, and the task field stores this wrapper, not
        // the caller's runnable.
        this.task = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Schedule the next execution of the task
                handler.postDelayed(this, interval);
            }
        };
    }

    // Start the task
    public void start() {
        // The first run happens one interval after start, not at once.
        handler.postDelayed(this.task, interval);
    }

    // Stop the task
    public void stop() {
        // This works because the wrapper removed here is the same object that keeps reposting
        // itself. Calling start twice schedules two chains, and this one call removes both.
        handler.removeCallbacks(task);
    }
}
