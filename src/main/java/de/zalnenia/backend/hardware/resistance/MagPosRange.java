/*
 * Linear mapping between steps and ICVT; the exponent is not used. With 0.86 to 0.99 over steps 11
 * to 15, step 13 gives 0.925, and icvtToStep(0.925) gives 13 back.
 */
package de.zalnenia.backend.hardware.resistance;

class MagPosRange extends Range {

    public MagPosRange(float minNormalisedICVT, float maxNormalisedICVT, int lowerResistanceStep, int upperResistanceStep, float icvtOverResistanceExponent) {
        super(minNormalisedICVT, maxNormalisedICVT, lowerResistanceStep, upperResistanceStep, icvtOverResistanceExponent);
    }

    @Override
    public float resistanceStepToICVT(float step) {
        // Float division, because the numerator is a float.
        float ICVTPerStep = (mMaxNormalisedICVT - mMinNormalisedICVT) / (mUpperResistanceStep - mLowerResistanceStep);
        return mMinNormalisedICVT + (step - mLowerResistanceStep) * ICVTPerStep;
    }

    @Override
    public float icvtToStep(float icvt) {
        // Exact inverse of resistanceStepToICVT for the same bounds.
        return mLowerResistanceStep + (icvt - mMinNormalisedICVT) / ((mMaxNormalisedICVT - mMinNormalisedICVT) / (mUpperResistanceStep - mLowerResistanceStep));
    }
}
