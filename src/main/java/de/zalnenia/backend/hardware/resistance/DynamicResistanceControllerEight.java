/*
 * Adjusts resistance on each stroke for this hardware. Level-1 hardware samples store the latest
 * flywheel angular speed in a volatile field. Each stroke then posts work to the main looper,
 * which turns that speed into an ICVT offset using a model-dependent quadratic. The offset is
 * reduced at the two lowest steps and passed to the discrete controller. When automatic stepping
 * is on, the same work also sets the step from a running average of handle speed. The constructor
 * registers the listener and destroy unregisters it.
 */
package de.zalnenia.backend.hardware.resistance;

import android.os.Handler;
import android.os.Looper;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.workout.Stroke;

import timber.log.Timber;

public class DynamicResistanceControllerEight extends DynamicResistanceController {

    public static final String TAG = "DynamicResistanceCo...";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private float mHandleSpeed = 1.0f;

    public DynamicResistanceControllerEight() {
        // listen to workout samples to keep track of flywheel and handle speeds
        ErgoApplication.addWorkoutSampleListener(this);
    }

    @Override
    public void onStroke(Stroke stroke) {
        // The work runs on the main thread, and mFlywheelAngularSpeed is volatile so that it sees
        // the speed written by the sample callback.
        mMainHandler.post(() -> applyStrokeResistance(stroke));
    }

    private void applyStrokeResistance(Stroke stroke) {
        double flywheelSpeed = mFlywheelAngularSpeed * 6.0f;
        float iCVTOffset = 0;

        if (ErgoApplication.isEight() || ErgoApplication.isEightPro2019()) {
            // For these models the quadratic coefficient is zero, so the offset is linear in
            // flywheel speed.
            iCVTOffset = (float) (1.232595164407831E-32 + 7.673077231416334E-4 * flywheelSpeed + 0 * flywheelSpeed * flywheelSpeed);
        } else {
            iCVTOffset = (float) (1.232595164407831E-32 + 8.673077231416334E-4 * flywheelSpeed + -1.34615422441409E-7 * flywheelSpeed * flywheelSpeed);
        }

        // A negative result falls back to the last non-negative offset, or to 0 if none has been
        // seen; only non-negative values are remembered.
        if (iCVTOffset < 0) {
            Timber.w("icvt offset is negative (%f) at flywheelspeed %f - falling back", iCVTOffset, flywheelSpeed);
            if (previousICVTOffset == null) {
                iCVTOffset = 0;
            } else {
                iCVTOffset = previousICVTOffset;
            }
        } else {
            previousICVTOffset = iCVTOffset;
        }

        // The offset is scaled down at low steps, for example 0.4 becomes 0.2 at step 1 and 0.3 at
        // step 2.
        if (ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() == 1) {
            iCVTOffset *= 0.5f;
        }
        if (ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() == 2) {
            iCVTOffset *= 0.75f;
        }

        if (mAutomaticResistanceStepping) {
            // A drive duration of 0 gives NaN or infinity; both cases return early and skip the
            // offset update below as well.
            float handleSpeed = (stroke.finishHandlePosition - stroke.catchHandlePosition) / stroke.driveDuration * 1000.0f;

            if (Float.isNaN(handleSpeed) || handleSpeed > 5) {
                // ignore invalid or implausibly fast strokes
                return;
            } else {
                //running average
                mHandleSpeed = (handleSpeed + mHandleSpeed) / 2;
            }

            // The target encoder position is converted to a step by the discrete controller and
            // rounded, for example 2.6 becomes step 3.
            float aimedICVTEncPos = mHandleSpeed * 0.9f - HardwareConfig.ICVT_RATIO_MIN;

            float aimedIcvtStep = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().iCVTToStep(aimedICVTEncPos);

            int aimedStepRounded = Math.round(aimedIcvtStep);
            ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().setStep(aimedStepRounded);

        }

        ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().setICVTOffset(iCVTOffset);
    }

    private volatile float mFlywheelAngularSpeed;

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
        mFlywheelAngularSpeed = sample.flywheelAngularSpeed;
    }

    @Override
    public void destroy() {
        ErgoApplication.removeWorkoutSampleListener(this);
    }

    @Override
    public boolean isAutomaticResistanceSteppingOptionAvailable() {
        return true;
    }


}
