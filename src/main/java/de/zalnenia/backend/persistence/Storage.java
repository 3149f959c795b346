package de.zalnenia.backend.persistence;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;

/**
 * Common interface of the storage backends.
 */
public interface Storage {

    /**
     * A wrapper function to access a SharedPreference instance.
     *
     * @return SharedPreferences instance backing this storage
     */
    SharedPreferences getSharedPrefs();

    /**
     * A wrapper function to access a MMKV instance.
     *
     * @return MMKV instance backing this storage
     */
    MMKV getMMKV();

    /**
     * Retrieves value of a preference.
     *
     * @param key Key to get the value of
     * @return value Value of the preference
     */
    Object get(String key);

    /**
     * StorageSynchronizer copies an entry only when the object returned by get is a Boolean,
     * String, Integer, Float or Long. It then rereads the entry with the matching typed getter, so
     * get and these getters must agree on the value's type.
     */
    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    /**
     * Maps and sets take no default parameter. The synchronizer copies only the string set under
     * AutoLoginManager.SHAREDPREFS_UID_LIST.
     */
    Map<String, String> getStringMap(String key);

    Set<String> getStringSet(String key);

    /**
     * Writes here are what the synchronizer uses to fill the target storage, one key at a time.
     */
    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putStringMap(String key, Map<String, String> map);

    void putStringSet(String key, Set<String> value);

    /**
     * Removes a Key value pair from the preference.
     *
     * @param key Key that need to be removed
     */
    void remove(String key);


    /**
     * Removes a Key value pair from the preference.
     *
     * @param key Key that need to be removed
     */
    void removeKey(String key);

    /**
     * Erases entire data from the data store.
     */
    void clear();

    /**
     * Checks if a given key exists in the store
     *
     * @param key Key to be checked
     * @return The key exists in the storage
     */
    boolean contains(String key);

    /**
     * Returns an array of all keys in the storage
     *
     * @return All keys in the storage
     */
    String[] getAllEntries();
}
