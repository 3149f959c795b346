/*
 * Holds two flywheel slowdown values and a custom-change stamp, each kept in a volatile static
 * cache in front of PrefStorage. A null cache means not yet loaded, so the first getter call reads
 * the stored value or its default and keeps it. Setters update the cache before persisting. After
 * loading, getters do not read storage again, so a value written to these keys by other code is
 * not seen.
 */
package de.zalnenia.backend.persistence;

public class BoatSimulatorEightStorage extends PrefStorage {

    private static volatile Float cachedCustomFlywheelSlowdown;
    public static void setCustomFlyWheelSlowdown(float flywheel) {
        cachedCustomFlywheelSlowdown = flywheel;
        putFloat("pref_key_custom_flywheel_slowdown", flywheel);
    }
    public static float getCustomFlyWheelSlowDown() {
        // Yields -1.0f when nothing was stored; that default is cached just like a real value.
        if (cachedCustomFlywheelSlowdown == null)
            cachedCustomFlywheelSlowdown = getFloat("pref_key_custom_flywheel_slowdown", -1.0f);
        return cachedCustomFlywheelSlowdown;
    }

    private static volatile Float cachedFlywheelSlowdown;
    public static void setFlyWheelSlowDown(float flywheel) {
        cachedFlywheelSlowdown = flywheel;
        putFloat("pref_key_flywheel_slowdown", flywheel);
    }
    public static float getFlyWheelSlowDown() {
        if (cachedFlywheelSlowdown == null)
            cachedFlywheelSlowdown = getFloat("pref_key_flywheel_slowdown", -1.0f);
        return cachedFlywheelSlowdown;
    }

    private static volatile Long cachedCustomFlywheelStamp;
    public static void setCustomFlyWheelStamp(long flywheelChangeStamp) {
        cachedCustomFlywheelStamp = flywheelChangeStamp;
        putLong("pref_key_custom_flywheel_stamp",flywheelChangeStamp);
    }
    public static long getCustomFlyWheelStamp() {
        if (cachedCustomFlywheelStamp == null)
            cachedCustomFlywheelStamp = getLong("pref_key_custom_flywheel_stamp", 0);
        return cachedCustomFlywheelStamp;
    }



}
