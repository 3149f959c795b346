/*
 * Persists the last ICVT value with its save time, the auto-clear setting, and V6 calibration
 * objects. V6 objects are serialized as JSON under keys suffixed with the current ergo ID. Absent
 * values come back as sentinel defaults, which the isValid helpers test for. V6 data is cached in
 * memory against its device-specific key: save clears the cache key, and the next load reparses
 * and refills the cache.
 */
package de.zalnenia.backend.persistence;

import com.google.gson.GsonBuilder;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.resistance.V6CalibrationStorage;

import timber.log.Timber;

/**
 * <p>Calibration storage</p>
 */

public class CalibrationStorage extends PrefStorage {

    /**
     * Sentinel for a missing ICVT value; used as a float default it reads back as 100000.0f, and
     * isValidICVTValueFromStorage compares against the same number promoted to float.
     */
    public static final int DEFAULT_INVALID_ICVT_VALUE = 100000;
    /**
     * Sentinel for a missing calibration time, so a real stored time of exactly 1 also reads as
     * invalid. This field and FILENAME are not final, so reassigning them changes every later
     * check or store lookup.
     */
    public static long DEFAULT_INVALID_TIME = 1L;
    public static String FILENAME = "de.zalnenia.usb.config";

    public static final String KEY_ICVT_LAST_VALUE = "ICVT";
    public static final String KEY_ICVT_LAST_VALUE_TIME = "ICVT_time";
    public static final String KEY_AUTO_CLEAR_CALIBRATION = "de.zalnenia.ErgoApplication.settings.calibration.autoclear";
    public static final String CALIBRATION_DATA = "v6_calibration";
    public static final String CALIBRATION_PRESENT = "v6_calibration_present";

    public static void setICVTCalibrationTime(long savedAtTimestamp) {
        putLong(KEY_ICVT_LAST_VALUE_TIME ,savedAtTimestamp);
    }

    public static long getICVTCalibrationTimestamp() {
        long timestamp = CalibrationStorage.getLong(KEY_ICVT_LAST_VALUE_TIME, DEFAULT_INVALID_TIME);
        if (timestamp == DEFAULT_INVALID_TIME) {
            Timber.w("No calibration timestamp found");
        }
        return timestamp;
    }

    public static float getLastICVTValue() {
        return getFloat(KEY_ICVT_LAST_VALUE, CalibrationStorage.DEFAULT_INVALID_ICVT_VALUE);
    }

    public static void setLastICVT(float newICVT) {
        putFloat(KEY_ICVT_LAST_VALUE, newICVT);
    }

    public static boolean autoClearCalibrationEnabled() {
        // On the isEightEleven variant, auto-clear is always reported off and the setter below
        // ignores writes.
        if (!ErgoApplication.isEightEleven()) {
            return getBoolean(KEY_AUTO_CLEAR_CALIBRATION, PrefConstants.boolDefaultVal);
        }
        return false;
    }

    public static void setAutoResetCalibrationEnabled(boolean autoResetCalibrationEnabled) {
        if (!ErgoApplication.isEightEleven()) {
            putBoolean(KEY_AUTO_CLEAR_CALIBRATION, autoResetCalibrationEnabled);
        }
    }

    public static void setCalibrationRepair(String stateInfo) {
        putString("de.zalnenia.repair.key.run.action", stateInfo);
    }

    /**
     * Removes only the ICVT value and its time; V6 calibration data and its present flag stay in
     * place.
     */
    public static void clearCalibrationData() {
        kv().remove(KEY_ICVT_LAST_VALUE);
        kv().remove(KEY_ICVT_LAST_VALUE_TIME);
    }

    /** [Strict] Appends the ergoID to any kv key to unique datapoints per machine */
    public static String getDevicePreferenceKey(final String keyToAugment) {
        // Example: ergo ID "42" turns "v6_calibration" into "v6_calibration_42". With no ID the
        // bare key is used, so data saved before an ID exists lives under a different key.
        if (ErgoApplication.getErgoID() == null) {
            return keyToAugment;
        }
        return keyToAugment + "_" + ErgoApplication.getErgoID();
    }


    private static volatile String sV6CacheKey;
    private static volatile V6CalibrationStorage sV6Cache;

    public static void save(V6CalibrationStorage save) {
        // serializeSpecialFloatingPointValues lets NaN and infinite fields be written, which Gson
        // otherwise rejects; the reader below uses the same builder settings.
        String serialized = new GsonBuilder()
                .serializeNulls()
                .serializeSpecialFloatingPointValues()
                .create()
                .toJson(save);
        kv().putString(getDevicePreferenceKey(CALIBRATION_DATA), serialized);
        kv().putBoolean(getDevicePreferenceKey(CALIBRATION_PRESENT), true);
        // Clearing the cache key after both writes forces the next getV6CalibrationData call to
        // reparse what was just stored.
        sV6CacheKey = null;
    }

    public static V6CalibrationStorage getV6CalibrationData() {
        String key = getDevicePreferenceKey(CALIBRATION_DATA);
        // Because the cache is keyed by the device-specific key, a change of ergo ID misses and
        // reloads; a cached null for nothing stored is also returned from here.
        if (key.equals(sV6CacheKey)) {
            return sV6Cache;
        }
        try {
            String content = kv().getString(key, null);
            V6CalibrationStorage storage = null;
            if (content != null) {
                storage = new GsonBuilder()
                        .serializeNulls()
                        .serializeSpecialFloatingPointValues()
                        .create().fromJson(content, V6CalibrationStorage.class);
            }
            // The object is set before its key; as both fields are volatile, a reader that sees
            // the new key also sees the matching object.
            sV6Cache = storage;
            sV6CacheKey = key;
            return storage;
        } catch (Exception ex) {
            Timber.e(ex, "Failed to load calibration data");
            return null;
        }
    }

    public static boolean hasV6CalibrationData() {
        try {
            // Checks only the flag, not the data, so a set flag alongside unreadable JSON still
            // reports true.
            return kv().getBoolean(getDevicePreferenceKey(CALIBRATION_PRESENT), false);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isValidCalibrationTimestamp(long timeStamp) {
        return timeStamp != DEFAULT_INVALID_TIME;
    }

    public static boolean isValidICVTValueFromStorage(float currentICVT) {
        return currentICVT != DEFAULT_INVALID_ICVT_VALUE;
    }

}
