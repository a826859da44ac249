/*
 * Reuses the NewsItemActivity screen to show the about text stored at info/about. It overrides
 * only the title and loadUI, and works through the databaseRef, valueEventListener, viewHolder and
 * contentBuilder fields it inherits. Each update clears the container and rebuilds it from the
 * content child.
 */
package nl.talnotec.privateapp.activities;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ContentBuilder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

public class InformationActivity extends NewsItemActivity {

    @Override
    protected String getCustomTitle()
    {
        // The title comes from a string resource rather than from the data.
        return getString(R.string.buttonInformation);
    }

    @Override
    public void loadUI()
    {
        // Same guard as the parent: the listener is added once per reference.
        if (databaseRef == null) {

            // load about info
            databaseRef = FB.root().child("info/about");
            valueEventListener = new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // remove all views
                    viewHolder.contentContainer.removeAllViews();

                    // add new data
                    if (snapshot.hasChild("content"))
                    {
                        // The heading is read from "subject" instead of "question".
                        String title = snapshot.child("subject").getValue(String.class);
                        contentBuilder = new ContentBuilder(InformationActivity.this)
                                .withTitle(title)
                                .withFullscreenContainer(findViewById(R.id.fullscreenContainer), InformationActivity.this)
                                .withAnalytics("wall", "information", title)
                                .build(snapshot.child("content"), viewHolder.contentContainer)
                                .startEnterAnimations();
                    }

                }
            };

            databaseRef.addValueEventListener(valueEventListener);
        }

    }


}
