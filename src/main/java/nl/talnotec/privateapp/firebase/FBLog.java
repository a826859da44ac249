/*
 * Sends one analytics event built from an event name and alternating key/value strings, and writes
 * the same event to the debug log first.
 */
package nl.talnotec.privateapp.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;

/**
 * Logs analytics events given as an event name and key/value pairs.
 */
public class FBLog {

    public static void e(String event, String... keysAndValues) {
        Bundle params = new Bundle();
        // Pairs are read two at a time, so an odd trailing key is dropped: e("x", "a", "1", "b")
        // gives {a=1}, because at i = 2 the test 3 < 3 fails.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        DLog.v("FBLog", event + " " + params);
        FirebaseAnalytics.getInstance(Application.context).logEvent(event, params);
    }
}
