// Stands in for MPAndroidChart's BarLineChartBase: a plain View that lays out the legend (top),
// the left axis and the x labels (bottom), has its renderer draw the data and reports taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.highlight.BarHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;

public abstract class BarLineChartBase extends View {
    protected BarData mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    protected final Legend mLegend = new Legend();
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected BarChartRenderer mRenderer;
    protected BarHighlighter mHighlighter;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mHighlightPerTap = true;
    /** the values at the edges of the content rect and the left axis step, set by calculate() */
    protected float mXMin, mXMax, mYMin, mYMax, mYStep;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberFormat mFormat = NumberFormat.getInstance();

    public BarLineChartBase(Context context) {
        super(context);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mFormat.setMaximumFractionDigits(2);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() { return mData; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    /** Not drawn by this stand-in. */
    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public ChartAnimator getAnimator() { return mAnimator; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public void setRenderer(BarChartRenderer renderer) { mRenderer = renderer; }

    public void setHighlighter(BarHighlighter highlighter) { mHighlighter = highlighter; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mSelectionListener = listener; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }

    // This stand-in has no dragging, zooming, description or animation.
    public void setHighlightPerDragEnabled(boolean enabled) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDescription(Description description) { }

    public void animateY(int durationMillis) { invalidate(); }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        return new MPPointD(mXMin + (x - c.left) / c.width() * (mXMax - mXMin),
                mYMin + (c.bottom - y) / c.height() * (mYMax - mYMin));
    }

    protected float getPixelX(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mXMin) / (mXMax - mXMin) * c.width();
    }

    protected float getPixelY(float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - mYMin) / (mYMax - mYMin) * c.height();
    }

    /**
     * One slot per x; y from the left axis' minimum and maximum, or else from 0 and the data with
     * the top rounded up to a plain step (1, 2 or 5 times a power of ten, about five steps).
     */
    protected void calculate() {
        float pad = mPaint.getTextSize() / 2;
        mXMin = mData.getXMin() - 0.5f;
        mXMax = mData.getXMax() + 0.5f;
        mYMin = mAxisLeft.mAxisMinimum != null ? mAxisLeft.mAxisMinimum : Math.min(0, mData.getYMin());
        if (mAxisLeft.mAxisMaximum != null) {
            mYMax = Math.max(mAxisLeft.mAxisMaximum, mYMin + 1);
            mYStep = (mYMax - mYMin) / 5;
        } else {
            float range = mData.getYMax() - mYMin;
            if (range <= 0) range = 1;
            double raw = range / 5, power = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / power;
            mYStep = (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * power);
            mYMax = mYMin + (float) Math.ceil(range / mYStep) * mYStep;
        }
        float left = pad;
        if (mAxisLeft.mEnabled)
            for (int i = 0; i <= yStepCount(); i++)
                left = Math.max(left, mPaint.measureText(mFormat.format(mYMin + i * mYStep)) + 2 * pad);
        mViewPortHandler.getContentRect().set(left, drawLegend(null) + pad, getWidth() - pad,
                getHeight() - (mXAxis.mEnabled ? mPaint.getTextSize() + 2 * pad : pad));
    }

    private int yStepCount() { return Math.round((mYMax - mYMin) / mYStep); }

    /** Lays the legend out in rows from the top, draws it when c is given; returns its height. */
    private float drawLegend(Canvas c) {
        if (!mLegend.mEnabled || mLegend.mEntries.isEmpty()) return 0;
        float text = mPaint.getTextSize(), pad = text / 2, x = pad, y = pad;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (LegendEntry e : mLegend.mEntries) {
            float width = text + mPaint.measureText(e.label) + 3 * pad;
            if (x > pad && x + width > getWidth()) {
                x = pad;
                y += text + pad;
            }
            if (c != null) {
                mPaint.setColor(e.formColor);
                c.drawRect(x, y, x + text, y + text, mPaint);
                mPaint.setColor(mLegend.mTextColor);
                c.drawText(e.label, x + text + pad, y + text * 0.85f, mPaint);
            }
            x += width;
        }
        return y + text;
    }

    private String xLabel(float x) {
        return mXAxis.mValueFormatter != null ? mXAxis.mValueFormatter.getFormattedValue(x) : mFormat.format(x);
    }

    private void line(Canvas canvas, int color, float x1, float y1, float x2, float y2) {
        mPaint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    /** Legend, left axis with grid and labels, x labels (no x grid), then the bars. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        calculate();
        RectF c = mViewPortHandler.getContentRect();
        float text = mPaint.getTextSize(), pad = text / 2;
        drawLegend(canvas);
        if (mAxisLeft.mEnabled) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= yStepCount(); i++) {
                float value = mYMin + i * mYStep, y = getPixelY(value);
                if (mAxisLeft.mDrawGridLines) line(canvas, mAxisLeft.mGridColor, c.left, y, c.right, y);
                mPaint.setColor(mAxisLeft.mTextColor);
                canvas.drawText(mFormat.format(value), c.left - pad, y + text / 3, mPaint);
            }
            if (mAxisLeft.mDrawAxisLine) line(canvas, mAxisLeft.mAxisLineColor, c.left, c.top, c.left, c.bottom);
        }
        if (mXAxis.mEnabled) {
            // one label per granularity step, or fewer where they would overlap
            float from = mData.getXMin(), to = mData.getXMax(), step = mXAxis.mGranularity, widest = 0;
            for (float x = from; x <= to; x += step) widest = Math.max(widest, mPaint.measureText(xLabel(x)));
            step *= (float) Math.max(1, Math.ceil((widest + pad) / (getPixelX(from + step) - getPixelX(from))));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(mXAxis.mTextColor);
            for (float x = from; x <= to; x += step) canvas.drawText(xLabel(x), getPixelX(x), c.bottom + pad + text, mPaint);
            if (mXAxis.mDrawAxisLine) line(canvas, mXAxis.mAxisLineColor, c.left, c.bottom, c.right, c.bottom);
        }
        mRenderer.drawData(canvas);
    }

    /** A tap (on release) picks the bar under it through the highlighter and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !mHighlightPerTap || mSelectionListener == null) return super.onTouchEvent(event);
        // Each release here reports the bar under it again, with no highlight drawn; the library
        // instead draws the highlight and clears it, calling onNothingSelected, when the same bar
        // is tapped a second time.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            calculate();
            Highlight h = mHighlighter.getHighlight(event.getX(), event.getY());
            if (h == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(mData.getEntryForHighlight(h), h);
        }
        return true;
    }
}
