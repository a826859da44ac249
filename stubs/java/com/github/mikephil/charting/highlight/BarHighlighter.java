// Stands in for MPAndroidChart's BarHighlighter: finds the bar under a touch point.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointD;

public class BarHighlighter {
    protected final BarDataProvider mChart;

    public BarHighlighter(BarDataProvider chart) {
        mChart = chart;
    }

    /**
     * The bar whose width holds the touched x, from the topmost series that allows highlighting;
     * null when there is none.
     */
    public Highlight getHighlight(float x, float y) {
        MPPointD touch = getValsForTouch(x, y);
        BarData data = mChart.getBarData();
        for (int i = data.getDataSetCount() - 1; i >= 0; i--) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (Math.abs(e.getX() - touch.x) <= data.getBarWidth() / 2)
                    return new Highlight(e.getX(), i);
            }
        }
        return null;
    }

    /** The touch point in chart values. */
    protected MPPointD getValsForTouch(float x, float y) {
        return mChart.getValuesByTouchPoint(x, y);
    }
}
