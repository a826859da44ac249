/*
 * Builds the contact card on the info wall: one text block filled from a string resource, plus the
 * base card's button, whose tap puts the page stored at "info/contact" over the wall.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.talnotec.privateapp.R;

/**
 * A short contact text; the button opens "info/contact" over the wall.
 */
public class InfoWallContactCardFragment extends InfoWallBaseCardFragment {

    public InfoWallContactCardFragment() {
        super("Contact");
    }

    public static InfoWallContactCardFragment getInstance() {
        return new InfoWallContactCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the method returns before enableButton, so neither the view nor the
        // button is set up.
        if (container == null) return null;
        enableButton(getString(R.string.contact_button));
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowalltext);
        ((TextView) viewHolder.view.findViewById(R.id.text)).setText(R.string.contact_text);
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open replaces the wall's page slot and adds a back-stack entry, so Back returns
                // here.
                PageBaseFragment.open(requireActivity(), "info/contact");
            }
        });
        return viewHolder.view;
    }
}
