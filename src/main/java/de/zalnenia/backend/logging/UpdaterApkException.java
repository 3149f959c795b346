/*
 * Unchecked exception whose only message says the updater intent cannot be found.
 */
package de.zalnenia.backend.logging;

public class UpdaterApkException extends RuntimeException
{
    public UpdaterApkException()
    {
        super("Updater intent can not be found");
    }
}
