/*
 * Logs any object at verbose level. String.valueOf turns null into "null", so Log never gets a
 * null message.
 */
package nl.talnotec.privateapp.core;

import android.util.Log;

public class DLog {

    public static void v(String tag, Object message) {
        Log.v(tag, String.valueOf(message));
    }
}
