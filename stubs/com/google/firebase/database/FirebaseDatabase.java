// Stand-in for Firebase Realtime Database's FirebaseDatabase: one local database per URL (see Repo).
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final String url;
    private final String appKey = com.google.firebase.local.LocalFiles.appKey();
    private Repo repo;
    private boolean online = true;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    @NonNull
    public static FirebaseDatabase getInstance(@NonNull FirebaseApp app) {
        // The app argument is ignored and this returns the same instance as getInstance(), where
        // Firebase returns the database of the given FirebaseApp.
        return getInstance("");
    }

    @NonNull
    public static FirebaseDatabase getInstance(@NonNull String url) {
        String key = url.replaceAll("/+$", "");
        // Asked before the lock: asking may wait for the app's making, whose onCreate asks for this.
        String appKey = com.google.firebase.local.LocalFiles.appKey();
        synchronized (FirebaseDatabase.class) {
            FirebaseDatabase db = INSTANCES.get(key);
            if (db == null || !db.appKey.equals(appKey)) {
                db = new FirebaseDatabase(key);
                INSTANCES.put(key, db);
            }
            return db;
        }
    }

    synchronized Repo repo() {
        if (repo == null) {
            repo = new Repo(url.isEmpty() ? "default" : url.replaceFirst("^[a-z]+://", ""));
            ServerTriggers.countMapFeatures(this);
        }
        return repo;
    }

    String getUrl() {
        return url;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, String.join("/", Repo.segments(path)));
    }

    /** Writes are applied locally at once, so none is ever outstanding. */
    public void purgeOutstandingWrites() {
    }

    public void goOnline() {
        online = true;
    }

    public void goOffline() {
        // This only clears a flag that nothing here reads, so writes still apply and listeners
        // still fire, unlike Firebase, which stops syncing.
        online = false;
    }
}
