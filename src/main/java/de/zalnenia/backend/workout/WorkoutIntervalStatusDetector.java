/*
 * Moves the current workout interval between PreStart, Workout, Pause, Finished and Timeout,
 * driven only by rower samples; every other listener callback here does nothing. In PreStart or
 * Pause, handle force held above a threshold starts the interval. During Workout, handle speed
 * near zero for long enough, checked against both workout time and the sample's own handle clock,
 * pauses it. For RowerSampleEleven samples that speed is first smoothed by a 32-sample moving
 * average. After each sample it checks whether the interval config reports the interval finished,
 * builds finish data from the cached boat and stroke samples, and while idle tracks inactivity to
 * show a countdown popup and then set Timeout.
 */
package de.zalnenia.backend.workout;

import android.view.View;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.common.MovingAverage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.utils.LocaleHelper;

import timber.log.Timber;

public class WorkoutIntervalStatusDetector implements AdvancedWorkoutSampleListener {

    public final static String TAG = "WorkoutIntervalSt...";
    /**
     * Static and mutable, so it is shared by every detector; each constructor overwrites it with
     * the application's timeout value. The default of 10 * 60 * 1000 is 600000 ms, and a value of
     * 0 or less, or exactly 11, disables the inactivity timeout in onRowerSample.
     */
    public static long WORKOUT_BACK_TO_MENU_TIMEOUT = 10 * 60 * 1000;

    /**
     * An absolute handle speed below this value counts as a still handle when deciding on a pause.
     */
    private static final float WORKOUT_PAUSE_HANDLE_SPEED_THRESHOLD = 0.025f;
    /**
     * Handle force must stay above this value for more than WORKOUT_START_FORCE_MILLIS before
     * PreStart or Pause switches to Workout.
     */
    private static final float WORKOUT_START_FORCE_THRESHOLD = 70.0f;

    /**
     * A still handle pauses the workout only after more than this many ms on the handle clock, and
     * more than this plus the moving average's delay on the workout clock.
     */
    private static final long WORKOUT_PAUSE_HANDLE_STILL_MILLIS = 500;
    private static final long WORKOUT_START_FORCE_MILLIS = 200;

    /**
     * Smooths RowerSampleEleven handle speed; its getDelayMS value is added to the pause window on
     * the workout clock.
     */
    private final MovingAverage moving32 = new MovingAverage(32);
    long deltaTime;
    /**
     * Handle clock in ms (handleMicros / 1000) at the start of the current still period, so
     * stillness can also be measured on the sample's own timeline.
     */
    long stillnessBeginHandleMillis;
    long nanos;
    long timeBuffer;


    /**
     * Timestamp of workout interval begin where there was no rowing activity.
     */
    private long mInactivityBegin;
    /**
     * Workout millis at which the current run of below-threshold handle speed began; 0 means no
     * run is being timed.
     */
    private long mHandleSpeedBelowPauseThresholdBegin;
    /**
     * Workout millis of the first above-threshold force since the last switch to Workout; 0 means
     * none. Weaker samples do not clear it.
     */
    private long mHandleSpeedAboveStartThresholdBegin;
    final Workout mWorkout;

    /**
     * Returns 0 while no inactivity is being measured; otherwise the interval's current millis
     * minus the recorded start.
     */
    public long getInactiveMillis() {

        if (mInactivityBegin == 0) {
            return 0;
        }

        return mWorkout.getCurrentInterval().getCurrentMillis() - mInactivityBegin;

    }

    /**
     * Restarts inactivity measurement at the current time. After this, the popup can only come
     * back once another WORKOUT_BACK_TO_MENU_TIMEOUT - 20000 ms of idleness has passed.
     */
    public void resetInactivity() {
        mInactivityBegin = mWorkout.getCurrentInterval().getCurrentMillis();
    }

    /**
     * Overwrites the shared static timeout, so the most recently built detector decides the
     * timeout for all of them.
     */
    public WorkoutIntervalStatusDetector(Workout workout) {
        mWorkout = workout;

        WORKOUT_BACK_TO_MENU_TIMEOUT = ErgoApplication.getInstance().getTimeoutValue();
    }

    @Override
    public void onBoatSample(BoatSample boatSample) {
        // ignore
    }

    int sampleCounter =0;
    long timeOutValue = 0;
    /**
     * True while the countdown popup is up. This keeps later idle samples from opening it again,
     * and tells a resumed stroke to hide it.
     */
    boolean timeoutNotificationShown = false;
    @Override
    public void onRowerSample(RowerSample rowerSample) {

        // Speed source depends on the sample type: RowerSampleEleven gives a smoothed
        // handleSpeedRadS, any other sample its raw handleSpeed.
        float val;
        if(rowerSample instanceof RowerSampleEleven)
        {
            val= ((RowerSampleEleven) rowerSample).handleSpeedRadS;
            val = moving32.step(val);
        } else {
            val = rowerSample.handleSpeed;
        }

        WorkoutInterval workoutInterval = mWorkout.getCurrentInterval();

        // Only PreStart, Workout and Pause have cases; Finished and Timeout fall through the
        // switch with no status change here.
        switch (workoutInterval.getStatus()) {
            case PreStart:
                handleWorkoutPreStartAndPause(rowerSample);
                break;
            case Workout:
                // Both branches carry out the same pause detection on val.
                if (ErgoApplication.isEightEleven()) {
                    if (Math.abs(val) < WORKOUT_PAUSE_HANDLE_SPEED_THRESHOLD) {
                        // The first still sample records the start on both clocks; later still
                        // samples keep those starts and only measure from them.
                        if (mHandleSpeedBelowPauseThresholdBegin == 0) {
                            mHandleSpeedBelowPauseThresholdBegin = mWorkout.getCurrentMillis();

                            stillnessBeginHandleMillis= rowerSample.handleMicros/1000;
                        }
                        deltaTime = mWorkout.getCurrentMillis() - mHandleSpeedBelowPauseThresholdBegin;
                        // Say getDelayMS returned 160: the workout clock must then show more than
                        // 660 ms of stillness before the handle clock is checked.
                        if (deltaTime > WORKOUT_PAUSE_HANDLE_STILL_MILLIS + moving32.getDelayMS()) {
                              long handleStillMillis = rowerSample.handleMicros/1000 - stillnessBeginHandleMillis;



                            Timber.tag("Stroke").e("Warning changing to status pause! %dms timeout compare %d", deltaTime, handleStillMillis);
                            // The handle clock must also have advanced more than 500 ms. If it has
                            // not, the start is cleared so the next still sample begins a fresh
                            // measurement on both clocks.
                            if (handleStillMillis > WORKOUT_PAUSE_HANDLE_STILL_MILLIS) {
                                Timber.tag("Stroke").e("Warning really chaning to pause state!");
                                workoutInterval.setStatus(WorkoutIntervalStatus.Pause);
                            } else {
                                mHandleSpeedBelowPauseThresholdBegin=0;
                                Timber.tag("Stroke").e("Chaning status BLOCKED");
                            }
                        }
                    } else {
                        // Any movement ends the still period. If the countdown popup is up,
                        // movement also restarts inactivity and hides the popup.
                        mHandleSpeedBelowPauseThresholdBegin = 0;
                        stillnessBeginHandleMillis= 0;
                        if (timeoutNotificationShown) {
                            resetInactivity();
                            timeoutNotificationShown = false;
                            ErgoApplication.getCurrentActivity().hideCountdownNotification();
                        }
                    }
                } else {
                    // Same steps as the branch above: pause after a long enough still handle,
                    // confirmed on the handle clock.
                    if (Math.abs(val) < WORKOUT_PAUSE_HANDLE_SPEED_THRESHOLD) {
                        if (mHandleSpeedBelowPauseThresholdBegin == 0) {
                            mHandleSpeedBelowPauseThresholdBegin = mWorkout.getCurrentMillis();

                            stillnessBeginHandleMillis= rowerSample.handleMicros/1000;
                        }
                        deltaTime = mWorkout.getCurrentMillis() - mHandleSpeedBelowPauseThresholdBegin;
                        if (deltaTime > WORKOUT_PAUSE_HANDLE_STILL_MILLIS + moving32.getDelayMS()) {
                            long handleStillMillis = rowerSample.handleMicros/1000 - stillnessBeginHandleMillis;
                            Timber.tag("Stroke").e("Warning changing to status pause! %dms timeout compare %d", deltaTime, handleStillMillis);
                            if (handleStillMillis > WORKOUT_PAUSE_HANDLE_STILL_MILLIS) {
                                Timber.tag("Stroke").e("Warning really chaning to pause state!");
                                workoutInterval.setStatus(WorkoutIntervalStatus.Pause);
                            } else {
                                mHandleSpeedBelowPauseThresholdBegin=0;
                                Timber.tag("Stroke").e("Chaning status BLOCKED");
                            }
                        }
                    } else {
                        // Movement clears the still period and, when the popup is showing,
                        // restarts inactivity and hides it.
                        mHandleSpeedBelowPauseThresholdBegin = 0;
                        stillnessBeginHandleMillis= 0;
                        if (timeoutNotificationShown) {
                            resetInactivity();
                            timeoutNotificationShown = false;
                            ErgoApplication.getCurrentActivity().hideCountdownNotification();
                        }
                    }
                }
                break;
            case Pause:
                handleWorkoutPreStartAndPause(rowerSample);
                break;
        }

        // Runs after the status handling for any status except Finished, including one just set in
        // this call. Finish data is built after the status is set and before markCompleted.
        if (workoutInterval.getStatus() != WorkoutIntervalStatus.Finished && workoutInterval.getConfig().isIntervalFinished(workoutInterval)) {
            mWorkout.setIntervalStatus(workoutInterval, WorkoutIntervalStatus.Finished);
            workoutInterval.setFinishData(createFinishData(workoutInterval));
            workoutInterval.markCompleted();
        }

        // Inactivity is measured only while the interval is PreStart or Pause; any other status
        // clears it below.
        if (workoutInterval.getStatus() == WorkoutIntervalStatus.PreStart ||
                workoutInterval.getStatus() == WorkoutIntervalStatus.Pause) {

            // With the default 600000 ms, the popup appears after more than 580000 ms idle and
            // Timeout after more than 600000 ms. Both steps are skipped for Pause-type interval
            // configs and when isNetflixWorkout is true. Timeout is checked first, so a sample
            // arriving past the full limit ends the interval even if the popup never appeared.
            if (mInactivityBegin == 0) {
                // Begin inactivity measurement
                mInactivityBegin = mWorkout.getCurrentMillis();
            } else {
                // Check inactivity exceeds threshold
                if (WORKOUT_BACK_TO_MENU_TIMEOUT <= 0 || WORKOUT_BACK_TO_MENU_TIMEOUT == 11) {
                    // Inactivity timeout disabled
                } else if (mWorkout.getCurrentMillis() - mInactivityBegin > WORKOUT_BACK_TO_MENU_TIMEOUT && mWorkout.getCurrentInterval().getConfig().getType() != WorkoutIntervalConfig.Type.Pause && !mWorkout.isNetflixWorkout()) {
                    // Timed out
                    mWorkout.setIntervalStatus(workoutInterval, WorkoutIntervalStatus.Timeout);
                } else if (mWorkout.getCurrentMillis() - mInactivityBegin > WORKOUT_BACK_TO_MENU_TIMEOUT-20000 && mWorkout.getCurrentInterval().getConfig().getType() != WorkoutIntervalConfig.Type.Pause && !timeoutNotificationShown && !mWorkout.isNetflixWorkout()) {
                    // Show timeout popup
                    if (mWorkout.getCurrentInterval().getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
                        // Dummy intervals leave without setting timeoutNotificationShown, so no
                        // popup appears. The Timeout branch does not exclude Dummy, so they still
                        // time out at the full limit.
                        return;
                    }
                    Timber.d("showing rowing timeout countdown...");
                    // Set before building the popup, so samples that arrive while it is visible
                    // skip this branch.
                    timeoutNotificationShown = true;

                    // Choosing to stay restarts the inactivity clock and allows the popup to be
                    // shown again later.
                    ErgoOnClickListener stayListener = new ErgoOnClickListener("stay-in-rowing") {
                        @Override
                        public void onClickEvent(View v) {
                            resetInactivity();
                            timeoutNotificationShown = false;
                        }
                    };

                    // Sets Timeout right away on the interval captured from the sample that opened
                    // the popup.
                    ErgoOnClickListener endNowListener = new ErgoOnClickListener("end-workout-now") {
                        @Override
                        public void onClickEvent(View v) {
                            // End workout now
                            mWorkout.setIntervalStatus(workoutInterval, WorkoutIntervalStatus.Timeout);
                            timeoutNotificationShown = false;
                        }
                    };

                    // The 20000 ms countdown matches the 20-second lead subtracted above. If
                    // nobody clicks, the Timeout branch fires on the first sample after the full
                    // limit.
                    CountdownNotification.makeText(
                            LocaleHelper.getString(R.string.workout_timeout_title),
                            LocaleHelper.getString(R.string.workout_timeout_continue),
                            LocaleHelper.getString(R.string.workout_timeout_finish_now),
                            stayListener,
                            endNowListener,
                            20000L);

                }

            }


        } else {
            // Leaving PreStart/Pause clears the start, so the next idle period is measured from
            // its own first sample.
            mInactivityBegin = 0;
        }
    }

    /**
     * Example: the first sample with force over 70 at t=1000 records the start, and a sample at
     * t=1201 switches to Workout and clears it. Because drops below 70 do not clear the start, the
     * 200 ms counts from the first strong sample after the last switch.
     */
    private void handleWorkoutPreStartAndPause(RowerSample rowerSample) {

        WorkoutInterval workoutInterval = mWorkout.getCurrentInterval();
        if (rowerSample.force > WORKOUT_START_FORCE_THRESHOLD) {

            if (mHandleSpeedAboveStartThresholdBegin == 0) {
                mHandleSpeedAboveStartThresholdBegin = mWorkout.getCurrentMillis();
            }

            if (mWorkout.getCurrentMillis() - mHandleSpeedAboveStartThresholdBegin
                    > WORKOUT_START_FORCE_MILLIS) {

                Timber.w("Chaning to status workout! ");
                mWorkout.setIntervalStatus(workoutInterval, WorkoutIntervalStatus.Workout);
                mHandleSpeedAboveStartThresholdBegin = 0;
            }

        }

    }

    /**
     * Fills distance, clockMillis and millis according to the interval type. It then picks the
     * newest stroke that finished at or before data.millis, which stays null if none did.
     */
    WorkoutIntervalFinishData createFinishData(WorkoutInterval out) {

        final WorkoutIntervalFinishData data = new WorkoutIntervalFinishData();
        final WorkoutCache workoutCache = out.getCache();
        final SampleCache<BoatSample> boatSampleCache = workoutCache.getBoatSampleCache();
        final SampleCache<Stroke> strokeSampleCache = workoutCache.getStrokeCache();
        final WorkoutIntervalConfig config = out.getConfig();

        switch (config.getType()) {
            case Standard:
                BoatSample boatSample = null;
                // Standard: takes the distance of the last cached boat sample and the interval's
                // clock for both time fields; with no boat sample the distance is 0.
                if (workoutCache.hasBoatSamples())
                    boatSample = workoutCache.getLastBoatSample();

                if (boatSample != null) {
                    data.distance = boatSample.distance;
                } else {
                    // should not happen, just adding safety belt
                    Timber.e("Finishing workout without boat samples in cache. This should not happen");
                    data.distance = 0;
                }
                data.clockMillis = out.getClockMillis();
                data.millis = out.getClockMillis();
                break;
            case Distance:

                final float distance = ((WorkoutIntervalConfig.Distance) config).getDistance();
                data.distance = distance;

                // Scans adjacent pairs from newest to oldest. rising || falling reduces to
                // sampleBefore.distance <= distance, so the scan stops at the newest pair whose
                // earlier sample is at or below the target and takes the later sample's times.
                // Example: with target 500 and the last two distances 498 and 503, it takes the
                // time of the 503 sample. With fewer than two samples the loop never runs and both
                // time fields keep their initial values.
                for (int i = boatSampleCache.getNumSamples() - 1; i >= 1; i--) {
                    final BoatSample sample = boatSampleCache.getSampleAtIndex(i);
                    final BoatSample sampleBefore = boatSampleCache.getSampleAtIndex(i - 1);

                    if (sample == null || sampleBefore == null)
                        continue;

                    // TODO: do we need sub-sample accuracy?

                    boolean rising = sample.distance <= distance && sampleBefore.distance <= distance;                      // both samples at or below distance
                    boolean falling = sample.distance >= distance && sampleBefore.distance <= distance;
                    if (rising || falling) {
                        data.clockMillis = sample.getClockMillis();
                        data.millis = sample.getMillis();
                        break;
                    }
                }
                break;

            case Duration:

                // TODO: adjust stroke for Time config

                long duration = ((WorkoutIntervalConfig.Duration) config).getDurationSeconds();
                // Duration in seconds becomes the target clock in ms; for example 120 s gives
                // 120000.
                data.clockMillis = 1000L * duration;
                // Same pair scan on clock millis: it stops at the newest pair whose earlier sample
                // is at or below the target clock, and takes the later sample's millis and
                // distance.
                for (int i = boatSampleCache.getNumSamples() - 1; i >= 1; i--) {
                    final BoatSample sample = boatSampleCache.getSampleAtIndex(i);
                    final BoatSample sampleBefore = boatSampleCache.getSampleAtIndex(i - 1);

                    if (sample == null || sampleBefore == null)
                        continue;

                    // TODO: do we need sub-sample accuracy?

                    boolean rising = sample.getClockMillis() <= data.clockMillis && sampleBefore.getClockMillis() <= data.clockMillis;
                    boolean falling = sample.getClockMillis() >= data.clockMillis && sampleBefore.getClockMillis() <= data.clockMillis;
                    if (rising || falling) {
                        data.millis = sample.getMillis();
                        data.distance = sample.distance;
                        break;
                    }
                }
                break;

            case Pause:
                duration = ((WorkoutIntervalConfig.Pause) config).getDurationSeconds();
                // Pause sets only the clock target; millis and distance keep their initial values.
                data.clockMillis = 1000L * duration;
                break;
        }

        Stroke lastStroke = null;
        // Scanning from the newest stroke, null entries are skipped; the first stroke with
        // finishMillis <= data.millis is the last stroke counted in the interval.
        for (int i = strokeSampleCache.getNumSamples() - 1; i >= 0; i--) {
            final Stroke stroke = strokeSampleCache.getSampleAtIndex(i);

            if (stroke == null)
                continue;

            if (stroke.finishMillis <= data.millis) {
                lastStroke = stroke;
                break;
            }
        }
        data.lastStroke = lastStroke;

        return data;
    }

    @Override
    public void onStroke(Stroke stroke) {
        // ignore
    }

    @Override
    public String getName() {
        return "WIStatusDetector";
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
        // ignore
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        // ignore
    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        // ignore
    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        // ignore
    }

    @Override
    public void onCatch() {
        // ignore
    }

}
