/*
 * Runs one interval of a workout and keeps its timing. The constructor builds a cache, a monitor
 * and the device-specific hardware handler, boat simulator and stroke phase detector. onStart
 * records the begin time, then reschedules the monitor on a background handler about every 100 ms.
 * It also registers the listeners and applies the config's resistance. onOver stops that loop and
 * removes the listeners. setStatus sorts each status period into halted time or non-halting pause
 * time, and getClockMillis subtracts the halted time from the time since start, so the interval's
 * config can judge duration by the clock.
 */
package de.zalnenia.backend.workout;

import android.os.Handler;

import com.google.gson.annotations.Expose;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.resistance.DiscreteController;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import timber.log.Timber;

public class WorkoutInterval {

    public static final String TAG = "WorkoutInterval";
    @Expose
    private final WorkoutCache mCache;
    @Expose
    private final WorkoutIntervalConfig mConfig;
    @Expose
    private long mBeginMillis;
    private long mEndMillis;
    @Expose
    private long mNumHaltedMillis;
    @Expose
    private long mHaltedBeginMillis;
    /**
     * Sum of completed Pause periods that did not halt the clock because the config does not
     * support pausing.
     */
    private long pauseHaltedMillis;
    private final transient WorkoutMonitor mMonitor;
    private final transient HardwareSampleHandler mHardwareSampleHandler;
    private final transient Workout mWorkout;
    private final transient Handler mTaskHandler;
    private final transient String uniqueInstanceID;
    private final BoatSimulator mBoatSimulator;
    private final StrokePhaseDetector mStrokePhaseDetector;
    @Expose
    private long mGlobalId = -1;
    @Expose
    private volatile WorkoutIntervalStatus mStatus = WorkoutIntervalStatus.PreStart;
    @Expose
    private WorkoutIntervalFinishData mFinishData;
    private IntervalSummary mSummary;
    @Expose
    private boolean completedProper = false;
    private transient Runnable mMonitorRunnable;


    public WorkoutInterval(Workout workout, WorkoutIntervalConfig config) {
        this.mCache = new WorkoutCache(this);
        this.mMonitor = new WorkoutMonitor(this);
        mWorkout = workout;
        mConfig = config;

        int hash = config.getType().hashCode();
        mTaskHandler =  DefaultExecutorSupplier.getInstance().newBackgroundHandler("WI-Tasks");
        // Creation ms joined by "_" to the hash of the config's type.
        uniqueInstanceID = System.currentTimeMillis() + "_" + hash;
        // Init stuff which is specific to device:
        if (ErgoApplication.isEightEleven()) {
            mHardwareSampleHandler = new HardwareSampleHandlerEleven(this);
            mBoatSimulator = new BoatSimulatorEleven(this);
            mStrokePhaseDetector = new StrokePhaseDetectorEleven(this);
        } else {
            mStrokePhaseDetector = new StrokePhaseDetectorEight(this);
            mHardwareSampleHandler = new HardwareSampleHandlerEight(this);
            mBoatSimulator = new BoatSimulatorEight(this);
        }
    }

    public void onStart() {
        mBeginMillis = System.currentTimeMillis();

        // The runnable reposts itself after each monitor run, so it keeps running every 100 ms
        // until onOver removes it.
        mMonitorRunnable = () -> {
            mMonitor.run();
            mTaskHandler.postDelayed(mMonitorRunnable, 100L);
        };
        mTaskHandler.postDelayed(mMonitorRunnable, 100);

        ErgoApplication.addWorkoutSampleListener(mMonitor);
        ErgoApplication.addWorkoutSampleListener(mBoatSimulator);
        ErgoApplication.addWorkoutSampleListener(mStrokePhaseDetector, true);
        ErgoApplication.getHardware().setHardwareSampleHandler(mHardwareSampleHandler);

        if (mConfig.hasResistanceLevel()) {
            // Carry over takes the workout offset plus one, clamped to MIN..MAX_RESISTANCE_STEP;
            // an offset of 4 gives step 5. It also turns automatic stepping off.
            if (mConfig.getResistanceLevel() == -1) {
                // CarryOver from current level
                int curResistance = Math.max(DiscreteController.MIN_RESISTANCE_STEP, Math.min(DiscreteController.MAX_RESISTANCE_STEP, getWorkout()
                        .getResistanceOffset() + 1));
                Timber.i("setting interval resistance level %d from offset %d",
                        curResistance, getWorkout().getResistanceOffset());
                Timber.d("current resistance is two %s", curResistance);
                ErgoApplication.getHardware().getResistanceAuthority()
                        .setDiscreteStep(curResistance);
                ErgoApplication.getDynamicResistanceController()
                        .setAutomaticResistanceStepping(false);
            } else if (mConfig.getResistanceLevel() == 0){
                // Auto-Stepping best practice resistance
                ErgoApplication.getDynamicResistanceController()
                        .setAutomaticResistanceStepping(true);
            } else {
                // Other levels are shifted by the workout offset and clamped: level 3 with offset
                // 2 asks for step 5, and a sum above MAX_RESISTANCE_STEP is cut down to it.
                int newResistanceCode = Math.max(DiscreteController.MIN_RESISTANCE_STEP, Math.min(DiscreteController.MAX_RESISTANCE_STEP,
                        mConfig.getResistanceLevel() + getWorkout().getResistanceOffset()));
                Timber.d("current resistance is one %s",  getWorkout().getResistanceOffset());
                ErgoApplication.getHardware()
                        .getResistanceAuthority().setDiscreteStep(newResistanceCode);
                Timber.i("offset is %d - setting to %d",
                        getWorkout().getResistanceOffset(), newResistanceCode);
                ErgoApplication.getDynamicResistanceController()
                        .setAutomaticResistanceStepping(false);
            }
        } else {
            // Without a configured level the current step stays as it is, and only automatic
            // stepping is turned off.
            Timber.d("current resistance is else %s" +
                            " and the offset value is %s " ,
                    ErgoApplication.getHardware().getResistanceAuthority()
                            .getDiscreteController().getCurrentStep(),
                    getWorkout().getResistanceOffset());
            ErgoApplication.getDynamicResistanceController()
                    .setAutomaticResistanceStepping(false);
        }

    }

    public void onOver() {
        mEndMillis = System.currentTimeMillis();

        // Removes every pending callback and message on the task handler, which ends the 100 ms
        // monitor loop.
        mTaskHandler.removeCallbacksAndMessages(null);
        // A run in progress may repost itself, so its runnable is removed again on the handler
        // thread. Only this interval's runnable: the handler is shared with the next interval.
        final Runnable monitorRunnable = mMonitorRunnable;
        mTaskHandler.post(() -> mTaskHandler.removeCallbacks(monitorRunnable));
        Timber.i("Interval over called!");
        // The listeners are removed in the reverse order of their registration in onStart.
        ErgoApplication.removeWorkoutSampleListener(mStrokePhaseDetector);
        ErgoApplication.removeWorkoutSampleListener(mBoatSimulator);
        ErgoApplication.removeWorkoutSampleListener(mMonitor);
    }


    /**
     * Before the switch, the time since mHaltedBeginMillis is booked to the period that is ending.
     * Example: in a Standard interval, Workout→Pause at 10000 ms and Pause→Workout at 15000 ms
     * adds 5000 to mNumHaltedMillis, so the clock loses 5 s. In a Duration interval the same 5000
     * goes to pauseHaltedMillis and the clock keeps running.
     */
    public void setStatus(WorkoutIntervalStatus newStatus) {
        // Repeating the current status does nothing, so the running period keeps its start.
        if (mStatus == newStatus) {
            return;
        }

        if (newStatus == WorkoutIntervalStatus.Pause) {
            Timber.d("Warning changed to status pause!");
        }

        // Halted states (pariode not counted towards clock millis):
        if (isHalted()) {
            mNumHaltedMillis += getCurrentMillis() - mHaltedBeginMillis;
        } else if (mStatus == WorkoutIntervalStatus.Pause && newStatus != WorkoutIntervalStatus.Pause) {
            pauseHaltedMillis += getCurrentMillis() - mHaltedBeginMillis;
        }

        if (!isHalted() && isHaltedStatus(newStatus)) {
            mHaltedBeginMillis = getCurrentMillis();
        }

        // Marks the start of the new status period, which the halted and stopped getters measure
        // from.
        mHaltedBeginMillis = getCurrentMillis();

        Timber.d("Changing status: " + mStatus + " -> " + newStatus + ", halted: " + isHaltedStatus(newStatus)
                + ", stopped, not halted: " + pauseHaltedMillis);

        Timber.d("[PauseDebug] setStatus: %s->%s, isHalted=%b->%b, supportsPausing=%b, " +
                        "mNumHaltedMillis=%d, mHaltedBeginMillis=%d, currentMillis=%d, pauseHaltedMillis=%d",
                mStatus, newStatus, isHalted(), isHaltedStatus(newStatus), mConfig.supportsPausing(),
                mNumHaltedMillis, mHaltedBeginMillis, getCurrentMillis(), pauseHaltedMillis);

        mStatus = newStatus;
    }

    /**
     * PreStart always halts. Pause halts only when the config supports pausing, and among the
     * configs here only Standard does.
     */
    public boolean isHaltedStatus(WorkoutIntervalStatus newStatus) {
        return (mConfig.supportsPausing() && newStatus == WorkoutIntervalStatus.Pause) || newStatus == WorkoutIntervalStatus.PreStart;
    }

    /**
     * @return time in ms since the interval started, including halted periods
     */
    public long getCurrentMillis() {
        return System.currentTimeMillis() - mBeginMillis;
    }

    public boolean isHalted() {
        return isHaltedStatus(mStatus);
    }

    public long getClockMillis() {
        // Example: 30000 ms since start with 7000 halted ms gives a clock of 23000.
        return getCurrentMillis() - getHaltedMillis();
    }

    public long getHaltedMillis() {
        // While halted, the running period from mHaltedBeginMillis to now is added to the finished
        // ones.
        if (isHalted()) {
            return mNumHaltedMillis + (getCurrentMillis() - mHaltedBeginMillis);
        }
        return mNumHaltedMillis;
    }

    /**
     * Time spent in the pause status while that status did not halt the interval clock.
     */
    public long getStoppedButNotHaltedMillis() {
        // While a non-halting Pause runs, its elapsed time is added to the finished non-halting
        // pauses.
        if (mStatus == WorkoutIntervalStatus.Pause && !isHalted()) {
            return (pauseHaltedMillis + (getCurrentMillis() - mHaltedBeginMillis));
        }
        return pauseHaltedMillis;
    }

    public long getActuallyStoppedMillis() {
        // Adds both kinds of stopped time, plus the running period while in Pause, whether or not
        // that Pause halts the clock.
        return (mStatus == WorkoutIntervalStatus.Pause) ?
                (mNumHaltedMillis + pauseHaltedMillis) + (getCurrentMillis() - mHaltedBeginMillis)
                : (mNumHaltedMillis + pauseHaltedMillis);
    }

    @Override
    public String toString() {
        return "WorkoutInterval{" +
                "mBeginMillis=" + mBeginMillis +
                ", mNumHaltedMillis=" + mNumHaltedMillis +
                ", mHaltedBeginMillis=" + mHaltedBeginMillis +
                ", mStrokePhaseDetector=" + mStrokePhaseDetector +
                ", mCache=" + mCache +
                ", mGlobalId=" + mGlobalId +
                ", mConfig=" + mConfig +
                ", mStatus=" + mStatus +
                ", mFinishData=" + mFinishData +
                ", mSummary=" + mSummary +
                ", completedProper=" + completedProper +
                '}';
    }

    public void addSummary(IntervalSummary mIntervalSummary) {
        mSummary = mIntervalSummary;
    }

    public BoatSimulator getBoatSimulator() {
        return mBoatSimulator;
    }

    public WorkoutCache getCache() {
        return mCache;
    }

    public WorkoutIntervalConfig getConfig() {
        return mConfig;
    }

    public WorkoutIntervalFinishData getFinishData() {
        return mFinishData;
    }

    public long getGlobalId() {
        return mGlobalId;
    }

    public long getHaltedBeginMillis() {
        return mHaltedBeginMillis;
    }

    public WorkoutIntervalStatus getStatus() {
        return this.mStatus;
    }

    public IntervalSummary getSummary() {
        return mSummary;
    }

    /**
     * This instances unique ID, built from the creation time and the hash of the config type.
     */
    public String getUniqueInstanceID() {
        return uniqueInstanceID;
    }

    public Workout getWorkout() {
        return mWorkout;
    }

    public long getmBeginMillis() {
        return mBeginMillis;
    }

    public long getmEndMillis() {
        return mEndMillis;
    }

    public long getmNumHaltedMillis() {
        return mNumHaltedMillis;
    }

    public boolean isCompletedProper() {
        return completedProper;
    }

    /**
     * One-way: nothing here sets completedProper back to false.
     */
    public void markCompleted() {
        this.completedProper = true;
    }

    public void setFinishData(WorkoutIntervalFinishData lastIntervalFinishData) {
        mFinishData = lastIntervalFinishData;
    }

    public void setGlobalId(long id) {
        mGlobalId = id;
    }
}
