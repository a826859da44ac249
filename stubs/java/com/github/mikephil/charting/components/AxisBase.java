// Stands in for MPAndroidChart's AxisBase: line, grid, labels and range of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public int mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    public boolean mDrawGridLines = true, mDrawAxisLine = true;
    /** the smallest x step between labels */
    public float mGranularity = 1f;
    /** null: taken from the data */
    public Float mAxisMinimum, mAxisMaximum;
    /** null: the value itself is the label */
    public IndexAxisValueFormatter mValueFormatter;

    public void setGridColor(int color) { mGridColor = color; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setGranularity(float granularity) { mGranularity = granularity; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public void setValueFormatter(IndexAxisValueFormatter formatter) { mValueFormatter = formatter; }
}
