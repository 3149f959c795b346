/*
 * Filters a stream of float samples one at a time, keeping the last accepted value in lastValue:
 * the first finite sample seeds it, NaN repeats it, infinities nudge it by 0.05, and larger jumps
 * are halved.
 */
package de.zalnenia.backend.hardware.filters;

import timber.log.Timber;

public class SimpleThresholdFilter {

    private static final float MAX_DIFF = 0.35f;
    private static final float INIT_MULTIPLIER = 0.99f;


    /**
     * Stays null until the first finite input, which selects the seeding branch in step.
     */
    Float lastValue = null;

    public float nextValue(final float input) {
        Timber.d("Input : %f", input);
        float result = step(input);
        Timber.d("Output: %f", result);
        return result;
    }

    public float step(final float input) {
        if (lastValue == null) {
            if (Float.isInfinite(input) || Float.isNaN(input)) {
                return 0.0f;
            } else {
                lastValue = input;
                // Stores the raw input but returns it scaled, so 1.0 yields 0.99.
                return input * INIT_MULTIPLIER;
            }
        }

        if (Float.isNaN(input)) {
            return lastValue;
        }

        if (Float.isInfinite(input)) {
            if (input > 0) {
                lastValue += 0.05f;
            } else {
                lastValue -= 0.05f;
            }
            return lastValue;
        }

        if (lastValue == input) {
            return input;
        }

        float diff = Math.abs(lastValue > input ? lastValue - input : input - lastValue);
        if (diff > MAX_DIFF) {
            // A jump larger than the threshold halves the input instead of following it
            Timber.wtf("Requesting a drop off!");
            // With lastValue 1.0 and input 1.5, diff 0.5 exceeds 0.35, so 0.75 is stored and
            // returned.
            lastValue = input / 2f;
            return lastValue;
        } else {
            lastValue = input;
            return input;
        }
    }
}
