/*
 * A base Firebase value listener whose cancellation is fixed: every cancelled read triggers a new
 * sign-in and logs the database error.
 */
package nl.talnotec.privateapp.core;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public abstract class CustomValueEventListener implements ValueEventListener {
    public final void onCancelled(DatabaseError databaseError) {
        AuthUtility.signIn();
        DLog.v("CVEL", databaseError.toString());
    }
}
