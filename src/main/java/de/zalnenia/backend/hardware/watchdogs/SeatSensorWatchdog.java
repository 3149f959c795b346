/*
 * Tracks seat-sensor connection, sensor health, board reboots and the firmware seat-restart
 * setting from hardware samples, and restores the ICVT calibration after a board restart it
 * requested itself. sendRestartAction restarts the board at most once per 10 s, sets a lockdown
 * flag and marks the restart as pending. The next level-4 sample that reports boardRebooted then
 * applies the stored ICVT ratio, or the last estimated ICVT from level-2 samples, or data from a
 * reboot message. The lockdown is cleared 500 ms later on the watchdog's own handler thread.
 * Volatile fields are read through getters by other threads, and disable() stops most handlers for
 * good.
 */
package de.zalnenia.backend.hardware.watchdogs;

import android.os.Handler;
import android.os.HandlerThread;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.messages.MessageUpHandler;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.persistence.SeatSensorStorage;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutLifecycleListener;
import de.zalnenia.backend.workout.WorkoutMonitor;
import de.zalnenia.frontend.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import timber.log.Timber;

public class SeatSensorWatchdog implements AdvancedWorkoutSampleListener, WorkoutLifecycleListener {
    private static final int SAMPLE_ACCUMULATOR_MIN_SIZE = 100;
    private static final int SAMPLE_ACCUMULATOR_THRESHOLD = 150;
    /**
     * Single threshold for both directions: above 110 marks the sensor connected, below 110
     * disconnected, and exactly 110 leaves the state unchanged.
     */
    private static final int SEAT_SENSOR_MIN_VALUE_THRESHOLD = 110;
    private static final int RESET_COMMAND_INVALID_TIME = -1;
    private static final int RESET_COMMAND_TIMEOUT_MS = 5000; //5 seconds
    private static final String TAG = "SeatWatchdog";
    private final Handler mTaskHandler;
    @SuppressWarnings("unused")
    volatile float prevICVT = 0.f;
    @SuppressWarnings("unused")
    boolean isInStartMenu = false;
    private volatile boolean restartIssued = false;
    /**
     * Tri-state: null until a level-4 sample or setSensorConnectedFlag sets it. syncWithPrefs
     * writes nothing while it is null.
     */
    private volatile Boolean sensorConnectedFlag = null;
    private volatile long lastHW4Sample = -1;
    private boolean calculating = false;
    private boolean sensorWasConnected = false;
    /**
     * Set by sendRestartAction and cleared 500 ms after the reboot is handled. isBoardResetting
     * exposes it.
     */
    private volatile boolean iCVTLockDown = false;
    private long lastRestartTimestamp = 0;
    private boolean disabled = false;
    @SuppressWarnings("FieldCanBeLocal")
    private MessageUpHandler.RebootEventData mRecoverData;
    /**
     * -1 means no flash has been recorded, so hasFlashedInLast returns false.
     */
    private long flashTimestamp = -1;
    private long boardRebootMsgTimestamp = 0;
    private volatile boolean sensorOK;
    private volatile boolean boardRebootet;

    private volatile boolean firmwareSeatRestartEnabled = true;

    private volatile boolean rfidModuleDetected = false;

    private final ArrayList<Integer> positions = new ArrayList<>(SAMPLE_ACCUMULATOR_THRESHOLD);
    private int timeCounter = 0;

	private SeatSensorWatchdog() {

        HandlerThread handlerThread = new HandlerThread("SeatSensorWatchdog");
        handlerThread.start();
        // The thread's looper runs the delayed lockdown release, keeping it off the sample
        // callback thread.
        mTaskHandler = new Handler(handlerThread.getLooper());

        // Register for events
        ErgoApplication.addWorkoutSampleListener(this);
        ErgoApplication.addWorkoutLifecycleListener(this);
    }

    public static SeatSensorWatchdog getInstance() {
        return ErgoApplication.getSeatSensorWatchdog();
    }


    public static SeatSensorWatchdog create() {
        return new SeatSensorWatchdog();
    }

    public void syncWithPrefs() {
        if (sensorConnectedFlag != null) {
            Settings.setSeatSensorConnected(sensorConnectedFlag);
        }
    }


    /**
     * Example: a flash 1500 ms ago with a timeout of 2 gives 1500 < 2000, so true.
     */
    private boolean hasFlashedInLast(long timeoutValinSeconds) {

        if (flashTimestamp == -1)
            return false;

        return System.currentTimeMillis() - flashTimestamp <
                1000 * timeoutValinSeconds;
    }

    @Override
    public void onBoatSample(BoatSample boatSample) {

    }

    @Override
    public void onCatch() {

    }

	@Override
	public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 data) {

        if (disabled)
            return;

        if (sensorWasConnected == false) {
            if (data.seatCounter > SEAT_SENSOR_MIN_VALUE_THRESHOLD) {
                sensorWasConnected = true;
            }
        } else {
            if (data.seatCounter < SEAT_SENSOR_MIN_VALUE_THRESHOLD) {
                sensorWasConnected = false;
            }
        }
    }

	public void sendRestartAction() {
        if (disabled)
            return;

        // lastRestartTimestamp starts at 0, so the first call always restarts. A call 8000 ms
        // after a restart only logs.
        if (System.currentTimeMillis() - lastRestartTimestamp > 10000) {
            lastRestartTimestamp = System.currentTimeMillis();
            // Lockdown is raised before the restart, so isBoardResetting is already true while the
            // board goes down.
            iCVTLockDown = true;
            ErgoApplication.restartBoard();
            // Marks the next reported reboot as caused here. restoreICVTFromRebootEvent restores
            // calibration only while this is set.
            restartIssued = true;
            this.restartCommandTime = System.currentTimeMillis();
            Timber.tag("SeatWatchdog").d("Restarting board....");
        } else {
            Timber.tag("SeatWatchdog").d("Tried to restart board but it has restarted just " +
                    (System.currentTimeMillis() - lastRestartTimestamp) + " ms before.");
        }
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 data) {
        if (disabled)
            return;
        // Kept as the fallback ratio when the stored ICVT is out of range after a reboot.
        prevICVT = data.estimatedICVT;
    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 data) {
        // Not gated by disabled, so sensorIsOk stays current after disable().
        sensorOK = data.sensorsOk;
    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 data) {
        if (disabled) {
            // While disabled, only the connection flag is kept. A null sample gives false.
            sensorConnectedFlag = data != null && data.seatConnected;
            return;
        }
        boardRebootet = data.boardRebooted;

        // refresh the flag if it is unknown or the last sample is older than 10 seconds
        if (lastHW4Sample != -1) {
            if (sensorConnectedFlag == null || System.currentTimeMillis() - lastHW4Sample > 10000) {
                sensorConnectedFlag = data.seatConnected;
            }
        }

        // The flag still holds the previous sample's value, because it is overwritten below. This
        // logs a connected-to-disconnected transition, except on EightPro2019 or within 2 s of a
        // flash.
        if (sensorConnectedFlag != null && sensorConnectedFlag) {
            if (data.seatConnected == false) {
                if (!ErgoApplication.isEightPro2019() && hasFlashedInLast(2) == false)
                    Timber.i("Seat no longer connected");
            }
        }
        rfidModuleDetected = data.rfidModuleDetected;
        sensorConnectedFlag = data.seatConnected;
        firmwareSeatRestartEnabled = data.seatRestartFeatureEnabled;
        // Runs before lastHW4Sample is updated, on every enabled level-4 sample.
        restoreICVTFromRebootEvent(data);
        lastHW4Sample = System.currentTimeMillis();
    }

    private void restoreICVTFromRebootEvent(HardwareSample.FreqLvl4 data) {

        // EightEleven skips reboot handling entirely, including the lastCalibrationPosition
        // update.
        if(ErgoApplication.isEightEleven())
        {
           return;
        }

        if (data.boardRebooted) {
            // Limits the reboot log to one line per second while the flag stays set.
            if (System.currentTimeMillis() - boardRebootMsgTimestamp > 1000) {
                Timber.i("boardRebooted..");
                boardRebootMsgTimestamp = System.currentTimeMillis();
            }
            if (restartIssued)
            {
                Timber.d(" Board reboot caught");
                if (restartIssued) {
                    Timber.i("Recalibration due to reboot");
                    Timber.i("seat sensor %s", String.format(Locale.GERMANY, "Previously calibrated to stepperEncoderMin =%d", lastCalibrationPosition));
                    // The stored ratio is tried first. If it is outside [ICVT_RATIO_MIN,
                    // ICVT_RATIO_MAX], prevICVT is tried. If both are out, nothing is applied, but
                    // the restart is still cleared and the lockdown released.
                    float iCVTratio = CalibrationStorage.getLastICVTValue();
                    if (notInCVTRange(iCVTratio)) {
                        Timber.e("ICVT %s", String.format(Locale.GERMANY, "Invalid ICVT Ratio %f loaded", iCVTratio));
                        Timber.e("ICVT %s", String.format(Locale.GERMANY, "Using this ICVT : %f", prevICVT));
                        if (notInCVTRange(prevICVT) == false) {
                            Timber.e("ICVT %s", "Loaded prev. ICVT of " + prevICVT + ". Applying....(RAM)");
                            ErgoApplication.getHardware().setCalibrationByLinearICVT(prevICVT, 0);
                            ErgoApplication.getHardware().setCalibrationLoaded(true);
                            ErgoApplication.getHardware().setNoBluetoothProblems(true);
                        } else {
                            Timber.e("ICVT %s", "No restoring options works. Sorry");
                        }
                    } else {
                        Timber.w("Loaded stored ICVT of " + iCVTratio + ". Applying....");

                        // A ratio that is in range but at most 0.55 is replaced by the reboot
                        // message's ICVT when onRebootMessage has supplied one.
                        if (iCVTratio <= 0.55f) {
                            Timber.w("Warning. applying a default ICVT setting !!");
                            Timber.w("Warning - deploying 0.5f icvt which seems suspicious.");
                            if (mRecoverData != null) {
                                iCVTratio = mRecoverData.getICVT();
                                Timber.i("seat sensor %s", String.format(Locale.GERMANY, "Luckily we can use the recover data ! %f must be the value", iCVTratio));
                            }
                        }
                        // Returning here leaves restartIssued and the lockdown set, so the next
                        // sample that reports a reboot tries the restore again.
                        if (ErgoApplication.getHardware() == null)
                            return;

                        if(mRecoverData != null) {
                            float recoverRatio = mRecoverData.getICVT();
                            Timber.i("seat sensor watch dog %s", String.format(Locale.GERMANY, "Luckily we can use the recover data %f vs pref value %f [%s]", iCVTratio, recoverRatio, mRecoverData.toString()));
                        }

                        ErgoApplication.getHardware().setCalibrationByLinearICVT(iCVTratio, 0);
                        ErgoApplication.getHardware().setCalibrationLoaded(true);
                        ErgoApplication.getHardware().setNoBluetoothProblems(true);
                    }
                    // Back to the -1 sentinel, since the requested restart has now been handled.
                    restartCommandTime = -1;
                    // Lockdown stays set for 500 ms after the new calibration is applied, then
                    // drops on the handler thread.
                    mTaskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iCVTLockDown = false;
                        }
                    }, 500);

                    restartIssued = false;
                } else {
                    Timber.d("Reboot was not issued by this");
                }
            }
        }
        // Updated on each non-EightEleven sample, so the log line above shows the value from the
        // sample before this one.
        lastCalibrationPosition = data.stepperEncoderMin;
    }

    private int lastCalibrationPosition = 0;

    /**
     * Bounds are inclusive: a ratio equal to MIN or MAX counts as in range.
     */
    private boolean notInCVTRange(float iCVTratio) {
        return iCVTratio < HardwareConfig.ICVT_RATIO_MIN || iCVTratio > HardwareConfig.ICVT_RATIO_MAX;
    }



    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 data) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 data) {

    }

    @Override
    public void onRowerSample(RowerSample data) {

    }

    @Override
    public void onStroke(Stroke stroke) {

    }

    @Override
    public void onWorkoutOver(Workout workout) {

    }

    @Override
    public void onWorkoutStarted(Workout workout) {
        if (disabled)
            return;
        // walk the intervals up to the first dummy interval
        Iterator<WorkoutInterval> iterator = workout.getIntervals().iterator();
        while (iterator.hasNext() && iterator.next().getConfig().getType() != WorkoutIntervalConfig.Type.Dummy) {
        }
    }

	@SuppressWarnings("unused")
	public void onDestroy() {
		disable();
	}

	public boolean isSeatRestartEnabled() {
        return SeatSensorStorage.isSeatRestartEnabled();
    }

	/**
	 * Flips the persisted setting and returns the new value. The board is reconfigured on the next
	 * onStartMenuResumed if it differs from the firmware's value.
	 */
	public boolean toogleSeatRestartFeature() {
        boolean currentValue = isSeatRestartEnabled();
        SeatSensorStorage.setSeatRestartEnabled(!currentValue);
        return !currentValue;
    }



    public void onStartMenuResumed() {
        isInStartMenu = true;

        // firmwareSeatRestartEnabled comes from the latest level-4 sample. configureBoard runs
        // only when hardware, background thread and controller all exist.
        if (isSeatRestartEnabled() != firmwareSeatRestartEnabled) {
            if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null &&
                    ErgoApplication.getHardware().getBackgroundThread().getRunningController() != null) {
                Timber.i("Firmware Config Mismatch - updating ! ");
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().configureBoard();
            }
        }
    }

    public void disable() {
        // No shown code clears this flag again.
        disabled = true;
    }

    public void onStartMenuPaused() {
        isInStartMenu = false;
    }

	public boolean sensorIsOk() {
		return sensorOK;
	}

    /**
     * Expected in System.currentTimeMillis() milliseconds, which hasFlashedInLast compares
     * against.
     */
    public void setFlashingTimestamp(long timestamp) {
        this.flashTimestamp = timestamp;
    }

    @Override
    public String getName() {
        return "SeatSensorWatchdog";
    }


    public Boolean getSensorConnectedFlag() {
        return sensorConnectedFlag;
    }

    public boolean isBoardResetting() {

        return iCVTLockDown;
    }

    public boolean isRfidModuleDetected() {
        return rfidModuleDetected;
    }


    public void onRebootMessage(MessageUpHandler.RebootEventData eventData) {
        // Held until the next handled reboot, which may use its ICVT when the stored ratio looks
        // suspicious.
        this.mRecoverData = eventData;
    }

    public void setSensorConnectedFlag(Boolean connected) {
        this.sensorConnectedFlag = connected;
    }

    private Object mDataLock;
    /**
     * Set when a restart is sent and reset to -1 once the reboot is handled.
     */
    private long restartCommandTime = RESET_COMMAND_INVALID_TIME;
}
