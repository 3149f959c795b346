/*
 * Holds display settings as plain PrefStorage keys: incoming mode, power mode, brightness values
 * and timeout. It can also push a brightness saved before a firmware update back into the system
 * setting. Three separate brightness keys exist (stored_brightness, backend.hardware.brightness
 * and the firmware-update one), each with its own default.
 */
package de.zalnenia.backend.persistence;

import android.content.Context;
import android.provider.Settings;

import timber.log.Timber;

public class DisplayStorage extends PrefStorage {

    // Display
    public static boolean getIncomingMode() {
        return getBoolean("pref_incoming_mode", PrefConstants.boolDefaultVal);
    }


    public static boolean getPowerMode() {
        return getBoolean("is_high_or_low_mode", PrefConstants.boolDefaultVal);
    }

    public static void setPowerMode(boolean hightOrLow) {
        putBoolean("is_high_or_low_mode",hightOrLow);
    }

    public static int getStoredBrightness() {
        return getInt("stored_brightness",PrefConstants.intDefaultValue);
    }

    public static void setStoredBrightness(int value) {
        putInt("stored_brightness",value);
    }
    public static int getDisplayTimeout() {
        return getInt("display_timeout_set",10);
    }

    public static void setDisplayTimeout(int timeout) {
        putInt("display_timeout_set",timeout);
    }

    public static int getDisplayBrightness() {
        return getInt("backend.hardware.brightness", 12);
    }

    public static void setDisplayBrightness(int brightness) {
        putInt("backend.hardware.brightness", brightness);
    }

    public static boolean getDefaultBoolValDisplay() {
        return getBoolean("is_less_than_default",PrefConstants.boolDefaultVal);
    }

    public static void setDefaultBoolValDisplay(boolean set) {
        putBoolean("is_less_than_default",set);
    }

    public static void setIncomingMode(boolean inMode) {
        putBoolean("pref_incoming_mode",inMode);

    }

    public static void storeBrightnessUponFWUpdate(int brightness) {
        putInt("pref_key_brightness_fw_update", brightness);
    }

    /**
     * Reads the value saved by storeBrightnessUponFWUpdate, or 76 if none, and writes it to
     * Settings.System.SCREEN_BRIGHTNESS. That write needs the WRITE_SETTINGS permission. Any
     * exception, such as a SecurityException, is logged and the system brightness is left
     * unchanged.
     */
    public static void restoreBrightnessFwUpdate(Context baseContext) {
        int brightness = getInt("pref_key_brightness_fw_update", 76);
        try {
            Settings.System.putInt(baseContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception ignored) {
            Timber.e(ignored,"restoring brightness");
        }
    }
}
