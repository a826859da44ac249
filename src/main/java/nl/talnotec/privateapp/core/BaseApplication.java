/*
 * Sets up process-wide state when the app starts. It stores the application context, creates
 * Settings and the one Volley queue, gives the image loader default options that cache images in
 * memory and on disk, and starts the database connection monitor. Other classes read these static
 * fields directly, so the fields are null until onCreate has run.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nl.talnotec.privateapp.firebase.FB;

public class BaseApplication extends android.app.Application {

    public static Context context;
    public static Settings settings;
    /** One queue for every request to the backend, so no request starts threads of its own. */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Settings gets the context just stored, so this line must follow the one above.
        settings = new Settings(context);
        requestQueue = Volley.newRequestQueue(context);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build());

        // Started last, when the static context and the queue already exist.
        FB.startConnectionMonitor();
    }
}
