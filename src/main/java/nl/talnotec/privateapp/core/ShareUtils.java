/*
 * Draws a chosen view onto a white bitmap and saves it as share.png in the "shared" folder of the
 * cache directory. It then opens the system chooser with a content URI from the app's FileProvider
 * and grants read access to the app that receives it. Every share overwrites the same file.
 */
package nl.talnotec.privateapp.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.history.fragments.GraphCardFragment;
import nl.talnotec.privateapp.live.fragments.LiveCardFragment;

public class ShareUtils {

    /**
     * Shares the screen (-1), the live card (0) or the graph card (1) as a PNG.
     */
    public static void share(Activity activity, int which) {
        View view;
        switch (which) {
            // The card comes from the fragment's getInstance. Its view must already be laid out,
            // because a width or height of 0 makes createBitmap throw.
            case 0:
                view = LiveCardFragment.getInstance().getViewHolder().getSharableView();
                break;
            case 1:
                view = GraphCardFragment.getInstance().getViewHolder().getSharableView();
                break;
            default:
                view = activity.getWindow().getDecorView().getRootView();
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first, so transparent parts of the view do not end up transparent in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        File dir = new File(activity.getCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DLog.v("Share", e);
            return;
        }

        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider that exposes this folder; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
