/*
 * Rebuilds full microsecond timestamps from the shortened values of one high-frequency sample.
 * Each deflated value is shifted left by HIGH_FREQ_SAMPLE_MICROS_RSHIFT to restore its scale. It
 * is then passed to a SparseCounterInflater of its own, together with a clock built the same way
 * from the sample's micros. The inflaters are fields reused on every call.
 */
package de.zalnenia.backend.hardware.simulation;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.messages.MessageUpHandler;
import de.zalnenia.common.SparseCounterInflater;

public class HardwareSampleSimulationUnwrapper {

    public static final String TAG = "HardwareSampleUnwrapper";
    private final SparseCounterInflater mFlywheelTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mStepperEncoderTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private boolean mStepperEncoderMinSet;

    private final SparseCounterInflater mHandleTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);
    private final SparseCounterInflater mSeatTimestampInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);

    private final SparseCounterInflater mHardwareMicrosInflater = new SparseCounterInflater(MessageUpHandler.HARDWARE_MICROS_OVERFLOW_INTERVAL);

    public void inflatTimers(HardwareSample.FreqLvl1 target, long deflatedFlywheelTimestamp, long deflatedHandleTimestamp, long deflatedMicros) {
        // One clock per sample is shared by all three timers, so they are unwrapped against the
        // same reference; for the hardware micros the clock and the value are the same number.
        long clock = deflatedMicros << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT;
        // unwrap all timers
        target.hardwareMicros = unwrapMicrosecondTimestamp(
                clock,
                mHardwareMicrosInflater, deflatedMicros
        );
        target.handleCounterTimestampMicros = unwrapMicrosecondTimestamp(
                clock,
                mHandleTimestampInflater, deflatedHandleTimestamp
        );
        target.flywheelCounterTimestampMicros = unwrapMicrosecondTimestamp(
                clock,
                mFlywheelTimestampInflater, deflatedFlywheelTimestamp
        );
    }
    
    /**
     * Example: if the shift were 3, a deflated 125 would become 1000 before step is called with
     * the clock.
     */
    public long unwrapMicrosecondTimestamp(long clock, SparseCounterInflater inflater, long deflatedRShiftedMicros) {
        return inflater.step(clock, deflatedRShiftedMicros << HardwareConfig.HIGH_FREQ_SAMPLE_MICROS_RSHIFT);
    }
}
