// Stand-in for Cloud Firestore's Query: filters, order, limit and cursor evaluated over the local store's documents.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;   // {field, op, value}
    private final List<Object[]> orders;    // {field, Direction}
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders,
                  long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, op, LocalStore.plain(value)});
        return new Query(firestore, collectionPath, f, orders, limit, startAfter);
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        return where(field, "==", value);
    }

    /**
     * An empty list is taken and matches nothing, and the list size is not capped, while the real
     * SDK rejects both.
     */
    @NonNull
    public Query whereIn(@NonNull FieldPath field, @NonNull List<?> values) {
        return where(field.path(), "in", values);
    }

    @NonNull
    public Query whereIn(@NonNull String field, @NonNull List<?> values) {
        return where(field, "in", values);
    }

    @NonNull
    public Query whereGreaterThan(@NonNull String field, @NonNull Object value) {
        return where(field, ">", value);
    }

    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return where(field, ">=", value);
    }

    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull FieldPath field, @NonNull Object value) {
        return where(field.path(), ">=", value);
    }

    @NonNull
    public Query whereLessThan(@NonNull String field, @NonNull Object value) {
        return where(field, "<", value);
    }

    @NonNull
    public Query whereLessThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return where(field, "<=", value);
    }

    @NonNull
    public Query whereLessThanOrEqualTo(@NonNull FieldPath field, @NonNull Object value) {
        return where(field.path(), "<=", value);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull FieldPath field) {
        return orderBy(field.path(), Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, o, limit, startAfter);
    }

    @NonNull
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    @NonNull
    public Query startAfter(@NonNull DocumentSnapshot snapshot) {
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : LocalStore.get().collection(collectionPath).entrySet()) {
            DocumentSnapshot d = new QueryDocumentSnapshot(new DocumentReference(firestore, e.getKey()), e.getValue());
            if (matches(d)) all.add(d);
        }
        // the order: the orderBy fields (else the first inequality field), then the document id
        List<Object[]> order = new ArrayList<>(orders);
        if (order.isEmpty()) {
            for (Object[] f : filters) {
                if (!f[1].equals("==") && !f[1].equals("in")) {
                    order.add(new Object[]{f[0], Direction.ASCENDING});
                    break;
                }
            }
        }
        Direction last = order.isEmpty() ? Direction.ASCENDING : (Direction) order.get(order.size() - 1)[1];
        order.add(new Object[]{FieldPath.DOCUMENT_ID, last});
        List<DocumentSnapshot> kept = new ArrayList<>();
        for (DocumentSnapshot d : all) {
            boolean has = true;
            for (Object[] o : order) if (value(d, (String) o[0]) == null) has = false;
            if (has) kept.add(d);
        }
        Comparator<DocumentSnapshot> cmp = (a, b) -> {
            for (Object[] o : order) {
                int c = compare(value(a, (String) o[0]), value(b, (String) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            return 0;
        };
        Collections.sort(kept, cmp);
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot d : kept) {
            if (startAfter != null && cmp.compare(d, startAfter) <= 0) continue;
            if (limit >= 0 && out.size() >= limit) break;
            out.add(d);
        }
        return Tasks.forResult(new QuerySnapshot(out));
    }

    private boolean matches(DocumentSnapshot d) {
        for (Object[] f : filters) {
            Object v = value(d, (String) f[0]);
            String op = (String) f[1];
            if (v == null && !op.equals("==")) return false;
            switch (op) {
                case "==":
                    // With a null filter value, a missing field also reads as null and passes,
                    // while real Firestore matches only fields stored as null.
                    if (compare(v, f[2]) != 0 || !sameKind(v, f[2])) return false;
                    break;
                case "in":
                    boolean any = false;
                    for (Object x : (List<?>) f[2]) if (sameKind(v, x) && compare(v, x) == 0) any = true;
                    if (!any) return false;
                    break;
                default:
                    if (!sameKind(v, f[2])) return false;
                    int c = compare(v, f[2]);
                    if (op.equals(">") && c <= 0 || op.equals(">=") && c < 0 || op.equals("<") && c >= 0 || op.equals("<=") && c > 0) {
                        return false;
                    }
            }
        }
        return true;
    }

    private static Object value(DocumentSnapshot d, String field) {
        if (field.equals(FieldPath.DOCUMENT_ID)) return d.getId();
        return d.get(field);
    }

    /**
     * Follows Firestore's order for null, booleans, numbers, timestamps and strings, but puts
     * every other type in one rank that compare orders by string form, whereas Firestore gives
     * bytes, references, geopoints, arrays and maps ranks of their own.
     */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static boolean sameKind(Object a, Object b) {
        return rank(a) == rank(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return a == null ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
