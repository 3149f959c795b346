package de.zalnenia.backend.workout;

/**
 * Result values of a static calculation.
 */
public class StaticCalculatorResult {
    public float avgSpeed;

    /**
     * The split and the stroke rate are held as preformatted text, unlike the numeric fields.
     */
    public String split;

    public String strokeRate;

    public float meterPerStroke;
}
