/*
 * Robolectric test of the info wall. Page 2 of the main screen's ViewPager holds an
 * InfoWallFragment, whose child fragments are cards built from the info/wall list. cards maps the
 * card views, in layout order, back to their fragment tags. The test checks the seeded card order,
 * a news row opening NewsItemActivity, and the instagram pager. It also checks that the contact
 * card opens a page over the wall that back removes, and that an unknown tag in an updated list
 * gives no card.
 */
package nl.talnotec.privateapp.info.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.activities.NewsItemActivity;

public class InfoWallFragmentTest extends AppTestBase {

    /** Tags of the cards in the order their views sit on the wall. */
    private static List<String> cards(Fragment wall) {
        // Matching each child view to the fragment that owns it gives the tags in the order the
        // views are laid out, not the order the fragments were added.
        ViewGroup holder = wall.getView().findViewById(R.id.infoWallCards);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++)
            for (Fragment card : wall.getChildFragmentManager().getFragments())
                if (card.getView() == holder.getChildAt(i)) tags.add(card.getTag());
        return tags;
    }

    @Test
    public void phoneInfoPageShowsTheListedCardsAndEachWorks() {
        startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        pass(500);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment wall = null;
        // If several InfoWallFragments were present, the last one would be used. The test needs at
        // least one once the page is shown.
        for (Fragment f : fm.getFragments()) if (f instanceof InfoWallFragment) wall = f;
        FragmentManager cards = wall.getChildFragmentManager();

        assertEquals(Arrays.asList("news", "faq", "about", "contact", "webcam", "twitter", "instagram", "footer"), cards(wall));

        // newest news row -> the item screen, marked as coming from the wall
        ((ViewGroup) cards.findFragmentByTag("news").getView().findViewById(R.id.list)).getChildAt(0).performClick();
        // The click must start NewsItemActivity with the first row's key n1 and source wall.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("n1", started.getStringExtra("key"));
        assertEquals("wall", started.getStringExtra("source"));

        ViewPager posts = cards.findFragmentByTag("instagram").getView().findViewById(R.id.viewPager);
        // The seeded data gives three posts, and the first page's caption comes from it.
        assertEquals(3, posts.getAdapter().getCount());
        assertEquals("Zonsondergang achter turbine 1", ((TextView) posts.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // contact opens its page over the wall; back pops to the wall
        cards.findFragmentByTag("contact").getView().findViewById(R.id.cardButton).performClick();
        pass(200);
        // The page is found by the PageBaseFragment class name, used as its tag. Its view must sit
        // inside the wall's infoWallPage container.
        Fragment page = fm.findFragmentByTag(PageBaseFragment.class.getName());
        ViewGroup content = page.getView().findViewById(R.id.pageContent);
        assertEquals("Contact", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(((ViewGroup) wall.getView().findViewById(R.id.infoWallPage)).indexOfChild(page.getView()) >= 0);
        // Back pops the page fragment and leaves the activity running with the wall visible.
        main.onBackPressed();
        pass(100);
        assertNull(fm.findFragmentByTag(PageBaseFragment.class.getName()));
        assertTrue(wall.isVisible() && !main.isFinishing());

        // a tag the app does not know gives no card
        FirebaseDatabase.getInstance().getReference("info/wall").setValue(Arrays.asList("faq", "poll", "footer"));
        pass(200);
        assertEquals(Arrays.asList("faq", "footer"), cards(wall));
    }
}
