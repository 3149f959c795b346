/*
 * Collects one interval's samples in two forms. The first is a list in arrival order, capped at
 * 7200 entries, with refused samples counted. The second is a map keyed by distance rounded to
 * whole units, thinned whenever onNewDistance moves to another distance step. addResults attaches
 * both calculator results and snapshots the collection sizes. nextSummary starts the next interval
 * with the same resolution settings but no samples. Static methods convert arrays of summaries to
 * UTF-8 JSON and back, plain or GZIP-compressed. The compressed writer first estimates the size
 * and gives up above 100 MB.
 */
package de.zalnenia.backend.logging.database;

import com.google.gson.Gson;

import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.workout.CalculatorResult;
import de.zalnenia.backend.workout.FirebaseRTDBSanitizer;
import de.zalnenia.backend.workout.FirebaseWorkoutTypeAdapters;
import de.zalnenia.backend.workout.SummaryConfig;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import timber.log.Timber;

public class IntervalSummary extends Version implements Serializable {

    public static final long serialVersionUID = 1L;
    private static final String TAG = "Summary";
    /**
     * addTimeSample keeps at most this many entries in timeSampleSet; every sample offered after
     * that only increments samplesDropped.
     */
    private static final int MAX_SAMPLES_PER_INTERVAL = 7200;
    /** Cap on the estimated uncompressed JSON size (100 MB). */
    private static final long MAX_UNCOMPRESSED_BYTES = 100 * 1024 * 1024;
    /**
     * noOfTimeSamples and noOfDistanceSamples are written only by addResults, as the collection
     * sizes at that moment; later additions do not change them.
     */
    private int noOfTimeSamples;
    private int noOfDistanceSamples;
    private int samplesDropped = 0;

    private List<Datasample> timeSampleSet = new ArrayList<>();
    /**
     * Keys are whole-unit distances as decimal strings such as "1235". Putting an existing key
     * again replaces its sample but keeps the original position in the LinkedHashMap's iteration
     * order.
     */
    private java.util.Map<String, Datasample> distanceSampleSet = new java.util.LinkedHashMap<>();
    /**
     * Starts at distance step 0 of SummaryConfig; onNewDistance changes it together with
     * activeDistance, which holds the index of the setting in use.
     */
    private int DISTANCE_RESOLUTION_M = SummaryConfig.distanceIntervalSettings.get(0);
    private byte activeDistance = 0;
    private long TIME_INTERVAL_MS = SummaryConfig.timeIntervalSettings.get(0);
    private byte activeDuration = 0;
    private CalculatorResult noPause;
    private CalculatorResult result;

    /**
     * With null, the result equals one from the public constructor. Otherwise it copies only the
     * resolutions and step indexes, and gets fresh empty collections and null results, so no
     * sample list or map is shared between consecutive intervals.
     */
    private IntervalSummary(IntervalSummary prevData) {
        this();
        if(prevData == null){
            Timber.d("Creating a brand new summary");
            return;
        }
        Timber.d("Using the previous data to restore");
        this.noPause = null;
        distanceSampleSet = new java.util.LinkedHashMap<>();
        timeSampleSet = new ArrayList<>();
        DISTANCE_RESOLUTION_M = prevData.DISTANCE_RESOLUTION_M;
        TIME_INTERVAL_MS = prevData.TIME_INTERVAL_MS;
        activeDistance = prevData.activeDistance;
        activeDuration = prevData.activeDuration;
        this.result = null;
    }

    public IntervalSummary(){
    }

    /**
     * Reads uncompressed JSON written by toBlob. Returns null for null or empty input, and also
     * when Gson or the reader throws, since output is still null after the logged exception.
     */
    public static IntervalSummary[] fromBlob(byte[] input){
        if(input == null || input.length == 0){
            return null;
        }
        Gson mGson = FirebaseWorkoutTypeAdapters.getBuilder().create();

        IntervalSummary[] output = null;
        try (InputStreamReader reader = new InputStreamReader(
                new java.io.ByteArrayInputStream(input), StandardCharsets.UTF_8)) {
            output = mGson.fromJson(reader, IntervalSummary[].class);
        } catch (Exception e) {
            Timber.d("failed to read data from blob storage");
            Timber.e(e);
        }
        return output;
    }
    /**
     * Writes uncompressed JSON without the size check of toCompressedBlob; on any exception it
     * returns a zero-length array, which fromBlob turns back into null.
     */
    static byte[] toBlob(IntervalSummary[] object){
        Gson mGson = FirebaseWorkoutTypeAdapters.getBuilder().create();
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(64 * 1024);
        try (OutputStreamWriter writer = new OutputStreamWriter(baos, StandardCharsets.UTF_8)) {
            mGson.toJson(object, IntervalSummary[].class, writer);
        } catch (Exception e) {
            Timber.e(e, "Failed to serialize IntervalSummary[] to blob");
            return new byte[0];
        }
        return baos.toByteArray();
    }

    /**
     * Diagnostics for the size check.
     * Returns {@code [interval_count, sum(timeSampleSet sizes), sum(samplesDropped)]}.
     */
    private static long[] computeArrayDiagnostics(IntervalSummary[] data) {
        // A null array counts as zero intervals, and null elements or null sample lists add
        // nothing. Distance samples are not counted, so the later estimate covers time samples
        // only.
        long intervalCount = data != null ? data.length : 0;
        long totalSamples = 0;
        long totalDropped = 0;
        if (data != null) {
            for (IntervalSummary s : data) {
                if (s != null) {
                    if (s.timeSampleSet != null) {
                        totalSamples += s.timeSampleSet.size();
                    }
                    totalDropped += s.getSamplesDropped();
                }
            }
        }
        return new long[]{intervalCount, totalSamples, totalDropped};
    }

    /**
     * 250 bytes plus 10% is 275 bytes per sample, so 7200 samples give 1,980,000 bytes. The
     * 104,857,600-byte limit is first exceeded at 381,301 samples, about 53 intervals filled to
     * the cap.
     */
    private static long estimateUncompressedSize(long totalSamples) {
        // Sample struct base ~250 bytes JSON with 10% margin
        return (long) ((totalSamples * 250) * 1.1);
    }

    /**
     * Serialize and compress IntervalSummary[] with size safety guards.
     * <p>
     * Logs interval_count, total_samples, size_estimate_mb before serialization.
     * If the estimated size exceeds {@value #MAX_UNCOMPRESSED_BYTES} bytes, skips serialization
     * and returns an empty blob.
     *
     * @param object interval summaries to serialize
     * @return compressed blob, or an empty array if skipped or failed
     */
    public static byte[] toCompressedBlob(IntervalSummary[] object) {
        long[] diag = computeArrayDiagnostics(object);
        long intervalCount = diag[0];
        long totalSamples = diag[1];
        long samplesDroppedSum = diag[2];

        long estimatedBytes = estimateUncompressedSize(totalSamples);
        long sizeMb = estimatedBytes / (1024 * 1024);

        Timber.i("[toBlob] interval_count=%d, total_samples=%d, est_mb=%d",
                intervalCount, totalSamples, sizeMb);

        // A skipped array yields a zero-length blob, which fromCompressedBlob reads back as null.
        if (estimatedBytes > MAX_UNCOMPRESSED_BYTES) {
            Timber.w("[toBlob] Size check failed: estimated %d MB exceeds %d MB limit. Skipping serialization.",
                    sizeMb, 100L);
            Crashlytics.setLong("toBlob_skipped", 1L);
            // samples_dropped is set on all three exits (skip, success and failure), so the key
            // holds the sum from the latest call.
            Crashlytics.setLong("samples_dropped", samplesDroppedSum);
            return new byte[0];
        }

        Gson mGson = FirebaseWorkoutTypeAdapters.getBuilder().create();
        try {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(64 * 1024);
            // Resources close in reverse order, writer first: that flushes the JSON into the GZIP
            // stream, and closing gzos writes the GZIP trailer, so baos must be read only after
            // this block.
            try (GZIPOutputStream gzos = new GZIPOutputStream(baos);
                 OutputStreamWriter writer = new OutputStreamWriter(gzos, StandardCharsets.UTF_8)) {
                mGson.toJson(object, IntervalSummary[].class, writer);
            }
            byte[] blob = baos.toByteArray();
            Crashlytics.setLong("samples_dropped", samplesDroppedSum);
            return blob;
        } catch (Exception e) {
            // If we reach here despite the size check, something unexpected happened
            Timber.e(e, "[toBlob] Serialization failed (unexpected, size check should have caught this)");
            Crashlytics.setLong("samples_dropped", samplesDroppedSum);
            return new byte[0];
        }
    }

    /**
     * Decompress and deserialize compressed blob.
     *
     * @param input compressed blob (GZIP format)
     * @return IntervalSummary array, or null if decompression fails
     */
    public static IntervalSummary[] fromCompressedBlob(byte[] input){
        // Returns null for null or empty input, for data that is not GZIP (the stream constructor
        // throws inside the try), and for malformed JSON.
        if(input == null || input.length == 0){
            return null;
        }
        Gson mGson = FirebaseWorkoutTypeAdapters.getBuilder().create();

        IntervalSummary[] output = null;
        try (GZIPInputStream gzis = new GZIPInputStream(
                    new java.io.ByteArrayInputStream(input));
             InputStreamReader reader = new InputStreamReader(gzis, StandardCharsets.UTF_8)) {
            output = mGson.fromJson(reader, IntervalSummary[].class);
        } catch (Exception e) {
            Timber.d("failed to read data from compressed blob storage");
            Timber.e(e);
        }
        return output;
    }

    /**
     * Passes the current summary to the private constructor, so the new interval keeps the
     * resolution reached by onNewDistance instead of falling back to step 0.
     */
    public IntervalSummary nextSummary(){
        return new IntervalSummary(this);
    }

    @Override
    public String toString(){
        return "IntervalSummary{" +
                "timeSamples=" + (timeSampleSet == null ? 0 : timeSampleSet.size()) +
                ", distanceSamples=" + (distanceSampleSet == null ? 0 : distanceSampleSet.size()) +
                ", activeDistance=" + activeDistance +
                ", activeDuration=" + activeDuration +
                ", result=" + (result != null) +
                ", noPause=" + (noPause != null) +
                '}';
    }

    public int getDISTANCE_RESOLUTION_M() {
        return DISTANCE_RESOLUTION_M;
    }

    public CalculatorResult getNoPause() {
        return noPause;
    }

    public CalculatorResult getResult() {
        return result;
    }

    /**
     * Returns the number of samples dropped due to the MAX_SAMPLES_PER_INTERVAL cap.
     * @return count of dropped samples
     */
    public int getSamplesDropped() {
        return samplesDropped;
    }

    public long getTIME_INTERVAL_MS() {
        return TIME_INTERVAL_MS;
    }

    /**
     * Get the time sample set.
     * @return list of time-indexed samples
     */
    public List<Datasample> getTimeSampleSet() {
        return timeSampleSet;
    }

    /**
     * Stores the list reference as given; the 7200 cap applies only to later addTimeSample calls,
     * so a longer list passed in is kept whole.
     */
    public void setTimeSampleSet(List<Datasample> timeSampleSet) {
        this.timeSampleSet = timeSampleSet;
    }

    /**
     * Math.round builds the key, e.g. 1234.5 gives "1235". Samples at 1234.6 and 1235.4 share that
     * key, and the later one replaces the earlier.
     */
    public void addDistanceSample(Datasample data) {
        if(distanceSampleSet==null){
            return;
        }
        int dis = Math.round(data.getDistance());
        distanceSampleSet.put(""+dis, data);
    }

    /**
     * Backup samples are discarded without counting as dropped. The >= test keeps the list at 7200
     * at most, so later calls only raise samplesDropped.
     */
    public void addTimeSample(boolean backupSample, Datasample data) {
        if(backupSample){
            Timber.i("BackupSample not implemented");
            return;
        }
        if (timeSampleSet.size() >= MAX_SAMPLES_PER_INTERVAL) {
            samplesDropped++;
            Timber.w("[toBlob] sample cap hit: dropping sample #%d (max=%d), dropped_total=%d",
                    timeSampleSet.size() + 1, MAX_SAMPLES_PER_INTERVAL, samplesDropped);
            return;
        }
        timeSampleSet.add(data);
    }

    /**
     * Keeps only entries whose key is a multiple of DISTANCE_RESOLUTION_M; with a resolution of
     * 50, "100" and "150" stay and "120" goes. Removed samples are not restored if the resolution
     * later becomes finer.
     */
    private void scaleDistance() {
        Timber.i("Dropping some of the samples");
        if(distanceSampleSet==null){
            return;
        }
        java.util.Map<String, Datasample> m = new java.util.LinkedHashMap<>(distanceSampleSet.size() / 5 + 100);
        for (String key : distanceSampleSet.keySet()) {
            try{
                if (key == null) {
                    key = "0";
                }
                // A key that does not parse throws NumberFormatException, which is logged below,
                // so that entry is left out of m; keys from addDistanceSample always parse.
                Integer distance = Integer.valueOf(key);
                if (distance == null) {
                    distance = 0;
                }
                if (distance % DISTANCE_RESOLUTION_M == 0) {
                    m.put(key, distanceSampleSet.get(key));
                }
            } catch (Exception e){
                Timber.e("Error occured when scaling");
                Timber.e(e);
            }
        }
        // If no key is a multiple of the resolution, the map is left as it was instead of being
        // emptied.
        if (m.size()>0) {
            distanceSampleSet.clear();
            distanceSampleSet.putAll(m);
        }
    }

    /**
     * Picks step 0 up to 2000, step 1 above 2000 and step 2 above 10000: 2000.0 stays at 0, 2000.5
     * gives 1 and 10000.5 gives 2. The map is thinned only when the step changes.
     */
    public void onNewDistance(float distance) {
        int activeStep = 0;
        if (distance > 2000)
            activeStep = 1;
        if (distance > 10000)
            activeStep = 2;

        if(activeDistance!=activeStep){
            DISTANCE_RESOLUTION_M = SummaryConfig.distanceIntervalSettings.get(activeStep);
            activeDistance = (byte) activeStep;
            scaleDistance();
        }
    }

    /**
     * Both results must be non-null, since generateStaticResults runs on each before they are
     * stored.
     */
    public void addResults(CalculatorResult mResults, CalculatorResult mResultsNoPause) {
        // generate the static results
        mResults.generateStaticResults();
        mResultsNoPause.generateStaticResults();

        // save the sample number
        noOfDistanceSamples = (distanceSampleSet==null ? 0 : distanceSampleSet.size());
        noOfTimeSamples = (timeSampleSet==null ? 0 : timeSampleSet.size());

        this.result = mResults;
        this.noPause = mResultsNoPause;
    }

    /**
     * Sanitize this summary and all nested objects for Firebase RTDB.
     * Call this before serialization to ensure no NaN/Infinity values cause failures.
     */
    public void sanitize() {
        if (result != null) {
            result.sanitize();
        }
        if (noPause != null) {
            noPause.sanitize();
        }
        if (timeSampleSet != null) {
            for (Datasample ds : timeSampleSet) {
                sanitizeDatasample(ds);
            }
        }
        if (distanceSampleSet != null) {
            for (Datasample ds : distanceSampleSet.values()) {
                sanitizeDatasample(ds);
            }
        }
    }

    /**
     * A null sample is skipped. currentAverageSpeed is narrowed to float before cleanFloat, so
     * only float precision of it survives.
     */
    private void sanitizeDatasample(Datasample ds) {
        if (ds == null) return;

        // Clean all float values
        ds.setDistance(FirebaseRTDBSanitizer.cleanFloat(ds.getDistance()));
        ds.setPower(FirebaseRTDBSanitizer.cleanFloat(ds.getPower()));
        ds.setMaxForce(FirebaseRTDBSanitizer.cleanFloat(ds.getMaxForce()));
        ds.setCurrentSplit(FirebaseRTDBSanitizer.cleanFloat(ds.getCurrentSplit()));
        ds.setKcal(FirebaseRTDBSanitizer.cleanFloat(ds.getKcal()));
        ds.setKcalPerHour(FirebaseRTDBSanitizer.cleanFloat(ds.getKcalPerHour()));
        ds.setMetersPerStroke(FirebaseRTDBSanitizer.cleanFloat(ds.getMetersPerStroke()));
        ds.setMaxSpeed(FirebaseRTDBSanitizer.cleanFloat(ds.getMaxSpeed()));
        ds.setSlowSpeed(FirebaseRTDBSanitizer.cleanFloat(ds.getSlowSpeed()));
        ds.setStrokeRate(FirebaseRTDBSanitizer.cleanFloat(ds.getStrokeRate()));
        ds.setStrokeProperty_averagePower(FirebaseRTDBSanitizer.cleanFloat(ds.getStrokeProperty_averagePower()));

        // Clean double values
        ds.setCurrentSpeed(FirebaseRTDBSanitizer.cleanDouble(ds.getCurrentSpeed()));
        ds.setCurrentAverageSpeed(FirebaseRTDBSanitizer.cleanFloat((float)ds.getCurrentAverageSpeed()));
    }
}
