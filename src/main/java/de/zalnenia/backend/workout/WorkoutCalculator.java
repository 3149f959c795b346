/*
 * Reduces the live sample stream of a workout to one summary. As a sample listener it receives
 * hardware, boat, rower, stroke and monitor callbacks. Each callback writes running maxima, minima
 * and counters straight into the shared CalculatorResult and feeds averaging accumulators.
 * Averages, split, power, kcal and coach averages are derived only when getmResult runs calculate,
 * so the returned object reflects the accumulators at that moment. clear resets both the result
 * fields and the accumulators and must run before any callback or calculate, which the constructor
 * ensures.
 */
package de.zalnenia.backend.workout;

import android.util.Log;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class WorkoutCalculator implements WorkoutSampleListener {

    /**
     * The Big accumulators sum in BigDecimal or BigInteger, the Simple ones in a float; each
     * averages its sum over the number of accepted values.
     */
    private BigCountDecimal mRowerEnergyAccumulator;
    private BigCountDecimal mHardwareForceAccumulator;
    private BigCountDecimal mHardwareHandleSpeedAccumulator;
    private SimpleCountDecimal mRowerForceAccumulator;
    private BigCountDecimal mRowerHandleSpeedAccumulator;
    private SimpleCountDecimal mHearRateAccumulator;
    private SimpleCountDecimal mSpeedAccumulator;
    private SimpleCountDecimal mKcalPerHourAccumulator;
    private BigCountCoach mCoachAccumulator;
    private SimpleCountDecimal mStrokeRateAccumulator;

    /**
     * -1 marks that no rower sample has been seen yet; onRowerSample sets startKcal once from the
     * first sample and endKcal from every sample.
     */
    private float startKcal = -1;
    private float endKcal = -1;

    private final CalculatorResult mResult;
    private final DigitalCoach coach;

    /**
     * mResult must exist before clear, which writes into it and creates the accumulators that
     * calculate and every callback read.
     */
    public WorkoutCalculator() {
        super();
        mResult = new CalculatorResult();
        coach = new DigitalCoach();
        clear();
        Timber.d(" WorkoutCalculator created");
    }

    /**
     * Recomputes the derived fields on every call and returns the same result object each time,
     * which later callbacks keep mutating.
     */
    public CalculatorResult getmResult() {
        calculate();
        return mResult;
    }

    private void calculate() {
        mResult.heartRate = mHearRateAccumulator.average();
        mResult.avgRowerHandleSpeed = mRowerHandleSpeedAccumulator.average();
        mResult.avgHandleSpeed = mHardwareHandleSpeedAccumulator.average();
        mResult.rowerAvgForce = mRowerForceAccumulator.average();
        mResult.avgForce = mHardwareForceAccumulator.average();
        mResult.avgSpeed = mSpeedAccumulator.average();
        // Split is 500 divided by the average speed, for example 4 gives 125; with an average
        // speed of 0 the float division yields Infinity.
        mResult.split = 500f / mResult.avgSpeed;
        mResult.energy = mRowerEnergyAccumulator.average();
        // Difference between the last and first totalCalories seen; before any rower sample both
        // are -1, giving 0.
        mResult.kcalBurned = endKcal - startKcal;
        mResult.kcalperHour = mKcalPerHourAccumulator.average();
        mResult.coach = mCoachAccumulator.average();
        try {
            // Power is the energy sum divided by timePassed, the count of level-2 monitor samples.
            // timePassed starts at -1 after clear, so the first such sample brings it to 0 and
            // power stays 0 until the second. Example: an energy sum of 1500.0 with timePassed 3
            // gives 500.0, the quotient keeping the sum's scale and being truncated.
            if (mResult.timePassed > 0) {
                mResult.power = mRowerEnergyAccumulator.mValue.divide(new BigDecimal("" + mResult.timePassed), RoundingMode.DOWN).floatValue();
            } else {
                mResult.power = 0f;
            }
        } catch (Exception e) {
           Timber.d( e, "Failed to load the power ");
            mResult.power = 0f;
        }
        mResult.strokeRate = mStrokeRateAccumulator.average();
    }

    /**
     * -1 in startDistance, minHeartRate, maxHeartRate, timestampStart and startKcal means no value
     * yet and is replaced by the first reading. timePassed and timePaused start at -1, so they end
     * up one below the number of matching monitor samples.
     */
    public void clear() {
        mResult.kcalBurned = 0;
        mResult.kcalperHour = 0;
        mResult.energy = 0;
        mResult.avgRowerHandleSpeed = 0;
        mResult.maxRowerHandleSpeed = 0;
        mResult.dragValue = 0;
        mResult.power = 0;
        mResult.inProperStrokes = 0;
        mResult.properStrokes = 0;
        mResult.avgForce = 0;
        mResult.avgHandleSpeed = 0;
        mResult.correctRhythmCounter = 0;
        mResult.distanceTraveled = 0f;
        mResult.maxAcceleration = 0f;
        mResult.maxForce = 0f;
        mResult.maxHandleSpeed = 0f;
        mResult.maxSpeed = 0f;
        mResult.split = 0f;
        mResult.timePassed = -1;
        mResult.timePaused = -1;
        mResult.timestampEnd = -1;
        mResult.timestampStart = -1;
        mResult.workoutTimePassed = 0;
        mResult.startDistance = -1;
        mResult.endDistance = 0f;
        mResult.heartRate = 0f;
        mResult.maxHeartRate = -1;
        mResult.minHeartRate = -1f;
        mResult.maxRowerForce = 0f;
        mResult.maxRowerHandleAcceleration = 0f;
        mResult.rowerAvgForce = 0f;
        mResult.strokeRate = 0f;
        // A fresh map per clear, so earlier coach maxima are dropped rather than carried over.
        mResult.coachMax = new HashMap<String, Integer>();
        mResult.coachHardBestOverallRating = 0;
        startKcal = -1;
        endKcal = -1;

        mRowerEnergyAccumulator = new BigCountDecimal(0);
        mHardwareForceAccumulator = new BigCountDecimal(0);
        mRowerForceAccumulator = new SimpleCountDecimal(0);
        mHardwareHandleSpeedAccumulator = new BigCountDecimal(0);
        mHearRateAccumulator = new SimpleCountDecimal(0);
        mSpeedAccumulator = new SimpleCountDecimal(0);
        mKcalPerHourAccumulator = new SimpleCountDecimal(0);
        mCoachAccumulator = new BigCountCoach();
        mRowerHandleSpeedAccumulator = new BigCountDecimal(0);
        mStrokeRateAccumulator = new SimpleCountDecimal(0);
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        // Handle speed is taken as a magnitude so both directions count toward average and peak;
        // force keeps its sign.
        float handleSpeed = Math.abs(sample.handleSpeed);
        mHardwareHandleSpeedAccumulator.add(handleSpeed);
        mResult.maxHandleSpeed = Math.max(handleSpeed, mResult.maxHandleSpeed);

        float force = sample.force;
        mHardwareForceAccumulator.add(force);
        mResult.maxForce = Math.max(mResult.maxForce, sample.force);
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
    public void onBoatSample(BoatSample sample) {
        float dist = sample.distance;
        // -1 marks no distance yet; afterwards the smallest and largest distances seen bound the
        // travelled distance. Example: 120, 130, 150 give start 120, end 150 and distanceTraveled
        // 30.
        mResult.startDistance = (mResult.startDistance == -1) ? dist : Math.min(mResult.startDistance, dist);
        mResult.endDistance = Math.max(mResult.endDistance, dist);

        float acceleration = Math.abs(sample.acceleration);
        mResult.maxAcceleration = Math.max(acceleration, mResult.maxAcceleration);

        float speed = sample.speed;
        mResult.maxSpeed = Math.max(speed, mResult.maxSpeed);

        mResult.distanceTraveled = mResult.endDistance - mResult.startDistance;
        mSpeedAccumulator.add(speed);
    }

    @Override
    public void onRowerSample(RowerSample sample) {
        float force = sample.force;
        mResult.maxRowerForce = Math.max(mResult.maxRowerForce, force);

        float handleSpeed = Math.abs(sample.handleSpeed);
        mResult.maxRowerHandleSpeed = Math.max(mResult.maxRowerHandleSpeed, handleSpeed);

        float energy = sample.energy;
        mRowerEnergyAccumulator.add(energy);
        mRowerForceAccumulator.add(force);
        mRowerHandleSpeedAccumulator.add(handleSpeed);

        float acceleration = Math.abs(sample.handleAccel);
        mResult.maxRowerHandleAcceleration = Math.max(mResult.maxRowerHandleAcceleration, acceleration);
        float heartRate = sample.heartRate;
        // A heart rate of 0 is treated as no reading, so it affects neither the extremes nor the
        // average.
        if (heartRate != 0) {
            mResult.maxHeartRate = Math.max(mResult.maxHeartRate, heartRate);
            // Because -1 means no minimum yet, the first non-zero reading becomes the minimum.
            mResult.minHeartRate = (mResult.minHeartRate == -1) ? sample.heartRate : Math.min(mResult.minHeartRate, sample.heartRate);
            mHearRateAccumulator.add(sample.heartRate);
        }
        // Only the first sample after clear sets startKcal, while endKcal follows every sample, so
        // their difference in calculate is the calories gained over the run.
        if (startKcal == -1) {
            startKcal = sample.totalCalories;
        }
        endKcal = sample.totalCalories;
    }

    @Override
    public void onStroke(Stroke stroke) {
        if(stroke == null) return;
        // dragValue holds the most recent stroke's value, not an average.
        mResult.dragValue = stroke.dragValue;
        if (stroke.proper) {
            mResult.properStrokes++;
        } else {
            mResult.inProperStrokes++;
        }
        if (stroke.proper) {
            long drive = stroke.driveDuration;
            long recovery = stroke.recoveryDuration;
            // Long division truncates, so a proper stroke counts as correct rhythm when recovery
            // divided by drive is at least 2 after truncation. Example: drive 800 and recovery
            // 1700 give 2 and count; recovery 1500 gives 1 and does not.
            if (recovery / drive >= 2) {
                mResult.correctRhythmCounter++;
            }
        }

        mKcalPerHourAccumulator.add(stroke.caloriesPerHour);

        // coach

        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        // The coach only sees strokes while a current interval exists and has not finished; its
        // averaged ratings, per-key maxima and best hard rating all come from that filtered
        // stream.
        if (interval != null &&interval.getStatus() != WorkoutIntervalStatus.Finished) {
            coach.addStroke(stroke);
            mCoachAccumulator.add(coach.getRatings());
            Map<String, Integer> map = coach.getEasyRatings();
            findCoachesMaxValues(map);

            mResult.coachHardBestOverallRating = Math.max(mResult.coachHardBestOverallRating, coach.getLastAverageRatingHard());

        }

        // Stroke rate is averaged over all strokes, proper or not.
        mStrokeRateAccumulator.add(stroke.strokeRate);
    }

    /**
     * Keeps, per key, the largest value seen across calls. A key's first value is stored as given,
     * and a later null leaves the stored maximum unchanged. Example: {a:3}, then {a:5, b:1}, then
     * {a:4} leaves a at 5 and b at 1.
     */
    private void findCoachesMaxValues(Map<String, Integer> coachValues){
        if(coachValues==null) return;
        for(String key:coachValues.keySet()){
            Integer existWrapper = mResult.coachMax.get(key);
            if(existWrapper==null){
                mResult.coachMax.put(key,coachValues.get(key));
            }else{
                int exist = existWrapper;
                Integer valWrapper = coachValues.get(key);
                int val;
                if (valWrapper == null)
                    val = exist;
                else
                    val = Math.max(valWrapper,exist);
                mResult.coachMax.put(key,val);
            }
        }

    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {
        // Overwritten with each sample, so it is the latest reading rather than a sum.
        mResult.workoutTimePassed = sample.workoutCurrentMillis;
    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {
        // The wall-clock start is stamped on the first level-2 sample after clear, the end on
        // every one.
        if (mResult.timestampStart == -1) {
            mResult.timestampStart = System.currentTimeMillis();
        }
        // Paused samples count in both timePaused and timePassed.
        if (sample.workoutIntervalStatus == WorkoutIntervalStatus.Pause) {
            mResult.timePaused++;
        }
        mResult.timePassed++;
        mResult.timestampEnd = System.currentTimeMillis();

    }

    @Override
    public void onCatch() {

    }

    /**
     * Sums in BigDecimal built from each value's decimal string, so repeated adds avoid float
     * rounding. average divides by the count of accepted values, keeping the sum's scale and
     * truncating. Example: 2.5, 3.0 and 5.0 sum to 10.5 and average 10.5 / 3 = 3.5.
     */
    private static class BigCountDecimal {

        private BigDecimal mValue;
        private int counter = 0;

        public void add(float val) {
            // Infinite and NaN values are dropped without being counted, so they do not distort
            // the average.
            if (!Float.isInfinite(val) && !Float.isNaN(val)) {
                try {
                    mValue = mValue.add(new BigDecimal(Double.toString((double) val)));
                    counter++;
                } catch (Exception e) {
                    Timber.d( Log.getStackTraceString(e));
                }
            }
        }

        public float average() {
            try {
                if (getCount() == 0) {
                    return 0f;
                }
                return mValue.divide(new BigDecimal(getCount()), RoundingMode.DOWN).floatValue();
            } catch (Exception e) {
               Timber.d( e, "Failed to load the average ");
                // -1 signals a failed division, distinct from the 0 returned when nothing was
                // added.
                return -1f;
            }
        }

        public int getCount() {
            return counter;
        }

        BigCountDecimal() {
            mValue = new BigDecimal("0");
            counter = 0;
        }

        BigCountDecimal(int startValue) {
            // Double.toString turns 0 into "0.0", so the sum starts with scale 1.
            mValue = new BigDecimal(Double.toString((double) startValue));
            counter = 0;
        }
    }

    /**
     * Same contract as BigCountDecimal but summing in a float, so rounding builds up over many
     * values.
     */
    private static class SimpleCountDecimal {

        private float mValue;
        private int counter = 0;

        public void add(float val) {
            if (!Float.isInfinite(val) && !Float.isNaN(val)) {
                mValue += val;
                counter++;
            }
        }

        public float average() {
            try {
                if (getCount() == 0) {
                    return 0f;
                }
                return mValue / getCount();
            } catch (Exception e) {
               Timber.d( e, "Failed to load the average ");
                return -1f;
            }
        }

        public int getCount() {
            return counter;
        }

        /**
         * startValue seeds the sum but not the count, which starts at 0.
         */
        public SimpleCountDecimal(long startValue) {
            mValue = startValue;
        }
    }

    /**
     * Sums each rating key as a BigInteger. counter counts add calls, not per-key entries, so a
     * key missing from some maps is averaged as if it had been 0 there. Example: {a:4} then {a:6,
     * b:2} average to a = 5 and b = 1.
     */
    private class BigCountCoach {

        private HashMap<String, BigInteger> mValues;
        private int counter;

        public void add(Map<String, Integer> mNewValues) {
            counter++;
            for (String key : mNewValues.keySet()) {
                BigInteger counters = mValues.get(key);
                if (counters == null) {
                    counters = new BigInteger("0");
                }
                BigInteger val = null;
                try {
                    // A null value becomes the string "null", whose parse fails and is caught, so
                    // that value counts as 0.
                    val = new BigInteger("" + String.valueOf(mNewValues.get(key)));
                } catch (Exception e) {
                }
                if (val == null) {
                    val = new BigInteger("0");
                }
                mValues.put(key, counters.add(val));
            }
        }

        public HashMap<String, Integer> average() {
            HashMap<String, Integer> avg = new HashMap<String, Integer>();

            for (String key : mValues.keySet()) {
                BigInteger val = mValues.get(key);
                // With no adds the divisor is forced to 1, avoiding division by zero; BigInteger
                // division truncates toward zero.
                int count = counter;
                if (count == 0) {
                    count = 1;
                }
                avg.put(key, val.divide(new BigInteger(Integer.toString(count))).intValue());
            }

            return avg;
        }

        BigCountCoach() {
            mValues = new HashMap<String, BigInteger>();
            counter = 0;
        }
    }
}
