// Stand-in for the Firebase Realtime Database Query: a path plus an optional order and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path, order; // order: null, "$key" or a child path
    final int limit;
    final boolean fromLast;

    Query(FirebaseDatabase db, String path, String order, int limit, boolean fromLast) {
        this.db = db; this.path = path; this.order = order; this.limit = limit; this.fromLast = fromLast;
    }

    public ValueEventListener addValueEventListener(ValueEventListener l) { db.add(this, l, false); return l; }
    public void addListenerForSingleValueEvent(ValueEventListener l) { db.add(this, l, true); }
    public void removeEventListener(ValueEventListener l) { db.remove(path, l); }
    public DatabaseReference getRef() { return new DatabaseReference(db, path); }
    public Query orderByChild(String key) { return new Query(db, path, key, limit, fromLast); }
    public Query orderByKey() { return new Query(db, path, "$key", limit, fromLast); }
    public Query limitToLast(int n) { return new Query(db, path, order, n, true); }
    public Query limitToFirst(int n) { return new Query(db, path, order, n, false); }

    // The children this query shows, in its order (a LinkedHashMap keeps it for getChildren()).
    @SuppressWarnings("unchecked")
    Object filter(Object v) {
        if ((order == null && limit == 0) || !(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        List<String> keys = new ArrayList<>(m.keySet());
        Comparator<String> byKey = DataSnapshot.KEY_ORDER;
        if (order != null && !order.equals("$key")) {
            keys.sort(((Comparator<String>) (a, b) -> compare(DataSnapshot.at(m.get(a), order), DataSnapshot.at(m.get(b), order))).thenComparing(byKey));
        } else {
            keys.sort(byKey);
        }
        if (limit > 0 && keys.size() > limit) keys = fromLast ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.get(k));
        return out.isEmpty() ? null : out;
    }

    // Firebase's value order: null, false, true, numbers, strings, objects.
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
