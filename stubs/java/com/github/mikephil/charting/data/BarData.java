// Stands in for MPAndroidChart's BarData: the bar series of one chart, drawn in list order.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets;
    }

    /** In x units: 1 makes neighbouring bars touch. */
    public void setBarWidth(float width) { mBarWidth = width; }

    public float getBarWidth() { return mBarWidth; }

    public int getDataSetCount() { return mDataSets.size(); }

    public IBarDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }

    /** The series holding this very entry, or null. */
    public IBarDataSet getDataSetForEntry(Entry e) {
        for (IBarDataSet set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                if (set.getEntryForIndex(i) == e) return set;
        return null;
    }

    /** The highlighted series' entry at the highlight's x, or null. */
    public BarEntry getEntryForHighlight(Highlight h) {
        IBarDataSet set = mDataSets.get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == h.getX()) return set.getEntryForIndex(i);
        return null;
    }

    public float getXMin() { return bound(true, false); }

    public float getXMax() { return bound(true, true); }

    public float getYMin() { return bound(false, false); }

    public float getYMax() { return bound(false, true); }

    /** Smallest or largest x or y over all entries; 0 without entries. */
    private float bound(boolean x, boolean max) {
        Float result = null;
        for (IBarDataSet set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = x ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                if (result == null || (max ? v > result : v < result)) result = v;
            }
        return result == null ? 0f : result;
    }
}
