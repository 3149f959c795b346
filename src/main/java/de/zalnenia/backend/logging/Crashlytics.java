/*
 * Forwards app diagnostics to Firebase Crashlytics through static helpers: non-fatal exceptions,
 * breadcrumb log lines, custom keys and the user id. Each Firebase call is wrapped by
 * GMSRuntimeGuard using the application instance, and Crashlytics exceptions are caught, so
 * reporting does not throw back to the caller. Exceptions and log lines are gated first by
 * RemoteLoggingStorage flags, while custom keys and the user id are sent without that check. Every
 * key name passed to a setter is collected in one shared concurrent set.
 */
package de.zalnenia.backend.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.GMSRuntimeGuard;
import de.zalnenia.backend.persistence.RemoteLoggingStorage;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Note: This class checks if logging is enabled on {@link RemoteLoggingStorage}
 * before logging messages or exceptions.
 */
public class Crashlytics {
    // TODO - find the most accurate limit
    private static final int MAX_CUSTOM_KEYS = 64;
    /**
     * Holds each distinct non-null key handed to a setter; it is a concurrent set so the static
     * setters can add to it without extra locking.
     */
    private static final Set<String> REGISTERED_KEYS = ConcurrentHashMap.newKeySet();
    private static final AtomicBoolean LIMIT_WARNED = new AtomicBoolean(false);

    /**
     * Records the key in the set of registered custom keys.
     */
    private static void trackKey(String key) {
        // A null key is not recorded here, but the calling setter still passes it on to
        // Crashlytics.
        if (key==null) return;

        // add returns true only the first time a key is seen, so setting the same key again leaves
        // the set unchanged.
        if (REGISTERED_KEYS.add(key)) {
            REGISTERED_KEYS.size();
        }
    }

    /**
     * Records a non-fatal exception only when general crash reporting is enabled in
     * RemoteLoggingStorage.
     */
    public static void logException(Throwable e) {
        if (!RemoteLoggingStorage.isGeneralCrashReportingEnabled()) return;
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                // Keys are refreshed before recordException so the report is sent with the values
                // DiagnosticKeys sets at this moment.
                DiagnosticKeys.refreshAll();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    /**
     * Gated by the separate advanced-logging flag rather than the general one, and it checks
     * isSafe directly instead of using runIfSafe; any Throwable from Firebase is caught and
     * ignored.
     */
    public static void log(String msg) {
        if (!RemoteLoggingStorage.isAdvancedCrashlyticsLoggingEnabled()) return;
        if (GMSRuntimeGuard.isSafe(ErgoApplication.getInstance())) {
            try {
                FirebaseCrashlytics.getInstance().log(msg);
            } catch (final Throwable e) {
                // if Firebase fails for any reason, we don't want to crash the app
            }
        }
    }

    // prefixes the message with a letter for the log priority
    public static void log(int priority, String tag, String message) {
        String priorityText;
        switch (priority) {
            case android.util.Log.VERBOSE:
                priorityText = "V: ";
                break;
            case android.util.Log.DEBUG:
                priorityText = "D: ";
                break;
            case android.util.Log.INFO:
                priorityText = "I: ";
                break;
            case android.util.Log.WARN:
                priorityText = "W: ";
                break;
            case android.util.Log.ERROR:
                priorityText = "E: ";
                break;
            case android.util.Log.ASSERT:
                priorityText = "A: ";
                break;
            // Any value outside Android's six Log levels, for example 0, gets the "?: " prefix
            // instead of being rejected.
            default:
                priorityText = "?: ";
                break;
        }

        // Tag and message are joined with no separator: priority Log.WARN, tag "Net" and message
        // "down" give "W: Netdown", which then passes through the advanced-logging gate in
        // log(String).
        log(priorityText + tag + message);
    }


    /**
     * The custom-key setters skip the RemoteLoggingStorage checks, and the key is tracked before
     * the guard runs, so it is recorded even when the Firebase call is then skipped.
     */
    public static void setString(String key, String message) {
        trackKey(key);
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, message);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    /**
     * Unlike the key setters, the user id is not added to REGISTERED_KEYS.
     */
    public static void setUserIdentifier(String uuid) {
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setUserId(uuid);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    /**
     * setLong, setFloat, setDouble and setInt differ only in which setCustomKey overload is
     * chosen, so the value keeps its numeric type in the report.
     */
    public static void setLong(String key, long value) {
        trackKey(key);
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    public static void setFloat(String key, float value) {
        trackKey(key);
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    public static void setDouble(String key, double value) {
        trackKey(key);
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

    public static void setInt(String key, int value) {
        trackKey(key);
        GMSRuntimeGuard.runIfSafe(ErgoApplication.getInstance(), () -> {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            } catch (IllegalStateException ignored) {/* Crashlytics not initialized */}
        });
    }

}
