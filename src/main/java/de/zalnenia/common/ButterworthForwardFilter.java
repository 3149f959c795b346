/*
 * Second-order IIR low-pass filter whose coefficients are fixed in the constructor from the sample
 * rate and cutoff; step runs one difference-equation update on shifted input and output histories.
 * matchSampleRate calls step to pad the sample count up to a wall-clock position, and reset zeroes
 * only the histories, not the sample count.
 */
package de.zalnenia.common;

import java.util.Locale;

import timber.log.Timber;

public class ButterworthForwardFilter extends DigitalFilter {
    public static final String TAG = "ButterworthForwardFi...";
    private final int mSampleRate;
    private final float mA0;
    private final float mA1;
    private final float mA2;
    private final float mB1;
    private final float mB2;
    private final float[] mXV = new float[3]; // input history
    private final float[] mYV = new float[3]; // output history
    private long mSampleCount;
    float w_cutoff_frequency;

    public ButterworthForwardFilter(int sampleRate, float cutoffFrequency) {
        super();

        // getMinSampleRateForCutoff returns ceil(3 * cutoff): a 10 Hz cutoff needs a rate of at
        // least 30, so 29 throws.
        if (sampleRate < getMinSampleRateForCutoff(cutoffFrequency)) {
            throw new IllegalArgumentException("SampleRate must be larger than 3 * cutoff");
        }

        w_cutoff_frequency = cutoffFrequency;
        mSampleRate = sampleRate;

        reset();

        float c = 0.802f;

        // Prewarped cutoff scaled by c; at 200 Hz and 10 Hz, tan(0.157) * 0.802 ≈ 0.127, which
        // gives A0 ≈ 0.0135, B1 ≈ 1.646 and B2 ≈ -0.700.
        float wc = (float) Math.tan(cutoffFrequency * (float) Math.PI / sampleRate) * c;
        float wc2 = wc * wc;
        float sqrt2_wc = (float) Math.sqrt(2.f) * wc;

        // ai Koeffizienten
        mA0 = wc2 / (1 + sqrt2_wc + wc2);
        mA1 = 2 * mA0;
        mA2 = mA0;

        // bi KOeffizienten
        mB1 = mA1/wc2 - 2*mA2;
        // A0 + A1 + A2 = 4 * A0 = 1 - B1 - B2, so a constant input settles to the same constant
        // output.
        mB2 = 1 - 2 * mA2 - mA1/wc2;

    }

    private static int getMinSampleRateForCutoff(float w_cutoff) {
        return (int) Math.ceil(3 * w_cutoff);
    }

    @Override
    public float step(float x) {
        // make sure incoming sample is valid, Butterworth alg takes care of scrubbing outlying values, shouldn't be necessary
        if(Float.isNaN(x) || Float.isInfinite(x)){
            Timber.tag("CounterInflaterDebug").e("Tried to step filter with invalid value (%f), resorting to last valid value (%f)", x, mYV[0]);
            x = mYV[0];
        }

        mXV[2] = mXV[1];
        mXV[1] = mXV[0];
        mXV[0] = x;
        mYV[2] = mYV[1];
        mYV[1] = mYV[0];

        // difference equation for 2nd order low pass filter
        mYV[0] = mA0 * mXV[0] + mA1 * mXV[1] + mA2 * mXV[2] + mB1 * mYV[1] + mB2 * mYV[2];

        // reset check
        if (Float.isNaN(mYV[0]) || Float.isInfinite(mYV[0])) {
            Timber.tag("CounterInflaterDebug").e("Filtering yielded invalid value ( %f ) from input '%f', this shouldn't happen. Resetting filter.", mYV[0], x);
            // After reset this step still returns the zeroed output, and mSampleCount keeps
            // counting.
            reset();
        }
        mSampleCount++;
        return mYV[0];
    }

    @Override
    protected void reset() {
        mXV[2] = 0f;
        mXV[1] = 0f;
        mXV[0] = 0f;
        mYV[2] = 0f;
        mYV[1] = 0f;
        mYV[0] = 0f;
    }

    public void matchSampleRate(long currentMillis) {
        long desiredIndex = currentMillis * mSampleRate / 1000;
        // Feeds the last output back in until mSampleCount reaches desiredIndex - 1; at 200 Hz and
        // 1000 ms with 150 samples done, 49 steps run and the count ends at 199.
        for (long i = mSampleCount; i < desiredIndex - 1; i++) {
            step(mYV[0]);
        }
    }

    @Override
    public String getDisplayMessage() {

        return String.format(Locale.getDefault(), "w_c = %.2f -> [A : %.2f, %.2f , %.2f] , [B : %.2f, %.2f , %.2f]",
                w_cutoff_frequency, mA0, mA1, mA2, 1.f, mB1, mB2);
    }

    /**
     * @return The number of samples that this filter has previously operated on
     */
    public long getSampleCount() {
        return mSampleCount;
    }
}
