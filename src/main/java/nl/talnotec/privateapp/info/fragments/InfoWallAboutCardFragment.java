/*
 * Info wall card with a fixed header, a static about text and a button that opens
 * InformationActivity.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.InformationActivity;

/**
 * A short text about the park; the button opens the information screen.
 */
public class InfoWallAboutCardFragment extends InfoWallBaseCardFragment {

    public InfoWallAboutCardFragment() {
        // The header text is passed to the base card, which shows it in the name view.
        super("Over het windpark");
    }

    public static InfoWallAboutCardFragment getInstance() {
        return new InfoWallAboutCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the card builds no view at all.
        if (container == null) return null;
        // Called before the holder exists, so the text is only stored; the holder's constructor
        // applies it and makes the button visible.
        enableButton(getString(R.string.about_button));
        // Inflates the card frame and puts the text layout into its content area.
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowalltext);
        ((TextView) viewHolder.view.findViewById(R.id.text)).setText(R.string.about_text);
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the information screen from the hosting activity.
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        return viewHolder.view;
    }
}
