package nl.talnotec.privateapp.activities;

import androidx.viewpager.widget.ViewPager;

import nl.talnotec.privateapp.core.AppActivity;

/**
 * Keeps how far the live page has scrolled (0 to 1), which sets the app bar's shadow.
 */
public abstract class BaseMainActivity extends AppActivity implements ViewPager.PageTransformer {

    protected float shadowScrollState = 0;

    public void setShadowScrollState(float shadowScrollState) {
        this.shadowScrollState = shadowScrollState;
    }
}
