package de.zalnenia.common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Fits y = a + b * x, drops points with large residuals, then fits again on the rest.
 */
public class UnivariateLeastSquares {
    public static final String TAG = "UnivariateLeastSquares";
    private static final MathContext ACCUMULATION_CONTEXT = MathContext.DECIMAL32;
    /**
     * If our absolute residuals are greater than MAX_RESIDUAL_ERROR_FACTOR * mean(absolute errors)
     * they are removed from the model as outliers.
     */
    public static final float MAX_RESIDUAL_ERROR_FACTOR = 1.5f;
    /**
     * After removing outlier points if we're less than this confidence isn't possible
     */
    public static final int MIN_NUM_SAMPLES_FOR_CONFIDENCE = 5;

    // y = a + b * x

    private float m_a;
    private float m_b;
    /**
     * Only ever set to false. A later refit never restores it.
     */
    private boolean mConfident = true;

    public UnivariateLeastSquares(List<Float> x, List<Float> y) {
        if (x.size() != y.size()) {
            Timber.e("Number of x values doesn't match number of y values");
            mConfident = false;
            // On size mismatch or empty input, a and b stay 0.
            return;
        }
        int M = x.size();
        if (M == 0) {
            Timber.e("No data supplied");
            mConfident = false;
            return;
        }

        // Compute and get residuals for all init points
        compute(x, y);

        List<Float> res = new ArrayList<>(x.size());
        for(int i = 0; i < M; i++){
            float linear = (m_b * x.get(i)) + m_a;
            res.add(Math.abs(y.get(i) - linear));
        }



        MeanFloat mean = new MeanFloat(res);
        // Example: a mean absolute residual of 2 drops points whose residual exceeds 3.
        float meanResidualError = MAX_RESIDUAL_ERROR_FACTOR * mean.compute();

        int validI = 0;
        for(int i = 0; i < M; i++){
            if(res.get(i) <= meanResidualError){
                // Kept points are compacted to the front of the caller's lists, so x and y are
                // modified and must support set.
                x.set(validI, x.get(i));
                y.set(validI, y.get(i));

                validI++;
            }
        }

        int numRemoved = M - validI;
        Timber.d("Eliminated " + numRemoved + " of " + M + " samples");

        // We will have terrible confidence if we have less than 5 values
        if(validI < MIN_NUM_SAMPLES_FOR_CONFIDENCE){
            mConfident = false;
            return;
        }

        // Final correct calc
        // TODO: This could be optimized to be only the precomputed difference
        compute(x.subList(0, validI), y.subList(0, validI));
    }

    private void compute(List<Float> x, List<Float> y) {
        int M = x.size();
        MeanFloat mean = new MeanFloat(x);
        float xM = mean.compute();
        mean = new MeanFloat(y);
        float yM = mean.compute();
        // Accumulation vars
        BigDecimal dividend = new BigDecimal("0.0", ACCUMULATION_CONTEXT);
        BigDecimal divisor = new BigDecimal("0.0", ACCUMULATION_CONTEXT);
        for (int i = 0; i < M; i++) {
            float xDelta = x.get(i) - xM;
            float yDelta = y.get(i) - yM;
            // Add to accumulations
            dividend = dividend.add(new BigDecimal(xDelta * yDelta));
            divisor = divisor.add(new BigDecimal(xDelta * xDelta));
        }

        // Near-zero variance in x -> no confident fit
        if(Math.abs(divisor.floatValue()) <= 0.00001f){
            mConfident = false;
        }
        // Prevent gross error
        if (divisor.floatValue() == 0f) return;

        m_b = dividend.divide(divisor, ACCUMULATION_CONTEXT).floatValue();
        m_a = yM - (m_b * xM);
    }

    public float getA() {
        return m_a;
    }

    public float getB() {
        return m_b;
    }

    public boolean isConfident() {
        return mConfident;
    }
}
