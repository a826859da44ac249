/*
 * WebView calls onShowCustomView when page video enters fullscreen and onHideCustomView when it
 * leaves. The client holds the given view and its CustomViewCallback between those two calls, so
 * the hide step can remove exactly that view, report back to WebView and notify the optional
 * listener.
 */
package nl.talnotec.privateapp.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a web video fullscreen: the video view goes into activityVideoView while
 * activityNonVideoView is hidden, and back. webView is the view playing the video.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Receives true with the video view on entering fullscreen, and false with the view just
     * removed on leaving.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen, View videoView);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true, view);
    }

    @Override
    public void onHideCustomView() {
        // With no stored view there is nothing to undo, so a second hide does nothing.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.GONE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // Tells WebView that the app has dismissed the fullscreen view.
        videoViewCallback.onCustomViewHidden();
        // Kept in a local so the listener still gets the view after the field is cleared.
        View hidden = videoView;
        videoView = null;
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false, hidden);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loadingView, WebView's default progress view is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
