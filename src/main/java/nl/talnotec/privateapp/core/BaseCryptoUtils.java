/*
 * Encrypts and decrypts strings with AES; the plain text is handled as UTF-8 and the cipher text
 * is Base64 without line breaks. Each failure goes to one of two abstract hooks that the subclass
 * supplies. The one-argument decrypt gets the IV and the key as Base64 from
 * Application.getAESKeyAndIv, decodes them and passes them to the three-argument form. generateKey
 * derives a 256-bit AES key from a password and a salt with PBKDF2 and HMAC-SHA1 over 1000
 * iterations.
 */
package nl.talnotec.privateapp.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding on Base64 text. Failures are reported to the subclass and give null.
 */
public abstract class BaseCryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Gets the plain text that could not be encrypted.
     */
    protected abstract void onBadEncryption(String encryptionData);

    protected abstract void onBadDecryption(String decryptionData);

    public String encrypt(String data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes. A wrong size throws a
            // GeneralSecurityException, which is caught below and sent to the hook.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // Needs non-null data: null throws a NullPointerException, which the catch does not
            // cover.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            onBadEncryption(data);
            return null;
        }
    }

    /**
     * Null data (nothing stored) gives null without a report.
     */
    public String decrypt(String data, byte[] key, byte[] iv) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // Malformed Base64 throws IllegalArgumentException, and a wrong key or IV usually
            // shows up as a padding error. Both are caught, so bad input and a bad key end the
            // same way.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            onBadDecryption(data);
            return null;
        }
    }

    /**
     * Decrypts with the server's key from Application.getAESKeyAndIv(); no key counts as a bad
     * decryption, so a key is requested.
     */
    public String decrypt(String data) {
        // As used below, index 0 holds the IV and index 1 holds the key, both in Base64.
        String[] ivAndKey = Application.getAESKeyAndIv();
        if (ivAndKey == null) {
            onBadDecryption(data);
            return null;
        }
        try {
            return decrypt(data, Base64.decode(ivAndKey[1], Base64.DEFAULT), Base64.decode(ivAndKey[0], Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            onBadDecryption(data);
            return null;
        }
    }

    /**
     * PBKDF2 -> 256-bit AES key.
     */
    public static SecretKey generateKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 256 bits gives 32 key bytes, which is AES-256.
        byte[] encoded = factory.generateSecret(new PBEKeySpec(password, salt, 1000, 256)).getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }
}
