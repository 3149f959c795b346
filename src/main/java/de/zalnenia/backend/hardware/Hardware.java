/*
 * Holds the app's link to the board. The constructor picks a MagPosAuthority or ICVTAuthority,
 * starts the HardwareThread and schedules the authority's step on that thread's looper;
 * executeCommand turns the ControllerCommands the authority issues into calls on whatever
 * controller the thread currently runs. Most other methods forward to that running controller and
 * do nothing while there is none. Volatile flags carry board mode, calibration and firmware state
 * between threads, two main-looper handlers pass state objects to ErgoApplication, and a
 * synchronized section collects the dynamic resistance table the board streams in chunks and
 * answers at most one pending request per full pass.
 */
package de.zalnenia.backend.hardware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.MotorDirection;
import de.zalnenia.backend.hardware.config.SyncedObjects;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.hardware.resistance.ControllerCommand;
import de.zalnenia.backend.hardware.resistance.ICVTAuthority;
import de.zalnenia.backend.hardware.resistance.MagPosAuthority;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.workout.SampleCache;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.kinomap.EmbeddedDataCollector;
import de.zalnenia.kinomap.FTMSRelayedHandler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Owner of the hardware link: starts the {@link HardwareThread}, steps the resistance
 * {@link Authority} on it and executes the commands the authority issues on the running controller.
 * State changes of the thread are handed to the application on the main thread.
 */
public class Hardware {
    public static final String TAG = "Hardware";

    /**
     * Dimensions of the dynamic resistance table: two curves (A, B), 15 steps, 100 values each.
     * Synced from the board in chunks over the flat index side * 1500 + step * 100 + value.
     */
    private static final int DYN_SIDES = 2;
    private static final int DYN_STEPS = 15;
    private static final int DYN_VALUES = 100;

    /**
     * Receives the board's dynamic resistance table and one checksum per step (sum of both curves'
     * signed bytes).
     */
    public interface DynamicResistanceSettingsCallback {
        /**
         * Invoked while this Hardware's lock is held, with the live table array itself, so chunks
         * stored later change what the callback was given.
         */
        void onReceived(byte[][][] data, List<Long> checksums);
    }

    private final HardwareThread mBackgroundThread;
    private final Handler mHardwareThreadHandler;
    private final Authority mResistanceAuthority;

    private final SyncedObjects mSyncedObjects = new SyncedObjects();
    private final FTMSRelayedHandler mFTMSHandler = new FTMSRelayedHandler();
    private final EmbeddedDataCollector mEmbeddedHandle = new EmbeddedDataCollector();

    /**
     * Bound to the main looper, so a message sent here from the hardware thread updates
     * ErgoApplication on the UI thread; msg.obj must be a HardwareState or the cast throws.
     */
    private final Handler mHardwareStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ErgoApplication.setHardwareState((HardwareState) msg.obj);
        }
    };

    /**
     * Same as the state handler, but msg.obj must be a HardwareDisplayState.
     */
    private final Handler mHardwareDisplayStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ErgoApplication.setHardwareDisplayState((HardwareDisplayState) msg.obj);
        }
    };

    /**
     * Reposts itself after every step, also when step throws, so one failed step is logged and the
     * resistance loop keeps running at Authority.STEP_INTERVAL spacing until onDestroy removes it.
     */
    private final Runnable mAuthorityStepRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mResistanceAuthority.step();
            } catch (Exception e) {
                Timber.e(e, "Resistance step failed");
            }
            mHardwareThreadHandler.postDelayed(this, Authority.STEP_INTERVAL);
        }
    };

    /**
     * Flags set through setters and read by getters, possibly on another thread such as the
     * hardware thread; volatile makes each write visible to those readers.
     */
    private volatile boolean mCalibrationLoaded = false;
    /**
     * -1 means no calibration has been applied since start or since the last clear.
     */
    private volatile long mCalibrationTimestamp = -1;
    private volatile boolean mNoBluetoothProblems = false;
    private volatile boolean mLockDown = false;
    private volatile boolean mIdle = false;
    private volatile boolean mOldMotorMode = false;
    private volatile boolean mStreamMode = false;
    private volatile boolean mExtendedDataMode = false;
    private volatile boolean mSystemStable = false;
    private volatile boolean mFirmwareUpToDate = false;

    /**
     * Filled only by syncDynamicResistanceSettings from the chunks the board sends.
     */
    private final byte[][][] mDynamicResistanceSettings = new byte[DYN_SIDES][DYN_STEPS][DYN_VALUES];
    /**
     * Same shape as the board table and handed out by its getter; nothing in this class writes it.
     */
    private final byte[][][] mDynamicResistanceSettingsLocal = new byte[DYN_SIDES][DYN_STEPS][DYN_VALUES];
    private DynamicResistanceSettingsCallback mDynamicResistanceCallback;
    /**
     * Becomes true when a chunk starting at index 0 arrives after a request, so the reply covers a
     * pass seen from its start rather than the tail of an earlier one.
     */
    private boolean mDynamicResistancePassStarted = false;

    public Hardware() {
        // The authority kind is fixed for the lifetime of this object.
        mResistanceAuthority = ErgoApplication.isEightEleven() ? new MagPosAuthority(this) : new ICVTAuthority(this);

        mBackgroundThread = new HardwareThread(this);
        mBackgroundThread.start();

        // Runs after onLooperPrepared, so the controllers exist when the first step executes.
        mHardwareThreadHandler = new Handler(mBackgroundThread.getLooper());
        // The first step runs one interval after construction, and each step schedules the next.
        mHardwareThreadHandler.postDelayed(mAuthorityStepRunnable, Authority.STEP_INTERVAL);
    }

    public HardwareThread getBackgroundThread() {
        return mBackgroundThread;
    }

    public Handler getHardwareThreadHandler() {
        return mHardwareThreadHandler;
    }

    public Handler getHardwareStateHandler() {
        return mHardwareStateHandler;
    }

    public Handler getHardwareDisplayStateHandler() {
        return mHardwareDisplayStateHandler;
    }

    public Authority getResistanceAuthority() {
        return mResistanceAuthority;
    }

    public SyncedObjects getSyncedObjects() {
        return mSyncedObjects;
    }

    public FTMSRelayedHandler getFTMSHandler() {
        return mFTMSHandler;
    }

    public EmbeddedDataCollector getEmbeddedHandle() {
        return mEmbeddedHandle;
    }

    /**
     * Null when the hardware thread has no running controller; callers treat that as nothing to
     * do.
     */
    private HardwareControllerRunning running() {
        return mBackgroundThread.getRunningController();
    }

    /**
     * Posted to the hardware thread, so the running controller exists when it is applied.
     */
    public void setHardwareSampleHandler(final Handler hardwareSampleHandler) {
        // If no controller is running when this runs, the handler is dropped, not retried.
        mHardwareThreadHandler.post(() -> {
            HardwareControllerRunning r = running();
            if (r != null) r.setHardwareSampleHandler(hardwareSampleHandler);
        });
    }

    public void onHardwareReset() {
        mBackgroundThread.onHardwareReset();
    }

    public void onDestroy() {
        // Pending step runs are removed before the thread is torn down.
        mHardwareThreadHandler.removeCallbacks(mAuthorityStepRunnable);
        mBackgroundThread.onDestroy();
    }

    /**
     * Maps a resistance command onto the running controller's messages.
     */
    public void executeCommand(ControllerCommand command) {
        // Commands arriving during lock down are discarded, not queued for later.
        if (mLockDown) {
            Timber.w("Hardware is locked down, dropping %s", command.getMode());
            return;
        }
        HardwareControllerRunning r = running();
        // Without a running controller the command is lost as well.
        if (r == null) return;

        if (command.getMotorType() == ControllerCommand.MotorType.STEPPER) {
            switch (command.getMode()) {
                case ByICVT:
                    r.setICVT(command.getICVT(), command.getRpm());
                    break;
                case ByDirection:
                    r.setStepperDirection(command.getStepperDirection(), command.getRpm());
                    break;
                case ByMicroSteps:
                    r.setStepperMicroSteps(command.getSteps(), command.getRpm());
                    break;
                default:
                    Timber.w("Unsupported stepper command %s", command.getMode());
            }
        } else {
            // Modes other than the four below are ignored here without a log, unlike in the
            // stepper branch.
            switch (command.getMode()) {
                case ByDiscreteResistanceLevel:
                    // The step count is narrowed to a byte for the level message.
                    r.setResistanceLevel((byte) command.getSteps());
                    break;
                case ByMicroSteps:
                    // The direction becomes the sign: 5 steps with Down sends -5, with any other
                    // direction +5.
                    r.setMotorMovement(command.getStepperDirection() == MotorDirection.Down
                            ? -command.getSteps() : command.getSteps());
                    break;
                case ByDirection:
                    // max calibration carries 1, min calibration 0
                    r.setMotorCalibration(command.getICVT() > 0);
                    break;
                case ByICVT:
                    // The ratio is scaled to a percentage, e.g. ICVT 0.37 sends 37 and 1.0 sends
                    // 100.
                    r.setResInRange((byte) Math.round(command.getICVT() * 100));
                    break;
            }
        }
    }

    public void setICVT(float icvt, float rpm) {
        HardwareControllerRunning r = running();
        if (r != null) r.setICVT(icvt, rpm);
    }

    public void forceStepUp() {
        HardwareControllerRunning r = running();
        if (r != null) r.forceStepUp();
    }

    public void forceStepDown() {
        HardwareControllerRunning r = running();
        if (r != null) r.forceStepDown();
    }

    public void setLockDown(boolean lockDown) {
        Timber.w("Hardware lock down %b", lockDown);
        mLockDown = lockDown;
    }

    public void reloadResistanceStep() {
        // Reads the step from HardwareStorage on every call, so a changed stored value takes
        // effect only through this method.
        mResistanceAuthority.setDiscreteStep(HardwareStorage.getResistanceStep());
    }

    public void notifyOnStartMenuEntered(boolean entered) {
        mIdle = entered;
    }

    public boolean isIDLE() {
        return mIdle;
    }

    /* calibration */

    public boolean isCalibrationLoaded() {
        return mCalibrationLoaded;
    }

    public void setCalibrationLoaded(boolean loaded) {
        // Clearing the flag also forgets the timestamp, so calibratedForAtLeast returns false
        // until the next calibration.
        mCalibrationLoaded = loaded;
        if (!loaded) mCalibrationTimestamp = -1;
    }

    public void setNoBluetoothProblems(boolean noProblems) {
        mNoBluetoothProblems = noProblems;
    }

    public boolean hasNoBluetoothProblems() {
        return mNoBluetoothProblems;
    }

    public boolean setCalibrationByLinearICVT(float icvt) {
        // Passing null makes the two-argument form take the position from the latest sample.
        return setCalibrationByLinearICVT(icvt, null);
    }

    /**
     * Calibrates so that the stepper encoder position reads as the given ratio.
     *
     * @param stepperEncoderPosition current stepper encoder position (0 right after a board reboot),
     *                               or null for the position of the latest sample
     * @return false when no position is known
     */
    public boolean setCalibrationByLinearICVT(float icvt, Integer stepperEncoderPosition) {
        int position;
        if (stepperEncoderPosition != null) {
            position = stepperEncoderPosition;
        } else {
            Workout workout = ErgoApplication.getWorkout();
            // Without a workout, a current interval or a sample, no position is known and nothing
            // is sent.
            if (workout == null || workout.getCurrentInterval() == null) return false;
            SampleCache<HardwareSample.FreqLvl1> cache = workout.getCurrentInterval().getCache().getHardwareSampleFreqLvl1Cache();
            if (cache.getNumSamples() == 0) return false;
            position = cache.getLastSample().stepperEncoderPosition;
        }
        // The minimum position lies the ratio's encoder delta below the current position: at
        // position 1200 with a delta of 300.4 it rounds to 300 and gives 900.
        int minPosition = position - (int) Math.round(HardwareLib.ratioToStepperEncoderDelta(icvt));
        Timber.i("Calibrating ICVT %f at position %d -> min %d", icvt, position, minPosition);
        // True only says a position was found; if no controller runs, the calibration is silently
        // not applied.
        setCalibrationByStepperEncoderMinPosition(minPosition);
        return true;
    }

    public void setCalibrationByStepperEncoderMinPosition(int minPosition) {
        HardwareControllerRunning r = running();
        if (r == null) return;
        r.setCalibration(minPosition);
        // The timestamp is set only after a controller received the calibration.
        mCalibrationTimestamp = System.currentTimeMillis();
    }

    public void clearCalibration(String reason, boolean reportAsCrash) {
        HardwareControllerRunning r = running();
        if (r != null) {
            r.clearCalibration(reason, reportAsCrash);
        } else {
            // Without a controller the stored calibration data is cleared through ErgoApplication
            // instead.
            ErgoApplication.clearCalibrationData(reason, reportAsCrash);
        }
        // Reset in both branches, so the calibration age is unknown afterwards.
        mCalibrationTimestamp = -1;
    }

    /**
     * @return time of the last calibration in ms, -1 if there is none
     */
    public long getCalibrationTimestamp() {
        return mCalibrationTimestamp;
    }

    public boolean calibratedForAtLeast(int seconds) {
        // seconds * 1000L is computed as a long so large second counts cannot overflow int; with a
        // calibration 10,000 ms old, 5 seconds gives true and 20 gives false.
        return mCalibrationTimestamp != -1 && System.currentTimeMillis() - mCalibrationTimestamp >= seconds * 1000L;
    }

    public void setMotorCalibration(boolean max) {
        HardwareControllerRunning r = running();
        if (r != null) r.setMotorCalibration(max);
    }

    public void setMotorCalibrationByValue(int value) {
        HardwareControllerRunning r = running();
        if (r != null) r.setMotorCalibrationTo(value);
    }

    public void offsetMotorCalibration(boolean plus) {
        HardwareControllerRunning r = running();
        if (r != null) r.upgradeMotorCalibration(plus);
    }

    public void startMotorTesting() {
        HardwareControllerRunning r = running();
        if (r != null) r.startMotorTst(true);
    }

    public void setPID(float kp, float ki, float kd) {
        HardwareControllerRunning r = running();
        if (r != null) r.sendPIDData(kp, ki, kd);
    }

    public void setAccelerationFilter(float value, boolean accel) {
        HardwareControllerRunning r = running();
        if (r != null) r.sendAccelFilterData(value, accel);
    }

    /* board mode flags, read by the ping */

    public boolean getOldMotorMode() {
        return mOldMotorMode;
    }

    public void setOldMotorMode(boolean oldMotorMode) {
        mOldMotorMode = oldMotorMode;
    }

    public boolean getUsePID2ForMotor_M1_JGY() {
        // Read from HardwareStorage on every call rather than cached here.
        return HardwareStorage.shallUsePID2ForMotor();
    }

    public boolean getStreamMode() {
        return mStreamMode;
    }

    public void setStreamMode(boolean streamMode) {
        mStreamMode = streamMode;
    }

    public boolean isInExtendedDataMode() {
        return mExtendedDataMode;
    }

    public void useExtendedDataStreams(boolean use) {
        mExtendedDataMode = use;
    }

    public boolean isHandleInverted() {
        return HardwareStorage.getHandleInversion();
    }

    public boolean isSpeedDependencyEnabled() {
        return ExperimentalFeatureStorage.getIsSpeedDependencyEnabled();
    }

    public void stableReport(boolean stable) {
        mSystemStable = stable;
    }

    public boolean isSystemConsideredStable() {
        return mSystemStable;
    }

    /* firmware */

    public void setFirmwareUpToDate(boolean upToDate) {
        mFirmwareUpToDate = upToDate;
    }

    public boolean isFirmwareUpToDate() {
        return mFirmwareUpToDate;
    }

    public boolean isFirmwareUpdatePossible() {
        // An update is offered only when the thread's available version is strictly greater than
        // the installed one.
        return mBackgroundThread.getAvailableFirmwareVersion() > mBackgroundThread.getInstalledFirmwareVersion();
    }

    public void enterSyncModeForFlashing(int mode) {
        // The mode is only logged; the controller's enterSyncMode takes no argument.
        Timber.i("Entering sync mode %d for flashing", mode);
        HardwareControllerRunning r = running();
        if (r != null) r.enterSyncMode();
    }

    /**
     * The board confirmed sync mode: hand over to the flashing controller.
     */
    public void onSyncModeMessage(byte mode) {
        Timber.i("Board is in sync mode %d", mode);
        // Control of the link passes from the running controller to the flashing controller.
        mBackgroundThread.switchToController(mBackgroundThread.getFlashingController());
    }

    public void restartBoard() {
        HardwareControllerRunning r = running();
        if (r != null) r.resetBoard();
    }

    public void restartBoardImmediate() {
        HardwareControllerRunning r = running();
        if (r != null) r.immediatelyRestartBoard();
    }

    public void controlBoardBluetooth(boolean enable) {
        HardwareControllerRunning r = running();
        if (r != null) r.configureBoardBluetooth(enable);
    }

    public void renameBoardBluetooth(String name) {
        HardwareControllerRunning r = running();
        if (r != null) r.configureBoardBluetoothName(name);
    }

    /* dynamic resistance table (Eleven) */

    public byte[][][] getDynamicResistanceSettings() {
        return mDynamicResistanceSettings;
    }

    public byte[][][] getDynamicResistanceSettingsLocal() {
        return mDynamicResistanceSettingsLocal;
    }

    /**
     * @param step one-based step whose two curves are sent to the board
     */
    public void updateDynamicResistanceSettings(byte[][][] settings, int step) {
        HardwareControllerRunning r = running();
        if (r != null) r.postResistanceTableUpdate(settings, step);
    }

    /**
     * A new request replaces any pending callback without answering it and waits for a fresh pass
     * from index 0.
     */
    public synchronized void requestDynamicResistanceSettings(DynamicResistanceSettingsCallback callback) {
        mDynamicResistanceCallback = callback;
        mDynamicResistancePassStarted = false;
    }

    /**
     * Stores one chunk of the table the board streams; a pending request is answered once a whole
     * pass (from index 0 to the end) has arrived.
     */
    public synchronized void syncDynamicResistanceSettings(int startIndex, byte[] data, int endIndex) {
        // 2 * 15 * 100 = 3000 values in the whole table.
        final int total = DYN_SIDES * DYN_STEPS * DYN_VALUES;
        // Bytes beyond index 2999 are ignored.
        for (int i = 0; i < data.length && startIndex + i < total; i++) {
            int index = startIndex + i;
            // Flat index to table slot: 1234 lands in side 0, step 12, value 34, and 1734 in side
            // 1, step 2 (17 % 15), value 34.
            mDynamicResistanceSettings[index / (DYN_STEPS * DYN_VALUES)][(index / DYN_VALUES) % DYN_STEPS][index % DYN_VALUES] = data[i];
        }
        // Chunks are stored even when no request is pending, so the table is kept current.
        if (mDynamicResistanceCallback == null) return;
        if (startIndex == 0) mDynamicResistancePassStarted = true;
        // A pass is complete when either the reported end index or the chunk's own end reaches the
        // total, e.g. start 2900 with 100 bytes reaches 3000.
        if (mDynamicResistancePassStarted && Math.max(endIndex, startIndex + data.length) >= total) {
            List<Long> checksums = new ArrayList<>();
            for (int step = 0; step < DYN_STEPS; step++) {
                long sum = 0;
                for (int side = 0; side < DYN_SIDES; side++)
                    for (byte b : mDynamicResistanceSettings[side][step]) sum += b;
                checksums.add(sum);
            }
            DynamicResistanceSettingsCallback cb = mDynamicResistanceCallback;
            // Cleared before the call, so a callback that requests again keeps its new request
            // instead of having it wiped.
            mDynamicResistanceCallback = null;
            cb.onReceived(mDynamicResistanceSettings, checksums);
        }
    }

    /* static settings */

    public static long readDeployedFirmwareVersion() {
        return HardwareStorage.getKeyFw();
    }

    public static boolean shallUsePID2ForMotor(Context context) {
        return HardwareStorage.shallUsePID2ForMotor();
    }

    public static void storePID2Motor(Context context, boolean enabled) {
        HardwareStorage.storePidMotor(enabled);
    }
}
