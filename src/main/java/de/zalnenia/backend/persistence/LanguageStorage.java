package de.zalnenia.backend.persistence;

public class LanguageStorage extends PrefStorage {

    private static final String KEY_LANGUAGE = "pref_key_selected_language";

    /**
     * Returns "" (no valid language) when none was chosen yet, never null.
     */
    public static String getSelectedLanguage() {
        return getString(KEY_LANGUAGE, "");
    }

    public static void setSelectedLanguage(String code) {
        putString(KEY_LANGUAGE, code);
    }

    /**
     * The language stored before a new pick is saved; null when none was stored.
     */
    public static String getPreviouslySelectedLanguage() {
        return getString(KEY_LANGUAGE, null);
    }

    public static boolean isSystemLanguageRebootDialogDisabled() {
        return getBoolean("pref_key_system_language_reboot_dialog_disabled", false);
    }

    public static void setSystemLanguageRebootDialogDisable(boolean disable) {
        putBoolean("pref_key_system_language_reboot_dialog_disabled", disable);
    }

    public static boolean getLanguageButton() {
        return getBoolean("pref_key_language_button_enabled", true);
    }

    public static void enableLanguageButton(boolean enable) {
        putBoolean("pref_key_language_button_enabled", enable);
    }
}
