/*
 * Records an uncaught exception in the diagnostic ring, Crashlytics and Timber, each time naming
 * the crashed thread; it only logs the crash.
 */
package de.zalnenia;

import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;

import java.util.Collections;

import timber.log.Timber;

public class SimpleUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // The diagnostic entry carries the exception text and a one-entry map holding the thread name.
    DiagRing.log(DiagEventType.CRASH_JVM, ex.toString(), Collections.singletonMap("thread", thread.getName()));
    Crashlytics.log(thread.getName() + " has crashed");
    Crashlytics.logException(ex);

    Timber.e("thread name %s %s %s","<>", thread.getName(), " thread has crashed");
    Timber.e("Thread %s has crashed", thread.getName());

    Timber.tag("crash").e(ex);

  }
}
