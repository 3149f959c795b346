package de.zalnenia.backend.workout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.RingBuffer;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.database.Datasample;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.HistoryStorage;
import de.zalnenia.backend.persistence.WorkoutFeaturesStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.common.ButterworthForwardFilter;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.tools.FirebaseUpdateTask;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.FitFileExtensionsKt;
import de.zalnenia.utils.LocaleHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

/**
 * Responsible for handling a Workout. This also includes, attaching data streams, as well as performing calculations on these.
 */
public class WorkoutHandler extends ThreadedWorkoutListener {

    public static final String TAG = "WorkoutHandler";

    /**
     * Raw heart rate of the most recent rower sample, truncated to int; createDatasample writes
     * this unsmoothed value as the sample's heart-rate average.
     */
    private int heartRate_instantaneous;

    /**
     * Created fresh at each trackable workout start and handed to the workout at its end; the
     * sample handlers only touch it after checking trackableWorkoutActive, so it is null only
     * before the first trackable workout.
     */
    private WorkoutSummary activeSummary;
    /**
     * Smooths the raw rower force one sample at a time; it is stepped only in onTRowerSample and
     * never reset here, so its state carries over from one interval and workout to the next.
     */
    private final ButterworthForwardFilter mForceFilter =
            new ButterworthForwardFilter(20, 1.4f);
    /**
     * Set when an interval starts and cleared when it ends; if the workout ends while it is still
     * set, onTWorkoutOver attaches the calculators' results itself.
     */
    private boolean intervalActive;
    private float lastForce;
    /**
     * Alias of mActiveCalculator, fed with every forwarded sample; forwarding happens only while
     * both listener fields are non-null.
     */
    private WorkoutSampleListener mListenerInterface;
    /**
     * Replaced with a new instance at each trackable interval start, so each interval gets its own
     * totals.
     */
    private WorkoutCalculator mActiveCalculator;
    /**
     * Replaced alongside mActiveCalculator; despite its name it receives samples only while
     * isPaused() reports false.
     */
    private WorkoutCalculator mPausedCalculator;
    /**
     * The extremes below start at -1, meaning "no value yet", and are reset by assingMinMaxValue
     * at each trackable interval start.
     */
    private float lastSpeed;
    private float maxSpeed;
    private float minForce;
    private float maxForce;
    private int heartRate_min;
    private int heartRate_max;
    private float lowSpeed;
    /**
     * One worker thread serializes every upload, and the Firebase completion listeners are
     * registered on it too, so upload bookkeeping never runs concurrently with another upload.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds at most five recent heart-rate readings for the moving average in onTRowerSample;
     * cleared at each trackable workout start.
     */
    private final LinkedList<Integer> lastHeartRates = new LinkedList<>();
    private WorkoutSampleListener mPausedListenerInterface;
    private DigitalCoach coach;
    double kcalDaily;
    double kCalWeekly;
    double kCal;
    double kCAlYearly = 0.0;
    double totaldistance;
    double totaldistanceDaily;
    double totaldistanceWeekly;

    double totalDistanceYearly;
    double totalDurationYearly;

    double totalduration;
    double totaldurationDaily;
    double totaldurationWeekly;
    double totalWorkouts;
    double totalCountDaily;
    double totalWorkoutsWeekly;

    double totalWorkoutsYearly;
    float avgRating;
    float avgRatingDaily;
    float avgRatingweekly;

    float avgRatingYearly;
    final ArrayList<Double> averageRatings = new ArrayList<>();
    final ArrayList<Double> averageRatingsWeekly = new ArrayList<>();
    final ArrayList<Double> averageRatingsYearly = new ArrayList<>();
    final ArrayList<Double> averageRatingsDaily = new ArrayList<>();
    /**
     * Milliseconds since startTime, recomputed on every createDatasample call.
     */
    private long currentElapsedTime;
    /**
     * Wall-clock start of the trackable workout; Datasample times are measured from here.
     */
    private long startTime;
    /**
     * Gates the sample handlers and both periodic runnables; once false, the runnables stop
     * reposting themselves.
     */
    boolean trackableWorkoutActive;
    /**
     * Period of timeSampler on the uptime clock.
     */
    final long SAMPLING_TIME_INTERVAL_MS = 1000;
    /**
     * Uptime of the next timeSampler tick; set to 0 when the workout ends.
     */
    final AtomicLong nextSamplingTickMs = new AtomicLong(0);

    /**
     * Each ring buffer keeps the last ten samples of its kind; only the latest entries are read,
     * by createDatasample and distanceTracker.
     */
    private final RingBuffer<HardwareSample.FreqLvl1> samples1 = new RingBuffer<>(10, HardwareSample.FreqLvl1.class);
    private final RingBuffer<HardwareSample.FreqLvl2> samples2 = new RingBuffer<>(10, HardwareSample.FreqLvl2.class);
    private final RingBuffer<HardwareSample.FreqLvl3> samples3 = new RingBuffer<>(10, HardwareSample.FreqLvl3.class);
    private final RingBuffer<HardwareSample.FreqLvl4> samples4 = new RingBuffer<>(10, HardwareSample.FreqLvl4.class);
    /**
     * Appended even outside a trackable workout, so the latest rower values are already available
     * when tracking starts.
     */
    private final RingBuffer<RowerSample> rower = new RingBuffer<>(10, RowerSample.class);
    private final RingBuffer<Stroke> strokes = new RingBuffer<>(10, Stroke.class);
    /**
     * Package-visible because distanceTracker and createDatasample both read the latest boat
     * distance from it.
     */
    final RingBuffer<BoatSample> boat = new RingBuffer<>(10, BoatSample.class);
    // Tracks stroke power values over time
    private final PowerBuffer powerBuffer = new PowerBuffer();
    /**
     * Maps a sample key ("time" or "distance") to the wall time of its previous Datasample, so
     * each sampler averages power over its own window since its last sample.
     */
    private final HashMap<String, Long> mDataSampleTracker = new HashMap<>();
    /**
     * Workouts whose main write has been issued while an activity was showing and whose success is
     * not yet confirmed; entries are unique by local storage ID and are removed on a successful
     * completion.
     */
    private final List<FirebaseWorkout> mFirebaseNotUploadedWorkout = Collections.synchronizedList(new ArrayList<FirebaseWorkout>());
    private final int batchSize=1000;

    /**
     * Time of the last real pause lookup; isPaused reuses lastPauseState until
     * CHECK_PAUSE_STATE_INTERVAL has passed.
     */
    private long checkPauseStateTimestamp = 0;

    private boolean lastPauseState = false;

    //===Cache Handling variables
    final List<FirebaseWorkout> mUploadCache = Collections.synchronizedList(new ArrayList<FirebaseWorkout>());

    /**
     * One CacheUnwrapper per creator-less workout handed to upload; onDestroy walks this list to
     * cancel their timers and auth listeners.
     */
    final List<CacheUnwrapper> mRunnningUnwrappers = new ArrayList<>();

   /**
    * Scheduled with postAtTime on the uptime clock. If the thread wakes late, it emits one sample
    * and skips the missed ticks: with target 5000 and now 7300, one sample is emitted and target
    * advances 6000, 7000, 8000, so the next run is at 8000. A run before its target emits nothing
    * and reposts for the same target.
    */
   private final Runnable timeSampler = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick chain; startTrackers starts a new one.
            if (!trackableWorkoutActive) return;

            long now = SystemClock.uptimeMillis();
            long target = nextSamplingTickMs.get();

            if (now >= target) {
                // we might have missed several ticks
                emitSampleFor(now);
                // The do-while always advances at least one period, so the repost lands strictly
                // after now even when now equals the target exactly.
                do {
                    target += SAMPLING_TIME_INTERVAL_MS;
                } while (target <= now);
                nextSamplingTickMs.set(target);
            }

            // postAtTime takes an uptimeMillis-based time, which matches the
            // SystemClock.uptimeMillis values used above.
            mTaskHandler.postAtTime(this, target);
        }

        // Builds a "time" Datasample and adds it to the current interval summary; any exception is
        // logged at debug level and swallowed, so run still reaches its repost and the tick chain
        // survives.
        private void emitSampleFor(long targetUptime) {
            try {
                Datasample datasample = createDatasample("time");
                if (datasample != null && mIntervalSummary != null) {
                    mIntervalSummary.addTimeSample(false, datasample);
                }
            } catch (Exception e) {
                Timber.d(Log.getStackTraceString(e));
            }
        }
    };


    /**
     * Keeps values keyed by the wall-clock millisecond they were added, in insertion order. Two
     * additions in the same millisecond share one key, so the later value replaces the earlier one
     * and keeps the earlier one's position in the order.
     */
    private static class TimeValueBuffer<T> {

        /**
         * Object used to block
         */
        private final Object valueLock = new Object();
        /**
         * Insertion-ordered map of timestamps to values
         */
        private final Map<Long, T> values;
        /**
         * Eviction limit; the map can briefly hold one entry more than this, see addEntry.
         */
        private final int max_entries;

        public TimeValueBuffer(int max_look_ups) {
            // The limit doubles as the initial capacity of the backing map.
            values = new LinkedHashMap<>(max_look_ups);
            this.max_entries = max_look_ups;
        }

        public TimeValueBuffer() {
            // Default limit of 10000 entries.
            this(10000);
        }

        /**
         * Eviction happens only when the size before the insert exceeds max_entries. With
         * max_entries 10000, inserting at size 10000 gives 10001; the next insert sees 10001,
         * removes the oldest and puts, staying at 10001.
         */
        public void addEntry(T value) {
            long time = System.currentTimeMillis();

            synchronized (valueLock) {
                final int size = values.size();

                // Check if max capacity is reached and remove first entry
                if (size > max_entries) {
                    // Reads the first key in insertion order, which is the oldest timestamp; the
                    // loop breaks after that first key.
                    long k = -1;

                    for (Long key : values.keySet()) {
                        k = key;
                        if (k != -1)
                            break;
                    }

                    values.remove(k);

                    int newSize = values.size();
                    Timber.d("Removing item at time %d " + "from list [Size: %d -> %d] ", k, size, newSize);
                }

                values.put(time, value);
            }
        }

        /**
         * Copies, under the lock, every value whose timestamp is at or after the given time, in
         * insertion order, so callers can use the result without holding the lock; a copy failure
         * is logged and whatever was copied so far is returned.
         */
        public List<T> valuesFromTime(long time) {
            List<T> ret = new ArrayList<>();

            synchronized (valueLock) {
                try {
                    for (Long l : values.keySet()) {
                        if (l != null && l >= time) {
                            ret.add(values.get(l));
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "Failed to copy from buffer!");
                }
            }

            return ret;
        }
    }

    /**
     * Buffer of stroke power values used by createDatasample to average power over the span since
     * the previous sample.
     */
    private class PowerBuffer extends TimeValueBuffer<Float> {

        /**
         * Arithmetic mean, summed in double, of the powers recorded since timeInMs; strokes of
         * 200, 220 and 240 in that span give 220. With no entries it returns 0 rather than
         * dividing by zero.
         */
        public float getAverageOf(long timeInMs) {
            List<Float> values = valuesFromTime(timeInMs);
            double n = 0;

            for (float l : values)
                n += l;

            if (values.size() != 0) {
                return (float) (n / values.size());
            }

            return 0f;

        }

        /**
         * Dropping null, NaN and infinite powers keeps getAverageOf finite.
         */
        @Override
        public void addEntry(Float value) {
            if(value==null)
                return;

            if (value.isNaN())
                return;

            if (value.isInfinite())
                return;

            super.addEntry(value);
        }
    }

    /**
     * Returns the instance held by the application object, not a new one.
     */
    public static WorkoutHandler getInstance() {
        return ErgoApplication.getWorkoutHandler();
    }

    /**
     * Each call builds a new handler, which starts its own handler thread in the constructor.
     */
    public static WorkoutHandler create() {
        return new WorkoutHandler();
    }

    /**
     * Snapshots the current workout state into a Datasample for the current interval summary, or
     * returns null when no summary exists yet. The previous sample time for keyName is read before
     * the current time is stored, so the power average covers exactly the span since this
     * sampler's last sample: a distance sample at 10000 ms, then at 12000 ms with strokes of 200 W
     * and 240 W between them, gets 220.
     */
    Datasample createDatasample(String keyName) {

        if (mIntervalSummary == null)
            return null;

        // remember the last sample time
        Long lastSampleTimeMs = mDataSampleTracker.get(keyName);
        // mark the current sample time
        mDataSampleTracker.put(keyName, System.currentTimeMillis());

        Datasample datasample = new Datasample();

        // The int cast applies to currentElapsedTime before the division, so the time is truncated
        // to whole seconds: 12345 ms becomes 12.
        currentElapsedTime = System.currentTimeMillis() - startTime;
        datasample.setCurrentResistanceLevel(ErgoApplication.getHardware()
                .getResistanceAuthority().getDiscreteController().getCurrentStep());
        datasample.setHeartRateAverage(heartRate_instantaneous);
        datasample.setMaximalHR(heartRate_max);
        datasample.setMinimalHR(heartRate_min);
        datasample.setTime((int)currentElapsedTime/1000);

        // Throws if no workout or current interval exists; both callers catch exceptions and skip
        // that sample.
        datasample.setPause(ErgoApplication.getWorkout().getCurrentInterval().getStatus()
                == WorkoutIntervalStatus.Pause);

        // The coach is created at trackable workout start, so before the first workout the sample
        // gets zero averages and empty rating maps.
        if (coach == null){
            datasample.setAvgCoach(0);
            datasample.setCoachData(new HashMap<>());
            datasample.setAvgCoachHard(0);
            datasample.setCoachDataHard(new HashMap<>());
        } else{
            datasample.setAvgCoach(coach.getLastAverageRatingEasy());
            datasample.setCoachData(coach.getEasyRatings());
            datasample.setCoachDataHard(coach.getHardRatings());
            datasample.setAvgCoachHard(coach.getLastAverageRatingHard());
        }

        BoatSample boatSample = boat.getLatest();

        if (boatSample != null) {
            datasample.setDistance(boatSample.distance);
            // This speed is replaced below by the tracked maxSpeed before the sample is returned.
            datasample.setMaxSpeed((int)boatSample.speed);
        } else {
            datasample.setDistance(0f);
        }
        Stroke strokeData = strokes.getLatestForcedRefresh();
        if (strokeData != null) {
            datasample.setCurrentSpeed(strokeData.speed);
            datasample.setCurrentAverageSpeed(strokeData.averageSpeed);
            datasample.setKcalPerHour(strokeData.caloriesPerHour);
            datasample.setMetersPerStroke(strokeData.meterPerStroke);
            datasample.setStrokeCount(strokeData.strokeNumber);
            int strokeID=strokeData.strokeNumber;
            datasample.setStrokeRate(strokeData.strokeRate);

            // Enriched stroke properties are attached only once per stroke number, to whichever
            // sample, time or distance, sees the stroke first; every later sample for the same
            // stroke has hasEnrichedData false.
            if (strokeID != lastReportedStrokeID){ // we are dealing with a new stroke !
                lastReportedStrokeID=strokeID;
                datasample.setStrokeProperty_hasEnrichedData(true);
                datasample.setStrokeProperty_driveDuration(strokeData.driveDuration);
                datasample.setStrokeProperty_recoveryDuration(strokeData.recoveryDuration);
                datasample.setStrokeProperty_averagePower(strokeData.averagePower);
                // Absolute handle travel between catch and finish times 100, rounded: positions
                // 0.35 and 1.75 give 140.
                datasample.setStrokeProperty_strokeLength(Math.round(Math.abs(strokeData.finishHandlePosition - strokeData.catchHandlePosition )*100));
                datasample.setStrokeProperty_strokeMaxForce(Math.round(strokeData.maxForce));

            }else{
                datasample.setStrokeProperty_hasEnrichedData(false);
            }
        } else{
            // strokeData does not exist since no stroke happened yet in this workout. So set values to 0
            datasample.setCurrentSpeed(0);
            datasample.setCurrentAverageSpeed(0);
            datasample.setKcalPerHour(0);
            datasample.setMetersPerStroke(0);
            datasample.setStrokeCount(0);
            datasample.setStrokeRate(0);
        }

        // Kcal comes from the latest rower sample; the force set here is replaced below by the
        // tracked maxForce.
        RowerSample rowerSample = rower.getLatest();
        if (rowerSample != null) {
            datasample.setKcal(rowerSample.totalCalories);
            datasample.setMaxForce(rowerSample.force);
        }

        // The first sample for a key has no averaging window, so it takes the latest stroke's own
        // power, or 0 before any stroke.
        if (lastSampleTimeMs == null) {
            if (strokeData != null) {
                datasample.setPower(strokeData.power);
            } else {
                datasample.setPower(0);
            }
        } else {
            datasample.setPower(powerBuffer.getAverageOf(lastSampleTimeMs));
        }

        // These extremes are -1 until a valid value has been seen since the interval started.
        datasample.setMaxSpeed(maxSpeed);
        datasample.setMaxForce(maxForce);
        datasample.setSlowSpeed(lowSpeed);

        return datasample;
    }

    /**
     * Uploads every cached creator-less workout once a user is known: each gets that user as its
     * creator, its locally stored data and fit file are moved to that user, and it is queued on
     * the executor via uploadToDB. The lock on mUploadCache is held for the whole loop, so a
     * concurrent clear waits; this method never empties the cache itself, CacheUnwrapper.run does
     * that right after.
     */
    void uploadCachedData() {

        if (ErgoApplication.getUserManager() == null)
            return;
        if (mUploadCache == null)
            return;
        if (mUploadCache.isEmpty() ) {
            Timber.i("No data in cache... skipping");
            return;
        }

        // Without a user the cache is left untouched for a later attempt.
        String user = ErgoApplication.getUserManager().getIfisUser();
        if (user != null) {
            Timber.i("User present - uploading data ! ");
        } else {
            return;
        }

        final Context context = ErgoApplication.getInstance();
        if (context==null)return;

        Timber.d("uploading cache data here");
        synchronized (mUploadCache) {
        for (FirebaseWorkout workout : mUploadCache) {
                workout.setCreator(user);
            //upgrade the local stored data
                WorkoutSummaryHelper.upgradeUserData(workout.getLocalStorageID(), user);
            FitFileExtensionsKt.uploadFitFileCacheWorkout(workout.getWorkoutPushKey(), workout.getLocalStorageID());
            Timber.d("cached workout push key is %s", workout.getWorkoutPushKey());
            uploadToDB(workout,false);
        }
        }

    }

    /**
     * A workout whose creator is null or the literal text "null" is not uploaded. It is cached,
     * the user is reminded to sign in if that hint is enabled, and a CacheUnwrapper is started to
     * upload or drop it later. With no current activity the method returns before caching
     * anything.
     */
    private void upload(FirebaseWorkout w) {

        if (w == null)
            return;

        if (w.getCreator() == null || (w.getCreator()!=null && w.getCreator().equalsIgnoreCase("null"))) {
            // grap the context first
            Timber.w("No user is assigned to the workout to be uploaded.");

            final Context context = ErgoApplication.getCurrentActivity();
            if (context == null) return;

            if (WorkoutFeaturesStorage.isUploadHintEnabled()) {
                SettingsNotification.makeText(
                        context,
                        context.getString(R.string.post_workout_reminder_title),
                        context.getString(R.string.post_workout_reminder_msg),
                        6500L
                );
            }

            // currently we just hold the data
            synchronized (mUploadCache) {
            // The cache holds at most one workout, so a newer creator-less workout replaces the
            // older one.
            if (!mUploadCache.isEmpty()) {
                // we just keep one !
                mUploadCache.clear();
            }

            mUploadCache.add(w);
            }
            // Each cached workout starts its own unwrapper, with a three-minute timer and an
            // auth-state listener.
            mRunnningUnwrappers.add(new CacheUnwrapper(this));

        } else {
            uploadToDB(w, false);
        }
    }


    /**
     * Runs entirely on the single-thread executor. The per-interval time sample sets are moved out
     * of the workout before the main write and handed to TaskCompleteHandler, which writes them as
     * separate child nodes once the main write succeeds. When addWorkoutDB is false and an
     * activity is showing, the workout is also recorded as not yet uploaded, in memory and in
     * HistoryStorage.
     */
    public void uploadToDB(FirebaseWorkout workout, boolean addWorkoutDB) {

        executor.execute(() -> {
            long start = SystemClock.elapsedRealtimeNanos();
            Timber.w("Handling upload to FB of workout on %s Thread ", Thread.currentThread().getName());

            // The node key is the push key chosen before the workout was stored locally, so the
            // database node and the local fit file share one key.
            DatabaseReference newWorkoutRef = RealtimeDatabase.getMasterDB()
                    .getReference("workouts").child(workout.getWorkoutPushKey());
            Timber.i("Uploading local #%d", workout.getLocalStorageID());
            List<List<Datasample>> totalDatasamples = new ArrayList<>();
            if (workout.getmIntervals() != null) {
                for (int j = 0; j < workout.getmIntervals().size(); j++) {
                    List<FirebaseInterval> list=workout.getmIntervals();
                    if (list!=null){
                        FirebaseInterval firebaseInterval=list.get(j);
                        if (firebaseInterval!=null){
                            IntervalSummary intervalSummary = firebaseInterval.getIntervalSummary();
                            if (intervalSummary != null) {
                                if (intervalSummary.getTimeSampleSet() != null) {
                                    totalDatasamples.add(workout.getmIntervals().get(j).intervalSummary
                                            .getTimeSampleSet());
                                    // This changes the passed workout object itself, so anything
                                    // else holding the same object sees no time samples from here
                                    // on.
                                    workout.getmIntervals().get(j).intervalSummary.setTimeSampleSet(null);
                                }
                            }
                        }
                    }

                }
            }

            workout.sanitize();
            Task<Void> setValueTask;
            // If serializing the full workout throws, a minimal map is written instead, so the
            // node still exists and the completion handler can still add the time samples.
            try {
                setValueTask = newWorkoutRef.setValue(workout);
            } catch (Exception e) {
                Timber.e(e, "Failed to upload full workout due to serialization error. Attempting minimal upload.");
                // Create a minimal map as a last resort
                Map<String, Object> fallbackMap = getFallBackWorkout(workout);
                setValueTask = newWorkoutRef.setValue(fallbackMap);
            }

            final TaskCompleteHandler handler = new TaskCompleteHandler(newWorkoutRef.getKey(), newWorkoutRef, totalDatasamples);

            if (ErgoApplication.getCurrentActivity() != null && !addWorkoutDB) {
                // Deduplicated by local storage ID, so a retried upload of the same workout is not
                // listed twice.
                synchronized (mFirebaseNotUploadedWorkout) {
                    boolean found = false;
                    for (FirebaseWorkout wrk : mFirebaseNotUploadedWorkout) {
                        if (wrk.getLocalStorageID() == workout.getLocalStorageID()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        mFirebaseNotUploadedWorkout.add(workout);
                }

                HistoryStorage.addNotUploadedWorkoutID(workout.getLocalStorageID());
            }
            handler.addLocalId(workout.getLocalStorageID());
            // Both listeners run on the executor, so their bookkeeping runs only after this task
            // has finished.
            setValueTask.addOnCompleteListener(executor, handler);
            setValueTask.addOnFailureListener(executor, handler);

            // Offline, the write stays pending, so signed-in users are told the upload is
            // postponed.
            if (!ErgoApplication.hasInternetConnection() && ErgoApplication.getUserManager().isUser()) {
                final ErgoActivity activity = ErgoApplication.getCurrentActivity();

                if (activity == null) return;
                final Resources res = ErgoApplication.getCurrentActivity().getResources();

                SettingsNotification.makeText(
                        activity,
                        res.getString(R.string.workout_upload_postponed),
                        res.getString(R.string.workout_upload_postponed_desc),
                        R.drawable.icon_danger,
                        6500L,
                        false);
            }

            try {
                // Clears the upload-in-progress flag when the creator is the current user; if it
                // throws, the flag is cleared here instead.
                updateUserStatsInFirebase(workout);
            } catch (Exception e) {
                Timber.e(e, " failed to upload the workout");
                ExtensionsKt.isUploadingWorkoutRunning = false;
            }

            Timber.i("Workout saved as %s ", newWorkoutRef.getKey());
            Bundle bundle2 = new Bundle();
            // The logged value is the workout duration.
            bundle2.putLong("value", workout.getDuration());
            EventLogger.logWorkoutEvent("workout_handler", "begin_upload", bundle2);
            long end = SystemClock.elapsedRealtimeNanos();
            Timber.w("Workout processing on Thread %s took %d µs ", Thread.currentThread().getName(), (end - start) / 1000);

        });
    }
    /**
     * Create a minimal map of the workout data as a fallback.
     */
    private Map<String, Object> getFallBackWorkout(FirebaseWorkout workout) {
        // Keeps only distance, duration, ergo and begin time, plus a single interval under key
        // "0", which matches the list layout the child-node paths in TaskCompleteHandler write
        // into.
        Map<String, Object> minimalWorkoutMap = new HashMap<>();
        minimalWorkoutMap.put("distance", workout.getDistance());
        minimalWorkoutMap.put("duration", workout.getDuration());
        minimalWorkoutMap.put("ergo", workout.getErgo());
        minimalWorkoutMap.put("mBeginMillis", workout.getmBeginMillis());

        // Create a map for the intervals
        if (workout.getmIntervals() != null && !workout.getmIntervals().isEmpty()) {
            // Only the first interval survives the fallback.
            FirebaseInterval firstInterval = workout.getmIntervals().get(0);
            Map<String, Object> interval = new HashMap<>();
            interval.put("distance", firstInterval.distance);
            interval.put("mBeginMillis", firstInterval.mBeginMillis);
            interval.put("mFinishMillis", firstInterval.mFinishMillis);
            Map<String, Object> interval2 = new HashMap<>();
            interval2.put("0", interval);
            minimalWorkoutMap.put("mIntervals", interval2);
        } else {
            // If no intervals exist, at least add a basic interval structure
            Map<String, Object> interval = new HashMap<>();
            interval.put("distance", workout.getDistance());
            interval.put("mBeginMillis", workout.mBeginMillis);
            // With no intervals, the workout's duration is stored as the interval's finish value.
            interval.put("mFinishMillis", workout.duration);

            Map<String, Object> interval2 = new HashMap<>();
            interval2.put("0", interval);
           minimalWorkoutMap.put("mIntervals",interval2);
        }
        return minimalWorkoutMap;
    }

    /**
     * Acts only when the workout's creator is non-empty and matches the current user ID, compared
     * case-insensitively. It then calls AutoLoginManager.hasAutoLoginEnabled with the Firebase UID
     * if an auto-login manager exists, and clears the upload-in-progress flag. Unassigned workouts
     * only produce a log line.
     */
    private void updateUserStatsInFirebase(FirebaseWorkout workout) {
        RealtimeDatabase.getMasterDB();
        String creator = workout.getCreator();

        String userID;

        if (creator != null  && (creator != null && !creator.equalsIgnoreCase(""))) {
            if (ErgoApplication.getUserManager() != null){
                userID=ErgoApplication.getUserManager().getIfisUser(); // This is the IFIS user
            } else{
                userID=null;
            }

            if (userID != null && userID.equalsIgnoreCase(creator)) { // If the workout is assigned to the same user who performed the workout
                final String firebaseID = ErgoApplication.getUserManager().getAuth().getUid();
                if (ErgoApplication.getAutoLoginManager() != null) {
                    AutoLoginManager.hasAutoLoginEnabled(firebaseID);
                }

                ExtensionsKt.isUploadingWorkoutRunning = false;
            }
        } else {
            Timber.i("Workout not assigned - no update needed");
        }
    }

    /**
     * A single Dummy interval anywhere in the workout aborts the whole upload and clears the
     * upload flag; the count of properly completed intervals is only logged. Otherwise a database
     * push key is generated, the workout is stored locally as a fit file under that key, and the
     * result goes to upload.
     */
    public void handleFinishedWorkout(Workout workout) {
        if (workout == null)
            return;

        Timber.w("Handling upload of workout on %s Thread ", Thread.currentThread().getName());

        int count = 0;
        FirebaseWorkout wrk = null;

        for (WorkoutInterval i : workout.getIntervals()) {

            if (i.getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
                Timber.i("Workouts of type dummy must not be uploaded");
                EventLogger.logWorkoutEvent("dummy_stopped", "dummy_complete", null);
                ExtensionsKt.isUploadingWorkoutRunning = false;
                return;
            }

            if (i.isCompletedProper()) {
                Timber.d("Completed interval %d", count);
                count++;
            }
        }

        EventLogger.logWorkoutEvent("completion", "rowing_session", null);

        Timber.i("Saving  to workout history");
        ErgoApplication instance = ErgoApplication.getInstance();

        if (instance == null) {
            Timber.wtf("Ergo Appliction object is null");
            ExtensionsKt.isUploadingWorkoutRunning = false;
            return;
        }

        WorkoutSummaryHelper mSummaryHelper = new WorkoutSummaryHelper(instance);
        // Push keys are generated on the device, so this works offline and the same key names both
        // the fit file and the later database node.
        String workoutUploadID = FirebaseDatabase.getInstance().getReference("workouts").push().getKey();

        try {
            //Generating the fit file of the workout.
            wrk = mSummaryHelper.createFitFileWorkout(workout, workoutUploadID);
            Timber.i("Stored the workout locally");
        } catch (Exception e) {
            // A storage failure leaves wrk null, and the else branch below clears the flag again.
            ExtensionsKt.isUploadingWorkoutRunning = false;
            Timber.e(e, "Workout not stored!");
        }

        if (wrk != null) {
            Timber.i("Preparing workout to be uploaded");
            upload(wrk);
        } else {
            ExtensionsKt.isUploadingWorkoutRunning = false;
        }

        Timber.i("Nothing to upload. See earlier logs for the reason");

    }

    /**
     * Resets the per-workout state (start time, heart-rate history, summary, coach) and starts
     * both periodic samplers. For the log, a null or "null" name becomes "Customer created" and an
     * empty name becomes "Standard". The extremes are reset per interval, in onIntervalStarted,
     * not here.
     */
    @Override
    void onTrackableWorkoutStarted(Workout workout) {
        Timber.d("trackable workout started");
        String name = workout.getWorkoutName();

        if (name==null || name.equals("null"))
            name="Customer created";
        else if (name.isEmpty())
            name="Standard";

        ErrorLogStorage.i("User started a workout " + name);
        trackableWorkoutActive = true;
        startTime = System.currentTimeMillis();
        lastHeartRates.clear();
        activeSummary = new WorkoutSummary();
        coach = new DigitalCoach();

        startTrackers();
    }

    /**
     * Does nothing unless a trackable workout is running. Otherwise it attaches any pending
     * interval results, stops sampling, hands the summary and coach to the workout, shows an end
     * notice for workouts over 10 m, and starts the upload.
     */
    @Override
    public void onTWorkoutOver(Workout workout) {
        Timber.i("Workout over");

        if (!trackableWorkoutActive)
            return;

        if (intervalActive) {
            Timber.i(" The workout has finished. But the data did not attach yet");
            attachResults();
            intervalActive = false;
        }

        trackableWorkoutActive = false;

        // remove all hooked sampling event handlers !
        nextSamplingTickMs.set(0);
        // Clearing the handler queue drops the pending timeSampler and distanceTracker posts,
        // which would otherwise keep reposting themselves.
        mTaskHandler.removeCallbacksAndMessages(null);

        activeSummary.setDigitalCoach(coach);
        workout.setSummaryData(activeSummary);

        if (MapPreferences.isMapFeatureEnabled()) {
            workout.setMapTrackName(MapPreferences.getCurrentCityName());
        }

        ErrorLogStorage.i("Workout finished, completed by user");

        // The end notice depends only on the first interval's finish distance: 8 m shows nothing
        // and 12 m shows it. The upload runs either way.
        boolean consider_workout = false;
        if (workout!=null && workout.getIntervals() != null) {
            if (!workout.getIntervals().isEmpty()) {
                if (workout.getIntervals().get(0)!=null) { // only considering workouts with at least one interval and at least 10 meters distance
                    WorkoutInterval firstInterval = workout.getIntervals().get(0);
                    if (firstInterval != null)
                        if (firstInterval.getFinishData() != null)
                            if (firstInterval.getFinishData().distance > 10f)
                                consider_workout = true;
                }

            }

        }

        if (consider_workout) {
            Timber.d("workout is over and meets distance criteria for notification");
            final ErgoApplication instance = ErgoApplication.getInstance();
            if (instance != null) {
                SettingsNotification.makeText(
                        instance,
                        /*title*/ LocaleHelper.getString(R.string.training_end_title),
                        /*desc*/ LocaleHelper.getString(R.string.training_end_description),
                        R.drawable.icon_coach_ci,
                        2500L, /*forceAutoDismiss*/ true);
            }
        }

        // Set before the hand-off; handleFinishedWorkout and the upload steps clear it again on
        // their early exits and failures.
        ExtensionsKt.isUploadingWorkoutRunning = true;
        handleFinishedWorkout(workout);

    }

    @Override
    public void onHwSample1(HardwareSample.FreqLvl1 hwSample) {
        samples1.append(hwSample);

        if (mListenerInterface == null || mPausedListenerInterface==null)
            return;

        mListenerInterface.onHardwareSampleFreqLvl1(hwSample);

        if (!isPaused())
            mPausedListenerInterface.onHardwareSampleFreqLvl1(hwSample);
    }

    @Override
    public void onHwSample2(HardwareSample.FreqLvl2 hwSample) {
        samples2.append(hwSample);

        if (mListenerInterface == null || mPausedListenerInterface == null)
            return;

        mListenerInterface.onHardwareSampleFreqLvl2(hwSample);
        if (!isPaused())
            mPausedListenerInterface.onHardwareSampleFreqLvl2(hwSample);
    }

    @Override
    public void onHwSample3(HardwareSample.FreqLvl3 hwSample) {
        samples3.append(hwSample);

        if (mListenerInterface == null || mPausedListenerInterface==null)
            return;

        mListenerInterface.onHardwareSampleFreqLvl3(hwSample);
        if (!isPaused())
            mPausedListenerInterface.onHardwareSampleFreqLvl3(hwSample);
    }

    @Override
    public void onHwSample4(HardwareSample.FreqLvl4 hwSample) {
        samples4.append(hwSample);

        if (mListenerInterface == null || mPausedListenerInterface == null)
            return;

        mListenerInterface.onHardwareSampleFreqLvl4(hwSample);
        if (!isPaused())
            mPausedListenerInterface.onHardwareSampleFreqLvl4(hwSample);
    }

    /**
     * The boat sample is buffered before the trackable check, so distanceTracker always reads the
     * newest distance. The displayed distance is refreshed unless the current interval has
     * finished. NaN or infinite speeds are still stored in the summary and forwarded, but are kept
     * out of the speed extremes.
     */
    @Override
    public void onTBoatSample(BoatSample boatSample) {
        boat.append(boatSample);

        if (!trackableWorkoutActive)
            return;

        // update live outputs with sample's content:
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        if (interval != null && interval.getStatus() != WorkoutIntervalStatus.Finished) {
            String formattedDist = DataFormattter.formatBoatDistance(boatSample.distance);
            activeSummary.setLastDisplayDistance(formattedDist);
            ErgoApplication.getLiveWorkoutLogger().setDistance(formattedDist);

        }

        activeSummary.setSpeed(boatSample.speed);

        if (mListenerInterface != null && mPausedListenerInterface != null) {
            mListenerInterface.onBoatSample(boatSample);

            if (!isPaused())
                mPausedListenerInterface.onBoatSample(boatSample);
        }

        if (Float.isNaN(boatSample.speed) || Float.isInfinite(boatSample.speed))
            return;

        lastSpeed=boatSample.speed;

        // The -1 sentinel makes the first valid speed seed both extremes; speeds 3.2, 4.1 and 2.9
        // leave maxSpeed 4.1 and lowSpeed 2.9.
        if (maxSpeed==-1)
            maxSpeed=boatSample.speed;

        else
            maxSpeed = Math.max(maxSpeed, boatSample.speed);

        if (lowSpeed==-1)
            lowSpeed=lastSpeed; //if lowSpeed didn't get a value yet, assign slow speed value.

        else
            lowSpeed = Math.min(lowSpeed, lastSpeed);
    }

    /**
     * Buffers the rower sample, forwards it, records raw and filtered force, energy and work, and
     * updates the force extremes from filtered values above zero only. The heart rate is smoothed
     * by a moving average of the last five readings.
     */
    @Override
    public void onTRowerSample(RowerSample rowerSample) {

        rower.append(rowerSample);

        if (!trackableWorkoutActive)
            return;

        if (mListenerInterface != null && mPausedListenerInterface != null) {
            if (!isPaused()) {
                mPausedListenerInterface.onRowerSample(rowerSample);
            }
            mListenerInterface.onRowerSample(rowerSample);
        }

        // The filter is stepped once per trackable sample, so its output depends on the order and
        // rate of samples.
        float filtered = mForceFilter.step(rowerSample.force);
        activeSummary.setLastForceFiltered(filtered);
        activeSummary.setLastForce(rowerSample.force);

        activeSummary.setLastEnergy(rowerSample.energy);
        activeSummary.setLastWork(rowerSample.power);


        if (filtered > 0) {
            lastForce = filtered;
            if (maxForce==-1)
                maxForce=filtered;

            else maxForce = Math.max(filtered, maxForce);

            if (minForce==-1)
                minForce=lastForce; //if minForce didn't get a value yet, assign the current force.
            else minForce = Math.min(lastForce, minForce);
        }

        if (lastHeartRates == null)
            return;

        // heart rate
        heartRate_instantaneous = (int) rowerSample.heartRate;
        lastHeartRates.add(heartRate_instantaneous);
        // attempt to smooth out hr value
        if (lastHeartRates.size() > 5)
            lastHeartRates.remove();

        int sum = 0;

        for (Integer lastHeartRate : lastHeartRates)
            sum += lastHeartRate;

        // The list has just received a value, so its size is at least one. Integer division
        // truncates, and zero readings count: 0, 0, 0, 140, 140 averages to 56, which is positive
        // and is recorded.
        int avergedHeartRate = sum / lastHeartRates.size();

        if (avergedHeartRate > 0) {
            activeSummary.addHeartRate(avergedHeartRate);
            heartRate_averageOver5Samples = avergedHeartRate;
            if (heartRate_min==-1)
                heartRate_min=avergedHeartRate;

            else heartRate_min = Math.min(heartRate_min, avergedHeartRate);
            if (heartRate_max==-1)
                heartRate_max=avergedHeartRate;

            else heartRate_max = Math.max(heartRate_max, avergedHeartRate);


        }

    }

    /**
     * Latest smoothed heart rate; reset to -1 at each trackable interval start.
     */
    private int heartRate_averageOver5Samples;

    /**
     * last stroke ID that went to a data point
     */
    private int lastReportedStrokeID = 0;


    /**
     * Every stroke is forwarded to the calculators, but only proper strokes update the summary,
     * coach, stroke buffer and power buffer. Once the current interval has finished and has finish
     * data, the summary is fed that interval's last stroke instead of the incoming one, which
     * freezes the values shown there; the incoming stroke still goes into the buffers.
     */
    @Override
    public void onTStroke(Stroke stroke) {

        if (!trackableWorkoutActive)
            return;

        // forward the stroke object
        if (mListenerInterface != null && mPausedListenerInterface != null) {

            mListenerInterface.onStroke(stroke);
            if (!isPaused())
                mPausedListenerInterface.onStroke(stroke);
        }

        if (!stroke.proper)
            return;

        Stroke currentStroke = stroke;

        // With no current interval, the incoming stroke goes to the summary without updating the
        // live logger or the coach.
        WorkoutInterval currentInterval = ErgoApplication.getWorkout().getCurrentInterval();

        if (currentInterval != null) {
            if (currentInterval.getStatus() != WorkoutIntervalStatus.Finished ||
                    currentInterval.getFinishData() == null) {

                ErgoApplication.getLiveWorkoutLogger().setStrokeCount(stroke.strokeNumber);

                activeSummary.setLatestStrokeData(stroke);
                coach.addStroke(stroke);
            } else {
                WorkoutIntervalFinishData finishData = currentInterval.getFinishData();
                if (finishData != null)
                    currentStroke = finishData.lastStroke;
                else
                    currentStroke = null;
            }
        }

        // A null last stroke in the finish data is replaced by a new Stroke so the summary calls
        // below never see null.
        if (currentStroke == null)
            currentStroke = new Stroke();

        activeSummary.addStrokeRate(currentStroke.strokeRate);
        activeSummary.setSpeed((float) currentStroke.speed);
        activeSummary.addCaloriesPerHour(currentStroke.caloriesPerHour);
        activeSummary.addPower(currentStroke.power);
        activeSummary.setAverageSpeed(currentStroke.averageSpeed);
        activeSummary.setMeterPerStroke(currentStroke.meterPerStroke);

        strokes.append(stroke);
        // Feeds the per-sample power averages; a NaN or infinite power is dropped by PowerBuffer.
        powerBuffer.addEntry(stroke.power); // add the new power value

        ErgoApplication.getLiveWorkoutLogger().setStroke(stroke);
    }

    @Override
    public void onTCatch() {
        // Catch events and monitor samples are only forwarded; nothing is buffered or recorded
        // here.
        if (mListenerInterface != null && mPausedListenerInterface != null) {
            mListenerInterface.onCatch();
            if (!isPaused())
                mPausedListenerInterface.onCatch();
        }
    }

    @Override
    public void onMonitorSample1(WorkoutMonitor.SampleFreqLvl1 sample1) {
        if (mListenerInterface != null && mPausedListenerInterface != null) {
            mListenerInterface.onMonitorSampleFreqLvl1(sample1);
            if (!isPaused())
                mPausedListenerInterface.onMonitorSampleFreqLvl1(sample1);
        }
    }

    @Override
    public void onMonitorSample2(WorkoutMonitor.SampleFreqLvl2 sample2) {
        if (mListenerInterface != null && mPausedListenerInterface != null) {
            mListenerInterface.onMonitorSampleFreqLvl2(sample2);
            if (!isPaused())
                mPausedListenerInterface.onMonitorSampleFreqLvl2(sample2);
        }
    }

    /**
     * intervalActive is set even for non-trackable intervals, but the extremes and calculators are
     * reset only during a trackable workout.
     */
    @Override
    public void onIntervalStarted(WorkoutInterval interval) {
        Timber.i("WorkoutInterval started");
        intervalActive = true;

        if (!trackableWorkoutActive) {
            Timber.d("this interval is not considered active");
            return;
        }

        assingMinMaxValue();

        attachCalculators();

    }

    /**
     * The first interval gets a fresh IntervalSummary and later ones are chained through
     * nextSummary. New calculators replace the old ones, which stay reachable only through tasks
     * attachResults has already posted.
     */
    public void attachCalculators() {
        Timber.d("Creating calculators and listeners");
        if (mIntervalSummary == null)
            this.mIntervalSummary = new IntervalSummary();
        else
            this.mIntervalSummary = mIntervalSummary.nextSummary();

        mActiveCalculator = new WorkoutCalculator();
        mPausedCalculator = new WorkoutCalculator();
        mListenerInterface = mActiveCalculator;
        mPausedListenerInterface = mPausedCalculator;
        Timber.d("Creation of calculators and listeners completed");
    }

    /**
     * Hands the interval its summary and results through the handler queue, logs the event, and,
     * only while the Rowing activity is in front, shows the interval's notification text with its
     * own or a generic title. A null config in that path throws NullPointerException, which is
     * caught and logged.
     */
    @Override
    public void onIntervalOver(WorkoutInterval interval) {
        Timber.i("WorkoutInterval is over");

        if (interval == null) { // ensure that we don't proceed in this case
            Timber.e("Interval was null. So we skip this");
            return;
        }

        if (!trackableWorkoutActive) {
            Timber.d("Interval is not trackable. Thus we do nothing");
            return;
        }

        final WorkoutInterval finalInterval = interval;

        // This runs on mTaskHandler after the samples already queued there. attachResults posts
        // right after it, so addSummary runs before the results are added.
        final IntervalSummary finishedSummary = mIntervalSummary;
        mTaskHandler.post(() -> {
            finalInterval.addSummary(finishedSummary);
        });
        attachResults();

        if (interval.getConfig() != null) {
            if (interval.getConfig().hasResistanceLevel()) {
                interval.getConfig().getResistanceLevel();
            }

        }

        EventLogger.logWorkoutEvent(interval, false);

        try {
            if (ErgoApplication.isWorkoutNotificationsEnabled() &&
                    interval.getConfig().hasNotificationText() && ErgoApplication.getCurrentActivity() != null &&
                    ErgoApplication.getCurrentActivity().getClass() == Rowing.class) {

                // if the notification text is available
                final String text = interval.getConfig().getNotificationText();

                final ErgoApplication app = ErgoApplication.getInstance();
                if (app == null) return;

                String title;

                // check the title
                if (interval.getConfig().hasNotificationTitle())
                    title = interval.getConfig().getNotificationTitle();
                else
                    title = LocaleHelper.getString(R.string.generic_interval_title);

                Timber.d("workout notification title is %s", title);

                // build the notification
                SettingsNotification.makeText(
                        app,
                        /*title;*/ title,
                        /*desc*/ text,
                        R.drawable.icon_coach_ci,
                         /*duration*/ 6500L,
                         /*autodismiss*/ false);
            } else if (ErgoApplication.getCurrentActivity() != null &&
                    ErgoApplication.getCurrentActivity().getClass() != Rowing.class) {
                Timber.d("not inside Rowing Activity --> not showing workout notification");
            }
        } catch (NullPointerException e) {
            Timber.w(e, "interval over");
        }

        intervalActive = false;
    }

    /**
     * Copies the summary and both calculators into locals before posting, so the task adds this
     * interval's results even if attachCalculators replaces the fields first. Before any trackable
     * interval has started the calculators are null, and nothing is attached.
     */
    public void attachResults() {
        if (mActiveCalculator != null && mPausedCalculator != null) {
                final IntervalSummary summary = mIntervalSummary;
                final WorkoutCalculator activeCalculator = mActiveCalculator;
                final WorkoutCalculator pausedCalculator = mPausedCalculator;
                mTaskHandler.post(() -> {
                    try {
                        // Posted to the same handler so it runs after the already queued samples
                        summary.addResults(
                                activeCalculator.getmResult(),
                                pausedCalculator.getmResult());
                        Timber.d("Results attached successfully (post-sync)");
                    } catch (Exception e) {
                        Timber.e(e, "Failed to attach results");
                    }
                });
        } else {
            Timber.w("Cannot attach results yet – calculators not ready");
        }
    }

    /**
     * Rounds up to the next multiple of intervalMs: 12345 with 1000 gives 13000, while 13000 stays
     * 13000.
     */
    private static long alignUp(long timeMs, long intervalMs) {
        long rem = timeMs % intervalMs;
        return rem == 0 ? timeMs : (timeMs + (intervalMs - rem));
    }

    /**
     * The first time tick lands on the next whole second of uptime, so later ticks stay on second
     * boundaries; the distance poll starts one DEFAULT_DISTANCE_INTERVAL later.
     */
    private void startTrackers() {
        long firstDeadline = alignUp(SystemClock.uptimeMillis(), SAMPLING_TIME_INTERVAL_MS);
        nextSamplingTickMs.set(firstDeadline);
        mTaskHandler.postAtTime(timeSampler, firstDeadline);

        mTaskHandler.postDelayed(distanceTracker, SummaryConfig.DEFAULT_DISTANCE_INTERVAL);
    }

    /**
     * State of distanceTracker: last seen distance, its rounded meters, and how many whole 500 m
     * steps have been logged.
     */
    float distance = 0;
    int roundedDistance = 0;
    int meterMultiples500 = 0;
    private final Runnable distanceTracker = new Runnable() {
        @Override
        public void run() {

            if (!trackableWorkoutActive)
                return;

            /*
            Runs periodically and reads the current distance from the latest boat sample.
            Whenever the distance changes it is passed to the IntervalSummary. A new
            DataSample is attached when no boat sample exists yet or when the rounded
            meters reach a multiple of the summary's distance resolution. Every 500 m
            the passed distance is logged.
             */

            final int ATTACH_VALUES_SCALABLE_DISTANCE_LIMIT_M = 500;

            // Only the newest boat sample is read; distances between two polls are never seen.
            BoatSample latestBoat = boat.getLatest();

            // sampleDue means a distance sample is due. With no boat sample yet, one is attached on
            // every tick at distance 0, as long as an interval summary exists.
            boolean sampleDue = latestBoat == null || distance != latestBoat.distance;

            if (sampleDue) {

                float dst;

                // With a boat sample, a Datasample is due only when the rounded meters land
                // exactly on a multiple of the resolution. If getDISTANCE_RESOLUTION_M() returned
                // 10, rounded distances 10, 20 and 30 would each add a sample, but a poll jumping
                // from 19 to 21 would skip 20.
                if (latestBoat != null) {
                    dst = latestBoat.distance;
                    sampleDue = false;
                } else {
                    dst = 0;
                    // if no sample start
                    sampleDue = true;
                }

                distance = dst;

                // attach values in case available
                if ( mIntervalSummary != null) {
                    try {
                        mIntervalSummary.onNewDistance(dst);
                    } catch (Exception e) {
                        Timber.e("Attempt to scaleDistance");
                        Timber.e(e);
                    }

                    int roundedMeters = Math.round(distance);

                    if (roundedMeters != roundedDistance) {
                        // attach a sample at each multiple of the distance resolution
                        if (roundedMeters % mIntervalSummary.getDISTANCE_RESOLUTION_M() == 0) {
                            sampleDue = true;
                        }

                        // Integer division counts whole 500 m steps: 499 m gives 0 and 503 m gives
                        // 1, so one log line is written when 500 m is passed.
                        int multiplesOf500 = roundedMeters / ATTACH_VALUES_SCALABLE_DISTANCE_LIMIT_M;

                        if (meterMultiples500 != multiplesOf500) {
                            meterMultiples500 = multiplesOf500;

                            try {
                                // The ICVT is formatted to two decimals in the default locale; if
                                // reading it throws, the line is logged without it.
                                Timber.i("Workout %s", "User passed " + roundedMeters + "m with icvt=" +
                                                String.format("%.2f", ErgoApplication.getHardware()
                                                        .getResistanceAuthority().getDiscreteController().getCurrentICVT()));
                            } catch (Exception e) {
                                Timber.i("Workout %s", "User passed " + roundedMeters + "m");
                            }
                        }

                        roundedDistance = roundedMeters;
                    }
                }

                // add sample
                if (sampleDue) {

                    try {
                        Datasample data = createDatasample("distance");
                        if (data != null) {
                            mIntervalSummary.addDistanceSample(data);
                        }
                    } catch (Exception e) {
                        Timber.d(Log.getStackTraceString(e));
                    }
                }
            }

            // Reposts on every run while the workout is trackable, whether or not a sample was
            // added.
            mTaskHandler.postDelayed(this, SummaryConfig.DEFAULT_DISTANCE_INTERVAL);
        }
    };

    /**
     * Tears down in order: each unwrapper's timer and auth listener, every pending task on the
     * handler thread, then the thread itself via quitSafely and the upload executor via shutdown.
     * It waits up to one second for the thread to end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRunnningUnwrappers != null) {
            try {
                for (CacheUnwrapper unwrapper : mRunnningUnwrappers) {
                    if (unwrapper.mTaskHandler != null)
                        unwrapper.mTaskHandler.removeCallbacksAndMessages(null);
                    ErgoApplication.getUserManager().removeAuthStateListener(unwrapper);
                }
            } catch (Exception e) {
                Timber.e(e, "error cleaning post upload handlers");
            }
        }

        mTaskHandler.removeCallbacksAndMessages(null); // we clear other stuff from that thread too
        mThread.quitSafely();
        executor.shutdown();


        // attempt a thread join to force things being properly gone.
        try {
            mThread.join(1000);
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * Caches the pause status for 2000 ms, so the per-sample calls rarely query the workout; a
     * status checked at t is reused until t + 2000, so a pause is noticed up to two seconds late.
     * A failed lookup counts as not paused.
     */
    private boolean isPaused() {
        if(System.currentTimeMillis()<checkPauseStateTimestamp + CHECK_PAUSE_STATE_INTERVAL)
            return lastPauseState;

        checkPauseStateTimestamp = System.currentTimeMillis();
        boolean paused = false;
        try {
            paused = ErgoApplication.getWorkout().getCurrentInterval().getStatus()
                    == WorkoutIntervalStatus.Pause;
        } catch (Exception e) {
            // ignored
        }

        lastPauseState = paused;
        return paused;
    }

    private static final long CHECK_PAUSE_STATE_INTERVAL = 2000;

    /**
     * Field initializers run before the constructor body, so this thread exists when the
     * constructor starts it and builds mTaskHandler on its looper.
     */
    private final HandlerThread mThread = new HandlerThread(this.getClass().getSimpleName());
    /**
     * Every sampler task, and every summary and result task, runs on this handler, so they run one
     * at a time in posting order.
     */
    final Handler mTaskHandler;

    /**
     * Registered as both the completion and the failure listener. A failed write therefore runs
     * onComplete's unsuccessful branch and onFailure, and both call saveWorkoutLocally.
     */
    private class TaskCompleteHandler implements OnCompleteListener, OnFailureListener {

        /**
         * Creation time of the handler; success or failure notices are shown only if the write
         * finishes within 120000 ms of it.
         */
        private final long startTime;

        private final String taskID;
        private final DatabaseReference databaseReference;
        List<List<Datasample>> datasamples;
        /**
         * Local storage ID of the workout, set through addLocalId right after construction.
         */
        Long localStorageID;

        /**
         * Instantiates a new TaskCompleteHandler.
         * Also starts the timer for UI Event
         *
         * @param taskId the tagging for the task
         * @param newRef the reference of the uploaded workout
         * @param timeSampleSet the datasamples
         */
        public TaskCompleteHandler(String taskId, DatabaseReference newRef, List<List<Datasample>> timeSampleSet) {

            startTime = System.currentTimeMillis();
            taskID = taskId;
            databaseReference = newRef;
            datasamples=timeSampleSet;
            Timber.d("calling my task");

        }

        @Override
        public void onComplete(Task task) {
            String message = "Workout upload of # " + taskID +
                    (task.isComplete() ? " completed " : " incompleted ") + (
                    task.isSuccessful() ? " sucessfully " : " with errors " + (
                            task.getException() == null ?
                                    " none " :
                                    Log.getStackTraceString(task.getException())
                    )
            );
            Timber.i(message);

            ErrorLogStorage.i("Workout main data for " + taskID + " was uploaded");

            final Context context = ErgoApplication.getInstance();
            if (context==null)return;

            if (task.isSuccessful()) {
                if (ErgoApplication.getUserManager().isUser()) {
                    Timber.d("this is task id %s", taskID);
                    if (Math.abs(System.currentTimeMillis() - startTime) < 120000 ) {
                        final Activity myActivity = ErgoApplication.getCurrentActivity();
                    if(myActivity!=null){
                        try{
                            myActivity.runOnUiThread(() -> {
                                SettingsNotification.makeText(
                                        myActivity,
                                        /*title*/ myActivity.getString(R.string.workout_upload_successful),
                                        /*desc*/ myActivity.getString(R.string.workout_upload_successful_desc),
                                        /*icon*/R.drawable.icon_check_green,
                                        2500L, /*forceAutoDismiss*/ false);
                            });
                        }
                        catch (Exception e){
                            // ignored
                        }

                    }
                    }
                }
                // Each interval's samples go under their own path, with the index restarting per
                // interval: lists of 3 and 2 samples give mIntervals/0/.../timeSampleSet/0 to 2
                // and mIntervals/1/.../timeSampleSet/0 to 1.
                Map<String,Object> taskMap=new HashMap<>();
                FirebaseUpdateTask firebaseUpdateTask=new FirebaseUpdateTask(databaseReference);
                int index=0;
                for (int m = 0; m < datasamples.size(); m++){
                    final List<Datasample> totalSamples=datasamples.get(m);
                    index=0;
                    for (int i=0; i<totalSamples.size(); i++){
                        taskMap.put("mIntervals/" + m + "/intervalSummary/timeSampleSet/" + index, totalSamples.get(i));
                        index++;
                    }
                    Timber.d("index------>%s",index);
                }
                int finalIndex = index;
               // The completion flag is written only after updateChildNodes reports completion.
               firebaseUpdateTask.updateChildNodes(taskMap, () -> {
                    Timber.i("Batch update completed----%s", "all intervals of workout uploaded");
                    databaseReference.child("isWorkoutUpdateCompleted").setValue(true).addOnCompleteListener((Task<Void> flagTask) -> {
                        if (flagTask.isSuccessful()) {
                            Timber.i("Batch update completed with boolean value----%s", "Yes after workout upload we set the boolean flag");
                            ErrorLogStorage.i("Workout detail data for " + taskID + " was uploaded using " + finalIndex + " batches");
                        }
                    });
                    return null;
                });
                synchronized (mFirebaseNotUploadedWorkout) {
                    for (int i = 0; i < mFirebaseNotUploadedWorkout.size(); i++) {
                        if (localStorageID == mFirebaseNotUploadedWorkout.get(i).localStorageID) {
                            mFirebaseNotUploadedWorkout.remove(i);
                            break;
                        }
                    }
                }
                try {
                    // Signals the workout update through the Kotlin callback when one is set; an
                    // exception from it is logged and does not stop the cleanup below.
                    if (ExtensionsKt.isUpdatedWorkoutFB!=null){
                    ExtensionsKt.isUpdatedWorkoutFB.invoke(true);
                }

                }catch (Exception e){
                    Timber.i(e);
                }
                // Removes the ID from the persisted not-uploaded list, matching the add made when
                // the upload started.
                HistoryStorage.removeNotUploadedWorkoutID(localStorageID);

            } else {

                if (Math.abs(System.currentTimeMillis() - startTime) < 120000 &&
                        ErgoApplication.getUserManager() != null &&
                        ErgoApplication.getUserManager().isUser() &&
                        ErgoApplication.getCurrentActivity() != null) {

                    try {
                        ErgoApplication.getCurrentActivity().runOnUiThread(() -> {
                            SettingsNotification.makeText(
                                    context,
                                    /*title*/ LocaleHelper.getString(R.string.workout_upload_failed),
                                    /*desc*/ LocaleHelper.getString(R.string.workout_upload_failed_desc),
                                    /*icon*/R.drawable.icon_danger,
                                    2500L, /*forceAutoDismiss*/ false);
                        });
                    } catch (Exception e) {
                        // ignored
                    }
                }

                // The workout stays in mFirebaseNotUploadedWorkout, and its ID is persisted so the
                // upload can be found and retried later.
                saveWorkoutLocally();


            }
        }

        @Override
        public void onFailure(Exception e) {
            ErgoApplication.getInstance();

            Timber.e("Workout upload of " + taskID +
                    "failed with exception " + Log.getStackTraceString(e));
            saveWorkoutLocally();
            EventLogger.logWorkoutEvent("upload_fail", "uploadFail", null);
            ErrorLogStorage.e("Workout " + taskID + " failed to upload");
        }

        public void addLocalId(long localStorageID) {
            this.localStorageID = localStorageID;
        }
    }


    /**
     * Merges the in-memory not-uploaded IDs into the persisted list without duplicates: stored 4
     * and 7 with in-memory 7 and 9 becomes 4, 7, 9.
     */
    void saveWorkoutLocally() {
        if (ErgoApplication.getInstance() == null)
            return;

        ArrayList<Long> workoutIDList = HistoryStorage.getNotUploadedWorkoutIDs();
        synchronized (mFirebaseNotUploadedWorkout) {
            for (FirebaseWorkout workout : mFirebaseNotUploadedWorkout) {
                long workoutID = workout.getLocalStorageID();
                if (!workoutIDList.contains(workoutID))
                    workoutIDList.add(workoutID);
            }
        }

        HistoryStorage.putNotUploadedWorkoutIDs(workoutIDList);
    }

    /**
     * Looks up a pending workout by local storage ID under the list's lock; returns null when none
     * matches.
     */
    public FirebaseWorkout getNotUploadedWorkoutByLocalId(long localStorageID) {
        synchronized (mFirebaseNotUploadedWorkout) {
            for (FirebaseWorkout w : mFirebaseNotUploadedWorkout) {
                if (w.getLocalStorageID() == localStorageID)
                    return w;
            }

            return null;
        }
    }

    /**
     * Holds the handler only weakly, so a pending timer does not keep it alive. After
     * LOGIN_DELAY_MS, run uploads the cache if a user is signed in, then empties it. A sign-in
     * before then shows a countdown dialog: its left button runs the upload at once, and its right
     * button clears the cache first, so the upload step finds nothing.
     */
    private static class CacheUnwrapper extends ErgoOnClickListener implements FirebaseAuth.AuthStateListener, Runnable {

        /**
         * Three minutes, that is 180000 ms.
         */
        private static final int LOGIN_DELAY_MS = 3 * 60 * 1000;
        private final WeakReference<WorkoutHandler> mRef;
        private final long startTime;
        private final Runnable clearer;
        final Handler mTaskHandler;

        public CacheUnwrapper(WorkoutHandler ref) {
            // call super for debug
            super("WCache unwrapper handler");
            mRef = new WeakReference<>(ref);
            // Each unwrapper gets its own background handler, used for its timer and for the
            // button actions.
            mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("workoutCacheLoader");

            try {
                ErgoApplication.getUserManager().addAuthStateListener(this);
            } catch (Exception e) {
                Timber.e(e, "faled to add auth state listener !");
            }

            startTime = System.currentTimeMillis();

            clearer = () -> {
                Timber.w("Clearing cached data !! as per default action ! ");
                if (mRef.get() != null) {
                    mRef.get().mUploadCache.clear();
                }
            };

            mTaskHandler.postDelayed(this, LOGIN_DELAY_MS);
        }

        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

            if (ErgoApplication.getUserManager() == null)
                return;

            try {
                if (ErgoApplication.getUserManager().getIfisUser() == null)
                    return;

                if (mRef.get() != null && !mRef.get().mUploadCache.isEmpty()) {
                    // The countdown shows what is left of the three minutes: a sign-in after 60 s
                    // gives 120000 ms.
                    long timeLeftMs = LOGIN_DELAY_MS - (System.currentTimeMillis() - startTime);

                    final Context context = ErgoApplication.getInstance();
                    if (context == null) return;

                    CountdownNotification.makeText(
                            LocaleHelper.getString(R.string.post_workout_upload_question),
                            LocaleHelper.getString(R.string.post_workout_upload_yes),
                            LocaleHelper.getString(R.string.post_workout_upload_no),
                            clearer, this, this, timeLeftMs
                    );

                }
            } catch (Exception e) {
                Timber.e(e, "failed to dispatch after upload !");
            }

        }

        @Override
        public void run() {
            if (mRef.get() == null)
                return;

            // The cache lock is held across the upload and the clear; uploadCachedData takes the
            // same lock again, which Java monitors allow on the same thread.
            synchronized (mRef.get().mUploadCache) {
            // upload the cache
            mRef.get().uploadCachedData();
            // clean up the main queue to discard pending items
            mRef.get().mUploadCache.clear();
            }
            // remove the auto listener by us
            try {
                ErgoApplication.getUserManager().removeAuthStateListener(this);
            } catch (Exception e) {
                Timber.e(e, "Failed to removed this listener !");
            }
            // remove self from the calling list
            try {
                mRef.get().mRunnningUnwrappers.remove(this);
            } catch (Exception e) {
                Timber.e(e, " failed to remove instance from guard");
            }

            // Drops any delayed run still pending, for example when a button ran this unwrapper
            // before its timer.
            if (mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onClickEvent(View v) {
            Timber.i("Received a click event ! ");
            // Only the countdown dialog's two button IDs are handled; other views only produce a
            // log line.
            switch(v.getId()) {
                case R.id.cn_button_left: {
                    Timber.w("Btn left triggered ! uploading ! ");
                    if (mTaskHandler!=null)
                        mTaskHandler.post(this);
                    break;
                }
                case R.id.cn_button_right: {
                    Timber.w("no clicked. Not uploading !");
                    mTaskHandler.post(clearer);
                    mTaskHandler.post(this);
                    break;
                }
            }
        }
    }


    /**
     * Registers the handler thread with the shared executor supplier, raises its priority, and
     * starts it before building the handler on its looper. HandlerThread.getLooper waits until
     * that looper exists.
     */
    public WorkoutHandler() {
        super();

        DefaultExecutorSupplier.getInstance().registerHandlerThread(mThread);
        mThread.setPriority(Thread.MAX_PRIORITY - 1);
        mThread.start();
        mThread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());

        mTaskHandler = new Handler(mThread.getLooper());
    }

    /**
     * Summary of the current interval, replaced by attachCalculators and read by the samplers on
     * the handler thread; createDatasample returns null while it is null.
     */
    IntervalSummary mIntervalSummary;

    /**
     * Sets every extreme and the smoothed heart rate to the -1 sentinel, which the sample handlers
     * read as "no value yet" and replace with the first real value.
     */
    private void assingMinMaxValue() {
        heartRate_averageOver5Samples = -1;
        heartRate_min =-1;
        heartRate_max =-1;
        lastForce=-1;
        minForce =-1;
        maxForce =-1;
        lastSpeed=-1;
        lowSpeed =-1;
        maxSpeed =-1;
    }

    Map<String, Object> taskMap = new HashMap<>();
    Map<String, Object> taskMapWeekly = new HashMap<>();
    Map<String, Object> taskMapYearly = new HashMap<>();
    Map<String, Object> taskMapDaily = new HashMap<>();

    ArrayList<String> coachAvgName = new ArrayList<>(
            Arrays.asList(
                    "constancyRating",
                    "rhythmRating", "recoveryRating", "strokeLengthRating", "orderOfMovementRating",
                    "averageRating")
    );
}
