/*
 * Stores experimental and device-tuning switches plus a few string options, each behind a static
 * getter and setter over the PrefStorage base. Nearly every setter persists its value and then
 * calls writeToCrashlytics, which rereads all current settings and rewrites two Crashlytics keys,
 * so the report matches the stored state after a change made through those setters. setStartVR
 * also starts or stops the VR server on the application instance. On tablets that are not 12V,
 * several getters ignore stored values and return fixed answers.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;

import timber.log.Timber;

/** Provides access to shared preferences stored by the settings around experimental options */
public class ExperimentalFeatureStorage extends PrefStorage {

	/**
	 * Packs sixteen boolean settings into one bit each, from bit 0 for the VR server up to bit 15
	 * for the play-services battery flag, and reports them as four hex digits next to the three
	 * string options. With every setting at its default on a non-12V tablet, rower count (8), high
	 * power (0x10) and the entertainment bubble (0x100) are on, giving "0x0118 le=automatic
	 * st=default_rowing se=ask". A new flag needs its own unused bit, since sharing one would
	 * merge two settings in the report.
	 */
	public static void writeToCrashlytics() {
		{
			// Reporting is best effort: any exception from reading settings or from Crashlytics is
			// only logged, so the setter that called this still completes normally.
			try {
				int flagMask =
					   (shallStartVR() ? 1 : 0) |
					   (getIsSpeedDependencyEnabled()      ? 2 : 0) |
					   (getIntervalNotification()           ? 4 : 0) |
					   (isRowerCountDisplayEnabled()       ? 8 : 0) |
					   (getHighPowerAllowed()              ? 0x10 : 0) |
					   (getHandleAdaptiveRangeEnabled()    ? 0x20 : 0) |
					   (getPowerMode()                     ? 0x40 : 0) |
					   (isCompareWithPreviousStrokeViewEnabled() ? 0x80 : 0) |
					   (showEntertainmentBubbleEnabled()   ? 0x100 : 0) |
					   (showEntertainmentBubbleEnabledDescription() ? 0x200 : 0) |
					   (remoteManagementDebugTool()        ? 0x400 : 0) |
					   (remoteManagementWakeUp()           ? 0x800 : 0) |
					   (remoteManagementSettings()         ? 0x1000 : 0) |						// 4096, Base16
					   (isGooglePlayStoreDisabled()            ? 0x2000 : 0) |
					   (isBatteryOptimizationDisabled()	            ? 0x4000 : 0) |
					   (isPlayServicesBatteryOptimizationDisabled() ? 0x8000 : 0);
				Crashlytics.setString("ef_flags",
						String.format("0x%04X le=%s st=%s se=%s", flagMask, getLeaveEntertainmentOptions(), getStartTrainingOption(), getStartEntertainmentOption())
				);

				// also keep the 12V status fresh in Crashlytics
				Crashlytics.setString("usb_12v_mode", get12VModeState());
			} catch (Exception e) {
				Timber.w(e, "Failed to mirror ExperimentalFeatureStorage to Crashlytics");
			}
		}
	}

	/**
	 * Provides a human-friendly representation of the 12V power mode state
	 * @return Returns: "active" if the App shall run in 12V mode, "disabled" if not, "n/a": not supported.
	 */
	public static String get12VModeState() {
		// Non-12V tablets report n/a whatever the stored high-power flag holds; only 12V tablets
		// look at it.
		if (!ErgoApplication.is12VTablet()) {
			return "n/a";
		} else {
			return (getHighPowerAllowed() ?  "active" : "disabled");
		}
	}

	/**
	 * Returns true if the application shall start its VR server
	 */
	private static final String PREF_KEY_START_VR_PROTO = "de.zalnenia.vr.server.start";
	public static boolean shallStartVR()
	{
		return getBoolean(PREF_KEY_START_VR_PROTO, false);
	}

	/**
	 * start is a boxed Boolean compared against a primitive, so it is unboxed and a null argument
	 * throws NullPointerException before anything is stored.
	 */
	public static void setStartVR (Boolean start)
	{
		// don't repeat last status commands
		if (shallStartVR() == start) { return; }
		// Reached only when the value changes; a repeated call returns before this point and so
		// neither touches the server nor refreshes Crashlytics.
		putBoolean(PREF_KEY_START_VR_PROTO, start);

		// start or stop the VR server accordingly
		if (ErgoApplication.getInstance() != null) {
			// Without an application instance the new value is still stored but the server is left
			// as it is. A failure while starting or stopping is only logged and does not roll back
			// the stored flag.
			try {
				if (start) {
					ErgoApplication.getInstance().startVrServer();
				} else {
					ErgoApplication.getInstance().stopVrServer();
				}
			} catch (Exception e) {
				Timber.e(e);
			}
		}
		// Runs whether or not the server call succeeded.
		writeToCrashlytics();
	}

	private static final String PREF_KEY_RESISTANCE_SPEED_DEPENDENCY
			= "pref_key_resistance_speed_dependency";

	public static boolean getIsSpeedDependencyEnabled () {
		return getBoolean(PREF_KEY_RESISTANCE_SPEED_DEPENDENCY, false);
	}

	public static void setIsSpeedDependencyEnabled (boolean isEnabled) {
		// Setters of this form write first and report second, so writeToCrashlytics reads back the
		// value just stored.
		putBoolean(PREF_KEY_RESISTANCE_SPEED_DEPENDENCY, isEnabled);
		writeToCrashlytics();
	}

	/** Whether the interval notification is shown */
	private static final String PREF_KEY_INTERVAL_NOTIFICATION = "pref_key_interval_notification";

	public static boolean getIntervalNotification () {
		return getBoolean(PREF_KEY_INTERVAL_NOTIFICATION, false);
	}

	/**
	 * Set show interval notification screen true/false.
	 */
	public static void setIntervalNotification (boolean enable) {
		putBoolean(PREF_KEY_INTERVAL_NOTIFICATION, enable);
		writeToCrashlytics();
	}


	/** whether the number of rowers should be shown on the display */
	private static final String PREF_KEY_ROWER_COUNT_ENABLED = "pref_key_rower_count_enabled";

	public static boolean isRowerCountDisplayEnabled() {
		// Defaults to true; with high power and the entertainment bubble it is one of three flags
		// in this class that are on before any value is stored.
		return getBoolean(PREF_KEY_ROWER_COUNT_ENABLED, true);
	}

	public static void setRowerCountDisplayEnabled (boolean enable) {
		putBoolean(PREF_KEY_ROWER_COUNT_ENABLED, enable);
		writeToCrashlytics();
	}

	/* Whether the device is allowed to go in high power mode */
	private static final String PREF_KEY_IS_HIGH_POWER_MODE = "is_high_power_mode";
	public static boolean getHighPowerAllowed() {
		// Defaults to true; get12VModeState turns this flag into active or disabled, but only on
		// 12V tablets.
		return getBoolean(PREF_KEY_IS_HIGH_POWER_MODE, true);
	}

	public static void setHighPowerMode(boolean enable) {
		putBoolean(PREF_KEY_IS_HIGH_POWER_MODE, enable);
		writeToCrashlytics();
	}

	/* Whether the handle adaptive range/curve should be used */
	private static final String PREF_KEY_HANDLE_ADAPTIVE_RANGE = "is_handle_adaptive_range_enabled";
	public static boolean getHandleAdaptiveRangeEnabled() {
		return getBoolean(PREF_KEY_HANDLE_ADAPTIVE_RANGE, false);
	}
	public static void setHandleAdaptiveRangeEnabled(boolean enable) {
		putBoolean(PREF_KEY_HANDLE_ADAPTIVE_RANGE, enable);
		writeToCrashlytics();
	}

	/* Whether the HighOrLow power mode should be enabled */
	private static final String PREF_KEY_POWER_MODE = "is_high_or_low_mode";
	public static boolean getPowerMode() {
		return getBoolean(PREF_KEY_POWER_MODE, false);
	}

	public static void setPowerMode(boolean enable) {
		putBoolean(PREF_KEY_POWER_MODE, enable);
		writeToCrashlytics();
	}

	/** Whether the n-stroke comparison view is enabled */
	private static final String PREF_KEY_DISPLAY_STROKE_ENABLED_NSTROKE = "pref_key_display_stroke_enabled_nstroke";
	public static boolean isCompareWithPreviousStrokeViewEnabled() {
		return getBoolean(PREF_KEY_DISPLAY_STROKE_ENABLED_NSTROKE, false);
	}

	public static void setCompareWithPreviousStrokeViewEnabled(boolean enable) {
		putBoolean(PREF_KEY_DISPLAY_STROKE_ENABLED_NSTROKE, enable);
		writeToCrashlytics();
	}

	/** Boolean if the entertainment bubble notification is shown */
	private static final String PREF_KEY_ENTERTAINMENT_ENABLED = "pref_key_entertainment_enabled";
	public static boolean showEntertainmentBubbleEnabled () {
		return getBoolean(PREF_KEY_ENTERTAINMENT_ENABLED, true);
	}

	public static void setEntertainmentBubbleEnabled (boolean enable) {
		putBoolean(PREF_KEY_ENTERTAINMENT_ENABLED, enable);
		writeToCrashlytics();
	}

	/** Boolean to display the description about the bubble notification entertainment */
	private static final String PREF_KEY_ENTERTAINMENT_ENABLED_DESCRIPTION_HEADER = "pref_key_entertainment_enabled_description_header";
	public static boolean showEntertainmentBubbleEnabledDescription () {
		return getBoolean(PREF_KEY_ENTERTAINMENT_ENABLED_DESCRIPTION_HEADER, false);
	}

	public static void setEntertainmentBubbleEnabledDescription (boolean enable) {
		putBoolean(PREF_KEY_ENTERTAINMENT_ENABLED_DESCRIPTION_HEADER, enable);
		writeToCrashlytics();
	}

	/**
	 * Unlike setEntertainmentBubbleEnabledDescription, this overload of the getter's name writes
	 * the two description flags in EntertainmentStorage, leaves
	 * PREF_KEY_ENTERTAINMENT_ENABLED_DESCRIPTION_HEADER untouched and does not refresh
	 * Crashlytics.
	 */
	public static void showEntertainmentBubbleEnabledDescription (boolean enable) {
		EntertainmentStorage.setChatHeaderDescription(enable);
		EntertainmentStorage.setExpandViewDescription(enable);
	}

	private static final String PREF_KEY_LEAVE_ENTERTAINMENT_OPTIONS = "pref_key_leave_entertainment_options";

	public static void setLeaveEntertainmentOptions (String exitDialogOptions) {
		putString(PREF_KEY_LEAVE_ENTERTAINMENT_OPTIONS, exitDialogOptions);
		writeToCrashlytics();
	}

	public static String getLeaveEntertainmentOptions () {
		// Defaults to automatic when nothing was stored; the value is free text and shows up in
		// the Crashlytics report as le=.
		return getString(PREF_KEY_LEAVE_ENTERTAINMENT_OPTIONS, "automatic");
	}

	/** Boolean to indicate whether the remote management debug tool is enabled */
	private static final String PREF_KEY_REMOTE_MANAGEMENT_DEBUG_TOOL = "pref_key_remote_management_debug_tool";
	public static boolean remoteManagementDebugTool() {
		return getBoolean(PREF_KEY_REMOTE_MANAGEMENT_DEBUG_TOOL, false);
	}
	public static void setRemoteManagementDebugTool (boolean enabled) {
		putBoolean(PREF_KEY_REMOTE_MANAGEMENT_DEBUG_TOOL, enabled);
		writeToCrashlytics();
	}

	/** Boolean to indicate whether the remote management wake-up handling is enabled */
	private static final String PREF_KEY_REMOTE_MANAGEMENT_WAKE_UP = "pref_key_remote_management_wake_up";
	public static boolean remoteManagementWakeUp() {
		return getBoolean(PREF_KEY_REMOTE_MANAGEMENT_WAKE_UP, false);
	}
	public static void setRemoteManagementWakeUp (boolean enabled) {
		putBoolean(PREF_KEY_REMOTE_MANAGEMENT_WAKE_UP, enabled);
		writeToCrashlytics();
	}
	/** Boolean to indicate whether the remote management settings are enabled */
	private static final String PREF_KEY_REMOTE_MANAGEMENT_SETTINGS = "pref_key_remote_management_settings";
	public static boolean remoteManagementSettings() {
		return getBoolean(PREF_KEY_REMOTE_MANAGEMENT_SETTINGS, false);
	}
	public static void setRemoteManagementSettings (boolean enabled) {
		putBoolean(PREF_KEY_REMOTE_MANAGEMENT_SETTINGS, enabled);
		writeToCrashlytics();
	}

	private static final String PREF_KEY_START_TRAINING_OPTION = "pref_key_start_training_option";
	public static String getStartTrainingOption() {
		// On non-12V tablets the stored option is ignored and default_rowing is returned, even
		// after setStartTrainingOption has stored something else.
		if (!ErgoApplication.is12VTablet()) {
			return "default_rowing";
		} else {
			return getString(PREF_KEY_START_TRAINING_OPTION, "default_rowing");
		}
	}

	public static void setStartTrainingOption (String option) {
		putString(PREF_KEY_START_TRAINING_OPTION, option);
		writeToCrashlytics();
	}

	private static final String PREF_KEY_START_ENTERTAINMENT_OPTION = "pref_key_start_entertainment_option";
	public static String getStartEntertainmentOption() {
		// Same rule as getStartTrainingOption: outside 12V tablets the answer is ask whatever was
		// stored.
		if (!ErgoApplication.is12VTablet()) {
			return "ask";
		} else {
			return getString(PREF_KEY_START_ENTERTAINMENT_OPTION, "ask");
		}
	}

	public static void setStartEntertainmentOption(String option) {
		putString(PREF_KEY_START_ENTERTAINMENT_OPTION, option);
		writeToCrashlytics();
	}

	/**
	 * Maps a name to itself when it is one of the five listed names and to ask otherwise. The
	 * match is exact and case-sensitive, so a name in lower case falls through to ask, and a null
	 * value throws NullPointerException, as any switch on a String does.
	 */
	public static String getStartEntertainmentOption(String value) {
		switch (value) {
			case "Youtube":
				return "Youtube";
			case "Dazn":
				return "Dazn";
			case "Netflix":
				return "Netflix";
			case "Kinomap":
				return "Kinomap";
			case "Prime Video":
				return "Prime Video";
			default:
				return "ask";
		}
	}


	private static final String PREF_KEY_DISABLE_PLAY_STORE = "pref_key_disable_play_store";

	public static void setGooglePlayStoreDisable(boolean disabled) {
		putBoolean(PREF_KEY_DISABLE_PLAY_STORE,disabled);
		writeToCrashlytics();
	}

	public static Boolean isGooglePlayStoreDisabled() {
		return getBoolean(PREF_KEY_DISABLE_PLAY_STORE, false);
	}

	/** Unbuffered mode is always on */
	public static boolean unbufferedMode() {
		return true;
	}

	private static final String PREF_KEY_DISABLE_BATTERY_OPTIMIZATION = "pref_key_disable_battery_optimization";

	public static void setBatteryOptimizationDisabled(boolean disabled) {
		putBoolean(PREF_KEY_DISABLE_BATTERY_OPTIMIZATION, disabled);
		writeToCrashlytics();
	}

	public static Boolean isBatteryOptimizationDisabled() {
		return getBoolean(PREF_KEY_DISABLE_BATTERY_OPTIMIZATION, false);
	}


	private static final String PREF_KEY_DISABLE_PLAY_SERVICES_BATTERY_OPTIMIZATION
		   	= "pref_key_disable_play_services_battery_optimization";

	public static void setPlayServicesBatteryOptimizationDisabled(boolean disabled) {
		putBoolean(PREF_KEY_DISABLE_PLAY_SERVICES_BATTERY_OPTIMIZATION, disabled);
		writeToCrashlytics();
	}

	public static Boolean isPlayServicesBatteryOptimizationDisabled() {
		return getBoolean(PREF_KEY_DISABLE_PLAY_SERVICES_BATTERY_OPTIMIZATION, false);
	}


	// Whether all device optimizations have been applied
	private static final String PREF_KEY_ALL_DEVICE_OPTIMIZATIONS_APPLIED
			= "pref_key_all_device_optimizations_applied";

	/**
	 * Sets whether all device optimizations have been applied.
	 */
	public static void setAllDeviceOptimizationsApplied(boolean enabled) {
		putBoolean(PREF_KEY_ALL_DEVICE_OPTIMIZATIONS_APPLIED, enabled);
		// This flag has no bit in writeToCrashlytics, so the refresh here only reposts the other
		// settings.
		writeToCrashlytics();
	}


	public static Boolean isAllDeviceOptimizationsApplied() {
		return getBoolean(PREF_KEY_ALL_DEVICE_OPTIMIZATIONS_APPLIED, false);
	}

}
