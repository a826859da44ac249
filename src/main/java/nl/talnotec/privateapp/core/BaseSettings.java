package nl.talnotec.privateapp.core;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.firebase.FB;

/**
 * Settings read from the database node "settings".
 */
public abstract class BaseSettings {

    protected Context context;

    BaseSettings(Context ctx) {
        this.context = ctx;
    }

    /**
     * Reads "settings" once; subclasses pick out what they need.
     */
    public void reload() {
        FB.get("settings").addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                parseDataSnapshot(dataSnapshot);
            }
        });
    }

    protected abstract void parseDataSnapshot(DataSnapshot dataSnapshot);
}
