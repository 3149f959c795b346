/*
 * Level-1 processing for a hardware variant whose samples are FreqLvl1Eleven. Other level-1
 * samples are ignored. Handle values are scaled by a fixed geometry constant instead of the config
 * value, and force is clamped to [0, 1500]. Energy counts only forward travel of the corrected
 * handle position, amplified by a fixed factor. Results go into pooled RowerSampleEleven objects,
 * which also carry relative handle position, native handle speed and flywheel reference power.
 * Level-4 samples feed V6CalibrationStorage.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HandlePositionWatchdog;
import de.zalnenia.backend.hardware.HandlePullbackForce;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.Recorder;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.resistance.V6CalibrationStorage;
import de.zalnenia.backend.workout.common.CircularRowerSampleElevenPool;

import timber.log.Timber;

public class HardwareSampleHandlerEleven extends HardwareSampleHandler {

    /**
     * Kept only by this subclass. Starting at 0 does no harm because the first sample's dx is
     * forced to 0.
     */
    float mPreviousCorrectedHandlePosition = 0f;

    static double DEGREES_PER_REVOLUTION     = 360;
    static double HANDLE_DISTANCE_PER_REVOLUTION = 223.9955657883322;

    /**
     * Approximately 360 / 223.9956 ≈ 1.6072. A counter of 1607 gives about 1.0 after the further
     * division by 1000.
     */
    double HANDLE_COUNTER_TO_MILLIMETER_DIVISOR = DEGREES_PER_REVOLUTION / HANDLE_DISTANCE_PER_REVOLUTION;
    /**
     * Read once from HardwareConfig at construction. The handle divisor above does not come from
     * config.
     */
    float SEAT_COUNTER_TO_MILLIMETER_DIVISOR = HardwareConfig.sInstance.SEAT_COUNTER_TO_MILLIMETER_DIVISOR;

    public HardwareSampleHandlerEleven(WorkoutInterval workoutInterval) {
        super(workoutInterval);
    }

    public void handleSampleFreqLvl1(HardwareSample.FreqLvl1 _sample)  {

        // A level-1 sample of any other class is dropped without being cached or recorded.
        HardwareSample.FreqLvl1Eleven    sample = _sample instanceof HardwareSample.FreqLvl1Eleven ?
                (HardwareSample.FreqLvl1Eleven)_sample : null;
        if (sample == null) return;

        mWorkoutInterval.getCache().addHardwareSampleFreqLvl1(sample);
        Recorder.getInstance().addHW1(sample);

        // calculate all fields in RowerSample:

        float uncorrectedHandlePosition = (float)(sample.handleCounter / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        // Seat values use float arithmetic. Handle values are computed in double, then narrowed.
        float seatPosition = sample.seatCounter / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000;
        float handleSpeed = (float)(sample.handleSpeed / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float handleAccel = (float)(sample.handleAccel / HANDLE_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float seatSpeed = (sample.seatSpeed / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000);
        float seatAccel = (sample.seatAccel / SEAT_COUNTER_TO_MILLIMETER_DIVISOR / 1000);

        float energy = 0;
        float power = 0;
        // On the first sample mPreviousMicros is 0, so dt spans the whole hardware clock. Energy
        // is 0 there, so power stays 0 as well.
        float dMicros = sample.hardwareMicros - mPreviousMicros;  // in micros
        float dt = dMicros / 1000.0f;                             // in ms
        // Calories carry over from the previous RowerSample, or start at 0 before the first one.
        float totalCalories = (mHavePrevious && mLastRowerSample != null) ?
                mLastRowerSample.totalCalories : 0.0f;

        float handlePosition = 0f, correctedHandlePosition = 0f;
        HandlePositionWatchdog handlePositionWatchdog = ErgoApplication.getHandlePositionWatchdog();
        if (handlePositionWatchdog != null) {
            handlePosition = handlePositionWatchdog.getHandlePosition(sample.handleCounter);
            correctedHandlePosition = handlePositionWatchdog.getCorrectedHandlePosition(sample.handleCounter);
        } else {
            // Without the watchdog both positions stay 0, so dx is 0 and no energy is counted.
            Timber.e("Handle Position watchdog not present! ");
        }
        HandlePullbackForce handlePullbackForce = ErgoApplication.getHandlePullbackForce();
        // As in the other handler, returning here leaves the previous-sample state untouched, so
        // the next dt spans this sample too.
        if (handlePullbackForce == null) return;
        handlePullbackForce.getForce(handleSpeed, handlePosition);

        float reportedForce = sample.force;
        // The clamp keeps force in [0, 1500]: -20 becomes 0 and 1800 becomes 1500. Only energy
        // uses the clamped value. The stored force below is the raw sample.force.
        if (reportedForce < 0) reportedForce = 0;
        if (reportedForce > 1500) reportedForce = 1500;

        float force = reportedForce;

        {
            float dx = correctedHandlePosition - mPreviousCorrectedHandlePosition;
            // Only forward handle travel counts. Return movement adds no energy or power.
            // The first sample has no previous position, so it adds no travel either.
            if (dx < 0 || !mHavePrevious) dx = 0;
            final float Crowing = 2.8f; // amplification factor of the rowing energy
            // Example: force 500 and dx 0.002 give energy 500 × 0.002 × 2.8 = 2.8, or about
            // 0.00067 after dividing by 4184. With dt = 10 ms, power is 2.8 × 1000 / 10 = 280.
            energy =     force * dx * Crowing;
            float energyKcal = energy / 4184f;
            power = 0;
            if (dt != 0) {
                power = energy * 1000 / dt;
            }

            // Calculated with zero power over a fixed 5/1000 interval, not the real dt. It is
            // added only on samples with forward travel.
            float dRecCalories = CalorieCalculator.calculateCalories(0, 5/1000f);
            totalCalories += (dx != 0) ? energyKcal + dRecCalories : energyKcal;
        }

        mPreviousMicros = sample.hardwareMicros;
        mPreviousUncorrectedHandlePosition = uncorrectedHandlePosition;
        // The corrected position is saved for the next dx. The uncorrected one is kept in the base
        // field as in the other handler.
        mPreviousCorrectedHandlePosition = correctedHandlePosition;

        RowerSampleEleven rowerSample = CircularRowerSampleElevenPool.getInstance().acquire();

        rowerSample.handlePosition = handlePosition;
        rowerSample.correctedHandlePosition = correctedHandlePosition;
        rowerSample.relativeHandlePosition = sample.relativeHandlePosition;
        rowerSample.handleSpeed = handleSpeed;
        rowerSample.handleAccel = handleAccel;
        // The native handle speed is copied unscaled, next to the scaled handleSpeed.
        rowerSample.handleSpeedRadS = sample.handleSpeedNative;
        rowerSample.seatPosition = seatPosition;
        rowerSample.seatSpeed = seatSpeed;
        rowerSample.seatAccel = seatAccel;
        rowerSample.force = sample.force;
        rowerSample.energy = energy;
        // The flywheel's own power figure is stored separately from the travel-based power.
        rowerSample.referencePower = sample.flywheelPower;
        rowerSample.power = power;
        rowerSample.totalCalories = totalCalories;
        rowerSample.heartRate = ErgoApplication.getHeartRateMonitor().getHeartRate();

        rowerSample.hardwareMicros = sample.hardwareMicros;
        rowerSample.setMicros(sample.getMicros());

        if (mLastRowerSample != null) {
            // Same timestamp scheme as the other handler: last RowerSample micros plus each
            // sensor's timestamp delta.
            rowerSample.handleMicros = mLastRowerSample.getMicros() + (sample.handleCounterTimestampMicros - mLastHardwareSampleFreqLvl1.handleCounterTimestampMicros);
            rowerSample.seatMicros = mLastRowerSample.getMicros() + (sample.seatCounterTimestampMicros - mLastHardwareSampleFreqLvl1.seatCounterTimestampMicros);
            rowerSample.forceMicros = mLastRowerSample.getMicros() + (sample.flywheelCounterTimestampMicros - mLastHardwareSampleFreqLvl1.flywheelCounterTimestampMicros);
        } else {
            rowerSample.handleMicros = sample.getMicros();
            rowerSample.seatMicros = sample.getMicros();
            rowerSample.forceMicros = sample.getMicros();
        }

        mWorkoutInterval.getCache().addRowerSample(rowerSample);
        mLastRowerSample = rowerSample;
        mLastHardwareSampleFreqLvl1 = sample;
        mHavePrevious = true;
    }
    public void handleSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl2(sample);
        Recorder.getInstance().addHW2(sample);
    }
    public void handleSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl3(sample);
        Recorder.getInstance().addHW3(sample);
    }
    public void handleSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        mWorkoutInterval.getCache().addHardwareSampleFreqLvl4(sample);
        // Level-4 samples go to V6CalibrationStorage instead of the Recorder.
        V6CalibrationStorage.processSample(sample);
    }

}
