/*
 * Decrypts RSA-encrypted tokens in two ways. One overload Base64-decodes the input and decrypts it
 * in Java with a PKCS#8 private key the caller supplies. The other passes the string to a native
 * RSA routine and returns text. The class keeps no state, so the methods can be called in any
 * order.
 */
package com.heytap.mcs.liquid.service.download.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.heytap.mcs.cipher.CipherAlgoNative;

import app.log.McsLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.notification.ExceptionLogHelper;

/**
 * 解密类
 */

public class LiquidCipherHelper {

    /**
     * Tag passed to every log call in this class.
     */
    public static final String TAG = "LiquidCipherHelper";

    /**
     * Returns the plaintext bytes, or null if any step throws. The exception is swallowed and only
     * logged when McsLog logging is enabled, so callers must treat null as failure.
     */
    public static byte[] decryptToken(String encryptapp, byte[] privateKeyBytes) {
        try {
            PKCS8EncodedKeySpec bESPrivateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            // privateKeyBytes must be an RSA key in PKCS#8 DER form, otherwise generatePrivate
            // throws InvalidKeySpecException.
            PrivateKey generatePrivate = KeyFactory.getInstance("RSA").generatePrivate(bESPrivateKeySpec);
            // Uses OAEP padding from the provider registered as "BC". If that provider is absent,
            // getInstance throws NoSuchProviderException.
            Cipher instance = Cipher.getInstance("RSA/NONE/OAEPPadding", "BC");
            // The value 2 is Cipher.DECRYPT_MODE.
            instance.init(2, generatePrivate);
            // The input must be Base64 text. Malformed text makes Base64.decode throw
            // IllegalArgumentException, which lands in the generic Exception branch.
            byte[] doFinal = instance.doFinal(base64ToByteArray(encryptapp));
            return doFinal;
        } catch (InvalidKeySpecException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (NoSuchPaddingException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (BadPaddingException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (InvalidKeyException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (NoSuchProviderException e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        } catch (Exception e) {
            if (McsLog.isLogEnabled())
                ExceptionLogHelper.logException(e, new StringBuilder("Error Happened in decryptToken() :"), TAG);
        } catch (Throwable e) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Error Happened in decryptToken() :" + e.getMessage());
        }
        // Reached only after one of the catch blocks has run.
        return null;
    }

    /**
     * Null or empty input yields null, while a null or zero-length native result yields "", so the
     * two cases stay distinguishable. Bytes become a String in the platform default charset.
     */
    public static String decryptToken(String encryptapp) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (TextUtils.isEmpty(encryptapp)) {
            return null;
        }
        byte[] decrypt = CipherAlgoNative.nativeRSADecrypt(encryptapp);
        if (decrypt == null || decrypt.length <= 0)
            return "";
        else
            return new String(decrypt);
    }

    public static byte[] base64ToByteArray(String s) {
        // Flag 0 is Base64.DEFAULT, the standard alphabet rather than the URL-safe one.
        return Base64.decode(s, 0);
    }

}
