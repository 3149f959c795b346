package de.zalnenia.backend;

/**
 * Thrown when the software settings of this application are in a state it cannot use.
 */
public class SoftwareSettingsException extends RuntimeException {

    public SoftwareSettingsException(String text) {
        super(text);
    }
}
