/*
 * Keeps entertainment-related settings as static get/set pairs over keys in the PrefStorage base:
 * an APK-downloaded flag and size, two description-header flags, banner clicks keyed by resource
 * text, an embedded-app switch, a per-user hint flag and a last-fetch timestamp. Some pairs go
 * through the inherited getBoolean/putBoolean/getLong/putLong helpers and others call kv()
 * directly, and each getter reads through the same path its setter writes. logData touches no
 * stored value; it asks for the installed version of a package and logs it.
 */
package de.zalnenia.backend.persistence;

import android.content.Context;

import de.zalnenia.ErgoApplication;
import de.zalnenia.utils.ExtensionsKt;

import timber.log.Timber;

/** Provides access to shared preferences stored by entertainment around preferences */
public class EntertainmentStorage extends PrefStorage {

	private static final String PREF_KEY_IS_APK_DOWNLOADED = "pref_key_is_apk_downloaded";

	private static final String PREF_KEY_FILE_SIZE = "pref_key_file_size";

	public static boolean isApkDownloaded() {
		return getBoolean(PREF_KEY_IS_APK_DOWNLOADED, false);
	}

	public static void setApkDownloaded(boolean isApkDownloaded) {
		putBoolean(PREF_KEY_IS_APK_DOWNLOADED, isApkDownloaded);
	}

	public static void setApkDownloadableSize(long sizeInBytes) {
		putLong(EntertainmentStorage.PREF_KEY_FILE_SIZE, sizeInBytes);
	}

	public static long getApkDownloadableSize() {
		// Returns 0 when no size has been stored, so a stored size of 0 cannot be told apart from
		// no size at all.
		return getLong(EntertainmentStorage.PREF_KEY_FILE_SIZE, 0);
	}

	private static final String PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER = "pref_key_dont_show_checkbox_description_header";

	/**
	 * Reads the key that setChatHeaderDescription writes and is false until something has been
	 * stored there.
	 */
	public static boolean showChatHeaderDescription() {
		return getBoolean(PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER, false);

	}

	public static void setChatHeaderDescription(boolean fromBubbleService) {
		putBoolean(PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER, fromBubbleService);
	}

	private static final String PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER_RIGHT = "pref_key_dont_show_checkbox_description_header_right";

	public static boolean showExpandViewDescription() {
		return getBoolean(PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER_RIGHT, false);
	}

	public static void setExpandViewDescription(boolean fromBubbleService) {
		putBoolean(PREF_KEY_DONT_SHOW_CHECKBOX_DESCRIPTION_HEADER_RIGHT, fromBubbleService);
	}

	private static final String PREF_KEY_KINOMAP_VIDEO_WATCHED = "pref_key_kinomap_video_watched";

	public static void setKinomapVideoWatched(boolean videoWatched) {
		putBoolean(PREF_KEY_KINOMAP_VIDEO_WATCHED, videoWatched);
	}

	/**
	 * The key is the text of the given string resource, resolved through the application instance
	 * at call time, so the stored entry is named after that text and the application instance must
	 * exist.
	 */
	public static void setClickedBanner(int textResId, boolean clicked) {
		putBoolean(ErgoApplication.getInstance().getString(textResId), clicked);
	}

	private static final String PREF_KEY_KINOMAP_EMBEDDED_APP_ENABLED = "pref_key_kinomappapp_embedded_enabled";

	public static void setKinomapEmbeddedAppEnabled(boolean enabled) {
		kv().putBoolean(PREF_KEY_KINOMAP_EMBEDDED_APP_ENABLED, enabled);
	}

	public static boolean isKinomapEmbeddedAppEnabled() {
		return kv().getBoolean(PREF_KEY_KINOMAP_EMBEDDED_APP_ENABLED, false);
	}

	/** Returns the per-user hint display state for entertainment */
	public static boolean isEntertainmentHintEnabled() {
		// The key is fetched from UserScopedKeys on every call instead of being held in a
		// constant, so the flag read here follows whichever key that returns at the moment of the
		// call.
		String userKey = UserScopedKeys.PREF_KEY_ENTERTAINMENT_HINT();
		return kv().getBoolean(userKey, true); // Default: hint is shown
	}
	/** Sets per-user hint display state for entertainment */
	public static void setShowEntertainmentHint(boolean shouldShow) {
		String userKey = UserScopedKeys.PREF_KEY_ENTERTAINMENT_HINT();
		kv().putBoolean(userKey, shouldShow);
	}

	private static final String PREF_KEY_LAST_ENTERTAINMENT_FETCH_TS = "pref_key_last_fetch_time";

	/** Stores the last fetch timestamp */
	public static void setLastFetchTime(long value) {
		kv().putLong(PREF_KEY_LAST_ENTERTAINMENT_FETCH_TS, value);
	}

	/** Provides the last fetch timestamp, 0 if none was stored */
	public static long getLastFetchTime() {
		return kv().getLong(PREF_KEY_LAST_ENTERTAINMENT_FETCH_TS, 0);
	}

	/** Reset the last set timestamp */
	public static void clearLastFetchTime() {
		// Writing 0 instead of removing the entry makes the result the same as the never-stored
		// default of getLastFetchTime.
		kv().putLong(PREF_KEY_LAST_ENTERTAINMENT_FETCH_TS, 0);
	}

	/**
	 * The version of an entertainment package installed on this tablet ("Not Installed" when it
	 * is not), logged with the package name.
	 */
	public static String logData(String packageName, Context context) {
		String version = ExtensionsKt.getInstalledAppVersion(packageName, context);
		Timber.i("Installed version of %s: %s", packageName, version);
		return version;
	}
}
