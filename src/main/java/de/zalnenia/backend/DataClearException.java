package de.zalnenia.backend;

/**
 * An exception that is thrown when all data within this application is cleared deliberately by
 * a user.
 */
public class DataClearException extends UserException {
    /**
     * Uses a fixed message when no text is given.
     */
    public DataClearException() {
        super("Used cleared all data");
    }

    public DataClearException(String text) {
        super(text);
    }
}
