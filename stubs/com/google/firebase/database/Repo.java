// Stand-in for the Firebase Realtime Database server: one in-process tree of values per database, kept in a JSON file.
package com.google.firebase.database;

import com.google.firebase.Timestamp;
import com.google.firebase.local.LocalFiles;
import com.google.firebase.local.ValueMapper;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Repo {
    /** Keys order as the database orders them: integer keys first, numerically, then strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private final File file;
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;

        Registration(DatabaseReference ref, ValueEventListener v, ChildEventListener c) {
            this.ref = ref;
            this.valueListener = v;
            this.childListener = c;
        }
    }

    Repo(String name) {
        File dir = LocalFiles.dir("firebase-database");
        file = dir == null ? null : new File(dir, LocalFiles.safeName(name) + ".json");
        Object saved = LocalFiles.readJson(file);
        Object n = normalize(saved, System.currentTimeMillis());
        if (n instanceof TreeMap) root = cast(n);
    }

    static Long asIndex(String k) {
        if (k.isEmpty() || k.length() > 10) return null;
        for (int i = 0; i < k.length(); i++) {
            char c = k.charAt(i);
            if (!(c >= '0' && c <= '9') && !(i == 0 && c == '-' && k.length() > 1)) return null;
        }
        if (k.length() > 1 && (k.startsWith("0") || k.startsWith("-0"))) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> cast(Object o) {
        return (TreeMap<String, Object>) o;
    }

    /** The database's stored form: TreeMaps, String, Boolean, Long, Double; server values resolved, nulls and empty maps dropped. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object v, long now) {
        if (v == null) return null;
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (m.size() == 1 && m.containsKey(".sv")) {
                if ("timestamp".equals(m.get(".sv"))) return now;
                // Only the timestamp placeholder is resolved; any other server value, such as the
                // map Firebase's ServerValue.increment makes, throws here instead of being
                // applied.
                throw new DatabaseException("Unsupported server value " + m.get(".sv"));
            }
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Object x = normalize(e.getValue(), now);
                if (x != null) out.put(e.getKey(), x);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof List) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) {
                Object x = normalize(l.get(i), now);
                if (x != null) out.put(String.valueOf(i), x);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Double) {
            double d = (Double) v;
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid value: " + d + " can't be stored");
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (v instanceof Timestamp) return ((Timestamp) v).toDate().getTime();
        if (v instanceof String || v instanceof Boolean || v instanceof Long) return v;
        return normalize(ValueMapper.toPlain(v), now);
    }

    static Object copy(Object v) {
        if (v instanceof TreeMap) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : cast(v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
        return v;
    }

    static Object childOf(Object v, List<String> segs) {
        for (String s : segs) {
            if (!(v instanceof TreeMap)) return null;
            v = cast(v).get(s);
        }
        return v;
    }

    synchronized Object read(String path) {
        List<String> segs = segments(path);
        if (!segs.isEmpty() && segs.get(0).equals(".info")) {
            TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
            // Connection info is fixed here: connected always reads true, even after goOffline,
            // and serverTimeOffset is always 0, where Firebase reports the live connection and
            // measured clock skew.
            info.put("connected", Boolean.TRUE);
            info.put("serverTimeOffset", 0L);
            return childOf(info, segs.subList(1, segs.size()));
        }
        return copy(childOf(root, segs));
    }

    /** Applies the writes (path to plain value, null removes) as one change, then saves and tells the listeners. */
    void write(Map<String, Object> writes) {
        write(writes, null);
    }

    /**
     * No security rules or validation run here, so every write is applied, where the Firebase
     * server can refuse one with a permission error.
     */
    void write(Map<String, Object> writes, FirebaseDatabase db) {
        long now = System.currentTimeMillis();
        Map<String, Object> normalized = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> w : writes.entrySet()) normalized.put(w.getKey(), normalize(w.getValue(), now));
        synchronized (this) {
            for (Map.Entry<String, Object> w : normalized.entrySet()) {
                List<String> segs = segments(w.getKey());
                if (!segs.isEmpty() && segs.get(0).equals(".info")) continue;
                Object value = w.getValue();
                if (segs.isEmpty()) {
                    root = value instanceof TreeMap ? cast(value) : new TreeMap<>(KEY_ORDER);
                    continue;
                }
                put(root, segs, 0, value);
            }
            LocalFiles.writeJson(file, root);
            dispatch();
        }
        if (db != null) ServerTriggers.afterWrite(db, writes.keySet());
    }

    private static void put(TreeMap<String, Object> node, List<String> segs, int i, Object value) {
        String k = segs.get(i);
        if (i == segs.size() - 1) {
            if (value == null) node.remove(k);
            else node.put(k, value);
            return;
        }
        Object next = node.get(k);
        if (!(next instanceof TreeMap)) {
            if (value == null) return;
            next = new TreeMap<String, Object>(KEY_ORDER);
            node.put(k, next);
        }
        TreeMap<String, Object> child = cast(next);
        put(child, segs, i + 1, value);
        if (child.isEmpty()) node.remove(k);
    }

    synchronized void addValueListener(DatabaseReference ref, ValueEventListener l, boolean single) {
        Object now = read(ref.getPath());
        if (single) {
            LocalFiles.post(() -> l.onDataChange(new DataSnapshot(ref, now)));
            return;
        }
        // Repo only ever calls onDataChange, never onCancelled, which Firebase calls when the
        // server refuses a listener.
        Registration r = new Registration(ref, l, null);
        r.last = now;
        registrations.add(r);
        LocalFiles.post(() -> {
            if (registrations.contains(r)) l.onDataChange(new DataSnapshot(ref, now));
        });
    }

    synchronized void addChildListener(DatabaseReference ref, ChildEventListener l) {
        Object now = read(ref.getPath());
        Registration r = new Registration(ref, null, l);
        r.last = now;
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        childEvents(r, null, now, events);
        for (Runnable e : events) LocalFiles.post(e);
    }

    void removeListener(Object l) {
        for (Registration r : registrations) {
            if (r.valueListener == l || r.childListener == l) registrations.remove(r);
        }
    }

    private void dispatch() {
        List<Runnable> events = new ArrayList<>();
        for (Registration r : registrations) {
            Object now = read(r.ref.getPath());
            if (Objects.equals(now, r.last)) continue;
            Object before = r.last;
            r.last = now;
            if (r.valueListener != null) {
                events.add(() -> {
                    if (registrations.contains(r)) r.valueListener.onDataChange(new DataSnapshot(r.ref, now));
                });
            } else {
                childEvents(r, before, now, events);
            }
        }
        for (Runnable e : events) LocalFiles.post(e);
    }

    private void childEvents(Registration r, Object before, Object now, List<Runnable> out) {
        TreeMap<String, Object> old = before instanceof TreeMap ? cast(before) : new TreeMap<>(KEY_ORDER);
        TreeMap<String, Object> cur = now instanceof TreeMap ? cast(now) : new TreeMap<>(KEY_ORDER);
        ChildEventListener l = r.childListener;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(r.ref.child(e.getKey()), e.getValue());
                out.add(() -> {
                    if (registrations.contains(r)) l.onChildRemoved(s);
                });
            }
        }
        String prev = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot s = new DataSnapshot(r.ref.child(e.getKey()), e.getValue());
            String p = prev;
            if (!old.containsKey(e.getKey())) {
                out.add(() -> {
                    if (registrations.contains(r)) l.onChildAdded(s, p);
                });
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                out.add(() -> {
                    if (registrations.contains(r)) l.onChildChanged(s, p);
                });
            }
            prev = e.getKey();
        }
    }

    // push keys: 8 characters of time, then 12 random ones (raised by one within the same millisecond)
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean same = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!same) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        StringBuilder sb = new StringBuilder(new String(time));
        for (int i = 0; i < 12; i++) sb.append(PUSH_CHARS.charAt(lastRandom[i]));
        return sb.toString();
    }
}
