/*
 * Serves start menu state from preferences: support option, USB error and firmware update flags,
 * the paired device and key strings, and a rowing-started indicator. The three flag pairs do
 * nothing without an application instance, reads then giving false and writes being skipped.
 * getMac and getErgoId read the same keys that SimulatorStorage writes.
 */
package de.zalnenia.backend.persistence;

import android.content.Context;

import de.zalnenia.ErgoApplication;

public class StartMenuStorage extends PrefStorage {
    public static final String PREF_KEY_WAS_IN_ROWING = "INDICATION_ROWING_STARTED";

    /**
     * Defaults to true once the application exists, but gives false before it does.
     */
    public static boolean getSupportOption() {
        if (ErgoApplication.getInstance() != null) {
            return getBoolean("pref_key_support_option", true);
        }
        return false;
    }

    public static void setSupportOption(boolean value) {
        if (ErgoApplication.getInstance() != null) {
            putBoolean("pref_key_support_option", value);
        }
    }

    public static boolean getUsbError() {
        if (ErgoApplication.getInstance() != null) {
            return getBoolean("pref_key_usb_error_occurred", false);
        }
        return false;
    }

    public static void setUsbError(boolean value) {
        if (ErgoApplication.getInstance() != null) {
            putBoolean("pref_key_usb_error_occurred", value);
        }
    }

    public static boolean isFirmwareUpdated() {
        if (ErgoApplication.getInstance() != null) {
            return getBoolean("pref_key_is_firmwareUpgrading", false);
        }
        return false;
    }

    public static void setFirmwareUpdate(boolean value) {
        if (ErgoApplication.getInstance() != null) {
            putBoolean("pref_key_is_firmwareUpgrading", value);
        }
    }

    public static String getMac() {
        return getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", "");
    }

    public static String getErgoId() {
        return getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", "");
    }

    /**
     * The context only gates the call; a non-null context reads the flag with default true, while
     * the sibling below uses default false, so the two differ only when the key is unset.
     */
    public static boolean getIndicateRowingWasStarted(Context c) {
        if (c == null) {
            return false;
        }
        return getBoolean(PREF_KEY_WAS_IN_ROWING, true);
    }

    public static boolean getIndicateRowingWasStartedDefault(Context c) {
        if (c == null) {
            return false;
        }
        return getBoolean(PREF_KEY_WAS_IN_ROWING, false);
    }

    /**
     * A null context drops the write without notice.
     */
    public static void setIndicateRowingWasStartedDefault(Context c, boolean b) {
        if (c != null) {
            putBoolean(PREF_KEY_WAS_IN_ROWING, b);
        }
    }
}
