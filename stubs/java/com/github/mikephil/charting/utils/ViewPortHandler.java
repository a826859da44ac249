// Stands in for MPAndroidChart's ViewPortHandler: the chart area inside the axes and the legend.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
