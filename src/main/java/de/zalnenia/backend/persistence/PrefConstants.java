/*
 * Holds the text keys under which settings are stored, along with default values and the fixed
 * option strings some settings take, all as static fields with no methods. A key's string is the
 * stored identity of its value, so editing the text leaves data written under the old text
 * unreachable rather than moved. The final fields with literal values are compile-time constants
 * that Java copies into every class using them, so a changed value only takes effect where those
 * classes are recompiled. Nothing here links a key to its default or to its allowed values; that
 * pairing is left to callers.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;

public class PrefConstants {
    public static final String PREFERENCE_FILE_KEY = "de.augletics.ErgoPreferences";
    /**
     * The stored text ("process_download_pref_key") does not match the constant's name, so when
     * looking for this entry in saved data, search by the string rather than the name.
     */
    public static final String PREF_KEY_PROCESS_RUNNING = "process_download_pref_key";
    // key to store map type
    public static final String KEY_MAP_TYPE = "default_map_type";
    public static final String KEY_MAP_NAME_SHARING = "is_map_name_sharing_enabled";
    /**
     * DEFAULT_MAP_TYPE and DEFAULT_MAP_TYPE_NEW hold different texts, while
     * MAP_TYPE_VALUE_SATELLITE has the same text as DEFAULT_MAP_TYPE_NEW, so a stored value equal
     * to the newer default also equals the satellite value.
     */
    public static final String DEFAULT_MAP_TYPE = "classic";
    public static final String DEFAULT_MAP_TYPE_NEW = "satellite";
    public static final String MAP_TYPE_VALUE_SATELLITE = "satellite";
    public static final String PREF_KEY_LOCATION = "default_city_map";
    public static final String PREF_KEY_DEVICE_ADMIN = "key_device_was_locked";
    // key to store Event database References
    public static final String PREF_KEY_MAP_DATABASE_ADDRESSES = "pref_key_event_db_reference";

    static boolean boolDefaultVal;
    static int intDefaultValue;
    public static final boolean DEFAULT_SETTING = true;
    /**
     * These numeric defaults are not bound to any key in this class; whichever default a caller
     * passes to a read is what comes back while the key is unset.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 15;
    public static final int MAP_OFFSET_DEFAULT = 0;
    public static final int DEFAULT_SPEED_LEVEL = 1;
    public static final int DEFAULT_SHADOW_MARKER_COUNT = 0;
    public static final String KEY_MAP_ZOOM_LEVEL = "map_zoom_level";
    /**
     * Both this key and KEY_MAP_SPEED_LEVEL are stored under texts ending in "_hack" that differ
     * from their constant names; the text is what saved values are filed under, so it must stay
     * exactly as written.
     */
    public static final String KEY_SHADOW_MARKER_COUNT = "key_shadow_hack";
    public static final String KEY_MAP_OFFSET = "map_starting_point_offset";
    public static final String KEY_MAP_SPEED_LEVEL = "key_speed_hack";
    // key to initiate automatic update
    public static final String PREF_KEY_AUTOMATIC_SOFTWARE_UPDATE = "de.zalnenia.softwarehandler.auto.update.enabled";
    /**
     * A default only matters on installs where the key was never stored, so changing it leaves
     * devices that already saved a value unaffected.
     */
    public static final boolean SOFTWARE_AUTO_UPDATE_ENABLED_DEFAULT = true;
    // key to get current software channel
    public static final String PREF_KEY_SOFTWARE_CURRENT_CHANNEL = "de.zalnenia.softwarehandler.active.channel";
    // software update channel
    public static final String SOFTWARE_UPDATE_DEFAULT_CHANNEL = "Standard";
    // key to store downloading information
    public static final String PREF_KEY_SOFTWARE_DOWNLOADED = "de.zalnenia.softwarehandler.updateGMS.downloaded";
    // key to store version of downloaded information
    public static final String PREF_KEY_DOWNLOAD_VERSION = "de.zalnenia.softwarehandler.update.downloaded.version.number";
    // defaults to the existance of downloaded content
    public static final boolean DEFAULT_SOFTWARE_DOWNLOADED = false;
    // key to store last update check timestamp
    public static final String PREF_KEY_LAST_UPDATE_CHECK_TIMESTAMP = "de.zalnenia.softwarehandler.updateGMS.check.updates.timestamp";
    // setting as default, we did not search for updates before
    public static final long DEFAULT_LAST_UPDATE_CHECK_TIMESTAMP = -1;
    // key to store whether an update is currently being installed
    public static final String PREF_KEY_INSTALLING_UPDATE = "de.zalnenia.softwarehandlerGMS.update.installing";
    // defaults to the no update currently being installed
    public static final boolean DEFAULT_INSTALLING_UPDATE = false;
    // key to store hardware version
    public static final String PREF_KEY_HARDWARE_BOARD_VERSION = "de.zalnenia.boards.version.number";
    // key to store software version
    public static final String PREF_KEY_FW = "de.zalnenia.fw.version.cont";
    public static final String PREF_KEY_SET_RESISTANCE_FIRST_TIME = "pref_resistance";
    // per default we will have the google map
    public static final boolean GOOGLE_MAP_DEFAULT = true;
    public static final String KEY_GOOGLE_MAP_ENABLED = "is_google_map_enabled";
    // software version is not set per default
    public static final long DEFAULT_SOFTWARE_VERSION = -1L;
    // key for checking weather map Setting was opened or not
    public static final String PREF_KEY_IS_MAP_SETTING_OPENED = "is_opened";
    public static final String PREF_KEY_NOT_UPLOADED_WORKOUT = "pref_key_not_uploaded_workout";
    public static final String PREF_KEY_LAST_FETCH_TIME = "pref_key_last_fetch_time";
    // save ergo model information
    public static final String PREF_KEY_MODEL = "de.zalnenia.ErgoApplication.unique.device.model";
    // key to start or stop the VR server
    public static final String PREF_KEY_VR_START = "de.zalnenia.vr.server.start";
    // base URL of the update server (with trailing slash); ApiClient falls back to its own
    public static final String PREF_KEY_UPDATE_SERVER = "de.zalnenia.update.server.url";
    // key to store custom auto pace boats or not
    public static final String KEY_AUTO_PACE_BOATS = "is_map_auto_pace_boats_enabled";
    // default if we auto pace boats not
    public static final boolean KEY_AUTO_PACE_BOATS_DEFAULT = false;
    public static final boolean KEY_MAP_SHARING_DEFAULT = true;
    public static final boolean KEY_MAP_NAME_SHARING_DEFAULT = true;
    public static final String PREF_KEY_BOAT_BATTLES_ENABLED = "is_boat_battles_enabled";
    public static final boolean BOAT_BATTLES_ENABLED_DEFAULT = true;
    public static final boolean VR_START_DEFAULT = false;
    /**
     * This key and the others through PREF_KEY_MOVING_AVERAGE_VALUE each contain one %s
     * placeholder, so they are templates rather than usable keys: formatting "c%s" with "2" gives
     * the key "c2", each argument yields its own stored entry, and a template used unformatted
     * would store under the literal text with %s in it.
     */
    public static final String PREF_KEY_AUTO_SCALE_CHECKBOX_ONE_TIME = "cdf%s";
    public static final String PREF_KEY_BUTTER_WORTH_VALUE = "abc%s";
    public static final String PREF_KEY_Y_OFF_SET = "erwsdfdq%s";
    public static final String PREF_KEY_Y_SCALE_VALUE_ONE_TIME = "erwqdq%s";
    public static final String PREF_KEY_AUTO_SCALE_CHECKBOX = "c%s";
    public static final String PREF_KEY_Y_SCALE_VALUE = "e%s";
    public static final String PREF_KEY_HIGHEST_RATING_VIEW = "pref_key_highest_rating_view%s";
    public static final String PREF_KEY_HIGHEST_RATING_VIEW_HARD = "pref_key_highest_rating_view_hard%s";
    public static final String PREF_KEY_ENABLE_CHECKBOX_ONE_TIME = "dfrrt%s";
    public static final String PREF_KEY_ENABLE_CHECKBOX = "d%s";
    public static final String PREF_KEY_MOVING_AVERAGE_VALUE = "abcd%s";
    /**
     * These five keys end in an underscore and contain no %s, so they are prefixes to which a
     * caller appends a suffix by concatenation, unlike the %s templates above.
     */
    public static final String PREF_CHOOSE_VALUE_DAILY = "choose_value_stats_daily_";
    public static final String PREF_CHOOSE_VALUE_WEEKLY = "choose_value_stats_weekly_";
    public static final String PREF_CHOOSE_VALUE_MONTHLY = "choose_value_stats_monthly_";
    public static final String PREF_CHOOSE_VALUE_YEARLY = "choose_value_stats_yearly_";
    public static final String PREF_CHOOSE_VALUE_TOTAL = "choose_value_stats_total_";
    public static final String PREF_KEY_MD5 = "pref_key_md5";
    public static final String PREF_KEY_MD5_SPORTS = "pref_key_md5_sports";
    public static final String PREF_KEY_REMOTE_LOGGING = "pref_key_remote_logging";
    public static final String PREF_KEY_ADVANCE_REMOTE_LOGGING = "pref_key_advance_remote_logging";
    public static final String PREF_KEY_ADVANCE_CRASH_REPORT = "pref_key_advance_crash_report";
    public static final String PREF_KEY_GENERAL_CRASH_REPORT = "pref_key_advance_crash_report";
    public static final String PREF_KEY_GENERAL_LOGGING = "pref_key_general_logging";
    public static final String PREF_KEY_FUTURE_TIME_MILLIS_REMOTE_LOGGING = "pref_key_future_time_millis_remote_logging";
    public static final String PREF_KEY_FLYWHEEL_SLOWDOWN = "pref_key_flywheel_slowdown";
    public static final String PREF_IS_AUTO_LOGIN_ENABLED = "pref_key_auto_login_enable";
    public static final String PREF_KEY_IS_AUTO_LOGOUT_ENABLED = "pref_key_is_auto_logout_enabled_u";
    public static final String PREF_KEY_SHOW_REBOOT_DIALOG = "pref_key_show_reboot_dialog";
    public static final String KEY_SELECTED_REBOOT_TIME = "pref_keyselected_reboot_time";
    public static final String KEY_AUTO_SHUTDOWN_SETTING_ENABLED = "de.zalnenia.settings.storage.enabled.autoshutdown";
    public static final boolean KEY_AUTO_SHUTDOWN_SETTING_ENABLED_DEF_VALUE = true;
    public static final String PREF_KEY_DISABLE_GOOGLE_PLAY_STORE = "pref_key_disable_play_store";
    public static final String PREF_KEY_FILE_DOWNLOADED = "pref_key_downloaded";
    public static final String PREF_KEY_FILE_SIZE = "pref_key_file_size";
    public static final String PREF_KEY_START_TRAINING_OPTIONS = "pref_key_start_training_option";
    public static final String PREF_KEY_ENTERTAINMENT_ENABLED = "pref_key_entertainment_enabled";
    public static final String PREF_KEY_START_ENTERTAINMENT_OPTIONS = "pref_key_start_entertainment_option";
    public static final String PREF_KEY_LEAVE_ENTERTAINMENT_OPTION = "pref_key_leave_entertainment_options";
    public static final String PREF_KEY_ENTERTAINMENT_HINT = "pref_key_entertainment_hint";
    /**
     * These three option values are stored as exact text; changing one leaves settings saved
     * earlier holding a string that no constant equals any longer.
     */
    public static final String START_TRAINING_OPTION_ALWAYS_ROWING = "default_rowing";
    public static final String START_TRAINING_OPTION_ENTERTAINMENT = "entertainment";
    public static final String START_TRAINING_OPTION_ALWAYS_ASK = "always";
    // key to store current netflix version on app database
    public static final String PREF_KEY_CURRENT_NETFLIX_VERSION = "pref_key_current_netflix_version";
    // key to store current netflix version on specific device
    public static final String PREF_KEY_INSTALLED_NETFLIX_VERSION= "installedNetflixVersion";
    public static final String PREF_KEY_SEAT_RESTART= "de.zalnenia.firmware.seatAutoRestart";
    public static final String PREF_KEY_USER_HINT_ENABLED= "de.zalnenia.WorkoutHandler.user.hint.enabled.postWorkout";
    public static final String PREF_KEY_TIMEOUT_LEAVE_ROWING= "pref_key_timeout_after_restart_app";
    public static String PREF_KEY_BACKUP_ENABLED = "de.zalnenia.workout.backup.feature_enabled";
    public static final String PREF_KEY_EVENT_COUNT = "event_count";
    public static final String PREF_KEY_BERLIN_COUNT = "berlin_count";
    public static final String PREF_KEY_LONDON_COUNT = "london_count";
    public static final String PREF_KEY_PARIS_COUNT = "paris_count";
    public static final String PREF_KEY_TOTAL_BYTES_TO_DOWNLOAD = "pref_key_total_downloaded_bytes";
    /**
     * The four names match the PREF_KEY_*_COUNT keys above only after lowercasing and appending
     * "_count" (for example "Berlin" against "berlin_count"); no code in this class maps one to
     * the other.
     */
    public static final String[] CITY_ARRAY = { "Berlin", "London", "Paris", "Event"};
    public static final String KEY_MAP_SHARING = "is_map_sharing_enabled";
    public static final String PREF_KEY_ROWER_COUNT_ENABLED = "pref_key_rower_count_enabled";
    public static final String PREF_KEY_DISABLE_PLAY_SERVICES_BATTERY_OPTIMIZATION = "pref_key_disable_play_services_battery_optimization";
    public static final String PREF_KEY_DISPLAY_STROKE_ENABLED = "pref_key_display_stroke_enabled_nstroke";
    public static final String PREF_KEY_RESTART_BEHAVIOUR = "pref_key_restart_behaviour";
    public static final String PREF_KEY_CONNECTED_LIST = "pref_key_connected_list";
    public static final String PREF_KEY_DISABLE_BATTERY_OPTIMIZATION = "pref_key_disable_battery_optimization";
    public static final String PREF_KEY_USB_ERROR_OCCURRED = "pref_key_usb_error_occurred";
    public static final String PREF_KEY_SEAT_SENSOR_PROGRESS_VALUE = "pref_key_seat_sensor_progress_value";
    public static final String PREF_KEY_SEAT_SENSOR_PROGRESS = "pref_key_seat_sensor_progress";
    public static final String PREF_KEY_SEAT_SENSOR_WAKEUP = "seat_recognition_enabled";
    public static final String PREF_KEY_CUSTOM_FLYWHEEL_SLOWDOWN = "pref_key_custom_flywheel_slowdown";
    public static final String PREF_KEY_CUSTOM_FLYWHEEL_STAMP = "pref_key_custom_flywheel_stamp";
    public static final String PREF_KEY_RESISTANCE_SPEED_DEPENDENCY = "pref_key_resistance_speed_dependency";
    public static final String BLE_TABLE_UPGRADE = "de.zalnenia.databse.BLE.upgrade.flag";
    public static final String PREF_KEY_AMAZON_BANNER_CLICKED = "pref_key_amazon_banner_clicked";
    public static final String PREF_KEY_GOOGLE_BANNER_CLICKED = "pref_key_google_banner_clicked";
    public static final String PREF_KEY_YOUTUBE_BANNER_CLICKED = "pref_key_youtube_banner_clicked";
    public static final String PREF_KEY_NETFLIX_BANNER_CLICKED = "pref_key_netflix_banner_clicked";
    public static final String PREF_KEY_KINOMAP_VIDEO_WATCHED = "pref_key_kinomap_video_watched";
    public static final String PREF_KEY_KINOMAP_EMBEDDED_BANNER_CLICKED = "pref_key_kinomap_embedded_banner_clicked";
    public static final String PREF_KEY_KINOMAPPAPP_EMBEDDED_ENABLED = "pref_key_kinomappapp_embedded_enabled";
    /**
     * These entertainment option values mix capitals and spaces, and Java string equality is
     * case-sensitive, so a stored value that differs only in letter case equals none of them.
     */
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_ASK = "ask";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_AMAZON = "Prime Video";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_YOUTUBE = "Youtube";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_DAZN = "Dazn";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_NETFLIX = "Netflix";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_ARD = "ARD Mediathek";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_ZDF = "ZDF Mediathek";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_EMB_KINOMAP = "Kinomap";
    public static final String START_TRAINING_ENTERTAINMENT_OPTION_CHROME = "Chrome";
    public static final String PREF_KEY_IS_FIRMWARE_UPGRADING = "pref_key_is_firmwareUpgrading";
    public static final String PREF_BRIGHTNESS_UPON_FW_UPDATE = "pref_key_brightness_fw_update";
    public static final String PREF_KEY_APK_DOWNLOADED = "pref_key_is_apk_downloaded";
    public static final String PREF_KEY_SUPPORT_OPTION = "pref_key_support_option";
    public static final String PREF_KEY_REMOTE_MANAGEMENT_SETTINGS = "pref_key_remote_management_settings";
    public static final String PREF_KEY_REMOTE_MANAGEMENT_WAKE_UP = "pref_key_remote_management_wake_up";
    public static final String PREF_KEY_REMOTE_MANAGEMENT_DEBUG_TOOL = "pref_key_remote_management_debug_tool";
    public static final String PREF_KEY_MAP_DEBUGGER_ENABLED = "map_debugger_enabled";
    public static final String PREF_VIDEO_DURATION_EACH_VIDEO_FETCHED = "pref_video_duration_each_video_fetched";
    public static final String PREF_VIDEO_DURATION_EACH_VIDEO = "pref_download_video";
    public static final String PREF_VIDEO_VERSION = "pref_video_version";
    public static final String PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER = "pref_key_dont_show_checkbox_description_header";
    public static final String PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER_RIGHT = "pref_key_dont_show_checkbox_description_header_right";
    public static final String PREF_KEY_ALL_DEVICE_OPTIMIZATIONS_APPLIED = "pref_key_all_device_optimizations_applied";
    public static final String PREF_KEY_STATS_SHOW = "pref_stat_show";
    public static final String PREF_KEY_FIRMWARE_OLD_VERSION = "pref_key_firmware_old_version";
    public static final String PREF_KEY_LAST_REACTIVATION_VERSION_CODE = "pref_key_last_reactivation_version_code";
    public static final String PREF_KEY_ENTERTAINMENT_ENABLED_DESCRIPTION_HEADER = "pref_key_entertainment_enabled_description_header";
    public static final String PREF_KEY_POWER_MODE = "is_high_or_low_mode";
    public static final String PREF_IS_LOW_HIGH = "is_high_or_low_mode";
    /**
     * LEAVE_ENTERTAINMENT_OPTION_ALWAYS_ASK is "always_ask", not the "always" of
     * START_TRAINING_OPTION_ALWAYS_ASK, so the leave and start option sets cannot share string
     * checks.
     */
    public static final String LEAVE_ENTERTAINMENT_OPTION_ALWAYS_ASK = "always_ask";
    public static final String LEAVE_ENTERTAINMENT_OPTION_NEVER_ASK = "never_ask";
    public static final String LEAVE_ENTERTAINMENT_OPTION_AUTOMATIC = "automatic";
    public static final String KEY_PACE_BOAT_TYPE = "pace_boat_type_selected";
    /**
     * Built with name(), so the default is the enum constant's identifier text and renaming
     * ABSOLUTE changes it. This is not a compile-time constant, so it is set when PrefConstants is
     * initialized, and that initialization also loads PaceboatMarker's enum.
     */
    public static final String PACE_BOAT_TYPE_DEFAULT = PaceboatMarker.AutoPaceBoatType.ABSOLUTE.name();
    public static final String PREF_KEY_HARDWARE_HANDLE_FOR_INVERSION= "pref_key_hardware_handle_inversion";
    public static final String PREF_KEY_FROM_VERSION_NAME = "de.zalnenia.hardware.firmware.FROM";
    public static final String PREF_KEY_TO_VERSION_NAME = "de.zalnenia.hardware.firmware.TO";
    public static final String PREF_KEY_HARWARE_REVISION = "pref_hardware_revision";
    public static final String PREF_KEY_SHOW_SELF_BETA = "pref_key_show_self_beta";
    public static final String PREF_KEY_UPDATED_ERGO_UPDATER = "pref_key_updated_ergo_updater";

    public static final String PREF_KEY_INTERVAL_NOTIFICATION = "pref_key_interval_notification";
    public static final String PREF_KEY_UPDATE_COUNT = "pref_key_update_count";

    String defaultStringValue = "";

}
