/*
 * Tests for how CryptoUtils stores the key and handles failed decryption. The first test shows
 * that saveKey keeps nothing until a device id exists. After that it stores the iv and key under
 * AESkey in a form that depends on the device id, and getKey turns it back into the pair. The
 * second test starts the backend and checks three things: a failed decrypt is logged and triggers
 * one key renewal, a second failure soon after is logged without a second renewal, and neither
 * adds network dispatcher threads.
 */
package nl.talnotec.privateapp.core;

import static org.junit.Assert.*;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;

import nl.talnotec.privateapp.AppTestBase;

public class CryptoUtilsTest extends AppTestBase {

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    private static String stored() {
        return Pref.get().getString("AESkey", null);
    }

    @Test
    public void keepsTheKeyEncryptedUnderTheDeviceId() {
        // Random base64 values: 16 bytes for the AES iv and 32 bytes for a 256-bit key.
        String iv = random(16), key = random(32);
        CryptoUtils.saveKey(iv, key); // no device id yet: nothing kept
        assertNull(stored());

        UUID.ensureAdvertisementID(Application.context, new UUID.UUIDListener() { });
        CryptoUtils.saveKey(iv, key);
        String first = stored();
        // Neither plain value may appear inside the stored string.
        assertFalse(first.contains(iv) || first.contains(key));
        assertArrayEquals(new String[]{iv, key}, CryptoUtils.getKey());

        // another device id gives another encryption
        Pref.save("UUID", "another-device");
        // After the UUID preference changes, the stored text differs, yet getKey still recovers
        // the same iv and key.
        CryptoUtils.saveKey(iv, key);
        assertNotEquals(first, stored());
        assertArrayEquals(new String[]{iv, key}, CryptoUtils.getKey());
    }

    @Test
    public void badDecryptionLogsAndRenewsTheKeyAtMostEvery20s() {
        startBackend();
        long dispatchers = dispatchers();
        assertNull(new CryptoUtils().decrypt("abcd")); // no key yet
        waitFor(() -> decryptLogs() == 1 && Application.getAESKeyAndIv() != null, 5000);
        assertEquals(1, decryptLogs());
        assertEquals(1, backend.keyRequests());

        // The renewed key cannot decrypt this text either, so a second decrypt log is expected.
        // The extra 500 ms wait gives a late second key request time to appear, and the count must
        // still be 1.
        assertNull(new CryptoUtils().decrypt("abcd")); // not a cipher text for the renewed key
        waitFor(() -> decryptLogs() == 2, 5000);
        pass(500);
        assertEquals(2, decryptLogs());
        assertEquals(1, backend.keyRequests());
        // the log and key requests share the app's queue
        assertEquals(dispatchers, dispatchers());
    }

    /**
     * Counts live Volley NetworkDispatcher threads. An unchanged count means no second request
     * queue was started.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private long decryptLogs() {
        return new ArrayList<>(backend.logs).stream().filter(l -> "decrypt".equals(l.optString("action"))).count();
    }
}
