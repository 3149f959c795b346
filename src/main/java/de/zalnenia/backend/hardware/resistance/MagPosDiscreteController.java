/*
 * Discrete resistance control for MagPos hardware. Resistance is held as a step from 1 to 15 and
 * sent to the firmware as a debounced resistance-level command. A base ICVT plus an offset gives
 * the current ICVT, clamped to the MIN and MAX statics.
 */
package de.zalnenia.backend.hardware.resistance;

import android.os.Handler;

import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.utils.OnTargetResistanceChangedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MagPosDiscreteController extends DiscreteController {

    static float MAX_RESISTANCE_VALUE = 1f;
    static float MIN_RESISTANCE_VALUE = 0.0f;

    private static final long DISCRETE_STEP_CMD_BUF_TIME = 250L;
    private final Handler mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("RES_CMD_BUFFER");

    public MagPosDiscreteController() {

    }

    @Override
    public Range initRowingResistanceRange() {
        // Rowing uses the fixed table range; strength uses a linear range.
        return new MappedRange();
    }

    @Override
    public Range initStrengthResistanceRange() {
        // Linear from 0.86 to 0.99 over steps 11 to 15, which is 0.0325 per step.
        return new MagPosRange(0.86f, 0.99f, 11, 15, 1);
    }

    public float getCurrentICVT() {
        // Clamps base plus offset into the MIN to MAX range; with the defaults, 1.1 becomes 1.0.
        return Math.max(MIN_RESISTANCE_VALUE, Math.min(MAX_RESISTANCE_VALUE, mBaseICVT + mICVTOffset));
    }

    private boolean checkIfStepValueIsRealistic(int incomingStep) {
        // True only for steps 1 to 15 inclusive.
        return incomingStep == Math.max(1, Math.min(15, incomingStep));
    }

    /**
     * Ignores repeats and out-of-range steps. An accepted step clears the offset and posts a
     * target-resistance event.
     */
    public void setStep(final int step) {
        if (mCurrentStep == step) {
            return;
        }

        if (!checkIfStepValueIsRealistic(step)) {
            return;
        }

        super.setStep(step);
        mICVTOffset = 0.0f;

        EventBus.getDefault().post(new OnTargetResistanceChangedEvent(true));
    }

    /**
     * Runs only when a stored step exists and the first-time flag is set. The flag is cleared
     * before the command is queued, so later calls queue nothing.
     */
    public void forceSetStep() {
        boolean first = RowingStorage.resistFirstTime();
        if(HardwareStorage.hasResistanceStep()){
            int resistanceStep = HardwareStorage.getResistanceStep();
            if(first){
                try{
                    RowingStorage.setResistFirstTime(false);
                    mCurrentCommand = MagPosControllerCommand.byResistanceLevel(resistanceStep);
                    Timber.i("resistance value"+ resistanceStep + "----->" + first);
                }catch (Exception e){
                    Timber.e(e);
                }

            }

        }
    }

    @Override
    public void handleICVTOffset(float beatRatio) {
        // The offset scales the base by the beat ratio: base 0.5 with ratio 1.2 gives offset 0.1
        // and current ICVT 0.6.
        mICVTOffset = mBaseICVT * beatRatio - mBaseICVT;
    }

    @Override
    public void onICVTChanged() {
        // Persists the setting at once, while the hardware command waits out the 250 ms debounce.
        storeICVTSetting();
        // Debounce quick changes so only the last level is sent
        mTaskHandler.removeCallbacksAndMessages(null);
        Timber.d("Requested to send Res Level %d", mCurrentStep);
        mTaskHandler.postDelayed(() -> {
            // mCurrentStep is read when the task runs, not when it was posted, so the latest step
            // is the one sent.
            mCurrentCommand = MagPosControllerCommand.byResistanceLevel(mCurrentStep);
            Timber.d("Actually sent Res Level %d", mCurrentStep);

        }, DISCRETE_STEP_CMD_BUF_TIME);
    }

    @Override
    public void setBaseICVT(float value) {

    }
}
