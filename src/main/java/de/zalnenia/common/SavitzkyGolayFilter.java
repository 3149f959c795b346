/*
 * Causal finite-impulse-response smoother that convolves the last size samples, kept in a circular
 * buffer, with a fixed coefficient window; the no-argument constructor uses the 21-tap SG21_P3
 * set. The constructor rescales the coefficients to sum to 1, step returns the input until the
 * buffer first fills, and reset empties the buffer and restarts that warm-up.
 */
package de.zalnenia.common;

import java.util.Arrays;

public class SavitzkyGolayFilter extends DigitalFilter {
    private final int size;
    private final int M;
    private final float[] buf;
    private final float[] coeffs;
    private int w = 0;
    private boolean primed = false;

    private static final float[] SG31_P2 = { -.04105572f,   -.02639275f,   -.01274068f,  -.00010051f,   .01152876f,
             .02214612f,   .03175158f,   .04034513f,   .04792678f,   .05449652f,
             .06005436f,   .06460029f,   .06813432f,   .07065644f,   .07216666f,
             .07266497f,   .07215138f,   .07062588f,   .06808848f,   .06453917f,
             .05997796f,   .05440485f,   .04781983f,     .0402229f,   .03161407f,
             .02199333f,   .01136069f, -.00028386f,  -.01294032f,  -.02660869f,  -.04128896f};

    private static final float[] SG11_P2 = {-.084f, -.018f, .047f, .102f, .147f, .182f, .207f, .222f, .227f, .222f, .207f};

        private static final float[] SG21_P3 = {
                -.017962f, -.008093f, .000302f, .007951f, .014584f,
                .019928f, .023711f, .025662f, .02551f, .023083f,
                .018212f, .010728f, .00046f, -.01273f, -.028962f,
                -.048357f, -.071034f, -.097112f, -.12671f, -.159949f,
                -.196949f
        };

    public SavitzkyGolayFilter() {
        this(SG21_P3);
    }


    public SavitzkyGolayFilter(float[] filterCoefficients) {
        // coeffs is the array passed in, not a copy, so the scaling below writes into it, and into
        // the shared static table when the default constructor is used.
        this.coeffs = filterCoefficients;
        this.size = filterCoefficients.length;
        this.M = (size - 1) / 2;
        this.buf = new float[size];

        // just a security measure -> normalize filter to sum(coeff) = 1
        float sum = 0.0f;
        for (float coeff : filterCoefficients) sum += coeff;
        // Sums within 1e-4 of 1 are left as they are; otherwise each coefficient is divided by the
        // sum, so a constant input comes out unchanged.
        if (Math.abs(sum - 1.0f) > 1e-4f) {
            for (int i = 0; i < size; i++) {
                coeffs[i] /= sum;
            }
        }
    }

    @Override
    public float step(float x) {
        buf[w] = x;
        // After the increment, w indexes the oldest sample, which the convolution reads first.
        w = (w + 1) % size;

        if (!primed) {
            // Passes input through until the buffer has been filled once. With 21 taps,
            // the first 20 steps return the input.
            if (w != 0) return x;
            primed = true;
        }

        // convolve
        float y = 0.0f;
        for (int i = 0; i < size; i++) {
            // coeffs[0] weights the oldest sample and coeffs[size-1] the newest;
            // coeffs[M] weights the sample M steps old, the centre of the window.
            int idx = (w + i) % size;
            if (idx < 0) idx += size;
            y += coeffs[i] * buf[idx];
        }

        return y;
    }

    @Override
    protected void reset() {
        w = 0;
        primed = false;
        Arrays.fill(buf, 0.0f);
    }

    @Override
    public String getDisplayMessage() {
        return "";
    }
}
