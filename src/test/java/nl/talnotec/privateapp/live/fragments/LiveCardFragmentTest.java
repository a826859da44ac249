/*
 * Robolectric test of the live card on the main screen at xhdpi with native graphics, so drawing
 * produces real pixels. After the backend starts and 1.5 s pass, it checks the seeded park values
 * in Dutch formatting and turbine 2's error in the header and on the map. It also checks the
 * sizing of a freshly measured LiveHeader and where a map circle sits, then draws the sharable
 * view into a bitmap to find the error colour. Finally it checks that a signed-in broadcast makes
 * the card read the park again, while a park update without a timestamp changes nothing.
 */
package nl.talnotec.privateapp.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.live.views.LiveHeader;
import nl.talnotec.privateapp.live.views.StatusCircle;

public class LiveCardFragmentTest extends AppTestBase {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheSeededParkInDutch() {
        startBackend();
        Robolectric.buildActivity(MainActivity.class).setup();
        pass(1500);
        LiveCardFragment.ViewHolder card = LiveCardFragment.getInstance().viewHolder;

        // The texts use Dutch grouping and decimal commas, such as 12.345 and 7,5 m/s next to 4
        // bft.
        assertEquals("12.345", text(card.powerView.findViewById(R.id.mw0)));
        assertEquals("4 bft\n7,5 m/s", text(card.windSpeedLabel));
        assertEquals("Oost", text(card.windDirection.getViewHolder().getValue()));
        // The test expects a 270-degree arrow rotation for the direction shown as Oost.
        assertEquals(270f, card.windDirection.getViewHolder().getIcon().getRotation(), 0);
        assertEquals("13  ℃", text(card.weatherView.getViewHolder().getTextView()));
        assertEquals(R.drawable.ic_weather10, shadowOf(card.weatherView.getViewHolder().getImageView().getDrawable()).getCreatedFromResId());
        assertEquals("5.000", text(card.households.getViewHolder().getValue()));
        assertEquals("0,8 kg/s", text(card.co2.getViewHolder().getValue()));
        // turbine 2 is circle 3 in both the header and the map
        assertEquals("storing", card.statusViewer.getViewHolder().getStatusCircles().get(2).getError());
        assertEquals("3", card.liveHeader.getStatusCircles().get(3).getText());
        assertEquals("storing", card.liveHeader.getStatusCircles().get(3).getError());

        // a header measured once already sizes its turbines for its width
        LiveHeader header = new LiveHeader(card.liveHeader.getContext());
        // Measured at 720 x 400 px. The expected width scales 221 of a 375-wide layout to 720:
        // round(424.32) = 424.
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(Math.round(221 / 375f * 720), header.getTurbines().get(0).getMeasuredWidth());

        // circle "1" sits at x 201 of the 500-wide map, scaled to the viewer's width
        assertEquals((int) (201 * card.statusViewer.getMeasuredWidth() / 500f), ((ViewGroup.MarginLayoutParams) card.statusViewer.getViewHolder().getStatusCircles().get(0).getLayoutParams()).leftMargin);

        // drawn into a bitmap as ShareUtils does, turbine 2's circles in the header and on the map
        // show the error colour
        View shared = card.getSharableView();
        // The bitmap takes the view's laid-out width and height. ARGB_8888 lets getPixel be
        // compared with the exact colour int.
        Bitmap bitmap = Bitmap.createBitmap(shared.getWidth(), shared.getHeight(), Bitmap.Config.ARGB_8888);
        shared.draw(new Canvas(bitmap));
        int errorColour = ContextCompat.getColor(shared.getContext(), R.color.turbineStatusError);
        for (StatusCircle circle : new StatusCircle[]{card.liveHeader.getStatusCircles().get(3), card.statusViewer.getViewHolder().getStatusCircles().get(2)}) {
            // A square as tall as the circle, from its top-left corner, is moved into the shared
            // view's coordinates so it can index the bitmap. The scan stops at the first pixel
            // that equals the error colour.
            Rect square = new Rect(0, 0, circle.getHeight(), circle.getHeight());
            ((ViewGroup) shared).offsetDescendantRectToMyCoords(circle, square);
            boolean shown = false;
            for (int x = square.left; x < square.right && !shown; x++) {
                for (int y = square.top; y < square.bottom && !shown; y++) {
                    shown = bitmap.getPixel(x, y) == errorColour;
                }
            }
            assertTrue("turbine 2's circle at " + square + " shows no error colour", shown);
        }

        // after a sign-in the card reads the park again
        ((TextView) card.powerView.findViewById(R.id.mw0)).setText("");
        LocalBroadcastManager.getInstance(shared.getContext()).sendBroadcast(new Intent(AuthUtility.INTENT_SIGNED_IN));
        pass(1500);
        assertEquals("12.345", text(card.powerView.findViewById(R.id.mw0)));

        // a park update without a timestamp changes nothing
        Map<String, Object> park = new HashMap<>();
        park.put("power", 999);
        // setValue replaces the whole park node with this one-key map.
        FirebaseDatabase.getInstance().getReference("live-data/park").setValue(park);
        pass(500);
        assertEquals("12.345", text(card.powerView.findViewById(R.id.mw0)));
    }
}
