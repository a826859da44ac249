/*
 * Shows live wind-farm readings in a fragment that keeps one cached instance and one view holder.
 * A Firebase value listener on "live-data" pushes the "park" and "turbine-status" values into the
 * holder's child views. A local sign-in broadcast rebuilds that listener. onResume attaches the
 * listener and registers the receiver, and onPause removes both, so updates arrive only while the
 * fragment is resumed. The listener writes to viewHolder fields directly, so onCreateView must
 * have built the holder before data arrives. databaseRefPark doubles as the "listener attached"
 * flag that setFirebaseEventListeners and removeFirebaseListeners share.
 */
package nl.talnotec.privateapp.live.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.DateUtils;
import nl.talnotec.privateapp.core.SharableView;
import nl.talnotec.privateapp.core.SharableViewHolder;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.live.views.LiveHeader;
import nl.talnotec.privateapp.live.views.StatusViewer;
import nl.talnotec.privateapp.live.views.WeatherView;
import nl.talnotec.privateapp.views.CircleDataView;
import nl.talnotec.privateapp.views.PowerView;

public class LiveCardFragment extends Fragment implements SharableView {


    /**
     * Single instance handed out by getInstance; being static, it and its holder outlive any one
     * view.
     */
    static LiveCardFragment fragment;
    public ViewHolder viewHolder;
    boolean scaleVisible = true;
    boolean hasBeenToggled = false;
    boolean interestGraphFetched = false;
    DatabaseReference databaseRefPark, databaseRefTurbines;
    CustomValueEventListener valueEventListenerPark, valueEventListenerTurbines;
    /**
     * Last "park" snapshot that carried a parseable timestamp; it is written on each such update.
     */
    DataSnapshot lastDataSnapshot = null;

    /**
     * Removing first is required: setFirebaseEventListeners does nothing while databaseRefPark is
     * still set, so without it the sign-in would not rebuild the listener.
     */
    private BroadcastReceiver mMessageReceiverAuth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeFirebaseListeners();
            setFirebaseEventListeners();

        }
    };



    public LiveCardFragment() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so its
     * holder and references carry over between uses.
     */
    public static LiveCardFragment getInstance() {
        if (fragment == null)
            fragment = new LiveCardFragment();

        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The header's animations are restarted each time the fragment comes back to the
        // foreground.
        if (viewHolder.liveHeader != null) viewHolder.liveHeader.restartAnimations();
        setFirebaseEventListeners();
        // Paired with the unregister in onPause, so the receiver is only registered while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverAuth, new IntentFilter(AuthUtility.INTENT_SIGNED_IN));
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFirebaseListeners();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverAuth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Reuses the holder from an earlier call in the same activity, so the same inflated layout
        // is returned instead of inflating again.
        if (viewHolder == null || viewHolder.view.getContext() != inflater.getContext()) {
            DLog.v("LCF", "load layout xml");
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_livecard, container, false));
        } else {
            DLog.v("LCF", "not null");
        }
        DLog.v("LCF", "setFirebaseEventListeners");
        // Hook for subclasses; it is empty here.
        loadUI();

        return viewHolder.view;

    }


    protected void loadUI() {

    }



    /**
     * Only attaches when databaseRefPark is null, so repeated onResume or broadcast calls cannot
     * stack duplicate listeners. It also adds a one-shot auth listener. That listener triggers
     * single reads on whichever references exist at callback time and then removes itself.
     */
    protected void setFirebaseEventListeners() {

        if (databaseRefPark == null) {
            // do not reload when already loaded


            // when auth becomes ready, reload data
            FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    // Null checks skip references cleared by removeFirebaseListeners before auth
                    // reported.
                    if (databaseRefPark != null)
                        databaseRefPark.addListenerForSingleValueEvent(valueEventListenerPark);

                    if (databaseRefTurbines != null)
                        databaseRefTurbines.addListenerForSingleValueEvent(valueEventListenerTurbines);

                    firebaseAuth.removeAuthStateListener(this);
                }
            });

            databaseRefPark = FB.root().child("live-data");


            valueEventListenerPark = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DLog.v("LCF", dataSnapshot.toString());
                    DataSnapshot park = dataSnapshot.child("park");
                    DataSnapshot turbineStatus = dataSnapshot.child("turbine-status");
                    // Without a park timestamp, the whole update is ignored, including turbine
                    // statuses.
                    if (park.hasChild("timestamp")) {
                        Date current = new Date();

                        Date timestamp = DateUtils.getFromString(park.child("timestamp").getValue(String.class));
                        if (timestamp != null) {
                            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(current.getTime() - timestamp.getTime());

                            // A missing "error" child is treated as "", the same as no error.
                            String error = park.hasChild("error") ? park.child("error").getValue(String.class) : "";

                            // show error if there is one
                            MainActivity mainActivity = (MainActivity) getActivity();
                            if (mainActivity != null) {
                                // Passing "" when there is no error lets MainActivity clear an
                                // error shown by an earlier update.
                                if (error != null && !error.equals(""))
                                    mainActivity.showError(error);
                                else
                                    mainActivity.showError("");
                            }

                            lastDataSnapshot = park;

                            // Uses the default locale. The same instance is reused, so each field
                            // sets its own fraction digits before formatting.
                            NumberFormat nf = NumberFormat.getNumberInstance();


                            if (park.hasChild("power"))
                                viewHolder.powerView.setData(park);


                            if (park.hasChild("windspeed")) {
                                nf.setMaximumFractionDigits(1);

                                // Rounds to one decimal. For example, 7.46 becomes 74.6, which
                                // rounds to 75, which gives 7.5.
                                float windspeed = Math.round(park.child("windspeed").getValue(Float.class) * 10f) / 10f;
                                viewHolder.windSpeedLabel.setText(
                                        UnitUtility.getBeaufortScale(windspeed) + " bft\n" +
                                                nf.format(windspeed) + " m/s");

                            }

                            if (park.hasChild("winddirection")) {
                                float angle = park.child("winddirection").getValue(Float.class);

                                // The second argument is the rounded angle plus 180. For example,
                                // 90.4 gives 270.
                                viewHolder.windDirection.setValue(UnitUtility.degToCompassFull(angle), Math.round(angle) + 180);
                            }


                            // Both nested paths must exist before the weather view is updated.
                            if (park.hasChild("weather/current/temperature") && park.hasChild("weather/current/weather/icon")) {
                                float temperature = park.child("weather/current/temperature").getValue(Float.class);
                                String icon = park.child("weather/current/weather/icon").getValue(String.class);

                                viewHolder.weatherView.setWeather(temperature, icon);

                            }

                            if (park.hasChild("households")) {
                                float value = park.child("households").getValue(Float.class);
                                // Households are shown as a whole number. For example, 1234.6 is
                                // formatted as 1,235 in an English locale.
                                nf.setMaximumFractionDigits(0);

                                viewHolder.households.setValue(nf.format(value));
                            }

                            if (park.hasChild("co2")) {
                                Float co2 = park.child("co2").getValue(Float.class);

                                // Formats with the default locale to one decimal. For example,
                                // 1.23 becomes "1.2 kg/s".
                                viewHolder.co2.setValue(String.format("%.1f", co2) + " kg/s");
                            }
                        }

                        // Ten null slots, so set(turbineNr) works for keys 0 to 9. A larger or negative
                        // key throws IndexOutOfBoundsException, and a non-numeric key throws
                        // NumberFormatException.
                        ArrayList<String> statuses = new ArrayList<>(Arrays.asList(new String[10]));
                        for (DataSnapshot dataSnapshotTurbine : turbineStatus.getChildren()) {
                            int turbineNr = Integer.parseInt(dataSnapshotTurbine.getKey());
                            // A turbine without an "rpm" child gets 0, and one without an "e"
                            // child gets a null error.
                            viewHolder.liveHeader.setRPM(turbineNr, dataSnapshotTurbine.hasChild("rpm") ? dataSnapshotTurbine.child("rpm").getValue(float.class) : 0);
                            viewHolder.liveHeader.setError(turbineNr, dataSnapshotTurbine.hasChild("e") ? dataSnapshotTurbine.child("e").getValue(String.class) : null);

                            // Slots are indexed by turbine number, and turbines absent from the
                            // snapshot keep a null entry.
                            statuses.set(turbineNr, dataSnapshotTurbine.hasChild("e") ? dataSnapshotTurbine.child("e").getValue(String.class) : null);

                        }

                        // The list handed over always has ten entries.
                        viewHolder.statusViewer.setTurbineStatuses(statuses);
                    }

                }
            };

            // A persistent listener: it fires once with the current data and again on every change
            // until it is removed.
            databaseRefPark.addValueEventListener(valueEventListenerPark);


        } else {
            DLog.v("LCF", "FirebaseEventListers were not null already");
        }
    }

    /**
     * Nulling the references lets the next setFirebaseEventListeners call attach a fresh listener.
     */
    protected void removeFirebaseListeners() {
        if (databaseRefPark != null) {
            databaseRefPark.removeEventListener(valueEventListenerPark);
            databaseRefTurbines = null;
            databaseRefPark = null;
        }
    }



    /**
     * Returns null until onCreateView has run.
     */
    @Override
    public SharableViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Looks up the child views once per inflation, so updates do not repeat findViewById.
     */
    public class ViewHolder implements SharableViewHolder{
        public LinearLayout view;
        public LiveHeader liveHeader;
        public ImageView map;
        public PowerView powerView;
        public CircleDataView windDirection;
        public CircleDataView households;
        public WeatherView weatherView;
        public CircleDataView fullload;
        public TextView windSpeedLabel;
        public CircleDataView co2;
        public StatusViewer statusViewer;

        public ViewHolder(View view) {
            // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
            this.view = (LinearLayout) view;
            this.liveHeader = view.findViewById(R.id.turbineHolders);
            this.windDirection = view.findViewById(R.id.windDirection);
            this.households = view.findViewById(R.id.households);
            this.fullload = view.findViewById(R.id.fullload);
            this.co2 = view.findViewById(R.id.co2);
            this.windSpeedLabel = view.findViewById(R.id.windSpeedLabel);
            this.powerView = view.findViewById(R.id.powerView);
            this.weatherView = view.findViewById(R.id.weatherView);
            this.statusViewer = view.findViewById(R.id.statusviewer);
        }

        @Override
        public View getSharableView() {
            return view;
        }
    }

}
