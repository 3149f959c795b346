package de.zalnenia.backend.persistence;

public class IntervalStorage extends PrefStorage {

    /**
     * The pinned workout indices as "2,3,5,"; null when none are pinned.
     */
    public static String getPinnedWorkout() {
        return getString("pref_key_pinned_workout", null);
    }

    public static void setPinnedWorkout(String pinned) {
        if (pinned == null) removeKey("pref_key_pinned_workout");
        else putString("pref_key_pinned_workout", pinned);
    }
}
