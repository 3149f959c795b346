/*
 * Device error codes decoded by position; convert throws ArrayIndexOutOfBoundsException for an
 * out-of-range ordinal.
 */
package de.zalnenia.backend.hardware.config;

public enum Error {
    None,
    MessageDownLength,
    MessageDownUnknown,
    MessageDownInvalidPayload;

    public static Error convert(int ordinal) {
        return values()[ordinal];
    }
}
