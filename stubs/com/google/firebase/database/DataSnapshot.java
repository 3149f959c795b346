// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of one path's value, mapped into the app's classes on request.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.local.ValueMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        return new DataSnapshot(ref.child(path), Repo.childOf(value, Repo.segments(path)));
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof TreeMap && !((TreeMap<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? ((TreeMap<?, ?>) value).size() : 0;
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    /** The value as String, Boolean, Long, Double, Map<String,Object> or List<Object>. */
    @Nullable
    public Object getValue() {
        return export(value);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        try {
            return ValueMapper.fromPlain(export(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + (value == null ? "null" : value.getClass().getSimpleName())
                    + " to " + valueType.getName() + ": " + e.getMessage(), e);
        }
    }

    private static Object export(Object v) {
        if (!(v instanceof TreeMap)) return v;
        TreeMap<?, ?> m = (TreeMap<?, ?>) v;
        long max = -1;
        boolean indexed = true;
        for (Object k : m.keySet()) {
            Long i = Repo.asIndex((String) k);
            if (i == null || i < 0) {
                indexed = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (indexed && max < 2L * m.size()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i <= max; i++) l.add(export(m.get(String.valueOf(i))));
            return l;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }

    @NonNull
    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
