package com.heytap.mcs.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex text of byte arrays, and the AES key (also used as IV) of the statistics uploads and of the
 * extras sent to the apps' push SDK.
 */
public class CryptoUtil {
    /** 16 bytes: one AES-128 key and IV; the stat server is set up with the same value. */
    public static final String PASSWORD = "AES_KEY_16_BYTES";

    /** Upper-case hex, two characters a byte. */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /** Null for empty text. */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * An extra for an app's push SDK: with encrypt set (an SDK that reads encrypted extras), the
     * UTF-8 text encrypted by AES/CBC with PASSWORD as key and IV, as Base64; otherwise, and for
     * null, the text as it is. A failed encryption also sends the text as it is.
     */
    public static String sdkEncrypt(String text, boolean encrypt) {
        if (text == null || !encrypt) {
            return text;
        }
        try {
            byte[] key = PASSWORD.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return text;
        }
    }
}
