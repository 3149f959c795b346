// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the defaults the app sets (XML resource or map); fetch/activate complete with no server values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.LocalFiles;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private final String appKey = LocalFiles.appKey();
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        // Asked before the lock: asking may wait for the app's making, whose onCreate asks for this.
        String appKey = LocalFiles.appKey();
        synchronized (FirebaseRemoteConfig.class) {
            if (instance == null || !instance.appKey.equals(appKey)) instance = new FirebaseRemoteConfig();
            return instance;
        }
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        // The settings are kept but nothing here reads them, whereas the real Remote Config
        // applies the fetch timeout and minimum fetch interval to its fetches.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads a defaults XML resource: <defaultsMap><entry><key>..</key><value>..</value></entry>...</defaultsMap>. */
    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context c = LocalFiles.context();
        if (c == null) return Tasks.forException(new IllegalStateException("FirebaseApp is not initialized"));
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser p = c.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = p.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (e == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = p.getText().trim();
                    else if ("value".equals(tag)) value = p.getText();
                } else if (e == XmlPullParser.END_TAG) {
                    if ("entry".equals(p.getName()) && key != null) read.put(key, value);
                    tag = null;
                }
            }
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> values) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** There is no server: a fetch succeeds with nothing new. */
    @NonNull
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval argument is ignored, and the task succeeds at once with nothing fetched.
        return Tasks.forResult(null);
    }

    /** Nothing fetched is waiting: false (no values changed). */
    @NonNull
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    @NonNull
    public Task<Boolean> fetchAndActivate() {
        // The result is always false, unlike the real call, which fetches from the server and
        // gives true when fetched values were activated.
        return Tasks.forResult(false);
    }

    @NonNull
    public synchronized FirebaseRemoteConfigValue getValue(@NonNull String key) {
        // Only the defaults are consulted, while the real getValue looks at activated remote
        // values before the defaults.
        String v = defaults.get(key);
        return v == null ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC) : new FirebaseRemoteConfigValue(v, VALUE_SOURCE_DEFAULT);
    }

    @NonNull
    public String getString(@NonNull String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(@NonNull String key) {
        try {
            return getValue(key).asBoolean();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public long getLong(@NonNull String key) {
        try {
            return getValue(key).asLong();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public double getDouble(@NonNull String key) {
        try {
            return getValue(key).asDouble();
        } catch (IllegalArgumentException e) {
            return 0d;
        }
    }
}
