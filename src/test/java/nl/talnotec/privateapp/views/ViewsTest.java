/*
 * Robolectric tests that use views and helpers directly, outside any screen. They cover
 * notification posting, the wind forecast view, the turbine view's status dialog, the circle data
 * view's icon text, the live panel, the half-height frame layout and the flexible animations.
 * Views that need data get a snapshot written to the database and read back through snapshot.
 * Views that open dialogs get an InformationActivity as their context.
 */
package nl.talnotec.privateapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.InformationActivity;
import nl.talnotec.privateapp.core.FlexibleRotateAnimation;
import nl.talnotec.privateapp.core.FlexibleTranslateAnimation;
import nl.talnotec.privateapp.notifications.NotificationUtils;

/**
 * The public views and helpers no screen uses yet, each as a caller would use it.
 */
public class ViewsTest extends AppTestBase {

    /**
     * The Robolectric application context, used by the views that need no activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static DataSnapshot snapshot(String path, Map<String, Object> value) {
        // Writing and then reading the same path gives a real DataSnapshot to pass to setData.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        return read(path);
    }

    @Test
    public void notificationIsPostedOnTheDefaultChannel() {
        NotificationUtils utils = new NotificationUtils(context);
        // The shadow NotificationManager looks the notification up by id 7 below.
        utils.send(utils.getNotificationBuilder().setContentText("Turbine 3 draait weer").build(), 7);

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        // The channel must be DEFAULT_CHANNEL and the title the app_name string.
        assertEquals(NotificationUtils.DEFAULT_CHANNEL, notification.getChannelId());
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
    }

    @Test
    public void windDataViewShowsTomorrowsWind() {
        Locale.setDefault(new Locale("nl"));
        WindDataView view = new WindDataView(context);
        Map<String, Object> wind = new HashMap<>();
        // 7.46 m/s is force 4 and shows as 7,5 with one decimal. A direction of 45 is NO.
        wind.put("windSpeed", 7.46);
        wind.put("windDirection", 45);
        // Day offset 1 titles the view with tomorrow's Dutch weekday name. Offset 0, below, gives
        // vandaag.
        view.setData(1, snapshot("forecast/1", wind));

        assertEquals("NO 4", view.getViewHolder().getPrimaryWindSpeed().getText().toString());
        assertEquals("7,5 m/s", view.getViewHolder().getSecondaryWindSpeed().getText().toString());
        // For a 45-degree wind the icon is rotated 45 - 180 = -135 degrees.
        assertEquals(-135f, view.getViewHolder().getWindDirectionIcon().getRotation(), 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("nl")), view.getViewHolder().getTitle().getText().toString());

        // a missing value leaves the wind texts
        wind.remove("windSpeed");
        // Without windSpeed the earlier wind texts stay, but the title still follows the new
        // offset.
        view.setData(0, snapshot("forecast/0", wind));
        assertEquals("NO 4", view.getViewHolder().getPrimaryWindSpeed().getText().toString());
        assertEquals("vandaag", view.getViewHolder().getTitle().getText().toString());
    }

    @Test
    public void turbineViewOpensTheStatusDialogOnlyWhenATurbineIsNotOk() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        TurbineView turbine = new TurbineView(activity);
        // A new turbine opens no dialog on click. After setStatus with STATUS_FAILURE, a click
        // opens one.
        turbine.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        turbine.setStatus(TurbineView.STATUS_FAILURE, true);
        turbine.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void circleDataViewShowsItsIconText() {
        // Setting the circleIconText attribute shows that text and hides the icon image view.
        CircleDataView circle = new CircleDataView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.circleIconText, "kWh").build());
        assertEquals(View.GONE, circle.getViewHolder().getIcon().getVisibility());
        assertEquals("kWh", circle.getViewHolder().getIconText().getText().toString());
    }

    @Test
    public void livePanelShowsThePower() {
        LivePanel panel = new LivePanel(context);
        Map<String, Object> park = new HashMap<>();
        park.put("power", 1234);
        panel.setData(snapshot("live-data/park", park));
        // A power value of 1234 must appear grouped as 1.234 in the mw0 field.
        assertEquals("1.234", ((TextView) panel.findViewById(R.id.mw0)).getText().toString());
    }

    @Test
    public void halfHeightFrameLayoutIsHalfAsHighAsWide() {
        HalfHeightFrameLayout layout = new HalfHeightFrameLayout(context);
        // The width is fixed at 1080 and the height is unbounded, so the measured height of 540
        // comes only from halving the width.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(540, layout.getMeasuredHeight());
    }

    @Test
    public void flexibleAnimationsKeepTheirProgressWhenTheSpeedChanges() {
        // Moves from 0 to 100 px along x and not at all along y, over a base duration of 1000 ms.
        // At 300 ms the test expects an x translation of 30.
        FlexibleTranslateAnimation animation = new FlexibleTranslateAnimation(0, 0f, 0, 100f, 0, 0f, 0, 0f);
        animation.setBaseDuration(1000);
        animation.initialize(10, 10, 10, 10);
        animation.setStartTime(0);
        Transformation before = new Transformation();
        animation.getTransformation(300, before);

        // Doubling the speed must not make the animation jump: the transform at 300 ms stays
        // within 0.5 px of the value before.
        animation.setSpeed(2f);
        Transformation after = new Transformation();
        animation.getTransformation(300, after);

        float[] x = new float[9], y = new float[9];
        before.getMatrix().getValues(x);
        after.getMatrix().getValues(y);
        assertEquals(30f, x[2], 0.5f);
        assertEquals(x[2], y[2], 0.5f);

        // For the rotation, the first matrix row (the cosine and negative sine of the angle) must
        // match before and after the speed change.
        FlexibleRotateAnimation rotor = new FlexibleRotateAnimation();
        rotor.setBaseDuration(1000);
        rotor.initialize(10, 10, 10, 10);
        rotor.setStartTime(0);
        rotor.getTransformation(300, before);
        rotor.setSpeed(2f);
        rotor.getTransformation(300, after);
        before.getMatrix().getValues(x);
        after.getMatrix().getValues(y);
        assertEquals(x[0], y[0], 0.01f);
        assertEquals(x[1], y[1], 0.01f);
    }
}
