/*
 * Moves stored values from one Storage to another and then clears the source. A
 * SharedPrefStorage-to-MMKVStorage pair takes one bulk import; any other pair goes through
 * per-type passes for booleans, strings, ints, floats and longs, each scanning all source keys and
 * copying those whose value has that type, followed by a copy of one string set. The source is
 * cleared only after the copying calls return.
 */
package de.zalnenia.backend.persistence;

import android.util.Log;

import com.tencent.mmkv.MMKV;

import de.zalnenia.backend.usermanagement.AutoLoginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StorageSynchronizer {

    private final Storage sourceStorage;
    private final Storage targetStorage;

    public StorageSynchronizer(Storage sourceStorage, Storage targetStorage) {
        Log.i("Migration", "Inflating migration controller!");
        this.sourceStorage = sourceStorage;
        this.targetStorage = targetStorage;
    }

    public void synchronize() {
        Log.i("Migration", "Synchronizing data!");


        // Both type checks must hold; with the storages the other way round, or any other pairing,
        // control falls through to the per-type passes.
        if (sourceStorage instanceof SharedPrefStorage && targetStorage instanceof MMKVStorage) {
            Log.i("Migration", "Quick migration of storage! Prefs to MMKV");
            MMKV mmkv = targetStorage.getMMKV();
            // MMKV's importFromSharedPreferences copies the entries of the SharedPreferences in
            // one call, so none of the per-type passes run on this path.
            mmkv.importFromSharedPreferences(sourceStorage.getSharedPrefs());
            Log.i("Migration", "Quick migration completed!");

            sourceStorage.clear();
            return;
        }

        Log.i("Migration", "Migrating from MMKV to Prefs");
        // Each pass rebuilds the entry map, so the source is read in full once per type; a key
        // goes to at most one pass by its value's runtime type, e.g. {"a": true, "b": 5} sends "a"
        // to the boolean pass and "b" to the int pass.
        synchronizeBooleans();
        synchronizeStrings();
        synchronizeInts();
        synchronizeFloats();
        synchronizeLongs();
        synchronizeStringMaps();
        synchronizeStringSets();

        sourceStorage.clear();
        Log.i("Migration", "Migrating from MMKV to Prefs completed! ");
    }

    private void synchronizeBooleans() {
        Map<String, ?> entries = getAllEntries(sourceStorage);

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                boolean booleanValue = sourceStorage.getBoolean(key, false);
                targetStorage.putBoolean(key, booleanValue);
            }
        }
    }

    private void synchronizeStrings() {
        Map<String, ?> entries = getAllEntries(sourceStorage);

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                String stringValue = sourceStorage.getString(key, "");
                targetStorage.putString(key, stringValue);
            }
        }
    }

    private void synchronizeInts() {
        Map<String, ?> entries = getAllEntries(sourceStorage);

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                int intValue = sourceStorage.getInt(key, 0);
                targetStorage.putInt(key, intValue);
            }
        }
    }

    private void synchronizeFloats() {
        Map<String, ?> entries = getAllEntries(sourceStorage);

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Float) {
                float floatValue = sourceStorage.getFloat(key, 0f);
                targetStorage.putFloat(key, floatValue);
            }
        }
    }

    private void synchronizeLongs() {
        Map<String, ?> entries = getAllEntries(sourceStorage);

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Long) {
                long longValue = sourceStorage.getLong(key, 0L);
                targetStorage.putLong(key, longValue);
            }
        }
    }

    private void synchronizeStringMaps() {
    }

    private void synchronizeStringSets() {
        // Only the user id list under AutoLoginManager.SHAREDPREFS_UID_LIST is copied; other
        // string-set keys are not part of this pass.
        String lookupKey = AutoLoginManager.SHAREDPREFS_UID_LIST;
        Set<String> stringSetValue = sourceStorage.getStringSet(lookupKey);
        targetStorage.putStringSet(lookupKey, stringSetValue);
    }

    private Map<String, ?> getAllEntries(Storage preferences) {
        String[] allKeys = preferences.getAllEntries();
        Map<String, Object> keyValueMap = new HashMap<>();

        for (String key : allKeys) {
            Object value = preferences.get(key);
            // Keys whose value comes back null are left out of the map, so no pass sees or copies
            // them.
            if (value != null) {
                keyValueMap.put(key, value);
            }
        }
        return keyValueMap;
    }
}
