/*
 * Stores map settings as static typed getters and setters over PrefStorage keys, with fixed
 * defaults. Each setter calls registerCallbackEvent with the key it just wrote. The singleton
 * instance subscribes to the EventBus and, for the six keys its switch handles, re-reads the
 * stored value and passes it to every registered OnMapPreferenceChangeListener. The bus
 * subscription exists only while at least one listener is registered.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import static de.zalnenia.utils.EventRegisterExtensionsKt.registerCallbackEvent;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.PrefStorage;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;
import de.zalnenia.frontend.tools.ConstantsKt;
import de.zalnenia.model.PreferenceChangeEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public final class MapPreferences extends PrefStorage {

	/**
	 * Int codes kept only at source level; getMapType and setMapType convert them to and from the
	 * stored strings "satellite" and "classic".
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface MAP_TYPES {
		int MAP_TYPE_NORMAL = 1;
		int MAP_TYPE_SATELLITE = 2;
	}

	public interface MapPreferenceSupport {

		MapPreferences getPreferences();
	}

	public static final String CITY_BERLIN = "Berlin";
	public static final String CITY_LONDON = "London";
	public static final String CITY_PARIS = "Paris";
	public static final String CITY_EVENT = "Event";
	/**
	 * The whitelist that setCity checks against; any other string is rejected.
	 */
	public static final String[] CITY_ARRAY = {CITY_BERLIN, CITY_LONDON, CITY_PARIS, CITY_EVENT};
	/**
	 * Stored city name, matched by the PREF_KEY_LOCATION case in onSharedPreferenceChanged.
	 */
	protected static final String PREF_KEY_LOCATION = "default_city_map";
	private static final String PREF_KEY_BERLIN_COUNT = "berlin_count";
	private static final String PREF_KEY_PARIS_COUNT = "paris_count";
	private static final String PREF_KEY_LONDON_COUNT = "london_count";
	private static final String PREF_KEY_EVENT_COUNT = "event_count";
	private static final String PREF_KEY_IS_MAP_SETTING_OPENED = "is_opened";
	private static final String PREF_KEY_BOAT_BATTLES_ENABLED = "is_boat_battles_enabled";
	private static final String KEY_AUTO_PACE_BOATS = "is_map_auto_pace_boats_enabled";

	private static final boolean KEY_AUTO_PACE_BOATS_DEFAULT = false;
	@SuppressWarnings("unused")
	private static final boolean BOAT_BATTLES_ENABLED_DEFAULT = true;
	/**
	 * Value written for a normal map; any stored value other than "satellite" reads back as
	 * MAP_TYPE_NORMAL.
	 */
	private static final String DEFAULT_MAP_TYPE = "classic";
	private static final String MAP_TYPE_VALUE_SATELLITE = "satellite";
	/**
	 * Read default, so a device with no stored map type gets the satellite map.
	 */
	private static final String DEFAULT_MAP_TYPE_NEW = "satellite";
	private static final String KEY_PACE_BOAT_TYPE = "pace_boat_type_selected";

	/**
	 * Stored as the enum constant's name, so getAutoPaceBoatType can restore it with valueOf.
	 */
	private static final String PACE_BOAT_TYPE_DEFAULT = PaceboatMarker.AutoPaceBoatType.ABSOLUTE.name();
	private static final String KEY_MAP_FEATURE_ENABLED = "is_google_map_enabled";

	private static final boolean MAP_FEATURE_STATE_DEFAULT = true;

	private static final String KEY_MAP_SPEED_LEVEL = "key_speed_hack";

	private static final int DEFAULT_SPEED_LEVEL = 1;
	public static final String KEY_SHADOW_MARKER_COUNT = "key_shadow_hack";
	private static final int DEFAULT_SHADOW_MARKER_COUNT = 0;
	private static final String KEY_MAP_TYPE = "default_map_type";
	public static final String KEY_MAP_ZOOM_LEVEL = "map_zoom_level";
	private static final String PREF_KEY_MAP_DEBUGGER_ENABLED = "map_debugger_enabled";
	private static final int DEFAULT_ZOOM_LEVEL = 15;


	/**
	 * Not final, so the value can be changed at runtime.
	 */
	public static int MAX_SUPPORTED_OPPONENTS = 30;


	// MAP SHOT MARKER SHARING PREF KEYS

	private static final String KEY_MAP_SHARING = "is_map_sharing_enabled";
	private static final boolean KEY_MAP_SHARING_DEFAULT = true;
	private static final String KEY_MAP_NAME_SHARING = "is_map_name_sharing_enabled";
	private static final boolean KEY_MAP_NAME_SHARING_DEFAULT = true;
	public static final String KEY_MAP_OFFSET = "map_starting_point_offset";
	private static final int MAP_OFFSET_DEFAULT = 0;

	/**
	 * Created lazily by getInstance and reused afterwards.
	 */
	private static MapPreferences myInstance;

	/**
	 * The event city comes from remote config, not from stored preferences; getCurrentCityName
	 * uses it when the stored city is CITY_EVENT.
	 */
	public static String getEventCityName() {
		return RemoteConfigManager.getInstance().getEventCityName();
	}

	/**
	 * Stores the count and then calls registerCallbackEvent with the same key. This key has no
	 * case in onSharedPreferenceChanged, so it only reaches the default log branch.
	 */
	public static void setCountForBerlin(final long count) {
		putLong(PREF_KEY_BERLIN_COUNT, count);
		registerCallbackEvent(PREF_KEY_BERLIN_COUNT);
	}

	public static long getCountForBerlin() {
		return getLong(PREF_KEY_BERLIN_COUNT, 0L);
	}

	public static void setCountForParis(final long count) {
		putLong(PREF_KEY_PARIS_COUNT, count);
		registerCallbackEvent(PREF_KEY_PARIS_COUNT);
	}

	public static long getCountForParis() {
		return getLong(PREF_KEY_PARIS_COUNT, 0L);
	}

	public static void setCountForLondon(final long count) {
		putLong(PREF_KEY_LONDON_COUNT, count);
		registerCallbackEvent(PREF_KEY_LONDON_COUNT);
	}

	public static long getCountForLondon() {
		return getLong(PREF_KEY_LONDON_COUNT, 0L);
	}

	public static void setCountForEvent(final long count) {
		putLong(PREF_KEY_EVENT_COUNT, count);
		registerCallbackEvent(PREF_KEY_EVENT_COUNT);
	}

	/**
	 * Stores whether the map settings were opened; it reads back as false until first set.
	 */
	public static void setMapSettingOpened(boolean isOpened) {
		putBoolean(PREF_KEY_IS_MAP_SETTING_OPENED, isOpened);
		registerCallbackEvent(PREF_KEY_IS_MAP_SETTING_OPENED);
	}

	public static long getCountForEvent() {
		return getLong(PREF_KEY_EVENT_COUNT, 0L);
	}

	public static boolean getMapSettingOpened() {
		return  getBoolean(PREF_KEY_IS_MAP_SETTING_OPENED, false);
	}

	public static boolean isBoatBattlesEnabled() {

		// Defaults to true, the same value as BOAT_BATTLES_ENABLED_DEFAULT.
		return getBoolean(PREF_KEY_BOAT_BATTLES_ENABLED, true);
	}

	public static void setBoatBattlesEnabled(boolean enabled) {

		putBoolean(PREF_KEY_BOAT_BATTLES_ENABLED, enabled);
		registerCallbackEvent(PREF_KEY_BOAT_BATTLES_ENABLED);
	}

	public static PaceboatMarker.AutoPaceBoatType getAutoPaceBoatType() {
		// Enum.valueOf throws IllegalArgumentException if the stored string is not the name of an
		// AutoPaceBoatType constant; with nothing stored it returns ABSOLUTE.
		return PaceboatMarker.AutoPaceBoatType.valueOf(getString(KEY_PACE_BOAT_TYPE, PACE_BOAT_TYPE_DEFAULT));
	}

	public static void setAutoPaceBoatType(PaceboatMarker.AutoPaceBoatType type) {
		// A null type throws NullPointerException here, before anything is stored.
		putString(KEY_PACE_BOAT_TYPE, type.name());
		registerCallbackEvent(KEY_PACE_BOAT_TYPE);
	}

	public static boolean isMapFeatureEnabled() {
		return getBoolean(KEY_MAP_FEATURE_ENABLED, MAP_FEATURE_STATE_DEFAULT);
	}

	public static void setMapFeatureEnabled(final boolean val) {
		putBoolean(KEY_MAP_FEATURE_ENABLED, val);
		registerCallbackEvent(KEY_MAP_FEATURE_ENABLED);
	}

	/**
	 * Returns false, so getSpeedLevel ignores the stored speed level.
	 */
	public static boolean hacksEnabled() {
		return false;
	}


	public static int getSpeedLevel() {
		// With hacksEnabled false this always returns 1, even after setSpeedLevel(3).
		return hacksEnabled() ? getInt(KEY_MAP_SPEED_LEVEL, DEFAULT_SPEED_LEVEL) : DEFAULT_SPEED_LEVEL;
	}

	public static void setSpeedLevel(final int lvl) {
		putInt(KEY_MAP_SPEED_LEVEL, lvl);
		registerCallbackEvent(KEY_MAP_SPEED_LEVEL);
	}

	public static int getShadowMarkerCount() {
		return 0;
	}

	public static boolean useGoogleMap(){
		// A build constant; useMapBox returns its negation, so exactly one of the two is true.
		return ConstantsKt.USE_GOOGLE_MAPS_FOR_ROWING;
	}

	public static boolean useMapBox(){
		return !useGoogleMap();
	}

	public static void setShadowMarkerCount(final int count) {
		putInt(KEY_SHADOW_MARKER_COUNT, count);
	}

	public static int getMapType() {
		// Compares against "satellite": a stored "satellite" or an empty store gives 2, while
		// "classic" or any other string gives 1.
		return getString(KEY_MAP_TYPE, DEFAULT_MAP_TYPE_NEW).equals("satellite") ? MAP_TYPES.MAP_TYPE_SATELLITE : MAP_TYPES.MAP_TYPE_NORMAL;
	}

	public static void setMapType(@MAP_TYPES int mType) {
		String value;

		switch (mType) {
		case MAP_TYPES.MAP_TYPE_SATELLITE:
			value = MAP_TYPE_VALUE_SATELLITE;
			break;
		// MAP_TYPE_NORMAL falls through to default, so 1 and any unknown code both store
		// "classic".
		case MAP_TYPES.MAP_TYPE_NORMAL:

		default:
			value = DEFAULT_MAP_TYPE;
			break;
		}

		putString(KEY_MAP_TYPE, value);

		registerCallbackEvent(KEY_MAP_TYPE);
	}

	public static String getCurrentCityName() {
		// The stored city name is returned as is, except for "Event", which is swapped for the
		// remote event city. Because getCity defaults to CITY_EVENT, a fresh install also gets the
		// event city.
		return CITY_EVENT.equals(getCity()) ? getEventCityName() : getCity();
	}

	/**
	 * All settings access is static; the instance exists only to hold listeners and to subscribe
	 * to the EventBus.
	 */
	private MapPreferences() {

	}

	public static MapPreferences getInstance() {

		if (myInstance == null) {
			myInstance = new MapPreferences();
		}
		return myInstance;
	}

	public static int getMapZoomLevel() {

		// Defaults to 15 when no zoom level has been stored.
		return getInt(KEY_MAP_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
	}

	public static void setMapZoomLevel(final int zoomLvl) {

		// Bounds are inclusive. A value outside MapCamera's range is dropped silently: nothing is
		// stored and no callback fires.
		if ((zoomLvl >= MapCamera.MIN_ZOOM_LEVEL) && (zoomLvl <= MapCamera.MAX_ZOOM_LEVEL)) {

			putInt(KEY_MAP_ZOOM_LEVEL, zoomLvl);
			registerCallbackEvent(KEY_MAP_ZOOM_LEVEL);
		}
	}

	/*
	 * Access Preference Changes
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSharedPreferenceChanged(final PreferenceChangeEvent event) {
		// Runs on the main thread. Each case re-reads the current stored value instead of taking
		// it from the event, so listeners get whatever was last written. Keys not handled here,
		// such as the counts, offset and debugger flag, are only logged.
		switch (event.getKey()) {
		case PREF_KEY_LOCATION:
			Timber.d( "City changed");
			callonMapLocationChanged(getCity());
			break;

		case KEY_MAP_TYPE:
			Timber.d( "Map type changed!");
			callonMapTypeChanged(getMapType());
			break;

		case KEY_MAP_ZOOM_LEVEL:
			Timber.d( "Changed zoom level");
			callonMapZoomLevelChanged(getMapZoomLevel());
			break;
		case KEY_MAP_SHARING:
			Timber.d( "Sharing feature changed");
			callOnSharingChanged(isMapSharingEnabled());
			break;

		case KEY_MAP_NAME_SHARING:
			Timber.d( "Sharing name feature changed");
			callOnNameSharingChanged(isNameSharingEnabled());
			break;
		case KEY_AUTO_PACE_BOATS:
			Timber.d( "Sharing name feature changed");
			callOnPaceBoatShowingChanged(areAutoPaceBoatsEnabled());
			break;

		default:
			Timber.d( "Prefs %s changed - which is not interesting for this class", event.getKey());
			break;
		}

	}

	/*
	 * Change City / Location
	 */
	public static String getCity() {
		// CITY_EVENT when nothing is stored.
		return getString(PREF_KEY_LOCATION, CITY_EVENT);
	}

	public static void setCity(String city) {
		// Exact, case-sensitive match: "berlin" or null fails and throws.
		if (Arrays.asList(CITY_ARRAY).contains(city)) {
			putString(PREF_KEY_LOCATION, city);
			registerCallbackEvent(PREF_KEY_LOCATION);
		} else {
			throw new IllegalArgumentException("You must use one of the constants defined in MapPreferences");
		}
	}

	public static boolean isMapSharingEnabled() {
		return getBoolean(KEY_MAP_SHARING, KEY_MAP_SHARING_DEFAULT);
	}

	/**
	 * Switch Map Sharing enabled
	 * @param value
	 */
	public static void setMapSharingEnabled(boolean value) {
		putBoolean(KEY_MAP_SHARING, value);
		registerCallbackEvent(KEY_MAP_SHARING);
	}

	/**
	 * Returns the new value; for example, if sharing was true, false is stored and returned.
	 */
	public static boolean toogleMapSharingEnabled() {
		boolean old = isMapSharingEnabled();
		setMapSharingEnabled(!old);

		return !old;
	}

	/**
	 * True only when name sharing is enabled, a user manager exists, and that manager reports a
	 * user.
	 */
	public static boolean shareNameAllowed() {
		if (!isNameSharingEnabled())
			return false;

		if (ErgoApplication.getUserManager() == null)
			return false;

		return ErgoApplication.getUserManager().isUser();
	}

	public static boolean isNameSharingEnabled() {
		return getBoolean(KEY_MAP_NAME_SHARING, KEY_MAP_NAME_SHARING_DEFAULT);
	}

	/**
	 * Switch Name Sharing enabled
	 * @param value
	 */
	public static void setNameSharingEnabled(boolean value) {
		putBoolean(KEY_MAP_NAME_SHARING, value);
		registerCallbackEvent(KEY_MAP_NAME_SHARING);
	}

	public static boolean toogleMapNameSharingEnabled() {
		boolean old = isNameSharingEnabled();
		setNameSharingEnabled(!old);

		return !old;
	}

	public static boolean areAutoPaceBoatsEnabled() {
		return getBoolean(KEY_AUTO_PACE_BOATS, KEY_AUTO_PACE_BOATS_DEFAULT);
	}

	public static void setAutoPaceBoatsEnabled(boolean value) {
		putBoolean(KEY_AUTO_PACE_BOATS, value);
		registerCallbackEvent(KEY_AUTO_PACE_BOATS);
	}

	public static boolean toogleAutoPaceBoatsEnabled() {
		boolean old = areAutoPaceBoatsEnabled();
		setAutoPaceBoatsEnabled(!old);

		return !old;
	}


	public static int getMapOffset() {
		// 0 when nothing is stored.
		return getInt(KEY_MAP_OFFSET, MAP_OFFSET_DEFAULT);
	}

	public static void setMapOffset(int amount) {
		putInt(KEY_MAP_OFFSET, amount);
		registerCallbackEvent(KEY_MAP_OFFSET);
	}

	/**
	 * Register the Changes from the SharedPreferences
	 */

	private List<OnMapPreferenceChangeListener> mapPreferenceChangeListenerList;


	/**
	 * Creating the list and subscribing happen together, so the EventBus registration is done once
	 * per empty-to-non-empty transition. Adding the same listener twice makes it notified twice.
	 */
	public void addOnMapPreferenceChangeListener(OnMapPreferenceChangeListener mListener) {
		if (mapPreferenceChangeListenerList == null) {
			mapPreferenceChangeListenerList = Collections.synchronizedList(new ArrayList<OnMapPreferenceChangeListener>());
			registerEventBus();
		}

		mapPreferenceChangeListenerList.add(mListener);
	}

	/**
	 * Removes one occurrence of the listener. Once the list is empty it unsubscribes and resets
	 * the list to null, so the next add subscribes again. Removing from a null list does nothing.
	 */
	public void unregisterOnMapPreferenceChangeListener(OnMapPreferenceChangeListener item) {
		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		mapPreferenceChangeListenerList.remove(item);

		if (mapPreferenceChangeListenerList.isEmpty()) {
			unRegisterEventBus();
			mapPreferenceChangeListenerList = null;
		}
	}

	/**
	 * Each dispatch helper returns early when no listeners are registered and otherwise calls the
	 * listeners in the order they were added.
	 */
	private void callonMapTypeChanged(int newType) {

		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onMapTypeChanged(newType);
		}
	}

	private void callonMapLocationChanged(String newCity) {

		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onMapLocationChanged(newCity);
		}
	}

	private void callonMapZoomLevelChanged(int zoom) {

		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onMapZoomLevelChanged(zoom);
		}
	}

	private void callOnSharingChanged(boolean mapSharingEnabled) {
		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onMapSharingEnabledChange(mapSharingEnabled);
		}
	}

	private void callOnNameSharingChanged(boolean nameSharingEnabled) {
		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onNameSharingEnabledChange(nameSharingEnabled);
		}
	}


	private void callOnPaceBoatShowingChanged(boolean enabled) {
		if (mapPreferenceChangeListenerList == null) {
			return;
		}

		for (OnMapPreferenceChangeListener listener : mapPreferenceChangeListenerList) {
			listener.onPaceBoatEnabledFeatureChange(enabled);
		}
	}

	public void registerEventBus() {
		// EventBus rejects a second registration of the same subscriber, which is why
		// addOnMapPreferenceChangeListener calls this only when it creates the list.
		EventBus.getDefault().register(this);
	}

	public void unRegisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives the re-read values dispatched from onSharedPreferenceChanged; map types arrive as
	 * MAP_TYPES codes.
	 */
	public interface OnMapPreferenceChangeListener {

		void onMapLocationChanged(String newCity);

		void onMapZoomLevelChanged(int zoom);

		void onMapTypeChanged(int newType);

		void onMapSharingEnabledChange(boolean isShareing);

		void onNameSharingEnabledChange(boolean isShareing);

		void onPaceBoatEnabledFeatureChange(boolean isShowing);
	}


	public static void setMapDebuggerEnabled(final boolean value) {
		putBoolean(PREF_KEY_MAP_DEBUGGER_ENABLED, value);
		registerCallbackEvent(PREF_KEY_MAP_DEBUGGER_ENABLED);
	}

	public static boolean isMapDebuggerEnabled() {
		// False until enabled.
		return getBoolean(PREF_KEY_MAP_DEBUGGER_ENABLED, false);
	}
}
