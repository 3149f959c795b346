/*
 * Stores Bluetooth pairing results under fully qualified key strings: whether an ergometer was
 * found, the last device and an extra ergometer id. The USB host and USB slave storage classes use
 * these same three key strings.
 */
package de.zalnenia.backend.persistence;

public class HardwareControllerConnectingStorage extends PrefStorage {

	private static final String ERGO_FOUND = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND";

	public static boolean getActionErgoFound () {
		// Reads true until a value has been stored; the other two entries have only setters here.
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
