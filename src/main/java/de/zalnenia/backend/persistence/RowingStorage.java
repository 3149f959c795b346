/*
 * Reads and writes a few rowing preferences: a from-rowing flag, a resistance first-time flag, the
 * workout unit (default "metres") and a heart rate target (default 140).
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class RowingStorage extends PrefStorage {
    public static boolean isFromRowing() {
        return getBoolean("isfromRowing", false);
    }

    public static void setFromRowing(boolean fromrowing) {
        putBoolean("isfromRowing", fromrowing);
    }

    /**
     * Without an application instance this returns false and the setter below writes nothing, so
     * reads and writes are skipped alike.
     */
    public static boolean resistFirstTime() {
        if (ErgoApplication.getInstance() != null) {
            return getBoolean("pref_resistance", false);
        }
        return false;
    }

    public static void setResistFirstTime(boolean value) {
        if (ErgoApplication.getInstance() != null) {
            putBoolean("pref_resistance", value);
        }
    }

    public static String getWorkingUnit() {
        return getString("workout_measure_unit", "metres");
    }

    public static int getHeartRate() {
        return getInt("heartrate_auto_aim", 140);
    }

    public static void setHeartRate(int rate) {
        putInt("heartrate_auto_aim", rate);
    }

}
