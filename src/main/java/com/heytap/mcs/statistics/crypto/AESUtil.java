/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, where one key string
 * supplies both the secret key and the IV. The constructor builds both specs once, and each
 * encrypt or decrypt call creates a fresh Cipher from them, so calls share no cipher state.
 * getInstance lazily creates one shared instance over KEY. Checked crypto failures are logged and
 * returned as null instead of being thrown.
 */
package com.heytap.mcs.statistics.crypto;

import com.heytap.mcs.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String KEY = "AES_KEY_16_BYTES";
    private static AESUtil sAESUtil;
    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;

    public AESUtil(String key) {
        byte[] bytes;
        try {
            bytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        // The AES key is always 16 bytes: a shorter UTF-8 key is zero-padded, e.g. "abc" gives 3
        // key bytes then 13 zeros, and a longer one is cut to its first 16 bytes.
        byte[] keyBytes = new byte[16];
        int i = 0;
        while (i < 16 && i < bytes.length) {
            keyBytes[i] = bytes[i];
            i++;
        }
        this.mSecretKeySpec = new SecretKeySpec(keyBytes, "AES");
        // The IV takes every UTF-8 byte of the key, not the padded array, so CBC init accepts it
        // only when the key encodes to exactly 16 bytes; otherwise init throws
        // InvalidAlgorithmParameterException and both methods return null.
        this.mIvParameterSpec = new IvParameterSpec(bytes);
    }

    public static AESUtil getInstance() {
        if (sAESUtil == null) {
            sAESUtil = new AESUtil(KEY);
        }
        return sAESUtil;
    }

    public byte[] decrypt(byte[] bArr) {
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; input whose length is not a multiple of 16 fails with
            // IllegalBlockSizeException, and a wrong key or altered data usually fails with
            // BadPaddingException, both giving null.
            instance.init(2, this.mSecretKeySpec, this.mIvParameterSpec);
            return instance.doFinal(bArr);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        } catch (InvalidKeyException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        } catch (IllegalBlockSizeException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        } catch (BadPaddingException e) {
            Logger.error("MCS-statistics", "decrypt()--Exception:" + e);
            return null;
        }

    }

    public byte[] encrypt(byte[] bArr) {
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; PKCS5 always adds 1 to 16 padding bytes, so 20 input
            // bytes give 32 output bytes and exactly 16 also give 32.
            instance.init(1, this.mSecretKeySpec, this.mIvParameterSpec);
            return instance.doFinal(bArr);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        } catch (InvalidKeyException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        } catch (IllegalBlockSizeException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        } catch (BadPaddingException e) {
            Logger.error("MCS-statistics", "encrypt()--Exception:" + e);
            return null;
        }

    }
}
