/*
 * Turns history data into an MPAndroidChart bar chart and puts it in the chart builder's view
 * holder. The interface build() reads the actual and projected values for the builder's data type
 * and works out bar colours, labels and an optional rounded axis minimum. It then passes these
 * lists to the lower-level build(), which draws at once through performBuild() or, while an
 * animation window recorded in static fields is open, reposts itself through setDelayedBuild().
 * The block window and the manual flag are static, so every delegate instance, subclasses
 * included, shares them. The listener is told after ANIMATION_DURATION when animating, and at once
 * otherwise.
 */
package nl.talnotec.privateapp.history.core;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomBarChartRenderer;
import nl.talnotec.privateapp.core.DLog;

public class DefaultGraphDelegate implements GraphDelegate {

    Context context;

    OnChartValueSelectedListener highlightListener = null;
    /** The builder of the last production chart, whose holder a deferred build fills. */
    FirebaseChartBuilder builder;


    /**
     * Milliseconds used for the Y animation, for the block window that follows it, and for every
     * post delay in this class and its subclass.
     */
    public static final int ANIMATION_DURATION = 300;

    public DefaultGraphDelegate(Context context) {
        this.context = context;
    }


    /**
     * Builds one bar slot per key from startElement to startElement + maxElements - 1, with actual
     * values as bars and projected values as a second set. Chart creation is delegated to the
     * ten-argument build(), and the listener is notified in every case, also when that build was
     * deferred.
     */
    public void build(nl.talnotec.privateapp.core.HistoryData data, boolean shouldAnimateAlways, FirebaseChartBuilder builder, GraphDelegate.GraphDelegateListener listener) {
        this.builder = builder;

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        // One colour per slot; when data or its value map is null, no colour is assigned and the
        // entries keep Java's int default of 0.
        int[] colors = new int[builder.maxElements];
        ArrayList<String> labels = new ArrayList<>();
        HashMap<Integer, Float> dataArray = null;
        HashMap<Integer, Float> backgroundArray = null;
        if (data != null) {
            dataArray = data.getData(builder.dataType);
            backgroundArray = data.getProjectedData(builder.dataType);
        }
        // Stays 0 unless autoScale is on and at least one of the two maps has values; when both
        // have values, the minimum covers both.
        int yMin = 0;
        if (builder.autoScale) {
            if (dataArray != null && dataArray.size() > 0 && backgroundArray != null && backgroundArray.size() > 0) {
                // Rounds the smallest value, divided by divideFactor as the bars are, down to a
                // multiple of autoScalePrecision. For example, min 37.5 with precision 10 gives 30,
                // and min -12 gives -20.
                yMin = (int) Math.floor(Math.min(Collections.min(dataArray.values()), Collections.min(backgroundArray.values())) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (dataArray != null && dataArray.size() > 0) {
                // Only the actual values are non-empty here, so only they set the rounded minimum.
                yMin = (int) Math.floor(Collections.min(dataArray.values()) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (backgroundArray != null && backgroundArray.size() > 0) {
                yMin = (int) Math.floor(Collections.min(backgroundArray.values()) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            }

        }
        ArrayList<BarEntry> projectedBarEntries = new ArrayList<>();


        // Keys are absolute but x positions are relative to startElement; for example,
        // startElement 5 and maxElements 3 visit keys 5, 6 and 7 at x 0, 1 and 2.
        for (int i = builder.startElement; i < builder.startElement + builder.maxElements; i++) {
            float val = 0;
            if (data != null && dataArray != null && i - builder.startElement < builder.maxElements) {
                // A missing key leaves the value at 0, so every slot still gets a bar.
                if (dataArray.get(i) != null)
                    val = dataArray.get(i);

                // The largest key in the map, recomputed for each slot; it starts at 0, so a map
                // with only negative keys leaves it at 0.
                Integer highestIndex = 0;
                for (Map.Entry<Integer, Float> element : dataArray.entrySet()) {
                    if (element.getKey()> highestIndex)
                        highestIndex = element.getKey();
                }


                // Slots whose 1-based position is past the confirmed count get the unconfirmed
                // colour when hasUnconfirmedValues is set; with 12 slots and a count of 8,
                // positions 9 to 12 (x 8 to 11) are marked.
                colors[i - builder.startElement] =
                        (i - builder.startElement + 1 >
                                data.getConfirmedProductionCount() &&
                                builder.hasUnconfirmedValues) ?
                                builder.unconfirmedBarColor : builder.barColor;

                // When highlightLastBar is set, this replaces the colour just chosen for the slot
                // whose key equals the largest data key.
                colors[i - builder.startElement] =
                        (i==highestIndex && builder.highlightLastBar)?
                                builder.currentBarColor: colors[i - builder.startElement];

            }
            // Projected entries exist only for keys present in the projection map, so this list
            // can be shorter than the bar list and have gaps in x.
            if (backgroundArray != null && backgroundArray.get(i) != null) {
                projectedBarEntries.add(new BarEntry(i - builder.startElement, backgroundArray.get(i) / builder.divideFactor));

            }
            // Dividing by divideFactor here matches the division used for yMin, so the axis floor
            // and the bars share one scale.
            BarEntry barEntry = new BarEntry(i - builder.startElement, val/builder.divideFactor);
            barEntries.add(barEntry);

            // Label k pairs with bar k because both lists grow exactly once per slot, even though
            // the formatter gets the absolute key.
            labels.add(builder.namesFormatter.getName(i));
        }



        // A null result means the chart was deferred; the posted runnable fills the holder later
        // through the builder field.
        final BarLineChartBase chart = build(labels, barEntries, projectedBarEntries, colors, yMin, builder.maxValue, builder.yLabel, builder.legend, builder.highlightListener, shouldAnimateAlways);
        if (chart != null) {
            builder.viewHolder.barChart = (BarChart) chart;

            // Clearing the holder first keeps only the newest chart in it.
            builder.viewHolder.chartHolder.removeAllViews();
            builder.viewHolder.chartHolder.addView(chart);
        }

        // When animating, the callback waits for the animation length; it fires on the calling
        // thread's Looper.
        if (shouldAnimateAlways) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onFinishedLoading();
                }
            }, ANIMATION_DURATION);
        } else {
            if (listener != null)
                listener.onFinishedLoading();
        }

    }



    /**
     * Set only by block() and cleared on every call of the ten-argument build(); in this class
     * only isBlocked() reads it.
     */
    protected static boolean manuallyBlocked = false;
    /**
     * Epoch milliseconds until which build() defers, with 0 meaning never set; an animated
     * performBuild() writes it.
     */
    protected static long blockUntilTime = 0;


    /**
     * Within blockUntilTime, the call is retried after ANIMATION_DURATION and returns null.
     * Otherwise the chart is built at once.
     */
    public BarLineChartBase build(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, final ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, final int yMin, int yMax, String yLabel, final LinkedHashMap<String, Integer> legend, final OnChartValueSelectedListener highlightListener, final boolean shouldAnimateAlways) {
        // This clears a manual block without consulting it, so only blockUntilTime decides whether
        // to defer.
        manuallyBlocked = false;
        // For example, an animated build at t=1000 sets the window to 1300, so a call at t=1200 is
        // reposted to about t=1500, when it builds.
        if (blockUntilTime != 0 && System.currentTimeMillis() <= blockUntilTime) {
            this.setDelayedBuild(names, dataArrayList, backgroundDataArrayList,colors, yMin, yMax, yLabel, legend, highlightListener, shouldAnimateAlways, ANIMATION_DURATION);

        } else {
            return performBuild(names, dataArrayList, backgroundDataArrayList, colors, yMin, yMax, yLabel, legend, highlightListener, shouldAnimateAlways);
        }

        // Reached only on the deferred path.
        return null;
    }

    /**
     * Always creates and returns a new chart filled from the given lists, with no block check;
     * when animating, it opens the shared block window.
     */
    protected BarLineChartBase performBuild(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, int yMin, int yMax, String yLabel, final LinkedHashMap<String, Integer> legend, final OnChartValueSelectedListener highlightListener, final boolean shouldAnimateAlways) {

        final BarChart chart = new BarChart(context);
        chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The production set's label is "Productie"; its colours are applied per bar, in slot
        // order.
        final BarDataSet barDataSet = new BarDataSet(dataArrayList, "Productie");
        barDataSet.setColors(colors);

        barDataSet.setDrawValues(false);

        // Tap and drag highlighting, with the custom highlighter, is turned on only when a
        // listener is supplied.
        if (highlightListener != null) {
            chart.setHighlightPerTapEnabled(true);
            chart.setHighlightPerDragEnabled(true);
            chart.setOnChartValueSelectedListener(highlightListener);
            chart.setHighlighter(new CustomBarHighlighter(chart));
            barDataSet.setHighlightEnabled(true);
        }

        // Opvullen
        BarDataSet projectedBarDataSet = new BarDataSet(backgroundDataArrayList, "Prognose");
        // Projected bars get one fixed colour and a border, and cannot be highlighted.
        projectedBarDataSet.setColor(ContextCompat.getColor(context, R.color.barProjected));
        projectedBarDataSet.setDrawValues(false);
        projectedBarDataSet.setHighlightEnabled(false);
        projectedBarDataSet.setBarBorderWidth(1.3f);
        // In the chart data the projection set is index 0 and the production set is index 1.
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(projectedBarDataSet);
        sets.add(barDataSet);

        BarData data = new BarData(sets);

        // scale bars
        data.setBarWidth(0.6f);

        chart.getAxisRight().setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        // The rounded minimum from the caller, or 0 when auto-scaling found nothing.
        leftAxis.setAxisMinimum(yMin);
        leftAxis.setGridColor(ContextCompat.getColor(context, R.color.graphGridColor));
        leftAxis.setDrawAxisLine(context.getResources().getBoolean(R.bool.graphDrawAxisY));
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphGridColor));
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.graphAxisLabelColor));
        // A yMax of 0 leaves the maximum for the chart to compute.
        if (yMax != 0)
            leftAxis.setAxisMaximum(yMax);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.graphAxisLabelColor));
        xAxis.setDrawAxisLine(context.getResources().getBoolean(R.bool.graphDrawAxisX));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphGridColor));
        // Granularity 1 keeps axis labels on whole indices, so each label maps to exactly one
        // entry of names.
        xAxis.setGranularity(1f);
        // The formatter uses the x value as an index into names, which is why x starts at 0 for
        // the first slot.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(names));


        DLog.v("DGD", "names:" + names);


        // The legend is built from the map, not from the datasets; each value is a colour resource
        // id resolved through the context.
        List<LegendEntry> legendEntries = new ArrayList<LegendEntry>();
        if (legend != null) {
            for (Map.Entry<String, Integer> entry : legend.entrySet()) {
                LegendEntry legendEntry = new LegendEntry();
                legendEntry.label = entry.getKey();
                legendEntry.formColor = ContextCompat.getColor(context, entry.getValue());
                legendEntries.add(legendEntry);
            }
        }
        chart.setData(data);


        chart.setRenderer(new CustomBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        // Without a highlight listener the touch listener is cleared, so taps and drags on the
        // chart are not handled.
        if (highlightListener == null)
            chart.setOnTouchListener(null);
        chart.setDescription(null);
        // A null legend map leaves the legend on with an empty custom list, while an empty map
        // turns it off.
        chart.getLegend().setEnabled(legend == null || legend.size() > 0);
        chart.getLegend().setCustom(legendEntries);
        chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.graphLegendTextColor));


        // Only animated builds open the block window, which ends when the Y animation does.
        if (shouldAnimateAlways) {
            chart.animateY(ANIMATION_DURATION);
            blockUntilTime = System.currentTimeMillis() + ANIMATION_DURATION;
            DLog.v("Blocking", "set");

        }

        return chart;
    }



    /**
     * Runs build() again after timeToWait ms on the calling thread's Looper and puts the chart in
     * the builder's holder. If still blocked, it defers again.
     */
    public void setDelayedBuild(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, final ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, final int yMin, final int yMax, final String yLabel, final LinkedHashMap<String, Integer>  legend, final OnChartValueSelectedListener highlightListener, final boolean shouldAnimateAlways, long timeToWait) {
        // The parameters are final so the runnable can call build() again with the same lists; the
        // builder field is read only when the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BarLineChartBase chart = build(names, dataArrayList, backgroundDataArrayList, colors, yMin, yMax, yLabel, legend, highlightListener, shouldAnimateAlways);
                DLog.v("GraphD", "postDelayed");
                if (chart != null) {
                    // The chart goes to whichever builder the most recent build() set, which may
                    // differ from the one current when the build was deferred.
                    builder.viewHolder.barChart = (BarChart) chart;
                    builder.viewHolder.chartHolder.removeAllViews();
                    builder.viewHolder.chartHolder.addView(chart);
                }
            }
        }, timeToWait);
    }

    /**
     * True while a manual block is set or the animation window is still open.
     */
    public static boolean isBlocked() {
        return manuallyBlocked || (blockUntilTime != 0 && System.currentTimeMillis() <= blockUntilTime);
    }

    /**
     * Only sets the flag; the next call of the ten-argument build() clears it again.
     */
    public static void block() {
        manuallyBlocked = true;
    }
}
