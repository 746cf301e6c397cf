/*
 * Computes lowercase hexadecimal MD5 strings with a single MessageDigest that is created once and
 * shared by all calls.
 */
package app.crash;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    static final String TAG = "MD5Util";

    /**
     * char digits
     */
    private static final char[] HEX_DIGITS
            = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Calling digest() also resets this object, so each md5 call starts from an empty state.
     */
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    private static void appendHexPair(byte bt, StringBuffer buffer) {
        // The high nibble is written before the low one, so byte 0x3c becomes '3' followed by 'c'
        // and each byte always gives exactly two characters.
        char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
        char c1 = HEX_DIGITS[(bt & 0x0f)];
        buffer.append(c0);
        buffer.append(c1);
    }

    public static String toHex(byte[] ba) {
        return toHexRange(ba, 0, ba.length);
    }

    private static String toHexRange(byte[] ba, int start, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexPair(ba[i], buf);
        }
        return buf.toString();
    }

    public static String md5(String source) {
        // Null and empty input both return "" without using the digest.
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // getBytes uses the platform default charset, so the hash depends on that encoding.
        return md5(source.getBytes());
    }

    public static String md5(byte[] data) {
        digest.update(data);
        byte[] digestArr = digest.digest();
        return toHexRange(digestArr, 0, digestArr.length);
    }
}
