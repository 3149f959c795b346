/*
 * Common bounds for mapping between resistance steps and ICVT values. Each subclass supplies both
 * directions of the mapping and may ignore some of these bounds.
 */
package de.zalnenia.backend.hardware.resistance;

abstract class Range {

    float mMinNormalisedICVT;
    float mMaxNormalisedICVT;
    int mLowerResistanceStep;
    int mUpperResistanceStep;
    float mICVTOverResistanceExponent;

    public Range(float minNormalisedICVT, float maxNormalisedICVT, int lowerResistanceStep, int upperResistanceStep, float icvtOverResistanceExponent) {
        this.mMinNormalisedICVT = minNormalisedICVT;
        this.mMaxNormalisedICVT = maxNormalisedICVT;
        this.mLowerResistanceStep = lowerResistanceStep;
        this.mUpperResistanceStep = upperResistanceStep;
        mICVTOverResistanceExponent = icvtOverResistanceExponent;
    }

    /**
     * Step to ICVT; steps may be fractional.
     */
    public abstract float resistanceStepToICVT(float step);

    /**
     * ICVT back to a step, as a float that is not rounded.
     */
    public abstract float icvtToStep(final float icvt);
}
