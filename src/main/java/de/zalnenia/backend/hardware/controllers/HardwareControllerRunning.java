/*
 * Runs the live link to the hardware board: each step reads from the transport, drains the
 * outbound command queue, watches for a lost sign of life, sends periodic pings and drives the
 * FTMS loop. Outbound commands are queued as MessageDown objects, and the queue's sender lambda
 * hands them to send, which HDLC-encodes them and passes them to the subclass's write. Inbound
 * bytes are decoded by HDLCDecoder into frames for MessageUpHandler, and each frame buffer goes
 * back to the shared pool. Taking control resets the board, clears the queue and starts firmware
 * verification, which repeats version requests until handleInstalledVersionNumber is called or ten
 * seconds pass. The nested classes collect motor test samples, turn them into summary figures and
 * write CSV files.
 */
package de.zalnenia.backend.hardware.controllers;

import android.os.Handler;
import android.util.Log;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareReset;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.config.MotorDirection;
import de.zalnenia.backend.hardware.messages.MessageUpHandler;
import de.zalnenia.backend.hardware.messages.MessageUpHandlerEleven;
import de.zalnenia.backend.hardware.messages.MotorRangeCompletedEvent;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.tools.ByteBufferPool;
import de.zalnenia.backend.tools.HDLCDecoder;
import de.zalnenia.backend.tools.HDLCEncoder;
import de.zalnenia.utils.MotorTestFiles;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Subclasses supply the transport through read, write and the timeout and error hooks, and this
 * class keeps the protocol state. getInterval reports 10 ms as the step period.
 */
public abstract class HardwareControllerRunning extends HardwareController {

    public static final String TAG = "HardwareControllerR...";

    /**
     * Milliseconds step waits for a version reply before it ends verification, here 10 000 ms. The
     * field is static and not final, so changing it affects every instance.
     */
    protected static int FIRMWARE_VERIFY_TIMEOUT = 10 * 1000;
    /**
     * send calls onWriteError only once sendError exceeds this value, so with 3 the hook runs on
     * the fourth consecutive failed write.
     */
    protected static byte MAX_WRITE_ERROR_COUNT = 3;
    /**
     * step calls onReadError when receiveError reaches this value, so with 3 the hook runs on the
     * third consecutive failing step. This uses >= while the write path uses >.
     */
    protected static byte MAX_RECEIVE_ERROR = 3;

    /**
     * Milliseconds without a sign of life before step treats the link as lost. The check only runs
     * once mLastSignOfLife is non-zero and verification has ended.
     */
    protected static final long SIGN_OF_LIFE_TIMEOUT = 8000;
    /**
     * Minimum gap in milliseconds between two pings; step starts a new ping period only when more
     * than this has passed.
     */
    protected static final short PING_INTERVAL = 1000;

    /**
     * Ping counter that step increments once per ping period and sets back to 0 when it passes 32.
     * Starting at 0, the pings carry 1, 2, ..., 32, then 0, so 33 values repeat in a cycle and the
     * byte never overflows.
     */
    protected byte mLastPingIndex;
    protected long mLastPingMillis;

    /**
     * Outbound command queue. All command setters below only add to it, and its sender lambda
     * routes every message through send.
     */
    protected MessageDownQueue mMessageDownQueue;
    protected MessageUpHandler mMessageUpHandler;

    /**
     * Set back to false at the start of every ping period in step.
     */
    protected boolean sof_sent = false;
    /**
     * Set by onControlReleased and cleared by onControlAcquired. While it is true, send writes
     * nothing and returns false.
     */
    private final AtomicBoolean isBlocked = new AtomicBoolean(false);

    // Error handling
    private byte receiveError = 0;
    /**
     * Consecutive write failures since the last successful write; the field above counts
     * consecutive failing steps. Both go back to 0 after a success or after their error hook has
     * run.
     */
    private byte sendError = 0;

    /**
     * Builds the outbound queue, picks the inbound handler variant and wires the HDLC decoder to
     * that handler through the buffer pool taken from the thread.
     */
    public HardwareControllerRunning(HardwareThread thread) {
        super(thread);

        // Routing the queue through send means every queued message gets the blocking check, HDLC
        // framing and write-error counting.
        mMessageDownQueue = new MessageDownQueue(buffer -> send(buffer.array()));

        // On hardware where isEightEleven is true, inbound frames go to MessageUpHandlerEleven;
        // otherwise they go to the base MessageUpHandler. Both share the same queue so they can
        // queue replies.
        if(!ErgoApplication.isEightEleven()) {
            mMessageUpHandler = new MessageUpHandler(this, mMessageDownQueue);
        } else {
            mMessageUpHandler = new MessageUpHandlerEleven(this, mMessageDownQueue);
        }

        // Must be assigned before the decoder is built, because the pool is passed to the decoder
        // and is also used by the frame callback.
        dataPool = thread.getByteBufferPool();
        // Each decoded frame goes to the message handler. Exceptions from the handler are logged
        // here and do not reach the caller of the decoder.
        mHDLCDecoder = new HDLCDecoder((data, len) -> {
            try {
                mMessageUpHandler.handle(data, len);
            } catch(Exception e) {
                Timber.e(Log.getStackTraceString(e));
            } finally {
                // The release sits in finally, so the frame buffer returns to the pool even when
                // the handler throws; without it the pool would lose a buffer on every failing
                // frame.
                dataPool.release(data);
            }
        }, 128, dataPool);

        mHDLCEncoder = new HDLCEncoder();
    }

    /**
     * Timestamp of the last sign of life, or 0 when none has been seen since control was acquired.
     * A value of 0 turns off the timeout check in step, and isConnected then returns false.
     */
    private long mLastSignOfLife;
    /**
     * Wall-clock milliseconds of the most recent onControlAcquired call, open to subclasses.
     */
    protected long onControlAcquiredTimestamp = 0;

    /**
     * Starts a fresh session. Sending is unblocked first so the version request queued by
     * startFirmwareVerification can go out. The sign of life is set to 0 so a timestamp from an
     * earlier session cannot set off an immediate timeout.
     */
    @Override
    public void onControlAcquired() {
        onControlAcquiredTimestamp = System.currentTimeMillis();
        isBlocked.set(false);
        new HardwareReset().perform();
        mLastSignOfLife = 0;
        // The queue is cleared before verification starts. In the reverse order the version
        // request would be dropped together with the stale commands.
        mMessageDownQueue.clearQueue();
        startFirmwareVerification();
    }

    /**
     * After this call, every send attempt returns false without writing until onControlAcquired
     * runs again. Messages already queued are not removed here.
     */
    @Override
    public void onControlReleased() {
        Timber.e("The running controller is no longer the active Controller !!!!");
        isBlocked.set(true);
    }

    /**
     * True while firmware verification runs. In that phase step reports VERIFYING, repeats version
     * requests and skips the sign-of-life timeout.
     */
    private boolean mVerifyingFirmware;
    private long mVerifyingFirmwareBegin;
    private long mVerifyingFirmwareLastRequestMillis;

    @Override
    public long getInterval() {
        return 10;
    }

    /**
     * send logs only the first write failure; no line in this class sets this back to false, so
     * later failures are counted but not logged.
     */
    boolean loggedOnce = false;

    private long firmwareVersionLoggedTimestamp = 0;

    /**
     * Per-tick work in this order: report the state and drive verification, read, flush the queue,
     * check the sign-of-life timeout, ping, then the FTMS loop. Any exception before the FTMS part
     * skips the remaining steps for this tick.
     */
    @Override
    public void step() {

        // Without an application instance the whole step is skipped, including the read and the
        // queue flush.
        if (ErgoApplication.getInstance()== null){
            return;
        }
        // Update mVerifyingFirmware UI

        if (mVerifyingFirmware) {
            // The hardware state is sent on every step: VERIFYING during verification and RUNNING
            // otherwise.
            mThread.notifyHardwareState(HardwareState.VERIFYING);
            // After FIRMWARE_VERIFY_TIMEOUT without a version reply, verification ends.
            // handleInstalledVersionNumber has not run, so the firmware is not marked up to date,
            // and from the next step on the state is RUNNING and the timeout check is active.
            if (System.currentTimeMillis() - mVerifyingFirmwareBegin > FIRMWARE_VERIFY_TIMEOUT) {
                Timber.v("No response to version number request, flashing firmware");
                checkIfThisInstallHasBeenTriedBefore(mThread.getAvailableFirmwareVersion());
                Timber.v("Blocked firmware update - installed it before....");
                mVerifyingFirmware = false;
            }
            // Re-sends the version request when none has been stamped (0) or the last one is more
            // than 1000 ms old. This check also runs in the same step in which the timeout ended
            // verification.
            if (mVerifyingFirmwareLastRequestMillis == 0
                    || System.currentTimeMillis() - mVerifyingFirmwareLastRequestMillis > 1000L) {
                // send until we get a response
                Timber.v("Sending periodic version number request");
                sendVersionNumberRequest();
            }
        } else {
            mThread.notifyHardwareState(HardwareState.RUNNING);
        }

        // Firmware verification done, continue with business as usual

        try {
            // Exceptions from read, and also from the queue update, the timeout handling and the
            // ping code below, all land in the outer catch and count as receive errors.
            read();
            // Reached only after read returns without throwing, so a single good read clears the
            // run of failures.
            receiveError = 0;  // only reset error count if we successfully recover from a previous read error by reading again.

            // Package-private hook that always returns true here; a subclass in this package can
            // override it to hold back the queue.
            if (proceedWithSendingData()) {
                mMessageDownQueue.update();
            }

            // Example: last sign of life at 100 000 ms and a step at 108 001 ms gives 108 001 >
            // 108 000. The controller then reports the connection as lost, calls onTimeout,
            // reports DISCONNECTED and hands control to the connecting controller.
            if (!mVerifyingFirmware) {
                if (mLastSignOfLife != 0 && System.currentTimeMillis() > mLastSignOfLife + SIGN_OF_LIFE_TIMEOUT) {
                    Timber.e("Timeout - delta time is %d", System.currentTimeMillis() - mLastSignOfLife);
                    mThread.notifyHardwareDisplayState(new HardwareDisplayState.ConnectionLost("Timeout"));
                    onTimeout();
                    mThread.notifyHardwareState(HardwareState.DISCONNECTED);
                    mThread.switchToController(mThread.getConnectingController());
                }
            }

            // Example: last ping at 5 000 ms; a step at 6 000 does nothing and a step at 6 001
            // starts a new period, stamps 6 001 and advances the index.
            if (System.currentTimeMillis() > mLastPingMillis + PING_INTERVAL) {
                mLastPingMillis = System.currentTimeMillis();
                sof_sent = false;
                mLastPingIndex++;
                // When the index wraps, the UI gets a fresh ConnectionEstablished notice carrying
                // the connecting controller's MAC address. This happens once every 33 ping
                // periods, so at least about 33 seconds apart.
                if (mLastPingIndex > 32) {
                    mLastPingIndex = 0;
                    mThread.notifyHardwareDisplayState(new HardwareDisplayState.ConnectionEstablished(ErgoApplication.getHardware().getBackgroundThread().getConnectingController().getMacAddress()));
                }

                // When pings are blocked, the index and the period timer still advance; only the
                // Ping message is left out.
                if(!ErgoApplication.shouldBlockPing()) {
                    mMessageDownQueue.add(new MessageDown.Ping(mLastPingIndex));
                }
            }

            // FTMS loop implementation
            try {
                // The FTMS handler queues its own messages. Its own catch keeps its failures out
                // of the receive-error count.
                getThread().getHardware().getFTMSHandler().onLoop(mMessageDownQueue);
            } catch (Exception e){
                Timber.e(e, "error in ftms feature impl!");
            }

        } catch (Exception e) {
            // The count covers consecutive failing steps. On the third one onReadError runs and
            // the count restarts at 0, so a steady fault calls the hook on every third step.
            Timber.d(e, "Implementation error in HwRunning");
            receiveError++;
            if ( receiveError >= MAX_RECEIVE_ERROR) {
                onReadError(e);
                receiveError = 0;
            }
        }
    }

    /**
     * Both helpers hand control to another controller of the same thread, which leads to this
     * controller's onControlReleased.
     */
    protected void switchToConnectingController() {
        mThread.switchToController(mThread.getConnectingController());
    }

    protected void switchToFlashController() {
        mThread.switchToController(mThread.getFlashingController());
    }

    /**
     * Compiles an EraseCommand with argument 0 and returns the raw frame array. This path skips
     * the queue, the HDLC encoder and the blocking check.
     */
    public byte[] getResetSignal() {
        ByteBuffer buffer =  new MessageDown.EraseCommand().compile((byte) 00);
        return buffer.array();
    }

    /**
     * Hook for subclasses; the base class always reports a valid connection state.
     */
    public boolean hasInvalidConnectionState(){
        return false;
    }

    boolean proceedWithSendingData(){
        return  true;
    }

    /**
     * Returns false when sending is blocked or the write threw, and true after a successful write.
     * Write failures are counted and never passed on to the caller.
     */
    boolean send(byte[] data) {

        if (isBlocked.get()) {
            Timber.d("Sending data is blocked!");
            return false;
        }

        // The transport always receives HDLC-framed bytes. The data passed in is the unframed
        // compiled message from the queue.
        final byte[] encodedData = mHDLCEncoder.encode(data);

        try {
            write(encodedData);
            sendError = 0;  // only reset error count if we successfully recover from a previous write error by writing again.
        } catch (Exception e) {
            // An IOException is logged as a transport disconnect warning and other exceptions as
            // errors, but only for the first failure of this object's life.
            if (!loggedOnce) {
                if(e instanceof IOException) {
                    Timber.w("Transport disconnected while sending to Hardware: %s", e.getMessage());
                } else {
                    Timber.e(e, "Failed to send to Hardware: ");
                }
                loggedOnce = true;
            }
            sendError++;

            // With MAX_WRITE_ERROR_COUNT 3, failures 1 to 3 are only counted, the fourth calls
            // onWriteError and resets the count, so the hook runs on every fourth consecutive
            // failure.
            if ( sendError > MAX_WRITE_ERROR_COUNT) {
                onWriteError(e);
                sendError = 0;
            }
            return false;
        }

        return true;
    }

    /**
     * Shows the verifying state with the firmware version the thread has on offer, queues a first
     * version request, and starts the timeout clock.
     */
    public void startFirmwareVerification() {
        mThread.notifyHardwareDisplayState(new HardwareDisplayState.FirmwareFlashingState
                ("Verifying firmware", mThread.getAvailableFirmwareVersion()));

        Timber.d("Sending version number request to verify firmware");
        sendVersionNumberRequest();
        mVerifyingFirmware = true;
        // This overwrites the stamp just set by sendVersionNumberRequest with 0, so the first step
        // after this call queues a second request at once. Later requests follow about every
        // second.
        mVerifyingFirmwareLastRequestMillis = 0;
        mVerifyingFirmwareBegin = System.currentTimeMillis();
    }

    /**
     * Returns true only when the application instance exists and the given version equals the
     * stored value from HardwareStorage.getPrefKeyTo; otherwise it returns false.
     */
    private boolean checkIfThisInstallHasBeenTriedBefore(long version) {
        ErgoApplication globals = ErgoApplication.getInstance();
        if (globals == null) {
            return false;
        }

        if(version == HardwareStorage.getPrefKeyTo()){
            return true;
        }

        return false;
    }

    /**
     * Ends verification on a version reply: the thread stores the installed version, step stops
     * reporting VERIFYING and starts the sign-of-life check, and the hardware is flagged as having
     * up-to-date firmware.
     */
    public void handleInstalledVersionNumber(long version) {
        // firmware is up to date!
        mThread.setInstalledFirmwareVersion(version);
        mVerifyingFirmware = false;
        markFirmwareUpToDate();
    }

    private void markFirmwareUpToDate() {
        mThread.getHardware().setFirmwareUpToDate(true);
    }

    /**
     * Queues the command only; nothing is written here, and the queue sends through the lambda
     * given in the constructor. The other command setters below work the same way.
     */
    public void changeUSBChargeControl(byte usbChargeControlByte) {
        Timber.i("Sending USB control command %02X", usbChargeControlByte);
        final MessageDown.USBChargeControlCommand command = new MessageDown.USBChargeControlCommand(usbChargeControlByte);
        mMessageDownQueue.add(command);
    }

    /**
     * The stamp set here is what step's one-second resend throttle compares against during
     * verification.
     */
    public void sendVersionNumberRequest() {
        final MessageDown.VersionNumber msg = new MessageDown.VersionNumber();
        mMessageDownQueue.add(msg);
        mVerifyingFirmwareLastRequestMillis = System.currentTimeMillis();
    }

    /**
     * Only the pitch is logged, while both pitch and speed go into the ICVT message.
     */
    public void setICVT(float pitchInMM, float speed) {
        Timber.i("setICVT to: %f", pitchInMM);
        MessageDown.ICVT msg = new MessageDown.ICVT(pitchInMM, speed);
        mMessageDownQueue.add(msg);
    }

    public void upgradeMotorCalibration(boolean max){
        MessageDown.DC_CalibratationUpgrade msg = new MessageDown.DC_CalibratationUpgrade(max);
        mMessageDownQueue.add(msg);
    }

    public void startMotorTst(boolean start){
        MessageDown.StartMotorsTesting msg = new MessageDown.StartMotorsTesting(start);
        mMessageDownQueue.add(msg);
    }

    public void configureBoardBluetooth(boolean enable){
        MessageDown.BoardBluetooth_Command msg = new MessageDown.BoardBluetooth_Command(enable);
        mMessageDownQueue.add(msg);
    }

    public void configureBoardBluetoothName(String name){
        MessageDown.BoardBluetooth_ReName_Command msg = new MessageDown.BoardBluetooth_ReName_Command(name);
        mMessageDownQueue.add(msg);
    }

    /**
     * Only the max branch queues anything; a call with false only logs a warning.
     */
    public void setMotorCalibration(boolean max) {
        if (max) {
            final MessageDown.DC_CalibrateMax msg = new MessageDown.DC_CalibrateMax();
            mMessageDownQueue.add(msg);
        } else {
            // not implemented
            Timber.w("Tried to calibrate min value, which is not implemented!");
        }
    }

    /**
     * Unlike setMotorCalibration, this queues the calibration target as an explicit value.
     */
    public void setMotorCalibrationTo(int max) {
        final MessageDown.DC_MotoCalibrateByValue msg = new MessageDown.DC_MotoCalibrateByValue(max);
        mMessageDownQueue.add(msg);

    }

    /**
     * The sign picks the command and the magnitude is the step count. For example -5 queues
     * DC_StepOut(5), and 0 or 5 queue DC_StepIn. Math.abs(Integer.MIN_VALUE) stays negative, so
     * that one input reaches DC_StepOut as a negative count.
     */
    public void setMotorMovement(int stepSize) {
        if (stepSize < 0){
            mMessageDownQueue.add(new MessageDown.DC_StepOut(Math.abs(stepSize)));
        } else {
            mMessageDownQueue.add(new MessageDown.DC_StepIn(stepSize));
        }
    }

    public void setStepperMicroSteps(int microSteps, float rpm){
        mMessageDownQueue.add(new MessageDown.StepperMicroSteps(microSteps, rpm));
    }

    public void setStepperDirection(MotorDirection direction, float rpm){
        mMessageDownQueue.add(new MessageDown.StepperDirection(direction, rpm));
    }

    /**
     * Queues the calibration with its enable flag true; clearCalibration below sends the same
     * message with 0 and false.
     */
    public void setCalibration(int minPos) {
        Timber.i("setCalibration to min pos: %d", minPos);
        MessageDown.ICVTCalibration m = new MessageDown.ICVTCalibration(minPos, true);
        mMessageDownQueue.add(m);
    }

    /**
     * Clears the app-side calibration data first, then queues the board-side clear.
     */
    public void clearCalibration(String reason, boolean reportAsCrash) {
        Timber.i("clearCalibration");
        ErgoApplication.clearCalibrationData(reason, reportAsCrash);
        MessageDown.ICVTCalibration m = new MessageDown.ICVTCalibration(0, false);
        mMessageDownQueue.add(m);
    }

    /**
     * resetBoard and immediatelyRestartBoard both queue their command instead of writing at once.
     * They differ only in the message type.
     */
    public void resetBoard() {
        Timber.i("resetBoard");
        MessageDown.ResetCommand c = new MessageDown.ResetCommand();
        mMessageDownQueue.add(c);
    }

    public void immediatelyRestartBoard() {
        Timber.w("resetBoard COMMAND NOW ");
        final MessageDown.ResetImmediateCommand cmd = new MessageDown.ResetImmediateCommand();
        mMessageDownQueue.add(cmd);
    }

    public void eraseBoard() {
        MessageDown.EraseCommand c = new MessageDown.EraseCommand();
        mMessageDownQueue.add(c);
    }

    /**
     * A call that moves the value from 0 to non-zero marks the session as verified: on the USB
     * variant with an interface present, onVerifiedActivity runs. It runs only once per session,
     * because onControlAcquired sets the value back to 0, and passing 0 also turns off the timeout
     * check.
     */
    public void setLastSignOfLife(long lastSignOfLife) {
        if(mLastSignOfLife == 0 && lastSignOfLife != 0) {
            // we now got into connection mode.
            if(getThread() != null && getThread().isUSBVersion() && getThread().getUSBInterface() != null) {
                getThread().getUSBInterface().onVerifiedActivity();
            }
        }
        mLastSignOfLife = lastSignOfLife;
    }

    public void configureBoard() {
        MessageDown.ConfigureCommand c = new MessageDown.ConfigureCommand();
        mMessageDownQueue.add(c);
    }

    /**
     * kTimeout is in seconds. Example: a sign of life 1 500 ms ago gives true for kTimeout 2, and
     * 2 500 ms ago gives false. While mLastSignOfLife is 0, dt is the whole epoch time, so the
     * result is false.
     */
    public boolean isConnected(int kTimeout) {
        long dt = System.currentTimeMillis() - mLastSignOfLife;
        return dt < kTimeout * 1000L;
    }

    /**
     * Same as isConnected(2): true when a sign of life was seen within the last 2 000 ms.
     */
    public boolean isConnected() {
        return isConnected(2);
    }

    /**
     * Passed straight to the inbound handler, which delivers the hardware samples.
     */
    public void setHardwareSampleHandler(Handler hardwareSampleHandler) {
        mMessageUpHandler.setHardwareSampleHandler(hardwareSampleHandler);
    }

    @Override
    public void onDestroy() {
        Timber.w("Destroying HW Running");
    }

    /**
     * Exceptions thrown by read are counted by step towards onReadError.
     */
    protected abstract void read() throws Exception;

    /**
     * Receives frames that are already HDLC-encoded; exceptions are counted by send towards
     * onWriteError.
     */
    protected abstract void write(byte[] data) throws Exception;

    /**
     * Called by step after the ConnectionLost notice and before the switch to the connecting
     * controller.
     */
    protected abstract void onTimeout();

    protected abstract void onReadError(Exception e);

    protected abstract void onWriteError(Exception e);

    public void forceStepUp() {
        mMessageDownQueue.add(new MessageDown.ForceStepperUp());
    }

    public void forceStepDown() {
        mMessageDownQueue.add(new MessageDown.ForceStepperDown());
    }

    public void setResistanceLevel(byte level) {
        Timber.i("Set resistance level %d", level);
        mMessageDownQueue.add(new MessageDown.ResistanceLevelRequest(level));
    }

    /**
     * Does nothing unless isEightEleven is true. Because byte is signed, the check only rejects
     * 101 to 127; values from -128 to 100 are queued.
     */
    public void setResInRange(byte resistance) {
        // NOT FOR   8/8 V2
        if (!ErgoApplication.isEightEleven()) {
            return;
        }

        if (resistance > 100){
            throw new IllegalArgumentException("Resistance Range is 0 to 100!");
        }

        Timber.i("Set resistance %d", resistance);
        mMessageDownQueue.add(new MessageDown.ResInRangeCMD(resistance));
    }

    /// Not for   8/8 V2
    public int postResistanceTableUpdate(byte[][][] dynArray, int resLevel) {
        // setup up table of the values
        int pos = resLevel-1;
        // Sends resistance table rows A and B for one resistance level in chunks of at most 47
        // bytes and returns the number of messages queued. resLevel counts from 1; 0 or negative
        // values use row 0.
        if (pos < 0)
            pos = 0;

        // Table 0 supplies row A and table 1 row B. A resLevel past the last row throws
        // ArrayIndexOutOfBoundsException before anything is queued.
        byte[] dynA = dynArray[0][pos];
        byte[] dynB = dynArray[1][pos];

        // The loop computes ceil(length / 47) with a minimum of 1. Example: length 100 goes 100,
        // 53, 6, -41, giving 3 chunks; length 0 still gives one chunk of length 0.
        int numberOfChunks = dynA.length;
        int chunkCount = 0;
        // Chunks ....
        do {
            chunkCount++;
            numberOfChunks = numberOfChunks - 47;
        } while (numberOfChunks > 0);

        ArrayList<MessageDown.ArrayUpdate> messages = new ArrayList<>();

        // Offsets and lengths are held in bytes, so any value above 127 wraps to a negative
        // number, for example an offset of 141 becomes -115.
        byte offset = 0;
        byte chunkOffset = 0;
        byte chunkLength = (byte) Math.min(dynA.length, 47);

        // For length 100: chunk 0 has offset 0 and length 47, chunk 1 has offset 47 and length 47,
        // chunk 2 has offset 94 and length 6. offset and chunkOffset are equal each time an
        // ArrayUpdate is built.
        for (int i = 0; i < chunkCount; i++) {
            // wrap up a new message...
            final MessageDown.ArrayUpdate au =
                    new MessageDown.ArrayUpdate(MessageDown.ArrayUpdate.TABLE_ID.DYNAMIC_PARAMS_A, (byte) pos, offset, chunkLength, dynA, chunkOffset);
            chunkOffset = (byte) (offset + chunkLength);
            chunkLength = (byte) Math.min(dynA.length - chunkOffset, 47);
            messages.add(au);
            offset = chunkOffset;
        }

        // Table B is chunked the same way, with its own count and offsets starting again at 0.
        numberOfChunks = dynB.length;
        chunkCount = 0;
        // Chunks ....
        do {
            chunkCount++;
            numberOfChunks = numberOfChunks - 47;
        } while (numberOfChunks > 0);

        offset = 0;
        chunkOffset = 0;
        chunkLength = (byte) Math.min(dynB.length, 47);

        for (int i = 0; i < chunkCount; i++) {
            final MessageDown.ArrayUpdate au =
                    new MessageDown.ArrayUpdate(MessageDown.ArrayUpdate.TABLE_ID.DYNAMIC_PARAMS_B, (byte) pos, offset, chunkLength, dynB, chunkOffset);
            chunkOffset = (byte) (offset + chunkLength);
            chunkLength = (byte) Math.min(dynB.length - chunkOffset, 47);
            messages.add(au);
            offset = chunkOffset;
        }

        // All A chunks are queued before any B chunk. For example, rows of 100 and 60 bytes give 3
        // + 2 = 5 messages, and 5 is returned.
        for (MessageDown.ArrayUpdate m : messages) {
            mMessageDownQueue.add(m);
        }

        return messages.size();
    }

    public void enterSyncMode() {
        MessageDown.SyncCommand command = new MessageDown.SyncCommand();
        mMessageDownQueue.add(command);
    }

    /**
     * The same value fills both value parameters of the command; the flag selects the accel
     * variant.
     */
    public void sendAccelFilterData(float value, boolean accel) {
        MessageDown.PID_AccelFilterUpdateCommand msg = new MessageDown.PID_AccelFilterUpdateCommand(accel, value, value);
        mMessageDownQueue.add(msg);
    }


    public void sendPIDData(float kp, float ki,  float kd) {
        MessageDown.PID_MotorUpdateCommand msg = new MessageDown.PID_MotorUpdateCommand(kp, ki, kd);
        mMessageDownQueue.add(msg);
    }


    public void stopSpeedControlMode(){
        Timber.i("Stopping Speed mode");
        MessageDown.SpeedTestControlMessage msg = MessageDown.SpeedTestControlMessage.stopMode();
        mMessageDownQueue.add(msg);
    }

    public void startStepUp(int rpmLow, int rpmHigh, float accel) {
        Timber.i("Starting Speed mode - SINGLE STEP from %d to %d range at speed %.2f", rpmLow, rpmHigh, accel);
        MessageDown.SpeedTestControlMessage msg = MessageDown.SpeedTestControlMessage.startStepUp(rpmLow, rpmHigh, accel);
        mMessageDownQueue.add(msg);

    }

    public void startStepDown(int rpmLow, int rpmHigh, float accel) {
        // The log shows the range as high to low, but the factory receives rpmLow and rpmHigh in
        // the same order as the other start methods.
        Timber.i("Starting Speed mode - SINGLE STEP from %d to %d range at speed %.2f", rpmHigh, rpmLow, accel);
        MessageDown.SpeedTestControlMessage msg = MessageDown.SpeedTestControlMessage.startStepDown(rpmLow, rpmHigh, accel);
        mMessageDownQueue.add(msg);
    }

    public void startStepUpDown(int rpmLow, int rpmHigh, float accel) {
        Timber.i("Starting Speed mode - MULTI STEP from %d to %d range at speed %.2f", rpmLow, rpmHigh, accel);
        MessageDown.SpeedTestControlMessage msg = MessageDown.SpeedTestControlMessage.startStepUpDown(rpmLow, rpmHigh, accel);
        mMessageDownQueue.add(msg);
    }

    public void startLoop(int rpm_distance, int rpm_fast, float accel) {
        Timber.i("Starting Speed mode - CONTINUOUS MODE from %d to %d range at speed %.2f", rpm_distance, rpm_fast, accel);
        MessageDown.SpeedTestControlMessage msg = MessageDown.SpeedTestControlMessage.startLoop(rpm_distance, rpm_fast, accel);
        mMessageDownQueue.add(msg);
    }

    /**
     * The SpeedPIDAdjustmentMessage constructor takes max_accel before max_speed_rpm, the opposite
     * of this method's parameter order.
     */
    public void changePID(float p, float i, float d, float max_speed_rpm, float max_accel, int posPWM, int negPWM) {
        Timber.i("Updating Speed mode - PID CHANGE P=%.2f;I=%.2f,D=%.2f, max_speed=%.2f, accel=%.2f", p, i, d, max_speed_rpm, max_accel);
        MessageDown.SpeedPIDAdjustmentMessage msg = new MessageDown.SpeedPIDAdjustmentMessage(p, i, d, max_accel, max_speed_rpm, posPWM, negPWM);
        mMessageDownQueue.add(msg);
    }


    /**
     * Immutable x/y point used for chart data and CSV rows.
     */
    public static class FloatPair{
        private float x;
        private float y;

        public FloatPair(float x, float y){
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Collects motor test data keyed by pwm: raw runtime samples in arrival order, and one summary
     * result per pwm, where the last result received wins.
     */
    public static class MotorTestManager {

        private Map<Integer, List<HardwareSample.MotorRuntimeData>> runtimeDataMap = new HashMap<>();
        Map<Integer, HardwareSample.MotorTestResult> testResultsMap = new HashMap<>();

        /**
         * Empties both maps, so the next test starts from no data.
         */
        public void deleteMeasurement(){
            runtimeDataMap.clear();
            testResultsMap.clear();
        }

        /**
         * True once 100 or more distinct pwm keys have a result, whichever keys they are.
         */
        public boolean hasCompleteDataRange() {
            return testResultsMap.size() >= 100;
        }

        /**
         * Creates the list for a pwm on its first sample, so the samples for each pwm keep their
         * arrival order.
         */
        public void collectMotorTestData(HardwareSample.MotorRuntimeData data) {
            // collect data per pwm
            runtimeDataMap.computeIfAbsent(data.pwm, d -> new ArrayList<>()).add(data);
        }

        public void collectMotorTestResult(HardwareSample.MotorTestResult data) {
            testResultsMap.put(data.pwm, data);
        }

        /**
         * Returns 0 both when no result exists and when the stored result is null, so a missing
         * point looks like a measured 0 rpm.
         */
        public float getRPMAtPWM(int pwm) {
            if (testResultsMap.containsKey(pwm)) {
                HardwareSample.MotorTestResult result = testResultsMap.get(pwm);
                if (result != null) {
                    return result.rpm;
                }
            }
            // no data 0 rpm!
            return 0;
        }

        /**
         * Walks pwm 0 to 99 in ascending order and skips gaps; a result at pwm 100 is never
         * included. x is the voltage and y the rpm.
         */
        public List<FloatPair> getSpeedOverVoltageData() {
            List<FloatPair> pairs = new ArrayList<>();
            for(int pwm = 0; pwm < 100; pwm++) {
                HardwareSample.MotorTestResult m = testResultsMap.get(pwm);
                if(m != null) {
                    pairs.add(new FloatPair(m.voltage, m.rpm));
                }
            }
            return pairs;
        }

        /**
         * Returns null for a pwm outside 0 to 100 or one with no samples. x advances 0.005 per
         * sample, so three samples get x values 0, 0.005 and 0.010 (float sums).
         */
        public List<FloatPair> getCurrentOverTimeAtSpeed(int pwm) {
            // no processing, just give the data out
            if (pwm < 0 || pwm > 100) {
                return null;
            }

            float divisor = 0.005f;

            List<FloatPair> pairs = new ArrayList<>();
            List<HardwareSample.MotorRuntimeData> runtimeData = runtimeDataMap.get(pwm);
            if (runtimeData == null){
                return null;
            }
            float timeStamp = 0;
            for (HardwareSample.MotorRuntimeData runtimeDatum : runtimeData) {
                pairs.add(new FloatPair(timeStamp, (float) runtimeDatum.motorCurrentmA));
                timeStamp +=divisor;
            }
            return pairs;
        }

        /**
         * Speed is the position delta divided by 360, divided by 0.005 and multiplied by 60.
         * Example: a delta of 9 gives 0.025 / 0.005 * 60 = 300. The first sample has no previous
         * sample and gets 0.
         */
        public List<FloatPair> getSpeedDataAtRPM(int pwm) {
            if (pwm < 0 || pwm > 100) {
                return null;
            }
            float divisor = 0.005f;
            List<FloatPair> pairs = new ArrayList<>();
            List<HardwareSample.MotorRuntimeData> runtimeData = runtimeDataMap.get(pwm);
            if (runtimeData == null){
                return null;
            }
            float timeStamp = 0;
            HardwareSample.MotorRuntimeData last = null;
            for (HardwareSample.MotorRuntimeData runtimeDatum : runtimeData) {
                float speed = 0;
                if(last != null) {
                    speed = (float) ((float) ((runtimeDatum.highResolutionPosition - last.highResolutionPosition) / 360.0) / divisor * 60.0);
                }
                pairs.add(new FloatPair(timeStamp, speed));
                timeStamp += divisor;
                last = runtimeDatum;
            }
            return pairs;
        }
    }


    /**
     * Holds the summary figures of one motor test; the timestamp is taken from local time when the
     * object is created.
     */
    public static class FinalMotorResult {
        private static final String FILE_PATH = "motor_test_results.csv";

        public int motorId;
        public String timestamp;
        public float minPwmThresholdNeg;
        public float minPwmThresholdPos;
        public float rpmAt50PwmNeg;
        public float rpmAt50PwmPos;
        public float rpmAsymmetry;
        public float currentAt50PwmNeg;
        public float currentAt50PwmPos;
        public int reactionTimeNeg; // in ms
        public int reactionTimePos; // in ms


        // Constructor
        public FinalMotorResult(int motorId, float minPwmThresholdNeg, float minPwmThresholdPos,
                                float rpmAt50PwmNeg, float rpmAt50PwmPos, float rpmAsymmetry,
                                float currentAt50PwmNeg, float currentAt50PwmPos,
                                int reactionTimeNeg, int reactionTimePos) {
            this.motorId = motorId;
            this.timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            this.minPwmThresholdNeg = minPwmThresholdNeg;
            this.minPwmThresholdPos = minPwmThresholdPos;
            this.rpmAt50PwmNeg = rpmAt50PwmNeg;
            this.rpmAt50PwmPos = rpmAt50PwmPos;
            this.rpmAsymmetry = rpmAsymmetry;
            this.currentAt50PwmNeg = currentAt50PwmNeg;
            this.currentAt50PwmPos = currentAt50PwmPos;
            this.reactionTimeNeg = reactionTimeNeg;
            this.reactionTimePos = reactionTimePos;
        }

        /**
         * Appends one semicolon-separated line without a header to a file in java.io.tmpdir whose
         * name uses the parameter motorId, while the line holds the field motorId. Repeated runs
         * add lines. The File is returned even when writing failed, and %.3f follows the default
         * locale.
         */
        File saveToCSV(int motorId) {
            String csvLine = String.format("%d;%s;%.3f;%.3f;%.3f;%.3f;%.3f;%.3f;%.3f;%d;%d\n",
                    this.motorId, timestamp, minPwmThresholdNeg, minPwmThresholdPos,
                    rpmAt50PwmNeg, rpmAt50PwmPos, rpmAsymmetry,
                    currentAt50PwmNeg, currentAt50PwmPos,
                    reactionTimeNeg, reactionTimePos);

            File path = new File(System.getProperty("java.io.tmpdir"), "motor_test_results-" + motorId + ".csv");

            // Nutzung von try-with-resources für automatisches Schließen des FileWriters
            try (FileWriter writer = new FileWriter(path, true)) { // Append-Modus
                writer.write(csvLine);
                writer.flush();
                Timber.d("CSV File saved to: " + path.getAbsolutePath()); // Loggt den absoluten Pfad
            } catch (IOException e) {
                Timber.e(e, " Error writing file ");
            }
            return path;
        }

        /**
         * Logs the motor test results in a structured format using Timber.
         */
        public void logResult() {
            Timber.i("===== Motor Test Results =====");
            Timber.i("Motor ID: %d", motorId);
            Timber.i("Test Timestamp: %s", timestamp);
            // The stored thresholds are already corrected duty cycles and are logged as they are.
            Timber.i("Min PWM Threshold (Neg): %.2f%% Duty Cycle", minPwmThresholdNeg);
            Timber.i("Min PWM Threshold (Pos): %.2f%% Duty Cycle", minPwmThresholdPos);
            Timber.i("RPM at 50 PWM (Neg): %.2f", rpmAt50PwmNeg);
            Timber.i("RPM at 50 PWM (Pos): %.2f", rpmAt50PwmPos);
            Timber.i("RPM Asymmetry: %.2f", rpmAsymmetry);
            Timber.i("Current at 50 PWM (Neg): %.2f mA", currentAt50PwmNeg);
            Timber.i("Current at 50 PWM (Pos): %.2f mA", currentAt50PwmPos);
            Timber.i("Reaction Time (Neg): %d ms", reactionTimeNeg);
            Timber.i("Reaction Time (Pos): %d ms", reactionTimePos);
            Timber.i("====================================");
        }

        /**
         * Returns the logged motor test results in a formatted string.
         *
         * @return A formatted string representation of the motor test results.
         */
        public String getMotorTestResults() {
            // Same content as logResult, plus a line with the ErgoID, returned as one
            // newline-separated string.
            StringBuilder sb = new StringBuilder();

            sb.append("===== Motor Test Results =====\n");

            sb.append("=====       " + ErgoApplication.getErgoID() + "        =====\n");
            sb.append("Motor ID: ").append(motorId).append("\n");
            sb.append("Test Timestamp: ").append(timestamp).append("\n");

            // The stored thresholds are already corrected duty cycles and are shown as they are.
            sb.append(String.format("Min PWM Threshold (Neg): %.2f%% Duty Cycle\n",
                    minPwmThresholdNeg));
            sb.append(String.format("Min PWM Threshold (Pos): %.2f%% Duty Cycle\n",
                    minPwmThresholdPos));

            sb.append(String.format("RPM at 50 PWM (Neg): %.2f\n", rpmAt50PwmNeg));
            sb.append(String.format("RPM at 50 PWM (Pos): %.2f\n", rpmAt50PwmPos));
            sb.append(String.format("RPM Asymmetry: %.2f\n", rpmAsymmetry));

            sb.append(String.format("Current at 50 PWM (Neg): %.2f mA\n", currentAt50PwmNeg));
            sb.append(String.format("Current at 50 PWM (Pos): %.2f mA\n", currentAt50PwmPos));

            sb.append(String.format("Reaction Time (Neg): %d ms\n", reactionTimeNeg));
            sb.append(String.format("Reaction Time (Pos): %d ms\n", reactionTimePos));

            sb.append("====================================\n");

            return sb.toString();
        }
    }

    /**
     * Stays null until an up or down PWM test starts, and is then reused, so data builds up across
     * tests until deleteMeasurement is called.
     */
    MotorTestManager motorTestManager;

    /**
     * Clearing the three flags stops a running full test from starting its down phase or posting
     * its completion event.
     */
    public void stopMeasurementMode() {
        Timber.i("Stoppping Measurement mode");
        MessageDown.CalibrationModeMessage msg = MessageDown.CalibrationModeMessage.stopMeasurement();
        mMessageDownQueue.add(msg);
        // reset
        inFullTest = false;
        scanForEndofDownTest = false;
        scanForEndofUpTest = false;
    }

    public void startMeasure(int sensor) {
        Timber.i("Starting Measurement mode for sensor %d", sensor);
        MessageDown.CalibrationModeMessage msg = MessageDown.CalibrationModeMessage.startMeasurement(sensor);
        mMessageDownQueue.add(msg);
    }

    public void startMotorPIDTest(int voltage) {
        Timber.i("Starting Motor PID Test!");
        MessageDown.CalibrationModeMessage msg = MessageDown.CalibrationModeMessage.startPIDTester();
        mMessageDownQueue.add(msg);
    }

    /**
     * The manager is ensured after the start command is queued. Results that arrive while it is
     * still null are dropped by collectMotorTestResult.
     */
    public void startMotorPWMUpTest() {
        Timber.i("Starting PWM UP TEST");
        MessageDown.CalibrationModeMessage msg = MessageDown.CalibrationModeMessage.startUpTest();
        mMessageDownQueue.add(msg);
        // ensure motor manager
        onMotorMeasurementStarted();
    }

    public void startMotorPWMDownTest() {
        Timber.i("Starting PWM DOWN TEST");
        MessageDown.CalibrationModeMessage msg = MessageDown.CalibrationModeMessage.startDownTest();
        mMessageDownQueue.add(msg);
        // ensure motor manager is started

        onMotorMeasurementStarted();
    }

    /**
     * Creates the manager only once, so earlier data is kept rather than replaced.
     */
    private void onMotorMeasurementStarted() {
        if (motorTestManager == null) {
            motorTestManager = new MotorTestManager();
        }
    }

    /**
     * Samples that arrive while no manager exists are dropped.
     */
    public void collectMotorTestData(HardwareSample.MotorRuntimeData data) {
        // start collecting
        if (motorTestManager != null) {
            motorTestManager.collectMotorTestData(data);
        }
    }

    /**
     * Stores the result and posts a MotorRangeCompletedEvent after every result once 100 or more
     * pwm keys are filled, so the event repeats. In a full test, a pwm 100 result ends the up
     * phase and starts the down test, and a pwm 0 result ends the test with the completion event
     * carrying true.
     */
    public void collectMotorTestResult(HardwareSample.MotorTestResult data) {
        if (motorTestManager == null) {
            return;
        }
        // start collecting
        motorTestManager.collectMotorTestResult(data);

        if(motorTestManager.hasCompleteDataRange()) {
            EventBus.getDefault().post(new MotorRangeCompletedEvent());
        }

        // When the up phase ends here, the down check below runs in the same call but sees pwm
        // 100, so it cannot end the test at once.
        if(scanForEndofUpTest && inFullTest) {
            if(data.pwm == 100) {
                Timber.i("End of UP detected - starting down!");
                scanForEndofUpTest = false;
                scanForEndofDownTest = true;
                startMotorPWMDownTest();
            }
        }

        if(scanForEndofDownTest && inFullTest) {
            if(data.pwm == 0) {
                Timber.i("End of DOWN detected - Test completed!");
                scanForEndofDownTest = false;
                inFullTest = false;
                EventBus.getDefault().post(new MotorRangeCompletedEvent(true));
            }
        }
    }

    /**
     * Empty hook; subclasses can override it to react to ping timing.
     */
    public void handlePing(byte sentindex, long readMillis) {
    }

    // get the current over time at speed
    public List<FloatPair> getCurrentOverTimeAtSpeed(int rpm) {
        // The argument is used as the pwm key of the manager. The result is null when no test has
        // started, when the key is out of range, or when the key has no samples.
        if (motorTestManager == null) {
            // no pairs
            return null;
        }
        return motorTestManager.getCurrentOverTimeAtSpeed(rpm);
    }

    /**
     * Returns null when no test has started; otherwise the voltage/rpm points for pwm 0 to 99.
     */
    public List<FloatPair> getSpeedOverVoltageData(){
        if (motorTestManager == null) {
            // no pairs
            return null;
        }
        return motorTestManager.getSpeedOverVoltageData();
    }

    /**
     * Full-test state read by collectMotorTestResult. Both inFullTest and one scan flag must be
     * true for a phase change.
     */
    boolean scanForEndofUpTest = false;
    boolean scanForEndofDownTest = false;
    boolean inFullTest = false;

    /**
     * The up-scan flag is set before the up test is queued and inFullTest just after it. The phase
     * change needs both, so up-phase results only move the test along once both flags are set.
     */
    public void startMotorPWMFullTest() {
        Timber.i("Starting PWM FULL TEST - which will start UP TEST");
        scanForEndofUpTest = true;
        startMotorPWMUpTest();
        inFullTest = true;
    }

    // =========================================
    // CSV Exporter for Motor Test Results

    public static class MotorTestCSVExporter {
        private static final String FILE_PATH = "motor_test_results.csv";



        /**
         * Exports motor test data to separate CSV files.
         *
         * @param motorId     The ID of the motor being tested.
         * @param testSample  The collected test data as a MotorTestManager instance.
         * @return            The generated CSV files.
         */
        public static MotorTestFiles exportMotorTestData(int motorId, MotorTestManager testSample) {
            // Computes the summary, logs it and writes six files into java.io.tmpdir.
            // MotorTestFiles gets them in the order speed curve, down current, up current,
            // summary, down speed, up speed. A file is null when its data list is null.
            if (testSample == null) {
                Timber.e("exportMotorTestData called with null MotorTestManager - no motor test data available");
                return null;
            }

            // Process data and create FinalMotorResult object
            float minPwmNeg = findMinPWMThreshold(testSample, true);
            // Both thresholds are searched outwards from pwm 50, down to 0 for the negative side
            // and up to 100 for the positive side.
            float minPwmPos = findMinPWMThreshold(testSample, false);

            // Aktualisierte RPM-Werte: Bei 25 = roher PWM (negativ, ca. -50%), bei 75 = roher PWM (positive, ca. +50%)
            float rpmAt25 = getRPMAtPWM(testSample, 25);
            float rpmAt75 = getRPMAtPWM(testSample, 75);
            // Compares the magnitudes. Example: 120 rpm at 75 and -110 rpm at 25 give 120 - 110 =
            // 10.
            float rpmAsymmetry = Math.abs(rpmAt75) - Math.abs(rpmAt25);

            // Strom bei roher PWM 25 und 75
            float currentAt25 = getCurrentAtPWM(testSample, 25);
            float currentAt75 = getCurrentAtPWM(testSample, 75);

            // Reaktionszeiten
            int reactionTimeNeg = getReactionTime(testSample, true);
            int reactionTimePos = getReactionTime(testSample, false);

            // Erstelle FinalMotorResult-Objekt mit korrigierten RPM-/Strom-Werten
            FinalMotorResult motorResult = new FinalMotorResult(
                    motorId,
                    minPwmNeg,        // Minimaler PWM-Schwellenwert Richtung negativ
                    minPwmPos,        // Minimaler PWM-Schwellenwert Richtung positiv
                    rpmAt25,          // RPM bei rohem PWM 25 (negativ, ca. -50%)
                    rpmAt75,          // RPM bei rohem PWM 75 (positive, ca. +50%)
                    rpmAsymmetry,
                    currentAt25,      // Strom bei rohem PWM 25
                    currentAt75,      // Strom bei rohem PWM 75
                    reactionTimeNeg,
                    reactionTimePos
            );

            motorResult.logResult();

            // Data from pwm 25 goes into the files named "down" and data from pwm 75 into the
            // files named "up".
            String relativePathSpeed = "motor-kennlinie-" + motorId + ".csv";
            File file1 = exportFloatPairDataToCSV(
                    testSample.getSpeedOverVoltageData(),
                    relativePathSpeed,
                    "RPM",
                    "Speed(" + motorId + ")"
            );
            File file4 = motorResult.saveToCSV(motorId);

            String relativePathCurrentUp = "motor-up-current-" + motorId + ".csv";
            String relativePathCurrentDown = "motor-down-current-" + motorId + ".csv";
            File file2 = exportFloatPairDataToCSV(
                    testSample.getCurrentOverTimeAtSpeed(25),
                    relativePathCurrentDown,
                    "t",
                    "mA_d(t) of " + motorId
            );
            File file3 = exportFloatPairDataToCSV(
                    testSample.getCurrentOverTimeAtSpeed(75),
                    relativePathCurrentUp,
                    "t",
                    "mA_u(t) of " + motorId
            );

            File file5 = exportFloatPairDataToCSV(
                    testSample.getSpeedDataAtRPM(75),
                    "motor-up-speed-" + motorId + ".csv",
                    "t",
                    "RPM of " + motorId
            );

            File file6 = exportFloatPairDataToCSV(
                    testSample.getSpeedDataAtRPM(25),
                    "motor-down-speed-" + motorId + ".csv",
                    "t",
                    "RPM of " + motorId
            );

            return new MotorTestFiles(file1, file2, file3, file4, file6, file5);
        }

        /**
         * Works out the same summary as exportMotorTestData but without logging it or writing any
         * file; null input gives null.
         */
        public static FinalMotorResult fetchMotorLogs(int motorId, MotorTestManager testSample) {
            if (testSample == null) {
                return null;
            }

            // Process data and create FinalMotorResult object
            float minPwmNeg = findMinPWMThreshold(testSample, true);
            float minPwmPos = findMinPWMThreshold(testSample, false);

            // Aktualisierte RPM-Werte: Bei 25 = roher PWM (negativ, ca. -50%), bei 75 = roher PWM (positive, ca. +50%)
            float rpmAt25 = getRPMAtPWM(testSample, 25);
            float rpmAt75 = getRPMAtPWM(testSample, 75);
            float rpmAsymmetry = Math.abs(rpmAt75) - Math.abs(rpmAt25);

            // Strom bei roher PWM 25 und 75
            float currentAt25 = getCurrentAtPWM(testSample, 25);
            float currentAt75 = getCurrentAtPWM(testSample, 75);

            // Reaktionszeiten
            int reactionTimeNeg = getReactionTime(testSample, true);
            int reactionTimePos = getReactionTime(testSample, false);

            // Erstelle FinalMotorResult-Objekt mit korrigierten RPM-/Strom-Werten
            FinalMotorResult motorResult = new FinalMotorResult(
                    motorId,
                    minPwmNeg,        // Minimaler PWM-Schwellenwert Richtung negativ
                    minPwmPos,        // Minimaler PWM-Schwellenwert Richtung positiv
                    rpmAt25,          // RPM bei rohem PWM 25 (negativ, ca. -50%)
                    rpmAt75,          // RPM bei rohem PWM 75 (positive, ca. +50%)
                    rpmAsymmetry,
                    currentAt25,      // Strom bei rohem PWM 25
                    currentAt75,      // Strom bei rohem PWM 75
                    reactionTimeNeg,
                    reactionTimePos
            );

            return motorResult;

        }

        /**
         * Exports a list of FloatPair data to a CSV file.
         * Diese Methode wird erneut genutzt, um die relevanten Daten als CSV zu exportieren.
         *
         * @param data        List of data points as FloatPair objects
         * @param relativePath Relative path for the CSV file
         * @param xHeader      Header for the X axis (e.g., "PWM" oder "Time (ms)")
         * @param yHeader      Header for the Y axis (e.g., "Speed (RPM)" oder "Current (mA)")
         * @return The generated CSV file
         */
        public static File exportFloatPairDataToCSV(
                List<FloatPair> data,
                String relativePath,
                String xHeader,
                String yHeader
        ) {
            // Null data gives null and no file. Otherwise the file is overwritten, not appended
            // to, and starts with the header line "x;y". On an IOException the File object is
            // still returned.
            if (data == null) {
                Timber.d("Error: The provided data is null.");
                return null;
            }
            File file = null;
            try {
                file = new File(System.getProperty("java.io.tmpdir"), relativePath);

                try (FileWriter writer = new FileWriter(file)) {
                    // CSV-Header schreiben
                    writer.append(xHeader + ";" + yHeader + "\n");

                    // Datenzeilen schreiben
                    for (FloatPair pair : data) {
                        // Three decimals in the default locale, separated by a semicolon.
                        writer.append(String.format("%.3f;%.3f\n", pair.getX(), pair.getY()));
                    }
                    writer.flush();
                    Timber.i("Daten erfolgreich nach '" + relativePath + "' exportiert.");
                }
            } catch (IOException e) {
                Timber.e("Fehler beim Schreiben der CSV-Datei: %s", e.getMessage());
            }
            return file;
        }

        /**
         * Findet den minimalen PWM-Schwellenwert, bei dem ein RPM-Betrag > 1.0 auftritt.
         * Hier wird der Bereich um 50 verwendet:
         * - Richtung negativ:  Raw PWM von 50 runter zu 0.
         * Korrigierter Wert = (50 - raw PWM)*2
         * - Richtung positive Raw PWM von 50 bis 100.
         * Korrigierter Wert = (raw PWM - 50)*2
         *
         * @param negativeDirection true für negative Suche (Bereich 50 bis 0), false für positive Suche (Bereich 50 bis 100)
         * @return Der (korrigierte) PWM-Schwellenwert (Duty Cycle 0 bis 100) bzw. 100, wenn nichts gefunden wird.
         */
        private static float findMinPWMThreshold(MotorTestManager testSample, boolean negativeDirection) {
            // Returns the first pwm from 50 outwards whose result has an absolute rpm above 1.0,
            // mapped to a duty cycle. Example: rpm 0.2 at 50, 0.8 at 49 and -3 at 48 give (50 -
            // 48) * 2 = 4 for the negative side. Pwm 50 is checked by both sides, so movement
            // there returns 0. With no match or no data the result is 100.
            if (testSample == null || testSample.testResultsMap == null) {
                Timber.e("No PWM match found - NO Data present");
                return 100f;
            }
            // Start und Ende definieren: Bei 50 (Nullpunkt) beginnen
            int startPwm = 50;
            int endPwm = negativeDirection ? 0 : 100;
            int step = negativeDirection ? -1 : 1;

            Timber.i("Finding PWM Threshold from %d to %d stepping with %d", startPwm, endPwm, step);

            if (negativeDirection) {
                // Suche von 50 bis 0 (also absteigend)
                for (int pwm = startPwm; pwm >= endPwm; pwm--) {
                    Timber.i("Testing %d", pwm);
                    HardwareSample.MotorTestResult result = testSample.testResultsMap.get(pwm);
                    if (result != null) {
                        Timber.i("Testing %d -> %.2f RPM in search of threshold)", pwm, result.rpm);
                        if (Math.abs(result.rpm) > 1.0f) {
                            Timber.i("More than 1RPM at %d (%.2f)", pwm, result.rpm);
                            // Bei negativer Richtung: korrigierter Wert = (50 - raw PWM)*2
                            return negativeDirection ? ((50 - pwm) * 2) : ((pwm - 50) * 2);
                        }
                    }
                }
            } else {
                // Suche von 50 bis 100 (also aufsteigend)
                for (int pwm = startPwm; pwm <= endPwm; pwm += step) {
                    Timber.i("Testing %d", pwm);
                    HardwareSample.MotorTestResult result = testSample.testResultsMap.get(pwm);
                    if (result != null) {
                        Timber.i("Testing %d -> %.2f RPM in search of threshold)", pwm, result.rpm);
                        if (Math.abs(result.rpm) > 1.0f) {
                            Timber.i("More than 1RPM at %d (%.2f)", pwm, result.rpm);
                            // Bei positiver Richtung: korrigierter Wert = (raw PWM - 50)*2
                            return (negativeDirection ? ((50 - pwm) * 2) : (pwm - 50) * 2);
                        }
                    }
                }
            }
            Timber.i("No PWM match found");
            // Falls kein Schwellenwert gefunden wird, 100 zurückgeben
            return 100f;
        }

        /**
         * Liest den messtechnisch ermittelten RPM-Wert bei einem gegebenen Roh-PWM.
         * Es wird der direkte Wert aus getRPMAtPWM(int pwm) zurückgegeben.
         *
         * @param pwm Der rohe PWM-Wert.
         * @return RPM bei diesem PWM.
         */
        private static float getRPMAtPWM(MotorTestManager testSample, int pwm) {
            // Returns 0 when the manager is null or has no result for this pwm.
            if (testSample != null) {
                // Rufe direkt den messtechnisch ermittelten Wert auf
                return testSample.getRPMAtPWM(pwm);
            }
            return 0.0f;
        }

        /**
         * Liest den durchschnittlichen Strom bei einem gegebenen Roh-PWM.
         * Hier wird erwartet, dass getCurrentOverTimeAtSpeed(int pwm) die Strommesswerte (als FloatPairs) liefert.
         * Der Durchschnittswert wird zurückgegeben (in mA).
         *
         * @param pwm Der rohe PWM-Wert.
         * @return Durchschnittlicher Strom in mA.
         */
        private static float getCurrentAtPWM(MotorTestManager testSample, int pwm) {
            // Hole die Strommesswerte über die Zeit
            List<FloatPair> currentData = testSample.getCurrentOverTimeAtSpeed(pwm);
            // Averages the y values. Example: 100, 120 and 140 mA give 120. With no samples the
            // result is 0. testSample must not be null, which both callers check at their start.
            float sum = 0.0f;
            if (currentData != null && !currentData.isEmpty()) {
                for (FloatPair pair : currentData) {
                    sum += pair.getY();
                }
                return sum / currentData.size();
            }
            return sum;
        }

        /**
         * Berechnet die Reaktionszeit basierend auf dem Zeitverlauf eines Rohdatenwerts bei 90% des Ziel-RPM.
         * Hier wird der Roh-PWM für 75 (positive Richtung) bzw. 25 (negative Richtung) als Zielwert gesetzt.
         *
         * @param testSample         MotorTestManager instance
         * @param negativeDirection  true für negative Richtung, false für positive Richtung
         * @return Reaktionszeit in ms
         */
        private static int getReactionTime(MotorTestManager testSample, boolean negativeDirection) {
            // The negative direction uses pwm 25 and the positive direction pwm 75, the same
            // points as the rpm and current figures.
            int pwm = negativeDirection ? 25 : 75;
            return getReactionTime(testSample, pwm);
        }

        /**
         * Berechnet die Reaktionszeit basierend auf dem Zeitverlauf eines Rohdatenwerts bei 90% des Ziel-RPM.
         *
         * @param testSample         MotorTestManager instance
         * @param pwm         Der PWM Wert
         * @return Reaktionszeit in ms
         */
        private static int getReactionTime(MotorTestManager testSample, int pwm) {
            // Returns 5 ms times the index of the first sample whose absolute speed reaches 90% of
            // the absolute target rpm. Example: target 300 gives a threshold of 270, and speeds 0,
            // 120, 250, 280 give index 3, so 15 ms. No samples gives 0, no crossing gives 500, and
            // a target of 0 matches the first sample, giving 0.
            List<FloatPair> speedData = testSample.getSpeedDataAtRPM(pwm);
            if (speedData == null || speedData.isEmpty()) {
                return 0;
            }
            // Die Daten werden als FloatPairs geliefert, wobei das X-Feld den Zeitpunkt (in Sekunden) enthält.
            // Wir möchten den Zeitpunkt (in ms) herausfinden, bei dem die Drehzahl als erstes >= 90% der Ziel-RPM ist.
            float targetRPM = getRPMAtPWM(testSample, pwm);
            float threshold = 0.9f * targetRPM;
            for (int i = 0; i < speedData.size(); i++) {
                if (Math.abs(speedData.get(i).getY()) >= Math.abs(threshold)) {
                    // Zeitabstand: Annahme: Ein Sample alle 5ms der delta Timer ist effektiv 5 ms
                    int timeMs = i * 5;
                    return timeMs;
                }
            }
            return 500;
        }
    }

    /**
     * The queue, encoder and decoder are handed out as the same instances this controller uses, so
     * outside callers share its state.
     */
    public MessageDownQueue getMessageDownQueue() {
        return mMessageDownQueue;
    }

    public HDLCDecoder getHDLCDecoder() {
        return mHDLCDecoder;
    }

    public HDLCEncoder getHDLCEncoder() {
        return mHDLCEncoder;
    }

    protected HDLCDecoder mHDLCDecoder;
    protected HDLCEncoder mHDLCEncoder;

    /**
     * Pool shared with the thread; every decoded frame buffer goes back here after handling.
     */
    private final ByteBufferPool dataPool;

    public MotorTestManager getMotorTestManager() {
        return motorTestManager;
    }

    public MessageUpHandler getMessageUpHandler() {
        return mMessageUpHandler;
    }

    /**
     * Empty in this class; subclasses can override it.
     */
    public void setCorruptedMessageSystem(){
        // called from above to request a corrupted message detection handler model
    }
}
