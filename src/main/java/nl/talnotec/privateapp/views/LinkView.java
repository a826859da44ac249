package nl.talnotec.privateapp.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FBLog;

/**
 * A text link: a tap opens the url and is logged with its flow and category.
 */
public class LinkView extends TextView {

    public LinkView(final Context context, final String url, String text, final String flow, final String category) {
        super(context);
        setText(text);
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // a content block like the text blocks around it
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setElevation(UnitUtility.toPx(4));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FBLog.e("select_content", "content_type", "link", "item_id", url, "flow", flow, "item_category", category);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
