package de.zalnenia.backend.workout;

import android.os.Handler;

import com.google.gson.annotations.Expose;

import de.zalnenia.backend.hardware.HardwareSample;

import timber.log.Timber;

/**
 * Base class for boat simulators
 */
public abstract class BoatSimulator implements AdvancedWorkoutSampleListener {
    // Rower mass estimate (kg)
    protected static final float ROWER_MASS = 80.0f;
    // minimal allowed speed before reset
    protected static double MIN_SPEED_RESET_TRESHOLD = 1.5f;    // meters per second
    public static final String TAG = "BoatSimulator";
    /**
     * last rower sample processed by the simulator
     */
    @Expose
    protected RowerSample mLastRowerSample;
    /**
     * estimated current boat speed in meters per second
     */
    @Expose
    protected float mCurrentSpeed = 0.0f;
    /**
     * current distance - created from integrating speed from start of interval
     */
    @Expose
    protected float mCurrentDistance = 0.0f;
    /**
     * reference to interval this worker belongs to
     */
    protected final WorkoutInterval mWorkoutInterval;
    /**
     * If a reboot occurred, this flag will be set to true
     * and no samples written for it
     */
    protected boolean boardRebooted = false;
    private Handler mTaskHandler;

    public BoatSimulator(WorkoutInterval interval) {
        mWorkoutInterval = interval;
    }

    @Override
    public void onRowerSample(RowerSample s) {
        try {
            // If processing throws, mLastRowerSample is not advanced, so the next call is still
            // paired with the older sample.
            processRowerSample(s, mLastRowerSample);
            mLastRowerSample = s;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Subclasses build one BoatSample from s. lastS is null for the very first sample.
     */
    public abstract void processRowerSample(RowerSample s, RowerSample lastS);

    @Override
    public void onStroke(Stroke s) {

    }

    @Override
    public void onBoatSample(BoatSample s) {
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 s) {
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 s) {

    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 s) {

    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 s) {
        // Taken from every sample, so a later sample without the reboot flag resumes processing.
        this.boardRebooted = s.boardRebooted;
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 s) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 s) {
    }

    /**
     * Resets distance only; speed carries over into the new interval.
     */
    public void onNewInterval() {
        mCurrentDistance = 0;
    }

    public float getCurrentDistance() {
        return mCurrentDistance;
    }

    /**
     * BoatSimulatorEleven overrides this and ignores added distance.
     */
    public void addDistance(double dist) {
        mCurrentDistance += dist;
    }

    @Override
    public String getName() {
        return TAG;
    }

    public void setBoatSpeed(float boatSpeed) {
        mCurrentSpeed = boatSpeed;
    }

}
