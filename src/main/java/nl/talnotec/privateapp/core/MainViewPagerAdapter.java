/*
 * Supplies the main ViewPager's three pages: position 0 is the live page, 1 the history page in
 * its standalone context and 2 the info wall. Titles come from TITLES in the same order, and the
 * length of TITLES sets the page count. FragmentPagerAdapter keeps the fragments it has made and
 * calls getItem only for a position that has none yet.
 */
package nl.talnotec.privateapp.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.history.fragments.HistoryPageFragment;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;
import nl.talnotec.privateapp.live.fragments.LivePageFragment;

/**
 * The phone's pages: Live, History (standalone) and Info.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem's switch, and the length limits positions to 0 to 2.
     */
    private static final int[] TITLES = {R.string.tabLive, R.string.tabHistory, R.string.tabInfo};

    public MainViewPagerAdapter(Bundle savedInstanceState, FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return LivePageFragment.getInstance();
            case 1:
                return HistoryPageFragment.getInstance(HistoryPageFragment.CONTEXT_STANDALONE);
            // Covers position 2. Higher positions would also give the info wall, but getCount
            // never allows them.
            default:
                return InfoWallFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Read through the application context, so the titles follow that context's language
        // resources.
        return Application.context.getString(TITLES[position]);
    }
}
