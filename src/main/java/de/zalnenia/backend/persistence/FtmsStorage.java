package de.zalnenia.backend.persistence;

public class FtmsStorage extends PrefStorage {

    /**
     * Whether the name was set is stored under the ftms_ble_configured key.
     */
    private static final String PREF_KEY_IS_NAME_SET = "ftms_ble_configured";

    public static void setIsNameSet(boolean isSet) {
        putBoolean(PREF_KEY_IS_NAME_SET, isSet);
    }

    public static boolean getIsNameSet() {
        return getBoolean(PREF_KEY_IS_NAME_SET, false);
    }

    public static final String PREF_KEY_FTMS_ENABLED = "pref_key_is_ftms_enabled";
    /**
     * Method to check if FTMS profile is enabled
     */
    public static boolean isFtmsEnabled() {
        // FTMS is off until a value is stored.
        return getBoolean(PREF_KEY_FTMS_ENABLED, false);
    }
    /**
     * Method to set FTMS profile is enabled or not
     */
    public static void setFtmsEnabled(boolean enabled) {
        putBoolean(PREF_KEY_FTMS_ENABLED, enabled);
    }


}
