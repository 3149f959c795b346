/*
 * Routes app log messages to Android logcat and to the RemoteLogging backend, and sends breadcrumb
 * events to Crashlytics and Timber. Tagged d, i, w, v and e calls write to logcat first and then
 * call the private log method, which catches any remote failure and writes a logcat warning
 * instead. The untagged overloads use the tag "AUTO" and prefix the message with the last segment
 * of the calling class, found by walking the stack. The write overloads go only to Timber and can
 * number messages with a static counter shared by every call.
 */
package de.zalnenia.backend.tools;

import android.content.Context;
import android.util.Log;

import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.smartlogging.RemoteLogging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LogCatcher {
    /**
     * Switch for local logging, currently not evaluated.
     */
    private static final boolean LOCAL_LOGGING = true;

    /**
     * Next number stamped by write(s, true); it starts at 0 and grows by one for each indexed
     * message for the life of the process.
     */
    private static int index = 0;

    /**
     * Private constructor, because every member is static.
     */
    private LogCatcher() {

    }

    public static void write(final String s, final boolean index) {
        String s_ = s;
        // With index true, write("x", true) logs "Index: 0      x" and moves the counter to 1.
        if (index) {
            s_ = "Index: " + LogCatcher.index + "      " + s_;
            LogCatcher.index++;
        }

        Timber.i("OldLogCatcher %s", s_);
    }

    public static void write(final Exception e) {
        // Pipe exception stack trace to the log
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream printStream = new PrintStream(baos);
        // The trace is printed into an in-memory buffer so that its full text can go through write
        // without an index number.
        e.printStackTrace(printStream);
        write(baos.toString(), false);
    }

    public static void write(final String s) {
        // The one-argument form always numbers the message.
        write(s, true);
    }

    private static String getCallerClass() {
        return toCallerClassLastSegment(getCallerClassLong());
    }

    private static String getCallerClassLong() {
        // Element 0 is this method, so the loop starts at 1. For a call from d(String), elements 1
        // and 2 belong to LogCatcher, so the first name that differs, ignoring case, is the app
        // caller at index 3.
        final StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        for (int i = 1; i < 10; i++) {
            try {
                if (stackTraceElements[i].getClassName() != null)
                    if (!stackTraceElements[i].getClassName().equalsIgnoreCase("de.zalnenia.backend.tools.LogCatcher")) {
                        return stackTraceElements[i].getClassName();
                    }
            } catch (Exception e) {
                // Any exception while reading the stack, such as an index past the end of a short
                // stack, returns "err-".
                return "err-";
            }
        }
        // If indices 1 to 9 all name LogCatcher, this falls back to element 1's class.
        return new Exception().getStackTrace()[1].getClassName();
    }


    /**
     * Splits the string into parts of at most partitionSize characters.
     */
    public static List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<>();
        int len = string.length();
        // For "abcdefg" with size 3, this yields "abc", "def", "g". An empty string yields an
        // empty list.
        for (int i = 0; i < len; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    private static void log(final int level, final String TAG, final String message) {
        try {
            // Any exception from remote logging is caught here and turned into a logcat warning,
            // so it never reaches the caller.
            RemoteLogging.log(level, TAG, message, null);
        } catch (Exception e) {
            Log.w("Cloud-Log", "failed to write logs!");
        }
    }

    /**
     * Put a very important message into the remote logging system.
     *
     * @param c      context; nothing is logged if null
     * @param string message to put
     */
    public static void e(final Context c, final String string) {
        // A null context returns before anything is logged. Otherwise the message goes only to
        // remote logging, under the fixed tag "Uncaught", and not to logcat.
        if (c == null)
            return;
        log(Log.ERROR, "Uncaught", string);
    }

    public static void e(final String tag, String string) {
        Log.e(tag, string);
        log(Log.ERROR, tag, string);
    }

    public static void d(final String tag, final Exception e) {
        d(tag, (Throwable) e);
    }

    public static void d(final String tag, final Throwable t) {
        // The throwable is formatted into its full stack text, so both logcat and remote logging
        // receive the trace.
        final String message = Log.getStackTraceString(t);
        d(tag, message);
    }

    /**
     * Put a message directly into the log
     *
     * @param tag     tag of the message
     * @param message message to deliver
     */
    public static void d(final String tag, final String message) {
        Log.d(tag, message);
        log(Log.DEBUG, tag, message);
    }

    private static String toCallerClassLastSegment(String calClass) {

        calClass = calClass == null ? "" : calClass;
        // "de.x.Foo" becomes ".Foo", with the leading dot kept. Null becomes "".
        calClass = calClass.contains(".") ? calClass.substring(calClass.lastIndexOf(".")) : calClass;

        return calClass;
    }

    /**
     * The message is the caller's class segment, a line separator, a space, and then the text, all
     * under the tag "AUTO".
     */
    public static void d(final String string) {
        // Fast Define
        d("AUTO", getCallerClass() + System.getProperty("line.separator") + " " + string);
    }

    public static void i(final String tag, final String string) {
        Log.i(tag, string);
        log(Log.INFO, tag, string);
    }

    public static void i(final String string) {
        i("AUTO", getCallerClass() + System.getProperty("line.separator") + " " + string);
    }

    public static void w(final String tag, final String string) {
        Log.w(tag, string);
        log(Log.WARN, tag, string);
    }

    public static void w(final String string) {
        w("AUTO", getCallerClass() + System.getProperty("line.separator") + " " + string);
    }

    public static void v(final String tag, final String string) {
        Log.w(tag, string);
        log(Log.VERBOSE, tag, string);
    }

    public static void v(final String string) {
        v("AUTO", getCallerClass() + System.getProperty("line.separator") + " " + string);
    }

    /**
     * Adds the application event to this logger
     *
     * @param name name of event
     */
    public static void dropBreadCrump(final String name, final String clazz) {
        // name "Open" with clazz "a.b.Main" logs action "Open.Main" under DEVICE, with an empty
        // label and value 0. A null clazz is appended as "null".
        String clazz_short = clazz != null && clazz.contains(".") ? clazz.substring(clazz.lastIndexOf(".")) : clazz;
        dropBreadCrump(BreadCrump.DEVICE, name + clazz_short, "", 0);
    }

    /**
     * Adds the application event to this logger
     *
     * @param action name action
     */
    public static void dropBreadCrump(final String action) {
        // The action serves as both the action and the label under CLICK.
        dropBreadCrump(BreadCrump.CLICK, action, action, 0);
    }

    public static void dropBreadCrump(final BreadCrump category, final String action, final String label, long value) {
        dropBreadCrump(category.name(), action, label, value);
    }

    /**
     * Adds the application event to this logger
     *
     * @param action name action
     */
    public static void dropBreadCrump(final String category, final String action, final String label, long value) {
        /*
         Added try catch for fallback if remote error logging failed
        */
        try {
            // The result is a line such as "CLICK|save|save|0". If Crashlytics throws, the Timber
            // line is skipped and the error goes to logcat.
            Crashlytics.log(String.format("%s|%s|%s|%s", category, action, label, value));
            Timber.tag(category).i("%s|%s|%s|%s", category, action, label, value);
        } catch (Exception e) {
            Log.e("LogCatcher", "Exception while logging : " + e);
        }
    }

    public static void logClick(final String target) {
        final String msg = "Clicked on " + target;
        // Unlike dropBreadCrump, this method lets exceptions from Crashlytics or Timber reach the
        // caller.
        Crashlytics.log(msg);
        Timber.tag("CLICK").i(msg);
    }

    /**
     * Each name() becomes the category string in breadcrumb lines.
     */
    public enum BreadCrump {
        CLICK, RELEASE, DEVICE
    }
}
