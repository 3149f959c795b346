/*
 * Keeps Bluetooth pairing state: found and not-found flags, a pairing key and the last paired
 * device. The last-device lookup migrates a legacy value from the default shared preferences into
 * the PrefStorage store. Its setter writes both stores, so later reads of either one agree.
 * setBluetoothPairLastDevice writes the same key to the PrefStorage store only, and only while an
 * application instance exists.
 */
package de.zalnenia.backend.persistence;

import android.preference.PreferenceManager;

import de.zalnenia.ErgoApplication;

import timber.log.Timber;

public class BluetoothPairServiceStorage extends PrefStorage {


    public static boolean getActionErgoFound() {
        return getBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND", false);
    }

    public static void setActionErgoFound(boolean ergoFound) {
        putBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND",ergoFound);
    }

    /**
     * Logs the legacy value after the null check. The lookup then follows the same fallback as
     * the ergo ID: "_invalid" or "" triggers a read from the default shared preferences. Any
     * legacy value other than "_invalid" is copied forward. The result is "" when nothing is
     * found.
     */
    public static String getKeyLastDevice() {
        if (ErgoApplication.getInstance() != null) {
            Timber.w("FOUND %s in shared prefs!",PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance()).getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE",""));
            String lastDevice = getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", "_invalid");
            Timber.i("Found key last [%s]- checking!!", lastDevice);
            if ("_invalid".equals(lastDevice) || "".equals(lastDevice)) {
                Timber.i("Invalid or empty data found [%s]- checking sp",lastDevice);
                Timber.i("Main Lookup failed, loading from shared prefs");
                String oldData = PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance())
                        .getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", "_invalid");
                // Example: main store holds "", legacy holds "dev1", so "dev1" is written to both
                // stores through setKeyLastDevice and returned.
                if (!"_invalid".equals(oldData)) {
                    Timber.i("Found restore data! [%s]",oldData);
                    setKeyLastDevice(oldData);
                    return oldData;
                }
            } else {
                return lastDevice;
            }
            return "";
        } else {
            Timber.w("Ergo ID LOADING IS NULL- checking!!");
            return "";
        }
    }

    public static void setKeyLastDevice(String lastDevice) {
        Timber.i("Writing for key %s value %s","de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE",lastDevice);
        putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", lastDevice);
        // commit() writes the default shared preferences synchronously, so the legacy store holds
        // the value before this method returns.
        PreferenceManager.getDefaultSharedPreferences(ErgoApplication.getInstance()).edit().putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", lastDevice).commit();
        Timber.i("Writing for key %s value %s","de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE",lastDevice);
        putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", lastDevice);
    }

    /**
     * Uses a key separate from ApplicationLevelStorage's ergo ID, defaults to "" and has no legacy
     * fallback.
     */
    public static String getKeyErgoId() {
        return getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", "");
    }

    public static void setKeyErgoId(String ergoID) {
        putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", ergoID);
    }

    public static boolean getActionNotFound() {
        return getBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND", false);
    }

    public static void setActionNotFound(boolean ergoNotFound) {
        putBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND", ergoNotFound);
    }

    /**
     * Writes only the PrefStorage store, unlike setKeyLastDevice, and skips the write while there
     * is no application instance.
     */
    public static void setBluetoothPairLastDevice(String lastDevice) {
        if (ErgoApplication.getInstance() != null) {
            putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", lastDevice);
        }

    }

}
