package de.zalnenia.common;

/**
 * Filters take one sample per step in time order. After reset, the next step behaves like the
 * first.
 */
public abstract class DigitalFilter {
    /**
     * Steps one filter sample and returns the filtered output value
     */
    public abstract float step(float y);

    protected abstract void reset();

    public abstract String getDisplayMessage();
}
