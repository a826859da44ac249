// Stands in for MPAndroidChart's BarChart: bars from 0 (or the axis minimum) to each entry's y.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.BarHighlighter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase implements BarDataProvider {

    public BarChart(Context context) {
        super(context);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mHighlighter = new BarHighlighter(this);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public RectF getBarBounds(BarEntry e) {
        // MPAndroidChart fills a RectF passed to it and bases bars at 0, while this stub returns a
        // new RectF and bases bars at mYMin when that is positive.
        float half = mData.getBarWidth() / 2, base = Math.max(0, mYMin);
        return new RectF(getPixelX(e.getX() - half), getPixelY(Math.max(e.getY(), base)),
                getPixelX(e.getX() + half), getPixelY(Math.min(e.getY(), base)));
    }
}
