// Stand-in for Cloud Firestore's DocumentReference: get, set (merge), update, delete and listen on one document of the local store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return firestore.collection(path + "/" + FirebaseFirestore.clean(collectionPath));
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, LocalStore.get().read(path)));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return write(current -> fields(data, null));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        return write(current -> options.merge ? fields(data, current) : fields(data, null));
    }

    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return write(current -> {
            if (current == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
            }
            for (Map.Entry<String, Object> e : data.entrySet()) putField(current, e.getKey(), e.getValue());
            return current;
        });
    }

    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // A trailing field with no value is silently dropped here, where Firestore throws
        // IllegalArgumentException for an odd count of extra arguments.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        return update(data);
    }

    @NonNull
    public Task<Void> delete() {
        return write(current -> null);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return LocalStore.get().listen(this, listener);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull java.util.concurrent.Executor executor, @NonNull EventListener<DocumentSnapshot> listener) {
        return LocalStore.get().listen(this, (value, error) -> executor.execute(() -> listener.onEvent(value, error)));
    }

    private Task<Void> write(LocalStore.Change change) {
        try {
            LocalStore.get().write(path, change);
            // The returned task is already complete because the change is already in the local
            // store, where Firestore's write task completes only once the server accepts the
            // write.
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseFirestoreException(String.valueOf(e.getMessage()), FirebaseFirestoreException.Code.INVALID_ARGUMENT));
        }
    }

    /** The new fields of a set: data over base (merge deep-merges maps), FieldValues applied. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object data, Map<String, Object> base) {
        Map<String, Object> out = base == null ? new LinkedHashMap<>() : base;
        Map<String, Object> src = data instanceof Map ? (Map<String, Object>) data : (Map<String, Object>) LocalStore.plain(data);
        for (Map.Entry<String, Object> e : src.entrySet()) {
            Object v = e.getValue();
            Object cur = out.get(e.getKey());
            if (base != null && v instanceof Map && cur instanceof Map) {
                out.put(e.getKey(), fields(v, (Map<String, Object>) cur));
            } else {
                out.put(e.getKey(), resolve(v, cur));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void putField(Map<String, Object> doc, String dotted, Object value) {
        String[] parts = dotted.split("\\.");
        Map<String, Object> m = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        m.put(last, resolve(value, m.get(last)));
    }

    private static Object resolve(Object value, Object current) {
        if (value instanceof FieldValue.ArrayRemove) {
            List<Object> out = new ArrayList<>();
            if (current instanceof List) out.addAll((List<?>) current);
            for (Object x : ((FieldValue.ArrayRemove) value).elements) {
                Object p = LocalStore.plain(x);
                while (out.remove(p)) {
                    // every occurrence
                }
            }
            return out;
        }
        return LocalStore.plain(value);
    }

    @Override
    public boolean equals(Object o) {
        // Equality here checks only the path, while Firestore's also requires the same
        // FirebaseFirestore instance.
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
