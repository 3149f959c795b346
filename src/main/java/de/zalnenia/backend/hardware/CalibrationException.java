package de.zalnenia.backend.hardware;

/**
 * Reported when a calibration value is out of its valid range.
 */
public class CalibrationException extends Exception {
    public CalibrationException(String text) {
        super(text);
    }
}
