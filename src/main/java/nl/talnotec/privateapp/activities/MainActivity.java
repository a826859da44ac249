/*
 * Main screen, whose layout is chosen from the isTablet and isPort resource booleans. Tablet
 * portrait places the history page and the info wall side by side, tablet landscape shows live,
 * history and info fragments together, and a phone uses a ViewPager with tabs. A buffered
 * connection listener shows or hides the offline message. The app bar elevation follows the
 * selected page and the inherited shadowScrollState. transformPage logs which page is in view, and
 * the AES key is cleared when the activity truly finishes.
 */
package nl.talnotec.privateapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.MainViewPagerAdapter;
import nl.talnotec.privateapp.core.MyContextWrapper;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.ShareUtils;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.BaseFB;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.history.fragments.HistoryPageFragment;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;
import nl.talnotec.privateapp.info.fragments.PageBaseFragment;
import nl.talnotec.privateapp.live.fragments.LivePageFragment;

public class MainActivity extends BaseMainActivity implements ViewPager.OnPageChangeListener {

    ViewHolder viewHolder;
    /**
     * Created only once, so a repeated loadUI call reuses the existing adapter.
     */
    private MainViewPagerAdapter mainViewPagerAdapter;

    private static final String PAGE_LIVE = "live";
    private static final String PAGE_HISTORY = "history";
    private static final String PAGE_WALL = "wall";
    /**
     * Last page name logged, so the same page is not logged twice in a row.
     */
    String currentPageName;
    /**
     * Updated only by onPageSelected, so it stays 0 on tablets, where no pager listener is added.
     */
    int pagePosition = 0;

    /**
     * As with other holders here, construction calls findViewById, so it must follow
     * setContentView.
     */
    class ViewHolder {
        public ActionBar actionBar;

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);

        // pages
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // error message
        TextView offline = findViewById(R.id.offline);
        TextView lastSignIn = findViewById(R.id.lastSignIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set screen orientation according to whether the device is a tablet or not
        setScreenOrientation();

        setContentView(R.layout.activity_main);

        // load views
        viewHolder = new ViewHolder();

        // actionbar
        viewHolder.actionBar = loadActionbar(viewHolder.toolbar, false);

        loadUI(savedInstanceState);
        // Handles the intent that started the activity; onNewIntent handles later ones.
        processNotificationClickEvent(getIntent());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // shadowScrollState may have changed while paused, so the elevation is recomputed.
        reloadAppBarElevation();

    }

    public void loadUI(Bundle savedInstanceState)
    {
        if (getResources().getBoolean(R.bool.isTablet)) {
            // TABLET
            if (getResources().getBoolean(R.bool.isPort)) {
                // PORTRAIT
                DLog.v("SWITCH", (getSupportFragmentManager().findFragmentByTag("livecard-tablet-port") == null) ? "port==null" : "port!=null");
                // replace with fixed tags means a recreated activity, for example after rotation,
                // swaps the fragment in each holder instead of stacking another.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.leftCardsHolder, HistoryPageFragment.getInstance(1), "livecard-tablet-port")
                        .replace(R.id.rightCardsHolder, InfoWallFragment.getInstance(), "infocard-tablet-port")
                        .commit();

                DLog.v("MA", "create fragments port");
            } else {
                // LANDSCAPE
                DLog.v("SWITCH", (getSupportFragmentManager().findFragmentByTag("livecard-tablet-land") == null) ? "land==null" : "land!=null");
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.liveCardsHolder, LivePageFragment.getInstance(), "livecard-tablet-land")
                        .replace(R.id.historyCardsHolder, HistoryPageFragment.getInstance(2), "historycard-tablet-land")
                        .replace(R.id.infoCardsHolder, InfoWallFragment.getInstance(), "infocard-tablet-land")
                        .commit();

                DLog.v("MA", "create fragments land");
            }
        } else {
            // PHONE
            if (mainViewPagerAdapter == null)
                mainViewPagerAdapter = new MainViewPagerAdapter(savedInstanceState, getSupportFragmentManager(), viewHolder.viewPager);
            viewHolder.viewPager.setAdapter(mainViewPagerAdapter);
            // transformPage receives every page's scroll position; true draws the pages in reverse
            // order.
            viewHolder.viewPager.setPageTransformer(true, this);
            viewHolder.viewPager.addOnPageChangeListener(this);
            viewHolder.tabLayout.setupWithViewPager(viewHolder.viewPager);
        }

        // listeners
        setOfflineListener();

    }

    public void setOfflineListener()
    {
        FB.addBufferedConnectionListener("mainactivity", new BaseFB.BufferedConnectionListener() {
            @Override
            public void onConnectionChanged(boolean connected) {

                if (!connected) {
                    DLog.v("FBonlineMA", "offline!");
                    Pref.get().getLong("last-synced", 0);
                    // Any earlier error text set by showError is overwritten with the offline
                    // message.
                    viewHolder.offline.setText(getString(R.string.noInternetConnection));
                    viewHolder.offline.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.offline.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pagePosition = position;
        // Elevation depends on the page, so it is recomputed on every selection.
        reloadAppBarElevation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void setShadowScrollState(float shadowScrollState)
    {
        super.setShadowScrollState(shadowScrollState);
        reloadAppBarElevation();
    }

    /**
     * Pages after the first always get toPx(4); on the first page the elevation scales with
     * shadowScrollState, for example 0.5 gives toPx(2) and 0 leaves the bar flat.
     */
    protected void reloadAppBarElevation()
    {
        if (pagePosition > 0) {
            ViewCompat.setElevation(viewHolder.appBarLayout, UnitUtility.toPx(4));
        }
        else
        {
            ViewCompat.setElevation(viewHolder.appBarLayout, UnitUtility.toPx(4 * shadowScrollState));
        }
    }

    /**
     * An empty message hides the bar; message must not be null, because equals is called on it.
     */
    public void showError(String message)
    {
        if (!message.equals("")) {
            viewHolder.offline.setText(message);
            viewHolder.offline.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.offline.setVisibility(View.GONE);
        }
    }


    /**
     * Logs which main page is shown, based on the position of the history page.
     */
    public void transformPage(View page, float position) {
        // Only the history page's offset is checked. At 1 it lies a full page to the right, so
        // live is in view; at -1 it lies to the left, so the wall is in view. Fractional offsets
        // during a swipe match no case and log nothing.
        if (page.getId() == R.id.pageHistory) {
            String name = "";
            if (position == 1) {
                name = PAGE_LIVE;
            } else if (position == 0) {
                name = PAGE_HISTORY;
            } else if (position == -1) {
                name = PAGE_WALL;
            }

            // log analytics select content
            if (!name.equals("") && !name.equals(currentPageName))
            {
                currentPageName = name;
                FBLog.e("select_content",
                        "content_type", "mainView",
                        "item_id", name
                );
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones inflate no menu but still return true.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            getMenuInflater().inflate(R.menu.tablet, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.share:
                // On phones shareView returns false without calling super.
                return shareView();

            case R.id.information:
                startActivity(new Intent(this, InformationActivity.class));
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // When a fragment tagged with the PageBaseFragment name is present, Back pops the stack up
        // to and including the InfoWallFragment entry instead of leaving the activity.
        if (getSupportFragmentManager().findFragmentByTag(PageBaseFragment.class.getName()) != null) {
            getSupportFragmentManager().popBackStack(InfoWallFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DLog.v("MA","rotation onDestroy");

        // app has closed completely
        if (isFinishing()) {
            // isFinishing is false during rotation recreation, so the key survives a configuration
            // change and is cleared only on a real close.
            Application.clearAESkey();
        }
    }

    protected boolean shareView()
    {
        if (getResources().getBoolean(R.bool.isTablet))
        {
            ShareUtils.share(this, -1);
            return true;
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotificationClickEvent(intent);

        DLog.v("MA", "onNewIntent");
    }

    protected void processNotificationClickEvent(Intent intent)
    {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Like LaunchActivity, every context this activity uses comes from MyContextWrapper.wrap
        // with "nl".
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "nl"));
    }


    public void showInfoWall() {
    }

}
