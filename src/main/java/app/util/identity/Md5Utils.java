/*
 * Computes MD5 of a string's default-charset bytes as 32 lowercase hex characters, or a
 * 16-character slice of it. shortMd5 builds on md5 and passes through the empty string md5 returns
 * when the algorithm is unavailable.
 */
package app.util.identity;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String input) {
        String builder;
        try {
            MessageDigest messageDigestInstance = MessageDigest.getInstance("MD5");
            messageDigestInstance.update(input.getBytes());
            byte[] digest = messageDigestInstance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                int value = b;
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                if (b < 0) {
                    value += 256;
                }
                // Pads single-digit values, e.g. 10 prints as "0a", so every byte adds exactly two
                // characters.
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            builder = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            builder = "";
        }
        return builder;
    }

    public static String shortMd5(String input) {
        String md5 = md5(input);
        if (!TextUtils.isEmpty(md5)) {
            // Keeps characters 8 through 23 of the 32-character hex string, i.e. the middle 16.
            return md5.substring(8, 24);
        }
        return md5;
    }
}
