/*
 * Samples diagnostic data about a workout interval on two schedules and stores it in the
 * interval's cache. Each call to run compares the interval's current millis against the last
 * capture time for each level. More than 100 ms after the last capture it records resistance
 * controller state and the workout clocks; more than 1000 ms after it records how many hardware
 * samples were received versus expected, the HDLC error counts since the previous record, and the
 * average hardware calculation rate. The hardware sample callbacks only update counters between
 * runs, and run reads and resets them. The nested sample classes serialize to JSON as a "data"
 * object plus mMicros and entry_id.
 */
package de.zalnenia.backend.workout;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.logging.workout.FloatAdapter;
import de.zalnenia.backend.logging.workout.FloatArrayAdapter;
import de.zalnenia.backend.tools.HDLCDecoder;
import de.zalnenia.common.SampleBase;

import java.io.Serializable;
import java.lang.reflect.Type;

import timber.log.Timber;

public class WorkoutMonitor implements Runnable, AdvancedWorkoutSampleListener {

    public final static String TAG = "WorkoutMonitor";
    public final static long INTERVAL = 100;

    /**
     * Each of the four hardware levels adds 1000000 divided by its configured interval; for
     * example, an interval of 2000 contributes 500 samples per second.
     */
    public static final float EXPECTED_NUM_HARDWARE_SAMPLES_PER_SECOND = 1000000f / HardwareConfig.SAMPLE_FREQ_LVL_1_INTERVAL
            + 1000000f / HardwareConfig.SAMPLE_FREQ_LVL_2_INTERVAL
            + 1000000f / HardwareConfig.SAMPLE_FREQ_LVL_3_INTERVAL
            + 1000000f / HardwareConfig.SAMPLE_FREQ_LVL_4_INTERVAL;

    /**
     * The no-argument constructor leaves this null; run then fails inside its try block and only
     * logs the error.
     */
    private WorkoutInterval mWorkoutInterval;
    /**
     * Both last-capture times start at 0, so the first run past each interval records a sample.
     * The first Lvl2 sample's elapsed time is counted from 0.
     */
    private long mLastSampleFreqLvl1Millis;
    private long mLastSampleFreqLvl2Millis;
    private int mHardwareSampleCounter;
    /**
     * Cumulative HDLC totals from the previous Lvl2 sample, so each record holds differences; the
     * first record holds the full totals.
     */
    private long mPreviousHDLCNumChecksumMismatches;
    private long mPreviousHDLCNumOutOfFrameBytes;
    private long mPreviousHDLCNumToLongFrames;
    /**
     * Sum and count of Lvl3 calculation rates. Nothing resets them, so the reported value is the
     * mean over every Lvl3 sample since construction, and it is NaN (0 / 0f) if none has arrived.
     */
    private long mNumHardwareCalculationsPerSecondAccumulator;
    private long mNumHardwareCalculationsPerSecondDenominator;

    public WorkoutMonitor() {

    }

    public WorkoutMonitor(WorkoutInterval out) {
        this();
        mWorkoutInterval = out;
    }


    @Override
    public void run() {

        try {

            final long currentMillis = mWorkoutInterval.getCurrentMillis();

            // The comparison is strict: with the last capture at 1000, a run at 1100 records
            // nothing and a run at 1101 records.
            if (currentMillis > mLastSampleFreqLvl1Millis + SampleFreqLvl1.INTERVAL) {

                // Returning before the capture time is updated means the next run tries again.
                if (ErgoApplication.sInstance == null) {
                    return;
                }

                if (ErgoApplication.getHardware() == null) {
                    return;
                }

                final Authority resistanceAuthority = ErgoApplication.getHardware().getResistanceAuthority();

                SampleFreqLvl1 sample = new SampleFreqLvl1();
                sample.workoutCurrentMillis = mWorkoutInterval.getCurrentMillis();
                sample.workoutClockMillis = mWorkoutInterval.getClockMillis();
                sample.resistanceControllerType = resistanceAuthority.getCurrentControllerType();
                sample.icvtCalibrationMeasuredICVT = resistanceAuthority.getCalibrationController().getMeasuredICVT();
                sample.icvtDiscreteCurrentStep = resistanceAuthority.getDiscreteController().getCurrentStep();
                sample.icvtDiscreteCurrentICVT = resistanceAuthority.getDiscreteController().getCurrentICVT();

                mWorkoutInterval.getCache().addMonitorSampleFreqLvl1(sample);

                // Uses currentMillis, read at the top, rather than the time of the sample fields.
                mLastSampleFreqLvl1Millis = currentMillis;

            }

            if (currentMillis > mLastSampleFreqLvl2Millis + SampleFreqLvl2.INTERVAL) {

                SampleFreqLvl2 sample = new SampleFreqLvl2();
                sample.workoutIntervalStatus = mWorkoutInterval.getStatus();

                // The count covers every hardware callback since the previous Lvl2 record; it is
                // reset here.
                sample.numHardwareSamplesReceived = mHardwareSampleCounter;
                mHardwareSampleCounter = 0;

                // Example: 1050 ms elapsed at an expected rate R gives (int)(R * 1.05) expected
                // samples.
                long elapsedMillis = mWorkoutInterval.getCurrentMillis() - mLastSampleFreqLvl2Millis;
                sample.numHardwareSamplesExpected = (int) (EXPECTED_NUM_HARDWARE_SAMPLES_PER_SECOND * elapsedMillis / 1000f);

                HDLCDecoder hdlc = null;

                // Without a running controller, the HDLC fields stay 0, the calculation rate stays
                // null, and the previous totals are left unchanged.
                if (ErgoApplication.getHardware() != null &&
                        ErgoApplication.getHardware().getBackgroundThread() != null &&
                        ErgoApplication.getHardware().getBackgroundThread().getRunningController() != null) {
                    hdlc = ErgoApplication.getHardware().getBackgroundThread().getRunningController().getHDLCDecoder();
                }

                if (hdlc != null) {
                    final long numChecksumMismatches = hdlc.getNumChecksumMismatches();
                    final long numOutOfFrameBytes = hdlc.getNumBytesOutOfFrame();
                    final long numTooLongFrames = hdlc.getNumTooLongFrames();
                    // The long differences are narrowed to int for storage.
                    sample.hdlcNumChecksumMismatches = (int) (numChecksumMismatches - mPreviousHDLCNumChecksumMismatches);
                    sample.hdlcNumOutOfFrameBytes = (int) (numOutOfFrameBytes - mPreviousHDLCNumOutOfFrameBytes);
                    sample.hdlcNumTooLongFrames = (int) (numTooLongFrames - mPreviousHDLCNumToLongFrames);
                    sample.numHardwareCalculationsPerSecond = mNumHardwareCalculationsPerSecondAccumulator / (float) mNumHardwareCalculationsPerSecondDenominator;
                    mPreviousHDLCNumChecksumMismatches = numChecksumMismatches;
                    mPreviousHDLCNumOutOfFrameBytes = numOutOfFrameBytes;
                    mPreviousHDLCNumToLongFrames = numTooLongFrames;
                }

                mWorkoutInterval.getCache().addMonitorSampleFreqLvl2(sample);

                mLastSampleFreqLvl2Millis = currentMillis;

            }

        } catch(Exception e){
            // Any failure during sampling is logged and that run is dropped; the capture times
            // stay as they were before the failure.
            Timber.e(e, "Something went wrong when sampling the monitor");
        }

    }

    @Override
    public void onBoatSample(BoatSample boatSample) {
        // ignore
    }

    @Override
    public void onRowerSample(RowerSample rowerSample) {
        // ignore
    }

    @Override
    public void onStroke(Stroke stroke) {
        // ignore
    }

    @Override
    public String getName() {
        return "Wo-Monitor-Sampler";
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {
        // ignore
    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {
        // ignore
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        mHardwareSampleCounter++;
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        mHardwareSampleCounter++;
    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        mHardwareSampleCounter++;
        // Only Lvl3 samples carry a calculation rate, which feeds the average reported in Lvl2.
        mNumHardwareCalculationsPerSecondAccumulator += sample.numCalculationsPerSecond;
        mNumHardwareCalculationsPerSecondDenominator++;
    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        mHardwareSampleCounter++;
    }

    @Override
    public void onCatch() {

    }

    /**
     * Recorded by run when more than INTERVAL ms have passed since the last Lvl1 record.
     */
    public static class SampleFreqLvl1 extends SampleBase implements Serializable, JsonSerializer<SampleFreqLvl1> {

        public static final long INTERVAL = 100;
        public static final long serialVersionUID = 4L;

        public long workoutCurrentMillis;
        public long workoutClockMillis;

        public Authority.ResistanceControllerType resistanceControllerType;
        public Float icvtCalibrationMeasuredICVT;
        public Float icvtDiscreteCurrentICVT;
        public int icvtDiscreteCurrentStep = 1;

        @Override
        public JsonElement serialize(SampleFreqLvl1 src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // A separate Gson with no serializer registered for this class writes the fields
            // directly. serializeNulls keeps unset Float fields in the output, and special
            // floating-point values such as NaN are allowed.
            GsonBuilder b = new GsonBuilder();
            b.serializeNulls();
            b.serializeSpecialFloatingPointValues();
            b.registerTypeAdapter(Float[].class, new FloatArrayAdapter());
            b.registerTypeAdapter(Float.class, new FloatAdapter());
            JsonElement sample = b.create().toJsonTree(src);

            try {
                JsonObject obj = new JsonObject();
                obj.add("data", sample);

                obj.addProperty("mMicros", src.getMicros());
                obj.addProperty("entry_id", src.entry_id);
                return obj;
            } catch(Exception e)
            {
                Timber.d(e);
                // A failure while wrapping returns null in place of the JSON element.
                return null;
            }
        }

    }

    /**
     * Recorded by run when more than INTERVAL ms have passed since the last Lvl2 record.
     */
    public static class SampleFreqLvl2 extends SampleBase implements Serializable, JsonSerializer<SampleFreqLvl2> {

        public static final long INTERVAL = 1000;
        public static final long serialVersionUID = 4L;

        /**
         * run does not fill these arrays; each element starts null and is written as null through
         * serializeNulls.
         */
        public final Float[] flywheelDecelerationAs = new Float[HardwareConfig.sInstance.FLYWHEEL_DECELERATION_NUM_INTERVALS];
        public final Float[] flywheelDecelerationBs = new Float[HardwareConfig.sInstance.FLYWHEEL_DECELERATION_NUM_INTERVALS];

        public WorkoutIntervalStatus workoutIntervalStatus;

        public int numHardwareSamplesReceived;
        public int numHardwareSamplesExpected;

        public int hdlcNumChecksumMismatches;
        public int hdlcNumOutOfFrameBytes;
        public int hdlcNumTooLongFrames;

        public Float numHardwareCalculationsPerSecond;

        public SampleFreqLvl2() {

        }

        @Override
        public JsonElement serialize(SampleFreqLvl2 src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Same wrapping as SampleFreqLvl1, including the separate Gson, null output and
            // special float values.
            GsonBuilder b = new GsonBuilder();
            b.serializeNulls();
            b.serializeSpecialFloatingPointValues();
            b.registerTypeAdapter(Float[].class, new FloatArrayAdapter());
            b.registerTypeAdapter(Float.class, new FloatAdapter());
            JsonElement sample = b.create().toJsonTree(src);

            try {

                JsonObject obj = new JsonObject();
                obj.add("data", sample);

                obj.addProperty("mMicros", src.getMicros());
                obj.addProperty("entry_id", src.entry_id);
                // Logs the full JSON of every Lvl2 sample it serializes.
                Timber.d("Returning %s", obj.toString());
                return obj;

            } catch (Exception e) {
                Timber.d(e);
                Timber.d("Warning monitor returns null");
                return null;
            }

        }

    }


}
