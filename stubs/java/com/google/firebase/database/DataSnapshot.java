// Stand-in for the Firebase Realtime Database DataSnapshot: an unchanging view of one node.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DataSnapshot {
    // Firebase key order: integer keys first (numeric), then the rest lexicographically.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) { this.ref = ref; this.value = value; }

    static String[] keys(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object at(Object node, String path) {
        for (String k : keys(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    private static Integer asInt(String k) {
        try { return Integer.parseInt(k); } catch (NumberFormatException e) { return null; }
    }

    public String getKey() { return ref.getKey(); }
    public DatabaseReference getRef() { return ref; }
    public boolean exists() { return value != null; }
    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), at(value, path)); }
    public boolean hasChild(String path) { return at(value, path) != null; }
    public boolean hasChildren() { return value instanceof Map; }
    public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
            if (!(value instanceof LinkedHashMap)) keys.sort(KEY_ORDER); // query results keep their own order
            for (String k : keys) list.add(new DataSnapshot(ref.child(k), ((Map<String, Object>) value).get(k)));
        }
        return list;
    }

    /** HashMap for objects, ArrayList for nodes keyed 0..n-1, Long, Double, String, Boolean or null. */
    public Object getValue() { return toJava(value); }

    public <T> T getValue(Class<T> c) { return (T) convert(getValue(), c); }

    /** Enough for HashMap<String, X> and ArrayList<X> with X a number class. */
    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type type = ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // This stub throws ClassCastException when the GenericTypeIndicator's type is a plain
        // class rather than a parameterized one, where Firebase reads it.
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        Class<?> e = args[args.length - 1] instanceof Class ? (Class<?>) args[args.length - 1] : Object.class;
        Object v = getValue();
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<String, Object> en : ((Map<String, Object>) v).entrySet()) m.put(en.getKey(), convert(en.getValue(), e));
            return (T) m;
        }
        if (v instanceof List) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(convert(o, e));
            return (T) l;
        }
        return (T) v;
    }

    @Override public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }"; }

    private static Object toJava(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        boolean array = true;
        for (String k : m.keySet()) {
            Integer i = asInt(k);
            // Here only keys that are exactly 0..n-1 make a list. Firebase also makes a list from
            // sparse integer keys when more than half the slots up to the largest key are used,
            // filling the gaps with null. So keys 0, 1, 3 give a list there but a HashMap here.
            if (i == null || i < 0 || i >= m.size() || !k.equals(String.valueOf(i))) { array = false; break; }
        }
        if (array) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(m.size(), null));
            for (Map.Entry<String, Object> e : m.entrySet()) list.set(asInt(e.getKey()), toJava(e.getValue()));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    // Numbers to the asked number class; an object onto a new c's fields (unknown keys ignored).
    private static Object convert(Object v, Class<?> c) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            return n;
        }
        if (!(v instanceof Map) || c.isInstance(v)) return v;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                for (Class<?> t = c; t != null; t = t.getSuperclass()) {
                    try {
                        // Here any declared field is filled, private ones too, while Firebase maps
                        // only public fields and setters.
                        Field f = t.getDeclaredField(e.getKey());
                        f.setAccessible(true);
                        f.set(o, convert(e.getValue(), f.getType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map a node onto " + c.getName(), e);
        }
    }
}
