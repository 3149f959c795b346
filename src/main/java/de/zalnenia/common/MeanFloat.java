package de.zalnenia.common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Averages chunk means and sums them in BigDecimal to limit float accumulation error.
 */
public class MeanFloat {
    /**
     * DECIMAL32 keeps 7 significant digits.
     */
    private static final MathContext ACCUMULATOR_CONTEXT = MathContext.DECIMAL32;
    // Min chunk size
    public static int MIN_CHUNK_SIZE = 1;
    // Max chunk size
    public static int MAX_CHUNK_SIZE = 16;
    // chunk size will be calculated as num samples divided by CHUNK_SIZE_INV_SLOPE, less than MIN_CHUNK_SIZE or greater than MAX_CHUNK_SIZE will be clipped
    public static int CHUNK_SIZE_INV_SLOPE = 10;

    private final List<Float> mValues;

    public MeanFloat(List<Float> values) {
        mValues = values;
    }

    public Float compute() {
        // Chunk our list
        if (mValues.isEmpty()) return 0f;
        // Size / 10 clipped to [1, 16]: 55 values give 5, 25 give 2, 500 give 16.
        int chunkSize = Math.max(MIN_CHUNK_SIZE, Math.min(MAX_CHUNK_SIZE, mValues.size() / CHUNK_SIZE_INV_SLOPE));
        // The last chunk may be partial (25 values in chunks of 2 leave one); its sum is still
        // divided by chunkSize, and the total is rescaled by chunkSize / size below.
        int totalChunks = (mValues.size() + chunkSize - 1) / chunkSize;
        List<Float> means = new ArrayList<>(totalChunks);
        for (int i = 0; i < totalChunks; i++) {
            float pieceMean = 0f;
            for (int j = chunkSize * i; j < Math.min(chunkSize *(i + 1), mValues.size()); j++) {
                pieceMean += mValues.get(j);
            }
            pieceMean /= chunkSize;
            means.add(pieceMean);
        }

        // Accumulate
        BigDecimal acc = new BigDecimal(0, ACCUMULATOR_CONTEXT);
        for (Float m : means) {
            // A NaN or infinite chunk mean makes the BigDecimal constructor throw
            // NumberFormatException.
            acc = acc.add(new BigDecimal(m,ACCUMULATOR_CONTEXT));
        }

        // Divide
        return acc.multiply(new BigDecimal(chunkSize, ACCUMULATOR_CONTEXT), ACCUMULATOR_CONTEXT)
                .divide(new BigDecimal(mValues.size(), ACCUMULATOR_CONTEXT), ACCUMULATOR_CONTEXT).floatValue();
    }
}
