/*
 * Gives the app static typed get and put calls over one Storage backend that kv() creates on first
 * use and then reuses. Every getter treats any exception from the backend as a broken entry: it
 * deletes the key and returns the caller's default or an empty collection. checkMigration compares
 * an int marker kept in the active store with useMMKV() and copies all entries from the other
 * backend when they differ. ErgoApplication.getInstance() must return an instance before the first
 * call, or kv() throws.
 */
package de.zalnenia.backend.persistence;

import android.util.Log;

import de.zalnenia.ErgoApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class PrefStorage {

    /**
     * volatile lets the unlocked fast-path check see a backend that another thread has fully
     * built.
     */
    private static volatile Storage kv = null;

    static Storage kv() {
        if (kv != null) {
            return kv;
        }

        // Checked again under the class lock because two threads can both pass the first null
        // check; only the first to enter creates the backend.
        synchronized (PrefStorage.class) {
            if (kv != null) {
                return kv;
            }

            ErgoApplication app = ErgoApplication.getInstance();
            if (app == null) {
                throw new IllegalStateException("PrefStorage used before ErgoApplication init");
            }

            // Chosen once per process, since kv is only assigned here, so a later change in
            // useMMKV() does not switch the live backend.
            kv = useMMKV() ? new MMKVStorage() : new SharedPrefStorage(app);
            return kv;
        }
    }

    public static void putBoolean(String key, boolean value) { kv().putBoolean(key, value); }
    /**
     * A value stored under another type, for example an int written with putInt and read here, can
     * make the backend throw. The catch then deletes the entry, so the int is lost and
     * defaultValue is returned until a boolean is put.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return kv().getBoolean(key, defaultValue);
        } catch (Exception e) {
            //If boolean crash, remove key and return default value
            removeKey(key);
            return defaultValue;
        }
    }
    public static void putString(String key, String value) { kv().putString(key, value); }
    public static String getString(String key, String defaultValue) {
        try {
            return kv().getString(key, defaultValue);
        } catch (Exception e) {
            //If string crash, remove key and return default value
            removeKey(key);
            return defaultValue;
        }
    }
    public static void putInt(String key, int value) { kv().putInt(key, value); }
    public static int getInt(String key, int defaultValue) {
        try {
            return kv().getInt(key, defaultValue);
        } catch (Exception e) {
            //If int crash, remove key and return default value
            removeKey(key);
            return defaultValue;
        }
    }
    public static void putFloat(String key, float value) { kv().putFloat(key, value); }
    public static float getFloat(String key, float defaultValue) {
        try {
            return kv().getFloat(key, defaultValue);
        } catch (Exception e) {
            //If float crash, remove key and return default value
            removeKey(key);
            return defaultValue;
        }
    }
    public static void putLong(String key, long value) { kv().putLong(key, value); }
    public static long getLong(String key, long defaultValue) {
        try {
            return kv().getLong(key, defaultValue);
        } catch (Exception e) {
            //If long crash, remove key and return default value
            removeKey(key);
            return defaultValue;
        }
    }
    public static void removeKey(String key) { kv().remove(key); }

    public static void putStringMap(String key, Map<String, String> map) { kv().putStringMap(key, map); }
    /**
     * On failure it deletes the key and returns a new empty HashMap rather than null, so callers
     * can iterate the result without a null check.
     */
    public static Map<String, String> getStringMap(String key) {
        try {
            return kv().getStringMap(key);
        } catch (Exception e) {
            Timber.e(e, "failed to get StringMap for %s", key);
            kv().remove(key);
            return new HashMap<>();
        }
    }

    public static void putStringSet(String key, Set<String> set) { kv().putStringSet(key, set); }
    /**
     * Same recovery as getStringMap: the key is removed and an empty HashSet is returned.
     */
    public static Set<String> getStringSet(String key) {
        try {
            return kv().getStringSet(key);
        } catch (Exception e) {
            Timber.e(e, "failed to get StringSet for %s", key);
            kv().remove(key);
            return new HashSet<>();
        }
    }

    /**
     * Marker values: 0 means no migration recorded, 1 means MMKV and 2 means SharedPreferences.
     * The marker is read through the active backend. For example, with useMMKV() false a first run
     * reads 0, writes 2 and copies any MMKV entries into SharedPreferences; a later run reads 2
     * and reaches the final branch, copying nothing.
     */
    public static void checkMigration() {
        Log.i("Migration", "Checking if sync is needed!");
        int type = getInt("storage.type.version", 0);
        boolean useMmkv = PrefStorage.useMMKV();

        Log.i("Migration", "use mmkv = " + useMmkv + " versionID=" + type);

        if (type == 0) {  // storage does not know on which system we are
            Storage from, to;
            Log.i("Migration", "Sync never occured");
            if (useMmkv) {
                from = new SharedPrefStorage(ErgoApplication.getInstance());
                to = new MMKVStorage();
                putInt("storage.type.version", 1);
            } else {
                from = new MMKVStorage();
                to = new SharedPrefStorage(ErgoApplication.getInstance());
                putInt("storage.type.version", 2);
            }
            // An empty source skips the synchronizer, but the marker is still set, so the check
            // does not repeat on the next start.
            if (from.getAllEntries().length > 0) {
                StorageSynchronizer synchronizer = new StorageSynchronizer(from, to);
                synchronizer.synchronize();
            } else {
                Log.i("Migration", "No data to be synced");
            }

        } else if (type == 1 && !useMmkv) { //MMKV enabled but we want to use shared prefs
            Log.i("Migration", "Currently using MMKV, switch to SharedPreferences");
            Storage from, to;
            from = new MMKVStorage();
            to = new SharedPrefStorage(ErgoApplication.getInstance());
            if (from.getAllEntries().length > 0) {
                StorageSynchronizer synchronizer = new StorageSynchronizer(from, to);
                synchronizer.synchronize();
            } else {
                Log.i("Migration", "No data to be synced");
            }
            putInt("storage.type.version", 2);
        } else if(type == 2 && useMmkv) { //Using Shared Prefs, but mmkv is enabled
            Log.i("Migration", "Currently using SharedPreferences, switch to MMKV");
            Storage from, to;
            from = new SharedPrefStorage(ErgoApplication.getInstance());
            to = new MMKVStorage();
            if (from.getAllEntries().length > 0) {
                StorageSynchronizer synchronizer = new StorageSynchronizer(from, to);
                synchronizer.synchronize();
            } else {
                Log.i("Migration", "No data to be synced");
            }
            putInt("storage.type.version", 1);
        } else {
            Log.i("Migration", "Storage did not change. No SYNC required");

        }
    }

    /**
     * Returns a constant false, so kv() builds SharedPrefStorage and checkMigration only copies
     * into SharedPreferences.
     */
    public static boolean useMMKV() {
        return false;
    }

}
