/*
 * Gives access to the database and tracks whether the app is connected to it.
 * startConnectionMonitor must run first: it creates the main-thread handler and listens to
 * ".info/connected". On each report it updates online at once, broadcasts when online and
 * reschedules a buffered report. scheduleReport cancels any pending report and posts a new one
 * BUFFER_MILLIS later, so the named listeners hear the state only after one second with no further
 * change.
 */
package nl.talnotec.privateapp.firebase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;

/**
 * Database access and the connection state. Buffered listeners hear a state only once it has held
 * for BUFFER_MILLIS, so a short drop does not flash the offline banner.
 */
public class BaseFB {

    public static final String INTENT_FB_DID_GO_ONLINE = "INTENT_FB_DID_GO_ONLINE";
    /**
     * In milliseconds.
     */
    static final long BUFFER_MILLIS = 1000;

    public interface BufferedConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    /**
     * Set at once by the monitor, so isOnline gives the state without the buffer delay.
     */
    protected static boolean online = false;
    private static final HashMap<String, BufferedConnectionListener> listeners = new HashMap<>();
    private static Handler handler;

    /**
     * Reads online when it runs, not when it was posted. Offline at 0 ms, then online at 400 ms,
     * gives a single report of true at 1400 ms.
     */
    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            for (BufferedConnectionListener listener : listeners.values()) {
                listener.onConnectionChanged(online);
            }
        }
    };

    public static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference get(String path) {
        return root().child(path);
    }

    public static boolean isOnline() {
        return online;
    }

    /**
     * Follows ".info/connected"; going online is broadcast as INTENT_FB_DID_GO_ONLINE.
     */
    public static void startConnectionMonitor() {
        handler = new Handler(Looper.getMainLooper());
        get(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                // A missing value counts as offline.
                online = connected != null && connected;
                DLog.v("FB", online ? "online" : "offline");
                if (online) {
                    // Sent at once, without the buffer.
                    LocalBroadcastManager.getInstance(Application.context).sendBroadcast(new Intent(INTENT_FB_DID_GO_ONLINE));
                }
                scheduleReport();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DLog.v("FB", databaseError);
            }
        });
    }

    /**
     * One listener per name: a new one replaces the old. It hears the current state after the
     * buffer time too.
     */
    public static void addBufferedConnectionListener(String name, BufferedConnectionListener listener) {
        // Needs startConnectionMonitor to have run, because scheduleReport uses the handler that
        // method creates.
        listeners.put(name, listener);
        scheduleReport();
    }

    private static void scheduleReport() {
        // Removing the pending report first keeps at most one report waiting.
        handler.removeCallbacks(report);
        handler.postDelayed(report, BUFFER_MILLIS);
    }
}
