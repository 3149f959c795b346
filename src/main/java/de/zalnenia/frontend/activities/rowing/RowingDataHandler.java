/*
 * Turns workout, hardware and stroke samples into throttled, formatted updates and hands them to
 * the abstract on* hooks that a concrete subclass implements. In a service instance the high-rate
 * curves (force, handle velocity, seat speed, boat interval and values) go straight to their hooks
 * on the caller's thread. Otherwise each curve is parked in a single-slot AtomicReference and
 * drained every 16 ms by a main-looper ticker. Most other updates are posted through per-name
 * main-looper Handlers. Rower samples are also queued to a background "HRCalc" thread, which
 * shares the per-stroke heart-rate and power accumulators with onStroke under accumulatorLock.
 * listen() registers the handler and starts the ticker, stop() undoes that, and onDestroy() ends
 * the thread and clears every queue.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.watchdogs.BoardWatchdog;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.RowerSampleEleven;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutExtensionsKt;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalStatus;
import de.zalnenia.backend.workout.WorkoutMonitor;
import de.zalnenia.common.ButterworthForwardFilter;
import de.zalnenia.common.DigitalFilter;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.fragments.DebugOverlayState;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.LocaleHelper;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class RowingDataHandler implements AdvancedWorkoutSampleListener {

    /**
     * The header progress is refreshed at most once per 500 ms of interval clock time, compared
     * against interval.getClockMillis() rather than wall time.
     */
    private static final long PROGRESS_UPDATE_MILLIS = 500L;
    /**
     * The distance text is refreshed at most every 200 ms of wall-clock time
     * (System.currentTimeMillis).
     */
    private static final long DISTANCE_UPDATE_MILLIS = 200L;
    private long lastProgressUpdate = 0;
    private long lastDistanceUpdate = 0;
    /**
     * Readings at or below 20 and at or above 300 are replaced by 0, which every later step treats
     * as "no reading".
     */
    private static final int HEART_RATE_CUTOFF_MIN = 20;
    private static final int HEART_RATE_CUTOFF_MAX = 300;

    /**
     * Period of the main-looper ticker that drains the frame slots.
     */
    private static final long UI_TICK_MS = 16;

    /**
     * Each curve is published only when more than 32 ms of elapsedRealtime have passed since its
     * last publish, so at least 33 ms must separate two publishes.
     */
    private static final long UI_THROTTLE_MS = 32;

    /**
     * One timestamp per throttled channel, in SystemClock.elapsedRealtime milliseconds.
     */
    private long lastBoatIntervalUpdate = 0;
    private long lastBoatValueReport = 0;
    private long lastForceUpdate = 0;
    private long lastHandleVelocityUpdate = 0;
    private long lastSeatSpeedUpdate = 0;
    /**
     * The last distance text sent, so identical text is not posted again.
     */
    private String lastDisplayDistance = "";
    /**
     * Smooths the raw force of every sample except RowerSampleEleven, whose force is passed
     * through unchanged.
     */
    private final DigitalFilter mForceFilter = new ButterworthForwardFilter(20, 1.4f);
    private String lastDisplayCalories = "";

    /**
     * Sliding window of the last five clamped heart rates, zeros included. Only the non-zero
     * entries are averaged into the current value.
     */
    private final LinkedList<Integer> lastHeartRates = new LinkedList<>();
    /**
     * Number of per-stroke averages added to totalHRAccumulator; it is the divisor for the running
     * session average.
     */
    private int totalHRCount = 0;
    /**
     * Lowest and highest smoothed heart rate seen so far; 0 means no value yet.
     */
    private int minHeartRate = 0;
    private int maxHeartRate = 0;

    /**
     * Sum and count of valid heart rates since the last proper stroke. The HRCalc thread adds to
     * them and onStroke reads and resets them, both under accumulatorLock.
     */
    private int heartRateChartAccumulator;
    private int heartRateCount;

    /**
     * Sum and count of sample power since the last proper stroke, guarded by the same lock.
     */
    private float wattsChartAccumulator;
    private int wattsCount;


    private final Object accumulatorLock = new Object();


    /**
     * X position for the power/heart-rate chart, incremented once per proper stroke.
     */
    private float hrChartsIndex = 0;

    /**
     * Read once at construction. When set, each proper stroke adds to the score and posts it.
     */
    private boolean challengeModeActivated = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, the publish* methods call their hooks synchronously and the UI ticker is never
     * started. Only a service instance also gets the debug overlay data and the motor min/max
     * reports.
     */
    private boolean isServiceInstanceRunning = false;

    /**
     * Ensures at most one delayed calibration check is pending at a time.
     */
    private volatile boolean calibrationToastShown = false;

    private final Handler handlerCalibration = new Handler(Looper.getMainLooper());

    /**
     * The latest stepperEncoderMinSet flag. The delayed calibration check reads it 15 s after it
     * was scheduled.
     */
    private volatile boolean stepperEncoder = false;

    private final Handler mUiTicker = new Handler(Looper.getMainLooper());
    /**
     * The tick runnable checks this before each dispatch and before rescheduling, so clearing it
     * stops the loop even if a run is already queued.
     */
    private volatile boolean mUiTicking = false;

    /**
     * The newest point of a handle-position curve: the x value and the measured quantity.
     */
    private static final class Vec2 {
        final float handPos;
        final float value;
        Vec2(float handPos, float value) { this.handPos = handPos; this.value = value; }
    }

    /**
     * Snapshot of the onBoatValueReport arguments; time and duration are null when no interval was
     * active.
     */
    private static final class BoatValuesFrame {
        final Float time;
        final Long duration;
        final float distance;
        final float speed;
        BoatValuesFrame(Float time, Long duration, float distance, float speed) {
            this.time = time;
            this.duration = duration;
            this.distance = distance;
            this.speed = speed;
        }
    }

    /**
     * Single-value mailboxes: a newer frame overwrites any frame the ticker has not yet taken, so
     * each hook gets at most one frame per tick.
     */
    private final AtomicReference<Vec2> mForceFrame = new AtomicReference<>();
    private final AtomicReference<Vec2> mHandleVelFrame = new AtomicReference<>();
    private final AtomicReference<Vec2> mSeatSpeedFrame = new AtomicReference<>();
    private final AtomicReference<WorkoutInterval> mBoatIntervalFrame = new AtomicReference<>();
    private final AtomicReference<BoatValuesFrame> mBoatValuesFrame = new AtomicReference<>();

    /**
     * A service instance delivers the point at once on the sample thread; any other instance
     * stores it for the next tick.
     */
    private void publishForce(float handPos, float value) {
        if (isServiceInstanceRunning) {
            onForceUpdate(handPos, value);
            return;
        }
        mForceFrame.set(new Vec2(handPos, value));
    }

    /**
     * Same direct-or-slot rule as publishForce, applied to handle velocity.
     */
    private void publishHandleVelocity(float handPos, float value) {
        if (isServiceInstanceRunning) {
            onHandleVelocityUpdate(handPos, value);
            return;
        }
        mHandleVelFrame.set(new Vec2(handPos, value));
    }

    private void publishSeatSpeed(float handPos, float value) {
        if (isServiceInstanceRunning) {
            onSeatSpeedUpdate(handPos, value);
            return;
        }
        mSeatSpeedFrame.set(new Vec2(handPos, value));
    }

    /**
     * The interval itself, not a copy, is stored, so the hook sees its state at dispatch time.
     */
    private void publishBoatInterval(WorkoutInterval interval) {
        if (isServiceInstanceRunning) {
            onBoatUpdateInterval(interval);
            return;
        }
        mBoatIntervalFrame.set(interval);
    }

    private void publishBoatValues(Float t, Long dur, float distance, float speed) {
        if (isServiceInstanceRunning) {
            onBoatValueReport(t, dur, distance, speed);
            return;
        }
        mBoatValuesFrame.set(new BoatValuesFrame(t, dur, distance, speed));
    }

    /**
     * Rescheduling sits in finally, so an exception thrown by a hook is logged and the ticking
     * still continues.
     */
    private final Runnable mUiTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mUiTicking) return;
            try {
                dispatchSnapshot();
            } catch (Exception e) {
                Timber.e(e, "UI snapshot dispatch failed");
            } finally {
                if (mUiTicking) mUiTicker.postDelayed(this, UI_TICK_MS);
            }
        }
    };

    /**
     * Both guards keep a single tick chain alive: a service instance never ticks, and a second
     * listen() does not start a second loop.
     */
    private void startUiTicker() {
        if (isServiceInstanceRunning) return;
        if (mUiTicking) return;
        mUiTicking = true;
        mUiTicker.postDelayed(mUiTickRunnable, UI_TICK_MS);
    }

    /**
     * The slots are emptied so a later listen() does not deliver frames left over from before the
     * stop.
     */
    private void stopUiTicker() {
        mUiTicking = false;
        mUiTicker.removeCallbacks(mUiTickRunnable);
        mForceFrame.set(null);
        mHandleVelFrame.set(null);
        mSeatSpeedFrame.set(null);
        mBoatIntervalFrame.set(null);
        mBoatValuesFrame.set(null);
    }

    /**
     * getAndSet(null) takes and clears each slot in one atomic step. A frame written concurrently
     * is therefore delivered either now or on the next tick, never twice. The hooks always run in
     * this order: force, handle velocity, seat speed, interval, boat values.
     */
    private void dispatchSnapshot() {
        Vec2 v;
        if ((v = mForceFrame.getAndSet(null)) != null) onForceUpdate(v.handPos, v.value);
        if ((v = mHandleVelFrame.getAndSet(null)) != null) onHandleVelocityUpdate(v.handPos, v.value);
        if ((v = mSeatSpeedFrame.getAndSet(null)) != null) onSeatSpeedUpdate(v.handPos, v.value);
        WorkoutInterval iv;
        if ((iv = mBoatIntervalFrame.getAndSet(null)) != null) onBoatUpdateInterval(iv);
        BoatValuesFrame bv;
        if ((bv = mBoatValuesFrame.getAndSet(null)) != null) onBoatValueReport(bv.time, bv.duration, bv.distance, bv.speed);
    }

    /**
     * Set by onHardwareSampleFreqLvl4 and consumed by onRebootCompleted, which may run on another
     * thread.
     */
    private volatile boolean shouldRunReloadCurrentStepIntoHardware = false;

    /**
     * Starts as true, so the first sample without a set encoder minimum already schedules the
     * calibration check.
     */
    private boolean hasBeenCalibrated = true;

    /**
     * Registers for workout samples and EventBus events. The isRegistered check avoids registering
     * twice, which EventBus rejects with an exception.
     */
    public void listen() {
        ErgoApplication.addWorkoutSampleListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startUiTicker();
    }

    /**
     * Reverses listen() and empties the frame slots through stopUiTicker.
     */
    public void stop() {
        ErgoApplication.removeWorkoutSampleListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopUiTicker();
    }

    /**
     * Each name in NAMED_HANDLERS gets its own main-looper Handler, which is also registered with
     * DefaultExecutorSupplier. The HRCalc thread is started here, so every constructed instance
     * needs onDestroy() to end it. When no application instance exists the constructor returns
     * early: totalHRAccumulator then stays null, and isServiceInstanceRunning stays false whatever
     * argument was passed.
     */
    public RowingDataHandler(boolean isServiceInstance) {
        String[] named = NAMED_HANDLERS;
        handlers = new HashMap<>(named.length * 2);
        for (String name : named) {
            Handler h = new Handler(Looper.getMainLooper());
            handlers.put(name, h);
            DefaultExecutorSupplier.getInstance().registerHandler(name, h);
        }

        mRowerSampleQueue = new LinkedBlockingQueue<>();
        mHearrateThread = new HeartRateCalculator(this, mRowerSampleQueue);
        mHearrateThread.start();

        seatNotActiveCount = 0;
        score = 0f;
        if (ErgoApplication.getInstance() == null) return;
        seatSensorActive = Settings.isSeatSensorConnected();
        challengeModeActivated = Settings.isChallengeModeActive(ErgoApplication.getInstance().getApplicationContext());

        totalHRAccumulator = BigInteger.ZERO;

        isServiceInstanceRunning = isServiceInstance;
    }

    /**
     * Counts consecutive proper strokes in which the seat did not move at all.
     */
    private int seatNotActiveCount;

    private boolean seatSensorActive;
    /**
     * volatile because getScore() may read it from another thread than the one onStroke runs on.
     */
    private volatile float score;

    /**
     * A BigInteger keeps the running heart-rate sum from overflowing in very long sessions.
     */
    private BigInteger totalHRAccumulator;

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 freqLvl1) {
        if (freqLvl1 == null) return;

        if (!this.isServiceInstanceRunning) {
            return;
        }

        DebugOverlayState debugOverlayState = ErgoApplication.getDebugOverlayState();
        if (debugOverlayState != null) {

            MessageDownQueue q = ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMessageDownQueue();

            String msgQueue = String.format(Locale.ENGLISH, "MessageDown Queue: %d", q.getQueueSize());
            try {

                if (!debugOverlayState.hardwareDisplayStateQueue.isEmpty()) {

                    HardwareDisplayState hds = debugOverlayState.hardwareDisplayStateQueue.remove();

                    sendDataToService(freqLvl1.handleCounter, freqLvl1.flywheelCounter, freqLvl1.seatCounter, msgQueue, freqLvl1.stepperEncoderPosition, hds.getTitle());
                } else {
                    sendDataToService(freqLvl1.handleCounter, freqLvl1.flywheelCounter, freqLvl1.seatCounter, msgQueue, freqLvl1.stepperEncoderPosition, "aug");
                }
            } catch (Exception e) {
                Timber.e(e, "Error while removing debugOverlayState hardwareDisplayStateQueue");
            }
        }
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 freqLvl2) {
    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 freqLvl3) {
        if (freqLvl3 != null) {
            onResLvl(freqLvl3.icvtBlockDetectionBits, freqLvl3.numCalculationsPerSecond);
        }
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {
    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {
    }

    /**
     * The last calorie total seen; it changes only when formatting is needed.
     */
    private float mLastCalories = 0;

    /**
     * Limits the sentinel-ratio log line to one every 30 s.
     */
    private volatile long desiredRatioReportTime = 0;

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 freqLvl4) {

        if (ErgoApplication.getHardware() == null) return;

        if (freqLvl4.icvtControllerDesiredRatio == 0.6555f) {

            if (System.currentTimeMillis() - desiredRatioReportTime > 30000) {
                LogCatcher.i("ICVT Desired Ratio is 0.6555f -> init function applies....?");
                desiredRatioReportTime = System.currentTimeMillis();
            }

            if (freqLvl4.boardRebooted) {
                LogCatcher.i("init function blocked. Board is rebooting");

            } else {
                if (ErgoApplication.getHardware().isCalibrationLoaded()) {

                    this.shouldRunReloadCurrentStepIntoHardware = true;
                    Timber.i("Issued step reloading. Will only fire if reboot complete event is caught !");
                } else {
                    LogCatcher.i("Well init function fired, board reboot should have completed, but we are not calibrated !Skipping !");
                }
            }
        }


        if (this.isServiceInstanceRunning) {
            // stepperEncoderMin packs two 14-bit values: bits 0–13 hold the minimum and bits 16–29
            // the maximum. For example, 0x00C80064 gives min 100 and max 200.
            float minVal = (freqLvl4.stepperEncoderMin & 0x3FFF) * 1f;
            float maxVal = ((freqLvl4.stepperEncoderMin >> 16) & 0x3FFF) * 1f;

            if (ErgoApplication.isEightEleven()) {
                this.onMotorMin(minVal);
                this.onMotorMax(maxVal);
            }
        }

        // Recorded before the isEightEleven return, so the delayed calibration check always sees
        // the latest value.
        this.stepperEncoder = freqLvl4.stepperEncoderMinSet;
        if (ErgoApplication.isEightEleven()) {
            return;
        }
        // The first sample without a set minimum after a calibrated state schedules a check 15 s
        // later. If the flag is still unset at that point, a 25 s notification is shown.
        // hasBeenCalibrated limits scheduling to once per transition, and the flag becomes true
        // again as soon as a sample has the minimum set.
        if (!freqLvl4.stepperEncoderMinSet) {
            if (this.hasBeenCalibrated) {
                this.hasBeenCalibrated = false;
                if (!this.calibrationToastShown) {
                    this.calibrationToastShown = true;
                    this.handlerCalibration.postDelayed(() -> {
                        if (!this.stepperEncoder) {
                            if (ErgoApplication.getInstance() != null) {
                                SettingsNotification.makeText(ErgoApplication.getInstance(), LocaleHelper.getString(R.string.title_calibration), LocaleHelper.getString(R.string.text_no_calibration), 25000L);
                            }
                        }
                        // Cleared whether or not the notification was shown, so a later transition
                        // can schedule a new check.
                        this.calibrationToastShown = false;
                    }, 15000L);
                }
            }

        } else {
            this.hasBeenCalibrated = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBoardRebootStartEvent(BoardWatchdog.BoardRebootStartingEvent eventData) {
        Timber.w("Board is restarting !");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRebootCompleted(BoardWatchdog.BoardRebootCompletedEvent event) {
        Timber.i("Board reboot %s COMPLETED", event.toString());
        if (shouldRunReloadCurrentStepIntoHardware) {
            this.shouldRunReloadCurrentStepIntoHardware = false;
            this.mRowingHandler.postDelayed(reloadStepRunnable, 100L);
        }
    }

    private final Handler mRowingHandler = DefaultExecutorSupplier.getInstance()
            .newBackgroundHandler("Row-data-interface", 10);

    /**
     * Re-sends the controller's current step through setStep. It stops quietly if the hardware,
     * the resistance authority or the discrete controller is missing.
     */
    public static final Runnable reloadStepRunnable = new Runnable() {
        @Override
        public void run() {
            LogCatcher.i("Literally restoring step data ......");
            if (ErgoApplication.getHardware() == null) return;
            if (ErgoApplication.getHardware().getResistanceAuthority() == null) return;
            if (ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController() == null)
                return;
            int val = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
            LogCatcher.i(String.format(Locale.GERMANY, "Reloading step %d", val));
            ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().setStep(val);
        }
    };

    @Override
    public void onBoatSample(BoatSample sample) {
        if (ErgoApplication.getWorkout() == null) return;
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();

        long now = SystemClock.elapsedRealtime();

        if (now - lastBoatIntervalUpdate > UI_THROTTLE_MS) {
            publishBoatInterval(interval);
            lastBoatIntervalUpdate = now;
        }

        Float timeInMinutes = null;
        Long clockMillis = null;

        if (interval != null) {

            // A clock that runs backwards, as after an interval change, resets the throttle so
            // progress is sent again at once.
            if (interval.getClockMillis() < this.lastProgressUpdate) {
                this.lastProgressUpdate = 0;
            }
            if (interval.getStatus() != WorkoutIntervalStatus.Finished && interval.getClockMillis() - lastProgressUpdate > PROGRESS_UPDATE_MILLIS) {

                float progress = 0f;
                Float progressForInfinity = null;

                if (interval.getStatus() != WorkoutIntervalStatus.Finished && interval.getClockMillis() - lastProgressUpdate > PROGRESS_UPDATE_MILLIS) {
                    // The four branches pick the progress source. Non-distance intervals report
                    // clock seconds (12500 ms gives 12.5) and distance intervals report
                    // sample.distance. For workouts with infinite intervals the value is sent with
                    // forInfinity set to true.
                    if (interval.getConfig().getType() != WorkoutIntervalConfig.Type.Distance && !interval.getWorkout().isInfiniteIntervalWorkout()) {
                        progress = interval.getClockMillis() / 1000f;
                    } else if (interval.getConfig().getType() != WorkoutIntervalConfig.Type.Distance && interval.getWorkout().isInfiniteIntervalWorkout()) {
                        progressForInfinity = interval.getClockMillis() / 1000f;
                    } else if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance && !interval.getWorkout().isInfiniteIntervalWorkout()) {
                        progress = sample.distance;
                    } else if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance && interval.getWorkout().isInfiniteIntervalWorkout()) {
                        progressForInfinity = sample.distance;
                    }
                }

                if (progressForInfinity == null) {
                    notifyHeaderProgressUpdateRequest(progress, false);
                } else {
                    notifyHeaderProgressUpdateRequest(progressForInfinity, true);
                }

                lastProgressUpdate = interval.getClockMillis();
            }

            // Called on every boat sample that has an interval, without throttling, on the thread
            // that delivers the sample.
            t_boatUpdate(sample.distance);

            // For a running interval the live distance is formatted at most every 200 ms, and it
            // is posted only when the text changed.
            if (System.currentTimeMillis() - lastDistanceUpdate > DISTANCE_UPDATE_MILLIS) {
                if (interval.getStatus() != WorkoutIntervalStatus.Finished) {
                    String val = WorkoutExtensionsKt.formatBoatDistance(sample.distance);
                    if (!this.lastDisplayDistance.equals(val)) {
                        notifyonBoatDistanceUpdate(val);
                        this.lastDisplayDistance = val;
                    }
                    this.lastDistanceUpdate = System.currentTimeMillis();
                }
            } else {
                // Within the 200 ms window, a finished interval shows its recorded finish distance
                // instead of the live sample distance.
                if (interval.getStatus() == WorkoutIntervalStatus.Finished) {

                    if (interval.getFinishData() != null) {
                        String val = WorkoutExtensionsKt.formatBoatDistance(interval.getFinishData().distance);
                        if (!this.lastDisplayDistance.equals(val)) {
                            notifyonBoatDistanceUpdate(val);
                            this.lastDisplayDistance = val;
                        }
                    }
                }
            }

            // Clock in minutes, for example 90000 ms gives 1.5.
            timeInMinutes = interval.getClockMillis() / 60000f;
            clockMillis = interval.getClockMillis();
        }

        if (now - lastBoatValueReport > UI_THROTTLE_MS) {

            // onTBoatValueReport runs synchronously on the sample thread, while publishBoatValues
            // follows the direct-or-slot rule, so the two hooks may run on different threads.
            this.onTBoatValueReport(timeInMinutes, clockMillis, sample.distance, sample.speed);
            publishBoatValues(timeInMinutes, clockMillis, sample.distance, sample.speed);

            lastBoatValueReport = now;
        }
    }

    /**
     * The lambda captures its own score string, so every post delivers the value it was created
     * with.
     */
    private void notifyScore(final String score) {
        Handler h = getNamedHandler("score-notify");
        Runnable r = () -> onScoreUpdate(score);
        h.post(r);
    }

    private void notifyHeaderProgressUpdateRequest(final float progress, final boolean forInfinity) {
        Handler h = getNamedHandler("boat-progress");
        Runnable r = () -> onHeaderProgressUpdateRequest(progress, forInfinity);

        h.post(r);
    }

    /**
     * One shared runnable is reused: posting twice before it runs enqueues two runs, and both
     * deliver the latest value.
     */
    private void notifyonBoatDistanceUpdate(final String distanceDisplay) {

        boatDistanceUpdater.setValue(distanceDisplay);
        Handler h = getNamedHandler("boat-distance");
        h.post(boatDistanceUpdater);
    }

    private class BoatDistanceUpdaterRunnable implements Runnable {
        @Override
        public void run() {
            RowingDataHandler.this.onBoatDistanceUpdate(value);
        }

        String value;

        public void setValue(String v) {
            this.value = v;
        }
    }

    BoatDistanceUpdaterRunnable boatDistanceUpdater = new BoatDistanceUpdaterRunnable();

    @Override
    public void onRowerSample(RowerSample sample) {



        float filtForce = sample.force;
        if (!(sample instanceof RowerSampleEleven)) {
            filtForce = mForceFilter.step(sample.force);
        }
        float pos = sample.correctedHandlePosition;
        long now = SystemClock.elapsedRealtime();

        if (now - lastForceUpdate > UI_THROTTLE_MS) {
            publishForce(pos, filtForce);
            lastForceUpdate = now;
        }

        // The text is posted only when both the raw total and its formatted text changed;
        // lastDisplayCalories is updated in either case.
        if (this.mLastCalories != sample.totalCalories) {
            this.mLastCalories = sample.totalCalories;
            String kcalDisplay = WorkoutExtensionsKt.formatCalories(sample.totalCalories);
            if (!this.lastDisplayCalories.equals(kcalDisplay)) {
                this.notifyonKcalReceived(kcalDisplay);
            }
            this.lastDisplayCalories = kcalDisplay;
        }

        if (now - lastHandleVelocityUpdate > UI_THROTTLE_MS) {
            publishHandleVelocity(pos, sample.handleSpeed);
            lastHandleVelocityUpdate = now;
        }
        if (now - lastSeatSpeedUpdate > UI_THROTTLE_MS) {
            publishSeatSpeed(pos, sample.seatSpeed);
            lastSeatSpeedUpdate = now;
        }


        // Every sample goes into the unbounded queue; the HRCalc thread evaluates only some of
        // them.
        mRowerSampleQueue.offer(sample);

    }

    /**
     * One shared instance: setValues and run both synchronize on it, so a run always reads a
     * consistent set of four values. If values are set again before a queued run executes, that
     * run delivers the newer set. null means no value yet.
     */
    private class HeartrateUpdateRunnable implements Runnable {
        private int currentHeartRate;
        private Integer averageHeartRate;
        private Integer maximumHeartRate;
        private Integer minimumHeartRate;

        public synchronized void setValues(int current, Integer average, Integer max, Integer min) {
            currentHeartRate = current;
            averageHeartRate = average;
            maximumHeartRate = max;
            minimumHeartRate = min;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    RowingDataHandler.this.onHeartrateUpdate(currentHeartRate, averageHeartRate, maximumHeartRate, minimumHeartRate);
                } catch (Exception e) {
                    Timber.e(e, "Error while updating heartrate");
                }
            }
        }
    }

    /**
     * Same shared-instance pattern as the heart-rate runnable, holding a single formatted calorie
     * string.
     */
    private class KcalReceivedRunnable implements Runnable {
        private String displayString;

        public synchronized void setValue(String calorie) {
            this.displayString = calorie;
        }

        @Override
        public void run() {
            synchronized (this) {
                RowingDataHandler.this.onKcalReceived(displayString);
            }
        }
    }

    /**
     * Maximum time onDestroy waits for the HRCalc thread to finish.
     */
    private static final long HEARRATE_JOIN_TIMEOUT_MS = 750;

    private HeartrateUpdateRunnable heartrateUpdateRunnable = new HeartrateUpdateRunnable();

    private KcalReceivedRunnable kcalReceivedRunnable = new KcalReceivedRunnable();

    /**
     * Runs on the HRCalc thread. Take the window [0, 80, 82, 0, 84]: three non-zero values summing
     * to 246 give a smoothed current value of 82. The valid reading is added to the per-stroke
     * chart sum, while power is added for every evaluated sample.
     */
    void calculateHearRate(RowerSample rowerSample) {

        int hr = rowerSample.heartRate > HEART_RATE_CUTOFF_MIN ? (int) rowerSample.heartRate : 0;
        if (hr >= HEART_RATE_CUTOFF_MAX) hr = 0;
        lastHeartRates.add(hr);
        if (lastHeartRates.size() > 5) {
            lastHeartRates.remove();
        }

        int cn = 0;
        int sm = 0;
        for (int s : lastHeartRates) {
            if (s > 0) {
                cn++;
                sm += s;
            }
        }
        int hrAverage = (cn > 0) ? sm / cn : 0;

        Integer maxHR = null;
        Integer minHR = null;
        Integer averageHR = null;

        synchronized (accumulatorLock) {
            if (hr > 0) {
                this.heartRateChartAccumulator += hr;
                this.heartRateCount++;
            }

            this.wattsChartAccumulator += rowerSample.power;
            this.wattsCount++;
            // While the interval is not halted and at least one valid reading exists since the
            // last stroke, the current per-stroke average is added to the session total. This
            // happens on every evaluated sample, not once per stroke. For example, additions of
            // 100 and 110 give averageHR 210 / 2 = 105.
            if (ErgoApplication.getWorkout() != null && ErgoApplication.getWorkout().getCurrentInterval() != null) {
                if (!ErgoApplication.getWorkout().getCurrentInterval().isHalted()) {

                    if (this.heartRateCount > 0) {
                        int avgTransfer = this.heartRateChartAccumulator / this.heartRateCount;
                        this.totalHRAccumulator = this.totalHRAccumulator.add(BigInteger.valueOf(avgTransfer));
                        this.totalHRCount += 1;
                        averageHR = this.totalHRCount > 0 ? this.totalHRAccumulator.divide(BigInteger.valueOf(this.totalHRCount)).intValue() : 0;
                    }
                }
            }
        }

        // The minimum takes the first smoothed value above 20 when unset, then only lower values.
        // The maximum takes only higher values below 300.
        if (hrAverage > HEART_RATE_CUTOFF_MIN && hrAverage < this.minHeartRate) {
            this.minHeartRate = hrAverage;
        } else if (hrAverage > HEART_RATE_CUTOFF_MIN && this.minHeartRate == 0) {
            this.minHeartRate = hrAverage;
        }

        if (hrAverage > this.maxHeartRate) {
            if (hrAverage < HEART_RATE_CUTOFF_MAX) {
                this.maxHeartRate = hrAverage;
            }
        }
        maxHR = this.maxHeartRate > 0 ? this.maxHeartRate : null;
        minHR = this.minHeartRate > 0 ? this.minHeartRate : null;

        // Nothing is posted when no heart-rate monitor is connected or when the smoothed value is
        // 0.
        int curr = ErgoApplication.getHeartRateMonitor().isConnected() ? hrAverage : 0;

        if(curr != 0){
            this.notifyonHeartrateUpdate(curr, averageHR, maxHR, minHR);

        }



    }

    /**
     * Every name used with getNamedHandler must be listed here, because only these names get a
     * Handler at construction.
     */
    static final String[] NAMED_HANDLERS = {
            "score-notify",
            "boat-progress",
            "boat-distance",
            "hearrate-info",
            "kcal-receiver",
            "avg-pace-change",
            "catch-distributor",
            "display-stroke-data-notify",
            "seat-active-changed",
            "power-hr-data",
            "stroke-distribution"
    };

    private final HashMap<String, Handler> handlers;

    /**
     * Throws IllegalStateException for an unknown name rather than dropping the update.
     */
    private Handler getNamedHandler(String name) {
        Handler h = handlers.get(name);
        if (h == null) {
            throw new IllegalStateException("Unknown named handler '" + name + "' — add to NAMED_HANDLERS");
        }
        return h;
    }

    /**
     * Wall-clock time of the last heart-rate post.
     */
    private long lastExecutionTimestamp;

    private void notifyonHeartrateUpdate(int currentHeartRate, Integer averageHeartRate, Integer maximumHeartRate, Integer minimumHeartRate) {
        // Posts that come less than 14 ms after the previous one are dropped.
        long absTime = System.currentTimeMillis() - lastExecutionTimestamp;
        if (absTime < 14) {
            return;
        } else {
            this.lastExecutionTimestamp = System.currentTimeMillis();
        }
        heartrateUpdateRunnable.setValues(currentHeartRate, averageHeartRate, maximumHeartRate, minimumHeartRate);
        Handler h = getNamedHandler("hearrate-info");
        h.post(heartrateUpdateRunnable);
    }

    private void notifyonKcalReceived(final String kcalDisplay) {
        kcalReceivedRunnable.setValue(kcalDisplay);
        Handler h = getNamedHandler("kcal-receiver");
        h.post(kcalReceivedRunnable);
    }

    @Override
    public void onStroke(Stroke stroke) {
        if (!stroke.proper) {
            Timber.i("[PauseDebug] Skipping improper stroke -> SPM/Pace/HR-UI NOT updated");
            return;
        }
        Timber.d("[PauseDebug] onStroke proper=true -> updating UI. Stroke processing start");

        Stroke mDisplayStroke = stroke;
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        if (interval != null) {
            if (interval.getStatus() == WorkoutIntervalStatus.Finished && interval.getFinishData() != null) {
                mDisplayStroke = interval.getFinishData().lastStroke;
            } else {
                this.notifyStrokeDetailsReceiver(stroke);
            }
        }

        this.hrChartsIndex++;

        int heartRateByTemplate;
        float wattPower;

        // The per-stroke averages are read and reset together under the lock, so the chart gets
        // the mean heart rate since the previous proper stroke. The reset starts a new collection
        // window.
        synchronized (accumulatorLock) {
            heartRateByTemplate = this.heartRateCount > 0 ? this.heartRateChartAccumulator / this.heartRateCount : 0;
            wattPower = this.wattsCount > 0 ? this.wattsChartAccumulator / this.wattsCount : 0;
            this.heartRateChartAccumulator = 0;
            this.heartRateCount = 0;
            this.wattsChartAccumulator = 0;
            this.wattsCount = 0;

        }

        this.onStrokeSpeedMaintainDataUpdate(mDisplayStroke.speed);
        Timber.d("check stroke----%swattsOut-----%s-----wattsAvg", ErgoApplication.isEightEleven() ? stroke.power : wattPower, wattPower);
        // The chart receives the stroke's own power, together with the per-stroke heart-rate
        // average.
        this.notifyPowerHRData(hrChartsIndex, heartRateByTemplate, stroke.power);

        this.checkIfSeatCanBeConsideredActive(mDisplayStroke);
        this.formatStrokeDataAndSend(mDisplayStroke);

        // Posted only when the average pace changes; the first stroke is compared with the initial
        // 0.
        if (mDisplayStroke.averageSpeed != this.lastAvgPace) {
            this.notifyAvgPaceChange(this.lastAvgPace, mDisplayStroke.averageSpeed);
            this.lastAvgPace = mDisplayStroke.averageSpeed;
        }

        if (this.challengeModeActivated) {

            // For example, averageRating 24 and meterPerStroke 10 add 2.4 to the score.
            this.score += (mDisplayStroke.averageRating * mDisplayStroke.meterPerStroke) / 100.f;
            String simpleFormatScore = WorkoutExtensionsKt.simpleFormatScore(score);
            this.notifyScore(simpleFormatScore);
        }
        this.onStrokeForHistory(mDisplayStroke);
        Timber.d( "Stroke processing end");
    }

    /**
     * Average pace of the previously displayed stroke, used to detect changes.
     */
    float lastAvgPace = 0;

    private void notifyAvgPaceChange(float avgPaceBefore, float avgPaceAfter) {
        avgPaceChangeRunnable.setValues(avgPaceBefore, avgPaceAfter);
        Handler h = getNamedHandler("avg-pace-change");
        h.post(avgPaceChangeRunnable);
    }

    private class AvgPaceChangeRunnable implements Runnable {
        private float from;
        private float to;

        public synchronized void setValues(float from, float to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            synchronized (this) {
                RowingDataHandler.this.onAvgPaceChange(from, to);
            }
        }
    }

    private AvgPaceChangeRunnable avgPaceChangeRunnable = new AvgPaceChangeRunnable();

    /**
     * A method-reference runnable posted on the catch handler for each catch.
     */
    private void notifyCatchCompletion() {
        Handler h = this.getNamedHandler("catch-distributor");
        Runnable r = RowingDataHandler.this::onCatchCompleted;
        h.post(r);
    }

    /**
     * A null stroke is replaced by a new Stroke, so the display gets the formatted default values
     * instead of failing. The formatted strings are kept in fields and also passed on.
     */
    private void formatStrokeDataAndSend(Stroke mInput) {

        if (mInput == null) {
            mInput = new Stroke();
        }


        this.strokeRate = WorkoutExtensionsKt.formatStrokeRate(mInput.strokeRate);


        this.s500 = WorkoutExtensionsKt.formatSpeed500m((float) mInput.speed);


        this.kmh = WorkoutExtensionsKt.formatSpeedkmh((float) mInput.speed);


        this.kcalH = WorkoutExtensionsKt.formatSpeedCalh(mInput.caloriesPerHour);


        this.power = WorkoutExtensionsKt.formatPower(mInput.power);


        this.avgs500 = WorkoutExtensionsKt.formatAverageSpeed(mInput.averageSpeed);


        this.avgkmH = WorkoutExtensionsKt.formatSpeedkmh(mInput.averageSpeed);


        this.avgKcalH = WorkoutExtensionsKt.formatSpeedCalh(mInput.averageCalories);


        this.avgPower = WorkoutExtensionsKt.formatPower(mInput.averagePower);

        this.avgMPS = WorkoutExtensionsKt.formatMetersPerStroke(mInput.meterPerStroke);


        this.notifyStrokeDataStringReady(this.strokeRate, this.s500, this.kmh,
                this.kcalH, this.power, this.avgs500, this.avgkmH, this.avgKcalH, this.avgPower, this.avgMPS);

    }

    /**
     * The most recent formatted stroke values, kept after each proper stroke.
     */
    String avgMPS;
    String avgs500;
    String avgkmH;
    String avgKcalH;
    String avgPower;
    String strokeRate;
    String s500;
    String kmh;
    String kcalH;
    String power;

    /**
     * Uses the same shared-runnable pattern: setValues is synchronized against run, and queued
     * runs deliver the newest set.
     */
    private void notifyStrokeDataStringReady(String strokeRate, String s500, String kmh, String kcalH, String power, String avg500, String avgKMH, String avgKcalH, String avgPower, String avgMPS) {
        strokeDataUpdateRunnable.setValues(strokeRate, s500, kmh, kcalH, power, avg500, avgKMH, avgKcalH, avgPower, avgMPS);
        Handler h = getNamedHandler("display-stroke-data-notify");
        h.post(strokeDataUpdateRunnable);
    }

    private StrokeDataUpdateRunnable strokeDataUpdateRunnable = new StrokeDataUpdateRunnable();

    private class StrokeDataUpdateRunnable implements Runnable {

        private String strokeRate;
        private String s500;
        private String kmh;
        private String kcalH;
        private String power;
        private String avgs500;
        private String avgkmH;
        private String avgKcalH;
        private String avgPower;
        private String avgMPS;

        public synchronized void setValues(String strokeRate, String s500, String kmh, String kcalH, String power, String avg500, String avgKMH, String avgKcalH, String avgPower, String avgMPS) {
            this.strokeRate = strokeRate;
            this.s500 = s500;
            this.kmh = kmh;
            this.kcalH = kcalH;
            this.power = power;
            this.avgs500 = avg500;
            this.avgkmH = avgKMH;
            this.avgKcalH = avgKcalH;
            this.avgPower = avgPower;
            this.avgMPS = avgMPS;
        }

        @Override
        public void run() {
            synchronized (this) {
                RowingDataHandler.this.onStrokeDataStringReady(strokeRate, s500, kmh, kcalH, power, avgs500, avgkmH, avgKcalH, avgPower, avgMPS);
            }
        }
    }

    /**
     * A stroke counts as showing no seat movement when the begin, catch and finish seat positions
     * are all equal. Two such strokes in a row mark the sensor disconnected, and any stroke with
     * movement marks it connected again; the state is saved in Settings. The hook is posted only
     * when the state actually flips.
     */
    private void checkIfSeatCanBeConsideredActive(Stroke mInput) {
        if (mInput.beginSeatPosition == mInput.catchSeatPosition) {
            if (mInput.catchSeatPosition == mInput.finishSeatPosition) {
                this.seatNotActiveCount += 1;
            } else {
                this.seatNotActiveCount = 0;
            }
        } else {
            this.seatNotActiveCount = 0;
        }


        if (this.seatNotActiveCount >= 2 && this.seatSensorActive) {
            Settings.setSeatSensorConnected(false);
            this.seatSensorActive = false;
        } else if (this.seatNotActiveCount == 0 && !this.seatSensorActive) {
            Settings.setSeatSensorConnected(true);
            this.seatSensorActive = true;
        } else {
            // state unchanged, nothing to report
            return;
        }

        // The value is copied into a local first, so the posted lambda reports the state at the
        // moment it flipped.
        boolean mActiveVal = this.seatSensorActive;
        Handler h = this.getNamedHandler("seat-active-changed");
        Runnable r = () -> this.onSeatConsideredActiveChanged(mActiveVal);
        h.post(r);
    }


    /**
     * count is the chart index and wattAvg the stroke power; the shared runnable delivers the
     * newest triple.
     */
    private void notifyPowerHRData(float count, int hrAvg, float wattAvg) {
        powerHRDataUpdateRunnable.setValues(count, hrAvg, wattAvg);
        Handler h = this.getNamedHandler("power-hr-data");
        h.post(powerHRDataUpdateRunnable);
    }

    private class PowerHRDataUpdateRunnable implements Runnable {
        private float index;
        private int hrAVG;
        private float wattAVG;

        public synchronized void setValues(float count, int heartRate, float wattsOut) {
            this.index = count;
            this.hrAVG = heartRate;
            this.wattAVG = wattsOut;
        }

        @Override
        public void run() {
            synchronized (this) {
                RowingDataHandler.this.onPowerHRData(this.index, this.hrAVG, this.wattAVG);
            }
        }
    }

    private PowerHRDataUpdateRunnable powerHRDataUpdateRunnable = new PowerHRDataUpdateRunnable();

    private StrokeDetailsUpdateRunnable strokeDetailsUpdateRunnable = new StrokeDetailsUpdateRunnable();

    /**
     * The Stroke reference itself is handed over, so the hook sees that object as it is when the
     * run executes.
     */
    private void notifyStrokeDetailsReceiver(Stroke stroke) {
        strokeDetailsUpdateRunnable.setStroke(stroke);
        Handler h = this.getNamedHandler("stroke-distribution");
        h.post(strokeDetailsUpdateRunnable);
    }

    private class StrokeDetailsUpdateRunnable implements Runnable {
        private Stroke displayStroke;

        public synchronized void setStroke(Stroke displayStroke) {
            this.displayStroke = displayStroke;
        }

        @Override
        public void run() {
            synchronized (this) {
                RowingDataHandler.this.onStrokeUpdate(displayStroke);
            }
        }
    }

    @Override
    public void onCatch() {
        this.notifyCatchCompletion();
    }


    public abstract void onStrokeDataStringReady(String strokeRate, String s500, String kmh, String kcalH, String power, String avg500, String avgKMH, String avgKcalH, String avgPower, String avgMPS);

    public abstract void onStrokeUpdate(Stroke updatedStroke);

    public abstract void onSeatSpeedUpdate(float position, float speed);

    public abstract void onHandleVelocityUpdate(float position, float velocity);

    /**
     * Called synchronously on the thread delivering boat samples, at most once per throttle
     * window.
     */
    public abstract void onTBoatValueReport(Float time, Long clockMillis, float distance, float speed);

    public abstract void onBoatValueReport(Float time, Long clockMillis, float distance, float speed);

    /**
     * Called on every boat sample that has an interval, without throttling.
     */
    public abstract void t_boatUpdate(double distance);

    public abstract void onBoatUpdateInterval(WorkoutInterval interval);

    public abstract void onHeartrateUpdate(int heartRate, Integer averageHeartRate, Integer maximumHeartRate, Integer minimumHeartRate);

    public abstract void onHeaderProgressUpdateRequest(float progress, boolean forInfinity);

    public abstract void onBoatDistanceUpdate(String distanceDisplay);

    public abstract void onCatchCompleted();

    public abstract void onResLvl(short icvtBlockDetectionBits, int icvtBlockDetectionCounts);

    public abstract void onPowerHRData(float index, int hrAVG, float wattAVG);

    public abstract void onKcalReceived(String kcalDisplay);

    public abstract void onAvgPaceChange(float avgPaceBefore, float avgPaceAfter);

    public abstract void onMotorMin(float min);

    public abstract void onMotorMax(float max);

    /**
     * Called only by a service instance while the debug overlay is active.
     */
    public abstract void sendDataToService(float handle, long flywheel, int seat, String queue, int motorPos, String title);

    @Override
    public String getName() {
        return "row-data-handler";
    }

    public abstract void onSeatConsideredActiveChanged(boolean active);

    public abstract void onStrokeForHistory(Stroke stroke);

    /**
     * Called on the caller's thread with init set to true when the next interval is about to
     * start.
     */
    public abstract void onIntervalAboutToFinish(int nextStrength, boolean init);

    public abstract void onForceUpdate(float pos, float force);

    public abstract void onScoreUpdate(String scoreValue);

    public abstract void onStrokeSpeedMaintainDataUpdate(double fillRating);

    /**
     * Returns the current score boxed as a Float.
     */
    public Float getScore() {
        return this.score;
    }

    /**
     * Stops the ticker, clears the plain and calibration handlers, and then ends the HRCalc
     * thread. cleanUp stops the loop, interrupt wakes the blocking take(), and join waits up to
     * 750 ms. lastHeartRates is cleared only when the thread has really stopped, because that
     * thread writes the list. Unregistering from the sample listeners and EventBus is left to
     * stop().
     */
    public void onDestroy() {

        stopUiTicker();

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.handlerCalibration != null) {
            this.handlerCalibration.removeCallbacksAndMessages(null);
        }

        boolean hrThreadStopped = true;
        if (this.mHearrateThread != null) {
            this.mHearrateThread.cleanUp();
            this.mHearrateThread.interrupt();
            try {
                this.mHearrateThread.join(HEARRATE_JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Timber.d(e, "Error ");
            }
            if (this.mHearrateThread.isAlive()) {
                hrThreadStopped = false;
                Timber.w("HRCalc thread did not exit within %d ms — skipping lastHeartRates.clear", HEARRATE_JOIN_TIMEOUT_MS);
            }
        }

        int i = 1;
        for (Handler h : handlers.values()) {
            if (h != null) {
                h.removeCallbacksAndMessages(null);
                Timber.d("cleared #%d handler from data handler", i++);
            }
        }

        // The names are unregistered from DefaultExecutorSupplier, the reverse of the registration
        // in the constructor.
        for (String name : NAMED_HANDLERS) {
            DefaultExecutorSupplier.getInstance().unregisterHandler(name);
        }


        if (this.mRowingHandler != null) {
            this.mRowingHandler.removeCallbacksAndMessages(null);
        }

        Timber.d("cleared main data handler");

        if (hrThreadStopped && this.lastHeartRates != null) {
            this.lastHeartRates.clear();
        }
        Timber.d("Cleared last heartrates. TearUp done !");

    }

    /**
     * Acts only for workouts with more than one interval and dispatches on the current interval's
     * config type. Any exception on this path is logged and swallowed.
     */
    public void onRequestingIntervalChangeNotification(Workout currentWorkout, String meters, boolean next) {

        try {
                if (currentWorkout != null && currentWorkout.getIntervals().size() > 1) {
                    WorkoutInterval interval = currentWorkout.getCurrentInterval();
                    WorkoutIntervalConfig config = interval.getConfig();
                    int index = currentWorkout.getIntervals().indexOf(interval);

                    if (config instanceof WorkoutIntervalConfig.Distance) {
                        Timber.d("Current config is Distance");
                        handleDistanceInterval(currentWorkout, meters, next, index);
                    } else if (config instanceof WorkoutIntervalConfig.Duration) {
                        Timber.d("Current config is Duration");
                        handleDurationInterval(currentWorkout, next, index);
                    } else {

                        Timber.d("Unknown config type: %s ", config.getClass().getName());
                    }
                }

        } catch (Exception e) {
            Timber.e(e, "While trying to issue next interval notification");
        }

    }
    /**
     * meters must be a plain integer string; anything else is logged and ignored. The notification
     * fires only when the percentage computed from the remaining and total distance lies strictly
     * between 90 and 92 and next is false.
     */
    private void handleDistanceInterval(Workout currentWorkout, String meters, boolean next, int index) {

        WorkoutIntervalConfig config = currentWorkout.getCurrentInterval().getConfig();
        if(config instanceof WorkoutIntervalConfig.Distance){

            int distance = ((WorkoutIntervalConfig.Distance) config).getDistance();
            try {
                int meterNumber = Integer.parseInt(meters);
                int remainingDistance = distance - meterNumber;

                double percent = ExtensionsKt.calculatePercentage(remainingDistance, distance);

                if (percent > 90 && percent < 92 && !next) {
                    notifyNextInterval(currentWorkout, index);
                }
            } catch (NumberFormatException ex) {
                Timber.e(ex);
            }
        } else {
            Timber.i("handleDistanceInterval called with non-Distance config: %s", config.getClass().getName());
        }
    }
    private void handleDurationInterval(Workout currentWorkout, boolean next, int index) {

        WorkoutIntervalConfig config = currentWorkout.getCurrentInterval().getConfig();
        if(config instanceof WorkoutIntervalConfig.Duration){

            int durationInSeconds = ((WorkoutIntervalConfig.Duration) config).getDurationSeconds();
            // Seconds are converted to milliseconds with a long product and then cast to int, as
            // is the interval clock. The same 90–92 window applies.
            int durationInMillis = (int)(durationInSeconds * 1000L);
            long currentMillis = currentWorkout.getCurrentInterval().getClockMillis();

            double percent = ExtensionsKt.calculatePercentage((int)currentMillis, durationInMillis);

            if (percent > 90 && percent < 92 && !next) {
                notifyNextInterval(currentWorkout, index);
            }
        } else {
            Timber.i("handleDurationInterval called with non-Duration config: %s", config.getClass().getName());
        }
    }
    /**
     * The warning fires only when a next interval exists and is longer than 100 m or 60 s; any
     * other config type never triggers it. The resistance level falls back to 0 when the next
     * interval has none.
     */
    private void notifyNextInterval(Workout currentWorkout, int index) {
        int nextIndex = index + 1;
        if(nextIndex < currentWorkout.getIntervals().size()){

            WorkoutInterval nextInterval = currentWorkout.getIntervals().get(nextIndex);
            WorkoutIntervalConfig nextConfig = nextInterval.getConfig();

            boolean shouldNotify = false;

            if (nextConfig instanceof WorkoutIntervalConfig.Distance) {

                int distance = ((WorkoutIntervalConfig.Distance) nextConfig).getDistance();
                shouldNotify = distance > 100;

            } else if (nextConfig instanceof WorkoutIntervalConfig.Duration) {

                int duration = ((WorkoutIntervalConfig.Duration) nextConfig).getDurationSeconds();
                shouldNotify = duration > 60;
            }

            if (shouldNotify) {

                int resistanceLevel = nextConfig.hasResistanceLevel() ? nextConfig.getResistanceLevel() : 0;
                onIntervalAboutToFinish(resistanceLevel, true);
            }
        }
    }

    /**
     * Rower samples flow from onRowerSample to the HRCalc thread through this queue.
     */
    private final BlockingQueue<RowerSample> mRowerSampleQueue;
    private final HeartRateCalculator mHearrateThread;

    /**
     * Consumes the queue and calls calculateHearRate for the first sample and then every 20th one
     * after it (samples 1, 21, 41, …). head cycles from 0 to 19.
     */
    private class HeartRateCalculator extends ProducerThread {

        private boolean running = true;


        int head = 0;

        private final WeakReference<RowingDataHandler> mCallback;

        private final BlockingQueue<RowerSample> mRowerSampleQueue;

        public HeartRateCalculator(RowingDataHandler callback, BlockingQueue<RowerSample> input) {
            super("HRCalc");
            mRowerSampleQueue = input;
            mCallback = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            super.run();

            try {


                // running is checked only after take() returns, so it is interrupt() that wakes
                // the thread when the queue is empty.
                while (running) {

                    RowerSample sample = mRowerSampleQueue.take();


                    // only every 20th sample is evaluated
                    if (head == 0) {
                        if(mCallback == null){
                            return;
                        }

                        // Once cleanUp has cleared the reference, the thread returns at the next
                        // sample it would evaluate.
                        RowingDataHandler callback = mCallback.get();

                        if(callback == null){
                            return;
                        }
                        try {
                            calculateHearRate(sample);
                        } catch (Exception ex) {
                            Timber.e(ex, " failed to dispatch rower hr data! ");
                        }
                    }

                    head++;
                    if (head >= 20) {
                        head = 0;
                    }


                }
            } catch (InterruptedException ex) {
                // interrupted by onDestroy
            }
        }

        /**
         * Stops the loop and clears the weak reference; onDestroy follows this with interrupt() to
         * wake the thread.
         */
        public void cleanUp() {
            running = false;
            if (mCallback != null) {
                mCallback.clear();
            }
        }
    }
}
