/*
 * Checks the launch screen's hand-off to MainActivity. With the backend up, it signs in and keeps
 * the backend's key encrypted on the device. It starts MainActivity only while resumed, and only
 * once. With the backend down, it still opens MainActivity, but signed out and with no key.
 */
package nl.talnotec.privateapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.firebase.FB;

public class LaunchActivityTest extends AppTestBase {

    /** Launches the app and waits until it has moved on and the sign-in has had its time. */
    private Intent launchAndWait() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda stores each poll in next[0], so the intent that ends the wait is kept;
        // getNextStartedActivity removes what it returns from the queue.
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null, 10000);
        // A separate wait, since signing in can finish after MainActivity has already been
        // started.
        waitFor(AuthUtility::isSignedIn, 3000);
        return next[0];
    }

    @Test
    public void signsInWithTheBackendKeyAndOpensMain() {
        startBackend();

        Intent next = launchAndWait();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthUtility.isSignedIn());
        assertTrue(FB.isOnline());
        // the key is the backend's: it decrypts the seeded encrypted history
        String[] key = Application.getAESKeyAndIv();
        String year = null;
        // The last String child of history/year is taken as the encrypted sample.
        for (DataSnapshot node : read("history/year").getChildren()) {
            if (node.getValue() instanceof String) year = node.getValue(String.class);
        }
        assertTrue(new CryptoUtils().decrypt(year).contains("energy-produced"));
        // kept encrypted under the device key, and given back by getKey
        String stored = Pref.get().getString("AESkey", null);
        // The second part of the key must not appear in plain form in the stored preference.
        assertFalse(stored.contains(key[1]));
        // Clearing the in-memory key makes getAESKeyAndIv produce it again from the stored copy.
        Application.clearAESkey();
        assertEquals(Arrays.asList(key), Arrays.asList(Application.getAESKeyAndIv()));
        assertEquals("Storing", Application.settings.statuses.get("storing"));
    }

    @Test
    public void opensMainOnlyWhileShownAndOnce() {
        startBackend();
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup().pause();
        pass(3000);
        assertNull(shadowOf(launch.get()).getNextStartedActivity());

        // After resume, pause and resume, one start is expected, and the second poll returning
        // null shows there was only one.
        launch.resume().pause().resume();
        pass(3000);
        assertNotNull(shadowOf(launch.get()).getNextStartedActivity());
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }

    @Test
    public void staysSignedOutWhenTheBackendIsDown() {
        // Stopped right after starting, so nothing answers at the address the app was given.
        startBackend().stop();

        // the database is online, so the app opens, signed out
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
        assertFalse(AuthUtility.isSignedIn());
        assertNull(Pref.get().getString("AESkey", null));
        assertNull(Application.getAESKeyAndIv());
    }
}
