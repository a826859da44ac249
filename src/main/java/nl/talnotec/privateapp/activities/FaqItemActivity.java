/*
 * Shows one FAQ entry. onCreate inflates the layout, looks up the views through ViewHolder, titles
 * the toolbar, runs the entry animations and calls loadUI. loadUI attaches a value listener to
 * faqs/<key>, where the key comes from the intent extras. Each data change clears the content
 * container and, when the snapshot has a content child, rebuilds it with a ContentBuilder titled
 * by the question. onDestroy detaches the listener and destroys the current builder.
 */
package nl.talnotec.privateapp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.ContentBuilder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;

public class FaqItemActivity extends AppActivity {

    /**
     * Kept so that onDestroy removes the same listener instance that loadUI added.
     */
    private CustomValueEventListener valueEventListener;
    /**
     * Non-null while the listener is attached; loadUI checks it so a repeated call does not add a
     * second listener.
     */
    DatabaseReference databaseRef;
    ViewHolder viewHolder;
    /**
     * Stays null until a snapshot with content arrives, and is replaced on every such update.
     */
    ContentBuilder contentBuilder;

    /**
     * The field initializers call findViewById when the holder is constructed, so it must be
     * created after setContentView or every view would be null.
     */
    class ViewHolder {

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        public ActionBar actionBar;
        LinearLayout contentContainer = findViewById(R.id.contentContainer);
        View background = findViewById(R.id.background);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set screen orientation according to whether the device is a tablet or not
        setScreenOrientation();

        setContentView(R.layout.activity_newsitem);

        viewHolder = new ViewHolder();

        // Set separately because it needs the toolbar the holder has already found.
        viewHolder.actionBar = loadActionbar(viewHolder.toolbar);
        viewHolder.actionBar.setTitle("FAQ");

        startEnterAnimations();
        loadUI();
    }


    public void startEnterAnimations() {
        // raise app bar
        viewHolder.appBarLayout.animate()
                .z(UnitUtility.toPx(8))
                .start();

        // fade in background
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        // Fades for 300 ms after a 300 ms delay, so the background is fully visible 600 ms after
        // the start.
        alpha.setStartOffset(300);
        viewHolder.background.startAnimation(alpha);
    }

    /**
     * contentBuilder is used without a null check, so this may only be called once content has
     * been built.
     */
    public void startLeaveAnimations()
    {
        viewHolder.appBarLayout.animate()
                .z(UnitUtility.toPx(0))
                .start();

        contentBuilder.startLeaveAnimations();
    }


    public void loadUI()
    {
        if (databaseRef == null) {
            // getExtras() is dereferenced directly, so the starting intent must carry the "key"
            // and "source" extras.
            String key = getIntent().getExtras().getString("key");
            String source = getIntent().getExtras().getString("source");

            // load question/answer info
            databaseRef = FB.root().child("faqs/"+key);
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // remove all views
                    viewHolder.contentContainer.removeAllViews();

                    // add new data
                    if (snapshot.hasChild("content"))
                    {
                        String title = snapshot.child("question").getValue(String.class);
                        // The feedback path reuses the snapshot key, so key "12" gives
                        // feedback/faqs/12; analytics gets the source passed by the caller.
                        contentBuilder = new ContentBuilder(FaqItemActivity.this)
                                .withTitle(title)
                                .withFeedback("feedback/faqs/" + snapshot.getKey())
                                .withAnalytics(source, "faqs", title)
                                .withFullscreenContainer(findViewById(R.id.fullscreenContainer), FaqItemActivity.this)
                                .build(snapshot.child("content"), viewHolder.contentContainer)
                                .startEnterAnimations();
                    }

                }
            };

            // The listener fires once with the current value and again on every later change,
            // until it is removed.
            databaseRef.addValueEventListener(valueEventListener);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove listener
        if (databaseRef != null)
        {
            databaseRef.removeEventListener(valueEventListener);
            // Clearing the reference lets a later loadUI call attach a listener again.
            databaseRef = null;
        }

        // content is only built once data with content has arrived
        if (contentBuilder != null)
        {
            contentBuilder.destroy();
        }
    }

}
