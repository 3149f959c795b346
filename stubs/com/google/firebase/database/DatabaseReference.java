// Stand-in for Firebase Realtime Database's DatabaseReference: reads, writes and listens on one path of the local database.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.ValueMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    String getPath() {
        return path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        String sub = String.join("/", Repo.segments(pathString));
        if (sub.isEmpty()) return this;
        return new DatabaseReference(db, path.isEmpty() ? sub : path + "/" + sub);
    }

    @NonNull
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    @Nullable
    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Nullable
    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new DatabaseReference(db, i < 0 ? "" : path.substring(0, i));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(db, "");
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        Map<String, Object> w = new HashMap<>();
        w.put(path, plain(value));
        return write(w);
    }

    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<String, Object> w = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            w.put(child(e.getKey()).path, plain(e.getValue()));
        }
        return write(w);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Object plain(Object value) {
        try {
            return ValueMapper.toPlain(value);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to serialize " + value.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /** A value the database can't hold throws a DatabaseException here, before anything is written. */
    private Task<Void> write(Map<String, Object> w) {
        // The write takes effect at once, and the returned task is already complete; the real
        // client completes it only after the server acknowledges the write.
        db.repo().write(w, db);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(this, db.repo().read(path)));
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.repo().addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.repo().addValueListener(this, listener, true);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        db.repo().addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.repo().removeListener(listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.repo().removeListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).db == db && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        List<String> segs = Repo.segments(path);
        // With no database URL this prints a "local:" prefix, where the real class prints the full
        // URL of the path.
        return (db.getUrl().isEmpty() ? "local:" : db.getUrl()) + "/" + String.join("/", segs);
    }
}
