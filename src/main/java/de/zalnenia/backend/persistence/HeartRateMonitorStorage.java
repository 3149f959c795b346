package de.zalnenia.backend.persistence;

public class HeartRateMonitorStorage extends PrefStorage {

	public static boolean getFtEnabled() {
		// False when the key has never been written.
		return getBoolean("de.zalnenia.hr.auto.augletics", false);
	}

	/** Boolean to indicate whether the Bluetooth connection to a heart rate monitors shall be automatically restored */
	private static final String PREF_KEY_AUTO_CONNECT_BLE_HEARTRATE = "pref_key.auto_connect_ble_hearrate";
	public static boolean getAutoConnect () {
		// Auto-connect stays on until it is explicitly turned off.
		return getBoolean(PREF_KEY_AUTO_CONNECT_BLE_HEARTRATE, true);
	}

	public static void setAutoConnect (final boolean autoConnect) {
		putBoolean(PREF_KEY_AUTO_CONNECT_BLE_HEARTRATE, autoConnect);
	}
}
