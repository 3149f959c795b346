package de.zalnenia.common;

/**
 * This one is thrown when something impossible happened
 */
public class NonsenseException extends Throwable {
    public NonsenseException(String message) {
        super(message);
    }

    public NonsenseException() {
        super("No power - impossible");
    }
}
