/*
 * Splash screen that opens MainActivity only when two conditions meet: a 2-second delay posted in
 * onResume has run, and FB reports online. While the activity is resumed, one receiver handles
 * both the online and the signed-in local broadcasts. If the user is not signed in, it schedules a
 * sign-in 500 ms later; otherwise, when online, it tries goToMainActivity. Whichever of the timer
 * and the broadcast comes last triggers the switch.
 */
package nl.talnotec.privateapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.MyContextWrapper;
import nl.talnotec.privateapp.core.UUID;
import nl.talnotec.privateapp.firebase.FB;

public class LaunchActivity extends AppActivity implements UUID.UUIDListener {

    /**
     * Not cleared in this class, so only the first broadcast seen while signed out schedules a
     * sign-in for this activity instance.
     */
    private boolean signingIn = false;
    /**
     * Becomes true when the 2 s runnable runs and stays true afterwards.
     */
    private boolean finishedWaiting = false;
    /**
     * Shared so that onPause can cancel the pending delay.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // get advertisement id
        UUID.ensureAdvertisementID(getApplicationContext(), this);

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // firebase broadcast
            if (!AuthUtility.isSignedIn()) {
                // catch multiple doubles for auth action
                if (signingIn)
                    return;
                signingIn = true;

                // A separate Handler, so the field handler's removeCallbacksAndMessages in onPause
                // does not cancel this sign-in.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        AuthUtility.signIn();
                    }
                };
                handler.postDelayed(r, 500);

            } else if (AuthUtility.isSignedIn() && FB.isOnline()) {

                // goToMainActivity still refuses until the 2 s delay has passed.
                goToMainActivity();

            }



            return;
        }
    };

    protected void goToMainActivity()
    {
        // go to main activity
        DLog.v("LA", "goToMainActivity" + ((finishedWaiting)?"finishedWaiting":"not finishedWaiting") + ((FB.isOnline())?"firebaseOnline":" not firebaseOnline"));
        // Example: an online broadcast at 1 s does nothing, and the timer at 2 s then opens the
        // main screen; if the timer fires while offline, a later online broadcast does it.
        if (finishedWaiting && FB.isOnline())
        {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the launch screen out of the back stack.
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // register to firebase online/offline broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("INTENT_FB_DID_GO_ONLINE"));

        // register to firebase signed in broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("INTENT_SIGNED_IN"));

        // The same receiver is registered for both filters, so the single unregisterReceiver in
        // onPause removes both registrations.
        DLog.v("LA", "onResume");

        final Runnable r = new Runnable() {
            public void run() {
                finishedWaiting = true;
                DLog.v("LA", "onResume.goToMainActivity");
                goToMainActivity();
            }
        };
        // Reposted on every resume and removed on pause; finishedWaiting stays true once set.
        handler.postDelayed(r, 2000);

    }


    @Override
    public void onPause() {
        super.onPause();

        // remove receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Pausing before 2 s cancels the delay, and the next onResume posts it again for a full 2
        // s.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "nl"));
    }

}
