/*
 * Turns a Firebase snapshot of content items into views stacked in a LinearLayout that the caller
 * supplies. The fluent with-methods store a title, a feedback view, fullscreen hooks and an
 * analytics category. build must run after them, because it clears the container and renders from
 * that stored state. withFeedback should run before withAnalytics, so that the logged item id is
 * set and the category reaches the feedback manager. Each child's "type" picks a renderer. A
 * titleAdded flag carries from one item to the next so that text following text drops its top
 * padding. startLeaveAnimations also releases the feedback listener through destroy.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.views.LinkView;
import nl.talnotec.privateapp.views.VideoEnabledWebChromeClient;
import nl.talnotec.privateapp.views.VideoEnabledWebView;

public class ContentBuilder {

    /**
     * Set only through withFullscreenContainer; when it is null, movie items get a plain
     * WebChromeClient and no fullscreen handling.
     */
    private AppActivity activity;
    protected Context context;
    protected LinearLayout container;
    protected DataSnapshot dataSnapshot;
    protected View titleView;
    protected View feedbackView;
    /**
     * The location passed to withFeedback, which withAnalytics also logs as the item id, so it is
     * null there unless withFeedback ran first.
     */
    private String FBLocation;
    private FeedbackManager feedbackManager;
    private String category;
    /**
     * Cached display width in pixels; 0 means it has not been measured yet, and
     * getVideoLayoutParams fills it lazily.
     */
    private int screenWidth = 0;

    /**
     * Handed to VideoEnabledWebChromeClient together with the content container, for fullscreen
     * video.
     */
    private ViewGroup fullscreenContainer;

    public ContentBuilder(Context context) {
        this.context = context;
    }

    public ContentBuilder withTitle(String title) {
        // The theme wrapper gives the title the ElevatedHeaderTextView style; a null title is
        // shown as empty text.
        Context tContext = new ContextThemeWrapper(this.context, R.style.ElevatedHeaderTextView);
        TextView titleView = new TextView(tContext);
        titleView.setText(title != null ? title : "");
        this.titleView = titleView;

        return this;
    }

    /**
     * A null location leaves feedback off entirely, so loadViews appends no feedback view. The
     * category passed to FeedbackManager is whatever withAnalytics stored earlier, which may be
     * null; withAnalytics pushes the category later if it is called after this.
     */
    public ContentBuilder withFeedback(String fbLocation) {
        if (fbLocation == null) {
            return this;
        }

        this.FBLocation = fbLocation;
        this.feedbackManager = new FeedbackManager(this.context, fbLocation, category);

        this.feedbackView = this.feedbackManager.getView();
        return this;
    }

    public ContentBuilder withFullscreenContainer(ViewGroup fullscreenContainer, AppActivity activity) {
        this.fullscreenContainer = fullscreenContainer;
        this.activity = activity;
        return this;
    }

    public FeedbackManager getFeedbackManager() {
        return feedbackManager;
    }

    public ContentBuilder withAnalytics(String newsFlow, String category, String title) {
        // Logs a view-item event with FBLocation as the id, then keeps the category for link views
        // and the feedback manager.
        FBLog.e(FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.Param.ITEM_ID, this.FBLocation,
                FirebaseAnalytics.Param.ITEM_CATEGORY, category,
                FirebaseAnalytics.Param.ITEM_NAME, title,
                "source", newsFlow);

        this.category = category;

        if (feedbackManager != null) {
            this.feedbackManager.setCategory(this.category);
        }
        return this;
    }

    /**
     * Call this after the with-configuration; it replaces all of the container's current children.
     */
    public ContentBuilder build(DataSnapshot dataSnapshot, LinearLayout container) {
        this.container = container;
        this.dataSnapshot = dataSnapshot;
        this.loadViews();
        return this;
    }

    /**
     * Renders the snapshot's children in order. titleAdded becomes true after a title, text,
     * heading, columns or link item, and false after an image or video. updatePadding uses it to
     * drop the top padding, so text under a title gets (p,0,p,p) while text after an image gets
     * (p,p,p,p).
     */
    protected void loadViews() {
        this.container.removeAllViews();

        boolean titleAdded = false;

        // The title is shown only when the contentbuilder_news_show_title boolean resource is
        // true.
        if (titleView != null && context.getResources().getBoolean(R.bool.contentbuilder_news_show_title)) {
            this.container.addView(titleView);
            titleAdded = true;
        }

        for (DataSnapshot item : dataSnapshot.getChildren()) {
            // Items without a type child are skipped; a type matching no branch adds nothing.
            if (!item.hasChild("type")) {
                continue;
            }

            String type = item.child("type").getValue(String.class);
            if (type.equals("text") || type.equals("heading")) {
                Spanned text = BBCodeTransformer.parse(item.child("value").getValue(String.class));
                // Text and heading share this path and differ only in style, custom font and
                // padding; headings keep their style's own padding.
                TextView textView = new TextView(new ContextThemeWrapper(this.context, type.equals("text") ? R.style.ElevatedTextView : R.style.ElevatedHeading));

                if (type.equals("heading")) {
                    // The font is resolved by resource name at runtime, so a non-empty value must
                    // match a font resource name in this package.
                    String headingFont = context.getString(R.string.contentbuilder_heading_custom_font);
                    if (!headingFont.isEmpty()) {
                        int headingFontId = context.getResources().getIdentifier(headingFont, "font", context.getPackageName());
                        textView.setTypeface(ResourcesCompat.getFont(context, headingFontId));
                    }
                }

                textView.setText(text);

                if (type.equals("text")) {
                    updatePadding(textView, titleAdded);
                }

                this.container.addView(textView);

                // Set for headings too, so the next text item sits flush under the heading.
                titleAdded = true;
            } else if (type.equals("columns")) {
                String leftValue = item.child("value").getValue(String.class);
                String rightValue = item.child("value2").getValue(String.class);

                Spanned leftParsed = BBCodeTransformer.parse(leftValue);
                Spanned rightParsed = BBCodeTransformer.parse(rightValue);

                LinearLayout row = new LinearLayout(new ContextThemeWrapper(this.context, R.style.ElevatedContainer));
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                row.setElevation(UnitUtility.toPx(4));
                // Width 0 with weight 1 on both cells splits the row into equal halves; the two
                // text views share this same params object.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;

                TextView leftTextView = new TextView(new ContextThemeWrapper(this.context, R.style.ElevatedTextView));
                leftTextView.setText(leftParsed);
                leftTextView.setLayoutParams(params);
                // Inner padding of 8 on each side leaves a combined gap of 16 between the columns.
                leftTextView.setPadding(0, 0, UnitUtility.toPx(8), 0);

                TextView rightTextView = new TextView(new ContextThemeWrapper(this.context, R.style.ElevatedTextView));
                rightTextView.setText(rightParsed);
                rightTextView.setLayoutParams(params);
                rightTextView.setPadding(UnitUtility.toPx(8), 0, 0, 0);

                leftTextView.setElevation(0);
                rightTextView.setElevation(0);

                row.addView(leftTextView);
                row.addView(rightTextView);

                updatePadding(row, titleAdded);

                this.container.addView(row);

                titleAdded = true;
            } else if (type.equals("image")) {
                if (!item.hasChild("image-url")) {
                    continue;
                }

                Context iContext = new ContextThemeWrapper(this.context, R.style.NotElevatedImageView);
                ImageView imageView = new ImageView(iContext);
                imageView.setAdjustViewBounds(true);

                // The image loads asynchronously; adjustViewBounds lets the view take the bitmap's
                // aspect ratio once it arrives.
                ImageLoader.getInstance().displayImage(item.child("image-url").getValue(String.class), imageView);

                this.container.addView(imageView);
                // Images are not padded, so the next item gets full top padding.
                titleAdded = false;
            } else if (type.equals("link")) {
                if (!item.hasChild("url") || !item.hasChild("value")) {
                    continue;
                }
                // Database path of this content relative to the root, without the trailing "/content"
                String flow = dataSnapshot.getRef().toString().replace("/content", "").replace(dataSnapshot.getRef().getRoot().toString() + "/","");
                LinkView linkView = new LinkView(this.context, item.child("url").getValue(String.class), item.child("value").getValue(String.class), flow, this.category);
                updatePadding(linkView, titleAdded);
                this.container.addView(linkView);

                titleAdded = true;
            } else if (type.equals("movie")) {
                if (!item.hasChild("url")) {
                    continue;
                }

                // Only Vimeo URLs produce HTML, so other movie URLs are skipped here.
                String html = getVideoHtml(item);

                if (html == null || html.length() <= 0) {
                    continue;
                }

                VideoEnabledWebView webView = new VideoEnabledWebView(this.context);

                // Fullscreen handling needs both the activity and the fullscreen container from
                // withFullscreenContainer.
                if (activity != null) {
                    VideoEnabledWebChromeClient webClient = new VideoEnabledWebChromeClient(container, fullscreenContainer, null, webView);
                    webClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                        @Override
                        public void toggledFullscreen(boolean fullscreen, View videoView) {
                            // Entering fullscreen hides the action bar, forces sensor landscape,
                            // sets the fullscreen and keep-screen-on window flags, and dims the
                            // system bars. Leaving reverses each step and locks the screen to
                            // portrait.
                            if (fullscreen) {
                                if (activity.getSupportActionBar() != null) {
                                    activity.getSupportActionBar().hide();
                                }
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                            } else {
                                if (activity.getSupportActionBar() != null) {
                                    activity.getSupportActionBar().show();
                                }
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();

                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }

                        }
                    });
                    webView.setWebChromeClient(webClient);
                } else {
                    webView.setWebChromeClient(new WebChromeClient());
                }

                // The web view and its wrapper get the same computed height, so the loading layer
                // and the video overlap exactly.
                webView.setLayoutParams(getVideoLayoutParams(item));
                // JavaScript and DOM storage are turned on for the embedded iframe player.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.loadUrl(item.child("url").getValue(String.class));
                webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
                // The transparent background keeps the loading indicator underneath visible until
                // the video draws.
                webView.setBackgroundColor(Color.TRANSPARENT);

                Context pContext = new ContextThemeWrapper(this.context, R.style.TextLabel);
                ProgressBar loading = new ProgressBar(pContext);
                loading.setLayoutParams(new LinearLayout.LayoutParams(UnitUtility.toPx(30), UnitUtility.toPx(30)));

                TextView loadingMsg = new TextView(this.context);
                loadingMsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                int padding = UnitUtility.toPx(15);
                loadingMsg.setPadding(0, padding, 0, 0);
                loadingMsg.setText(this.context.getString(R.string.loading_video));
                loadingMsg.setGravity(Gravity.CENTER);
                loadingMsg.setTypeface(loadingMsg.getTypeface(), Typeface.ITALIC);

                LinearLayout loadingLayout = new LinearLayout(this.context);
                // Uses RelativeLayout params because this layout is a child of mediaContainer; it
                // fills that container so the spinner and message are centred in the video area.
                loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                loadingLayout.setOrientation(LinearLayout.VERTICAL);
                loadingLayout.setGravity(Gravity.CENTER);
                loadingLayout.addView(loading);
                loadingLayout.addView(loadingMsg);

                // Loading indicator sits underneath the web view until the video covers it
                RelativeLayout mediaContainer = new RelativeLayout(this.context);
                mediaContainer.setLayoutParams(getVideoLayoutParams(item));
                mediaContainer.addView(loadingLayout);
                mediaContainer.addView(webView);

                this.container.addView(mediaContainer);

                titleAdded = false;
            }
        }

        // Feedback comes last, and only when withFeedback supplied a view and the
        // contentbuilder_feedback_enabled resource is true. It gets the same white, elevated card
        // look as a columns row.
        if (feedbackView != null && context.getResources().getBoolean(R.bool.contentbuilder_feedback_enabled)) {
            feedbackView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            feedbackView.setElevation(UnitUtility.toPx(4));
            updatePadding(feedbackView, titleAdded);

            this.container.addView(feedbackView);
        }
    }

    /**
     * Applies equal side and bottom padding of UnitUtility.toPx(32). The top padding is dropped
     * when hasTitle is true, so the view reads as a continuation of the element above it.
     */
    public void updatePadding(View view, boolean hasTitle) {
        int padding = UnitUtility.toPx(32);

        if (hasTitle) {
            view.setPadding(padding, 0, padding, padding);
        } else {
            view.setPadding(padding, padding, padding, padding);
        }

    }

    /**
     * Installs a layout animation on the container. Each child fades in over 300 ms while sliding
     * up from one own height over 500 ms, with deceleration. Each child starts 0.1 of the
     * animation duration after the previous one. Needs build to have set the container first.
     */
    public ContentBuilder startEnterAnimations() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(500);
        set.addAnimation(animation);

        set.setInterpolator(new DecelerateInterpolator());

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.1f);

        this.container.setLayoutAnimation(controller);

        return this;
    }

    /**
     * Mirrors the enter animation: children fade out and slide down by their own height, all at
     * once with a delay of 0.0. It then calls destroy, so the feedback listener is detached after
     * this call.
     */
    public ContentBuilder startLeaveAnimations() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        animation.setDuration(500);
        set.addAnimation(animation);

        set.setInterpolator(new DecelerateInterpolator());

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0f);

        this.container.setLayoutAnimation(controller);

        this.destroy();

        return this;
    }

    /**
     * Builds a full-size iframe page for Vimeo URLs only and returns null for any other URL. The
     * id is the URL with the vimeo.com prefix and every slash removed, so a vimeo.com URL ending
     * in /12345 gives 12345, which is HTML-escaped before it is inserted.
     */
    public String getVideoHtml(DataSnapshot item) {
        String url = item.child("url").getValue(String.class);
        if (url.contains("vimeo")) {
            return "<html style=\"padding: 0; margin: 0;\"><body style=\"padding: 0; margin: 0;\"><iframe src=\"https://player.vimeo.com/video/" +
                    TextUtils.htmlEncode(url.replace("https://vimeo.com/", "").replace("/", "")) + "?byline=0&portrait=0\" width=\"1280\" height=\"720\" style=\"width:100%;height:100%;\" frameborder=\"0\" framespacing=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></body></html>";
        }
        return null;
    }

    /**
     * Vimeo videos get full width and a 16:9 height based on the cached screen width: a display
     * 1080 px wide gives (int)(1080 / 1280f * 720) = 607. Other URLs wrap their content.
     */
    public ViewGroup.LayoutParams getVideoLayoutParams(DataSnapshot item) {
        String url = item.child("url").getValue(String.class);
        if (url.contains("vimeo")) {
            // Measured once per builder and reused for later videos.
            if (this.screenWidth == 0) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                this.screenWidth = screenSize.x;
            }
            // Keep a 16:9 aspect ratio over the full screen width
            int height = (int) (this.screenWidth / (float) 1280 * 720);
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing when no feedback manager was created; otherwise it detaches that manager's
     * listener.
     */
    public void destroy() {
        if (feedbackManager != null) {
            feedbackManager.removeListener();
        }
    }
}
