/*
 * Reads settings from Firebase into a status map. Each child of "statuses" maps its key to its
 * string value. Repeated parses add or overwrite entries but never remove any, and a snapshot
 * without "statuses" leaves the map as it is.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class Settings extends BaseSettings {

    public HashMap<String, String> statuses = new HashMap();

    Settings(Context ctx) {
        super(ctx);
    }

    @Override
    protected void parseDataSnapshot(DataSnapshot dataSnapshot) {
        if (dataSnapshot.hasChild("statuses")) {
            DataSnapshot statuses = dataSnapshot.child("statuses");
            for (DataSnapshot item : statuses.getChildren()) {
                this.statuses.put(item.getKey(), item.getValue(String.class));
            }
            DLog.v("Settings statuses", this.statuses);
        }
    }
}
