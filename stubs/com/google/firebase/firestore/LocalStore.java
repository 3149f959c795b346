// Stand-in for the Cloud Firestore server: the documents (path to fields) in process, kept in a JSON file, with snapshot listeners.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.firebase.local.LocalFiles;
import com.google.firebase.local.ValueMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class LocalStore {
    private static LocalStore instance;
    private final String appKey = LocalFiles.appKey();
    private final File file;
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<DocListener> listeners = new CopyOnWriteArrayList<>();

    static final class DocListener implements ListenerRegistration {
        final DocumentReference ref;
        final EventListener<DocumentSnapshot> listener;
        Map<String, Object> last;
        boolean first = true;

        DocListener(DocumentReference ref, EventListener<DocumentSnapshot> listener) {
            this.ref = ref;
            this.listener = listener;
        }

        @Override
        public void remove() {
            get().listeners.remove(this);
        }
    }

    @SuppressWarnings("unchecked")
    private LocalStore() {
        File dir = LocalFiles.dir("firebase-firestore");
        file = dir == null ? null : new File(dir, "default.json");
        Object saved = LocalFiles.readJson(file);
        if (saved instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) saved).entrySet()) {
                docs.put(e.getKey(), (Map<String, Object>) decode(e.getValue()));
            }
        }
    }

    static LocalStore get() {
        // Asked before the lock: asking may wait for the app's making, whose onCreate asks for this.
        String appKey = LocalFiles.appKey();
        synchronized (LocalStore.class) {
            if (instance == null || !instance.appKey.equals(appKey)) instance = new LocalStore();
            return instance;
        }
    }

    // Timestamps are kept in the file as {"__timestamp__": [seconds, nanoseconds]}
    @SuppressWarnings("unchecked")
    private static Object decode(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (m.size() == 1 && m.get("__timestamp__") instanceof List) {
                List<Object> t = (List<Object>) m.get("__timestamp__");
                return new Timestamp(((Number) t.get(0)).longValue(), ((Number) t.get(1)).intValue());
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), decode(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) out.add(decode(x));
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Object encode(Object v) {
        if (v instanceof Timestamp) {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> t = new ArrayList<>();
            t.add(((Timestamp) v).getSeconds());
            t.add(((Timestamp) v).getNanoseconds());
            m.put("__timestamp__", t);
            return m;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), encode(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) out.add(encode(x));
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), deepCopy(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) out.add(deepCopy(x));
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> d = docs.get(path);
        return d == null ? null : (Map<String, Object>) deepCopy(d);
    }

    /** Documents directly inside the collection, by path. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Map<String, Object>> collection(String collectionPath) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
            out.put(e.getKey(), (Map<String, Object>) deepCopy(e.getValue()));
        }
        return out;
    }

    interface Change {
        /** Returns the new fields (null deletes), or throws when the write is refused. */
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    void write(String path, Change change) throws FirebaseFirestoreException {
        synchronized (this) {
            Map<String, Object> next = change.apply(read(path));
            if (next == null) docs.remove(path);
            else docs.put(path, next);
            Map<String, Object> all = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) all.put(e.getKey(), encode(e.getValue()));
            LocalFiles.writeJson(file, all);
        }
        for (DocListener l : listeners) {
            if (l.ref.getPath().equals(path)) deliver(l);
        }
    }

    ListenerRegistration listen(DocumentReference ref, EventListener<DocumentSnapshot> listener) {
        DocListener l = new DocListener(ref, listener);
        listeners.add(l);
        deliver(l);
        return l;
    }

    private void deliver(DocListener l) {
        Map<String, Object> now = read(l.ref.getPath());
        synchronized (l) {
            if (!l.first && Objects.equals(now, l.last)) return;
            l.first = false;
            l.last = now;
        }
        DocumentSnapshot s = new DocumentSnapshot(l.ref, now);
        LocalFiles.post(() -> {
            if (listeners.contains(l)) l.listener.onEvent(s, null);
        });
    }

    /** The stored form of a value: plain values with Timestamps kept. */
    static Object plain(Object v) {
        return ValueMapper.toPlain(v);
    }
}
