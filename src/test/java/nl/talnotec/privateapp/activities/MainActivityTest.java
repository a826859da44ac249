/*
 * Drives MainActivity against the seeded backend, on a phone and on tablet layouts chosen through
 * Robolectric qualifiers. It checks the tab count and the select_content event logged when a tab
 * is shown. It checks the banner switching between the offline text and the park error, and the
 * share menu sending the history graph as a PNG. It also checks where each layout places its card
 * fragments, including after recreation.
 */
package nl.talnotec.privateapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        startBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1500 ms gives the backend and database callbacks time to fill the cards before anything
        // is asserted.
        pass(1500);
        return activity;
    }

    private static boolean logged(String itemId) {
        // Scans every logged event for a select_content whose item_id parameter matches.
        for (FirebaseAnalytics.Logged event : FirebaseAnalytics.events) {
            if (event.name.equals("select_content") && itemId.equals(event.params.getString("item_id"))) return true;
        }
        return false;
    }

    @Test
    public void phoneShowsThreeTabsAndLogsThePageShown() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Historie", tabs.getTabAt(1).getText().toString());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        pass(500);
        // Showing page 1 must log the item_id "history".
        assertTrue(logged("history"));
    }

    @Test
    public void bannerShowsOfflineAndTheParkError() {
        MainActivity activity = start();
        TextView banner = activity.findViewById(R.id.offline);
        assertEquals(View.GONE, banner.getVisibility());

        // Going offline changes the connection state the banner follows; the 1500 ms pass lets
        // that change arrive.
        FirebaseDatabase.getInstance().goOffline();
        pass(1500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.noInternetConnection), banner.getText().toString());
        FirebaseDatabase.getInstance().goOnline();
        pass(1500);
        assertEquals(View.GONE, banner.getVisibility());

        // While online, writing a park error makes the banner show the error text itself.
        FirebaseDatabase.getInstance().getReference("live-data/park/error").setValue("Storing in het park");
        pass(500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Storing in het park", banner.getText().toString());
    }

    @Test
    public void historyMenuSharesTheGraphCardAsAnImage() {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        pass(500);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * These qualifiers select the landscape tablet resources, where each page's cards get their
     * own column.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletLandscapeFillsThreeColumnsAndOpensInformation() {
        MainActivity activity = start();
        Map<Integer, String> holders = new HashMap<>();
        holders.put(R.id.liveCardsHolder, "livecard-tablet-land");
        holders.put(R.id.historyCardsHolder, "historycard-tablet-land");
        holders.put(R.id.infoCardsHolder, "infocard-tablet-land");
        for (Map.Entry<Integer, String> holder : holders.entrySet()) {
            // Each tagged fragment's view must sit directly inside its matching holder.
            View view = activity.getSupportFragmentManager().findFragmentByTag(holder.getValue()).getView();
            assertEquals(holder.getKey().intValue(), ((View) view.getParent()).getId());
        }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.information));
        assertEquals(InformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void tabletPortraitStacksLiveAndHistoryBesideTheWall() {
        startBackend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pass(1500);
        MainActivity activity = controller.get();
        Fragment left = activity.getSupportFragmentManager().findFragmentByTag("livecard-tablet-port");
        // In portrait the live and graph cards are nested in one left fragment, so they are looked
        // up through its child fragment manager.
        assertEquals(R.id.leftCardsHolder, ((View) left.getView().getParent()).getId());
        assertNotNull(left.getChildFragmentManager().findFragmentByTag("livecard").getView());
        assertNotNull(left.getChildFragmentManager().findFragmentByTag("graphcard").getView());
        assertEquals(R.id.rightCardsHolder, ((View) activity.getSupportFragmentManager().findFragmentByTag("infocard-tablet-port").getView().getParent()).getId());

        // Sharing must still find the graph card even though it is nested inside the left
        // fragment.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // turned, the new activity shows cards inflated for itself
        controller.recreate();
        pass(1500);
        left = controller.get().getSupportFragmentManager().findFragmentByTag("livecard-tablet-port");
        // Both the outer fragment's view and the nested livecard's view are checked, since the
        // nested one is restored by a different fragment manager.
        assertSame(controller.get(), left.getView().getContext());
        assertSame(controller.get(), left.getChildFragmentManager().findFragmentByTag("livecard").getView().getContext());
    }
}
