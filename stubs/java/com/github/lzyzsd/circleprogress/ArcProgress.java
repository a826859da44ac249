/*
 * Stand-in for the circleprogress library's ArcProgress (no registry serves it): a 270 degree arc
 * filled in proportion to progress / max. Only the members the app uses; "arc_max" comes from the
 * layout.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private Paint paint;
    private final RectF rect = new RectF();
    private int progress = 0;
    private int max = 100;

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int maxAttr = context.getResources().getIdentifier("arc_max", "attr", context.getPackageName());
        if (attrs != null && maxAttr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{maxAttr});
            max = values.getInt(0, max);
            values.recycle();
        }
        initPainters();
    }

    protected void initPainters() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }


    /**
     * Colours and stroke width are fixed here and no progress number is drawn, while the library's
     * ArcProgress reads these from its arc_ attributes and writes the progress text inside the
     * arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float start = 270 - ARC_ANGLE / 2;
        paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawArc(rect, start, ARC_ANGLE, false, paint);
        paint.setColor(Color.rgb(27, 122, 62));
        canvas.drawArc(rect, start, ARC_ANGLE * progress / max, false, paint);
    }
}
