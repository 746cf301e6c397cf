/*
 * Computes a SHA-256 digest and renders it as lowercase hexadecimal, two characters per byte, so
 * always 64 characters; the String overload first encodes text with the platform default charset.
 */
package com.heytap.mcs.cipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Tools {
    public static String calcSHA256(String text) {
        return calcSHA256(text.getBytes(Charset.defaultCharset()));
    }

    public static String calcSHA256(byte[] bytes) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException unused) {
            messageDigest = null;
        }
        if (messageDigest == null) {
            // Returns an empty string rather than null when the runtime lacks SHA-256.
            return "";
        }
        messageDigest.update(bytes);
        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking makes the byte unsigned, e.g. -1 becomes 255 ("ff"), and a leading zero pads
            // small values, so 10 gives "0a".
            int i = b & 255;
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(i, 16));
        }
        return sb.toString();
    }
}
