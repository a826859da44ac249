// Stand-in for Firebase Analytics: keeps the logged events in memory for tests instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) { this.name = name; this.params = params; }
    }

    /** Every logEvent call, oldest first (the stand-in's own record for tests). */
    public static final List<Logged> events = Collections.synchronizedList(new ArrayList<>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    /** The stand-in's own test hook: forgets the logged events. */
    public static void reset() { events.clear(); }

    public void logEvent(String name, Bundle params) { events.add(new Logged(name, params)); }
}
