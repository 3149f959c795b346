/*
 * Writes the same three pairing entries as HardwareControllerConnectingStorage under identical key
 * strings, including the Bluetooth pair service prefix, so writes here use the same names as the
 * Bluetooth and USB slave variants.
 */
package de.zalnenia.backend.persistence;

public class HardwareControllerConnectingUSBHostStorage extends PrefStorage {

    private static final String ERGO_FOUND = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND";

    public static boolean getActionErgoFound () {
        // Reads true while nothing is stored; the last device and ergometer id have no readers in
        // this class.
        return getBoolean(ERGO_FOUND, true);
    }

    public static void setActionErgoFound (boolean isPresent) {
        putBoolean(ERGO_FOUND, isPresent);
    }

    private static final String LAST_DEVICE = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE";

    public static void setLastDevice (String lastDevice) {
        putString(LAST_DEVICE, lastDevice);
    }

    private static final String KEY = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY";

    public static void setExtraErgoId (String extraErgoId) {
        putString(KEY, extraErgoId);
    }
}
