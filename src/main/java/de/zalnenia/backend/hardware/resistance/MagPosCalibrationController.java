/*
 * Tracks the stepperEncoderMinSet flag of level-4 hardware samples and queues set-min or set-max
 * commands for whoever polls the current command.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;

class MagPosCalibrationController extends CalibrationController {

    private boolean isCalibrated = false;

    @Override
    public void onHardwareSample4(HardwareSample.FreqLvl4 sample) {
        // Overwritten on every level-4 sample, so the flag can fall back to false.
        isCalibrated = sample.stepperEncoderMinSet;
        if(isCalibrated){
            // Any exception from these hardware calls is swallowed, so a failure leaves the flags
            // unchanged without notice.
            try {
                ErgoApplication.getHardware().setNoBluetoothProblems(true);
                ErgoApplication.getHardware().setCalibrationLoaded(true);
            } catch (Exception e) {
            }
        }
    }

    public void setMin() {
        mCurrentCommand = MagPosControllerCommand.setMin();
    }

    public void setMax() {
        mCurrentCommand = MagPosControllerCommand.setMax();
    }

    @Override
    public void onHardwareSample(HardwareSample.FreqLvl1 sample) {

    }

    @Override
    public boolean shutdown() {
        return false;
    }

    public boolean isCalibrated() {
        return isCalibrated;
    }
}
