/*
 * Implements Storage on the private SharedPreferences file named by
 * PrefConstants.PREFERENCE_FILE_KEY, mapping each read and write onto the matching typed
 * SharedPreferences call. Maps are kept as one JSON object string, a format parseStringMap shares
 * with MMKVStorage. Writes go through apply, so later reads see them at once while they reach disk
 * asynchronously.
 */
package de.zalnenia.backend.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Storage backend on the app's SharedPreferences file (PrefConstants.PREFERENCE_FILE_KEY).
 */
public class SharedPrefStorage implements Storage {

    private final SharedPreferences prefs;

    public SharedPrefStorage(Context context) {
        prefs = context.getSharedPreferences(PrefConstants.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getSharedPrefs() { return prefs; }

    /**
     * This backend has no MMKV instance, so callers get null.
     */
    @Override
    public MMKV getMMKV() { return null; }

    /**
     * Returns the value in its stored type (for example a Boolean or an Integer) from a snapshot
     * of all entries, or null when the key is absent.
     */
    @Override
    public Object get(String key) { return prefs.getAll().get(key); }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }

    @Override
    public String getString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }

    @Override
    public int getInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }

    @Override
    public long getLong(String key, long defaultValue) { return prefs.getLong(key, defaultValue); }

    @Override
    public float getFloat(String key, float defaultValue) { return prefs.getFloat(key, defaultValue); }

    /**
     * Maps are kept as one JSON object string.
     */
    @Override
    public Map<String, String> getStringMap(String key) {
        return parseStringMap(prefs.getString(key, null));
    }

    /** A map stored as a JSON object; empty when nothing is stored (shared with MMKVStorage). */
    static Map<String, String> parseStringMap(String json) {
        Map<String, String> map = new HashMap<>();
        // A null string means nothing is stored and gives an empty, mutable map.
        if (json == null) return map;
        try {
            // Malformed JSON is rethrown as IllegalStateException, so a corrupted stored value
            // fails the read instead of returning a partial map.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, object.getString(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /**
     * Returns a mutable copy; callers add to it and store it again.
     */
    @Override
    public Set<String> getStringSet(String key) {
        // The set returned by SharedPreferences must not be modified, so a copy is made; an absent
        // key gives an empty set.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    @Override
    public void putFloat(String key, float value) { prefs.edit().putFloat(key, value).apply(); }

    @Override
    public void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    @Override
    public void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    @Override
    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    @Override
    public void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    @Override
    public void putStringMap(String key, Map<String, String> map) {
        // An empty map is stored as {}.
        prefs.edit().putString(key, new JSONObject(map).toString()).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) { prefs.edit().putStringSet(key, value).apply(); }

    @Override
    public void remove(String key) { prefs.edit().remove(key).apply(); }

    @Override
    public void removeKey(String key) { remove(key); }

    /**
     * Removes every entry in the file, not only keys written through this class.
     */
    @Override
    public void clear() { prefs.edit().clear().apply(); }

    @Override
    public boolean contains(String key) { return prefs.contains(key); }

    /**
     * Keys come from a getAll snapshot; an empty store gives a zero-length array.
     */
    @Override
    public String[] getAllEntries() { return prefs.getAll().keySet().toArray(new String[0]); }
}
