/*
 * A rotor image that starts spinning at constant speed on its first status update. It places
 * itself at fractional coordinates scaled by a given width and opens a turbine-status dialog on
 * tap, but only when the last update flagged some turbine as not OK.
 */
package nl.talnotec.privateapp.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AlertDialogContentBuilder;

public class TurbineView extends ImageView implements View.OnClickListener {
    public static final int STATUS_OK = 0;
    public static final int STATUS_MAXIMUM_POWER = 1;
    public static final int STATUS_CLIMATOLOGICAL = 2;
    public static final int STATUS_FAILURE = 3;

    /**
     * Position as fractions of the width passed to setSize; both x and y are scaled by width.
     */
    float x,y;
    int status = STATUS_OK;
    /**
     * Set by setStatus; it decides whether a tap opens the dialog.
     */
    boolean anyTurbineNotOK = false;

    private Context context;
    private Drawable drawable;
    private ObjectAnimator imageViewObjectAnimator;

    public TurbineView(Context context) {
        super(context);
        init(context);
    }

    public TurbineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TurbineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        drawable = ContextCompat.getDrawable(context, R.drawable.rotor);
        // MULTIPLY tints the rotor drawable with the default turbine colour.
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.turbine_default), PorterDuff.Mode.MULTIPLY);

        setImageDrawable(drawable);


        setOnClickListener(this);


        // Animates this view's rotation property from 0 to 360 degrees.
        imageViewObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);


        // One full turn every 20 seconds at constant speed, repeating until cancelled.
        imageViewObjectAnimator.setDuration(20*1000);
        imageViewObjectAnimator.setInterpolator(new LinearInterpolator());
        imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);


    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setStatus(int status, boolean anyTurbineNotOK) {
        this.status = status;
        this.anyTurbineNotOK = anyTurbineNotOK;
        // The first status update starts the rotation; later ones leave it turning. status itself
        // is not used for drawing here.
        if (!imageViewObjectAnimator.isStarted()) imageViewObjectAnimator.start();
    }

    /**
     * Cancelling leaves the rotor at its current angle. The next setStatus starts it again,
     * because isStarted is false after a cancel.
     */
    public void stopRotating() {
        imageViewObjectAnimator.cancel();
    }

    public void setSize(int width) {
        setSize(width, 0, 0);
    }

    /**
     * The rotor is sized at width/30. For example, width 900 gives a 30 px square, and x = 0.5
     * gives a left margin of 450 plus offsetX.
     */
    public void setSize(int width, int offsetY, int offsetX) {
        int size = width / 30;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.leftMargin = (int) (x * width) + offsetX;
        layoutParams.topMargin = (int) (y * width) + offsetY;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless the latest setStatus call reported some turbine as not OK.
        if (anyTurbineNotOK) {
            new AlertDialogContentBuilder(getContext(), "turbine-status", "Turbine status")
                    .withDefaultAnalytics();
        }
    }


}
