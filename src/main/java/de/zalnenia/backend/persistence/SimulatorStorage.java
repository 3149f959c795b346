/*
 * Persists Bluetooth pairing state, found and not-found flags, the last device and a key string,
 * plus a boat speed factor for the simulator. The keys are fully qualified
 * BluetoothPairService-style strings, and StartMenuStorage reads the same last-device and key
 * entries through getMac and getErgoId.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.backend.workout.BoatSimulatorEleven;

public class SimulatorStorage extends PrefStorage {
    public static boolean getActionErgoFound() {
        return getBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND", false);
    }

    public static void setActionErgoFound(boolean value) {
        putBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND", value);
    }

    public static String getKeyLastDevice() {
        return getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", "");
    }

    public static void setKeyLastDevice(String name) {
        putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE", name);
    }

    public static String getKeyErgoId() {
        return getString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", "");
    }

    public static void setKeyErgoId(String value) {
        putString("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY", value);
    }

    /**
     * Kept apart from the found flag; neither setter clears the other, so both flags can be true
     * at once.
     */
    public static boolean getActionNotFound() {
        return getBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND", false);
    }

    public static void setActionNotFound(boolean value) {
        putBoolean("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND", value);
    }

    public static void setBoatSpeedFactor(float factor) {
        putFloat("de.zalnenia.eleven.boatSpeedFactor", factor);
    }

    public static float getBoatSpeedFactor() {
        // Falls back to BoatSimulatorEleven.DEFAULT_BOAT_SPEED_FACTOR until a factor has been
        // stored.
        return getFloat("de.zalnenia.eleven.boatSpeedFactor", BoatSimulatorEleven.DEFAULT_BOAT_SPEED_FACTOR);
    }
}
