/*
 * Runs the hardware loop on its own looper thread: onLooperPrepared builds the connecting, running
 * and flashing controllers for the board, queues a switch to the connecting one, and posts a
 * runnable that steps whichever controller is active and reposts itself after that controller's
 * interval. Other threads change controllers through switchToController, which only records a
 * pending controller under mControllerLock. The looper applies that request at the start of its
 * next cycle, releasing the old controller before acquiring the new one. The cached board type
 * picks the controllers, the firmware version asset and how disconnects work. Hardware and display
 * states go out as Messages to handlers held by the owning Hardware object.
 */
package de.zalnenia.backend.hardware;

import android.hardware.usb.UsbAccessory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.CrashingRunnable;
import de.zalnenia.backend.hardware.bluetooth.BluetoothSerial;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.controllers.HardwareControlleFlashingV4Bluetooth;
import de.zalnenia.backend.hardware.controllers.HardwareController;
import de.zalnenia.backend.hardware.controllers.HardwareControllerConnecting;
import de.zalnenia.backend.hardware.controllers.HardwareControllerConnectingBluetooth;
import de.zalnenia.backend.hardware.controllers.HardwareControllerConnectingUSBHost;
import de.zalnenia.backend.hardware.controllers.HardwareControllerConnectingUSBSlave;
import de.zalnenia.backend.hardware.controllers.HardwareControllerFlashing;
import de.zalnenia.backend.hardware.controllers.HardwareControllerFlashingBluetooth;
import de.zalnenia.backend.hardware.controllers.HardwareControllerFlashingUSB;
import de.zalnenia.backend.hardware.controllers.HardwareControllerFlashingUSBHost;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunningBluetooth;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunnningUSB;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunnningV5USB;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.hardware.usb.UsbSerialPort;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.persistence.HardwareThreadStorage;
import de.zalnenia.backend.tools.ByteBufferPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

/**
 * Dedicated thread for hardware communications. Hardware classes should exist here.
 *
 * This is a complete thread with its own {@link android.os.Looper}.
 * Initialization constraints must be used when accessing fields.
 */
public class HardwareThread extends HandlerThread {
    public static final String TAG = "HardwareThread";

    /**
     * Owner object; its state and display-state handlers receive the Messages sent by
     * notifyHardwareState and notifyHardwareDisplayState.
     */
    private final Hardware mHardware;

    /**
     * Bound to this thread's looper in onLooperPrepared and null before that, so crash and
     * onDestroy need the looper to be prepared first.
     */
    Handler mTaskHandler;

    /**
     * The self-reposting step loop, kept in a field so the runnable can post itself again by
     * reference.
     */
    Runnable mTaskRunnable;

    /**
     * Guards mActiveController, mNextController and the three controller fields, which the looper
     * reads while other threads write them.
     */
    final Object mControllerLock = new Object();
    /**
     * Controller whose step runs each cycle; only the looper replaces it, by promoting
     * mNextController.
     */
    HardwareController mActiveController;
    /**
     * Pending switch request, where null means none; a later request overwrites an earlier one
     * until the looper consumes it.
     */
    HardwareController mNextController;

    private HardwareControllerConnecting mControllerConnecting;
    private HardwareControllerRunning mControllerRunning;
    private HardwareControllerFlashing mControllerFlashing;
    private BluetoothSerial mBluetoothSerial;

    /**
     * One pool per thread, handed out through getByteBufferPool and never replaced.
     */
    private final ByteBufferPool byteBufferPool = new ByteBufferPool(40, 140);

    private IncrementalRotaryEncoder mHandle;
    private IncrementalRotaryEncoder mSeat;

    private Flywheel mFlywheel;
    private ForceCalculation mForceCalculation;

    /**
     * Volatile, and also read and written through methods synchronized on this object rather than
     * on mControllerLock.
     */
    private volatile long mInstalledFirmwareVersion;
    /**
     * Parsed from the bundled asset by loadFirmwareVersion; set to 0 when reading that asset
     * fails.
     */
    private long mAvailableFirmwareVersion;

    private UsbAccessory mAccessory;
    private FTDI311XInterface mUSBInterface;
    private UsbSerialPort port;

    /**
     * Only written through setUSBisConnected and read through hasUSBConnection.
     */
    private boolean isUSBConnected = false;
    /**
     * Last state seen by logConnectionStates; null until the first state arrives.
     */
    private HardwareState prevHWState;
    /**
     * Caches current board type so we dont have to use the preference every single time.
     */
    private int currentBoardType = 0;

    private int fwSubversion = 0;
    private byte USBChargeByte = 0x00;
    private long hwConnectionStart = 0L;
    private long hwConnectionEnd = 0L;
    /**
     * Asset path of the firmware version file; loadFirmwareVersion overwrites it once the board
     * type is known.
     */
    private String FIRMWARE_VERSION = HardwareConfig.sInstance.FIRMWARE_VERSION;

    /**
     * Package-private, so only code in this package can create the thread.
     */
    HardwareThread(Hardware hardware) {
        // Custom tablets run the hardware loop at foreground priority and other devices at default
        // priority.
        super(TAG, (ErgoApplication.isCustomTablet() ? Process.THREAD_PRIORITY_FOREGROUND : Process.THREAD_PRIORITY_DEFAULT));

        mHardware = hardware;

        // Creates the encoders, flywheel and force calculation so their getters return non-null
        // even before the looper starts.
        onHardwareReset();
    }

    /**
     * Reads the persisted board type and logs its name; initializeControllers calls it when the
     * looper is prepared.
     */
    public static int loadBoardType() {
        int type;
        type = HardwareThreadStorage.loadBoardType();

        Timber.i("Configured for board type %s", HardwareRevision.BoardTypeToString(type));
        return type;
    }

    public static void persistBoardType(int boardType) {
        HardwareThreadStorage.persistBoardType(boardType);
    }

    /**
     * On the EightPro2019 path the USB-host controllers are built and currentBoardType stays 0. For
     * board type 2 or an unknown type all three controllers stay null, so callers must tolerate
     * null controllers.
     */
    private void initializeControllers() {
        mBluetoothSerial = new BluetoothSerial();

        if (ErgoApplication.isEightPro2019()) {
            mControllerConnecting = new HardwareControllerConnectingUSBSlave(this);
            mControllerRunning = new HardwareControllerRunnningUSB(this);
            mControllerFlashing = new HardwareControllerFlashingUSB(this);
        }else {
            // Cached because isV4 to isV7c and loadFirmwareVersion read this field rather than
            // storage.
            final int boardType = loadBoardType();
            this.currentBoardType = boardType;

            final String ergoID = ErgoApplication.getErgoID();

            // Only logs a mismatch; the stored board type still decides which controllers are
            // built.
            verifyBoardAndIdMatch(boardType, ergoID);

            // V3 and V4 share the Bluetooth connecting and running controllers and differ only in
            // their flasher; V5, V6 and V7c all use the USB-host controllers plus an FTDI
            // interface.
            switch (boardType) {
                case HardwareRevision.BoardType.UNKNOWN:
                    Timber.w("Severe error, no hardware detected !");
                    return;
                case HardwareRevision.BoardType.V4:
                    mControllerConnecting = new HardwareControllerConnectingBluetooth(this);
                    Timber.i("Using V4 flasher");
                    mControllerFlashing = new HardwareControlleFlashingV4Bluetooth(this);

                    mControllerRunning = new HardwareControllerRunningBluetooth(this);
                    break;
                case HardwareRevision.BoardType.V5:
                case HardwareRevision.BoardType.V6:
                case HardwareRevision.BoardType.V7c:
                    mControllerConnecting = new HardwareControllerConnectingUSBHost(this);
                    Timber.i("Using V5-V6 flasher AND controller");
                    mControllerFlashing = new HardwareControllerFlashingUSBHost(this);
                    mControllerRunning = new HardwareControllerRunnningV5USB(this);
                    // Create the custom FTDI interface
                    ErgoApplication app = ErgoApplication.getInstance();
                    // Without an application instance no FTDI interface can be built, and this
                    // exception escapes onLooperPrepared.
                    if (app == null) throw new RuntimeException("Failed to create FTDI Interface!");
                    mUSBInterface = new FTDI311XInterface(app);
                    break;
                case HardwareRevision.BoardType.V3:
                    mControllerConnecting = new HardwareControllerConnectingBluetooth(this);
                    Timber.i("Using regular flasher");
                    mControllerFlashing = new HardwareControllerFlashingBluetooth(this);

                    mControllerRunning = new HardwareControllerRunningBluetooth(this);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * A null or empty ID skips the check. IDs starting with w4 or v4 must pair with V4, and w5 or
     * v5 with V5, so an ID of "v5..." on a V4 board logs an error. Other prefixes are not checked.
     */
    private void verifyBoardAndIdMatch(int boardType, String ergoID) {
        if (ergoID == null) return;
        if (ergoID.isEmpty()) return;

        if (ergoID.startsWith("w4") || ergoID.startsWith("v4")) {
            if (boardType != HardwareRevision.BoardType.V4) {
                Timber.e("Board type and ID does not match!");
            }
        }

        if (ergoID.startsWith("w5") || ergoID.startsWith("v5")) {
            if (boardType != HardwareRevision.BoardType.V5) {
                Timber.e("Board type and ID does not match!");
            }
        }
    }

    /**
     * Posts a CrashingRunnable to run on this looper after one second.
     */
    public void crash() {
        Timber.wtf("Warning the app will crash");
        mTaskHandler.postDelayed(new CrashingRunnable(), 1000L);
    }

    /**
     * Runs on the new thread before its loop starts, so the first posted step cannot run until
     * this method, including loadFirmwareVersion, has returned.
     */
    @Override
    public void onLooperPrepared() {
        initializeControllers();

        // Make sure 'mNextController' is set to non-null
        switchToController(mControllerConnecting);

        // Bound to this thread's looper, so every step and every repost runs on the hardware
        // thread.
        mTaskHandler = new Handler(getLooper());
        Runnable runnable;
        mTaskRunnable = runnable = new Runnable() {
            @Override
            public void run() {
                // The switch is applied under the lock so that a concurrent switchToController
                // cannot replace mNextController between reading and clearing it.
                synchronized (mControllerLock) {
                    // Check if there's a soon-to-be-active controller
                    if (mNextController != null) {
                        // Release current controller
                        if (mActiveController != null)
                            mActiveController.onControlReleased();
                        // Switch
                        mActiveController = mNextController;
                        // Acquire new controller
                        mActiveController.onControlAcquired();
                        // Clearing marks the request as consumed, so later cycles keep this
                        // controller until another switch arrives.
                        mNextController = null;
                    }
                }

                // The controller is read under the lock but stepped outside it, so switch requests
                // from other threads do not wait for a slow step.
                try {
                    HardwareController controller;
                    synchronized (mControllerLock) {
                        controller = mActiveController;
                    }

                    // With no active controller nothing is reposted and the loop stops; this
                    // happens when the board type left the connecting controller null.
                    if (controller != null) {
                        controller.step();
                        // Fire function again in a while
                        mTaskHandler.postDelayed(mTaskRunnable, controller.getInterval());
                    }
                }catch (Exception ex){
                    // Any exception from a step is logged, the Bluetooth sockets are cleaned, and
                    // the loop retries after 500 ms with the same active controller.
                    Timber.e(ex,"Here while doing step !!");
                    getBluetoothSerial().cleanSockets();
                    try{
                        mTaskHandler.postDelayed(mTaskRunnable, 500);
                    }catch (Exception exx){

                    }
                }
            }
        };
        // Posting the runnable that is also held in mTaskRunnable starts the cycle, which first
        // runs once the looper's loop begins.
        mTaskHandler.post(runnable);

        // Must follow initializeControllers, because the choice of asset depends on the
        // currentBoardType set there.
        loadFirmwareVersion();
    }

    /**
     * Picks the version asset by board type: V4 and V5 share one file, V6 and V7c another, and
     * every other type uses the configured default. The first line of the asset is parsed as an
     * integer. Without an application instance nothing is read and the previous value is returned.
     */
    private long loadFirmwareVersion() {
        if (isV4() || isV5()) {
            Timber.w("Using pro firmware version ! ");
            FIRMWARE_VERSION = "arduinosketches/FirmwarePRO2019.version";
        }else if(isV6() || isV7c()){
            FIRMWARE_VERSION = "nrfDfu/FirmwareEleven.version";
        }else{
            FIRMWARE_VERSION = HardwareConfig.sInstance.FIRMWARE_VERSION;
        }
        if (ErgoApplication.getInstance() != null) {
            try {
                Timber.d("Reading firmware version from %s",FIRMWARE_VERSION);
                try (InputStream is = ErgoApplication.getInstance().getAssets().open(FIRMWARE_VERSION);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                    mAvailableFirmwareVersion = Integer.parseInt(reader.readLine());
                    Timber.i("Firmware version available: %d", mAvailableFirmwareVersion);
                }
            } catch (IOException e) {
                Timber.e("Failed to open or read from Ergo.version");
                mAvailableFirmwareVersion = 0;
            }
        }
        return mAvailableFirmwareVersion;
    }

    /**
     * May return null when the board type built no controllers.
     */
    public HardwareControllerConnecting getConnectingController() {
        synchronized (mControllerLock) {
            return mControllerConnecting;
        }
    }

    public HardwareControllerRunning getRunningController() {
        synchronized (mControllerLock) {
            return mControllerRunning;
        }
    }

    /**
     * setBoard replaces this field under the same lock, so reading under the lock returns the
     * latest flasher.
     */
    public HardwareControllerFlashing getFlashingController() {
        synchronized (mControllerLock) {
            return mControllerFlashing;
        }
    }

    /**
     * Sends the current state to the HW display state handler
     *
     * @param hardwareDisplayState
     */
    public void notifyHardwareDisplayState(HardwareDisplayState hardwareDisplayState) {
        // Pass current state to listener
        if (mHardware.getHardwareDisplayStateHandler() == null)
            return; //There is no handler active
        // The message carries the state in obj and is delivered on whichever thread owns that
        // handler.
        Message message = mHardware.getHardwareDisplayStateHandler().obtainMessage();
        message.obj = hardwareDisplayState;
        message.sendToTarget();
    }

    /**
     * Measures how long a hardware connection lasted; any exception is swallowed so that timing
     * never blocks state delivery.
     */
    public void logConnectionStates(HardwareState mState) {
        try {
            // The first state ever received initialises prevHWState; only a first CONNECTED starts
            // the timer.
            if(prevHWState == null){
                prevHWState = HardwareState.NONE;
                if (mState == HardwareState.CONNECTED) {
                    hwConnectionStart = System.currentTimeMillis();
                }
            }else {
                // CONNECTED restarts the timer, and DISCONNECTED reports the elapsed time in whole
                // seconds: a start at 1000 ms and an end at 61500 ms give 60 s. Other states only
                // update prevHWState.
                switch (mState) {
                    case CONNECTED:
                        hwConnectionStart = System.currentTimeMillis();
                        break;
                    case DISCONNECTED:
                        hwConnectionEnd = System.currentTimeMillis();
                        Timber.i("Connection lasted %d s", (hwConnectionEnd - hwConnectionStart) / 1000);
                        if (ErgoApplication.isAndroid9()) {
                            Crashlytics.log("Connected since " + ((hwConnectionEnd - hwConnectionStart) / 1000) + " s");
                        }
                        break;
                    default:
                        break;
                }
            }
            prevHWState = mState;
        }catch (Exception e){

        }
    }

    /**
     * Logs connection timing first and then forwards the state; with no handler the state is
     * dropped after an error log.
     */
    public void notifyHardwareState(HardwareState mState) {
        logConnectionStates(mState);
        // Pass current state to listener
        if (mHardware.getHardwareStateHandler() == null) {
            Timber.e("No Handler for HW State available");
            return; //There is no handler active
        }
        Message message = mHardware.getHardwareStateHandler().obtainMessage();
        message.obj = mState;
        message.sendToTarget();
    }

    /**
     * Queues a switch to the connecting controller, which may be null.
     */
    public void switchToConnectingController() {
        switchToController(getConnectingController());
    }

    /**
     * Schedules a switch to a different {@link HardwareController}.
     * The next {@link HardwareController} is active as soon as Thread execution continues.
     *
     * @param controller The {@link HardwareController} to switch to
     */
    public void switchToController(HardwareController controller) {

        // The name is only for logging. The Bluetooth running and flashing classes are tested
        // before their base types because their instances also match the broader checks.
        String controllername = "different";
        if (controller instanceof HardwareControllerRunningBluetooth) {
            controllername = "running_bt";
        }else if (controller instanceof HardwareControllerRunning) {
            controllername = "running";
        } else if (controller instanceof HardwareControllerConnecting) {
            controllername = "connecting";
        } else if (controller instanceof HardwareControllerFlashingBluetooth) {
            controllername = "flash_bt";
        } else if (controller instanceof HardwareControllerFlashing) {
            controllername = "flash";
        }
        Timber.e("Request to switch to controller %s", controllername);

        // Abort any concurrent setting of the next Controller to avoid issues.
        synchronized (mControllerLock) {
            // Overwriting a different pending request only logs a warning: the latest request
            // wins, and the earlier controller is never acquired. Passing null cancels a pending
            // switch.
            if (mNextController != null && mNextController != controller) {
                Timber.w("Switching HardwareControllers AGAIN, before last switch was performed");
            }

            // Set the switching Controller for next cycle
            mNextController = controller;
        }
    }

    /**
     * Synchronized on the thread object, which is a different lock from mControllerLock.
     */
    public synchronized long getInstalledFirmwareVersion() {
        return mInstalledFirmwareVersion;
    }

    public synchronized void setInstalledFirmwareVersion(long version) {
        mInstalledFirmwareVersion = version;

        // Persisting is skipped without an application instance, but the in-memory value is still
        // updated.
        if (ErgoApplication.getInstance() != null)
            HardwareThreadStorage.setInstalledFirmwareVersion(version);
    }

    /**
     * Goes to the current ForceCalculation; onHardwareReset replaces that object, dropping any
     * deceleration set earlier.
     */
    public void setFlywheelDeceleration(int mId, float a, float b) {
        mForceCalculation.setFlywheelDeceleration(mId, a, b);
    }

    public void disconnectBluetooth() {
        disconnectBluetooth(true);
    }

    /**
     * Closes the Bluetooth link; when restart is true it also queues the connecting controller so
     * the loop starts reconnecting.
     */
    public void disconnectBluetooth(boolean restart) {
        getBluetoothSerial().disconnect();

        if (restart) {
            switchToController(mControllerConnecting);
        }
    }

    /**
     * Replaces the encoders, flywheel and force calculation with fresh instances; callers that
     * kept references to the old ones do not see the reset.
     */
    public void onHardwareReset() {
        // Initialize members
        mHandle = new IncrementalRotaryEncoder();
        mSeat = new IncrementalRotaryEncoder();

        mFlywheel = new Flywheel();

        mForceCalculation = new ForceCalculation();
    }

    /**
     * Tears down under mControllerLock so no switch can be queued midway. Bluetooth is
     * disconnected, and USB boards also destroy their running and connecting controllers. The
     * thread is then interrupted and both controller slots are cleared. Afterwards pending steps
     * are removed and the looper quits.
     */
    public void onDestroy() {
        Timber.tag("FTDI").w("Destroy by hardware thread");
        synchronized (mControllerLock) {
            getBluetoothSerial().disconnect();

            if (ErgoApplication.isEightPro2019() || isV5() || isV6() || isV7c()){
                try {
                    // A failure while destroying the running controller is logged, so the
                    // connecting controller is still destroyed.
                    HardwareController r = getRunningController();
                    if(r!=null){
                        r.onDestroy();
                    }
                }catch (Exception e){
                    Timber.e(e,"Failed to terminate Running controller!");
                }
                HardwareController c = getConnectingController();
                if(c!=null){
                    c.onDestroy();
                }
            }
            try {
                this.interrupt();
            } catch (Exception ex) {
                Timber.e(ex, "Error interrupting current thread ! ");
            }
            // Cleared so that a step running before the callbacks are removed finds no controller
            // and does not repost.
            mNextController = null;
            mActiveController = null;
        }

        // Remove any pending commands
        mTaskHandler.removeCallbacksAndMessages(null);

        // Quit thread and leave it alone
        Timber.d("%s exited with result %b", TAG, quitSafely());
    }

    /**
     * Bluetooth boards drop their link and queue a reconnection, which V5, V6 and V7c skip. On
     * EightPro2019 devices the USB serial port is also closed if one was set.
     */
    public void disconnect() {
        if (currentBoardType != HardwareRevision.BoardType.V5 && currentBoardType != HardwareRevision.BoardType.V6 && currentBoardType != HardwareRevision.BoardType.V7c) {
            disconnectBluetooth();
        }
        if (ErgoApplication.isEightPro2019()) {
            if (port != null) {
                try {
                    port.close();
                } catch (IOException e) {
                    Timber.d(e,"Error ");
                }
            }
        }
    }

    public void setBoard(int boardType) {
        setBoard(boardType, true);
    }

    /**
     * Acts only when the type differs from the cached one. Only the flashing controller is swapped
     * in place, and V3 or other types keep the current flasher. The connecting and running
     * controllers stay until the app restarts, which happens when reboot is true.
     */
    public void setBoard(int boardType, boolean reboot) {
        Timber.w("Switching to board %s", HardwareRevision.BoardTypeToString(boardType));

        synchronized(mControllerLock){

            if (boardType != currentBoardType) {
                if (boardType == HardwareRevision.BoardType.V4) {
                    mControllerFlashing = new HardwareControlleFlashingV4Bluetooth(this);
                }
                if (boardType == HardwareRevision.BoardType.V5) {
                    mControllerFlashing = new HardwareControllerFlashingUSBHost(this);
                }
                if (boardType == HardwareRevision.BoardType.V6 || boardType == HardwareRevision.BoardType.V7c) {
                    mControllerFlashing = new HardwareControllerFlashingUSBHost(this);
                }

                currentBoardType = boardType;
                persistBoardType(boardType);

                // Save selected board to preferences, then ask for an app restart
                if (reboot) {
                    // Restart the app if reboot flag is set
                    ErgoApplication.restartApp("board_version_changed", false);
                }else{
                    Timber.i("We simply changed the flash controller here ! ");
                }
            }
        }
    }

    /**
     * True for the three USB-host board types, judged by the cached currentBoardType.
     */
    public boolean isUSBVersion(){
        if(this.isV5() || this.isV6() || this.isV7c()){
            return true;
        }
        return false;
    }

    public void setUSBChargeByte(byte res) {
        this.USBChargeByte = res;
        Timber.d("Received USB Control %X", USBChargeByte);
    }

    /**
     * Each call builds a new PowerSaveController and queues it; disablePowerSaving switches back
     * to the connecting controller.
     */
    public void enablePowerSaving() {
        switchToController(new PowerSaveController(this));
    }

    public void disablePowerSaving() {
        switchToController(getConnectingController());
    }

    /**
     * This and the motor test methods below delegate to the running controller, which is null for
     * boards that built none.
     */
    public void stopMeasurementMode() {
        getRunningController().stopMeasurementMode();
    }

    public void startMeasurementMode(int resolution){
        getRunningController().startMeasure(resolution);
    }

    public void startMotorTestMode(int percent) {
        getRunningController().startMotorPIDTest(percent);
    }

    public void startMotorPWMFullTest() {
        getRunningController().startMotorPWMFullTest();
    }

    public void startMotorPWMUpTest() {
        getRunningController().startMotorPWMUpTest();
    }

    public void startMotorPWMDownTest() {
        getRunningController().startMotorPWMDownTest();
    }

    public long getAvailableFirmwareVersion() {
        return mAvailableFirmwareVersion;
    }

    public BluetoothSerial getBluetoothSerial() {
        return mBluetoothSerial;
    }

    public ByteBufferPool getByteBufferPool() {
        return byteBufferPool;
    }

    /**
     * Returns 0 whatever the board or link.
     */
    public int getConnectionType(){
        return 0;
    }

    /**
     * @return The type of board
     */
    public int getCurrentBoardType(){
        // Cached value; on EightPro2019 devices it stays at its initial 0 unless setBoard changes
        // it.
        return this.currentBoardType;
    }

    public Flywheel getFlywheel() {
        return mFlywheel;
    }

    public ForceCalculation getForceCalculation() {
        return mForceCalculation;
    }

    public int getFwSubversion() {
        return this.fwSubversion;
    }

    public IncrementalRotaryEncoder getHandle() {
        return mHandle;
    }


    public Hardware getHardware() {
        return mHardware;
    }

    public IncrementalRotaryEncoder getSeat() {
        return mSeat;
    }

    public UsbAccessory getUSBAccessory() {
        return mAccessory;
    }

    public byte getUSBChargeByte() {
        return this.USBChargeByte;
    }

    public FTDI311XInterface getUSBInterface() {
        return mUSBInterface;
    }

    public UsbSerialPort getUSBPort() {
        return port;
    }

    public boolean hasUSBConnection() {
        return this.isUSBConnected;
    }

    /**
     * These checks compare against the cached currentBoardType, so they reflect a setBoard call at
     * once.
     */
    public boolean isV4() {
        return this.currentBoardType == HardwareRevision.BoardType.V4;
    }

    public boolean isV5(){
        return this.currentBoardType == HardwareRevision.BoardType.V5;
    }

    public boolean isV6(){
        return this.currentBoardType == HardwareRevision.BoardType.V6;
    }

    public boolean isV7c(){
        return this.currentBoardType == HardwareRevision.BoardType.V7c;
    }

    public void setFwSubversion(int subV) {
        this.fwSubversion = subV;
    }

    /**
     * This overload stores a USB accessory, separate from the serial port set by the other
     * overload.
     */
    public void setUSBPort(UsbAccessory mAccessory) {
        this.mAccessory = mAccessory;
    }

    /**
     * disconnect closes the stored port on EightPro2019 devices.
     */
    public void setUSBPort(UsbSerialPort port) {
        this.port = port;
    }

    public void setUSBisConnected(boolean connected) {
        this.isUSBConnected = connected;
    }
}
