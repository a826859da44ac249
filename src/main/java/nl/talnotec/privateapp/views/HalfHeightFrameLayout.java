/*
 * A FrameLayout whose height is always forced to half its measured width, with an optional
 * listener that is told each new size after layout changes.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class HalfHeightFrameLayout extends FrameLayout {

    onSizeChangedListener listener;

    public HalfHeightFrameLayout(Context context) {
        super(context);
    }

    public HalfHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. For example, a width spec of 1080 gives an exact
        // height of 540.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.5), View.MeasureSpec.EXACTLY));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The listener is optional and is called after the framework has handled the change.
        if (listener != null)
            listener.onSizeChanged(w,h);
    }

    public void setOnMeasureListener(onSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface onSizeChangedListener {
        void onSizeChanged(int w, int h);
    }
}
