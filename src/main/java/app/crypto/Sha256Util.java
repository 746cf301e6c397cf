/*
 * Hashes text or bytes with SHA-256 into a 64-character lowercase hex string, encoding text in the
 * platform default charset; an empty string comes back only when SHA-256 is unavailable.
 */
package app.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    /**
     * Empty text is hashed rather than mapped to an empty string, and the argument must be
     * non-null.
     */
    public static String sha256(String data) {
        return sha256Hex(data.getBytes(Charset.defaultCharset()));
    }

    public static String sha256Hex(byte[] data) {
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ignored) {
            return "";
        }
        sha256.update(data);
        byte[] digest = sha256.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            int ii = b & 0xFF;
            if (ii < HashConstants.HEX_BASE) builder.append("0");
            builder.append(Integer.toString(ii, HashConstants.HEX_BASE));
        }
        return builder.toString();
    }

}
