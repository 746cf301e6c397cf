/*
 * Converts between strings and UTF-8 bytes, treating null as empty. encodeString also runs a
 * string's UTF-8 bytes through TeaCipher with a key hashed twice by MD5, then Base64-encodes the
 * result.
 */
package app.data;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CodecUtil {

    /**
     * Null input gives null, unlike the helpers below, which give empty values.
     */
    public static String encodeString(String input) {
        if (input == null) {
            return null;
        }
        byte[] strBytes = toUtf8Bytes(input);
        TeaCipher teaCipher = new TeaCipher();
        String encodeKey = "ENCODE_KEY_PLACEHOLDER";
        // The key is MD5 of MD5 of the key text, and getBytes() here uses the platform default
        // charset rather than toUtf8Bytes.
        byte[] digestKey = DigestHelper.md5(DigestHelper.md5(encodeKey.getBytes()));
        byte[] encrypted = teaCipher.encryptRange(strBytes, 0, strBytes.length, digestKey);
        // NO_WRAP keeps the Base64 text on one line, and its ASCII bytes read back unchanged as
        // UTF-8.
        return toUtf8String(Base64.encode(encrypted, Base64.NO_WRAP));
    }



    /**
     * The stored keys stay encoded: nothing is decoded here, the text's bytes pass through as they
     * are.
     */
    public static byte[] decode(String value) {
        return value == null ? new byte[0] : toUtf8Bytes(value);
    }

    public static String toUtf8String(byte[] bytes) {
        return bytes == null ? "" : toUtf8StringRange(bytes, 0, bytes.length);
    }

    /**
     * offset and length must lie inside bytes or the String constructor throws; only a null array
     * is mapped to an empty string.
     */
    public static String toUtf8StringRange(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static byte[] toUtf8Bytes(String value) {
        byte[] empty = new byte[0];
        if (value == null) {
            return empty;
        }
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // writeUTF produces modified UTF-8, which differs from standard UTF-8 for NUL and for
            // characters outside the basic plane. Above 65535 encoded bytes it throws, and the
            // catch below returns the empty array.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(value);
                byte[] bytes = baos.toByteArray();
                baos.close();
                dos.close();

                // First two bytes are the length
                int utfLength = bytes.length - 2;
                byte[] utfBytes = new byte[utfLength];
                System.arraycopy(bytes, 2, utfBytes, 0, utfLength);

                return utfBytes;
            } catch (IOException ex) {
                return empty;
            }
        }
    }
}
