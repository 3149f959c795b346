/*
 * Models one workout as an ordered list of intervals with an index to the current one. onStart
 * records the start time, begins a self-repeating inactivity check on the creating thread's
 * Handler, registers two sample listeners and starts the first interval. Interval progress arrives
 * through setIntervalStatus. Finished advances to the next interval, appending copies of the
 * template intervals in infinite mode so a next interval always exists. Timeout, or the last
 * finished interval, ends the workout. onOver tears down the handler tasks and listeners.
 * savableString serializes only the @Expose fields to JSON with Gson.
 */
package de.zalnenia.backend.workout;

import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.logging.workout.CoachAverages;
import de.zalnenia.backend.logging.workout.DoubleAdapter;
import de.zalnenia.backend.logging.workout.FloatAdapter;
import de.zalnenia.backend.logging.workout.FloatArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Workout {

    public static final String TAG = "Workout";

    @Expose
    private final List<WorkoutInterval> mIntervals = new ArrayList<>();
    /**
     * Holds intervals created from the same configs as the initial list. Only their configs are
     * read when new intervals are appended.
     */
    private final List<WorkoutInterval> mRepeatIntervalsTemplate = new ArrayList<>();

    private int mCurrentIntervalIdx;
    /**
     * True between startCurrentInterval and onIntervalOver. It is used to detect a start while the
     * previous interval is still open.
     */
    private transient volatile boolean mIntervalActive;

    /**
     * Difference between the hardware resistance step and the ended interval's target level. It is
     * reset to 0 by onStart.
     */
    private int resistanceOffset;
    @Expose
    private long mBeginMillis;

    // Netflix Related
    @Expose
    public String mapTrackName;
    private boolean isInfiniteIntervalWorkout = false;
    private boolean isNetflixWorkout = false;
    @Expose
    public String workoutName = "";

    @Expose
    private WorkoutStatus mStatus = WorkoutStatus.PreStart; // set current Status
    @Expose
    private String currentUser;
    @Expose
    private WorkoutSummary summaryData;

    /**
     * Handler() binds to the looper of the thread that constructs the workout, so construction
     * must happen on a thread with a looper. The inactivity task runs on that thread.
     */
    final transient Handler mTaskHandler = new Handler();

    private boolean fitFileIncludesLatLng = false;

    private final transient WorkoutIntervalStatusDetector mWorkoutIntervalStatusDetector = new WorkoutIntervalStatusDetector(this);
    final transient WorkoutInactivityDetector mInactivityDetector = new WorkoutInactivityDetector();
    transient Runnable mInactivityDetectorRunnable;

    private Workout(String workoutName) {
        this.workoutName = workoutName;
    }

    public Workout(WorkoutIntervalConfig intervalCfg, String workoutName) {
        this(workoutName);
        // Each config creates one interval and passes this workout in as its owner.
        mIntervals.add(intervalCfg.createInterval( this /*workout*/));
        this.isInfiniteIntervalWorkout = false;
    }

    public Workout(List<WorkoutIntervalConfig> intervalCfgList, String workoutName) {
        this(workoutName);
        for (WorkoutIntervalConfig intervalCfg : intervalCfgList) {
            mIntervals.add(intervalCfg.createInterval( this /*workout*/));
        }
        this.isInfiniteIntervalWorkout = false;
    }

    public Workout(WorkoutIntervalConfig intervalCfg, boolean isInfiniteInterval, String workoutName) {
        this(workoutName);
        mIntervals.add(intervalCfg.createInterval( this /*workout*/));
        this.isInfiniteIntervalWorkout = isInfiniteInterval;
        // The repeat template gets its own interval from the same config, separate from the one in
        // the active list.
        if (isInfiniteInterval) {
            this.mRepeatIntervalsTemplate.add(intervalCfg.createInterval( this /*workout*/));
        }
    }

    // Constructor for Multiple intervalls as infinite list
    // Init each "intervalCfg" interval from list as many as needed.
    public Workout(List<WorkoutIntervalConfig> intervalCfgList, boolean isInfiniteInterval, String workoutName) {
        this(workoutName);
        for (WorkoutIntervalConfig intervalCfg : intervalCfgList) {
            mIntervals.add(intervalCfg.createInterval( this /*workout*/));
            if (isInfiniteInterval) {
                this.mRepeatIntervalsTemplate.add(intervalCfg.createInterval( this /*workout*/));
            }
        }
        this.isInfiniteIntervalWorkout = isInfiniteInterval;
    }

    // Workout CTOR with eGymTrainingPlanId and eGymTrainingPlanExId
    public Workout(WorkoutIntervalConfig intervalCfg, long eGymTPId, long eGymExId, String workoutName) {
        this(workoutName);
        mIntervals.add(intervalCfg.createInterval( this /*workout*/));
        this.isInfiniteIntervalWorkout = false;
    }

    public Workout(List<WorkoutIntervalConfig> intervalCfgList, long eGymTPId, long eGymExId, String workoutName) {
        this(workoutName);
        for (WorkoutIntervalConfig intervalCfg : intervalCfgList) {
            mIntervals.add(intervalCfg.createInterval( this /*workout*/));
        }
        this.isInfiniteIntervalWorkout = false;
    }

    /**
     * Precondition: at least one interval exists, because startCurrentInterval calls get on index
     * 0 directly.
     */
    public void onStart() {
        mBeginMillis = System.currentTimeMillis();
        resistanceOffset = 0; // reset resistance
        // The task reposts itself every 100 ms after the first run at 200 ms. It only stops when
        // onOver removes all callbacks from mTaskHandler.
        mInactivityDetectorRunnable = new Runnable() {
            @Override
            public void run() {
                mInactivityDetector.run();

                mTaskHandler.postDelayed(mInactivityDetectorRunnable, 100);
            }
        };

        // inactivity detector
        //TODO: Magic Number 200 - should be a global Tick Time unit or something
        mTaskHandler.postDelayed(mInactivityDetectorRunnable, 200);

        ErgoApplication.addWorkoutSampleListener(mWorkoutIntervalStatusDetector, true);
        ErgoApplication.addWorkoutSampleListener(mInactivityDetector, true);

        // Index is 0 here, so the first interval starts.
        startCurrentInterval();
    }

    public void onOver() {
        // A null token removes every pending task, which ends the inactivity loop.
        mTaskHandler.removeCallbacksAndMessages(null);
        ErgoApplication.removeWorkoutSampleListener(mWorkoutIntervalStatusDetector);
        ErgoApplication.removeWorkoutSampleListener(mInactivityDetector);

        if (getCurrentInterval() != null) {
           getCurrentInterval().onOver();
        } else {
            Timber.d("Workout interval is null ");
        }
    }

    public long getCurrentMillis() {
        // Elapsed time since onStart. Before onStart mBeginMillis is 0, so the raw current epoch
        // millis are returned.
        return System.currentTimeMillis() - mBeginMillis;
    }

    public void setIntervalStatus(WorkoutInterval workoutInterval, WorkoutIntervalStatus status) {
        workoutInterval.setStatus(status);

        if (status == WorkoutIntervalStatus.Finished) {
            onIntervalFinished(workoutInterval);
        }
        if (status == WorkoutIntervalStatus.Timeout) {
            onIntervalTimeout(workoutInterval);
        }
        // The workout leaves PreStart only on the first interval status of Workout. Later Workout
        // statuses leave mStatus unchanged.
        if (status == WorkoutIntervalStatus.Workout) {
            if (mStatus == WorkoutStatus.PreStart) {
                mStatus = WorkoutStatus.Workout;
                Crashlytics.setString("workout_status", "Workout");
            }
        }
    }

    //TODO: make this private
    public void onIntervalFinished(WorkoutInterval workoutInterval) {
        // Workout Interval completed - start next interval
        try {
            int currentStep = this.mCurrentIntervalIdx;
            Crashlytics.setString("interval_step", String.valueOf(currentStep));

            // The analytics block sits inside a catch of Throwable with an empty body, so a
            // failure here never stops the interval from advancing. A missing or empty program ID
            // is reported as "unknown", and a missing resistance level as 0.
            if (SafeAnalytics.get() != null && workoutInterval != null && workoutInterval.getConfig() != null) {
                Bundle bundle = new Bundle();

                String programId = workoutInterval.getConfig().getPreDefinedTrainingId();
                if (programId == null || programId.isEmpty()) {
                    programId = "unknown";
                }
                bundle.putString(Param.PROGRAM_ID.key, programId);
                bundle.putInt(Param.STEP_INDEX.key, currentStep);
                bundle.putInt(Param.STEP_TARGET_LEVEL.key, workoutInterval.getConfig().hasResistanceLevel() ? workoutInterval.getConfig().getResistanceLevel() : 0);
                SafeAnalytics.get().log(AnalyticsEvent.INTERVAL_STEP_COMPLETED, bundle);
            }
        } catch (Throwable e) {
        }

        // Appends when the index lies at or past the start of the last template-sized block. With
        // a template of 2 and initial size 2: finishing index 0 gives 0 >= 0, so 2 are appended for
        // size 4. Finishing index 1 gives 1 >= 2, false. Finishing index 2 gives 2 >= 2, so size
        // becomes 6.
        if (this.isInfiniteIntervalWorkout && this.mCurrentIntervalIdx >= this.mIntervals.size() - this.mRepeatIntervalsTemplate.size()) {
            Timber.d("adding repeat intervals: current ID %d, size of list %d, template size %d", this.mCurrentIntervalIdx, this.mIntervals.size(), this.mRepeatIntervalsTemplate.size());
            for (WorkoutInterval i : this.mRepeatIntervalsTemplate) {
                this.mIntervals.add( new WorkoutInterval(this, i.getConfig()));
            }
        } else {
            if (this.isInfiniteIntervalWorkout) {
                Timber.d("repeat intervals: current ID %d, size of list %d, template size %d", this.mCurrentIntervalIdx, this.mIntervals.size(), this.mRepeatIntervalsTemplate.size());
            }
        }

        // Runs before the index moves, so getCurrentInterval inside onIntervalOver still returns
        // the finishing interval.
        onIntervalOver(workoutInterval);
        // With three intervals and no repeats, finishing index 2 gives 2 < 2, which is false, so
        // the workout becomes Finished. In infinite mode with a non-empty template, the append
        // above keeps this branch true.
        if (this.mCurrentIntervalIdx < mIntervals.size()-1) {
            Timber.d("repeat intervals size OK");
            this.mCurrentIntervalIdx++;
            startCurrentInterval();
        } else {
            mStatus = WorkoutStatus.Finished;
            Crashlytics.setString("workout_status", "Finished");
            DiagnosticKeys.recordWorkoutEnd();
            Timber.d("repeat intervals size finished");
        }
    }

    /**
     * Ends the current interval and the whole workout without advancing the index.
     */
    public void onIntervalTimeout(WorkoutInterval workoutInterval) {
        onIntervalOver(workoutInterval);

        mStatus = WorkoutStatus.Timeout;
        Crashlytics.setString("workout_status", "Timeout");
        DiagnosticKeys.recordWorkoutEnd();
    }

    // fired both by finished and timeout
    public void onIntervalOver(WorkoutInterval workoutInterval) {
        // For example, hardware step 7 with target 5 gives an offset of 2. A target of 0 is raised
        // to 1, so hardware step 7 then gives an offset of 6.
        if (workoutInterval.getConfig().hasResistanceLevel()){
            int cStep = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
            int dStep = Math.max(1, workoutInterval.getConfig().getResistanceLevel());
            int offset = cStep - dStep;
            setResistanceOffset(offset);
            Timber.i("offset set to %d", offset);
        } else {
            Timber.i("no resistance level specified");
        }

        // Acts on the interval at the current index rather than on the argument. The callers shown
        // call this before any index change, so both refer to the same interval.
        getCurrentInterval().onOver();
        mIntervalActive = false;
        ErgoApplication.onWorkoutIntervalOver(workoutInterval);
    }

    public WorkoutInterval getCurrentInterval() {
        // Returns null when the index is at or past the end, for example with an empty interval
        // list.
        return (mCurrentIntervalIdx>=mIntervals.size())?(null):(mIntervals.get(mCurrentIntervalIdx));
    }

    private void startCurrentInterval() {
        // Only logs; the new interval still starts.
        if (mIntervalActive)
            //TODO: crash/recover
            Timber.wtf("Workout starting - but the previous interval did not exit cleanly");

        WorkoutInterval interval = mIntervals.get(mCurrentIntervalIdx);
        Timber.d("repeat interval - starting workout of type distance %b at index %d", (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance), mCurrentIntervalIdx);

        interval.onStart();
        mIntervalActive = true;

        // Later intervals are set straight to Workout on the interval itself, not through
        // setIntervalStatus, so mStatus is not changed here. The first interval keeps its own
        // status.
        if(mCurrentIntervalIdx>0)
            interval.setStatus(WorkoutIntervalStatus.Workout);
        ErgoApplication.onWorkoutIntervalStarted(interval);

        // Carries the previous interval's last boat speed into the new simulator so speed does not
        // reset, or 0 when no boat sample was cached.
        if (mCurrentIntervalIdx > 0) {
            BoatSample lastBoatSample = mIntervals.get(mCurrentIntervalIdx - 1).getCache().getLastBoatSample();
            float lastSpeed = lastBoatSample != null ? lastBoatSample.speed : 0;
            interval.getBoatSimulator().setBoatSpeed(lastSpeed);
        }
    }


    public String savableString(String user) {
        GsonBuilder builder = new GsonBuilder();

        // NaN and Infinity are written rather than rejected, and null fields appear explicitly.
        // Only @Expose fields are included, so template, index and transient fields are left out.
        builder.serializeSpecialFloatingPointValues();
        builder.serializeNulls();

        builder.excludeFieldsWithoutExposeAnnotation();
        builder.registerTypeAdapter(CoachAverages.class, new CoachAverages());
        builder.registerTypeAdapter(Float.class, new FloatAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Float[].class, new FloatArrayAdapter());


        Gson gson = builder.create();

        if (user == null){
            return gson.toJson(this, Workout.class); //TODO add user?
        }
        else {
            // The user is stored on the workout and stays set. A later call with null serializes
            // whichever user was stored last.
            this.currentUser = user;
            return gson.toJson(this, Workout.class);
        }
    }

    //Setters
    public void setSummaryData(WorkoutSummary summaryData) {
        this.summaryData = summaryData;
        runCalculations();
    }

    private void runCalculations() {
        // Requires a current interval, because getCurrentInterval is dereferenced directly. Finish
        // data is only computed when the interval has none yet.
        if (this.getCurrentInterval().getFinishData() == null) {
            getCurrentInterval().setFinishData(mWorkoutIntervalStatusDetector.createFinishData(getCurrentInterval()));
        }
    }

    // When workout get's ended manual
    public void finish() {
        // Ends the current interval and the whole workout. No following interval is started.
        if (getCurrentInterval() != null) {
            WorkoutInterval interval = getCurrentInterval();
            // The status is set on the interval directly rather than through setIntervalStatus, so
            // onIntervalFinished does not run.
            interval.setStatus(WorkoutIntervalStatus.Finished);
            onIntervalOver(interval);
            mStatus = WorkoutStatus.Finished;
            Crashlytics.setString("workout_status", "Finished");
            DiagnosticKeys.recordWorkoutEnd();
        } else {
            Timber.d("Workout interval is null ");
        }
    }

    // Getters & Setters
    public int getCurrentIntervalIdx() {
        return mCurrentIntervalIdx;
    }

    public WorkoutInactivityDetector getInactivityDetector() {
        return mInactivityDetector;
    }

    public List<WorkoutInterval> getIntervals() {
        // Returns the live list, so changes made by callers affect the workout's progression.
        return mIntervals;
    }

    public String getMapTrackName() {
        return mapTrackName;
    }

    public List<WorkoutInterval> getRepeatIntervalsTemplate() {
        // Returns the live template list; appended intervals take their configs from it.
        return mRepeatIntervalsTemplate;
    }

    public int getResistanceOffset() {
        return resistanceOffset;
    }

    public long getStartTimeStamp() {
        return mBeginMillis;
    }

    public WorkoutStatus getStatus() {
        return mStatus;
    }

    public WorkoutSummary getSummaryData() {
        return summaryData;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public boolean isFitFileIncludesLatLng() {
        return fitFileIncludesLatLng;
    }

    public boolean isInfiniteIntervalWorkout() {
        return isInfiniteIntervalWorkout;
    }

    public boolean isNetflixWorkout() {
        return isNetflixWorkout;
    }

    public void setFitFileIncludesLatLng(boolean fitFileIncludesLatLng) {
        this.fitFileIncludesLatLng = fitFileIncludesLatLng;
    }

    public void setMapTrackName(String mapTrackName) {
        this.mapTrackName = mapTrackName;
    }

    public void setNetflixWorkout(boolean netflixWorkout) {
        isNetflixWorkout = netflixWorkout;
    }

    public void setResistanceOffset(int newOffset) {
        resistanceOffset = newOffset;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }
}
