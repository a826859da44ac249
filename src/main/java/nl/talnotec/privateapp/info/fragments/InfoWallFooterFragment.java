/*
 * Builds the wall's footer in code as a single centred LinkView to Application.LMW_WEBSITE, with
 * no layout file or card around it.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.views.LinkView;

/**
 * The wall's footer: a link to the website.
 */
public class InfoWallFooterFragment extends Fragment {

    public static InfoWallFooterFragment getInstance() {
        return new InfoWallFooterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "wall" and "footer" become the flow and item_category of the select_content event that
        // LinkView logs on each tap.
        LinkView link = new LinkView(getContext(), Application.LMW_WEBSITE, getString(R.string.footer_link), "wall", "footer");
        link.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels by UnitUtility.toPx, used on all four sides.
        int padding = UnitUtility.toPx(16);
        link.setPadding(padding, padding, padding, padding);
        return link;
    }
}
