/*
 * Unchecked exception whose message is always "Debug".
 */
package de.zalnenia.backend.logging.textlogging;

public class DebugException extends RuntimeException
{
    public DebugException()
    {
        super("Debug");
    }
}
