/*
 * Saves and loads one string naming the statistics to show, empty when nothing was saved.
 */
package de.zalnenia.backend.persistence;

public class StatsStorage extends PrefStorage {
    public static String getSelectedStats() {
        return getString("pref_stat_show", "");
    }

    public static void setSelectedStats(String stats) {
        putString("pref_stat_show", stats);
    }

}
