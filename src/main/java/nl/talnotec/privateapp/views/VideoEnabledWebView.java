package nl.talnotec.privateapp.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView whose videos can go fullscreen through VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
