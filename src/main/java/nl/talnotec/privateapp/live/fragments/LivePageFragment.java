/*
 * Hosts the live card as a child fragment inside a scroll view and turns the scroll offset into
 * the host activity's app bar shadow level.
 */
package nl.talnotec.privateapp.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.BaseMainActivity;
import nl.talnotec.privateapp.core.UnitUtility;

/**
 * A scrolling page with the live card. Its scroll sets the app bar's shadow: full after 8 dp.
 */
public class LivePageFragment extends Fragment {

    /**
     * One shared page instance, returned by getInstance; AppTestBase clears it after each test.
     */
    static LivePageFragment fragment;

    public static LivePageFragment getInstance() {
        if (fragment == null)
            fragment = new LivePageFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_live, container, false);

        // After recreation the child fragment manager restores "livecard" itself, so this check
        // keeps a second card from being added.
        if (getChildFragmentManager().findFragmentByTag("livecard") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.liveCardHolder, LiveCardFragment.getInstance(), "livecard")
                    .commit();
        }

        view.findViewById(R.id.scrollView).setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: at 2 px per dp, 8 dp is 16 px, so scrollY 8 gives 0.5 and 16 or more
                // gives 1; a host that is not a BaseMainActivity gets no update.
                if (getActivity() instanceof BaseMainActivity) {
                    ((BaseMainActivity) getActivity()).setShadowScrollState(Math.min(1f, scrollY / (float) UnitUtility.toPx(8)));
                }
            }
        });

        return view;
    }
}
