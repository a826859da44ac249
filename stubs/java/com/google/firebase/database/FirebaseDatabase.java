// Stand-in for the Firebase Realtime Database client: an in-memory JSON tree in this process that is
// both client and server. Only the members the app calls; listeners are called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    static final String URL = "https://park-db.example";
    private static FirebaseDatabase instance;

    // HashMap<String, Object> nodes with Long/Double/String/Boolean leaves, null when empty. Nodes are
    // never changed once stored (a write copies the path), so snapshots can share them.
    private Object data;
    private boolean connected, offline;
    private final List<Reg> regs = new ArrayList<>();

    private FirebaseDatabase() {
    }

    private static final class Reg {
        final Query q; final ValueEventListener l; final boolean single;
        Object last; boolean active = true;
        Reg(Query q, ValueEventListener l, boolean single) { this.q = q; this.l = l; this.single = single; }
    }

    /** ".info/connected" turns true 200 ms after the first call (unless goOffline() came first). */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            FirebaseDatabase db = instance = new FirebaseDatabase();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (db) { if (!db.offline) db.setConnected(true); }
            }, 200);
        }
        return instance;
    }

    /** The stand-in's own test hook: drops the tree and its listeners; the next getInstance() is empty. */
    public static synchronized void reset() {
        if (instance != null) synchronized (instance) {
            for (Reg r : instance.regs) r.active = false;
            instance.regs.clear();
        }
        instance = null;
    }

    public DatabaseReference getReference() { return new DatabaseReference(this, ""); }
    public DatabaseReference getReference(String path) { return getReference().child(path); }
    public synchronized void goOffline() { offline = true; setConnected(false); }
    public synchronized void goOnline() { offline = false; setConnected(true); }

    private void setConnected(boolean c) { connected = c; dispatch(); }

    synchronized Object read(String path) {
        Object tree = path.startsWith(".info") ? Collections.singletonMap(".info", Collections.singletonMap("connected", connected)) : data;
        return DataSnapshot.at(tree, path);
    }

    synchronized void write(String path, Object value) {
        data = put(data, DataSnapshot.keys(path), 0, value);
        dispatch();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        HashMap<String, Object> m = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object c = put(m.get(keys[i]), keys, i + 1, value);
        if (c == null) m.remove(keys[i]); else m.put(keys[i], c);
        return m.isEmpty() ? null : m;
    }

    synchronized void add(Query q, ValueEventListener l, boolean single) {
        Reg r = new Reg(q, l, single);
        regs.add(r);
        r.last = read(q.path);
        post(r, r.last);
    }

    synchronized void remove(String path, ValueEventListener l) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.l == l && r.q.path.equals(path)) { r.active = false; it.remove(); }
        }
    }

    // Delivers to every lasting listener whose value changed.
    private void dispatch() {
        for (Reg r : regs) {
            Object v = read(r.q.path);
            if (!r.single && !Objects.equals(v, r.last)) { r.last = v; post(r, v); }
        }
    }

    private void post(Reg r, Object v) {
        DataSnapshot s = new DataSnapshot(r.q.getRef(), r.q.filter(v));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!r.active) return;
                if (r.single) { r.active = false; regs.remove(r); }
            }
            r.l.onDataChange(s);
        });
    }
}
