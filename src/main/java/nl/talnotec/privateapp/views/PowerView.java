/*
 * Shows farm power output as an arc and as a number formatted in Dutch, with the arc capped at the
 * farm_capacity integer resource.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import java.text.NumberFormat;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.live.views.ArcProgress;

public class PowerView extends FrameLayout {

    private ViewHolder viewHolder;


    public PowerView(Context context) {
        super(context);
        init();
    }

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PowerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // inflate view
        inflate(getContext(), R.layout.view_power, this);

        viewHolder = new ViewHolder();
        // The arc starts at 5 before any data arrives.
        viewHolder.arcProgress.setProgress(5);

    }

    public void notifySizeChange(int height) {
    }

    public void setData(DataSnapshot data) {
        DLog.v("PowerView", "data: " + data);
        if (data.hasChild("power")) {
            // Read as a Long and widened to float. For example, 12345 is shown as "12.345" with
            // Dutch grouping.
            float mw = data.child("power").getValue(Long.class);

            NumberFormat f = NumberFormat.getInstance(new Locale("NL"));
            f.setGroupingUsed(true);
            f.setMaximumFractionDigits(0);
            // Clamped to farm_capacity and truncated to int. For example, with a capacity of 300,
            // a power of 350 fills the arc at 300, while the text still shows 350.
            viewHolder.arcProgress.setProgress((int) Math.min(mw, getResources().getInteger(R.integer.farm_capacity)));
            viewHolder.mw0.setText(f.format(mw));

        }
    }


    class ViewHolder {
        ArcProgress arcProgress;
        TextView mw0;

        public ViewHolder() {
            arcProgress = findViewById(R.id.powerProgress);
            mw0 = findViewById(R.id.mw0);
        }
    }
}
