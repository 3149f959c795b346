package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

/** Provides access to shared preferences stored by the settings around hardware access things */
public class HardwareStorage extends PrefStorage {

	/** Whether the PID3 motor control is enabled */
	public static final String PREF_KEY_PID3 = "de.augletics.v6+_motor_control_pid3";
	/**
	 * Filled from preferences on first read and replaced by the setter. A value written to the key
	 * any other way is not seen after that first read.
	 */
	private static volatile Boolean cachedPID3Enabled;

	public static boolean getPID3Enabled() {
		if (cachedPID3Enabled == null) {
			cachedPID3Enabled = getBoolean(PREF_KEY_PID3, false);
		}
		return cachedPID3Enabled;
	}

	public static void setPID3Enabled (boolean enabled) {
		// The cache is set before the write so readers see the new value at once.
		cachedPID3Enabled = enabled;
		putBoolean(PREF_KEY_PID3, enabled);
	}

	/** Key to store of the current resistance step */
	public static final String PREF_KEY_RESISTANCE_STEP ="de.augletics.frontend.ICVTDiscreteController.step";
	private static volatile Integer cachedResistanceStep;

	public static void storeResistanceStep  (int step) {
		cachedResistanceStep = step;
		putInt(PREF_KEY_RESISTANCE_STEP, step);
	}

	public static int getResistanceStep () {
		if (cachedResistanceStep == null) {
			// Defaults to step 1 when nothing is stored.
			cachedResistanceStep = getInt(PREF_KEY_RESISTANCE_STEP, 1);
		}
		return cachedResistanceStep;
	}

	public static boolean hasResistanceStep () {
		// Checks the store itself, so it can tell a stored step 1 from the default 1.
		return kv().contains(PREF_KEY_RESISTANCE_STEP);
	}

	/** Pref key to handle the inversion of Handle States via pref key */
	private static final String PREF_KEY_HANDLE_INVERSION = "pref_key_hardware_handle_inversion";
	private static volatile Boolean cachedHandleInversion;

	public static boolean getHandleInversion() {
		if (cachedHandleInversion == null) {
			cachedHandleInversion = getBoolean(PREF_KEY_HANDLE_INVERSION, false);
		}
		return cachedHandleInversion;
	}

	public static void setHandleInversion(boolean value) {
		cachedHandleInversion = value;
		putBoolean(PREF_KEY_HANDLE_INVERSION, value);
	}

	private static final String PREF_KEY_UPDATE_COUNT = "pref_key_update_count";

	public static int getUpdateCount() {
		// Without an application instance reads return 0 and the setter skips the write.
		if (ErgoApplication.getInstance() != null) {
			return getInt(PREF_KEY_UPDATE_COUNT, 0);
		}
		return 0;
	}

	public static void setUpdateCount(int value) {
		if (ErgoApplication.getInstance() != null) {
			putInt(PREF_KEY_UPDATE_COUNT, value);
		}
	}

	private static final String PREF_KEY_FIRMWARE_OLD_VERSION = "pref_key_firmware_old_version";

	public static long getOldFirmware(){
		if (ErgoApplication.getInstance() != null) {
			return getLong(PREF_KEY_FIRMWARE_OLD_VERSION, 0);
		}
		return 0;
	}

	public static void setOldFirmware(long fimrwareNumber) {
		if (ErgoApplication.getInstance() != null) {
			putLong(PREF_KEY_FIRMWARE_OLD_VERSION, fimrwareNumber);
		}
	}

	/**
	 * Same key that HardwareThreadStorage.setInstalledFirmwareVersion writes.
	 */
	private static final String KEY_FW = "de.zalnenia.fw.version.cont";

	public static long getKeyFw(){
		if (ErgoApplication.getInstance() != null) {
			return getLong(KEY_FW, 0);
		}
		return 0;
	}

	private static final String PREF_KEY_FROM = "de.zalnenia.hardware.firmware.FROM";

	public static long getPrefKeyFrom(){
		if (ErgoApplication.getInstance() != null) {
			// -1 marks that no value has been stored, as distinct from 0.
			return getLong(PREF_KEY_FROM, -1);
		}
		return -1;
	}

	public static void setPrefKeyFrom(long prefKeyFrom) {
		if (ErgoApplication.getInstance() != null) {
			putLong(PREF_KEY_FROM, prefKeyFrom);
		}
	}

	public static void setKeyFw(long keyFw) {
		if (ErgoApplication.getInstance() != null) {
			putLong(KEY_FW, keyFw);
		}
	}

	private static final String PREF_KEY_TO = "de.zalnenia.hardware.firmware.TO";

	public static long getPrefKeyTo(){
		if (ErgoApplication.getInstance() != null) {
			return getLong(PREF_KEY_TO, -1);
		}
		return -1;
	}

	public static void setPrefKeyTo(long prefKeyTo) {
		if (ErgoApplication.getInstance() != null) {
			putLong(PREF_KEY_TO, prefKeyTo);
		}
	}

	/**
	 * Whether the soft motor control (PID2) shall be used for the motor.
	 */
	private static final String KEY_PID_MTR = "de.zalnenia.mtr.soft";
	private static volatile Boolean cachedSoftMtr;

	public static void storePidMotor (boolean enabled) {
		cachedSoftMtr = enabled;
		putBoolean(KEY_PID_MTR, enabled);
	}

	/**
	 * @return true if the soft motor control shall be used
	 */
	public static boolean shallUsePID2ForMotor() {
		if (cachedSoftMtr == null) {
			cachedSoftMtr = getBoolean(KEY_PID_MTR, false);
		}
		return cachedSoftMtr;
	}


	/**
	 * Key for whether the nRF module may be flashed.
	 */
	private static final String KEY_ALLOW_FLASH_NRF =
			"use_nrf_flash";

	private static volatile Boolean cachedAllowFlashModule;

	/**
	 * Saves the decision whether the nRF module may be flashed.
	 */
	public static void setAllowFlashModule(boolean allowFlashModule) {
		cachedAllowFlashModule = allowFlashModule;
		putBoolean(KEY_ALLOW_FLASH_NRF, allowFlashModule);
	}

	/**
	 * @return The decision whether we can flash the nRF module.
	 */
	public static boolean getAllowFlashModule() {
		if(cachedAllowFlashModule == null){
			// Flashing is allowed by default.
			cachedAllowFlashModule = getBoolean(KEY_ALLOW_FLASH_NRF, true);
		}
		return cachedAllowFlashModule;
	}

}
