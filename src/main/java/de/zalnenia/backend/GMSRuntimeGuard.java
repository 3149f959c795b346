package de.zalnenia.backend;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Centralizes runtime detection of Google Play Services availability. Includes a minimal
 * reentrancy guard.
 */
public final class GMSRuntimeGuard {
    private static final String TAG = "GMSRuntimeGuard";
    /**
     * At most one Play Services query per 30 000 ms. The timestamp starts at 0, so the first call
     * always queries.
     */
    private static final long RECHECK_INTERVAL_MS = 30_000L; // 30 seconds

    private static volatile long lastCheckTimestamp = 0L;
    /**
     * Counts as unavailable until the first query completes.
     */
    private static volatile int lastStatus = ConnectionResult.SERVICE_MISSING;

    // Reentrancy guard for the current thread
    private static final ThreadLocal<Boolean> isInsideGuard = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    private GMSRuntimeGuard() {
    }

    /**
     * Returns true if Google Play Services are currently available on this device.
     * Caches the result to avoid repeated heavy checks.
     */
    public static boolean isSafe(@Nullable Context context) {
        if (context == null) {
            Log.w(TAG, "Context is null, treating GMS as unsafe.");
            return false;
        }

        // If we are inside a guarded execution, prefer returning the last-known value without re-querying
        if (isInsideGuard.get()) {
            return isStatusSafe(lastStatus);
        }

        // The query uses the application context
        long now = System.currentTimeMillis();
        // With a check at 10 000 ms, a call at 35 000 ms queries again, while one at 40 000 ms
        // does not.
        if ((now - lastCheckTimestamp) > RECHECK_INTERVAL_MS) {
            isInsideGuard.set(true);
            try {
                // Stored before the query, so a failed query that reports SERVICE_MISSING is also
                // cached for the full interval.
                lastCheckTimestamp = now;
                lastStatus = queryGmsStatus(context.getApplicationContext());
                // Export to global diagnostics holder
                DiagnosticKeys.recordGmsCheck();
                DiagRing.log(DiagEventType.GMS_CHECK, statusToString(lastStatus),
                        Collections.singletonMap("status", Integer.toString(lastStatus)));
            } finally {
                isInsideGuard.set(false);
            }
        }
        return isStatusSafe(lastStatus);
    }

    /**
     * Runs an action only when GMS is available, inside a reentrancy guard.
     */
    public static void runIfSafe(@Nullable Context context, @NonNull Runnable action) {
        if (action == null) {
            return;
        }
        // Nested calls skip their own logging so the outermost call reports errors and skips once.
        final boolean wasInside = isInsideGuard.get();
        if (isSafe(context)) {
            try {
                isInsideGuard.set(true);
                action.run();
            } catch (Throwable t) {
                if (wasInside) {
                    throw t;
                }
                Log.e(TAG, "Error in action", t);
            } finally {
                isInsideGuard.set(wasInside);
            }
        } else {
            if (!wasInside) {
                Log.w(TAG, ": Skipping guarded action - GMS not safe (status=" + lastStatus + ")");
            }
        }
    }

    /**
     * Runs an action that returns a value, but only when GMS is available.
     */
    @Nullable
    public static <T> T callIfSafe(@Nullable Context context, @NonNull Callable<T> action, @Nullable T fallback) {
        if (action == null) {
            return fallback;
        }
        // Unlike runIfSafe, the callable runs without setting the guard flag.
        if (isSafe(context)) {
            try {
                return action.call();
            } catch (Throwable t) {
                Log.e(TAG, "Error while calling guarded action : " + t);
            }
        } else {
            Log.w(TAG, "Skipping guarded call - GMS not safe (status=" + lastStatus + ")");
        }
        // Reached when GMS is unavailable or the callable threw, and may return null if fallback
        // is null.
        return fallback;
    }

    /**
     * Logs the last known GMS status. Performs a check if cache is stale.
     */
    public static void logStatus(@Nullable Context context) {
        // Ensure status is fresh
        isSafe(context);
        // Read after isSafe so a stale cache is refreshed first.
        int status = lastStatus;
        Log.i(TAG, " GMS status=" + statusToString(status) + " (" + status + ")");
    }

    private static int queryGmsStatus(@Nullable Context context) {
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            // Errors from the query are caught below and reported as SERVICE_MISSING, so callers
            // never see a query exception.
            int status = api.isGooglePlayServicesAvailable(context);
            Log.d(TAG, "queryGmsStatus -> " + statusToString(status) + " (" + status + ")");
            return status;
        } catch (Throwable t) {
            Log.e(TAG, "Failed to query GMS status. Treating as SERVICE_MISSING." + t);
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static boolean isStatusSafe(int status) {
        // Only SUCCESS counts, so SERVICE_UPDATING and SERVICE_VERSION_UPDATE_REQUIRED are treated
        // as unavailable.
        return status == ConnectionResult.SUCCESS;
    }

    private static String statusToString(int status) {
        switch (status) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            case ConnectionResult.SERVICE_UPDATING:
                return "SERVICE_UPDATING";
            default:
                // Codes not listed above are shown with their number, as in "UNKNOWN(<code>)".
                return "UNKNOWN(" + status + ")";
        }
    }

    /**
     * Exposed for diagnostics.
     */
    public static int getLastStatus() {
        return lastStatus;
    }
}
