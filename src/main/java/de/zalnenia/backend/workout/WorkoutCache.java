/*
 * Holds the running record of one workout interval. Each incoming boat, rower, stroke, hardware or
 * monitor sample is first appended to its own SampleCache and then forwarded to the application's
 * sample distributor. Rower, boat and stroke samples also update the exposed last-sample fields.
 * Proper strokes also update a stroke count and a peak force, and together with those fields these
 * form the Gson-exposed summary. Readers query the caches by time, take the newest entry or get a
 * cache directly. reset calls reset on all nine caches.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.logging.HwLoopFreqMonitor;

import timber.log.Timber;

public class WorkoutCache {

    public static final String TAG = "WorkoutCache";


    /**
     * One cache per sample kind; hardware and monitor samples are split by the frequency level
     * they arrive at, and each level has its own cache.
     */
    private final SampleCache<BoatSample> mBoatSampleCache;
    private final SampleCache<RowerSample> mRowerSampleCache;
    private final SampleCache<Stroke> mStrokeCache;
    private final SampleCache<HardwareSample.FreqLvl1> mHardwareSampleFreqLvl1Cache;
    private final SampleCache<HardwareSample.FreqLvl2> mHardwareSampleFreqLvl2Cache;
    private final SampleCache<HardwareSample.FreqLvl3> mHardwareSampleFreqLvl3Cache;
    private final SampleCache<HardwareSample.FreqLvl4> mHardwareSampleFreqLvl4Cache;
    private final SampleCache<WorkoutMonitor.SampleFreqLvl1> mMonitorSampleFreqLvl1Cache;
    private final SampleCache<WorkoutMonitor.SampleFreqLvl2> mMonitorSampleFreqLvl2Cache;

    private final WorkoutInterval mWorkoutInterval;

    @Expose
    private int strokeCount = 0;
    @Expose
    private float maxForce = 0;

    /**
     * These hold the newest rower, boat and stroke references, set in the add methods. Unlike the
     * caches they are not touched by reset, so they keep their last values after a reset.
     */
    @Expose
    private Stroke lastStroke;
    @Expose
    private RowerSample lastR;
    @Expose
    private BoatSample lastB;

    /**
     * Every cache gets this instance as its first argument. The interval is only stored for
     * getWorkoutInterval; nothing else here reads it.
     */
    public WorkoutCache(WorkoutInterval workoutInterval) {
        mBoatSampleCache = new SampleCache<>(this, 2000);
        mRowerSampleCache = new SampleCache<>(this, 256);
        mStrokeCache = new SampleCache<>(this, 32);
        mHardwareSampleFreqLvl1Cache = new SampleCache<>(this, 256);
        mHardwareSampleFreqLvl2Cache = new SampleCache<>(this, 256);
        mHardwareSampleFreqLvl3Cache = new SampleCache<>(this, 256);
        mHardwareSampleFreqLvl4Cache = new SampleCache<>(this, 256);
        mMonitorSampleFreqLvl1Cache = new SampleCache<>(this, 256);
        mMonitorSampleFreqLvl2Cache = new SampleCache<>(this, 256);
        mWorkoutInterval = workoutInterval;
    }

    public boolean hasRowerSamples() {
        return mRowerSampleCache.getNumSamples() > 0;
    }

    public RowerSample getRowerSampleAtMillis(long timeMillis) {
        return mRowerSampleCache.getSampleAtMillis(timeMillis);
    }

    /**
     * The sample is cached and remembered as lastR before listeners see it.
     */
    void addRowerSample(RowerSample sample) {
        mRowerSampleCache.add(sample);
        lastR = sample;
        ErgoApplication.getSampleDistributor().onRowerSample(sample);
    }

    /**
     * This reads the newest entry from the cache itself, so after reset it follows the reset
     * cache, whereas getLastRSample returns the lastR field, which reset leaves in place.
     */
    public RowerSample getLastRowerSample() {
        return mRowerSampleCache.getSampleAtIndex(mRowerSampleCache.getNumSamples() - 1);
    }

    boolean hasBoatSamples() {
        return mBoatSampleCache.getNumSamples() > 0;
    }

    public BoatSample getBoatSampleAtMillis(long timeMillis) {
        return mBoatSampleCache.getSampleAtMillis(timeMillis);
    }

    void addBoatSample(BoatSample sample) {
        mBoatSampleCache.add(sample);
        lastB = sample;
        ErgoApplication.getSampleDistributor().onBoatSample(sample);
    }

    /**
     * Returns null when the cache holds no samples, otherwise the entry at the last index.
     */
    BoatSample getLastBoatSample() {
        if (mBoatSampleCache.getNumSamples() > 0) {
            return mBoatSampleCache.getSampleAtIndex(mBoatSampleCache.getNumSamples() - 1);
        }
        return null;
    }

    boolean hasStrokes() {
        return mStrokeCache.getNumSamples() > 0;
    }

    public Stroke getStrokeAtMillis(long timeMillis) {
        return mStrokeCache.getSampleAtMillis(timeMillis);
    }

    /**
     * Every stroke is cached and becomes lastStroke, but only proper ones raise strokeCount and
     * maxForce. Example: proper 300, improper 450, proper 320 gives strokeCount 2 and maxForce
     * 320, the improper 450 being ignored.
     */
    void addStroke(Stroke stroke) {
        mStrokeCache.add(stroke);
        lastStroke = stroke;
        if (stroke.proper) {
            strokeCount++;
            maxForce = Math.max(stroke.maxForce, maxForce);
        }
        ErgoApplication.getSampleDistributor().onStroke(stroke);
    }

    public Stroke getLastStroke() {
        return mStrokeCache.getSampleAtIndex(mStrokeCache.getNumSamples() - 1);
    }

    /**
     * The distributor is null-checked before forwarding, so a hardware sample is still cached when
     * no distributor is present.
     */
    void addHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        mHardwareSampleFreqLvl1Cache.add(sample);
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onHardwareSampleFreqLvl1(sample);
        }
    }

    void addHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        mHardwareSampleFreqLvl2Cache.add(sample);
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onHardwareSampleFreqLvl2(sample);
        }
    }

    /**
     * The loop-rate figure is recorded only for non-null samples, while a null sample is still
     * added to the cache and forwarded.
     */
    void addHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        mHardwareSampleFreqLvl3Cache.add(sample);
        if (sample != null) {
            HwLoopFreqMonitor.recordSample(sample.numCalculationsPerSecond);
        }
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onHardwareSampleFreqLvl3(sample);
        }
    }

    void addHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        mHardwareSampleFreqLvl4Cache.add(sample);
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onHardwareSampleFreqLvl4(sample);
        }
    }

    /**
     * Same store-then-forward order as the hardware adders, for the two monitor levels.
     */
    void addMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {
        mMonitorSampleFreqLvl1Cache.add(sample);
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onMonitorSampleFreqLvl1(sample);
        }
    }

    void addMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {
        mMonitorSampleFreqLvl2Cache.add(sample);
        if (ErgoApplication.getSampleDistributor() != null) {
            ErgoApplication.getSampleDistributor().onMonitorSampleFreqLvl2(sample);
        }
    }

    /**
     * strokeCount, maxForce and the last-sample fields are not cleared here, and the interval is
     * kept.
     */
    public void reset() {
        Timber.d("Resetting caches !!!!");

        mHardwareSampleFreqLvl1Cache.reset();

        mBoatSampleCache.reset();
        mRowerSampleCache.reset();
        mStrokeCache.reset();

        mHardwareSampleFreqLvl1Cache.reset();
        mHardwareSampleFreqLvl2Cache.reset();
        mHardwareSampleFreqLvl3Cache.reset();
        mHardwareSampleFreqLvl4Cache.reset();

        mMonitorSampleFreqLvl1Cache.reset();
        mMonitorSampleFreqLvl2Cache.reset();
    }

    SampleCache<BoatSample> getBoatSampleCache() {
        return mBoatSampleCache;
    }

    public SampleCache<HardwareSample.FreqLvl1> getHardwareSampleFreqLvl1Cache() {
        return mHardwareSampleFreqLvl1Cache;
    }

    public SampleCache<HardwareSample.FreqLvl2> getHardwareSampleFreqLvl2Cache() {
        return mHardwareSampleFreqLvl2Cache;
    }

    public SampleCache<HardwareSample.FreqLvl3> getHardwareSampleFreqLvl3Cache() {
        return mHardwareSampleFreqLvl3Cache;
    }

    public SampleCache<HardwareSample.FreqLvl4> getHardwareSampleFreqLvl4Cache() {
        return mHardwareSampleFreqLvl4Cache;
    }

    /**
     * Returns the field rather than the cache's newest entry; see getLastRowerSample for how the
     * two differ after reset.
     */
    public BoatSample getLastBSample() {
        return lastB;
    }

    public RowerSample getLastRSample() {
        return lastR;
    }

    public float getMaxForce() {
        return maxForce;
    }

    public SampleCache<RowerSample> getRowerSampleCache() {
        return mRowerSampleCache;
    }

    public SampleCache<Stroke> getStrokeCache() {
        return mStrokeCache;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public WorkoutInterval getWorkoutInterval() {
        return mWorkoutInterval;
    }
}
