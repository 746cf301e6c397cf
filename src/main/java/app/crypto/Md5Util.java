/*
 * Hashes text or bytes with MD5 into a 32-character lowercase hex string, encoding text in the
 * platform default charset. md5 returns an empty string for null or empty text, and md5Hex returns
 * one when MD5 is unavailable.
 */
package app.crypto;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String data) {
        return TextUtils.isEmpty(data) ? "" : md5Hex(data.getBytes(Charset.defaultCharset()));
    }

    public static String md5Hex(byte[] data) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        md5.update(data);
        byte[] digestValue = md5.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digestValue) {
            int ii = b & 0xFF;
            // Pads values below 16 to two digits, e.g. 0x0A gives "0a".
            if (ii < HashConstants.HEX_BASE) builder.append("0");
            builder.append(Integer.toString(ii, HashConstants.HEX_BASE));
        }
        return builder.toString();
    }

}
