package de.zalnenia.backend;

/**
 * Base of the exceptions caused deliberately by a user.
 */
public class UserException extends RuntimeException {

    public UserException(String text) {
        super(text);
    }
}
