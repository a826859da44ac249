/*
 * Robolectric tests of the history graph card on the main screen, run against the backend from
 * AppTestBase. open can sign in before the activity is built, then returns the card's view holder.
 * bars reads the production bar set from the chart, and seededYear reads the expected monthly
 * values straight from stubs/seed.json. The tests follow the card as its period buttons and
 * back/forward arrows replace the FirebaseChartBuilder and its path. They also check that a wrong
 * AES key is logged, a new key is requested, and the chart is rebuilt with the seeded values.
 */
package nl.talnotec.privateapp.history.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;
import nl.talnotec.privateapp.views.CircleDataView;

public class GraphCardFragmentTest extends AppTestBase {

    /**
     * Today's date, year and month for the expected titles and paths are taken in this zone.
     */
    private static final ZoneId AMS = ZoneId.of("Europe/Amsterdam");
    /**
     * Set by open; bars and the builder checks read the card through it.
     */
    private GraphCardFragment card;

    /** The phone's main screen, signed in first so the app holds the backend's key. */
    private GraphCardFragment.ViewHolder open(boolean signIn) {
        // The backend runs before sign-in and before the activity is built, so both find it.
        startBackend();
        if (signIn) {
            AuthUtility.signIn();
            waitFor(AuthUtility::isSignedIn, 10000);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        card = GraphCardFragment.getInstance();
        return card.viewHolder;
    }

    /** The production bars (set 1; set 0 is the projection behind them). */
    private float[] bars() {
        // Returns null until the card has a bar chart, which the first wait in
        // dayMonthAndTotalLoadTheirOwnPaths polls for.
        if (card.viewHolder.barChart == null) return null;
        IBarDataSet set = card.viewHolder.barChart.getData().getDataSetByIndex(1);
        float[] v = new float[set.getEntryCount()];
        for (int i = 0; i < v.length; i++) v[i] = set.getEntryForIndex(i).getY();
        return v;
    }

    /** Seeded months 1..12 of a year node, in kWh / divide_factor_year. */
    private static float[] seededYear(String node) throws Exception {
        // Reads the seed file from the working directory. A year node may keep its data under
        // _encrypt, which is unwrapped here.
        JSONObject year = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json"))))
                .getJSONObject("history").getJSONObject("year").getJSONObject(node);
        JSONObject produced = (year.has("_encrypt") ? year.getJSONObject("_encrypt") : year).getJSONObject("energy-produced");
        float[] v = new float[12];
        // Months are keys 1 to 12, and each value is divided by 1000 to compare with the bars.
        for (int i = 0; i < 12; i++) v[i] = (float) produced.getDouble(String.valueOf(i + 1)) / 1000;
        return v;
    }

    private static String text(CircleDataView circle) {
        return circle.getViewHolder().getValue().getText().toString();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void yearChartShowsDecryptedYearAndMovesInTime() throws Exception {
        GraphCardFragment.ViewHolder v = open(true);
        // Node names as they appear in the seed file, for the current and the previous year.
        float[] now = seededYear("{year:0}"), prev = seededYear("{year:-1}");
        String year = String.valueOf(LocalDate.now(AMS).getYear());

        // Waits until the bars match and the CO2 circle no longer shows its "-" placeholder, so
        // the circles are filled too.
        waitFor(() -> Arrays.equals(now, bars()) && !"-".equals(text(v.circleCo2)), 5000);
        assertArrayEquals(now, bars(), 0);
        assertEquals(year, text(v.chartTitle));
        assertEquals(View.GONE, v.noDataAvailable.getVisibility());
        assertEquals("61,9 GWh", text(v.circleProduction));
        assertEquals("2.864,8", text(v.circleFullload));
        assertEquals("21.338", text(v.circleHouseholds));
        assertEquals("25.371 ton", text(v.circleCo2));

        sleep(400);
        v.back.performClick();
        // Back moves one year earlier. The bars, the title and the production circle all follow.
        waitFor(() -> Arrays.equals(prev, bars()) && "63,3 GWh".equals(text(v.circleProduction)), 5000);
        assertArrayEquals(prev, bars(), 0);
        assertEquals(String.valueOf(Integer.parseInt(year) - 1), text(v.chartTitle));
        assertEquals("63,3 GWh", text(v.circleProduction));

        sleep(400);
        v.forward.performClick();
        waitFor(() -> Arrays.equals(now, bars()), 5000);
        assertArrayEquals(now, bars(), 0);
        assertEquals(year, text(v.chartTitle));

        // already at the current year: nothing is rebuilt
        sleep(400);
        // Keeps the current builder. A forward click at the current year must leave this same
        // instance in place.
        FirebaseChartBuilder builder = card.firebaseChartBuilder;
        v.forward.performClick();
        pass(1000);
        assertSame(builder, card.firebaseChartBuilder);
        assertArrayEquals(now, bars(), 0);
        assertEquals(year, text(v.chartTitle));
    }

    @Test
    public void dayMonthAndTotalLoadTheirOwnPaths() {
        GraphCardFragment.ViewHolder v = open(true);
        waitFor(() -> bars() != null, 5000);
        LocalDate today = LocalDate.now(AMS);
        // button, path, bars, a bar and its seeded value (/ divide factor), production circle
        Object[][] periods = {
                {v.dayButton, "history/day/" + today, 24, 0, 6067f, "157,6 MWh"},
                {v.monthButton, "history/month/" + YearMonth.now(AMS), YearMonth.now(AMS).lengthOfMonth(), 0, 137.322f, "3,9 GWh"},
                {v.totalButton, "history/total", 8, 7, 61879.49f, "476,2 GWh"}};
        // For each row: click the button, wait for the bar count and production text, then check
        // the builder's path and one bar's value. Day has 24 bars, month has one per day of the
        // current month, and total has 8, with the last bar (index 7) checked.
        for (Object[] p : periods) {
            sleep(400);
            ((View) p[0]).performClick();
            waitFor(() -> bars().length == (int) p[2] && p[5].equals(text(v.circleProduction)), 5000);
            assertEquals(p[1], card.firebaseChartBuilder.firebaseUrl);
            assertEquals(p[2], bars().length);
            assertEquals((float) p[4], bars()[(int) p[3]], 0.001f);
            assertEquals(p[5], text(v.circleProduction));
        }
    }

    @Test
    public void wrongKeyIsLoggedRenewedAndTheChartRebuilt() throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        // A 5-byte key is not a valid AES key length, so decrypting with it fails. This test does
        // not sign in.
        Application.setAESkey(b64.encodeToString(new byte[16]), b64.encodeToString(new byte[5]));
        open(false);
        float[] now = seededYear("{year:0}");

        // The longer 15 s limit covers the failure log, the key request and the rebuild with the
        // renewed key.
        waitFor(() -> decryptLogs() > 0 && Arrays.equals(now, bars()), 15000);
        assertTrue(decryptLogs() > 0);
        assertTrue(backend.keyRequests() > 0);
        assertArrayEquals(now, bars(), 0);
    }

    private long decryptLogs() {
        return new ArrayList<>(backend.logs).stream().filter(l -> "decrypt".equals(l.optString("action"))).count();
    }
}
