// Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) { super(db, path, null, 0, false); }

    public DatabaseReference child(String pathWithSlashes) {
        // Segments containing '.', '#', '$', '[' or ']' pass here, while Firebase throws for such
        // an invalid path.
        return new DatabaseReference(db, String.join("/", DataSnapshot.keys(path + "/" + pathWithSlashes)));
    }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public DatabaseReference getRoot() { return new DatabaseReference(db, ""); }

    @Override public DatabaseReference getRef() { return this; }

    /** Stores a deep copy (null removes); the write is done when this returns. */
    public Task<Void> setValue(Object value) {
        db.write(path, toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    @Override public String toString() { return path.isEmpty() ? FirebaseDatabase.URL : FirebaseDatabase.URL + "/" + path; }

    // Map/List/JSON -> HashMap nodes (lists keyed "0".."n-1"), integral numbers -> Long.
    private static Object toTree(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) { String k = it.next(); m.put(k, ((JSONObject) v).opt(k)); }
            v = m;
        } else if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(((JSONArray) v).opt(i));
            v = l;
        }
        if (v instanceof List) {
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < ((List<?>) v).size(); i++) m.put(String.valueOf(i), ((List<?>) v).get(i));
            v = m;
        }
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = toTree(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String || v instanceof Boolean) return v;
        // Firebase writes other objects through their public fields and getters, while this stub
        // throws for any class not handled above.
        throw new IllegalArgumentException("Unsupported value type " + v.getClass().getName());
    }
}
