/*
 * Maps integer resistance steps from 1 to 15 to ICVT values through two ranges: steps 11 and above
 * use the strength range, lower steps the rowing range. setStep clamps the step, stores its base
 * ICVT and calls the subclass hook onICVTChanged. Gaining control restores the step saved in
 * HardwareStorage, and releasing control saves it. Subclasses supply the ranges, the handling of
 * ICVT offsets and how changes reach the hardware.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.persistence.HardwareStorage;

import timber.log.Timber;

public abstract class DiscreteController extends ResistanceControllerBase {
    public static final String TAG = "DiscreteController";

    /**
     * First step that uses the strength training resistance range instead of the rowing one
     */
    public static final int MIN_STRENGTH_RESISTANCE_STEP = 11;

    /**
     * Boundaries of the selectable resistance steps
     */
    public static final int MIN_RESISTANCE_STEP = 1;
    public static final int MAX_RESISTANCE_STEP = 15;

    protected float mBaseICVT;

    protected int mCurrentStep = 1;

    protected float mICVTOffset;

    protected Range mRowingResistanceRange;
    protected Range mStrengthResistanceRange;

    public DiscreteController() {
        // Both ranges must be set before stepToICVT runs below; they come from subclass factories
        // called inside this constructor.
        mRowingResistanceRange = initRowingResistanceRange();
        mStrengthResistanceRange = initStrengthResistanceRange();

        // The default step 1 maps through the rowing range.
        mBaseICVT = stepToICVT(mCurrentStep);
    }

    @Override
    public void onControlAcquired() {
        Crashlytics.log("OnControlAcquired Discrete Controller");
        // restore the last stored resistance step, if any
        if (HardwareStorage.hasResistanceStep()) {
            int mStepFromSettings = HardwareStorage.getResistanceStep();
            Timber.d("ICVT:" + mStepFromSettings + " retrieved");
            Crashlytics.log("OnControlAcquired ICVT Discrete Controller updates from preferences to " + mStepFromSettings);
            // A stored value also passes through setStep, so an out-of-range value is clamped, for
            // example 20 becomes 15.
            setStep(mStepFromSettings);
        } else {
            Timber.d("No step saved in settings");
            Crashlytics.log("OnControlAcquired ICVT Discrete Controller updates to " + mCurrentStep);
            // Reapplying the current step still calls onICVTChanged, so the hardware receives the
            // resistance when control is gained.
            setStep(mCurrentStep);
        }
    }

    @Override
    public void onControlReleased() {
        storeICVTSetting();
    }

    public void stepUp() {
        setStep(mCurrentStep + 1);
    }

    public void forceStepUp() {
    }

    public void stepDown() {
        setStep(mCurrentStep - 1);
    }

    public void forceStepDown() {
    }

    public void setStep(int step) {
        // Without an application instance the step stays unchanged and no change hook runs.
        if (ErgoApplication.getInstance() == null) return;

        // first clamp
        int clampedStep = Math.max(MIN_RESISTANCE_STEP, Math.min(MAX_RESISTANCE_STEP, step));

        // Clamping example: 0 becomes 1, and 16 becomes 15.
        mCurrentStep = clampedStep;

        // Step 11 maps through the strength range, step 10 through the rowing range.
        float newICVT = stepToICVT(mCurrentStep);

        mBaseICVT = newICVT;
        onICVTChanged();
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public void setICVTOffset(float icvtOffset) {
        // The offset is handled by the subclass and then triggers the same change hook as a step
        // change.
        handleICVTOffset(icvtOffset);
        onICVTChanged();
    }

    public float stepToICVT(int step) {
        if (step >= MIN_STRENGTH_RESISTANCE_STEP) {
            Timber.v("Strength Training resistance");
            return mStrengthResistanceRange.resistanceStepToICVT(step);
        } else {
            Timber.v("Rowing Training resistance");
            return mRowingResistanceRange.resistanceStepToICVT(step);
        }
    }

    public float iCVTToStep(float ict) {
        // The strength range is used for every value, including ICVT values from the rowing range.
        return mStrengthResistanceRange.icvtToStep(ict);
    }

    public abstract void setBaseICVT(float baseICVT);

    public abstract float getCurrentICVT();

    public abstract Range initRowingResistanceRange();

    public abstract Range initStrengthResistanceRange();

    public abstract void handleICVTOffset(float icvt);

    public abstract void onICVTChanged();

    protected void storeICVTSetting() {
        // The stored step is the clamped one, so it always lies within 1..15.
        HardwareStorage.storeResistanceStep(mCurrentStep);
        Timber.d("Resistance: " + mCurrentStep + " stored in settings");
    }

}
