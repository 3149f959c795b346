/*
 * Decodes binary hardware payloads from a ByteBuffer into HardwareSample level 1 to 4 records,
 * reading fields in a fixed order so each call consumes exactly its record's bytes. Level 1
 * carries 16-bit wrapped values: the flywheel count is expanded by the background thread's
 * flywheel, and each of the five timestamps by its own SparseCounterInflater, all anchored to the
 * sample's shifted hardware micros. Those inflaters hold state between calls, so one instance
 * should decode a single in-order stream; levels 2 to 4 are stateless unpacking of numbers and
 * bits.
 */
package de.zalnenia.backend.hardware.messages;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.tools.ByteBufferUtils;
import de.zalnenia.common.SparseCounterInflater;

import java.nio.ByteBuffer;

public class HardwareSampleUnwrapper {
    public static final String TAG = "HardwareSampleUnwrapper";

    // We use sparse inflater objects to inflate the deflated ("Wrapped") hardware counts. These keep
    // a counter and detect overflows from short values.
    private final SparseCounterInflater mFlywheelTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mStepperEncoderTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mHandleTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mSeatTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mHardwareMicrosInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private long strokeDriveDuration;
    private long strokeRecoveryDuration;
    private boolean wasDrive = false;
    private long strokeChangeEvent = 0;
    private long strokeChangeDriveStart;
    private long strokeChangeRecoveryStart;

    /**
     * Reads 24 bytes: three int counters each followed by a 16-bit timestamp, then the 16-bit
     * flywheel count, its timestamp and the hardware micros; too few remaining bytes raise
     * BufferUnderflowException.
     */
    public HardwareSample.FreqLvl1 unwrapFreqLvl1(final ByteBuffer bb) {
        final HardwareSample.FreqLvl1 out = new HardwareSample.FreqLvl1();

        out.handleCounter = bb.getInt();
        final int handleCounterTimestampFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        out.seatCounter = bb.getInt();
        final int seatCounterTimestampFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        out.stepperEncoderPosition = bb.getInt();
        final int stepperEncoderPositionTimestampFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        final int flywheelCounterFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        // Flywheel count inflation lives in the shared flywheel object rather than in this
        // instance, so its overflow state is kept there.
        out.flywheelCounter = ErgoApplication.getHardware()
                                             .getBackgroundThread()
                                             .getFlywheel()
                                             .inflateCounter(flywheelCounterFromBleService);
        final int flywheelCounterTimestampFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        // We expect that the micros have more fidelity than we can transfer over BLE.
        // HIGH_FREQ_SAMPLE_MICROS_RSHIFT indicates the level of fidelity.
        final int hardwareMicrosFromBleService = ByteBufferUtils.getUnsignedShortAsInt(bb);
        // The micros reading is scaled back up by the shift and then serves as the reference time
        // for all five unwraps below, so it must be computed first.
        final long deflatedTime64 = hardwareMicrosFromBleService << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT;
        out.hardwareMicros = HardwareSampleUnwrapper.unwrapMicrosecondTimestamp(deflatedTime64, mHardwareMicrosInflater, hardwareMicrosFromBleService);

        // Each channel has its own inflater because the wrapped values overflow independently
        // while sharing the one reference time.
        out.handleCounterTimestampMicros = unwrapMicrosecondTimestamp(deflatedTime64, mHandleTimestampInflater, handleCounterTimestampFromBleService);
        out.seatCounterTimestampMicros = unwrapMicrosecondTimestamp(deflatedTime64, mSeatTimestampInflater, seatCounterTimestampFromBleService);
        out.stepperEncoderTimestampMicros = unwrapMicrosecondTimestamp(deflatedTime64, mStepperEncoderTimestampInflater, stepperEncoderPositionTimestampFromBleService);
        out.flywheelCounterTimestampMicros = unwrapMicrosecondTimestamp(deflatedTime64, mFlywheelTimestampInflater, flywheelCounterTimestampFromBleService);

        return out;
    }

    /**
     * Shifts the 16-bit value up to full microsecond scale, in long arithmetic, before stepping
     * the inflater; values already at full scale go to the Long variant instead.
     */
    protected static long unwrapMicrosecondTimestamp(final long deflatedTime64,
                                                     final SparseCounterInflater icvtHardwareUnwrapper,
                                                     final long wrappedTimeValue) {
        return unwrapMicrosecondLongTimestamp(deflatedTime64, icvtHardwareUnwrapper, wrappedTimeValue << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT);
    }

    protected static long unwrapMicrosecondLongTimestamp(final long deflatedTime64, final SparseCounterInflater icvtHardwareUnwrapper, final long wrappedTimeValue) {
        return icvtHardwareUnwrapper.step(deflatedTime64, wrappedTimeValue);
    }

    /**
     * Reads 7 bytes; any nonzero phase byte means drive.
     */
    public HardwareSample.FreqLvl2 unwrapFreqLvl2(ByteBuffer bb) {
        HardwareSample.FreqLvl2 out = new HardwareSample.FreqLvl2();

        out.icvtNumUnblocks = ByteBufferUtils.getUnsignedShortAsInt(bb);
        out.estimatedMicroStepPosition = bb.getFloat();
        byte b = bb.get();
        out.strokePhaseIsDrive = b != 0;

        return out;
    }

    /**
     * Reads 7 bytes; bit 4 (mask 0x10) of the detection bits sets sensorsOk, so 0x13 gives true
     * and 0x0F false.
     */
    public HardwareSample.FreqLvl3 unwrapFreqLvl3(ByteBuffer b) {
        HardwareSample.FreqLvl3 out = new HardwareSample.FreqLvl3();

        out.icvtBlockDetectionBits = ByteBufferUtils.getUnsignedByteAsShort(b);
        out.sensorsOk = (out.icvtBlockDetectionBits & 0x10) == 0x10;
        out.stepperDelta = b.getInt();
        out.numCalculationsPerSecond = ByteBufferUtils.getUnsignedShortAsInt(b);

        return out;
    }

    /**
     * Reads 12 bytes; flywheel quality is sent in thousandths, so 750 becomes 0.75f.
     */
    public HardwareSample.FreqLvl4 unwrapFreqLvl4(ByteBuffer b) {
        HardwareSample.FreqLvl4 out = new HardwareSample.FreqLvl4();

        out.icvtControllerDesiredRatio = b.getFloat();
        out.stepperEncoderMinSet = ByteBufferUtils.getUnsignedByteAsShort(b) > 0;
        out.stepperEncoderMin = b.getInt();
        out.flywheelQuality = ByteBufferUtils.getUnsignedShortAsInt(b) / 1000.0f;
        // The low four bits are flags and the version keeps the high nibble unshifted, so 0x53
        // yields rebooted and seatConnected true and boardVersion5 0x50.
        final short bits = ByteBufferUtils.getUnsignedByteAsShort(b);
        out.boardRebooted = (bits & 1) > 0;
        out.seatConnected = (bits & (1 << 1)) > 0;
        out.rfidModuleDetected = (bits & (1 << 2)) > 0;
        out.seatRestartFeatureEnabled = (bits & (1 << 3)) > 0;
        out.boardVersion5 = (byte) (bits & 0xF0);

        return out;
    }
}
