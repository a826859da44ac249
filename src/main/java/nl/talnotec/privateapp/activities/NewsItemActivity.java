/*
 * Opens one news item and keeps its screen in step with the database. onCreate sets the
 * orientation, inflates the layout, builds the view holder, installs the toolbar with the news
 * title, starts the entry animations and then attaches a listener to "news/<key>". Each database
 * change clears the content container and, if the item has a "content" child, builds it again with
 * a ContentBuilder. That builder gets the item's subject as title, a feedback path under
 * "feedback/news/", the "source" extra for analytics, and the fullscreen container. onDestroy
 * detaches the listener and destroys the last builder.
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

/**
 * Shows one news item from "news/<key>" (intent extras "key" and "source"), kept in sync with
 * the database.
 */
public class NewsItemActivity extends AppActivity {

    /**
     * The one listener attached to databaseRef, kept so that onDestroy can remove this same
     * instance.
     */
    CustomValueEventListener valueEventListener;
    DatabaseReference databaseRef;
    ViewHolder viewHolder;
    ContentBuilder contentBuilder;

    /**
     * Create only after setContentView: the fields look up their views.
     */
    class ViewHolder {

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        /**
         * Not looked up like the other fields: onCreate fills it from loadActionbar, because the
         * action bar exists only after the toolbar has been installed.
         */
        public ActionBar actionBar;
        LinearLayout contentContainer = findViewById(R.id.contentContainer);
        View background = findViewById(R.id.background);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenOrientation();

        setContentView(R.layout.activity_newsitem);

        viewHolder = new ViewHolder();

        // Needs the holder from the line above, since the toolbar comes from it; the title can
        // only be set on the bar that loadActionbar returns.
        viewHolder.actionBar = loadActionbar(viewHolder.toolbar);
        viewHolder.actionBar.setTitle(getCustomTitle());

        startEnterAnimations();
        loadUI();
    }

    /**
     * Protected so a subclass can give the screen another title without changing onCreate.
     */
    protected String getCustomTitle() {
        return getString(R.string.newsTitle);
    }

    public void startEnterAnimations() {
        // raise app bar
        viewHolder.appBarLayout.animate()
                .z(UnitUtility.toPx(8))
                .start();

        // fade in background
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        // The background goes from fully transparent to opaque over 300 ms, starting 300 ms after
        // the call, so it is fully shown 600 ms after the screen opens.
        alpha.setDuration(300);
        alpha.setStartOffset(300);
        viewHolder.background.startAnimation(alpha);
    }

    public void loadUI() {
        // A non-null reference means a listener is already attached, so a second call adds no
        // second one; onDestroy sets it back to null.
        if (databaseRef == null) {
            // Needs an intent with extras. The key forms the path: key "abc" reads "news/abc".
            String key = getIntent().getExtras().getString("key");
            final String source = getIntent().getExtras().getString("source");

            databaseRef = FB.root().child("news/" + key);
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Cleared on every change so the new content replaces the old rather than
                    // being added below it; a snapshot without "content" leaves the container
                    // empty.
                    viewHolder.contentContainer.removeAllViews();

                    if (snapshot.hasChild("content")) {
                        String title = snapshot.child("subject").getValue(String.class);
                        // Replaced on each change that has content; the field holds only the
                        // newest builder, which is the one onDestroy destroys.
                        contentBuilder = new ContentBuilder(NewsItemActivity.this)
                                .withTitle(title)
                                .withFeedback("feedback/news/" + snapshot.getKey())
                                .withAnalytics(source, "news", title)
                                .withFullscreenContainer(findViewById(R.id.fullscreenContainer), NewsItemActivity.this)
                                .build(snapshot.child("content"), viewHolder.contentContainer)
                                .startEnterAnimations();
                    }
                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
            databaseRef = null;
        }

        // Still null when no snapshot with content has arrived.
        if (contentBuilder != null) {
            contentBuilder.destroy();
        }
    }
}
