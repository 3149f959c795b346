/*
 * Decodes the packets that the hardware board sends up. handle checks the leading type byte
 * against the MessageUp constants and against a table of expected lengths, which the constructor
 * picks by board type. It then wraps the payload after the id byte in a ByteBuffer and dispatches
 * it to one handler per type. Sample packets are unwrapped by mHardwareSampleUnwrapper, enriched,
 * and queued on the SampleRelay for the Handler set through setHardwareSampleHandler. Other
 * packets go to the controller, the down queue, EventBus or the log. State kept across calls
 * includes the encoder-min flag from level-4 samples, which gates the level-2 ICVT estimate, the
 * per-type counters reported every five seconds, and a streak of out-of-range ICVT values that
 * clears calibration.
 */
package de.zalnenia.backend.hardware.messages;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.CalibrationException;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.RFID;
import de.zalnenia.backend.hardware.SampleRelay;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MessageDownType;
import de.zalnenia.backend.hardware.config.MessageUp;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.tools.ByteBufferUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MessageUpHandler {
    // expected total message length (including the id byte), indexed by message type id
    private static final int[] LEGACY_MESSAGE_SIZES = new int[]{
            15, // RFID = 0x00;
            27, // SampleFreqLvl1S = 0x01;
            8,  // SampleFreqLvl1 = 0x02;
            8,  // SampleFreqLvl2 = 0x03;
            13, // SampleFreqLvl3 = 0x04;
            37, // DebugData = 0x05;
            6,  // Ping = 0x06;
            5,  // VersionNumber = 0x07;
            1,  // type = 0x08
            2,  // MessageConfirmation = 0x09;
            2,  // Error = 0x0A;
            0,  // 0x0B, not used
            13, // RebootEventMessage = 0x0C;
            2,  // USBChargeControlMessage=0X0D
            1,  // SyncFeedback=0X0E
            40, // ExtendedError = 0x0F
            6,  // MotorTestResult = 0x10
            9,  // TestMoveData = 0x11
            26, // MotorRuntimeData = 0x12
            22, // MotorERuntimeData = 0x13
            21, // SampleFreqLvl4 = 0x14
            25  //TMAG_DATA
    };

    /**
     * Same layout as LEGACY_MESSAGE_SIZES, and chosen instead of it when
     * ErgoApplication.isEightEleven() holds. Only three entries differ: SampleFreqLvl1S is 90
     * instead of 27, SampleFreqLvl1 is 37 instead of 8, and SyncFeedback is 2 instead of 1, so
     * that on this board the sync feedback carries a mode byte.
     */
    private static final int[] ELEVEN_MESSAGE_SIZES = new int[]{
            15, // RFID = 0x00;
            90, // SampleFreqLvl1S = 0x01;
            37, // SampleFreqLvl1 = 0x02;
            8,  // SampleFreqLvl2 = 0x03;
            13, // SampleFreqLvl3 = 0x04;
            37, // DebugData = 0x05;
            6,  // Ping = 0x06;
            5,  // VersionNumber = 0x07;
            1,  // type = 0x08
            2,  // MessageConfirmation = 0x09;
            2,  // Error = 0x0A;
            0,  // 0x0B, not used
            13, // RebootEventMessage = 0x0C;
            2,  // USBChargeControlMessage=0X0D
            2,  // SyncFeedback=0X0E
            40, // ExtendedError = 0x0F
            6,  // MotorTestResult = 0x10
            9,  // TestMoveData = 0x11
            26, // MotorRuntimeData = 0x12
            22, // MotorERuntimeData = 0x13
            21, // SampleFreqLvl4 = 0x14
            25  //TMAG_DATA
    };
    /**
     * Margin allowed beyond ICVT_RATIO_MIN and ICVT_RATIO_MAX before a level-2 estimate counts as
     * an error. It is also the width of the band the estimate is clamped into.
     */
    public final static float ICVT_SANITY_DEVIATION_TOLERANCE = 0.20f;
    //how many errors in a row have to be reported to trigger recalibration
    public final static int MAX_ICVT_ERRORS = 10;
    /**
     * Interval after which the hardware micros counter overflows
     */
    public final static long HARDWARE_MICROS_OVERFLOW_INTERVAL = ((long) 65536 << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT);
    public final static String TAG = "MessageUpHandler";
    /**
     * Receives the sign-of-life timestamps, pings, version and motor data, and is the route to the
     * HardwareThread with its handle, seat, flywheel and force calculation.
     */
    final HardwareControllerRunning mController;
    /**
     * Number of all implemented up messages with given ID
     */
    private final int messageUpCount;
    /**
     * Map to hold counter of messages received from hardware
     **/
    private final Map<String, Integer> mStats;
    /**
     * Fixed at construction, so a later change of board type is not picked up by an existing
     * handler.
     */
    private final int[] messageSizes;
    /**
     * -1 means no reboot event has been logged yet. Later it holds the time of the last log and
     * enforces a gap of at least 400 ms between logs.
     */
    private long lastMsgTimestamp = -1;
    /**
     * Start of the current five-second statistics window. Because it begins at 0, the first
     * message that is handled successfully already triggers a statistics dump.
     */
    private long lastMessageTime = 0;
    /**
     * One relay is shared by all samples. Each posted Message carries this relay rather than the
     * sample itself.
     */
    private final SampleRelay mSampleRelay = new SampleRelay("MessageUp");
    /**
     * Protected so that it can be replaced. The motor and TMAG handlers act only when it is a
     * HardwareSampleUnwrapperEleven and otherwise drop the payload.
     */
    protected HardwareSampleUnwrapper mHardwareSampleUnwrapper=new HardwareSampleUnwrapper() ;
    /**
     * Refreshed each time an in-range ICVT is stored. During a board reset it decides how long
     * level-2 samples keep being processed.
     */
    long storingICVTTimestamp = 0;//time the last ICVT was stored
    /**
     * Volatile because it can be replaced from another thread. sendSample reads it once into a
     * local so that the null check and the use see the same value.
     */
    private volatile Handler mSampleHandler; //Handler that receives the sample messages
    /**
     * Gates and records the log entries for packets whose length does not match.
     */
    private final MessageUpLogger messageLogger;
    /**
     * Receives the confirmations that the board sends for down messages.
     */
    private final MessageDownQueue mMessageDownQueue;
    /**
     * Number of consecutive out-of-range level-2 estimates. It is reset by a valid estimate or
     * once it reaches MAX_ICVT_ERRORS.
     */
    private int icvtErrorCounter = 0;
    /**
     * Copied from the latest level-4 sample. Until one arrives it is false, so every level-2
     * sample gets an ICVT of 0.
     */
    boolean mStepperEncoderMinSet;
    /**
     * Most recent reboot event. It is replaced by each RebootEventMessage.
     */
    private MessageUpHandler.RebootEventData mDataContainer = null;
    /**
     * Package-private so the id-to-type mapping goes through one overridable point.
     */
    MessageUp inflateMessageByTypeID(byte msgType) {
        return MessageUp.convert(msgType);
    }

    public MessageUpHandler(HardwareControllerRunning mController, MessageDownQueue mMessageDownQueue) {
        super();
        this.mController = mController;
        this.mMessageDownQueue = mMessageDownQueue;
        this.mStats = new HashMap<>();
        // The table is chosen once here, and handle reads it by the ordinal of the converted
        // MessageUp.
        this.messageSizes = ErgoApplication.isEightEleven() ?
                ELEVEN_MESSAGE_SIZES : LEGACY_MESSAGE_SIZES;
        // Defines the id range that handle accepts: 0 up to this count minus 1.
        messageUpCount = MessageUp.values().length;
        messageLogger = new MessageUpLogger();
    }

    /**
     * Passing null stops delivery; sendSample then returns without touching the relay.
     */
    public void setHardwareSampleHandler(Handler sampleHandler) {
        Timber.v("Setting new HardwareSampleHandler");
        this.mSampleHandler = sampleHandler;
        Timber.v("...done!");
    }

    /**
     * Decodes one packet, where length is the number of valid bytes and buffer may be longer.
     * Packets that are empty, have an unknown id or a wrong length are dropped silently except for
     * logging. An exception from a handler is caught and logged, and the packet is then neither
     * counted nor treated as a sign of life.
     */
    public void handle(byte[] buffer, int length) {
        // Also guards buffer[0] below against an empty array.
        if (buffer.length == 0 || length == 0)
            return;

        // get id byte
        byte id = buffer[0];

        //catch unknown id
        if (id < 0 || id >= getMessageTypeCount()) {
            Timber.e("Received invalid message type id " + id + ", package length: " + length + ", content: " + Arrays.toString(buffer));
            return;
        }

        // The id is now known to be within range. Because Java bytes are signed, raw ids of 0x80
        // and above arrive negative and were rejected above.
        MessageUp msg = inflateMessageByTypeID(id);
        // Expected lengths include the id byte. For example, Ping is 6: the id plus a 4-byte int
        // and a 1-byte counter, which is exactly what handleMessageUpPing reads.
        int expectedLength = this.messageSizes[msg.ordinal()] ;
        if (length != expectedLength) {
            if(messageLogger.canLogID(id)){
                final String errmsg = String.format("Invalid %s length: %d/%d [buf size=%d], content: %s",
                        msg, length, expectedLength, buffer.length, Arrays.toString(buffer));
                messageLogger.logExtendedError(id,errmsg);
            }
            return;
        }

        // buffer view for the payload; cursor starts after the id byte
        ByteBuffer bb = null;
        // Only one-byte packets leave bb null, which is why handleMessageUpSync tests for it. The
        // wrapped buffer uses ByteBuffer's default big-endian order, with position 1 and limit
        // length.
        if (length > 1) {
            bb = ByteBuffer.wrap(buffer, 1, length - 1);
        }

        try {
            switch (msg) {
                case DebugData:
                    this.handleMessageUpDebugData(bb);
                    break;
                case Error:
                    handleMessageUpError(bb);
                    break;
                case ExtendedError:
                    handleMessageUpExtendedError(bb);
                    break;
                case MessageConfirmation:
                    handleMessageUpMessageConfirmation(bb);
                    break;
                case Ping:
                    this.handleMessageUpPing(bb);
                    break;
                case Remote:
                    //Not used
                    break;
                case RFID:
                    this.handleMessageUpRFID(bb);
                    break;
                // Falls through, so both types share one parser even though their table lengths
                // differ.
                case SampleFreqLvl1S:
                    // handled like SampleFreqLvl1
                case SampleFreqLvl1:
                    this.handleMessageUpSampleFreqLvl1(bb);
                    break;
                case SampleFreqLvl2:
                    this.handleMessageUpSampleFreqLvl2(bb);
                    break;
                case SampleFreqLvl3:
                    this.handleMessageUpSampleFreqLvl3(bb);
                    break;
                case VersionNumber:
                    this.handleMessageUpVersionNumber(bb);
                    break;
                case RebootEventMessage:
                    this.handleMessageUpRebootEventData(bb);
                    break;
                case USBChargeControlMessage:
                    handleMessageUpUSBChargerState(bb);
                    break;
                case SampleFreqLvl4:
                    handleMessageUpSampleFreqLvl4(bb);
                    break;
                case SyncFeedback:
                    handleMessageUpSync(bb);
                    break;
                case TMAGMessage:
                    handleMessageTMAGData(bb);
                    break;
                case MotorTestResult:
                    handleMessageMotorTestResult(bb);
                    break;
                case MotorRuntimeData:
                    handleMessageMotorRuntime(bb);
                    break;
                case MotorERuntimeData:
                    handleMessageMotorERuntime(bb);
                    break;
                // Returns before the sign-of-life and statistics steps, so unimplemented types do
                // not count as activity.
                default:
                    Timber.e("Received unimplemented message %s", msg);
                    return;
            }

            // inform controller about the last time hardware showed a sign of life
            mController.setLastSignOfLife(System.currentTimeMillis());

            // add to stats
            Integer currentCount = mStats.get(msg.name());
            // Counters are keyed by msg.name(), so SampleFreqLvl1S and SampleFreqLvl1 are counted
            // separately.
            if (currentCount == null)
                currentCount = 0;

            mStats.put(msg.name(), ++currentCount);

            // output stats every five seconds
            if (System.currentTimeMillis() - lastMessageTime > 5000) {
                for (String key : mStats.keySet()) {
                    Integer countPerSeconds = mStats.get(key);
                    if (countPerSeconds == null)
                        countPerSeconds = 0;
                    // The count is divided by 5 regardless of how long the window really lasted.
                    // For example, 1000 SampleFreqLvl1 packets give 200.00 MSG/s.
                    final float messagesPerSecond = countPerSeconds / 5f;
                    Timber.v("Got message of type %s (%d) -> %.2f MSG/s", key, countPerSeconds, messagesPerSecond);
                    if (ErgoApplication.isEightEleven()) {
                        if (key != null && key.equalsIgnoreCase("SampleFreqLvl1")) {
                            // On the eleven board only, and only for the SampleFreqLvl1 key, a
                            // rate above 190 per second is reported as stable and anything lower
                            // as unstable. If no such packet arrived in the window, nothing is
                            // reported.
                            if (messagesPerSecond > (200 - 10)) {
                                Timber.d("Signal seems stable");
                                mController.getThread().getHardware().stableReport(true);
                            } else {
                                mController.getThread().getHardware().stableReport(false);

                            }
                        }
                    }
                }

                // The window restarts only after a dump, and clearing the map starts every count
                // again from 0.
                lastMessageTime = System.currentTimeMillis();
                mStats.clear();
            }

        } catch (Exception ex) {
            Timber.e(ex, "Error handling message: ");
        }
    }

    /**
     * The result is both collected by the controller and posted on EventBus.
     */
    private void handleMessageMotorTestResult(ByteBuffer bb) {
        if (mHardwareSampleUnwrapper instanceof HardwareSampleUnwrapperEleven) {
            HardwareSample.MotorTestResult result = ((HardwareSampleUnwrapperEleven) mHardwareSampleUnwrapper).unwrapMotorTestResult(bb);
            mController.collectMotorTestResult(result);
            EventBus.getDefault().post(result);
        }

    }

    /**
     * TMAG data is only posted on EventBus and is not otherwise stored here.
     */
    private void handleMessageTMAGData(ByteBuffer bb) {
        if (mHardwareSampleUnwrapper instanceof HardwareSampleUnwrapperEleven) {
            HardwareSample.TMAGData data = ((HardwareSampleUnwrapperEleven) mHardwareSampleUnwrapper).unwrapTMAGMessage(bb);
            EventBus.getDefault().post(data);
        }

    }

    /**
     * Posted on EventBus without being collected by the controller, unlike MotorRuntimeData below.
     */
    private void handleMessageMotorERuntime(ByteBuffer bb) {
        if (mHardwareSampleUnwrapper instanceof HardwareSampleUnwrapperEleven) {
            HardwareSample.MotorERuntimeData data = ((HardwareSampleUnwrapperEleven) mHardwareSampleUnwrapper).unwrapMotorERuntimeData(bb);
            EventBus.getDefault().post(data);
        }

    }

    /**
     * Collected by the controller as motor test data, then posted on EventBus.
     */
    private void handleMessageMotorRuntime(ByteBuffer bb) {
        if (mHardwareSampleUnwrapper instanceof HardwareSampleUnwrapperEleven) {
            HardwareSample.MotorRuntimeData data = ((HardwareSampleUnwrapperEleven) mHardwareSampleUnwrapper).unwrapMotorRuntimeData(bb);
            mController.collectMotorTestData(data);
            EventBus.getDefault().post(data);
        }


    }

    /**
     * The mode is 0 when the packet is the id byte alone, which matches the one-byte legacy size.
     */
    private void handleMessageUpSync(ByteBuffer bb) {
        Timber.i("Received sync feedback");
        // A legacy sync feedback is the id byte alone, so it carries no mode.
        byte mode = bb != null ? bb.get() : 0;
        this.mController.getThread().getHardware().onSyncModeMessage(mode);
    }

    /**
     * The single payload byte is handed on unchanged to the thread.
     */
    private void handleMessageUpUSBChargerState(ByteBuffer bb) {
        byte chargeByte = bb.get();
        this.mController.getThread().setUSBChargeByte(chargeByte);
    }

    /**
     * The payload is end position, then minimum position, then a float: 4+4+4 bytes plus the id
     * make the table size of 13. Note that the constructor takes minPos first.
     */
    private void handleMessageUpRebootEventData(ByteBuffer bb) {
        int endPos = bb.getInt();
        int minPos = bb.getInt();
        float msp = bb.getFloat();

        this.mDataContainer = new RebootEventData(minPos, endPos, msp);
        // rate-limit logging
        if (lastMsgTimestamp == -1 || (lastMsgTimestamp + (400)) < System.currentTimeMillis()) {
            lastMsgTimestamp = System.currentTimeMillis();
            Timber.e("ICVT %s", mDataContainer.toString());

        }

        //Detect a restart of the board
        ErgoApplication.getSeatSensorWatchdog().onRebootMessage(mDataContainer);

    }

    /**
     * Turns the estimated microstep position into an ICVT ratio linearly: position 0 gives
     * ICVT_RATIO_MIN, and half of ICVT_RANGE_IN_MICROSTEPS gives ICVT_RATIO_MIN plus half of
     * ICVT_RATIO_RANGE. The value is then range-checked, possibly stored, passed to the force
     * calculation and sent on. The estimate is only made once a level-4 sample has reported the
     * encoder minimum as set.
     */
    public void finalizeHandleMessageUpSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {

        // calculate estimated ICVT ratio from micro step position
        if (mStepperEncoderMinSet) {
            sample.estimatedICVT = (sample.estimatedMicroStepPosition * HardwareConfig.ICVT_RATIO_RANGE / HardwareConfig.sInstance.ICVT_RANGE_IN_MICROSTEPS + HardwareConfig.ICVT_RATIO_MIN);
            // An estimate outside the tolerance band is zeroed, counted and reported as a
            // CalibrationException.
            if (sample.estimatedICVT > HardwareConfig.ICVT_RATIO_MAX + ICVT_SANITY_DEVIATION_TOLERANCE || sample.estimatedICVT < (HardwareConfig.ICVT_RATIO_MIN - ICVT_SANITY_DEVIATION_TOLERANCE)) {
                Timber.tag(TAG).e("ICVT went out of range (" + sample.estimatedICVT + "), clearing calibration");
                sample.estimatedICVT = 0;
                icvtErrorCounter++;
                Exception e = new CalibrationException("#2 Handler detected out of range");
                Crashlytics.logException(e);
                // After ten consecutive bad estimates the calibration is cleared and the streak
                // restarts from 0.
                if (icvtErrorCounter >= MAX_ICVT_ERRORS) {
                    ErgoApplication.getHardware().clearCalibration("MessageUpHandler said it is out of range", true);
                    this.icvtErrorCounter = 0;
                }
            } else {
                //Only reset counter when valid values are passed to be handled
                this.icvtErrorCounter = 0;
            }
            //Ensure to limit the value with the ERROR Range: prevent from using wrong icvt values
            sample.estimatedICVT = Math.min((Math.max(HardwareConfig.ICVT_RATIO_MIN - ICVT_SANITY_DEVIATION_TOLERANCE, sample.estimatedICVT)), (HardwareConfig.ICVT_RATIO_MAX + ICVT_SANITY_DEVIATION_TOLERANCE));
        } else {
            // Without a known encoder minimum the position cannot be converted, so 0 marks the
            // value as unknown.
            sample.estimatedICVT = 0.0f;
        }
        // Storing and the reset cut-off below apply only when a calibration is loaded and
        // Bluetooth reports no problems.
        if (ErgoApplication.getHardware().isCalibrationLoaded() && ErgoApplication.getHardware().hasNoBluetoothProblems()) {
            // While the board resets, samples keep flowing only within 475 ms of the last stored
            // ICVT. For example, if the value was stored at t and a sample arrives at t+500, it
            // returns early: no force update and no sample sent.
            if (ErgoApplication.isBoardResetting()) {
                //Stop processing once the last stored ICVT is older than 475 ms
                if (System.currentTimeMillis() > storingICVTTimestamp + 475) {
                    return;
                }
            }
            // A zero estimate also ends here, skipping the force calculation and sendSample.
            if (sample.estimatedICVT == 0.0f) return;

            // Only values strictly inside the nominal range are persisted, not values inside the
            // tolerance band. Each store refreshes the reset cut-off timestamp.
            if (mStepperEncoderMinSet && sample.estimatedICVT >= HardwareConfig.ICVT_RATIO_MIN && sample.estimatedICVT <= HardwareConfig.ICVT_RATIO_MAX) {
                storingICVTTimestamp = System.currentTimeMillis();
                ErgoApplication.storeICVT(sample.estimatedICVT);
            }
        }
        // pass icvt to the force calculation
        mController.getThread().getForceCalculation().setICVT(sample.estimatedICVT);

        sendSample(sample);
    }
    /**
     * Picks the PN532 or RDM6300 parser by board type, then hands the tag to the application.
     */
    private void handleMessageUpRFID(ByteBuffer bb) {
        Timber.tag("RFID").d("AdvPaket received ! Parsing.....");

        // try to re-assemble rfid tag from the raw data
        RFID tmpRFID;

        if ((ErgoApplication.isEightPro2019() || ErgoApplication.getHardware().getBackgroundThread().isV4()) || ErgoApplication.getHardware().getBackgroundThread().isV5()) {
            //this is the new pro 2019
            Timber.d("This is eight pro 2019 or board V4 !- applying pn532 parser");
            //log RFID bytes
            for (byte b : bb.array()) {
                Timber.e("RFID data is %s", Integer.toHexString(b).toUpperCase());
            }
            tmpRFID = RFID.parsePN5322PrototypePlate(bb);
        } else {
            // this is legacy
            Timber.i("Using legagy mode for RDM6300 data format");
            tmpRFID = RFID.parseRDM6300Format(bb);
        }
        Timber.tag("RFID").d("Parsing.........completed !");
        // onRFIDContact may throw; its exception is logged at debug level and does not reach
        // handle.
        try {
            if (ErgoApplication.getInstance() != null) {
                ErgoApplication.getInstance().onRFIDContact(tmpRFID);
            }

        } catch (Exception e) {
            //has to be catchType 'exception' because consumer can throw
            Timber.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Serves both SampleFreqLvl1 and SampleFreqLvl1S. Exceptions from unwrapping propagate to the
     * catch in handle.
     */
    protected void handleMessageUpSampleFreqLvl1(ByteBuffer bb) throws Exception {
        HardwareSample.FreqLvl1 sample = mHardwareSampleUnwrapper.unwrapFreqLvl1(bb);
        finalizeHandleMessageUpSampleFreqLvl1(sample);
    }

    /**
     * The handle and seat trackers are updated first, so the speed and acceleration copied into
     * the sample come from this very update. Only then do the flywheel and force calculation see
     * the enriched sample.
     */
    public void finalizeHandleMessageUpSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        final HardwareThread workoutThread = mController.getThread();
        workoutThread.getHandle().update(sample.handleCounter, sample.handleCounterTimestampMicros, sample.hardwareMicros);
        sample.handleSpeed = workoutThread.getHandle().getSpeed();
        sample.handleAccel = workoutThread.getHandle().getAccel();

        workoutThread.getSeat().update(sample.seatCounter, sample.seatCounterTimestampMicros, sample.hardwareMicros);
        sample.seatSpeed = workoutThread.getSeat().getSpeed();
        sample.seatAccel = workoutThread.getSeat().getAccel();

        workoutThread.getFlywheel().onHardwareSample(sample);
        workoutThread.getForceCalculation().onHardwareSample(sample);
        //Pass sample to calibration for ERMIN processing
        final Authority resistanceAuthority = mController.getThread().getHardware().getResistanceAuthority();
        // The calibration controller sees level-1 samples only while it is the active resistance
        // controller.
        if (resistanceAuthority.getCurrentControllerType() == Authority.ResistanceControllerType.Calibration) {
            resistanceAuthority.getCalibrationController().onHardwareSample(sample);
        }


        sendSample(sample);
    }

    private void handleMessageUpSampleFreqLvl2(ByteBuffer bb) {
        HardwareSample.FreqLvl2 sample = mHardwareSampleUnwrapper.unwrapFreqLvl2(bb);
        finalizeHandleMessageUpSampleFreqLvl2(sample);
    }

    /**
     * The flag is stored first because every later level-2 sample reads it to decide whether an
     * ICVT estimate can be made.
     */
    public void finalizeHandleMessageUpSampleFreqLv14(HardwareSample.FreqLvl4 sample) {
        //Store local state
        this.mStepperEncoderMinSet = sample.stepperEncoderMinSet;
        //Pass sample to calibration for ICVT processing
        final Authority resistanceAuthority = mController.getThread().getHardware().getResistanceAuthority();
        if (resistanceAuthority.getCurrentControllerType() == Authority.ResistanceControllerType.Calibration) {
            resistanceAuthority.getCalibrationController().onHardwareSample4(sample);
        }
        sendSample(sample);
    }

    private void handleMessageUpSampleFreqLvl3(ByteBuffer bb) {
        HardwareSample.FreqLvl3 sample = mHardwareSampleUnwrapper.unwrapFreqLvl3(bb);
        finalizeHandleMessageUpSampleFreqLvl3(sample);
    }

    /**
     * Level-3 samples receive no processing here and are only forwarded.
     */
    public void finalizeHandleMessageUpSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        sendSample(sample);
    }

    private void handleMessageUpSampleFreqLvl4(ByteBuffer bb) {
        HardwareSample.FreqLvl4 sample = mHardwareSampleUnwrapper.unwrapFreqLvl4(bb);
        finalizeHandleMessageUpSampleFreqLv14(sample);
    }

    /**
     * Writes two uppercase hex digits per byte. Masking with 0xFF keeps negative bytes correct;
     * for example, -1 becomes "FF" and 10 becomes "0A".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Reads a stream of tag-value pairs until the buffer ends or tag 0x0F appears. The first log
     * line holds the decoded text and values; the second traces the tags and the hex of each
     * character.
     */
    private void handleMessageUpDebugData(ByteBuffer bb) {
        try {

            StringBuilder result = new StringBuilder("DebugData;");
            StringBuilder result2 = new StringBuilder("DebugHex;");
            // Values are treated as characters until a 0x0A tag arrives; after that, tag 0x00
            // values print as numbers and each item is followed by ";". For example, the tags 00
            // 'V' 00 '1' 0A 03 05 0F give "DebugData;V1;5;".
            boolean dataIsStringType = true;
            while (bb.remaining() > 0) {
                byte type = bb.get();
                // 0x0F terminates the debug data
                if (type == 0x0F)
                    break;
                result2.append("type=" + bytesToHex((new byte[]{type})) + "->");
                switch (type) {
                    case 0x00: // 1 byte char
                        if (dataIsStringType) {
                            char myChar = (char) bb.get();
                            result.append(myChar);
                            result2.append(bytesToHex(new byte[]{(byte) myChar}) + " , ");
                        } else {
                            result.append(ByteBufferUtils.getUnsignedByteAsShort(bb));
                        }
                        break;
                    case 0x01: // 2 byte unsigned short
                        result.append(ByteBufferUtils.getUnsignedShortAsInt(bb));
                        break;
                    case 0x02: // 4 byte unsigned long
                        result.append(ByteBufferUtils.getUnsignedIntAsLong(bb));
                        break;
                    case 0x03: // 1 byte signed char
                        result.append(bb.get());
                        break;
                    case 0x04: // 2 byte signed short
                        result.append(bb.getShort());
                        break;
                    case 0x05: // 4 byte signed long
                        result.append(bb.getInt());
                        break;
                    case 0x06: // 4 byte float
                        result.append(bb.getFloat());
                        break;
                    case 0x0A: // \n character
                        dataIsStringType = false;
                        break;
                    // An unknown tag consumes no value bytes, so the next byte is read as a tag.
                    default:
                        result.append("<Value of unknown type>");
                        break;
                }
                if (!dataIsStringType)
                    result.append(";");
            }

            Timber.d(result.toString());
            Timber.w(result.toString());
            Timber.d(result2.toString());
        } catch (Exception ex) {
            Timber.e(ex, "Failed to read debug data: ");
        }
    }

    /**
     * The 4-byte counter is read as a signed int before widening, so values of 2^31 and above
     * become negative longs.
     */
    private void handleMessageUpPing(ByteBuffer bb) throws Exception {
        long remoteMicros = bb.getInt();
        byte counter = bb.get();

        mController.handlePing(counter, remoteMicros);
    }

    /**
     * The version is read as an unsigned 32-bit value.
     */
    private void handleMessageUpVersionNumber(ByteBuffer bb) throws Exception {

        long version = ByteBufferUtils.getUnsignedIntAsLong(bb);

        mController.handleInstalledVersionNumber(version);
    }

    /**
     * The payload names the type of the down message being confirmed, which the queue then
     * settles.
     */
    private void handleMessageUpMessageConfirmation(ByteBuffer bb) {
        byte messageType = bb.get();

        mMessageDownQueue.confirm(messageType);
    }

    /**
     * Any firmware error, whatever its code, marks the running controller's message system as
     * corrupted.
     */
    private void handleMessageUpError(ByteBuffer bb) {
        de.zalnenia.backend.hardware.config.Error error = de.zalnenia.backend.hardware.config.Error.convert(bb.get());
        Timber.e("Firmware error: %s", error);
        //Disable communication
        ErgoApplication.getHardware().getBackgroundThread().getRunningController().setCorruptedMessageSystem();
    }

    /**
     * Only the first 5 of the 39 payload bytes are read: the down-message type and two shorts for
     * the expected and received byte counts.
     */
    private void handleMessageUpExtendedError(ByteBuffer bb) {
        byte msgType = bb.get();
        short requestedLength = bb.getShort();
        short remainingLength = bb.getShort();

        String remoteMsgType = "";
        try {
            // An unknown type code makes convert throw, and the log then shows an empty name.
            final MessageDownType messageDownType = MessageDownType.convert(msgType);
            remoteMsgType = messageDownType.toString();
        } catch (Exception ex) {
            Timber.d(ex, "error parsing message data");
            remoteMsgType = "";
        }
        Timber.e("Firmware for message id=%d ->  %s , expected %d bytes, got %d", msgType, remoteMsgType, requestedLength, remainingLength);
    }

    /**
     * A Message is posted only when the relay accepts the sample. The Message carries the relay,
     * so the receiving Handler takes the samples from it.
     */
    void sendSample(HardwareSample.SampleBase sample) {
        final Handler sampleHandler = mSampleHandler;
        if (sampleHandler == null) return;

        if (mSampleRelay.offer(sample)) {
            Message handlerMessage = sampleHandler.obtainMessage();
            handlerMessage.obj = mSampleRelay;
            handlerMessage.sendToTarget();
        }
    }

    /**
     * @return number of all implemented up messages with given ID
     */
    int getMessageTypeCount() {
        return messageUpCount;
    }


    /**
     * Snapshot of the stepper state reported after a board reboot, with the ICVT that the reported
     * position implies.
     */
    public static class RebootEventData {

        int lastPosition;

        int lastEncoderMin;

        float msp;

        double mICVT;

        RebootEventData(int stepperEncoderMin, int endPosition, float msp) {
            this.lastEncoderMin = stepperEncoderMin;
            this.lastPosition = endPosition;
            this.msp = msp;
            // Uses the same linear microstep-to-ratio mapping as the level-2 estimate, applied to
            // msp.
            this.mICVT = msp * HardwareConfig.ICVT_RATIO_RANGE / HardwareConfig.sInstance.ICVT_RANGE_IN_MICROSTEPS + HardwareConfig.ICVT_RATIO_MIN;
        }

        @Override
        public String toString() {
            // The "new result" is lastEncoderMin minus lastPosition. For example, a minimum of 100
            // and a position of 40 print 60.
            return String.format(
                    "Current position is %d, min was at %d - MSP float is %f \n New result must be %d yielding icvt: %f",
                    lastPosition, lastEncoderMin, msp, (lastEncoderMin - lastPosition), mICVT);
        }


        /**
         * Narrows the double computed at construction to float.
         */
        public float getICVT() {
            return (float) mICVT;
        }
    }
}
