/*
 * Tests HistoryData.parse on values written to database path t and read back as a snapshot. Plain
 * nodes can hold their series as JSON arrays, which become index-keyed maps, or as maps keyed by
 * string numbers. A null node parses to null. An encrypted node is base64 AES/CBC/PKCS5 cipher
 * text under the key set on Application. It is parsed like a plain node once decrypted, and
 * decrypted text that is not JSON gives null.
 */
package nl.talnotec.privateapp.core;

import static org.junit.Assert.*;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nl.talnotec.privateapp.AppTestBase;

public class HistoryDataTest extends AppTestBase {

    /** Writes value to the database stand-in and parses the snapshot read back. */
    private HistoryData parse(Object value) {
        FirebaseDatabase.getInstance().getReference("t").setValue(value);
        return HistoryData.parse(read("t"));
    }

    @Test
    public void parsesListAndMapNodes() throws Exception {
        // Arrays become index-keyed float maps, so [1.5, 2] gives {0=1.5, 1=2.0}.
        HistoryData list = parse(new JSONObject("{'energy-produced': [1.5, 2], 'windspeed': [6],"
                + " 'calculated-values': {'production': 0, 'production2': 7, 'co2': 2.5, 'households': 4}}"));
        assertEquals("{0=1.5, 1=2.0}", list.production.toString());
        assertEquals("{0=6.0}", list.windspeed.toString());
        assertEquals(7, list.totalProduction); // production 0 -> production2
        assertEquals(2.5f, list.co2, 0);
        assertEquals(4, list.households);

        // Map keys keep their own numbers ('3' and '5'), and projected-values fills
        // projectedProduction. A nonzero production of 5 is taken over production2.
        HistoryData map = parse(new JSONObject("{'energy-produced': {'3': 1.5, '5': 2}, 'projected-values': {'3': 1},"
                + " 'calculated-values': {'production': 5, 'production2': 7}}"));
        assertEquals("{3=1.5, 5=2.0}", map.production.toString());
        assertEquals("{3=1.0}", map.projectedProduction.toString());
        assertEquals(5, map.totalProduction);

        assertNull(parse(null));
    }

    @Test
    public void decryptsAnEncryptedStringWithTheServerKey() throws Exception {
        byte[] iv = new byte[16], key = new byte[32];
        new SecureRandom().nextBytes(key);
        // The key and iv are handed to Application as base64, the form parse decrypts with.
        Application.setAESkey(Base64.getEncoder().encodeToString(iv), Base64.getEncoder().encodeToString(key));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        // The node value is the base64 cipher text. Both projected-values and projected-values-new
        // are set, to show which one parse prefers.
        HistoryData data = parse(Base64.getEncoder().encodeToString(cipher.doFinal(("{'energy-produced': {'1': 6.5},"
                + " 'projected-values': {'1': 1}, 'projected-values-new': {'1': 2},"
                + " 'calculated-values': {'production2': 9, 'households': 3}}").getBytes(StandardCharsets.UTF_8))));
        assertEquals("{1=6.5}", data.production.toString());
        assertEquals("{1=2.0}", data.projectedProduction.toString()); // the new projection wins
        assertEquals(9, data.totalProduction); // no production -> production2
        assertEquals(3, data.households);

        // decrypted text that is no JSON
        assertNull(parse(Base64.getEncoder().encodeToString(cipher.doFinal("no json".getBytes(StandardCharsets.UTF_8)))));
    }
}
