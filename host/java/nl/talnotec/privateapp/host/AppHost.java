package nl.talnotec.privateapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;

/**
 * The start, not a test: Robolectric is the app's host here. It starts the backend stand-in on a
 * free loopback port, points the app at it, seeds the database through it, opens the app at
 * LaunchActivity, lets time pass as a user waits, and shows MainActivity's tabs. It writes PNG
 * screenshots to target/start/ and prints the texts on screen.
 *
 * mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final File out = new File(System.getProperty("app.buildDir", "target"), "start");

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Application.SERVER_ADDRESS = backend.address();
        backend.publishSeed();

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        show(launch, "launch");

        Intent next = null;
        for (long waited = 0; next == null && waited < 30000; waited += 100) {
            pass(100);
            next = shadowOf(launch).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("The app did not leave the launch screen");
        }

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ViewPager pager = main.get().findViewById(R.id.viewPager);
        String[] tabs = {"live", "history", "info"};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i, false);
            pass(3000);
            show(main.get(), "main-" + tabs[i]);
        }
        System.out.println("signed in: " + AuthUtility.isSignedIn());
        backend.stop();
    }

    /** Lets the given time pass on the main looper while the backend and image threads answer. */
    private static void pass(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        File file = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
