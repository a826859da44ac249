/*
 * Drives one history card through the fragment lifecycle. onResume registers for renewed keys and
 * calls buildGraph, and onPause undoes both. buildGraph picks a build method from currentPeriod,
 * and each one ends in buildPeriodGraph. That method configures a FirebaseChartBuilder sharing
 * this fragment's ActiveReferenceHolder, then points the circles at the same path. currentPeriod,
 * timeDelta and currentType are the state the build methods read, so change them before calling
 * buildGraph.
 */
package nl.talnotec.privateapp.history.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.LinkedHashMap;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ActiveReferenceHolder;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.SharableView;
import nl.talnotec.privateapp.core.SharableViewHolder;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;

/**
 * The history card: period buttons, the production and wind charts, the summary circles and the
 * tapped bar's value. It builds the month chart; GraphCardFragment adds the year chart, the day and
 * total buttons, time navigation and the circles. The listeners live while the card is resumed.
 */
public abstract class BaseGraphCardFragment extends Fragment implements View.OnClickListener,
        BaseFirebaseChartBuilder.ButtonStatusListener, OnChartValueSelectedListener, SharableView {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    static GraphCardFragment fragment;
    /**
     * Assigned in onCreateView; every method that touches views needs it set.
     */
    protected GraphCardFragment.ViewHolder viewHolder;
    // 1 day, 2 month, 3 year, 4 total
    protected int currentPeriod = 3;
    // periods back from the current one (0 or less)
    protected int timeDelta = 0;
    // data type of the charts (1 production)
    protected int currentType = 1;
    // 0 leaves the top of the year chart to the data
    protected int yearGraphMaxValue = 0;
    /**
     * The builder of the chart on screen, replaced on every buildPeriodGraph; onValueSelected
     * reads its divideFactor.
     */
    protected FirebaseChartBuilder firebaseChartBuilder;
    /**
     * One holder for every builder this fragment makes, so clearing it through any builder drops
     * whichever chart listener is attached.
     */
    protected ActiveReferenceHolder activeReferenceHolder = new ActiveReferenceHolder();
    // the circles' path and listener
    protected DatabaseReference databaseRef;
    /**
     * Paired with databaseRef; removeListeners detaches it from that reference.
     */
    protected CustomValueEventListener valueEventListener;

    /**
     * One shared instance, created on first use.
     */
    public static GraphCardFragment getInstance() {
        if (fragment == null)
            fragment = new GraphCardFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder must exist before loadUI, which wires its buttons.
        viewHolder = new GraphCardFragment.ViewHolder(inflater.inflate(R.layout.fragment_graphcard, container, false));
        loadUI();
        return viewHolder.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a renewed key only triggers a rebuild
        // while the card is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newKeyReceiver, new IntentFilter(CryptoUtils.INTENT_NEW_KEY));
        // Reattaches the listeners that onPause removed.
        buildGraph();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newKeyReceiver);
        // Detaches both the chart listener and the circles' listener.
        removeListeners();
    }

    /**
     * A renewed key (at sign-in or after a bad decryption) rebuilds the charts with it.
     */
    private final BroadcastReceiver newKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the current period, type and delta with the new key.
            buildGraph();
        }
    };

    @Override
    public void onDestroyView() {
        // a chart that finished fading after onPause may have attached again
        removeListeners();
        super.onDestroyView();
    }

    private void removeListeners() {
        // removeListener clears the shared holder, so repeating it is harmless.
        if (firebaseChartBuilder != null) firebaseChartBuilder.removeListener();
        if (databaseRef != null) databaseRef.removeEventListener(valueEventListener);
        // Clearing the reference makes a second call skip the circles, e.g. onDestroyView after
        // onPause.
        databaseRef = null;
    }

    public void loadUI() {
        // Only the month and year buttons are wired at this level.
        viewHolder.monthButton.setOnClickListener(this);
        viewHolder.yearButton.setOnClickListener(this);
    }

    public void resetAllButtons() {
        // Only these two buttons are reset here.
        for (TextView button : new TextView[]{viewHolder.monthButton, viewHolder.yearButton}) {
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.graphButtonTextColor));
            ((LinearLayout) button.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graphButtonBackground));
        }
    }

    public void setButtonActive(TextView button) {
        // Resetting first leaves exactly one of them marked active.
        resetAllButtons();
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        ((LinearLayout) button.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Builds the month and year periods; GraphCardFragment builds day and total before calling
     * this. A rebuild hides the tapped value.
     */
    protected void buildGraph() {
        // The bars are about to change, so a previously tapped value would be stale.
        viewHolder.highlightedValueContainerView.setVisibility(View.GONE);
        // Periods 1 (day) and 4 (total) match no case and do nothing here.
        switch (currentPeriod) {
            case 2: setButtonActive(viewHolder.monthButton); buildMonthGraph(); break;
            case 3: setButtonActive(viewHolder.yearButton); buildYearGraph(); break;
        }
    }

    public void buildDayGraph() {
        // Day chart: 24 bars for hours 0..23, with no division (divideFactor 1).
        buildPeriodGraph(BaseFirebaseChartBuilder.Type.Day, FirebaseChartBuilder.Companion.getChartTitleDay(getContext(), timeDelta),
                FirebaseChartBuilder.getFirebaseUrlDay(timeDelta), 0, 24, 1, new BaseFirebaseChartBuilder.DayNamesFormatter());
    }

    public void buildMonthGraph() {
        // The calendar is moved by timeDelta months so that getActualMaximum counts the days of
        // the month shown. With timeDelta -1 in March this gives February, so 28 or 29 bars from
        // day 1.
        Calendar calendar = FirebaseChartBuilder.getCalendar();
        calendar.add(Calendar.MONTH, timeDelta);
        buildPeriodGraph(BaseFirebaseChartBuilder.Type.Month, FirebaseChartBuilder.Companion.getChartTitleMonth(getContext(), timeDelta),
                FirebaseChartBuilder.getFirebaseUrlMonth(timeDelta), 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                getResources().getInteger(R.integer.divide_factor_year), new BaseFirebaseChartBuilder.MonthNamesFormatter());
    }

    public abstract void buildYearGraph();

    /** The last 8 years up to this one. */
    public void buildTotalGraph() {
        // Eight bars ending at this year: if the current year is Y, startElement Y - 7 gives bars
        // Y-7 .. Y.
        buildPeriodGraph(BaseFirebaseChartBuilder.Type.Total, FirebaseChartBuilder.Companion.getChartTitleTotal(),
                FirebaseChartBuilder.getFirebaseUrlTotal(), FirebaseChartBuilder.getCalendar().get(Calendar.YEAR) - 7, 8,
                getResources().getInteger(R.integer.divide_factor_year), new BaseFirebaseChartBuilder.TotalNamesFormatter());
    }

    /**
     * As GraphCardFragment.buildYearGraph, for another period: bars startElement ..
     * startElement + maxElements - 1 of url, production divided by divideFactor; the circles show
     * the same path.
     */
    private void buildPeriodGraph(BaseFirebaseChartBuilder.Type type, String title, String url, int startElement, int maxElements,
                                  int divideFactor, BaseFirebaseChartBuilder.NamesFormatter namesFormatter) {
        // buildWithAnimation does not clear the holder, so without this the old chart's listener
        // would keep drawing until the new one is built.
        if (firebaseChartBuilder != null) firebaseChartBuilder.removeListener();

        // Percentages (type 3) get a fixed top of 100 and an axis starting at a multiple of 10,
        // and only production (type 1) is divided. The last bar is highlighted only for the
        // current period (timeDelta 0) and only when the resource allows it. buildWithAnimation
        // only sets the animate flag and returns the builder; it attaches no listener itself.
        firebaseChartBuilder = getFirebaseChartBuilder(getContext(), type)
                .setActiveReferenceHolder(activeReferenceHolder)
                .setViewHolder(viewHolder)
                .setChartTitle(title)
                .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), type))
                .setFirebaseUrl(url)
                .setDataType(currentType)
                .setHighlightLastBar(getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0)
                .setMaxElements(maxElements)
                .setStartElement(startElement)
                .setMaxValue(currentType == 3 ? 100 : 0)
                .setDivideFactor(currentType == 1 ? divideFactor : 1)
                .setNamesFormatter(namesFormatter)
                .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                .setLegend(buildLegend())
                .setAutoscale(currentType == 3, 10)
                .setButtonStatusListener(this)
                .setHighlightListener(this)
                .buildWithAnimation();

        // The circles read the same period path as the chart.
        setCircleValues(url);
    }

    public abstract LinkedHashMap<String, Integer> buildLegend();

    /** Shows the totals of the period at firebaseUrl in the circles. */
    public abstract void setCircleValues(String firebaseUrl);

    /**
     * Unlike setActiveType, this rebuilds even when the period is unchanged.
     */
    public void setActivePeriod(int period) {
        currentPeriod = period;
        buildGraph();
    }

    /** Rebuilds only when the type changes. */
    public void setActiveType(int type) {
        // Skips detaching and reattaching the listeners when nothing changes.
        if (type == currentType) return;
        currentType = type;
        buildGraph();
    }

    public FirebaseChartBuilder getFirebaseChartBuilder(Context context, BaseFirebaseChartBuilder.Type type) {
        // Overriding this lets a subclass supply its own builder.
        return new FirebaseChartBuilder(context, type);
    }

    /** The buttons are handled by GraphCardFragment. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        // The builder calls this with false when it attaches and with true after each data change.
        // The day and total buttons come from GraphCardFragment.ViewHolder.
        viewHolder.dayButton.setEnabled(enabled);
        viewHolder.monthButton.setEnabled(enabled);
        viewHolder.yearButton.setEnabled(enabled);
        viewHolder.totalButton.setEnabled(enabled);
    }

    /**
     * Shows the tapped bar's value: wind speed in m/s for the wind chart (it shares this listener),
     * otherwise the production with its unit (the bars hold it divided by divideFactor).
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        String text;
        // An entry belongs to the wind chart when that chart's data has a data set holding it; the
        // wind chart may be absent.
        if (viewHolder.barChartWind != null && viewHolder.barChartWind.getData().getDataSetForEntry(e) != null) {
            text = UnitUtility.getValueWithUnit(e.getY(), 1, FirebaseChartBuilder.getYLabel(2));
        } else if (currentType == 1) {
            // The bar value times divideFactor gives kWh, and times 1000 gives Wh as a long. For
            // example, bar 2.5 with divideFactor 1000 gives 2,500,000 Wh, from which UnitUtility
            // returns a number and a unit, joined here by a space.
            Pair<String, String> valueAndUnit = UnitUtility.getValueAndUnit((long) (e.getY() * firebaseChartBuilder.divideFactor * 1000), 1, "Wh", true);
            text = valueAndUnit.first + " " + valueAndUnit.second;
        } else {
            // Other types use their own labels: m/s for wind or % for percentages.
            text = UnitUtility.getValueWithUnit(e.getY(), 1, FirebaseChartBuilder.getYLabel(currentType));
        }
        viewHolder.highlightedValueTextView.setText(text);
        viewHolder.highlightedValueContainerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected() {
        // Deselecting a bar hides the value shown by onValueSelected.
        viewHolder.highlightedValueContainerView.setVisibility(View.GONE);
    }

    @Override
    public SharableViewHolder getViewHolder() {
        // The card's full view holder is what gets shared.
        return viewHolder;
    }

    /**
     * Looks up the card's common views once in the inflated layout; GraphCardFragment.ViewHolder
     * extends it with more.
     */
    public static class BaseViewHolder implements SharableViewHolder {
        public View view;
        public BarChart barChart;
        public LinearLayout chartHolder;
        public TextView chartTitle;
        public TextView yLabel;
        public TextView noDataAvailable;
        public TextView monthButton;
        public TextView yearButton;

        public BaseViewHolder(View v) {
            view = v;
            chartHolder = v.findViewById(R.id.chartHolder);
            chartTitle = v.findViewById(R.id.chartTitle);
            yLabel = v.findViewById(R.id.yLabel);
            noDataAvailable = v.findViewById(R.id.noDataAvailable);
            monthButton = v.findViewById(R.id.buttonMonth);
            yearButton = v.findViewById(R.id.buttonYear);
        }

        @Override
        public View getSharableView() {
            // The whole card view is shared, not only the chart.
            return view;
        }
    }
}
