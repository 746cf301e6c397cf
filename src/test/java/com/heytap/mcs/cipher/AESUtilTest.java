package com.heytap.mcs.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    /**
     * Stored values come back as written; one value always encrypts the same way, so it can be
     * looked up by its cipher text; a value written under the older versions' key reads only with
     * that key.
     */
    @Test
    public void roundTripAndLegacyKey() throws Exception {
        String first = AESUtil.encrypt("com.example.app");
        assertEquals(first, AESUtil.encrypt("com.example.app"));
        assertNotEquals(first, AESUtil.encrypt("com.example.other"));
        assertEquals("com.example.app", AESUtil.decrypt(first));

        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESUtil.deriveInsecureKey(), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal("legacy".getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[32];
        System.arraycopy(body, 0, all, 16, 16);
        String legacy = android.util.Base64.encodeToString(all, android.util.Base64.NO_WRAP);
        assertEquals("legacy", AESUtil.decrypt(AESUtil.deriveInsecureKey(), legacy));
        String withCurrentKey;
        try {
            withCurrentKey = AESUtil.decrypt(legacy);
        } catch (Exception e) {
            withCurrentKey = null;
        }
        assertNotEquals("legacy", withCurrentKey);
    }
}
