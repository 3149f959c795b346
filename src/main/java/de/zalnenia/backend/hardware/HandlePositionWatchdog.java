/*
 * Converts raw handle encoder counts into handle positions in meters, measured from a tracked
 * lowest count. As a workout sample listener it folds each level-1 sample's count into a
 * per-stroke and a per-interval minimum. Strokes and catches turn those into the shared minimum. A
 * catch also stores the latest count as an offset, so getCorrectedHandlePosition measures from the
 * current catch.
 */
package de.zalnenia.backend.hardware;

import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.WorkoutMonitor;

import timber.log.Timber;

public class HandlePositionWatchdog implements AdvancedWorkoutSampleListener {
    public static final String TAG = HandlePositionWatchdog.class.getSimpleName();
    static double DEGREES_PER_REVOLUTION = 360;
    static double HANDLE_DISTANCE_PER_REVOLUTION = 223.9955657883322; // millimeters

    /**
     * Counts per millimeter. On the isEightEleven branch it is 360 / 223.9955… ≈ 1.607, so 360
     * counts map to about 224 mm.
     */
    private final float HANDLE_COUNTER_TO_MILLIMETER_DIVISOR;

    private final Handler mTaskHandler;
    private int mCounterMinimum;
    /**
     * Integer.MAX_VALUE means no sample since the interval last closed, so any first sample
     * replaces it.
     */
    private int mIntervalCounterMinimum = Integer.MAX_VALUE;
    private int mStrokeCounterMinimum = Integer.MAX_VALUE;
    /**
     * Strokes counted toward the current interval. It is reset to 0 once it reaches
     * NUM_STROKES_IN_INTERVAL.
     */
    private int mIntervalStrokeCount;

    /**
     * Also writes the value to the hardware's synced handle counter minimum, keeping both copies
     * equal.
     */
    public void setCounterMinimum(int counterMinimum) {
        mCounterMinimum = counterMinimum;
        ErgoApplication.getHardware().getSyncedObjects().getHandleCounterMinimum().set(counterMinimum);
    }

    /** By setting this above 1, you can only adjust the position after multiple strokes.
     * Useful if position can fluctuate a lot, so that it is not adjusted for every stroke.
     */
    public static int NUM_STROKES_IN_INTERVAL = 1;

    public HandlePositionWatchdog() {
        Timber.i("Starting " + TAG);
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler(getClass().getSimpleName());
        ErgoApplication.addWorkoutSampleListener(this);
        if (ErgoApplication.isEightEleven())
            HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = 1f / (float)(HANDLE_DISTANCE_PER_REVOLUTION / DEGREES_PER_REVOLUTION);
        else
            HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = HardwareConfig.sInstance.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR;
    }

    /** Get handle position in meters. */
    public float getHandlePosition(int counter) {
        // A minimum of Integer.MAX_VALUE, left when an interval closes without samples, falls back
        // to the raw count. Negative results clamp to 0. Example: counter 1000, minimum 200,
        // divisor 1.607 gives 800 / 1.607 ≈ 497.8 mm, returned as 0.498 m.
        return Math.max(mCounterMinimum != Integer.MAX_VALUE ? counter - mCounterMinimum : counter, 0) / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000f;
    }

    public int getCounterMinimum() {
        return mCounterMinimum;
    }

    /**
     * Count taken at the last catch. It starts at 0, so before any catch the raw count is used.
     */
    private int counterOffset;

    private int lastCounter;

    /** Get handle position in meters. */
    public float getCorrectedHandlePosition(int counter) {
        return Math.max(counter - counterOffset, 0) / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000f;
    }

    @Override
    public void onBoatSample(BoatSample boatSample) {

    }

    @Override
    public void onRowerSample(RowerSample rowerSample) {

    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        lastCounter = sample.handleCounter;

        if (sample.handleCounter < mStrokeCounterMinimum)
            mStrokeCounterMinimum = sample.handleCounter;
        if (sample.handleCounter < mIntervalCounterMinimum)
            mIntervalCounterMinimum = sample.handleCounter;
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {

    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {

    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {

    }

    @Override
    public void onStroke(Stroke stroke) {
        mIntervalStrokeCount++;
        if (mIntervalStrokeCount >= NUM_STROKES_IN_INTERVAL) {
            // Can raise as well as lower the minimum, so it follows drift in the counter. The
            // interval minimum is then cleared for the next interval.
            setCounterMinimum(mIntervalCounterMinimum);
            mIntervalCounterMinimum = Integer.MAX_VALUE;
            mIntervalStrokeCount = 0;
        }
        updateInStrokeMinimum();
    }

    public void updateInStrokeMinimum() {
        // Only ever lowers the minimum. A stroke without samples leaves Integer.MAX_VALUE here,
        // which never passes.
        if (mStrokeCounterMinimum < mCounterMinimum)
            setCounterMinimum(mStrokeCounterMinimum);
        mStrokeCounterMinimum = Integer.MAX_VALUE;
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {

    }

    @Override
    public void onCatch() {
        // getCorrectedHandlePosition then reads 0 at this catch's count.
        counterOffset = lastCounter;
        updateInStrokeMinimum();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
