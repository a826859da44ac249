/*
 * getInstance puts a database path into the fragment's arguments, and open swaps such a page into
 * R.id.infoWallPage. onCreateView listens on that path and rebuilds the page through
 * ContentBuilder for every snapshot. The reference, the listener and the latest builder are kept
 * in fields because onDestroyView needs the same listener object to detach it and must release the
 * builder.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ContentBuilder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

/**
 * A page over the info wall showing a database node's {subject, content}. Back (MainActivity)
 * pops it off to the wall.
 */
public class PageBaseFragment extends Fragment {

    private DatabaseReference databaseRef;
    private CustomValueEventListener valueEventListener;
    private ContentBuilder contentBuilder;

    /**
     * The path travels in the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static PageBaseFragment getInstance(String location) {
        PageBaseFragment fragment = new PageBaseFragment();
        Bundle args = new Bundle();
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the node at location over the wall.
     */
    public static void open(FragmentActivity activity, String location) {
        // replace discards any page already in the slot, and popping the back-stack entry named
        // after InfoWallFragment undoes the replace.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.infoWallPage, getInstance(location), PageBaseFragment.class.getName())
                .addToBackStack(InfoWallFragment.class.getName())
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        final LinearLayout content = view.findViewById(R.id.pageContent);

        databaseRef = FB.root().child(getArguments().getString("location"));
        valueEventListener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                content.removeAllViews();
                // A node without "content" leaves the page blank, even if it has a subject.
                if (snapshot.hasChild("content")) {
                    String title = snapshot.child("subject").getValue(String.class);
                    // The subject serves both as the page title and as the last value passed to
                    // withAnalytics.
                    contentBuilder = new ContentBuilder(getContext())
                            .withTitle(title)
                            .withAnalytics("wall", "page", title)
                            .build(snapshot.child("content"), content)
                            .startEnterAnimations();
                }
            }
        };
        databaseRef.addValueEventListener(valueEventListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here keeps later snapshots from writing into the views of a page that is gone.
        databaseRef.removeEventListener(valueEventListener);
        // contentBuilder is null until a snapshot with "content" has arrived.
        if (contentBuilder != null) contentBuilder.destroy();
    }
}
