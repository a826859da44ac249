// Stands in for MPAndroidChart's BarDataSet: a series of bars with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> mEntries;
    private int[] mColors = {Color.GRAY};
    private boolean mHighlightEnabled = true;
    private float mBarBorderWidth;

    /** The label is not shown here; the chart's users set the legend. */
    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
    }

    public void setColors(int... colors) { mColors = colors; }

    public void setColor(int color) { mColors = new int[]{color}; }

    /** Values are never written above the bars here. */
    public void setDrawValues(boolean enabled) { }

    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    public void setBarBorderWidth(float width) { mBarBorderWidth = width; }

    @Override public int getEntryCount() { return mEntries.size(); }

    @Override public BarEntry getEntryForIndex(int index) { return mEntries.get(index); }

    @Override public int getColor(int index) { return mColors[index % mColors.length]; }

    @Override public float getBarBorderWidth() { return mBarBorderWidth; }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
}
