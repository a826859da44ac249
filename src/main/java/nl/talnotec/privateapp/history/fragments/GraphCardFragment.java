/*
 * Drives a history card that shows a bar chart of production for day, month, year or total
 * periods, plus four summary circles. Period and navigation clicks go through onClick into
 * setActivePeriod or setTimeDelta, which change the inherited period and offset fields and then
 * rebuild through buildGraph. For the year period a chart builder is created against a Firebase
 * path derived from the offset, and setCircleValues listens on the same path to fill the
 * production, full-load, CO2 and household values. Each old listener is removed before its
 * replacement is attached, and onPause clears the park reference.
 */
package nl.talnotec.privateapp.history.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.text.NumberFormat;
import java.util.LinkedHashMap;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.HistoryData;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;
import nl.talnotec.privateapp.views.CircleDataView;

public class GraphCardFragment extends BaseGraphCardFragment {

    private DatabaseReference databaseRefPark;
    private CustomValueEventListener valueEventListenerPark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadUI(){
        super.loadUI();
        // Makes this fragment the click handler for the buttons this subclass adds, so their
        // clicks reach onClick below.
        viewHolder.dayButton.setOnClickListener(this);
        viewHolder.totalButton.setOnClickListener(this);
        viewHolder.back.setOnClickListener(this);
        viewHolder.forward.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFirebaseListeners();
    }

    @Override
    public void resetAllButtons() {
        super.resetAllButtons();
        // Restores the idle text and background colors of the two extra buttons. The parent casts
        // require each button to sit directly inside a LinearLayout; otherwise a
        // ClassCastException is thrown.
        viewHolder.dayButton.setTextColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.graphButtonTextColor));
        viewHolder.totalButton.setTextColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.graphButtonTextColor));
        ((LinearLayout) viewHolder.dayButton.getParent()).setBackgroundColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.graphButtonBackground));
        ((LinearLayout) viewHolder.totalButton.getParent()).setBackgroundColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.graphButtonBackground));
    }


    @Override
    protected void buildGraph() {
        String itemId = "";
        // Periods 1 and 4 mark their button and build their own graph here. Periods 2 and 3 only
        // set the logged item id and leave the rest to the superclass. Any other value logs an
        // empty id.
        switch(currentPeriod){
            case 1: itemId = "day"; setButtonActive(viewHolder.dayButton); buildDayGraph(); break;
            case 2: itemId = "month"; break;
            case 3: itemId = "year"; break;
            case 4: itemId = "total"; setButtonActive(viewHolder.totalButton); buildTotalGraph(); break;
        }
        // The log runs before super.buildGraph, so every rebuild records the selected period,
        // including rebuilds started by back or forward.
        FBLog.e("select_content", "content_type", "historyPeriod", "item_id", itemId);
        super.buildGraph();
    }

    /**
     * Maps label text to a color resource id. LinkedHashMap keeps insertion order, so the legend
     * shows production, then projection, then production above projection.
     */
    public LinkedHashMap<String, Integer> buildLegend(){
        LinkedHashMap<String,Integer> legend = new LinkedHashMap();
        legend.put(getContext().getString(R.string.legendProduction), R.color.barDefault);
        legend.put(getContext().getString(R.string.legendProjection), R.color.barProjected);
        legend.put(getContext().getString(R.string.legendProductionHigherThenProjection), R.color.barCurrent);
        return legend;
    }

    @Override
    public void buildYearGraph() {
        // cancel old firebaseChartBuilder
        if(firebaseChartBuilder!=null) firebaseChartBuilder.removeListener();

        // Twelve elements starting at 1 give one bar per month. Type 3 fixes the maximum at 100
        // and turns on autoscale with 10. Type 1 values are divided by the divide_factor_year
        // resource; other types are divided by 1. The last bar is highlighted only when the
        // resource flag is set and timeDelta is 0, which is the newest year.
        firebaseChartBuilder = getFirebaseChartBuilder(getContext(), BaseFirebaseChartBuilder.Type.Year)
                .setActiveReferenceHolder(activeReferenceHolder)
                .setViewHolder(viewHolder)
                .setChartTitle(FirebaseChartBuilder.Companion.getChartTitleYear(getContext(), timeDelta))
                .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), BaseFirebaseChartBuilder.Type.Year))
                .setFirebaseUrl(FirebaseChartBuilder.getFirebaseUrlYear(timeDelta))
                .setDataType(currentType)
                .setHighlightLastBar( getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0 )
                .setMaxElements(12)
                .setStartElement(1)
                .setMaxValue(currentType == 3 ? 100 : yearGraphMaxValue)
                .setDivideFactor(currentType == 1 ? getResources().getInteger(R.integer.divide_factor_year) : 1)
                .setNamesFormatter(new BaseFirebaseChartBuilder.YearNamesFormatter())
                .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                .setLegend(buildLegend())
                .setAutoscale(currentType == 3, 10)
                .setButtonStatusListener(this)
                .setHighlightListener(this)

                .buildWithAnimation();

        // The circles read the same year path as the chart, so they describe the year that is
        // currently plotted.
        setCircleValues(FirebaseChartBuilder.getFirebaseUrlYear(timeDelta));
    }

    @Override
    public void setCircleValues(String firebaseUrl){
        // cleanup possible old firebaseRef
        if(databaseRef != null) {
            // Removes the listener from the old reference before the field is overwritten. Without
            // this, every rebuild would leave one more listener updating the circles.
            databaseRef.removeEventListener(valueEventListener);
        }

        final int farmCapacity = getResources().getInteger(R.integer.farm_capacity);

        databaseRef = FB.get(firebaseUrl);
        valueEventListener = new CustomValueEventListener(){
            @Override
            public void onDataChange (DataSnapshot dataSnapshot){
                // A null parse result leaves the circles showing their previous values.
                HistoryData historyData = HistoryData.parse(dataSnapshot);

                if (historyData != null) {
                    NumberFormat nf = NumberFormat.getNumberInstance();

                    // Production is multiplied by 1000 and passed with the unit Wh. The 1000L
                    // literal keeps the multiplication from being done in int arithmetic.
                    Pair<String, String> valueAndUnit = UnitUtility.getValueAndUnit(historyData.totalProduction * 1000L, 1, "Wh", true);
                    viewHolder.circleProduction.setValue(valueAndUnit.first + " " + valueAndUnit.second);

                    // Dividing by 1f forces float division, so an integral total of 2500 over a
                    // capacity of 1000 yields 2.5 rather than 2. A zero capacity gives Infinity or
                    // NaN instead of an exception.
                    float fullLoad = historyData.totalProduction / 1f / farmCapacity ;
                    // One NumberFormat is reused, so this one-digit limit applies to both full
                    // load and CO2; the later change to zero digits applies only to households.
                    // Output follows the default locale, so the decimal separator may be a comma.
                    nf.setMaximumFractionDigits(1);
                    viewHolder.circleFullload.setValue(nf.format(fullLoad));

                    viewHolder.circleCo2.setValue(nf.format(historyData.co2) + " ton");

                    nf.setMaximumFractionDigits(0);
                    viewHolder.circleHouseholds.setValue( nf.format(historyData.households));

                }
            }
        };

        // addValueEventListener keeps firing on every change at this path until it is removed, so
        // the circles update live.
        databaseRef.addValueEventListener(valueEventListener);
    }


    /**
     * Called from onPause. It clears only the park reference field and leaves databaseRef and the
     * chart builder as they are.
     */
    protected void removeFirebaseListeners(){
        if(databaseRefPark!=null) {
            databaseRefPark = null;
        }
    }


    /**
     * Both buttons get the primary text color whatever the argument is; only their enabled state
     * follows the flag.
     */
    protected void dayAndTotalButtonEnabled(boolean enabled){
        viewHolder.dayButton.setEnabled(enabled);
        viewHolder.dayButton.setTextColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.colorPrimary));
        viewHolder.totalButton.setEnabled(enabled);
        viewHolder.totalButton.setTextColor(ContextCompat.getColor(GraphCardFragment.this.getContext(), R.color.colorPrimary));
    }


    protected void setTimeDelta(int delta){
        // Stops moving forward past the present: offset 0 is the current period and negative
        // values look back. For example, back gives -1 and full forward opacity; forward returns
        // to 0 and dims the arrow; a further forward is ignored. The check only looks at 0, so a
        // positive step larger than the gap could pass it, but onClick only passes -1 or 1.
        if(timeDelta == 0 && delta > 0) return;

        timeDelta += delta;
        buildGraph();

        if(timeDelta == 0) viewHolder.forward.setAlpha(0.5f);
        else viewHolder.forward.setAlpha(1f);


    }

    @Override
    public void setActivePeriod(int period){
        // Resets the offset before calling super, so the new period opens on its current range.
        // Forward is dimmed because it cannot advance from 0.
        timeDelta = 0;
        viewHolder.forward.setAlpha(0.5f);
        super.setActivePeriod(period);
    }


    @Override
    public void onClick(View v) {
        // The superclass handles its own views first. Each period button here also resets the data
        // type to 1 after switching period.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                setTimeDelta(-1);
                break;
            case R.id.forward:
                setTimeDelta(1);
                break;
            case R.id.buttonDay: setActivePeriod(1); setActiveType(1); break;
            case R.id.buttonTotal: setActivePeriod(4); setActiveType(1); break;
            case R.id.buttonMonth: setActivePeriod(2); setActiveType(1); break;
            case R.id.buttonYear: setActivePeriod(3); setActiveType(1); break;
        }
    }







    /**
     * Holds the card's view lookups. findViewById yields null for any id missing from the inflated
     * layout, and such a field then fails on first use.
     */
    public static class ViewHolder extends BaseGraphCardFragment.BaseViewHolder {

        TextView dayButton;
        TextView totalButton;
        TextView availabilityButton;


        public CircleDataView circleProduction;
        public CircleDataView circleFullload;
        public CircleDataView circleHouseholds;
        public CircleDataView circleCo2;
        public RelativeLayout highlightedValueContainerView;
        public TextView highlightedValueTextView;
        public BarLineChartBase barChartWind;
        public LinearLayout chartHolderWind;

        ImageView back;
        ImageView forward;

        public ViewHolder(View v) {
            super(v);
            dayButton = v.findViewById(R.id.buttonDay);
            totalButton = v.findViewById(R.id.buttonTotal);

            circleProduction = v.findViewById(R.id.production);
            circleFullload = v.findViewById(R.id.fullload);
            circleHouseholds = v.findViewById(R.id.households);
            circleCo2 = v.findViewById(R.id.co2);

            highlightedValueContainerView = v.findViewById(R.id.highlightedValue);
            highlightedValueTextView = v.findViewById(R.id.highlightedValueText);
            chartHolderWind = v.findViewById(R.id.chartHolderWind);
            back = v.findViewById(R.id.back);
            forward = v.findViewById(R.id.forward);
        }
    }


}
