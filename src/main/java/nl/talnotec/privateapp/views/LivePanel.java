/*
 * A panel that inflates view_livepanel into itself and forwards live snapshots to the PowerView
 * inside it. It can also open the server's windytv page in a viewer app.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;

public class LivePanel extends RelativeLayout {

    private float windspeed;

    private ViewHolder viewHolder;


    public LivePanel(Context context) {
        super(context);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflation has to come before the ViewHolder is created, because the holder's findViewById
     * calls search the children just added.
     */
    public void init() {
        // inflate view
        inflate(getContext(), R.layout.view_livepanel, this);

        viewHolder = new ViewHolder();


    }

    /**
     * PowerView ignores snapshots that lack a "power" child.
     */
    public void setData(DataSnapshot data) {
        viewHolder.powerView.setData(data);
    }


    /**
     * Builds an ACTION_VIEW intent for SERVER_ADDRESS plus "/windytv" and starts it from the
     * panel's context.
     */
    protected void goToWindyTV() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Application.SERVER_ADDRESS + "/windytv"));
        getContext().startActivity(intent);
    }


    class ViewHolder{
        public PowerView powerView;
        public View background;

        public ViewHolder() {
            background = findViewById(R.id.background);
            powerView = findViewById(R.id.powerView);
        }
    }
}
