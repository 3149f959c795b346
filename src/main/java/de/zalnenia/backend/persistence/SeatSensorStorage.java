/*
 * Holds seat sensor settings, recognition on or off, automatic restart and a float level, in
 * preferences behind static volatile caches. Each getter loads its key on its first call only and
 * returns the cached value afterwards; each setter updates the cache and then persists. Defaults
 * are true, true and 0.4.
 */
package de.zalnenia.backend.persistence;

public class SeatSensorStorage extends PrefStorage {

    private static volatile Boolean cachedSeatSensorEnabled;
    private static volatile Boolean cachedSeatRestartEnabled;
    private static volatile Float cachedSeatSensorFloat;

    public static boolean seatSensorEnabled() {
        if (cachedSeatSensorEnabled == null) {
            cachedSeatSensorEnabled = getBoolean("seat_recognition_enabled", true);
        }
        return cachedSeatSensorEnabled;
    }

    public static void setSeatSensorEnabled(boolean b) {
        cachedSeatSensorEnabled = b;
        putBoolean("seat_recognition_enabled", b);
    }

    public static boolean isSeatRestartEnabled() {
        if (cachedSeatRestartEnabled == null) {
            cachedSeatRestartEnabled = getBoolean("de.zalnenia.firmware.seatAutoRestart", true);
        }
        return cachedSeatRestartEnabled;
    }

    public static void setSeatRestartEnabled(boolean b) {
        cachedSeatRestartEnabled = b;
        putBoolean("de.zalnenia.firmware.seatAutoRestart", b);
    }

    public static float getSeatSensorFloat() {
        if (cachedSeatSensorFloat == null) {
            // 0.4 applies only when the key has never been stored; once cached, storage writes
            // that bypass setSeatSensorFloat are not seen here.
            cachedSeatSensorFloat = getFloat("pref_key_seat_sensor_progress_value", 0.4F);
        }
        return cachedSeatSensorFloat;
    }

    public static void setSeatSensorFloat(float value) {
        cachedSeatSensorFloat = value;
        putFloat("pref_key_seat_sensor_progress_value", value);
    }

}
