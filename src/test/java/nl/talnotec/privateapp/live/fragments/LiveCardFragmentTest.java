package nl.talnotec.privateapp.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.MainActivity;

public class LiveCardFragmentTest extends AppTestBase {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheSeededParkInDutch() {
        startBackend();
        Robolectric.buildActivity(MainActivity.class).setup();
        pass(1500);
        LiveCardFragment.ViewHolder card = LiveCardFragment.getInstance().viewHolder;

        assertEquals("12.345", text(card.powerView.findViewById(R.id.mw0)));
        assertEquals("4 bft\n7,5 m/s", text(card.windSpeedLabel));
        assertEquals("Oost", text(card.windDirection.getViewHolder().getValue()));
        assertEquals(270f, card.windDirection.getViewHolder().getIcon().getRotation(), 0);
        assertEquals("13  ℃", text(card.weatherView.getViewHolder().getTextView()));
        assertEquals(R.drawable.ic_weather10, shadowOf(card.weatherView.getViewHolder().getImageView().getDrawable()).getCreatedFromResId());
        assertEquals("5.000", text(card.households.getViewHolder().getValue()));
        assertEquals("0,8 kg/s", text(card.co2.getViewHolder().getValue()));
        // turbine 2 is circle 3 in both the header and the map
        assertEquals("storing", card.statusViewer.getViewHolder().getStatusCircles().get(2).getError());
        assertEquals("3", card.liveHeader.getStatusCircles().get(3).getText());
        assertEquals("storing", card.liveHeader.getStatusCircles().get(3).getError());

        // a park update without a timestamp changes nothing
        Map<String, Object> park = new HashMap<>();
        park.put("power", 999);
        FirebaseDatabase.getInstance().getReference("live-data/park").setValue(park);
        pass(500);
        assertEquals("12.345", text(card.powerView.findViewById(R.id.mw0)));
    }
}
