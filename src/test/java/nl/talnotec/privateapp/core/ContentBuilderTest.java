/*
 * Robolectric tests for two things. The first is how ContentBuilder turns a JSON list of content
 * blocks, written to the database and read back, into child views of a LinearLayout. The second is
 * how the live card's help circle opens a dialog and stores the message typed into it. Both tests
 * build an InformationActivity first, so the views get an activity context. The second test also
 * starts the backend and makes sure a device id exists before the click, because the stored
 * feedback path ends in that id.
 */
package nl.talnotec.privateapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.InformationActivity;
import nl.talnotec.privateapp.views.LinkView;

public class ContentBuilderTest extends AppTestBase {

    @Test
    public void blocksFollowTheirRules() throws Exception {
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // The ten blocks are two texts and an image, then blocks missing their type, image url or
        // link url, a movie without a url, a movie with a url, a columns pair and a complete link.
        // The test expects views only for the first three, the columns block and the complete
        // link, so both movie blocks are skipped.
        FirebaseDatabase.getInstance().getReference("news/x/content").setValue(new JSONArray("["
                + "{type:'text',value:'a'}, {type:'image','image-url':'http://127.0.0.1/i.png'}, {type:'text',value:'b'},"
                + "{value:'no type'}, {type:'image'}, {type:'link',value:'no url'}, {type:'movie'},"
                + "{type:'movie',url:'https://video.example/1'}, {type:'columns',value:'L',value2:'R'},"
                + "{type:'link',url:'https://park.example',value:'site'}]"));
        LinearLayout c = new LinearLayout(screen);
        // withTitle adds the title as child 0, so block views start at index 1. The analytics
        // values are what the link click below logs.
        new ContentBuilder(screen).withTitle("T").withAnalytics("wall", "news", "T").build(read("news/x/content"), c);

        // title, a, image, b, columns, link: the rest is skipped
        assertEquals(6, c.getChildCount());
        assertEquals("a", ((TextView) c.getChildAt(1)).getText().toString());
        // The first text after the title has no top padding, while text that follows an image gets
        // 32 dp converted to px.
        assertEquals(0, c.getChildAt(1).getPaddingTop());
        assertEquals("b", ((TextView) c.getChildAt(3)).getText().toString());
        assertEquals(UnitUtility.toPx(32), c.getChildAt(3).getPaddingTop());
        LinearLayout row = (LinearLayout) c.getChildAt(4);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(2, row.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each column has width 0 and weight 1, so the two halves share the row equally.
            LinearLayout.LayoutParams half = (LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams();
            assertEquals(0, half.width);
            assertEquals(1f, half.weight, 0);
        }
        assertEquals("R", ((TextView) row.getChildAt(1)).getText().toString());

        // Clicking the link logs an analytics event. The test expects flow news/x, which is the
        // content path news/x/content without its last segment, and category news, the second
        // withAnalytics argument.
        c.getChildAt(5).performClick();
        assertTrue(c.getChildAt(5) instanceof LinkView);
        Bundle logged = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).params;
        assertEquals("news/x", logged.getString("flow"));
        assertEquals("news", logged.getString("item_category"));
    }

    @Test
    public void helpCircleOpensItsPageAndKeepsTheMessage() {
        startBackend();
        UUID.ensureAdvertisementID(Application.context, new UUID.UUIDListener() {});
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
        ViewGroup card = (ViewGroup) LayoutInflater.from(screen).inflate(R.layout.fragment_livecard, null);

        // The co2 view of an inflated live card acts as a help circle. Its dialog shows the title
        // and text in the container two levels above the feedback message field.
        card.findViewById(R.id.co2).performClick();
        pass(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.feedbackMessage);
        ViewGroup content = (ViewGroup) message.getParent().getParent();
        assertEquals("CO2", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("De CO2 die niet wordt uitgestoten doordat de stroom uit wind komt.", ((TextView) content.getChildAt(1)).getText().toString());

        // Only after dismissing is the typed text found under feedback/help-co2/<device id>,
        // stored as a one-entry map.
        message.setText("Duidelijk");
        dialog.dismiss();
        pass(100);
        assertEquals(Collections.singletonMap("message", "Duidelijk"), read("feedback/help-co2/" + UUID.get()).getValue());
    }
}
