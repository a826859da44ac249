/*
 * Base for news cards that show the three latest entries of "news", newest first, leaving each
 * row's look to subclasses. The query delivers its children oldest first, so onCreateView reverses
 * them, hands each to loadNewsItem with first set for the top one and adds the returned row.
 * Subclass rows can call goToNewsitem to open NewsItemActivity for their item.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.NewsItemActivity;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

/**
 * The three latest news items from "news", newest first; a tap opens the item.
 */
public abstract class InfoWallNewsCardFragment extends InfoWallBaseCardFragment {

    public InfoWallNewsCardFragment(String title) {
        super(title);
    }

    /**
     * One row for a news item; first is true for the top row.
     */
    protected abstract ViewGroup loadNewsItem(LinearLayout parent, DataSnapshot item, boolean first);

    public abstract View getDivider();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowalllist);
        final LinearLayout list = viewHolder.view.findViewById(R.id.list);

        // Ordering by the "date" child and keeping the last three selects the three highest dates
        // as the database compares them; fewer children give fewer rows.
        listen(FB.root().child("news").orderByChild("date").limitToLast(3), new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                list.removeAllViews();
                List<DataSnapshot> items = new ArrayList<>();
                for (DataSnapshot item : snapshot.getChildren()) items.add(item);
                // Example: dates d1 < d2 < d3 arrive as d1, d2, d3; after reversing, d3 sits at
                // index 0 and gets first = true.
                Collections.reverse(items);
                for (int i = 0; i < items.size(); i++) {
                    // The returned row is added here, so loadNewsItem must not attach it to parent
                    // itself, or addView throws for a view that already has a parent.
                    list.addView(loadNewsItem(list, items.get(i), i == 0));
                }
            }
        });

        return viewHolder.view;
    }

    protected void goToNewsitem(DataSnapshot item) {
        Intent intent = new Intent(getActivity(), NewsItemActivity.class);
        intent.putExtra("key", item.getKey());
        intent.putExtra("source", "wall");
        startActivity(intent);
    }
}
