// Stand-in for Firebase Auth: a plain sign-in stand-in, not a rebuilt sign-in service. Any non-empty
// custom token signs in at once (user id derived from the token); listeners run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private volatile FirebaseUser user;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The stand-in's own test hook: signed out, no listeners. */
    public static synchronized void reset() {
        if (instance != null) instance.listeners.clear();
        instance = null;
    }

    public FirebaseUser getCurrentUser() { return user; }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) return Tasks.forException(new IllegalArgumentException("Empty custom token"));
        user = new FirebaseUser("uid-" + Integer.toHexString(token.hashCode()));
        for (AuthStateListener l : listeners) notify(l);
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        user = null;
        for (AuthStateListener l : listeners) notify(l);
    }

    public void addAuthStateListener(AuthStateListener l) {
        listeners.add(l);
        notify(l);
    }

    public void removeAuthStateListener(AuthStateListener l) { listeners.remove(l); }

    private void notify(AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(l)) l.onAuthStateChanged(this);
        });
    }
}
