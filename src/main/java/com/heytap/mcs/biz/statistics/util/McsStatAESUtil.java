/*
 * Encrypts text with AES in CBC mode and returns the ciphertext as a hex string. The byte overload
 * does the cipher work, and the String overload converts the text with the given charset before
 * calling it.
 */
package com.heytap.mcs.biz.statistics.util;

import android.text.TextUtils;

import com.heytap.mcs.cipher.CryptoUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 * 使用CryptoUtil进行字节数组到16进制字符串的转换
 */
public class McsStatAESUtil {
    private static final String AES = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LRNGTH_BIT = 128;
    private static final int KEY_LRNGTH_BYTE = 16;


    public static String encrypt(String source, byte[] key, String charset, byte[] iv) throws Exception {
        // Returns null for empty text, a null key or an empty charset. An unknown charset makes
        // getBytes throw.
        if (TextUtils.isEmpty(source) || key == null || TextUtils.isEmpty(charset)) {
            return null;
        }
        byte[] dataA = encrypt(source.getBytes(charset), key, iv);
        return CryptoUtil.parseByte2HexStr(dataA);
    }

    /**
     * 使用AES/CBC加密，密钥不足16字节时返回null
     */
    static public byte[] encrypt(byte[] content, byte[] key, byte[] iv) throws Exception {
        if (content == null || content.length == 0) {
            return null;
        }
        if (key.length < KEY_LRNGTH_BYTE) {
            return null;
        }

        // AES accepts 16-, 24- or 32-byte keys, and any other length above 16 makes init throw.
        // The iv must be 16 bytes.
        SecretKeySpec sk = new SecretKeySpec(key, AES);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        IvParameterSpec ivp = new IvParameterSpec(iv);
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, sk, ivp);
        // PKCS5 padding always adds bytes: 20 bytes of input give 32 bytes of output, and 16 give
        // 32.
        return cipher.doFinal(content);
    }

}
