// Stand-in for Cloud Firestore's DocumentSnapshot: an unchanging copy of one document's fields, mapped into the app's classes on request.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.Timestamp;
import com.google.firebase.local.ValueMapper;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference ref;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return ref.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return ref;
    }

    @NonNull
    public SnapshotMetadata getMetadata() {
        // Returns a new SnapshotMetadata with no link to this document's state, whereas
        // Firestore's metadata reports cache origin and pending writes.
        return new SnapshotMetadata();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) LocalStore.deepCopy(data);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public Object get(@NonNull String field) {
        Object v = data;
        for (String part : field.split("\\.")) {
            if (!(v instanceof Map)) return null;
            v = ((Map<String, Object>) v).get(part);
        }
        return LocalStore.deepCopy(v);
    }

    @Nullable
    public String getString(@NonNull String field) {
        // A field of another type throws ClassCastException here and in the other typed getters,
        // whereas Firestore throws a RuntimeException naming the field.
        return (String) get(field);
    }

    @Nullable
    public Boolean getBoolean(@NonNull String field) {
        return (Boolean) get(field);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    @Nullable
    public Double getDouble(@NonNull String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.doubleValue();
    }

    @Nullable
    public Timestamp getTimestamp(@NonNull String field) {
        return (Timestamp) get(field);
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : ValueMapper.fromPlain(getData(), valueType);
    }
}
