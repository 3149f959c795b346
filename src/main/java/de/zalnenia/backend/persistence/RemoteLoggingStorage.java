/*
 * Keeps remote logging and crash reporting switches, a future deadline in milliseconds and a last
 * reactivation version code in preferences, each behind a static volatile cache field. A null
 * field means the key has not been loaded yet: the first getter call reads it from storage, and
 * later calls return the cached value without touching storage. Setters update the cache first and
 * then persist, so the two agree as long as writes go through this class. Turning remote logging
 * on from off also moves the deadline two weeks ahead.
 */
package de.zalnenia.backend.persistence;

public class RemoteLoggingStorage extends PrefStorage {

    /**
     * Null until the first read or write; volatile so a value cached by one thread is visible to
     * the others.
     */
    private static volatile Boolean cachedRemoteLoggingEnabled;
    private static volatile Boolean cachedAdvancedCrashlyticsLoggingEnabled;
    private static volatile Boolean cachedGeneralCrashReportingEnabled;
    private static volatile Long cachedTimeInFutureMillis;
    private static volatile Integer cachedLastReactivationVersionCode;

    public static boolean isRemoteLoggingEnabled() {
        if (cachedRemoteLoggingEnabled == null) {
            cachedRemoteLoggingEnabled = getBoolean("pref_key_remote_logging", PrefConstants.boolDefaultVal);
        }
        return cachedRemoteLoggingEnabled;
    }

    public static void setRemoteLoggingEnabled(boolean enabled) {
        // The old state must be read before the cache is overwritten, or the comparison below
        // could never see a change.
        boolean wasEnabled = isRemoteLoggingEnabled();
        cachedRemoteLoggingEnabled = enabled;
        putBoolean("pref_key_remote_logging", enabled);

        // Only an off-to-on change resets the deadline: 1209600000 ms is 14 × 24 × 3600 × 1000,
        // and enabling again while already on keeps the existing deadline.
        if (enabled && !wasEnabled) {
            // two weeks from now
            setTimeInFutureMillis(System.currentTimeMillis() + 1209600000L);
        }
    }

    public static boolean isAdvancedCrashlyticsLoggingEnabled() {
        if (cachedAdvancedCrashlyticsLoggingEnabled == null) {
            cachedAdvancedCrashlyticsLoggingEnabled = getBoolean("pref_key_advance_remote_logging", true);
        }
        return cachedAdvancedCrashlyticsLoggingEnabled;
    }

    public static void setAdvancedCrashlyticsLoggingEnabled(boolean enabled) {
        cachedAdvancedCrashlyticsLoggingEnabled = enabled;
        putBoolean("pref_key_advance_remote_logging", enabled);
    }

    public static boolean isGeneralCrashReportingEnabled() {
        if (cachedGeneralCrashReportingEnabled == null) {
            cachedGeneralCrashReportingEnabled = getBoolean("pref_key_advance_crash_report", true);
        }
        return cachedGeneralCrashReportingEnabled;
    }

    public static void setGeneralCrashReportingEnabled(boolean enabled) {
        cachedGeneralCrashReportingEnabled = enabled;
        putBoolean("pref_key_advance_crash_report", enabled);
    }

    public static void setTimeInFutureMillis(long time) {
        cachedTimeInFutureMillis = time;
        putLong("pref_key_future_time_millis_remote_logging", time);
    }

    public static long getTimeInFutureMillis() {
        if (cachedTimeInFutureMillis == null) {
            // 0 is returned when no deadline was ever stored.
            cachedTimeInFutureMillis = getLong("pref_key_future_time_millis_remote_logging", 0L);
        }
        return cachedTimeInFutureMillis;
    }

    public static int getLastReactivationVersionCode() {
        if (cachedLastReactivationVersionCode == null) {
            cachedLastReactivationVersionCode = getInt("pref_key_last_reactivation_version_code", 0);
        }
        return cachedLastReactivationVersionCode;
    }

    public static void setLastReactivationVersionCode(int versionCode) {
        cachedLastReactivationVersionCode = versionCode;
        putInt("pref_key_last_reactivation_version_code", versionCode);
    }
}
