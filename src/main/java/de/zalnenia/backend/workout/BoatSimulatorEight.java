/*
 * Turns rower samples into boat samples whose speed comes from how far the flywheel counter moved
 * between them, and integrates that speed into distance. Hardware callbacks write the shared
 * state: onHardwareSampleFreqLvl1 updates the counter and band timestamps, and
 * onHardwareSampleFreqLvl2 updates ICVT; processRowerSample then reads that state. The same
 * level-1 callback also times each drop in flywheel speed from above 100 to below 50. It saves
 * that time as the slowdown calibration, which onStroke stamps on strokes. At each catch, onCatch
 * compares per-band slowdown times with a fitted exponential curve and stores an averaged rating.
 * The constructor must run before processing, since it loads the static step factor.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.BoatSimulatorEightStorage;
import de.zalnenia.backend.workout.common.CircularBoatSamplePool;

import java.util.LinkedList;

import timber.log.Timber;

/**
 * Boat simulator deriving the boat speed from the flywheel speed.
 * It also measures the flywheel slowdown to rate the drag.
 */
public class BoatSimulatorEight extends BoatSimulator {
    /**
     * Static, so every instance shares it; each constructor overwrites it from HardwareConfig, and
     * processRowerSample multiplies counter deltas by it.
     */
    private static double FLYWHEEL_SPEED_STEP_FACTOR;
    private static final float FUNC_A = 2.253919f;
    private static final float FUNC_B = -8.847686f;
    private static final float FUNC_C = 56.973732f;
    /**
     * Written by onHardwareSampleFreqLvl2 (never below 0) and read once per rower sample in the
     * acceleration formula.
     */
    @Expose private float mCurrentICVT;
    private static final float PARAM_A = -19.900f;
    private static final float PARAM_B = -1.100f;
    private static final float PARAM_C = 0.080f;

    private static final float MAGIC_SPEED_FORCE_FACTOR = 1.32f;

    /**
     * Slot i stands for the angular speed threshold i*20: above[i] holds the last hardwareMicros
     * with speed over it, and between[i] is set then.
     */
    private final long[] above = new long[20];
    private final boolean[] between = new boolean[20];
    /**
     * below[i] holds the time speed fell under i*20 after between[i+1] was set, so below[i] -
     * above[i+1] is the time to fall through the 20-wide band from (i+1)*20 to i*20.
     */
    private final long[] below = new long[20];
    private final LinkedList<Float> flywheelSlowdowns = new LinkedList<>();
    /**
     * currAbsFlywheelCount is written by every level-1 hardware sample; lastAbsFlywheelCount
     * catches up on each rower sample, so their difference is the number of steps since the
     * previous rower sample.
     */
    @Expose private long lastAbsFlywheelCount = 0;
    @Expose private long currAbsFlywheelCount = 0;
    private float lastFlywheelStepSpeed = 0f;
    /**
     * count, countDuration and lastCountedAbsFlywheelCount form a 25-rower-sample window for
     * lastFlywheelStepSpeed.
     */
    private int count = 0;
    private long lastCountedAbsFlywheelCount = 0;
    private long lastTime100Reached = 0;
    /**
     * Set when speed exceeds 100 and cleared after one slowdown is timed or at a catch, so only a
     * drop that starts above 100 gets measured.
     */
    private boolean measuringDrag = false;
    private float countDuration = 0f;
    private double greater100Speed = 0f;
    /**
     * Last accepted slowdown time in seconds; 0 means no calibration yet, and then the next
     * measured time is always accepted.
     */
    private float currentCalibrationFlywheelSlowdown = 0f;
    private float calibrationFlywheelSlowdownSum = 0f;
    /**
     * Counts consecutive rejected slowdown times; any accepted time resets it to 0.
     */
    private int outliersInARow = 0;

    public BoatSimulatorEight(WorkoutInterval interval) {
        super(interval);
        FLYWHEEL_SPEED_STEP_FACTOR = HardwareConfig.sInstance.FLYWHEEL_SPEED_STEP_FACTOR;
    }

    /**
     * Expected slowdown time for a flywheel speed interval (fitted curve).
     *
     * @param x Upper bound of the flywheel speed interval
     * @return double The expected slowdown time
     */
    private static double getExpectedDrag(float x) {
        // Fitted curve of the expected band slowdown in microseconds for upper speed bound x; for
        // example, x = 100 gives about 2.809e6 * 0.0261 + 6.499e5 ≈ 723,000.
        return Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 3.64658812 * x) + +Math.pow(10, 5) * 6.49899314;
    }

    private static boolean isDragInZone1(float x, float y) {
        // Each zone brackets the expected curve between a faster- and a slower-decaying curve of
        // the same form; from zone 1 to zone 4 the brackets widen, so onCatch's if-else chain puts
        // a value in the narrowest zone that holds it.
        double from = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 3.9 * x) + +Math.pow(10, 5) * 6.2;
        double to = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 3.35 * x) + +Math.pow(10, 5) * 6.75;
        return from < y && y < to;
    }

    private static boolean isDragInZone2(float x, float y) {
        double from = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 4.217 * x) + +Math.pow(10, 5) * 5.8;
        double to = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 3. * x) + +Math.pow(10, 5) * 6.95;
        return from < y && y < to;
    }

    private static boolean isDragInZone3(float x, float y) {
        double from = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 4.75 * x) + +Math.pow(10, 5) * 5.5;
        double to = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 2.75 * x) + +Math.pow(10, 5) * 7.2;
        return from < y && y < to;
    }

    private static boolean isDragInZone4(float x, float y) {
        double from = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 5.3 * x) + +Math.pow(10, 5) * 5.2;
        double to = Math.pow(10, 6) * 2.80931027 * Math.exp(-Math.pow(10, -2) * 2.5 * x) + +Math.pow(10, 5) * 7.4;
        return from < y && y < to;
    }

    private static boolean isDragTooLow(float x, float y) {
        // Both checks are strict, so a value exactly on the curve is neither too low nor too high.
        return getExpectedDrag(x) < y;
    }

    private static boolean isDragTooHigh(float x, float y) {
        return getExpectedDrag(x) > y;
    }

    /**
     * @param currentSampleIN RowerSample (in) that should be processed by the simulator (this is usually the newest generated sample by the rower)
     * @param prevSample      previous sample processed by the simulator (not necessarily directly the sample before currentSampleIN)
     */
    @Override
    public void processRowerSample(RowerSample currentSampleIN, RowerSample prevSample) {
        try {
            // The reboot flag comes from the level-4 hardware sample in BoatSimulator; while it is
            // set, no boat sample is produced and speed and distance stay frozen.
            if (this.boardRebooted){
                return;
            }
            // Samples come from a shared pool and are handed to the interval cache, so this method
            // must not keep or mutate res after adding it.
            BoatSample res = CircularBoatSamplePool.getInstance().acquire();// do not create new BoatSamples, only reuse those

            count++;

            // Uses the previous speed and the latest ICVT, so the acceleration reflects the state
            // before this sample's speed update.
            float speed = this.mCurrentSpeed;
            float ICVT = this.mCurrentICVT;

            float force = (currentSampleIN.force * MAGIC_SPEED_FORCE_FACTOR);
            if (mWorkoutInterval.isHalted()) {
                force = 0;
            }

            // Drag-like terms are negative for positive speed and ICVT; for example, speed 4 and
            // ICVT 1 give (-79.6 - 17.6) * 1.08 = -105, so with zero force the acceleration is
            // about -1.31 m/s².
            float acceleration = ((PARAM_A * speed + PARAM_B * speed * speed) * (ICVT + PARAM_C * ICVT * ICVT) + force) / ROWER_MASS;

            // Get delta time between samples (s)
            float delta = 0.0f;
            if (mLastRowerSample != null) {
                // mLastRowerSample equals prevSample when called through onRowerSample, which
                // updates it only after this method returns; the hardware clock is in
                // microseconds, so dividing by 1e6 gives seconds.
                delta = ((float) (currentSampleIN.hardwareMicros - mLastRowerSample.hardwareMicros)) / 1000000.0f;

                if (delta < 0)
                {
                    EventLogger.logError(ErgoApplication.getInstance(),"NegativeDurationBetweenRowerSamples");
                    Timber.w("Negative duration between RowerSamples. This shouldn't happen");
                    Timber.w("Negative duration between RowerSamples. This shouldn't happen");
                }
                // Clamping to zero keeps distance from shrinking and keeps countDuration from
                // decreasing.
                delta = Math.max(0.0f, delta);

                countDuration += delta;
            }

            // On the first sample delta stays 0, so this divides by zero; the infinity or NaN then
            // survives the log and the clamps, and the check below keeps the old speed.
            float speedFromFlywheel = (float) FLYWHEEL_SPEED_STEP_FACTOR * (this.currAbsFlywheelCount - this.lastAbsFlywheelCount) / delta;
            this.lastAbsFlywheelCount = this.currAbsFlywheelCount;
            // Maps the step rate through a log curve; a rate of 0 gives 2.254 * ln(56.97) - 8.848
            // ≈ 0.26 m/s, which the threshold below then zeroes.
            speedFromFlywheel = (float) (FUNC_A * Math.log(speedFromFlywheel + FUNC_C) + FUNC_B);
            // Reset low-speed jitter
            if (speedFromFlywheel < MIN_SPEED_RESET_TRESHOLD) {
                speedFromFlywheel = 0f;
            }
            // Negative numbers make no sense
            speedFromFlywheel = Math.max(0.0f, speedFromFlywheel);

            if (!Float.isNaN(speedFromFlywheel) && !Float.isInfinite(speedFromFlywheel)) {
                this.mCurrentSpeed = speedFromFlywheel;
            }

            // Integrates with the speed in effect after this sample; for example, 4 m/s over 0.005
            // s adds 0.02 m.
            this.mCurrentDistance += this.mCurrentSpeed * delta;

            res.acceleration = acceleration;
            res.speed = this.mCurrentSpeed;
            res.distance = this.mCurrentDistance;


            // add sample to stroke cache
            mWorkoutInterval.getCache().addBoatSample(res);

            // Every 25 rower samples, this stores the average counter steps per second over their
            // summed delta times, then starts a new window.
            if (count == 25) {
                lastFlywheelStepSpeed = (float) (this.currAbsFlywheelCount - this.lastCountedAbsFlywheelCount) / countDuration;
                this.lastCountedAbsFlywheelCount = this.currAbsFlywheelCount;
                countDuration = 0f;
                count = 0;
            }


        } catch (Exception e) {
            // Any exception drops this sample and leaves speed, distance and counters as far as
            // they had been updated.
            Timber.e(e);
        }
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 s) {
        mCurrentICVT = s.estimatedICVT;
        mCurrentICVT = Math.max(0, mCurrentICVT);
    }

    @Override
    public void onStroke(Stroke s) {
        // Stamps each stroke with the current slowdown calibration in seconds, or 0 if none has
        // been accepted or loaded.
        s.dragValue = this.currentCalibrationFlywheelSlowdown;
    }

    @Override
    public void onCatch() {
        // A slowdown measurement still running at the catch is dropped.
        measuringDrag = false;
        int intervalsCounted = 0;
        int avgDragRating = 0;
        // Bands 0 to 18 are rated; a band counts only if a fall below its lower bound was recorded
        // since the last catch.
        for (int i = 0; i < 19; i++) {
            if (below[i] > 0) {
                final int flywheelInterval = (i + 1) * 20;
                final float flywheelIntervalFloat = flywheelInterval;
                // Time in microseconds from the last sample above (i+1)*20 to the first sample
                // below i*20.
                long drag = below[i] - above[i + 1];
                Timber.tag("SLOWDOWN-TESTING").d(flywheelInterval + ";" + i * 20 + ";" + drag);
                // The score grows by 1 to 5 with the first zone that holds the time, or 5 outside
                // all four; the sign is negative when the time is shorter than the curve and
                // positive otherwise.
                if (isDragInZone1(flywheelIntervalFloat, drag)) {
                    if (isDragTooHigh(flywheelIntervalFloat, drag)) {
                        avgDragRating--;
                    } else {
                        avgDragRating++;
                    }
                } else if (isDragInZone2(flywheelIntervalFloat, drag)) {
                    if (isDragTooHigh(flywheelIntervalFloat, drag)) {
                        avgDragRating -= 2;
                    } else {
                        avgDragRating += 2;
                    }
                } else if (isDragInZone3(flywheelIntervalFloat, drag)) {
                    if (isDragTooHigh(flywheelIntervalFloat, drag)) {
                        avgDragRating -= 3;
                    } else {
                        avgDragRating += 3;
                    }
                } else if (isDragInZone4(flywheelIntervalFloat, drag)) {
                    if (isDragTooHigh(flywheelIntervalFloat, drag)) {
                        avgDragRating -= 4;
                    } else {
                        avgDragRating += 4;
                    }
                } else {
                    if (isDragTooHigh(flywheelIntervalFloat, drag)) {
                        avgDragRating -= 5;
                    } else {
                        avgDragRating += 5;
                    }
                }
                intervalsCounted++;
                Timber.tag("SLOWDOWN-TESTING").d("interval: %f, expected: %f, actual: %f, difference to expected: %f"
                        , flywheelIntervalFloat, (float) getExpectedDrag(flywheelIntervalFloat), (float) drag, (float) (getExpectedDrag(flywheelIntervalFloat) - drag));
                Timber.tag("SLOWDOWN-TESTING").d("in zone 1: %b, zone 2: %b, zone 3: %b, zone 4: %b"
                        , isDragInZone1(flywheelIntervalFloat, drag), isDragInZone2(flywheelIntervalFloat, drag), isDragInZone3(flywheelIntervalFloat, drag), isDragInZone4(flywheelIntervalFloat, drag));
            }
            // Band slots are cleared every catch whether or not they were rated, so each stroke is
            // measured from scratch.
            above[i + 1] = 0;
            below[i] = 0;
            between[i + 1] = false;
        }
        Timber.tag("SLOWDOWN-TESTING").d("average drag rating is %f over %d intervals", (float) avgDragRating / (float) Math.max(1, intervalsCounted), intervalsCounted);
        // For example, band scores +2, -1 and +3 store 4/3 ≈ 1.33; with no rated bands, max(1, 0)
        // makes the stored value 0.
        BoatSimulatorEightStorage.setCustomFlyWheelSlowdown((float) avgDragRating / (float) Math.max(1, intervalsCounted));
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 s) {
        try {
            currAbsFlywheelCount = s.flywheelCounter;

            // The counter is updated even without an application instance, but loading and saving
            // the calibration need one, so the rest is skipped.
            if (ErgoApplication.getInstance()==null)
                return;

            // Loads the saved calibration when the list is empty, for instance on the first
            // sample; -1 means none was saved, which is also what an outlier reset writes.
            if (flywheelSlowdowns.size() == 0) {
                float savedNumber = BoatSimulatorEightStorage.getFlyWheelSlowDown();
                if (savedNumber != -1) {
                    flywheelSlowdowns.add(savedNumber);
                    this.calibrationFlywheelSlowdownSum = savedNumber;
                    this.currentCalibrationFlywheelSlowdown = savedNumber;
                }
            }


            for (int i = 0; ; i++) {
                // Marks every threshold the current speed exceeds, from 0 upward; for example,
                // speed 75 marks slots 0 to 3 (0, 20, 40, 60) and stops at 80.
                if (s.flywheelAngularSpeed > i * 20 && i < above.length) {
                    above[i] = s.hardwareMicros;
                    between[i] = true;
                } else {
                    break;
                }
            }

            for (int i = 0; i < 19; i++) {
                // For example, speed 35 records below[2] if between[3] was set by an earlier speed
                // over 60, and below[3] if between[4] was set; the length check always holds since
                // i < 19.
                if (s.flywheelAngularSpeed < i * 20 && between[i + 1] && i < below.length) {
                    below[i] = s.hardwareMicros;
                    between[i + 1] = false;
                }
            }

            // Returning here means the timing below runs only for samples at or under 100, and the
            // start time keeps moving while speed stays above 100.
            if (s.flywheelAngularSpeed > 100) {

                lastTime100Reached = s.hardwareMicros;
                greater100Speed = s.flywheelAngularSpeed;
                measuringDrag = true;
                return;
            }

            if (s.flywheelAngularSpeed < 50 && measuringDrag) {
                // Seconds from the last sample above 100 to the first sample under 50.
                float slowdownTime = (s.hardwareMicros - lastTime100Reached) / 1000000f;

                // The same 1.5 threshold serves as a tolerance in seconds. For example, with a
                // calibration of 3.0, a time of 4.0 is accepted and 5.0 is an outlier. With a
                // calibration of 1.5, a time of 0.8 is close enough but not over 1, so it is
                // neither accepted nor counted.
                if (!(currentCalibrationFlywheelSlowdown == 0f || (Math.abs(slowdownTime - currentCalibrationFlywheelSlowdown) < MIN_SPEED_RESET_TRESHOLD && slowdownTime > 1))) {
                    if (Math.abs(slowdownTime - currentCalibrationFlywheelSlowdown) > MIN_SPEED_RESET_TRESHOLD) {
                        outliersInARow++;
                        Timber.d("outlier detected");
                        // Eleven outliers in a row clear the stored calibration to −1.
                        // currentCalibrationFlywheelSlowdown is reset, so the next time is accepted.
                        if (outliersInARow > 10) {
                            flywheelSlowdowns.clear();
                            calibrationFlywheelSlowdownSum = 0f;
                            currentCalibrationFlywheelSlowdown = 0f;
                            BoatSimulatorEightStorage.setFlyWheelSlowDown(-1f);
                            outliersInARow = 0;
                        }
                    }

                } else {
                    // The list is cleared first, so it holds only this time and the stored average
                    // equals slowdownTime.
                    flywheelSlowdowns.clear();
                    calibrationFlywheelSlowdownSum = 0f;
                    flywheelSlowdowns.add(slowdownTime);
                    calibrationFlywheelSlowdownSum += slowdownTime;
                    int calibrationFlywheelSlowdownCount = flywheelSlowdowns.size();
                    if (calibrationFlywheelSlowdownCount != 0) {
                        currentCalibrationFlywheelSlowdown = calibrationFlywheelSlowdownSum / calibrationFlywheelSlowdownCount;
                        BoatSimulatorEightStorage.setFlyWheelSlowDown(currentCalibrationFlywheelSlowdown);
                        Timber.d("new flywheel slowdown: %f", currentCalibrationFlywheelSlowdown);
                        outliersInARow = 0;
                    }

                }


                Timber.d("flywheel slowdown time: " + currentCalibrationFlywheelSlowdown + "s from " + greater100Speed + " to " + (double) s.flywheelAngularSpeed);
                // Disarms timing, so each drop from above 100 yields at most one measurement until
                // speed exceeds 100 again.
                measuringDrag = false;

            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
