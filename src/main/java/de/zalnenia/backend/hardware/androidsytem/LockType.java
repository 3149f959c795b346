package de.zalnenia.backend.hardware.androidsytem;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads the kind of screen lock from the secure settings.
 */
public class LockType {
    private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
    private static final String LOCK_PATTERN_ENABLED = "lock_pattern_autolock";

    /**
     * @return true if the screen has no lock or only a slider, i.e. neither pattern, PIN nor password
     */
    public static boolean isNoneOrSlider(ContentResolver contentResolver) {
        long mode = Settings.Secure.getLong(contentResolver, PASSWORD_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        if (mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
            return Settings.Secure.getInt(contentResolver, LOCK_PATTERN_ENABLED, 0) != 1;
        }
        return mode == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }
}
