/*
 * Fills a list card with one tappable row per child of the "faqs" node, showing that child's
 * "question". Rows are rebuilt from scratch each time the listener passed to listen delivers a
 * snapshot. A tap starts FaqItemActivity with the child's key and the source "wall".
 */
package nl.talnotec.privateapp.info.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.FaqItemActivity;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

/**
 * The questions from "faqs"; a tap opens the answer.
 */
public class InfoWallFaqCardFragment extends InfoWallBaseCardFragment {

    public InfoWallFaqCardFragment() {
        super("Veelgestelde vragen");
    }

    public static InfoWallFaqCardFragment getInstance() {
        return new InfoWallFaqCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowalllist);
        final LinearLayout list = viewHolder.view.findViewById(R.id.list);

        listen(FB.root().child("faqs"), new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes a repeated snapshot replace the rows instead of appending a
                // second set; an empty or missing node leaves no rows.
                list.removeAllViews();
                for (final DataSnapshot item : snapshot.getChildren()) {
                    // ContextThemeWrapper applies the CardRow style to a view made in code, where
                    // no layout attribute can set it.
                    TextView question = new TextView(new ContextThemeWrapper(getContext(), R.style.CardRow));
                    // A child without "question" yields null, which TextView shows as empty text.
                    question.setText(item.child("question").getValue(String.class));
                    question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FaqItemActivity.class);
                            // The loop variable is final and captured per row, so each tap sends
                            // its own child's key.
                            intent.putExtra("key", item.getKey());
                            intent.putExtra("source", "wall");
                            startActivity(intent);
                        }
                    });
                    list.addView(question);
                }
            }
        });

        return viewHolder.view;
    }
}
