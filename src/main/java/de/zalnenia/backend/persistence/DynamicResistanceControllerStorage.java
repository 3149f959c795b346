/*
 * Caches three heart-rate resistance settings in volatile statics in front of PrefStorage: testing
 * enabled (default true), resistance enabled (default false) and an auto-aim value (default 140).
 * Each getter loads its key once on first use. Setters update the cache and then persist, so reads
 * after a set skip storage.
 */
package de.zalnenia.backend.persistence;

public class DynamicResistanceControllerStorage extends PrefStorage {

    private static volatile Boolean cachedHeartResistanceTesting;
    public static boolean getHeartResistanceTesting() {
        // The volatile field makes a value set on one thread visible to getters on others; threads
        // racing on the first load each read storage and store the same value.
        if (cachedHeartResistanceTesting == null)
            cachedHeartResistanceTesting = getBoolean("heartrate_resistance_testing_enabled", true);
        return cachedHeartResistanceTesting;
    }
    public static void setHeartResistanceTesting(boolean enabled) {
        cachedHeartResistanceTesting = enabled;
        putBoolean("heartrate_resistance_testing_enabled",enabled);
    }

    private static volatile Boolean cachedHeartResistance;
    public static boolean getHeartResistance() {
        if (cachedHeartResistance == null)
            cachedHeartResistance = getBoolean("heartrate_resistance_enabled", false);
        return cachedHeartResistance;
    }
    public static void setHeartResistance(boolean enabled) {
        cachedHeartResistance = enabled;
        putBoolean("heartrate_resistance_enabled", enabled);
    }

    private static volatile Integer cachedHeartAutoAim;
    public static int getHeartAutoAim() {
        if (cachedHeartAutoAim == null)
            cachedHeartAutoAim = getInt("heartrate_auto_aim", 140);
        return cachedHeartAutoAim;
    }
    public static void setHeartAutoAim(int aim) {
        cachedHeartAutoAim = aim;
        putInt("heartrate_auto_aim", aim);
    }

}
