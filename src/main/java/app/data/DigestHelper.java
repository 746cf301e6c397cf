/*
 * Computes MD5 and SHA digests of bytes or text and returns them raw or as hex strings built by
 * HexCodec. Each call gets a new MessageDigest from getDigest, so no digest state is shared
 * between calls.
 */
package app.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {
    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    /**
     * Turns the checked NoSuchAlgorithmException into an unchecked RuntimeException that carries
     * only the message, not the original cause.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] md5(byte[] data) {
        return getDigest("MD5").digest(data);
    }

    public static String md5Hex(byte[] data) {
        return new String(HexCodec.toHexChars(md5(data)));
    }

    public static byte[] md5(String text) {
        // getBytes() uses the platform default charset, so digests of non-ASCII text depend on the
        // device setting.
        return md5(text.getBytes());
    }

    public static String md5Hex(String text) {
        return new String(HexCodec.toHexChars(md5(text)));
    }

    public static MessageDigest getShaDigest() {
        // The standard algorithm name "SHA" is an alias for SHA-1, which is why the sha1 methods
        // below use it.
        return getDigest("SHA");
    }

    public static byte[] sha1(byte[] data) {
        return getDigest("SHA").digest(data);
    }

    public static String sha1Hex(byte[] data) {
        return new String(HexCodec.toHexChars(sha1(data)));
    }

    public static byte[] sha1(String text) {
        return sha1(text.getBytes());
    }

    public static String sha1Hex(String text) {
        return new String(HexCodec.toHexChars(sha1(text)));
    }
}
