/*
 * Hosts the history page and places the graph card, and optionally a live card, into its container
 * as child fragments. getInstance hands out one shared instance and sets whether the live card is
 * included. onCreateView reuses the inflated layout within the same context and adds the children
 * only on a fresh creation. On non-tablet devices the options menu offers sharing, which acts only
 * while the graph card is present.
 */
package nl.talnotec.privateapp.history.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.ShareUtils;
import nl.talnotec.privateapp.live.fragments.LiveCardFragment;

public class HistoryPageFragment extends Fragment {

    public static final int CONTEXT_COMBINED = 1;
    public static final int CONTEXT_STANDALONE = 2;

    /**
     * Process-wide single instance: getInstance creates it lazily, and later calls reuse it and
     * switch only its mode.
     */
    static HistoryPageFragment fragment;
    ViewHolder viewHolder;
    protected boolean renderWithLiveCard = false;


    public HistoryPageFragment() {
    }


    public static HistoryPageFragment getInstance(int type){
        if(fragment==null) {
            DLog.v("HPF","init");
            fragment= new HistoryPageFragment();
        }

        // An unknown type leaves the previous mode unchanged.
        switch(type){

            case CONTEXT_COMBINED : DLog.v("HPF","set combined"); fragment.renderWithLiveCard(true); break;
            case CONTEXT_STANDALONE : DLog.v("HPF","set stand alone"); fragment.renderWithLiveCard(false); break;

        }

        return fragment;
    }


    public HistoryPageFragment renderWithLiveCard(boolean flag){
        // The flag is read only in onCreateView when the children are first added, so changing it
        // afterwards does not add or remove a live card.
        renderWithLiveCard = flag ;
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per activity and then reused when the view is recreated.
        if((viewHolder == null) || viewHolder.view.getContext() != inflater.getContext()) {
            View v = inflater.inflate(R.layout.fragment_page_history, container, false);
            viewHolder = new ViewHolder(v);
        }


        // Children are added only on a first creation with no tagged graph card yet. After a
        // restore the child fragment manager recreates them itself, so adding them again would
        // duplicate the cards.
        if(!getActivity().isFinishing() && savedInstanceState == null && getChildFragmentManager().findFragmentByTag("graphcard")==null) {
            GraphCardFragment gc = GraphCardFragment.getInstance();
            // The graph card is a shared instance that may already be attached, and the fragment
            // manager throws when a fragment is added twice.
            if(!gc.isAdded()){

                DLog.v("HPF","savedinstancestate null");
                FragmentTransaction tx =  getChildFragmentManager().beginTransaction();

                if(renderWithLiveCard && getChildFragmentManager().findFragmentByTag("livecard")==null) {
                    LiveCardFragment lc = LiveCardFragment.getInstance();
                    // replace clears the container and add then appends, both in one transaction,
                    // so the live card comes before the graph card.
                    tx.replace(R.id.fragmentContainer, lc, "livecard");
                }
                tx.add(R.id.fragmentContainer, gc, "graphcard").commit();
            }

        }



        setHasOptionsMenu(true);
        return viewHolder.view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tablets get no share menu.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            inflater.inflate(R.menu.sharing, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DLog.v("Share", "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.share:
                DLog.v("Share", "onOptionsItemSelected share");
                // share only if the graph card is displayed
                GraphCardFragment gc = (GraphCardFragment) getChildFragmentManager().findFragmentByTag("graphcard");
                if(gc!=null) {
                    ShareUtils.share(getActivity(), 1);
                }
                // Returns true even when there is no graph card, so the share click is consumed
                // and not passed to other handlers.
                return true;
        }


        return super.onOptionsItemSelected(item);
    }


    public class ViewHolder {
        public RelativeLayout view;
        public ViewHolder(View v) {
            view = (RelativeLayout) v;
        }
    }

}
