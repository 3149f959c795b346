/*
 * Converts between resistance steps and ICVT values along a curve centred on the middle of both
 * ranges, scaled separately above and below that middle. The constructor precomputes midpoints and
 * half-widths for both conversions. Both conversions go through the static tolerance fields of
 * ICVTDiscreteController.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.HardwareConfig;

class ICVTRange extends Range {

    float mMiddleNormalisedRange;
    float mLowerNormalisedRangeHalfspace;
    float mUpperNormalisedRangeHalfspace;
    float mHalfwayResistanceStep;
    float mResistanceStepsHalfRange;

    public ICVTRange(float minNormalisedICVT, float maxNormalisedICVT, int lowerResistanceStep, int upperResistanceStep, float icvtOverResistanceExponent) {
        super(minNormalisedICVT, maxNormalisedICVT, lowerResistanceStep, upperResistanceStep, icvtOverResistanceExponent);
        // Copies the three tolerance values from the HardwareConfig singleton into static fields
        // shared by every user of ICVTDiscreteController. The range built last therefore decides
        // them, and HardwareConfig.sInstance must already be set.
        ICVTDiscreteController.ICVT_RATIO_TOLERANCE_MIN = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_MIN;
        ICVTDiscreteController.ICVT_RATIO_TOLERANCE_RANGE = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_RANGE;
        ICVTDiscreteController.ICVT_RATIO_TOLERANCE_MAX = HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_MAX;
        // Example: ICVT 0.2 to 0.8 over steps 1 to 11 gives middle 0.5, both halfspaces 0.3,
        // halfway step 6 and step half-range 5.
        mMiddleNormalisedRange = (minNormalisedICVT + maxNormalisedICVT) / 2;
        mLowerNormalisedRangeHalfspace = mMiddleNormalisedRange - mMinNormalisedICVT;
        mUpperNormalisedRangeHalfspace = mMaxNormalisedICVT - mMiddleNormalisedRange;
        mHalfwayResistanceStep = ((float) mUpperResistanceStep + mLowerResistanceStep) / 2.0f;
        mResistanceStepsHalfRange = ((float) mUpperResistanceStep - mLowerResistanceStep) / 2.0f;
    }


    @Override
    public float resistanceStepToICVT(float step) {
        float stepsFromMiddleAsRatio;
        // Distance from the halfway step, as a fraction of the half-range, raised to the exponent.
        // With exponent 2, step 11 gives 1 and ratio 0.8, and step 8.5 gives 0.25 and ratio 0.575.
        stepsFromMiddleAsRatio = (float) (Math.pow(Math.abs(step - mHalfwayResistanceStep) / mResistanceStepsHalfRange,
                mICVTOverResistanceExponent));

        float icvtRatio;
        if (step > mHalfwayResistanceStep) {
            icvtRatio = mMiddleNormalisedRange + mUpperNormalisedRangeHalfspace * stepsFromMiddleAsRatio;
        } else {
            icvtRatio = mMiddleNormalisedRange - mLowerNormalisedRangeHalfspace * stepsFromMiddleAsRatio;
        }

        return ICVTDiscreteController.ICVT_RATIO_TOLERANCE_MIN + icvtRatio * ICVTDiscreteController.ICVT_RATIO_TOLERANCE_RANGE;
    }

    @Override
    public float icvtToStep(final float icvt) {
        float combinedICVT;
        float combinedIntRange;
        // Undoes the tolerance scaling. A ratio above 0.35 is measured against the upper halfspace
        // and any other against the lower one, then the inverse exponent turns it back into steps
        // from the halfway step.
        final float ratio = (icvt - ICVTDiscreteController.ICVT_RATIO_TOLERANCE_MIN) / ICVTDiscreteController.ICVT_RATIO_TOLERANCE_RANGE;
        if (ratio > 0.35f) {
            combinedICVT = ratio - mMiddleNormalisedRange;
            combinedIntRange = mUpperNormalisedRangeHalfspace;
        } else {
            combinedICVT = ratio - mMiddleNormalisedRange;
            combinedIntRange = mLowerNormalisedRangeHalfspace;
        }

        final float stepsFromMiddleAsRatio = (float) Math.pow(combinedICVT / combinedIntRange, 1 / mICVTOverResistanceExponent);
        final float stepRatio = stepsFromMiddleAsRatio * mResistanceStepsHalfRange;
        return mHalfwayResistanceStep + stepRatio;
    }

}
