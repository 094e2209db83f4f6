/*
 * Tests CryptUtils: text with quotes, non-ASCII characters, spaces, & and ? survives an
 * encrypt/decrypt round trip, the ciphertext uses only letters, digits, _ and -, and two
 * encryptions of the same text differ. Input that is empty, outside that alphabet, short or cut
 * off decrypts to "".
 */
package com.prirotor.app.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptUtilsTest {

    @Test
    public void encryptedTextComesBackAndNeedsNoEncoding() {
        String text = "{\"api\":\"devices\",\"device_name\":\"客廳 & bedroom?\"}";
        String encrypted = CryptUtils.encrypt(text);

        // With only these characters, the result can go into a request without escaping.
        assertTrue(encrypted.matches("[A-Za-z0-9_-]+"));
        // Each call gives different output for the same text, yet both outputs decrypt to it.
        assertNotEquals(encrypted, CryptUtils.encrypt(text));
        assertEquals(text, CryptUtils.decrypt(encrypted));
    }

    @Test
    public void textThatIsNoPayloadDecryptsToEmpty() {
        String encrypted = CryptUtils.encrypt("{\"code\":\"0000\"}");
        // Dropping the last three characters damages a payload that was otherwise valid.
        String cut = encrypted.substring(0, encrypted.length() - 3);

        assertEquals("", CryptUtils.decrypt(""));
        assertEquals("", CryptUtils.decrypt("not base64 !"));
        // A short string in the same alphabet is still rejected.
        assertEquals("", CryptUtils.decrypt("c2hvcnQ"));
        assertEquals("", CryptUtils.decrypt(cut));
    }
}
