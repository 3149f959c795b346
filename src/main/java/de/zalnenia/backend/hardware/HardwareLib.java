package de.zalnenia.backend.hardware;

import de.zalnenia.backend.hardware.config.HardwareConfig;

public class HardwareLib {
    /** Given the position in micro steps, return the equivalent resistance ratio.
     * At 0 micro steps the ratio is ICVT_RATIO_MIN, above 0 it is increasing.
     * See ICVT_RATIO_RANGE. */
    public static float ratioFromMicroStepPosition(int microStepPos) {
        // Linear: 0 microsteps gives ICVT_RATIO_MIN, and ICVT_RANGE_IN_MICROSTEPS gives
        // ICVT_RATIO_MIN + ICVT_RATIO_RANGE. Negative positions go below the minimum.
        return microStepPos * HardwareConfig.ICVT_RATIO_RANGE / HardwareConfig.sInstance.ICVT_RANGE_IN_MICROSTEPS +
                HardwareConfig.ICVT_RATIO_MIN;
    }

    /** Convert delta given by stepper encoder to change in ratio.
     * @see ratioFromMicroStepPosition */
    public static float stepperEncoderDeltaToRatio(int stepperEncoderDelta) {
        // The int cast drops fractional microsteps toward zero before the conversion.
        return ratioFromMicroStepPosition((int)(stepperEncoderDelta * HardwareConfig.sInstance.STEPPER_MICROSTEPS_PER_ENCODER_STEP));
    }

    /** Convert ratio range to stepper encoder resolution. */
    public static double ratioToStepperEncoderDelta(float ratio) {
        double divisor = HardwareConfig.sInstance.STEPPER_MICROSTEPS_PER_ENCODER_STEP * HardwareConfig.ICVT_RATIO_RANGE;
        // Inverse of stepperEncoderDeltaToRatio: (ratio - ICVT_RATIO_MIN) *
        // ICVT_RANGE_IN_MICROSTEPS / (microsteps per encoder step * ICVT_RATIO_RANGE). The result
        // is left unrounded.
        return ratio * HardwareConfig.sInstance.ICVT_RANGE_IN_MICROSTEPS / divisor -
                HardwareConfig.ICVT_RATIO_MIN * HardwareConfig.sInstance.ICVT_RANGE_IN_MICROSTEPS / divisor;
    }
}
