/*
 * Implements Storage on the default MMKV instance, with each read and write mapped onto an MMKV
 * decode or encode call for the same key. Maps are stored as one JSON object string and read back
 * through SharedPrefStorage.parseStringMap, so both backends share one map format.
 */
package de.zalnenia.backend.persistence;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Storage backend on the default MMKV instance. Where MMKV's native library could not be loaded,
 * the instance is null and the store reads as empty (checkMigration builds one as its source).
 */
public class MMKVStorage implements Storage {

    private final MMKV mmkv;

    /**
     * LinkageError covers an UnsatisfiedLinkError from the native library. The failure is logged
     * and the field is left null instead of failing construction.
     */
    public MMKVStorage() {
        MMKV instance = null;
        try {
            instance = MMKV.defaultMMKV();
        } catch (RuntimeException | LinkageError e) {
            Timber.w(e, "MMKV not available");
        }
        mmkv = instance;
    }

    /**
     * MMKV implements SharedPreferences itself, so the same instance serves both getters; it is
     * null when construction failed.
     */
    @Override
    public SharedPreferences getSharedPrefs() { return mmkv; }

    @Override
    public MMKV getMMKV() { return mmkv; }

    /**
     * MMKV keeps no value types, so the raw value is read as a string.
     */
    @Override
    public Object get(String key) { return mmkv.decodeString(key); }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) { return mmkv.decodeBool(key, defaultValue); }

    @Override
    public String getString(String key, String defaultValue) { return mmkv.decodeString(key, defaultValue); }

    @Override
    public int getInt(String key, int defaultValue) { return mmkv.decodeInt(key, defaultValue); }

    @Override
    public long getLong(String key, long defaultValue) { return mmkv.decodeLong(key, defaultValue); }

    @Override
    public float getFloat(String key, float defaultValue) { return mmkv.decodeFloat(key, defaultValue); }

    /**
     * A missing value passes null to parseStringMap, which returns an empty map.
     */
    @Override
    public Map<String, String> getStringMap(String key) {
        return SharedPrefStorage.parseStringMap(mmkv.decodeString(key, null));
    }

    /**
     * The set is copied into a new HashSet so callers can change the result without touching
     * stored data; an absent key gives an empty set.
     */
    @Override
    public Set<String> getStringSet(String key) {
        return new HashSet<>(mmkv.decodeStringSet(key, new HashSet<>()));
    }

    @Override
    public void putFloat(String key, float value) { mmkv.encode(key, value); }

    @Override
    public void putInt(String key, int value) { mmkv.encode(key, value); }

    @Override
    public void putLong(String key, long value) { mmkv.encode(key, value); }

    @Override
    public void putString(String key, String value) { mmkv.encode(key, value); }

    @Override
    public void putBoolean(String key, boolean value) { mmkv.encode(key, value); }

    /**
     * For example, the map a→1 is written as {"a":"1"}.
     */
    @Override
    public void putStringMap(String key, Map<String, String> map) { mmkv.encode(key, new JSONObject(map).toString()); }

    @Override
    public void putStringSet(String key, Set<String> value) { mmkv.encode(key, value); }

    @Override
    public void remove(String key) { mmkv.removeValueForKey(key); }

    @Override
    public void removeKey(String key) { remove(key); }

    /**
     * clear and getAllEntries are the members here that check for a null instance.
     */
    @Override
    public void clear() { if (mmkv != null) mmkv.clearAll(); }

    @Override
    public boolean contains(String key) { return mmkv.containsKey(key); }

    @Override
    public String[] getAllEntries() {
        if (mmkv == null) return new String[0];
        // allKeys may return null, which is turned into an empty array.
        String[] keys = mmkv.allKeys();
        return keys != null ? keys : new String[0];
    }
}
