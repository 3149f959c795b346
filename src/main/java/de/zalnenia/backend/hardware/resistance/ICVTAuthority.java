/*
 * Resistance authority that creates ICVT-specific calibration, discrete and debug controllers
 * through the factory overrides. The constructor creates the discrete controller immediately. When
 * calibration is verified, the minimum stepper encoder position is handed to the hardware only if
 * the calibration controller reports it as valid.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.Hardware;

public class ICVTAuthority extends Authority {

    public static final String TAG = "ICVTAuthority";

    public ICVTAuthority(Hardware hardware) {
        super(hardware);
        ensureController(Authority.ResistanceControllerType.Discrete); // build DiscreteController since we start with that

    }

    @Override
    protected CalibrationController initCalibrationController() {
        return new ICVTCalibrationController();
    }

    @Override
    protected DiscreteController initDiscreteController() {
        return new ICVTDiscreteController();
    }

    @Override
    protected DebugController initDebugController() {
        return new ICVTDebugController();
    }

    @Override
    public ResistanceControllerType getCurrentControllerType() {
        return mCurrentControllerType;
    }

    @Override
    protected void onCalibrationVerification() {
        // The cast requires mCalibrationController to be an ICVTCalibrationController, or it
        // throws ClassCastException; when the position is invalid, the hardware calibration is
        // left unchanged.
        if (((ICVTCalibrationController)mCalibrationController).isMinStepperEncoderPositionValid()) {
            mHardware.setCalibrationByStepperEncoderMinPosition(((ICVTCalibrationController)mCalibrationController).getMinStepperEncoderPosition());
        }
    }
}
