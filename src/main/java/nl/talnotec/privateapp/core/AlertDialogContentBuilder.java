/*
 * Shows an alert dialog whose body is loaded from the Firebase path "info/" + FBLocation. The
 * constructor builds a dialog with only an OK button, puts in a scroll view holding a spinner that
 * fades in late, shows the dialog, and then listens for value changes at that path. The first
 * snapshot replaces the spinner with a vertical container. Every snapshot turns on feedback at
 * "feedback/" + FBLocation and fills the container through the inherited build. When the dialog is
 * dismissed, it saves any feedback message, removes the listener and calls destroy. If the context
 * is an AppActivity that is finishing, the constructor stops right after super, so no dialog or
 * listener is created.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FB;

public class AlertDialogContentBuilder extends ContentBuilder {
    private LinearLayout contentContainer;

    /**
     * @param context context.
     * @param FBLocation where to load the contents?
     */
    public AlertDialogContentBuilder(Context context, String FBLocation) {
        // The title falls back to the alertTitle string resource.
        this(context, FBLocation, context.getResources().getString(R.string.alertTitle));
    }
    public AlertDialogContentBuilder(final Context cxt, final String FBLocation, String title) {
        super(cxt);
        DLog.v("ADCBcontext", cxt.getClass());
        if (cxt instanceof AppActivity) {
            DLog.v("ADCBcontext", "ja");
            // Stopping here means no dialog is shown for an activity that is going away, and no
            // Firebase listener is left behind.
            if (((AppActivity) cxt).isFinishing()) {
                return;
            }
        }
        DLog.v("ADCB","load: "+FBLocation);

        // The OK button only dismisses the dialog, and the dismiss listener added below does the
        // cleanup, so any way of closing the dialog takes the same path.
        AlertDialog alertDialog = new AlertDialog.Builder(cxt)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(title)
                .create();

        // Until the first snapshot arrives, the dialog shows only the spinner placeholder.
        final ScrollView scrollView = getMainView();

        alertDialog.setView(scrollView);


        // The dialog is shown before the listener is added, so the spinner is visible while the
        // data loads.
        alertDialog.show();
        final DatabaseReference FBref = FB.get("info/" + FBLocation);
        // A value listener gets the current value once and then again on each change, so this
        // callback can run many times while the dialog is open.
        final CustomValueEventListener eventListener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DLog.v("ADCB","onDataChange: ".concat(dataSnapshot.toString()));
                // contentContainer is null only on the first callback, so the spinner is swapped
                // out once and later updates rebuild into the same container.
                if (contentContainer == null) {
                    View view = new View(new ContextThemeWrapper(cxt, R.style.ElevatedDialogHead));
                    contentContainer = new LinearLayout(cxt);
                    contentContainer.setOrientation(LinearLayout.VERTICAL);
                    scrollView.removeAllViews();
                    scrollView.addView(contentContainer);
                    LinearLayout layout = new LinearLayout(cxt);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(layoutParams);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(view);
                    scrollView.invalidate();
                }
                // This runs on every update, not only the first one.
                withFeedback("feedback/"+FBLocation);
                build(dataSnapshot, contentContainer);
                DLog.v("IWFF", "alert called: " + dataSnapshot);
            }
        };
        FBref.addValueEventListener(eventListener);


        // Removing the listener here stops later database changes from calling build on views of a
        // dismissed dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FeedbackManager feedbackManager = getFeedbackManager();
                if (feedbackManager != null) {
                    feedbackManager.saveMessage();
                }
                DLog.v("ADCB","save message!");
                FBref.removeEventListener(eventListener);
                destroy();
            }
        });

    }
    /**
     * Uses the inherited context to build a scroll view that holds one centered spinner.
     */
    public ScrollView getMainView() {
        ScrollView scrollView = new ScrollView(context);
        final LinearLayout loadingViewContainer = new LinearLayout(context);

        ProgressBar progressBar = new ProgressBar(context);

        // fade the progress bar in after a short delay
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        // The spinner stays invisible for the first 1000 ms, then fades to full opacity over 300
        // ms, so a load that finishes within about a second never shows it; fill-after keeps it
        // opaque once the fade ends.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setStartOffset(1000);
        progressBar.startAnimation(anim);


        loadingViewContainer.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        loadingViewContainer.setLayoutParams(layoutParams);
        loadingViewContainer.setGravity(Gravity.CENTER);
        loadingViewContainer.addView(progressBar);
        scrollView.addView(loadingViewContainer);
        return scrollView;
    }
    /**
     * A shorthand that calls withAnalytics with a null first argument and two fixed string labels.
     */
    public void withDefaultAnalytics(){
        withAnalytics(null,"other","Informatie");
    }


}
