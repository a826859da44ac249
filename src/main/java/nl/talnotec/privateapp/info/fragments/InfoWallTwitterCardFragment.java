/*
 * Fills the Twitter card with one row per child of "info/twitter/posts", each a formatted date
 * above the post text, rebuilding all rows whenever a snapshot of the node arrives. Rows and their
 * styled TextViews are built in code. A tap hands the post's "url" to whichever app handles an
 * ACTION_VIEW intent.
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DateUtils;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;

/**
 * The posts from info/twitter/posts (date and text); a tap opens the post.
 */
public class InfoWallTwitterCardFragment extends InfoWallBaseCardFragment {

    public InfoWallTwitterCardFragment() {
        super("Twitter");
    }

    public static InfoWallTwitterCardFragment getInstance() {
        return new InfoWallTwitterCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowalllist);
        final LinearLayout list = viewHolder.view.findViewById(R.id.list);

        listen(FB.root().child("info/twitter/posts"), new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes each snapshot replace the rows rather than add to them.
                list.removeAllViews();
                for (DataSnapshot post : snapshot.getChildren()) {
                    LinearLayout row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    // Top padding only: 12 dp above each row, nothing below the last.
                    row.setPadding(0, UnitUtility.toPx(12), 0, 0);

                    TextView date = new TextView(new ContextThemeWrapper(getContext(), R.style.NewsDate));
                    // With no "date" child, or a null result from DateUtils.getFromString, the
                    // date TextView stays empty but is still added, so every row keeps its
                    // two-line layout.
                    Date postDate = post.hasChild("date") ? DateUtils.getFromString(post.child("date").getValue(String.class)) : null;
                    if (postDate != null) {
                        // The Dutch locale gives Dutch month names; the pattern yields the day
                        // without a leading zero, the full month name, a four-digit year and
                        // 24-hour time.
                        date.setText(new SimpleDateFormat("d MMMM yyyy HH:mm", new Locale("nl")).format(postDate));
                    }
                    TextView text = new TextView(new ContextThemeWrapper(getContext(), R.style.CardRow));
                    text.setText(post.child("text").getValue(String.class));
                    row.addView(date);
                    row.addView(text);

                    // Read once per row and captured final, so each row's tap opens its own post.
                    final String url = post.child("url").getValue(String.class);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
                    list.addView(row);
                }
            }
        });

        return viewHolder.view;
    }
}
