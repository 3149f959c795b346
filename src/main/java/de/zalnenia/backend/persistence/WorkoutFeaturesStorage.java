/*
 * Reads and writes workout-related settings straight through the preference store, with no
 * caching, so every getter queries the store on each call.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class WorkoutFeaturesStorage extends PrefStorage {

    public static boolean isWorkoutNotificationsEnabled() {
        return getBoolean("workout_notifications_enabled", true);
    }

    public static void setWorkoutNotificationsEnabled(boolean enabled) {
        putBoolean("workout_notifications_enabled", enabled);
    }

    public static void setTimeoutLeave(long timeout) {
        putLong("pref_key_timeout_after_restart_app", timeout);
    }

    public static long getTimeoutLeave() {
        // When nothing is stored, the default timeout comes from
        // ErgoApplication.LEAVE_ROWING_BEHAVIOUR_DEFAULT.
        return getLong("pref_key_timeout_after_restart_app", ErgoApplication.LEAVE_ROWING_BEHAVIOUR_DEFAULT);
    }

    public static void setRestartBehaviourTimeout(String selectedTimeout) {
        putString("pref_key_restart_behaviour", selectedTimeout);
    }

    public static String getRestartBehaviourTimeout() {
        // The default "never_restart" is returned until a value has been stored.
        return getString("pref_key_restart_behaviour", "never_restart");
    }

    public static boolean isUploadHintEnabled() {
        // This key differs in form from the others in this file; readers and writers must use
        // exactly this string.
        return getBoolean("de.zalnenia.WorkoutHandler.user.hint.enabled.postWorkout", true);
    }

    public static void setUploadHintEnabled(boolean enabled) {
        putBoolean("de.zalnenia.WorkoutHandler.user.hint.enabled.postWorkout", enabled);
    }
}
