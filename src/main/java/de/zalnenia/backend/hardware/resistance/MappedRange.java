package de.zalnenia.backend.hardware.resistance;

class MappedRange extends Range {

    /**
     * Values are divided by 10 when returned from resistanceStepToICVT. Index 0 belongs to step 1.
     */
    float[] resistanceSteps = {
            0.75f, 1.5f, 2.25f, 3.0f, 4.0f,
            5.0f, 5.8f, 6.5f, 7.6f, 8.6f
    };

    public MappedRange() {
        super(0.75f, 0.86f, 1, 10, 1);
    }

    @Override
    public float resistanceStepToICVT(float step) {
        // The step is rounded and clamped into the table. Step 0 or below gives 0.075, and step 12
        // gives 0.86.
        int idx = Math.min(Math.max(0, Math.round(step) - 1), resistanceSteps.length-1);
        return resistanceSteps[idx] / 10.0f;
    }

    @Override
    public float icvtToStep(float icvt) {
        // Returns the first step whose table value divided by 10 is at least icvt, or the upper step if none is.
        float step = 1;
        for(float resistanceValue : resistanceSteps) {
            if(resistanceValue / 10.0f >= icvt) {
                return step;
            }
            step++;
        }
        return mUpperResistanceStep;
    }
}
