package de.zalnenia.common;

import java.util.Arrays;

/**
 * A delay filter.
 *
 * Delays the output signal by `delaySamples` samples.
 *
 * Implementation: circular buffer of `delaySamples` float slots.
 * On each step, the oldest slot is the output value and the incoming
 * sample is pushed into it.
 */
public class DelayFilter extends DigitalFilter {
    private final float[] buffer;
    private final int size;
    private int index = 0;
    private boolean primed = false;

    /**
     * @param delaySamples Number of samples to delay the output signal.
     *                     Must be at least 1.
     */
    public DelayFilter(int delaySamples) {
        if (delaySamples < 1) {
            throw new IllegalArgumentException("delaySamples must be >= 1");
        }
        this.size = delaySamples;
        this.buffer = new float[delaySamples];
        // NaN marks slots that have never been written.
        Arrays.fill(buffer, Float.NaN);
    }

    @Override
    public float step(float x) {
        // Oldest value sits at the current index position pre-increment
        float out = buffer[index];
        buffer[index] = x;
        // Example with size 3: steps 1 to 3 return their input, and step 4 returns the first
        // input.
        index = (index + 1) % size;

        // Until the buffer has been filled once, the input is passed through unchanged
        if (!primed && !Float.isNaN(out)) {
            primed = true;
        }
        // During warm-up the output is not delayed at all.
        if (!primed) return x; // pass-through until warm

        return out;
    }

    @Override
    protected void reset() {
        Arrays.fill(buffer, Float.NaN);
        index = 0;
        primed = false;
    }

    @Override
    public String getDisplayMessage() {
        return "DelayFilter(" + size + " samples)";
    }
}
