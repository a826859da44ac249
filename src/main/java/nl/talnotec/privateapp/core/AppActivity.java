/*
 * Base activity for the app's screens. setScreenOrientation locks the screen to portrait unless
 * the isTablet resource is true, and loadActionbar installs a toolbar as the support action bar,
 * with the up arrow shown by default. Tapping that arrow finishes the activity.
 */
package nl.talnotec.privateapp.core;

import android.content.pm.ActivityInfo;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import nl.talnotec.privateapp.R;

/**
 * Base of the app's screens: phone screens stay portrait, and the toolbar is the action bar.
 */
public class AppActivity extends AppCompatActivity {

    public void setScreenOrientation() {
        // isTablet is a boolean resource, so its value follows the resource qualifiers of the
        // device it runs on.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public ActionBar loadActionbar(Toolbar toolbar) {
        return loadActionbar(toolbar, true);
    }

    public ActionBar loadActionbar(Toolbar toolbar, boolean showHome) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(showHome);
        return actionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; finishing shows whatever activity lies beneath in the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
