/*
 * Runs a resistance range test: a single-thread scheduler fires every second, and each firing
 * posts work to the main thread that sets the running controller's resistance and then flips the
 * value between 20 and 80. All public methods act on the one task held in rangeTestFuture. Each
 * firing checks isRunning. After destroy the executor is shut down, so this instance can't start
 * again.
 */
package de.zalnenia.backend.hardware.resistance.testing;

import android.os.Handler;
import android.os.Looper;

import de.zalnenia.ErgoApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RangeTestManager {

    private static final String TAG = "RangeTestManager";

    private static final int MIN_VALUE = 20;
    private static final int MAX_VALUE = 80;
    private static final long PERIOD_MS = 1000;
    private static final long START_DELAY_MS = 0; // Start immediately

    private final ScheduledExecutorService executorService;
    private ScheduledFuture<?> rangeTestFuture;
    private final Handler mainThreadHandler;
    private boolean isRunning = false;

    public RangeTestManager() {
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.executorService = Executors.newSingleThreadScheduledExecutor();
    }

    public void startRangeTest() {
        Timber.tag(TAG).i("startRangeTest: ");
        // Restarting cancels the old task first so two tasks never alternate at once, and the
        // fresh runnable begins again at 20.
        if (isRunning) {
            stopRangeTest();
        }
        isRunning = true;
        RangeTestRunnable runnable = new RangeTestRunnable();
        // A zero delay sets the first value at once, and fixed rate spaces later firings 1000 ms
        // from the start rather than from each finish.
        rangeTestFuture = executorService.scheduleAtFixedRate(runnable, START_DELAY_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public void stopRangeTest() {
        Timber.tag(TAG).i("stopRangeTest: ");
        if (rangeTestFuture != null) {
            // cancel(true) interrupts a firing in progress, but posts already queued on the main
            // thread still run.
            rangeTestFuture.cancel(true);
            rangeTestFuture = null;
            isRunning = false;
        }
    }

    public void destroy() {
        Timber.tag(TAG).i("destroy");
        stopRangeTest();
        executorService.shutdown();
    }


    public boolean isRunning() {
        return isRunning;
    }

    private class RangeTestRunnable implements Runnable {
        private byte currentValue = MIN_VALUE; // Initialize with a byte value
        private boolean increment = true;

        @Override
        public void run() {
            // Skips a firing that lands after stop has cleared the flag.
            if (!isRunning) {
                return;
            }

            mainThreadHandler.post(() -> {
                // If any link of the chain is missing, the write is skipped and logged, yet the
                // value still flips, so the 20/80 alternation keeps its phase.
                if (ErgoApplication.getHardware() == null ||
                        ErgoApplication.getHardware().getBackgroundThread() == null ||
                        ErgoApplication.getHardware().getBackgroundThread().getRunningController() == null) {
                    Timber.e("Failed to setResInRange: Hardware, background thread or running controller not initialized properly.");
                } else {
                    ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(currentValue);
                    Timber.i("setResInRange: %d", currentValue);
                }

                // Alternate between the lower and upper bound
                if (currentValue == MIN_VALUE) {
                    currentValue = MAX_VALUE;
                } else {
                    currentValue = MIN_VALUE;
                }
            });
        }
    }
}
