/*
 * Single-instance String store on the default SharedPreferences. getInstance builds it once from
 * the first context it gets and keeps only that context's application context, so no activity is
 * held. Writes use apply.
 */
package de.zalnenia.backend.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Legacy store on the default SharedPreferences, read for values saved before PrefStorage.
 */
public class TinyDB {

    private static TinyDB instance;

    private final SharedPreferences preferences;

    private TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; context arguments after
     * the first call are ignored.
     */
    public static synchronized TinyDB getInstance(Context context) {
        if (instance == null) instance = new TinyDB(context);
        return instance;
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
