package de.zalnenia.frontend.tools;

/**
 * Extends Throwable directly, so catch (Exception) does not catch it.
 */
public class UpdateException extends Throwable {
    public UpdateException(String deletePackage) {
        super(deletePackage);
    }
}
