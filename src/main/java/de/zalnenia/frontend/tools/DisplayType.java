package de.zalnenia.frontend.tools;

/**
 * UNKNOWN covers every non-YNH device and every unrecognised model.
 */
public enum DisplayType {
    UNKNOWN,    // Unknown or unsupported display
    AUG10,
    AUG15_MK1,
    AUG15_MK2
}
