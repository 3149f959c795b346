package de.zalnenia.backend.tools;

import android.os.SystemClock;

import timber.log.Timber;

/**
 * This implementation is a very simple demonstration for taking time measurements per thread.
 */
public class MeasurementRunnable implements Runnable {
    /**
     * Reference for time measurement
     */
    long nanos = 0;
    Runnable runner;

    /**
     * Creates the simple time measurement runnable
     *
     * @param s The runner to be executed
     */
    public MeasurementRunnable(final Runnable s) {
        runner = s;
    }

    /**
     * Executes the runner and measures its time for execution by taking time stamps before and after execution of the embedded thread.
     */
    @Override
    public void run() {
        // elapsedRealtimeNanos is monotonic, so wall-clock changes do not distort the duration.
        nanos = SystemClock.elapsedRealtimeNanos();

        // DO work
        runner.run();

        // Dividing by 1000 gives microseconds: 2,500,000 ns logs 2500 µs. If the runner throws,
        // nothing is logged.
        Timber.d(" processing took %d \u00b5s on thread %s with prio %d for group %s",
                (SystemClock.elapsedRealtimeNanos() - nanos) / 1000,
                Thread.currentThread().getName(),
                Thread.currentThread().getPriority(),
                Thread.currentThread().getThreadGroup().getName());
    }
}
