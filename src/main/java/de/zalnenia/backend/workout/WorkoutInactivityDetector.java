/*
 * Tracks when a rower last showed activity and reports the workout inactive once none has been
 * seen for longer than INACTIVITY_TIMEOUT. Two of the listener callbacks do the work: hardware
 * level-1 samples compare handle, seat, stepper and flywheel counters against stored baselines,
 * and boat samples check the speed. Both write the shared timestamp mLastSignOfActivity.
 * isWorkoutInactive compares that timestamp with the wall clock, and run() polls it and logs each
 * change between active and inactive. The remaining callbacks ignore their samples, and before any
 * activity the workout counts as inactive.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;

import timber.log.Timber;

/**
 * Detects inactivity during a workout from the hardware counters and the boat speed. Call run() often.
 * Once no sign of activity was seen for INACTIVITY_TIMEOUT ms, the workout is
 * treated as inactive and isWorkoutInactive() starts answering with true.
 */
public class WorkoutInactivityDetector implements AdvancedWorkoutSampleListener {
    public static final String TAG = "WorkoutInactivityDetect";
    public static final long INTERVAL = 200L;
    /**
     * Inactivity needs a gap strictly longer than this, so a gap of exactly 1000 ms still counts
     * as active.
     */
    public static final long INACTIVITY_TIMEOUT = 1000L;
    /**
     * A boat speed counts as activity when its absolute value is at least this, so a speed of
     * -0.002 counts as well.
     */
    public static final float FLOAT_ACTIVITY_THRESHOLD = 0.001f;

    /**
     * Starts true, so the first run() logs "became inactive" if no activity has been seen yet.
     */
    private boolean mIsActive = true;
    /**
     * Wall-clock ms of the last activity; 0 means none yet, which isWorkoutInactive treats as
     * inactive.
     */
    private long mLastSignOfActivity;
    /**
     * The baselines move only when a sample counts as activity, so slow drift adds up against
     * them.
     */
    private long mLastFlywheelCounter;
    private int mLastHandleCounter;
    private int mLastSeatCounter;
    private int mLastStepperEncoderPosition;

    public void run() {
        boolean oldActive = mIsActive;
        mIsActive = !isWorkoutInactive();
        if (oldActive != mIsActive) {
            if (mIsActive) {
                Timber.d("Workout became active");
            } else {
                Timber.d("Workout became inactive");
            }
        }
    }

    public boolean isWorkoutInactive() {
        if (mLastSignOfActivity == 0) {
            return true;
        }
        return System.currentTimeMillis() - mLastSignOfActivity > INACTIVITY_TIMEOUT;
    }

    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        if (sample == null) {
            return;
        }
        // A handle change of exactly 1 is ignored, but the baseline stays put, so 100, 101, 102
        // reach a difference of 2 and then count.
        boolean isHandleActivity = Math.abs(sample.handleCounter - mLastHandleCounter) > 1;
        boolean isSeatActivity = sample.seatCounter != mLastSeatCounter;
        // On isEight devices a seat change counts only when it is more than 12 steps from the
        // baseline.
        if (ErgoApplication.isEight() && isSeatActivity) {
            isSeatActivity = Math.abs(sample.seatCounter - mLastSeatCounter) > 12;
        }
        boolean isStepperActivity = sample.stepperEncoderPosition != mLastStepperEncoderPosition;

        // A move in any one source refreshes the timestamp and moves all three baselines, even for
        // sources that did not move enough on their own.
        if (isHandleActivity || isSeatActivity || isStepperActivity) {
            mLastSignOfActivity = System.currentTimeMillis();
            mLastHandleCounter = sample.handleCounter;
            mLastSeatCounter = sample.seatCounter;
            mLastStepperEncoderPosition = sample.stepperEncoderPosition;
        }

        // On isEightEleven a flywheel jump must exceed 1 and drops are ignored: with baseline 500,
        // readings of 499 or 480 return early and keep 500, while 503 counts and becomes the
        // baseline.
        if (ErgoApplication.isEightEleven()) {
            long delta = sample.flywheelCounter - mLastFlywheelCounter;
            boolean isFlywheelActivity = sample.flywheelCounter != mLastFlywheelCounter;

            // Ignore errornous flywheel counter readings:
            if (isFlywheelActivity) {
                isFlywheelActivity = Math.abs(delta) > 1;
                if (isFlywheelActivity && sample.flywheelCounter < mLastFlywheelCounter) {
                    return;
                }
            }
            if (!isFlywheelActivity) {
                return;
            }
        } else {
            // On other devices any flywheel change in either direction counts.
            if (sample.flywheelCounter == mLastFlywheelCounter) {
                return;
            }
        }
        // Reached only when the flywheel moved, so its baseline is updated here rather than with
        // the other counters.
        mLastSignOfActivity = System.currentTimeMillis();
        mLastFlywheelCounter = sample.flywheelCounter;
    }

    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
    }

    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
    }

    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
    }

    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {

    }

    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {

    }

    public void onRowerSample(RowerSample rowerSample) {

    }

    public void onStroke(Stroke stroke) {

    }

    public void onCatch() {

    }

    public void onBoatSample(BoatSample boatSample) {
        // Boat speed refreshes the timestamp but touches none of the counter baselines.
        if (Math.abs(boatSample.speed) >= FLOAT_ACTIVITY_THRESHOLD) {
            mLastSignOfActivity = System.currentTimeMillis();
        }
    }

    public String getName() {
        return "W-activity-guard";
    }
}
