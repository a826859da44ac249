/*
 * Base for the Robolectric tests. startBackend starts a local backend, points
 * Application.SERVER_ADDRESS at it and publishes the seed. pass, read and waitFor advance the main
 * looper in small steps so that results posted from real threads get run. After each test,
 * resetApp stops the backend, resets the Firebase classes and the stored key, and clears static
 * singletons through reflection.
 */
package nl.talnotec.privateapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.Backend;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.history.fragments.GraphCardFragment;
import nl.talnotec.privateapp.history.fragments.HistoryPageFragment;
import nl.talnotec.privateapp.live.fragments.LiveCardFragment;
import nl.talnotec.privateapp.live.fragments.LivePageFragment;

/**
 * Shared set-up: the backend stand-in with the seed, letting time pass, and clearing the app's
 * static state (shared fragments, key, sign-in) and the stand-ins after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    protected Backend startBackend() {
        backend = Backend.start();
        Application.SERVER_ADDRESS = backend.address();
        backend.publishSeed();
        return backend;
    }

    /** Lets time pass on the main looper while real threads (backend, images) answer. */
    public static void pass(long millis) {
        // Each step idles the main looper by 50 ms of its clock and then sleeps 5 ms of real time
        // for other threads; pass(120) runs three steps, 150 ms of looper time, since the loop
        // rounds up to whole steps.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** The node at path now, as a single-value listener sees it. */
    public static DataSnapshot read(String path) {
        // A one-slot array lets the listener hand the snapshot out; it stays null if no answer
        // arrives within the 50 ms pass.
        DataSnapshot[] value = new DataSnapshot[1];
        FB.get(path).addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }
        });
        pass(50);
        return value[0];
    }

    public static void waitFor(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step, so it returns at once when already true, and
        // after maxMillis it returns without failing.
        for (long done = 0; !condition.getAsBoolean() && done < maxMillis; done += 50) {
            pass(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void resetApp() throws Exception {
        // backend is null in tests that never call startBackend.
        if (backend != null) {
            backend.stop();
        }
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseAnalytics.reset();
        Application.clearAESkey();
        setStatic(CryptoUtils.class, "lastKeyRenewalTime", 0L);
        setStatic(AuthUtility.class, "signedIn", false);
        setStatic(LiveCardFragment.class, "fragment", null);
        setStatic(LivePageFragment.class, "fragment", null);
        setStatic(HistoryPageFragment.class, "fragment", null);
        // The static field sits on GraphCardFragment's parent class.
        setStatic(GraphCardFragment.class.getSuperclass(), "fragment", null);
        // FileProvider keeps the first test's cache folder
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Searches type and then its superclasses, so inherited fields are found; the name must exist
     * in the chain, since after Object getSuperclass gives null and the next lookup throws
     * NullPointerException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Class<?> owner = type;
        Field field = null;
        while (field == null) {
            try {
                field = owner.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                owner = owner.getSuperclass();
            }
        }
        field.setAccessible(true);
        field.set(null, value);
    }
}
