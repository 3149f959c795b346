/*
 * Executes one SimulationConfig on the calling thread in this order: prepare, the start delay,
 * then passes of loop() plus the stroke pause. Passes stop once the stroke count is reached or the
 * time limit is passed. Progress is reported after each pass, followed by the end delay and exit.
 * The volatile flags let another thread call abort() and poll isRunning.
 */
package de.zalnenia.backend.hardware.simulation;

import timber.log.Timber;

public abstract class SimulationRunnable implements Runnable {
    private SimulationLifecycle mCallback;
    SimulationConfig mConfig;
    private volatile boolean shallAbortAction;
    private volatile boolean isRunning = false;

    public SimulationRunnable(SimulationConfig config, SimulationLifecycle callback) {
        this(config);
        this.mCallback = callback;
    }

    SimulationRunnable(SimulationConfig config) {
        this.shallAbortAction = false;
        this.mConfig = config;
        Timber.d("Created a new instance of a simulation runnable");
    }

    public void reportProgress(long total, long reached) {
        if (mCallback == null) return;

        reached = Math.min(total, reached);
        mCallback.onProgress(total, reached);

        // Example: a total of 3 and reached 2 gives 66.67, rounded to 67, and a total of 0 gives 0
        // instead of dividing.
        int percentage = (total == 0) ? 0 : (int) Math.round((reached * 100.0) / total);
        mCallback.onProgress(percentage);
    }

    @Override
    public void run() {
        isRunning = true;
        if (mCallback != null) mCallback.prepare();
        try {
            // Sleeps swallow InterruptedException, so an interrupt only cuts the current delay
            // short and abort() is what ends the loop.
            Thread.sleep(mConfig.getStartDelayMS());
        } catch (InterruptedException ignored) {
        }

        int actionDoneCount = 0;
        long timeStarted = System.currentTimeMillis();
        boolean loopConfigDone = false;

        // loop for done criteria
        do {
            // The body runs at least once, so a count of 0 still calls loop() once and reports 0
            // of 0.
            if (mCallback != null) mCallback.loop();

            actionDoneCount++;
            try {
                Thread.sleep(mConfig.getPauseBetweenStrokesMS());
            } catch (Exception ignore) {
            }

            if (mConfig.getTimeMS() == -1) {
                Timber.d("Based on this config, this simulation is based on stroke count");
                loopConfigDone = actionDoneCount >= mConfig.getSimulationCount();
                reportProgress(mConfig.getSimulationCount(), actionDoneCount);
            } else {
                Timber.d("Based on this config, this simulation is stopped by time");
                long time = Math.abs(System.currentTimeMillis() - timeStarted);
                // The run is done only once elapsed time exceeds the limit, checked after the
                // pause, so it can overshoot by up to one pass. abs keeps the elapsed time
                // positive if the wall clock is set back.
                loopConfigDone = mConfig.getTimeMS() < time;
                if (loopConfigDone)
                    Timber.d("Time elapsed : Config time was %d, runtime was %d", mConfig.getTimeMS(), time);
                reportProgress(mConfig.getTimeMS(), Math.abs(timeStarted - System.currentTimeMillis()));
            }

            if (shallAbortAction) {
                break;
            } else if (mCallback != null && mCallback.checkSpecialAbortCondition()) {
                break;
            }
        } while (!loopConfigDone);

        // Only abort() skips the end delay and makes exit report true; a stop by
        // checkSpecialAbortCondition still waits and reports false. The flag is never cleared, so
        // an aborted instance that is run again stops after one pass.
        if (!shallAbortAction) {
            try {
                Thread.sleep(mConfig.getEndDelayMS());
            } catch (InterruptedException ignored) {
            }
        }

        if (mCallback != null) mCallback.exit(shallAbortAction);
        isRunning = false;
    }

    public void abort() {
        this.shallAbortAction = true;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setCallback(SimulationLifecycle callback) {
        this.mCallback = callback;
    }
}
