/*
 * Persists one long timestamp under a single key; it reads back as 0 until a value has been set.
 */
package de.zalnenia.backend.persistence;

public class ExitInfoStorage extends PrefStorage {

    private static final String KEY_LAST_SEEN_EXIT_TS = "exitinfo_last_seen_ts";

    public static long getLastSeenExitTimestamp() {
        return getLong(KEY_LAST_SEEN_EXIT_TS, 0L);
    }

    public static void setLastSeenExitTimestamp(long ts) {
        putLong(KEY_LAST_SEEN_EXIT_TS, ts);
    }

}
