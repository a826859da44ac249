package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

/**
 * The info wall: one card per tag in the database list "info/wall", in that order. A page opened
 * over the wall (PageBaseFragment) goes into the holder R.id.infoWallPage.
 */
public abstract class BaseBaseInfoWallFragment extends Fragment {

    private DatabaseReference databaseRef;
    private CustomValueEventListener valueEventListener;

    public static InfoWallFragment getInstance() {
        return new InfoWallFragment();
    }

    /**
     * The card for a tag, or null for no card.
     */
    protected abstract Fragment getFragment(String tag);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infowall, container, false);

        databaseRef = FB.root().child("info/wall");
        valueEventListener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // replace all cards by the listed ones
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (Fragment card : getChildFragmentManager().getFragments()) {
                    transaction.remove(card);
                }
                for (DataSnapshot item : snapshot.getChildren()) {
                    String tag = item.getValue(String.class);
                    Fragment card = getFragment(tag);
                    if (card != null) {
                        transaction.add(R.id.infoWallCards, card, tag);
                    }
                }
                // changes may arrive while the activity is stopped
                transaction.commitAllowingStateLoss();
            }
        };
        databaseRef.addValueEventListener(valueEventListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        databaseRef.removeEventListener(valueEventListener);
    }
}
