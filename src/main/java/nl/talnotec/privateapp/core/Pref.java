/*
 * Opens the private preferences file "settings" through the application context and saves single
 * strings in it. apply writes in the background and reports no failure.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class Pref {

    public static SharedPreferences get() {
        return Application.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        get().edit().putString(key, value).apply();
    }
}
