/*
 * Turns raw hardware up-message buffers into sample objects: four frequency levels of sensor
 * samples, plus TMAG magnet readings, motor test results and two kinds of motor runtime data.
 * Every decoder reads its fields in a fixed order with relative ByteBuffer gets, so the field
 * order is the wire layout. Level 1 picks one of two layouts by buffer length, then rebuilds each
 * 16-bit timestamp through its own SparseCounterInflater, which keeps state between calls, so
 * level-1 messages must be fed in arrival order. Level 1 to 4 samples come from pools, while the
 * other message types are built fresh on each call.
 */
package de.zalnenia.backend.hardware.messages;

import de.zalnenia.backend.hardware.CircularFreq1ExtendedPool;
import de.zalnenia.backend.hardware.CircularFreq1Pool;
import de.zalnenia.backend.hardware.CircularFreq2ElevenPool;
import de.zalnenia.backend.hardware.CircularFreq2Pool;
import de.zalnenia.backend.hardware.CircularFreq3Pool;
import de.zalnenia.backend.hardware.CircularFreq4Pool;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MessageUpEleven;
import de.zalnenia.backend.tools.ByteBufferUtils;
import de.zalnenia.common.SparseCounterInflater;
import de.zalnenia.utils.ErrorLogStorage;

import java.nio.ByteBuffer;
import java.util.Date;

import timber.log.Timber;

public class HardwareSampleUnwrapperEleven extends HardwareSampleUnwrapper {

    public static final String TAG = "HardwareSampleUnwrapper";

    /**
     * Number of array bytes carried by each level-2 message, read between its start and end index.
     */
    private static final int ARRAY_SYNC_CHUNK_LEN = 25;

    int arraySynchronizationIndexStart;
    int arraySynchronizationIndexEnd;

    /**
     * Used by observeHardwareFrequency as the calculations-per-second threshold above which the
     * hardware counts as running high.
     */
    private static final int ARRAY_SYNC_MAX_INDEX = 3000;

    private final boolean wasDrive;
    private final long strokeChangeEvent;
    private long strokeChangeRecoveryStart;
    private long strokeDriveDuration;
    private long strokeChangeDriveStart;
    private long strokeRecoveryDuration;

    /**
     * There is one inflater per timestamp channel, because each keeps its own running state across
     * samples. Sharing one between channels would mix their counters.
     */
    private final SparseCounterInflater mFlywheelTimestampInflater =
            new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mStepperEncoderTimestampInflater =
            new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mHandleTimestampInflater =
            new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mSeatTimestampInflater =
            new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mHardwareMicrosInflater =
            new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);

    /**
     * Level 1 to 4 samples are obtained from these pools through acquire() rather than allocated
     * with new.
     */
    private final CircularFreq1Pool m1Pool;
    private final CircularFreq1ExtendedPool m1EPool;
    private final CircularFreq2Pool m2Pool;
    private final CircularFreq2ElevenPool m2EPool;
    private final CircularFreq3Pool m3Pool;
    private final CircularFreq4Pool m4Pool;
    private boolean wasHigh;
    private boolean hasLogged;

    /**
     * Null until the first MotorE runtime message arrives. It is then replaced by each decoded
     * message, so derived values are always computed against the one before.
     */
    private HardwareSample.MotorERuntimeData prevMotorERuntimeData;

    public HardwareSampleUnwrapperEleven() {
        wasDrive = false;
        strokeChangeEvent = 0;
        arraySynchronizationIndexEnd = 0;
        wasHigh = false;
        hasLogged = false;
        prevMotorERuntimeData = null;

        m1Pool = new CircularFreq1Pool();
        m1EPool = new CircularFreq1ExtendedPool();
        m2Pool = new CircularFreq2Pool();
        m2EPool = new CircularFreq2ElevenPool();
        m3Pool = new CircularFreq3Pool();
        m4Pool = new CircularFreq4Pool();
    }

    @Override
    public HardwareSample.FreqLvl1 unwrapFreqLvl1(ByteBuffer bb) {
        // A buffer whose limit equals the extended level-1 size gets the extended layout. Any
        // other length is decoded with the short layout.
        if (bb.limit() == MessageUpEleven.LocalMessageUpEleven.SampleFreqLvl1.size){
            return unwrapFreqLvl1Extended(bb);
        }else{
            return unwrapFreqLvl1S(bb);
        }
    }

    /**
     * Extended layout: 32-bit seat and encoder counters, a motor position, braking torque and
     * twelve extra float channels, followed by a trailing 16-bit hardware time.
     */
    private HardwareSample.FreqLvl1 unwrapFreqLvl1Extended(ByteBuffer bb) {
        HardwareSample.FreqLvl1ElevenExtended sample = m1EPool.acquire();

        sample.handleCounter = bb.getInt();
        sample.handleSpeedNative = bb.getFloat();
        sample.relativeHandlePosition = bb.get();
        int handleCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.seatCounter = bb.getInt();
        int seatCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.stepperEncoderPosition = bb.getInt();
        // The field is read as unsigned and then narrowed to short, so raw 65535 becomes -1 and
        // anything above 32767 turns negative.
        sample.relativeMotorPosition = (short) ByteBufferUtils.getUnsignedShortAsInt(bb);
        int stepperEncoderTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.flywheelCounter = bb.getInt();
        sample.flywheel_speed = bb.getFloat();
        sample.braking_Torque = bb.getFloat();
        int flywheelCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.channelA = bb.getFloat();
        sample.channelB = bb.getFloat();
        sample.channelC = bb.getFloat();
        sample.channelD = bb.getFloat();
        sample.forceData = bb.getFloat();
        sample.channelF = bb.getFloat();
        sample.channelG = bb.getFloat();
        sample.flywheelPower = bb.getFloat();
        sample.channelI = bb.getFloat();
        sample.channelJ = bb.getFloat();
        sample.channelK = bb.getFloat();
        sample.channelL = bb.getFloat();

        int hardwareMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        // The 16-bit hardware time is shifted back up into microseconds before widening to long.
        // If the shift were 4, a raw 100 would give 1600.
        long reconstructedMicroseconds = hardwareMicrosUnwrapped << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT;

        // Every channel gets the same reconstructed hardware time but its own inflater and its own
        // raw 16-bit stamp.
        sample.hardwareMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mHardwareMicrosInflater, hardwareMicrosUnwrapped);
        sample.handleCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mHandleTimestampInflater, handleCounterTimestampMicrosUnwrapped);
        sample.seatCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mSeatTimestampInflater, seatCounterTimestampMicrosUnwrapped);
        sample.stepperEncoderTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mStepperEncoderTimestampInflater, stepperEncoderTimestampMicrosUnwrapped);
        sample.flywheelCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mFlywheelTimestampInflater, flywheelCounterTimestampMicrosUnwrapped);

        return sample;
    }

    /**
     * Short layout: seat counter and encoder position are only 16 bits wide, and there is no motor
     * position, torque or extra channel block.
     */
    private HardwareSample.FreqLvl1 unwrapFreqLvl1S(ByteBuffer bb) {
        HardwareSample.FreqLvl1Eleven sample = m1Pool.acquire();

        sample.handleCounter = bb.getInt();
        sample.handleSpeedNative = bb.getFloat();
        sample.relativeHandlePosition = bb.get();
        int handleCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        // getShort sign-extends, so a raw 0xFFFF seat counter is stored as -1.
        sample.seatCounter = bb.getShort();
        int seatCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.stepperEncoderPosition = bb.getShort();
        int stepperEncoderTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.flywheelCounter = bb.getInt();
        sample.flywheel_speed = bb.getFloat();
        sample.flywheelPower = bb.getFloat();
        int flywheelCounterTimestampMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        sample.forceData = bb.getFloat();

        int hardwareMicrosUnwrapped = ByteBufferUtils.getUnsignedShortAsInt(bb);

        long reconstructedMicroseconds = hardwareMicrosUnwrapped << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT;

        sample.hardwareMicros =
                unwrapMicrosecondTimestamp(reconstructedMicroseconds, mHardwareMicrosInflater, hardwareMicrosUnwrapped);

        sample.handleCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mHandleTimestampInflater, handleCounterTimestampMicrosUnwrapped);
        sample.seatCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mSeatTimestampInflater, seatCounterTimestampMicrosUnwrapped);
        sample.stepperEncoderTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mStepperEncoderTimestampInflater, stepperEncoderTimestampMicrosUnwrapped);
        sample.flywheelCounterTimestampMicros = unwrapMicrosecondTimestamp(reconstructedMicroseconds, mFlywheelTimestampInflater, flywheelCounterTimestampMicrosUnwrapped);

        return sample;
    }

    /**
     * Reads one source byte followed by six floats, 25 bytes in total, into a newly allocated
     * object with no shared state.
     */
    public HardwareSample.TMAGData unwrapTMAGMessage(ByteBuffer bb){
        HardwareSample.TMAGData tmagData = new HardwareSample.TMAGData();
        tmagData.dataSource = bb.get();
        tmagData.xMagnitude = bb.getFloat();
        tmagData.yMagnitude = bb.getFloat();
        tmagData.zMagnitude = bb.getFloat();
        tmagData.totalMagnitude = bb.getFloat();
        tmagData.currentAngle = bb.getFloat();
        tmagData.absoluteAngle = bb.getFloat();
        return tmagData;
    }

    @Override
    public HardwareSample.FreqLvl2 unwrapFreqLvl2(ByteBuffer bb) {
        HardwareSample.FreqLvl2Eleven sample = m2EPool.acquire();

        sample.icvtNumUnblocks = ByteBufferUtils.getUnsignedShortAsInt(bb);
        sample.posInRange = ByteBufferUtils.getUnsignedShortAsInt(bb);

        //TODO dont know what to do with this
        ByteBufferUtils.getUnsignedShortAsInt(bb);
        // Any non-zero phase byte means drive and zero means recovery.
        byte strokePhaseResult = bb.get();

        sample.strokePhaseIsDrive = strokePhaseResult != 0;
        sample.startIndex = ByteBufferUtils.getUnsignedShortAsInt(bb);
        // A fresh array is allocated on every call even though the sample object itself comes from
        // the pool.
        sample.mDataBuffer = new byte[ARRAY_SYNC_CHUNK_LEN];

        for (int i = 0; i < ARRAY_SYNC_CHUNK_LEN; i++) {
            sample.mDataBuffer[i] = bb.get();
        }

        sample.endIndex = ByteBufferUtils.getUnsignedShortAsInt(bb);
        return sample;
    }

    @Override
    public HardwareSample.FreqLvl3 unwrapFreqLvl3(ByteBuffer bb) {
        HardwareSample.FreqLvl3 sample = m3Pool.acquire();

        // The detection bits are read as an unsigned byte. sensorsOk is set true unconditionally
        // rather than taken from the message.
        sample.icvtBlockDetectionBits = ByteBufferUtils.getUnsignedByteAsShort(bb);
        sample.sensorsOk = true;
        sample.stepperDelta = bb.getInt();
        sample.numCalculationsPerSecond = ByteBufferUtils.getUnsignedShortAsInt(bb);

        // Called with each decoded rate so a drop after a high phase is logged.
        observeHardwareFrequency(sample.numCalculationsPerSecond);
        return sample;
    }

    /**
     * Logs at most once per drop. For example, 3500 sets wasHigh and clears hasLogged, a following
     * 2800 logs once, further low values stay silent, and another value above 3000 re-arms the
     * log. wasHigh is never cleared, so after the first high reading every later drop is eligible.
     */
    private void observeHardwareFrequency(int frequency) {
        if (frequency > ARRAY_SYNC_MAX_INDEX) {
            wasHigh = true;
            hasLogged = false;
        } else if (wasHigh && !hasLogged) {
            String log = new Date().toString() + " Frequency dropped !";
            Timber.e(log);
            ErrorLogStorage.e(log);
            hasLogged = true;
        }
    }

    @Override
    public HardwareSample.FreqLvl4 unwrapFreqLvl4(ByteBuffer bb) {
        HardwareSample.FreqLvl4 sample = m4Pool.acquire();
        // The ratio arrives as an int in hundredths, so 250 becomes 2.5f.
        sample.icvtControllerDesiredRatio = bb.getInt() / 100.0f;
        sample.stepperEncoderMinSet = ByteBufferUtils.getUnsignedByteAsShort(bb) > 0;
        sample.stepperEncoderMin = bb.getInt();
        sample.flywheelQuality = 0;

        // Only bit 0 of this 16-bit field is kept.
        short lobyte = (short)(bb.getShort() & 1); //isHighPowerMode

        sample.isInHighPowerMode = lobyte > 0;

        // Read as unsigned so that the bit tests below see 0 to 255.
        lobyte = ByteBufferUtils.getUnsignedByteAsShort(bb); //boardRevivedAfterSleep, seatconnected, rfidModuleDetected, seat restart activated

        sample.boardRebooted = (lobyte & 1) > 0;
        sample.seatConnected = (lobyte & 2) > 0;
        sample.rfidModuleDetected = (lobyte & 4) > 0;
        sample.seatRestartFeatureEnabled = (lobyte & 8) > 0;
        // The upper nibble is kept in place, unshifted, and the next two flags read bits from that
        // same nibble. For example, byte 0x31 gives boardRebooted true, boardVersion5 0x30, and
        // both isBLENameSet and isAdvertising true.
        sample.boardVersion5 = (byte) (lobyte & 0xF0);
        sample.isBLENameSet = (lobyte & 0x10) > 0 ;
        sample.isAdvertising = (lobyte & 0x20) > 0;
        return sample;
    }



    public HardwareSample.MotorTestResult unwrapMotorTestResult(ByteBuffer bb){
        HardwareSample.MotorTestResult result = new HardwareSample.MotorTestResult();
        // Only bit 0 of the first byte decides validity.
        result.valid = (bb.get() & 1) == 1;
        result.pwm = bb.getInt();
        result.position = bb.getFloat();
        result.stopTime = bb.getFloat();
        result.rpm = bb.getFloat();
        result.slip = bb.getFloat();
        // Called after every field is read, because the conversion uses the decoded pwm.
        result.pwmToVoltage();

        return result;
    }

    public HardwareSample.MotorERuntimeData unwrapMotorERuntimeData(ByteBuffer bb){
        HardwareSample.MotorERuntimeData motorRuntimeData = new HardwareSample.MotorERuntimeData();
        motorRuntimeData.pwm = bb.getInt();
        motorRuntimeData.motorCurrentmA = bb.getInt();
        motorRuntimeData.highResolutionPosition = bb.getFloat();
        motorRuntimeData.targetSpeed = bb.getFloat();
        motorRuntimeData.currentSpeed = bb.getFloat();
        Timber.i("Current speed is %5f", motorRuntimeData.currentSpeed);
        // The 32-bit stamp is treated as unsigned, so a raw -1 becomes 4294967295.
        motorRuntimeData.timestamp = Integer.toUnsignedLong(bb.getInt());

        // The previous message is passed in, and it is null on the first call. The order matters,
        // because storing the current message first would compare it with itself.
        motorRuntimeData.updateDerivedValues(prevMotorERuntimeData);

        prevMotorERuntimeData = motorRuntimeData;

        return motorRuntimeData;
    }

    /**
     * Stateless, unlike the MotorE variant: power and voltage are derived from this message alone,
     * once all of its fields are set.
     */
    public HardwareSample.MotorRuntimeData unwrapMotorRuntimeData(ByteBuffer bb){
        HardwareSample.MotorRuntimeData motorRuntimeData = new HardwareSample.MotorRuntimeData();
        motorRuntimeData.pwm = (bb.getInt());
        motorRuntimeData.motorCurrentmA = (bb.getInt());
        motorRuntimeData.motorPos = bb.getInt();
        motorRuntimeData.highResolutionPosition = bb.getFloat();
        motorRuntimeData.setClockMillis(bb.getInt());
        motorRuntimeData.updatePowerAndVoltage();

        return motorRuntimeData;
    }

}
