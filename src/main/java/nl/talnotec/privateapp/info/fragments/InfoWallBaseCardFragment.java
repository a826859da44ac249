package nl.talnotec.privateapp.info.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import nl.talnotec.privateapp.R;

/**
 * A card on the info wall: a name header, the card's own content and an optional button, with
 * dividers between them. Subclasses build their views through BaseViewHolder.
 */
public abstract class InfoWallBaseCardFragment extends Fragment {

    private String name;
    private String buttonText;
    private BaseViewHolder baseViewHolder;
    private Query query;
    private ValueEventListener listener;

    public InfoWallBaseCardFragment(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
        if (baseViewHolder != null) baseViewHolder.update();
    }

    /**
     * Shows the button with this text; without it the card has no button.
     */
    public void enableButton(String text) {
        this.buttonText = text;
        if (baseViewHolder != null) baseViewHolder.update();
    }

    /**
     * Adds the listener; it is removed when the view goes.
     */
    protected void listen(Query query, ValueEventListener listener) {
        this.query = query;
        this.listener = listener;
        query.addValueEventListener(listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (query != null) {
            query.removeEventListener(listener);
            query = null;
        }
    }

    /**
     * Inflates the card frame and the content layout into it.
     */
    public class BaseViewHolder {
        public View view;
        public TextView name;
        public View dividerHeader;
        public View dividerFooter;
        public Button button;

        public BaseViewHolder(LayoutInflater inflater, ViewGroup container, @LayoutRes int contentLayoutId) {
            view = inflater.inflate(R.layout.fragment_infowallcard, container, false);
            name = view.findViewById(R.id.cardName);
            dividerHeader = view.findViewById(R.id.cardDividerHeader);
            dividerFooter = view.findViewById(R.id.cardDividerFooter);
            button = view.findViewById(R.id.cardButton);
            inflater.inflate(contentLayoutId, view.findViewById(R.id.cardContent), true);
            baseViewHolder = this;
            update();
        }

        void update() {
            name.setText(InfoWallBaseCardFragment.this.name);
            button.setText(buttonText);
            int visibility = buttonText == null ? View.GONE : View.VISIBLE;
            button.setVisibility(visibility);
            dividerFooter.setVisibility(visibility);
        }
    }
}
