/*
 * Turns each level-1 hardware sample into a pooled RowerSample and appends it to the workout
 * interval's cache. Counters are scaled to positions, speeds and accelerations, then energy, power
 * and cumulative calories are derived from handle travel, along with per-sensor timestamps. Levels
 * 2 to 4 are only cached and recorded. Deltas come from the previous sample's time, uncorrected
 * handle position and RowerSample, so samples are expected in time order.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HandlePositionWatchdog;
import de.zalnenia.backend.hardware.HandlePullbackForce;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.Recorder;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.workout.common.CircularRowerSamplePool;

public class HardwareSampleHandlerEight extends HardwareSampleHandler {


    /**
     * Both divisors are read once from HardwareConfig when the handler is built. Later config
     * changes do not affect this instance.
     */
    float HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = HardwareConfig.sInstance.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR;
    float SEAT_COUNTER_TO_MILLIMETER_DIVISOR = HardwareConfig.sInstance.SEAT_COUNTER_TO_MILLIMETER_DIVISOR;


    public HardwareSampleHandlerEight(WorkoutInterval workoutInterval) {
        super(workoutInterval);
    }

    public void handleSampleFreqLvl1(HardwareSample.FreqLvl1 sample)  {

        mWorkoutInterval.getCache().addHardwareSampleFreqLvl1(sample);
        Recorder.getInstance().addHW1(sample);

        // calculate all fields in RowerSample:
        float uncorrectedHandlePosition = sample.handleCounter / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000;
        float seatPosition = sample.seatCounter / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000;
        float handleSpeed = (sample.handleSpeed / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float handleAccel = (sample.handleAccel / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float seatSpeed = (sample.seatSpeed / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float seatAccel = (sample.seatAccel / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float energy = 0;
        float power = 0;
        float totalCalories = 0;

        if (mHavePrevious && mLastRowerSample != null) {
            // dt is in milliseconds. For example, 2000 µs gives dt = 2.0. With dx = 0.01 and force
            // 300, energy is 3.0 and power is 3.0 × 1000 / 2 = 1500, and calories get dt / 1000 =
            // 0.002.
            long dMicros = sample.hardwareMicros - mPreviousMicros;
            // Calories carry over from the previous sample even when dt or dx is zero and nothing
            // is added.
            totalCalories = mLastRowerSample.totalCalories;
            float dt = dMicros / 1000.0f;
            if (dt != 0) {
                float dx = (uncorrectedHandlePosition - mPreviousUncorrectedHandlePosition); // use the same position

                // dx is not clamped, so backward handle travel gives negative energy and power
                // here.
                if (dx != 0) {
                    // Energy uses the sensor force alone. The pullback force is added only to the
                    // stored force below.
                    float force = sample.force; // for eight
                    energy = dx * force;
                    power = energy * 1000 / dt;
                    totalCalories += CalorieCalculator.calculateCalories(power, dt / 1000);
                }
            }
        }
        HandlePositionWatchdog handlePositionWatchdog = ErgoApplication.getHandlePositionWatchdog();
        float handlePosition = 0f;
        float correctedHandlePosition = 0f;
        if (handlePositionWatchdog != null) {
            handlePosition = handlePositionWatchdog.getHandlePosition(sample.handleCounter);
            correctedHandlePosition = handlePositionWatchdog.getCorrectedHandlePosition(sample.handleCounter);
        }
        HandlePullbackForce handlePullbackForce = ErgoApplication.getHandlePullbackForce();
        // Without a pullback-force object the sample stays cached and recorded but yields no
        // RowerSample. The previous-sample state is not advanced either, so the next dt spans this
        // sample too.
        if (handlePullbackForce == null) return;
        float pullbackForce = handlePullbackForce.getForce(handleSpeed, handlePosition);

        float totalForce = sample.force + pullbackForce;

        // These are updated only after the early return, so a skipped sample never becomes the
        // reference point.
        mPreviousMicros = sample.hardwareMicros;
        mPreviousUncorrectedHandlePosition = uncorrectedHandlePosition;

        // The pooled object may be a reused instance, so each field it needs is assigned below.
        RowerSample rowerSample = CircularRowerSamplePool.getInstance().acquire();


        rowerSample.handlePosition = handlePosition;
        rowerSample.correctedHandlePosition = correctedHandlePosition;
        rowerSample.handleSpeed = handleSpeed;
        rowerSample.handleAccel = handleAccel;
        rowerSample.seatPosition = seatPosition;
        rowerSample.seatSpeed = seatSpeed;
        rowerSample.seatAccel = seatAccel;
        rowerSample.force = totalForce;
        rowerSample.energy = energy;
        rowerSample.power = power;
        rowerSample.totalCalories = totalCalories;
        rowerSample.heartRate = ErgoApplication.getHeartRateMonitor().getHeartRate();

        rowerSample.hardwareMicros = sample.hardwareMicros;
        rowerSample.setMicros(sample.getMicros());

        if (mLastRowerSample != null) {
            // Each sensor time is the last RowerSample's micros plus that sensor's timestamp delta
            // between hardware samples. For example, 1,000,000 plus a handle delta of 500 gives
            // 1,001,000. mLastHardwareSampleFreqLvl1 is set together with mLastRowerSample, so it
            // is non-null here.
            rowerSample.handleMicros = mLastRowerSample.getMicros() + (sample.handleCounterTimestampMicros - mLastHardwareSampleFreqLvl1.handleCounterTimestampMicros);
            rowerSample.seatMicros = mLastRowerSample.getMicros() + (sample.seatCounterTimestampMicros - mLastHardwareSampleFreqLvl1.seatCounterTimestampMicros);
            rowerSample.forceMicros = mLastRowerSample.getMicros() + (sample.flywheelCounterTimestampMicros - mLastHardwareSampleFreqLvl1.flywheelCounterTimestampMicros);
        } else {
            // The first sample has no previous timestamps, so all three sensor times use the
            // sample's own micros.
            rowerSample.handleMicros = sample.getMicros();
            rowerSample.seatMicros = sample.getMicros();
            rowerSample.forceMicros = sample.getMicros();
        }

        mWorkoutInterval.getCache().addRowerSample(rowerSample);
        // The previous-sample state is updated only after the sample is cached, so the next call
        // sees this one as previous.
        mLastRowerSample = rowerSample;
        mLastHardwareSampleFreqLvl1 = sample;
        mHavePrevious = true;
    }
    /**
     * Levels 2 and 3 are only cached and recorded.
     */
    public void handleSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl2(sample);
        Recorder.getInstance().addHW2(sample);
    }
    public void handleSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl3(sample);
        Recorder.getInstance().addHW3(sample);
    }
    /**
     * Level 4 is also only cached and recorded.
     */
    public void handleSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl4(sample);
        Recorder.getInstance().addHW4(sample);
    }
}
