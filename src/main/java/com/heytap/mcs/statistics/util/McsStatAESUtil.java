/*
 * Wraps AES in CBC mode with PKCS5 padding. The String overloads turn text into bytes with a
 * caller-given encoding and call the byte overloads. Cipher bytes pass through CryptoUtil's hex
 * conversion, so encrypt output and decrypt input are strings in the same form. Both sides must be
 * given the same key, IV and encoding to get the text back.
 */
package com.heytap.mcs.statistics.util;

import android.text.TextUtils;

import com.heytap.mcs.cipher.CryptoUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class McsStatAESUtil {
    private static final String AES = "AES";
    private static final String RNG_ALGORITHM = "SHA1PRNG";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LRNGTH_BIT = 128;
    private static final int KEY_LRNGTH_BYTE = 16;

    /**
     * Returns null when src or encoding is empty or key is null. Otherwise src is turned into
     * bytes by CryptoUtil.parseHexStr2Byte, decrypted, and decoded with encoding.
     */
    public static String decrypt(String src, byte[] key, String encoding, byte[] iv) throws Exception {
        if ((!TextUtils.isEmpty(src)) && (key != null) && (!TextUtils.isEmpty(encoding))) {
            byte[] byteStr = CryptoUtil.parseHexStr2Byte(src);
            byte[] data = decrypt(byteStr, key, iv);
            return new String(data, encoding);
        }
        return null;
    }

    public static String encrypt(String src, byte[] key, String encoding, byte[] iv) throws Exception {
        if ((!TextUtils.isEmpty(src)) && (key != null) && (!TextUtils.isEmpty(encoding))) {
            // The plaintext bytes depend on encoding, so decrypt must use the same encoding to
            // restore the text.
            byte[] byteStr = encrypt(src.getBytes(encoding), key, iv);
            return CryptoUtil.parseByte2HexStr(byteStr);
        }
        return null;
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        try {
            if ((data == null) || (data.length == 0)) {
                return null;
            }
            // Keys shorter than 16 bytes return null instead of throwing. Longer keys reach the
            // cipher, which accepts only 16, 24 or 32 bytes and throws InvalidKeyException for
            // other lengths.
            if (key.length < KEY_LRNGTH_BYTE) {
                return null;
            }

            SecretKeySpec keySpec = new SecretKeySpec(key, AES);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // CBC needs a 16-byte IV, and any other length makes init throw.
            IvParameterSpec ivps = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivps);
            // PKCS5 padding rounds the output up to the next multiple of 16: a 5-byte input gives
            // 16 bytes, and a 16-byte input gives 32.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            // Checked crypto failures are rethrown unchanged, so callers see the original
            // exception type.
            throw e;
        } catch (NoSuchPaddingException e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (IllegalBlockSizeException e) {
            throw e;
        } catch (BadPaddingException e) {
            throw e;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv)
            throws Exception {
        try {
            if ((data == null) || (data.length == 0)) {
                return null;
            }
            if (key.length < KEY_LRNGTH_BYTE) {
                return null;
            }

            SecretKeySpec keySpec = new SecretKeySpec(key, AES);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivps = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivps);
            // Input whose length is not a multiple of 16 throws IllegalBlockSizeException, and a
            // wrong key or IV usually ends in BadPaddingException.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (NoSuchPaddingException e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (IllegalBlockSizeException e) {
            throw e;
        } catch (BadPaddingException e) {
            throw e;
        }
    }
}
