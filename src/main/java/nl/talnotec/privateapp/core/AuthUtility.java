/*
 * Signs the user in over two steps. A Volley request through CryptoUtils.getPublicKey returns a
 * token, iv and key. The token is then used for a Firebase custom-token sign-in. Only when
 * Firebase reports success are the AES IV and key stored, the signed-in status set, the settings
 * reloaded and INTENT_SIGNED_IN sent as a local broadcast. A separate check reads from preferences
 * whether a PIN has been entered.
 */
package nl.talnotec.privateapp.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtility extends BaseAuthUtility{
    /**
     * Action of the local broadcast sent after a successful sign-in; receivers must register
     * through LocalBroadcastManager to get it.
     */
    public static final String INTENT_SIGNED_IN = "INTENT_SIGNED_IN";

    public static void signIn() {
        CryptoUtils.getPublicKey(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response without "token" is ignored; if "iv" or "key" is missing, getString
                // throws JSONException before the Firebase call is made, so no sign-in is tried.
                if (response != null && response.has("token")) {
                    try {
                        final String token = response.getString("token");
                        final String iv = response.getString("iv");
                        final String key = response.getString("key");

                        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                // The AES pair is stored before the settings reload and the
                                // broadcast, so code run by either can already read it through
                                // Application.getAESKeyAndIv.
                                if (task.isSuccessful()) {
                                    Application.setAESkey(iv, key);
                                    setStatusSignedIn();

                                    Application.settings.reload();
                                    LocalBroadcastManager.getInstance(Application.context).sendBroadcast(new Intent(INTENT_SIGNED_IN));
                                }
                            }
                        }).addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {

                            }
                        }).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed Firebase sign-in is only printed as a stack trace; no
                                // status is changed and nothing is broadcast.
                                e.printStackTrace();
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed key request is only logged; no retry follows.
                DLog.v("LAsiE", error.toString());
            }
        });
    }

    public static boolean hasEnteredPin() {
        // Returns false until a true value has been stored under HAS_ENTERED_PIN.
        return Pref.get().getBoolean("HAS_ENTERED_PIN", false);
    }
}
