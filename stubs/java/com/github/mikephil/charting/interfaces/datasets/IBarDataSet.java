// Stands in for MPAndroidChart's IBarDataSet: what renderers and highlighters read from a bar series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the bar at index; the colours repeat when there are fewer than bars. */
    int getColor(int index);

    float getBarBorderWidth();

    boolean isHighlightEnabled();
}
