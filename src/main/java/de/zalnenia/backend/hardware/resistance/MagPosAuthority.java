/*
 * Authority that supplies the MagPos calibration, discrete and debug controllers to its base class
 * through the factory hooks.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.Hardware;

public class MagPosAuthority extends Authority {
    public MagPosAuthority(Hardware hw) {
        super(hw);
    }

    /**
     * Calibration verification has no effect for this authority.
     */
    @Override
    protected void onCalibrationVerification() {

    }

    @Override
    protected CalibrationController initCalibrationController() {
        return new MagPosCalibrationController();
    }

    @Override
    protected DiscreteController initDiscreteController() {
        return new MagPosDiscreteController();
    }

    @Override
    protected DebugController initDebugController() {
        return new MagPosDebugController();
    }
}
