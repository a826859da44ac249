/*
 * Manages the AES iv/key pair that the app fetches from the server. getPublicKey posts to
 * /auth/public-key. On success it installs the pair in Application, persists it through saveKey,
 * records the time and sends a local INTENT_NEW_KEY broadcast. saveKey and getKey keep the pair in
 * preferences as one "iv:key" string, encrypted with a key derived from the device UUID. Failed
 * encryption or decryption is logged as a warning and triggers a new key request; requests are
 * limited to one per 20 seconds after a success.
 */
package nl.talnotec.privateapp.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoUtils extends BaseCryptoUtils {
    public static final String INTENT_NEW_KEY = "NEW_KEY";
    /**
     * Time of the last successful renewal in milliseconds; starting at 0 lets the first request
     * through.
     */
    protected static long lastKeyRenewalTime = 0;

    @Override
    protected void onBadEncryption(String encryptionData) {
        LogBuilder.get()
                .setAction("encrypt")
                .setLevel(LogBuilder.Level.WARNING)
                .setResult("error")
                .setError(encryptionData)
                .send();
        // No listeners are passed, so the renewal is seen only through Application and the
        // INTENT_NEW_KEY broadcast.
        getPublicKey(null, null);
    }

    @Override
    protected void onBadDecryption(String decryptionData) {
        LogBuilder.get()
                .setAction("decrypt")
                .setLevel(LogBuilder.Level.WARNING)
                .setResult("error")
                .setError(decryptionData)
                .send();
        getPublicKey(null, null);
    }

    /**
     * Without a UUID nothing is stored; key derivation errors are swallowed, and any value stored
     * earlier stays in place.
     */
    protected static void saveKey(String iv, String key) {
        String uuid = UUID.get();
        if (uuid == null) {
            return;
        }

        try {
            SecretKey secret = generateKey(uuid.toCharArray(), uuid.getBytes());
            // The key and IV both come from the same UUID-derived secret, so the stored value can
            // be decrypted again from the UUID alone.
            byte[] ivBytes = Arrays.copyOfRange(secret.getEncoded(), 0, 16);
            String result = new CryptoUtils().encrypt(iv + ":" + key, secret.getEncoded(), ivBytes);
            Pref.save("AESkey", result);

        } catch (NoSuchAlgorithmException ignored) {
        } catch (InvalidKeySpecException ignored) {
        }
    }

    /**
     * Returns {iv, key}, or null when there is no UUID, decryption gives null, derivation fails,
     * or the decrypted text does not split into exactly two parts on ':'.
     */
    protected static String[] getKey() {
        if (UUID.get() == null) {
            return null;
        }

        try {
            SecretKey secret = generateKey(UUID.get().toCharArray(), UUID.get().getBytes());
            String pair = Pref.get().getString("AESkey", null);
            byte[] ivBytes = Arrays.copyOfRange(secret.getEncoded(), 0, 16);
            String result = new CryptoUtils().decrypt(pair, secret.getEncoded(), ivBytes);

            if (result == null) {
                return null;
            }

            String[] parts = result.split(":");

            if (parts.length == 2) {
                return parts;
            }

        } catch (NoSuchAlgorithmException ignored) {
        } catch (InvalidKeySpecException ignored) {
        }

        return null;
    }

    public static void getPublicKey(final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Don't request a new key more than once every 20 seconds
        if (System.currentTimeMillis() - lastKeyRenewalTime < 20000) {
            return;
        }

        String url = Application.SERVER_ADDRESS + "/auth/public-key";

        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_PUBLIC_KEY_SECRET");

        RequestQueue queue = Application.requestQueue;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String iv = response.getString("iv");
                            String key = response.getString("key");

                            Application.setAESkey(iv, key);
                            CryptoUtils.saveKey(iv, key);

                            // Only successful responses set the timestamp, so a failed request
                            // does not hold back the next attempt.
                            CryptoUtils.lastKeyRenewalTime = System.currentTimeMillis();

                            LocalBroadcastManager.getInstance(Application.context).sendBroadcast(new Intent(CryptoUtils.INTENT_NEW_KEY));

                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        } catch (JSONException ignored) {
                            // Tells apart missing fields from fields that are present but could
                            // not be read as strings.
                            String msg = response.has("iv") && response.has("key") ? "bad decryption of JSON" : "no iv and/or key in JSON";
                            LogBuilder.get()
                                    .setAction("renew-key")
                                    .setLevel(LogBuilder.Level.WARNING)
                                    .setResult("error")
                                    .setError(msg)
                                    .send();
                            DLog.v("AESKey", "onBadEncryption json error");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DLog.v("AESKey", "onBadEncryption json error: " + error);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        // Keeps the key response out of Volley's cache.
        request.setShouldCache(false);
        queue.add(request);
    }
}
