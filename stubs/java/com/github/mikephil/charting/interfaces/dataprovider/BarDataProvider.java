// Stands in for MPAndroidChart's BarDataProvider: what renderers and highlighters ask a bar chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointD;

public interface BarDataProvider {
    BarData getBarData();

    /** The bar's rectangle in pixels. */
    RectF getBarBounds(BarEntry e);

    /** A pixel point in chart values. */
    MPPointD getValuesByTouchPoint(float x, float y);
}
