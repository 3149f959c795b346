package de.zalnenia.backend.persistence;

public class OverviewStorage extends PrefStorage {

    /**
     * Index of the last custom workout saved; 0 when none was saved yet.
     */
    public static int getMaxCustomInterval() {
        return getInt("pref_key_max_custom_interval", 0);
    }

    public static void setMaxCustomInterval(int index) {
        putInt("pref_key_max_custom_interval", index);
    }

    /**
     * The stored index that names the next custom workout.
     */
    public static int getMaxCustomIntervalX() {
        return getMaxCustomInterval();
    }
}
