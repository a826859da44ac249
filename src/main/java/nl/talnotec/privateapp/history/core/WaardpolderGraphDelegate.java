/*
 * Builds the same production chart as DefaultGraphDelegate, but colours each bar by comparing it
 * with the projection. buildWind() adds a second chart from data type 2, placed in the fragment's
 * chartHolderWind. build() repeats the parent's data gathering, auto-scaling and listener timing,
 * then goes through the parent's build(), so the shared animation block can defer it. buildWind()
 * skips the block check and the builder's divide factor and draws directly through performBuild()
 * with an empty legend. Its own animation still opens the shared block window for later build()
 * calls.
 */
package nl.talnotec.privateapp.history.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.history.fragments.GraphCardFragment;

public class WaardpolderGraphDelegate extends DefaultGraphDelegate {
    public WaardpolderGraphDelegate(Context context) {
        super(context);
    }

    @Override
    public void build(final nl.talnotec.privateapp.core.HistoryData data, final boolean shouldAnimateAlways, final FirebaseChartBuilder builder, final GraphDelegateListener listener) {
        // Stored so that, if the parent build defers, the posted runnable fills this builder's
        // holder.
        this.builder = builder;

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        int[] colors = new int[builder.maxElements];
        ArrayList<String> labels = new ArrayList<>();
        HashMap<Integer, Float> dataArray = null;
        HashMap<Integer, Float> backgroundArray = null;
        if (data != null) {
            dataArray = data.getData(builder.dataType);
            backgroundArray = data.getProjectedData(builder.dataType);
        }
        // Same rounding as the parent; for example, a minimum of 250 with divideFactor 10 and
        // precision 10 gives floor(2.5) * 10 = 20.
        int yMin = 0;
        if (builder.autoScale) {
            if (dataArray != null && dataArray.size() > 0 && backgroundArray != null && backgroundArray.size() > 0) {
                yMin = (int) Math.floor(Math.min(Collections.min(dataArray.values()), Collections.min(backgroundArray.values())) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (dataArray != null && dataArray.size() > 0) {
                yMin = (int) Math.floor(Collections.min(dataArray.values()) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (backgroundArray != null && backgroundArray.size() > 0) {
                yMin = (int) Math.floor(Collections.min(backgroundArray.values()) / builder.divideFactor / builder.autoScalePrecision) * builder.autoScalePrecision;
            }

        }
        ArrayList<BarEntry> projectedBarEntries = new ArrayList<>();


        // Walks maxElements keys from startElement, placing key startElement at x 0.
        for (int i = builder.startElement; i < builder.startElement + builder.maxElements; i++) {
            float val = 0;
            if (data != null && dataArray != null && i - builder.startElement < builder.maxElements) {
                if (dataArray.get(i) != null)
                    val = dataArray.get(i);

                Integer highestIndex = 0;
                for (Map.Entry<Integer, Float> element : dataArray.entrySet()) {
                    if (element.getKey() > highestIndex)
                        highestIndex = element.getKey();
                }


                // Base colour for the slot: the unconfirmed colour past the confirmed count when
                // hasUnconfirmedValues is set, otherwise barColor.
                colors[i - builder.startElement] =
                        (i - builder.startElement + 1 >
                                data.getConfirmedProductionCount() &&
                                builder.hasUnconfirmedValues) ?
                                builder.unconfirmedBarColor : builder.barColor;

            }
            if (backgroundArray != null && backgroundArray.get(i) != null) {
                // Both values are compared before division, on the same scale; actual 120 against
                // projection 100 gives currentBarColor, equal values keep the base colour, and a
                // missing actual value counts as 0.
                float valPrognose = backgroundArray.get(i);
                projectedBarEntries.add(new BarEntry(i - builder.startElement, valPrognose / builder.divideFactor));

                // bars above the projection get the highlight color
                if (val > valPrognose)
                    colors[i - builder.startElement] = builder.currentBarColor;
            }
            // The bar is added for every slot, with 0 when the key is absent.
            BarEntry barEntry = new BarEntry(i - builder.startElement, val / builder.divideFactor);
            barEntries.add(barEntry);

            labels.add(builder.namesFormatter.getName(i));
        }

        // Going through the inherited build() means an open animation window defers this chart,
        // and the result is then null.
        final BarLineChartBase chart = build(labels, barEntries, projectedBarEntries, colors, yMin, builder.maxValue, builder.yLabel, builder.legend, builder.highlightListener, shouldAnimateAlways);
        if (chart != null) {
            builder.viewHolder.barChart = (BarChart) chart;

            builder.viewHolder.chartHolder.removeAllViews();
            builder.viewHolder.chartHolder.addView(chart);
        }

        // The listener fires after the animation length when animating, otherwise at once, whether
        // or not the chart was deferred.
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
     * Builds a chart from data type 2 into the chartHolderWind holder, reusing the builder's
     * slots, colours, labels and maximum. It does not store the builder and is never deferred.
     */
    public void buildWind(final nl.talnotec.privateapp.core.HistoryData data, final boolean shouldAnimateAlways, final FirebaseChartBuilder builder, final GraphDelegateListener listener) {

        DLog.v(">>buildWind", "DefaultGraphDelegate.build()");

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        int[] colors = new int[builder.maxElements];
        ArrayList<String> labels = new ArrayList<>();
        HashMap<Integer, Float> dataArray = null;
        HashMap<Integer, Float> backgroundArray = null;
        // Fixed at 1, so these values reach the bars unscaled, and yMin below ignores
        // builder.divideFactor.
        float divideFactor = 1f;
        if (data != null) {
            // Always type 2, whatever builder.dataType is.
            dataArray = data.getData(2);
            backgroundArray = data.getProjectedData(2);
        }
        int yMin = 0;
        if (builder.autoScale) {
            if (dataArray != null && dataArray.size() > 0 && backgroundArray != null && backgroundArray.size() > 0) {
                Log.v("FCBProjection", backgroundArray.toString() + backgroundArray.size());
                // Rounding with no divide factor: a minimum of 7.3 with precision 5 gives
                // floor(1.46) * 5 = 5.
                yMin = (int) Math.floor(Math.min(Collections.min(dataArray.values()), Collections.min(backgroundArray.values())) / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (dataArray != null && dataArray.size() > 0) {

                DLog.v(">>FCB", "min: " + Collections.min(dataArray.values()) + " round:  " + Math.round(Collections.min(dataArray.values()) / builder.autoScalePrecision));
                yMin = (int) Math.floor(Collections.min(dataArray.values()) / builder.autoScalePrecision) * builder.autoScalePrecision;
            } else if (backgroundArray != null && backgroundArray.size() > 0) {
                yMin = (int) Math.floor(Collections.min(backgroundArray.values()) / builder.autoScalePrecision) * builder.autoScalePrecision;
            }

        }
        DLog.v(">>FCB", "yMIn: " + yMin);
        ArrayList<BarEntry> projectedBarEntries = new ArrayList<>();


        // Same slot walk as build(): keys from startElement, x from 0.
        for (int i = builder.startElement; i < builder.startElement + builder.maxElements; i++) {
            float val = 0;
            if (data != null && dataArray != null && i - builder.startElement < builder.maxElements) {
                if (dataArray.get(i) != null)
                    val = dataArray.get(i);


                DLog.v(">>FCBhistData", i + "=" + (val / divideFactor));

                Integer highestIndex = 0;
                for (Map.Entry<Integer, Float> element : dataArray.entrySet()) {
                    if (element.getKey() > highestIndex)
                        highestIndex = element.getKey();
                }


                // Only the confirmed or unconfirmed rule applies here; nothing compares with the
                // projection or highlights the last bar.
                colors[i - builder.startElement] =
                        (i - builder.startElement + 1 >
                                data.getConfirmedProductionCount() &&
                                builder.hasUnconfirmedValues) ?
                                builder.unconfirmedBarColor : builder.barColor;

            }
            // Projected bars are added for present keys only, and they do not change the bar
            // colours.
            if (backgroundArray != null && backgroundArray.get(i) != null) {
                float valPrognose = backgroundArray.get(i);
                projectedBarEntries.add(new BarEntry(i - builder.startElement, valPrognose / divideFactor));

            }
            BarEntry barEntry = new BarEntry(i - builder.startElement, val / divideFactor);

            barEntries.add(barEntry);

            labels.add(builder.namesFormatter.getName(i));
        }
        DLog.v(">>GCF", "5OK");

        // Calling performBuild() directly skips the block check; the empty legend map turns the
        // legend off, and an animated build still sets blockUntilTime for later build() calls.
        final BarLineChartBase chart = performBuild(labels, barEntries, projectedBarEntries, colors, yMin, builder.maxValue, builder.yLabel, new LinkedHashMap<String, Integer>(), builder.highlightListener, shouldAnimateAlways);
        // The cast needs builder.viewHolder to be a GraphCardFragment.ViewHolder, or a
        // ClassCastException is thrown; barChart and chartHolder are left untouched.
        if (chart != null) {
            DLog.v(">>GCF", "6OK");
            ((GraphCardFragment.ViewHolder)builder.viewHolder).barChartWind = chart;


            ((GraphCardFragment.ViewHolder)builder.viewHolder).chartHolderWind.removeAllViews();
            ((GraphCardFragment.ViewHolder)builder.viewHolder).chartHolderWind.addView(chart);

        } else {
            DLog.v(">>GCF", "7OK");
        }


        // The listener is notified with the same timing as build().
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


}
