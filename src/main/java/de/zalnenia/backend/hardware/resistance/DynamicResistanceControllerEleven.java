/*
 * Registers as a workout sample listener and records only whether the latest level-2 sample is in
 * the drive phase. It ignores level-1 samples and strokes and reports automatic stepping as
 * unavailable, so only the inherited heart-rate stepping applies.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.workout.Stroke;

public class DynamicResistanceControllerEleven extends DynamicResistanceController{
    public static final String TAG = "DynamicRControllerEleven";

    public DynamicResistanceControllerEleven() {
        ErgoApplication.addWorkoutSampleListener(this);
    }

    @Override
    public void destroy() {
        ErgoApplication.removeWorkoutSampleListener(this);
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {

    }

    /**
     * Volatile so that the value written by the sample callback is visible to other threads.
     */
    volatile boolean strokePhaseDriving = false;
    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
        strokePhaseDriving = sample.strokePhaseIsDrive;
    }

    @Override
    public void onStroke(Stroke stroke) { }


    @Override
    public boolean isAutomaticResistanceSteppingOptionAvailable() {
        return false;
    }

}
