/*
 * Shows a webcam image on a wall card: each snapshot of "info/webcam" passes its "image-url" child
 * to Universal Image Loader, which loads it into the card's ImageView.
 */
package nl.talnotec.privateapp.info.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.firebase.FB;

/**
 * The webcam image from info/webcam "image-url".
 */
public class WebCamFragment extends InfoWallBaseCardFragment {

    public WebCamFragment() {
        super("Webcam");
    }

    public static WebCamFragment getInstance() {
        return new WebCamFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view, and the listener is then never registered.
        if (container == null) return null;
        BaseViewHolder viewHolder = new BaseViewHolder(inflater, container, R.layout.fragment_infowallwebcam);
        // Final so the listener can still reach it after onCreateView has returned.
        final ImageView image = viewHolder.view.findViewById(R.id.image);

        listen(FB.root().child("info/webcam"), new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change of the node starts a fresh load into the same ImageView.
                ImageLoader.getInstance().displayImage(snapshot.child("image-url").getValue(String.class), image);
            }
        });

        return viewHolder.view;
    }
}
