package de.zalnenia.backend.logging;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds Crashlytics custom keys for diagnosing live-session death (auth, listeners,
 * upload queues, uptime, resistance).
 *
 * Static keys (exitinfo_caps, last_exit) are written once at harvest.
 * Dynamic values are written via the typed entry points (setter/increment/decrement/record),
 * each of which updates its backing field and mirrors it to the matching Crashlytics key.
 */
public final class DiagnosticKeys {

    private DiagnosticKeys() { /* static-only */ }

    /** Key name constants. */
    public static final String KEY_EXITINFO_CAPS           = "exitinfo_caps";
    public static final String KEY_APP_UPTIME_MS           = "app_uptime_ms";
    public static final String KEY_CRASH_LOOP_DETECTED     = "crash_loop_detected";
    public static final String KEY_CRASH_LOOP_COUNT        = "crash_loop_count";
    public static final String KEY_AUTH_STATE              = "auth_state";
    public static final String KEY_LAST_AUTH_TOKEN_AGE_MS  = "last_auth_token_age_ms";
    public static final String KEY_FIRESTORE_LISTENERS     = "firestore_active_listeners";
    public static final String KEY_STORAGE_UPLOADS         = "storage_active_uploads";
    public static final String KEY_WIFI_STATE              = "wifi_state";
    public static final String KEY_ACTIVITY_RECREATE_COUNT = "activity_recreate_count";
    public static final String KEY_LAST_WORKOUT_END_MS     = "last_workout_end_ms";
    public static final String KEY_LAST_EXIT               = "last_exit";
    /**
     * Current resistance setup, combined into a single string of level, step and icvt.
     * Format:
     *   "level=N; step=M; icvt=K"
     * where any value not yet set is rendered "?".
     */
    public static final String KEY_RESISTANCE              = "resistance";

    // Status string constants for the enum-shaped fields.
    public static final String AUTH_SIGNED_IN              = "signed_in";
    public static final String AUTH_SIGNED_OUT             = "signed_out";
    public static final String AUTH_ANONYMOUS              = "anonymous";
    public static final String AUTH_REFRESHING             = "refreshing";
    public static final String AUTH_ERROR                  = "error";

    public static final String WIFI_CONNECTED              = "connected";
    public static final String WIFI_DISCONNECTED           = "disconnected";
    public static final String WIFI_UNKNOWN                = "unknown";

    // ---- Live state backing fields ----
    // Process-wide, like the Crashlytics keys they mirror.
    private static volatile String authState = AUTH_SIGNED_OUT;
    /**
     * Zero means never recorded. refreshAll skips any age key whose baseline is still zero,
     * because elapsedRealtime counts from boot and is positive once a baseline is set.
     */
    private static final AtomicLong lastTokenRefreshElapsedMs = new AtomicLong(0L);
    private static final AtomicInteger firestoreActiveListeners = new AtomicInteger(0);
    private static final AtomicInteger storageActiveUploads = new AtomicInteger(0);
    private static volatile String wifiState = WIFI_UNKNOWN;
    private static final AtomicLong appStartElapsedMs = new AtomicLong(0L);
    private static final AtomicInteger activityRecreateCount = new AtomicInteger(0);
    private static final AtomicLong lastWorkoutEndElapsedMs = new AtomicLong(0L);
    // -1 = not yet set this process. Independent fields — see KEY_RESISTANCE for the combined key.
    private static final AtomicInteger resistanceLevel = new AtomicInteger(-1);
    private static final AtomicInteger resistanceStep  = new AtomicInteger(-1);
    private static final AtomicInteger icvtStep        = new AtomicInteger(-1);

    /** Capture process-start elapsed-realtime baseline for uptime tracking. */
    public static void recordAppStart() {
        // Only the baseline is stored here. The key is written as 0 because no time has passed
        // yet, and refreshAll later replaces it with the real elapsed uptime.
        appStartElapsedMs.set(android.os.SystemClock.elapsedRealtime());
        Crashlytics.setLong(KEY_APP_UPTIME_MS, 0L);
    }

    public static void setAuthState(String state) {
        // A null state is reported as AUTH_ERROR, so the field and the key never hold null.
        authState = state != null ? state : AUTH_ERROR;
        Crashlytics.setString(KEY_AUTH_STATE, authState);
    }

    /**
     * Like recordAppStart and recordWorkoutEnd, this writes an age of 0 now and keeps the baseline
     * so refreshAll can recompute the age later.
     */
    public static void recordAuthTokenRefresh() {
        lastTokenRefreshElapsedMs.set(android.os.SystemClock.elapsedRealtime());
        Crashlytics.setLong(KEY_LAST_AUTH_TOKEN_AGE_MS, 0L);
    }

    public static int incrementFirestoreListeners() {
        int newValue = firestoreActiveListeners.incrementAndGet();
        Crashlytics.setInt(KEY_FIRESTORE_LISTENERS, newValue);
        return newValue;
    }

    public static int decrementFirestoreListeners() {
        // An unmatched decrement reports 0 instead of a negative listener count.
        int newValue = decrementToZero(firestoreActiveListeners);
        Crashlytics.setInt(KEY_FIRESTORE_LISTENERS, newValue);
        return newValue;
    }

    public static int incrementStorageUploads() {
        int newValue = storageActiveUploads.incrementAndGet();
        Crashlytics.setInt(KEY_STORAGE_UPLOADS, newValue);
        return newValue;
    }

    public static int decrementStorageUploads() {
        // Same clamp as the listener counter: the reported upload count never goes below 0.
        int newValue = decrementToZero(storageActiveUploads);
        Crashlytics.setInt(KEY_STORAGE_UPLOADS, newValue);
        return newValue;
    }

    private static int decrementToZero(AtomicInteger counter) {
        while (true) {
            int current = counter.get();
            if (current <= 0) return 0;
            if (counter.compareAndSet(current, current - 1)) return current - 1;
        }
    }

    public static void setWifiState(String state) {
        // Null is mapped to WIFI_UNKNOWN, the same value the field starts with.
        wifiState = state != null ? state : WIFI_UNKNOWN;
        Crashlytics.setString(KEY_WIFI_STATE, wifiState);
    }

    public static int incrementActivityRecreateCount() {
        int newValue = activityRecreateCount.incrementAndGet();
        Crashlytics.setInt(KEY_ACTIVITY_RECREATE_COUNT, newValue);
        return newValue;
    }

    public static void recordWorkoutEnd() {
        lastWorkoutEndElapsedMs.set(android.os.SystemClock.elapsedRealtime());
        Crashlytics.setLong(KEY_LAST_WORKOUT_END_MS, 0L);
    }

    /**
     * Update the step component of the "resistance" composite key.
     * No-ops on negative values, leaving the field untouched.
     */
    public static void setResistanceStep(int step) {
        if (step < 0) return;
        resistanceStep.set(step);
        emitResistance();
    }

    /**
     * Update the level component of the "resistance" composite key. No-ops on negative values.
     */
    public static void setResistanceLevel(int level) {
        if (level < 0) return;
        resistanceLevel.set(level);
        emitResistance();
    }

    /**
     * Update the icvt component of the "resistance" composite key.
     */
    public static void setIcvtStep(int step) {
        // This setter has no negative check. A negative step is stored, renders as "?" and counts
        // as unset in refreshAll.
        icvtStep.set(step);
        emitResistance();
    }

    /**
     * Build the composite resistance string from the current atomic components and emit
     * to Crashlytics. Unset components (negative) render as "?".
     */
    private static void emitResistance() {
        Crashlytics.setString(KEY_RESISTANCE, buildResistanceValue());
    }

    private static String buildResistanceValue() {
        // Example: level 3, step never set and icvt 2 give "level=3; step=?; icvt=2".
        return "level=" + fmt(resistanceLevel.get())
                + "; step=" + fmt(resistanceStep.get())
                + "; icvt=" + fmt(icvtStep.get());
    }

    private static String fmt(int value) {
        return value < 0 ? "?" : Integer.toString(value);
    }

    public static void setCrashLoopDetected(boolean detected, int count) {
        // The flag is stored as the string "true" or "false", not as a boolean key.
        Crashlytics.setString(KEY_CRASH_LOOP_DETECTED, Boolean.toString(detected));
        Crashlytics.setInt(KEY_CRASH_LOOP_COUNT, count);
    }

    public static void setExitInfoCaps(String composite) {
        Crashlytics.setString(KEY_EXITINFO_CAPS, composite);
    }

    public static void setLastExit(String composite) {
        Crashlytics.setString(KEY_LAST_EXIT, composite);
    }

    /**
     * Re-emit all currently-tracked dynamic keys to Crashlytics, recomputing the
     * age/uptime keys from the recorded elapsed-realtime baselines.
     *
     * Static keys (exitinfo_caps, last_exit) are NOT re-emitted here —
     * they're written explicitly at their capture sites.
     */
    public static void refreshAll() {
        try {
            // All three ages are measured against this single clock reading, so they are
            // consistent with each other.
            long nowMs = android.os.SystemClock.elapsedRealtime();

            long startMs = appStartElapsedMs.get();
            if (startMs > 0L) {
                // Example: started at 5,000 ms and now at 65,000 ms gives an uptime of 60,000.
                Crashlytics.setLong(KEY_APP_UPTIME_MS, nowMs - startMs);
            }

            long lastTokenMs = lastTokenRefreshElapsedMs.get();
            if (lastTokenMs > 0L) {
                Crashlytics.setLong(KEY_LAST_AUTH_TOKEN_AGE_MS, nowMs - lastTokenMs);
            }

            long lastWorkoutEndMs = lastWorkoutEndElapsedMs.get();
            if (lastWorkoutEndMs > 0L) {
                Crashlytics.setLong(KEY_LAST_WORKOUT_END_MS, nowMs - lastWorkoutEndMs);
            }

            // Written unconditionally, so keys that were never set still go out with their initial
            // values: signed_out, unknown and zero counts.
            Crashlytics.setString(KEY_AUTH_STATE, authState);
            Crashlytics.setString(KEY_WIFI_STATE, wifiState);
            Crashlytics.setInt(KEY_FIRESTORE_LISTENERS, firestoreActiveListeners.get());
            Crashlytics.setInt(KEY_STORAGE_UPLOADS, storageActiveUploads.get());
            Crashlytics.setInt(KEY_ACTIVITY_RECREATE_COUNT, activityRecreateCount.get());

            // Resistance composite — re-emit only if at least one component is set
            // (avoids "level=?; step=?; icvt=?" noise).
            if (resistanceLevel.get() >= 0 || resistanceStep.get() >= 0 || icvtStep.get() >= 0) {
                emitResistance();
            }
        } catch (Throwable t) {
            // Defensive — refresh failures are swallowed.
        }
    }

    // Intentionally empty.
    public static void recordGmsCheck() { }
}
