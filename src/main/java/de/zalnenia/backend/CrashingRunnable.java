/*
 * A Runnable that logs under the "crash" tag and then throws a DebugException on whichever thread
 * runs it.
 */
package de.zalnenia.backend;

import de.zalnenia.backend.logging.textlogging.DebugException;

import timber.log.Timber;

public class CrashingRunnable implements Runnable {
    public CrashingRunnable() {

    }

    @Override
    public void run() {
        Timber.tag("crash").d("crashing !");
        throw new DebugException();
    }
}
