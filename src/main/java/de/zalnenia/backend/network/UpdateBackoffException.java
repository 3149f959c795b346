/*
 * Unchecked exception passed to update-check listeners when a check is skipped during backoff; it
 * carries the remaining wait in milliseconds, which the caller can read.
 */
package de.zalnenia.backend.network;

public final class UpdateBackoffException extends RuntimeException {
    public final long waitMs;

    public UpdateBackoffException(long waitMs) {
        super("Update-check skipped due to backoff (" + waitMs + "ms left)");
        this.waitMs = waitMs;
    }
}
