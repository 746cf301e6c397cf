/*
 * Checks the extras encryption for SDKs. With the flag on, the value comes out
 * AES/CBC/PKCS5-encrypted and Base64-encoded; with the flag off it comes back unchanged, and null
 * input yields null.
 */
package com.heytap.mcs.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void sdkExtrasAreEncryptedOnlyForSdksThatReadThem() throws Exception {
        String sent = CryptoUtil.sdkEncrypt("com.example.app", true);
        assertNotEquals("com.example.app", sent);

        // The test decrypts with the UTF-8 bytes of CryptoUtil.PASSWORD as both key and IV, and
        // decodes the text as NO_WRAP Base64, so sdkEncrypt's output must match that scheme.
        byte[] key = CryptoUtil.PASSWORD.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        assertEquals("com.example.app",
                new String(cipher.doFinal(Base64.decode(sent, Base64.NO_WRAP)), StandardCharsets.UTF_8));

        assertEquals("com.example.app", CryptoUtil.sdkEncrypt("com.example.app", false));
        assertNull(CryptoUtil.sdkEncrypt(null, true));
    }
}
