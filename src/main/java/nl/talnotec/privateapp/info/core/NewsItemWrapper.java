/*
 * Copies a news item's subject, optional date and image URL out of a database snapshot.
 */
package nl.talnotec.privateapp.info.core;

import com.google.firebase.database.DataSnapshot;

import java.util.Date;

import nl.talnotec.privateapp.core.DateUtils;

/**
 * Reads a news item: subject, date (null if missing) and "image-url".
 */
public class NewsItemWrapper {

    public String subject;
    public Date date;
    public String imageUrl;

    public NewsItemWrapper(DataSnapshot item) {
        subject = item.child("subject").getValue(String.class);
        // A missing "date" child gives null; otherwise DateUtils parses the stored string.
        date = item.hasChild("date") ? DateUtils.getFromString(item.child("date").getValue(String.class)) : null;
        imageUrl = item.child("image-url").getValue(String.class);
    }

    public boolean hasImage() {
        // An empty URL counts as no image, the same as a missing one.
        return imageUrl != null && !imageUrl.isEmpty();
    }
}
