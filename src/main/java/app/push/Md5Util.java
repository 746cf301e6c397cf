/*
 * Hex and MD5 helpers that spell their output in different ways. toHexUpper gives uppercase pairs,
 * digestToHex and md5Bytes give lowercase pairs, and toBigIntegerHex gives a zero-padded 32-digit
 * lowercase number, so any two hashes being compared must come from the same method.
 */
package app.push;

import android.content.pm.Signature;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.log3.Logger2;

public class Md5Util {

    public static final String TAG = "MD5Util";

    /**
     * Each byte becomes two uppercase digits, so 0x0A gives "0A"; the & 0xFF keeps a negative byte
     * from turning into eight digits.
     */
    public static String toHexUpper(final byte[] hash) {
        final StringBuilder hex = new StringBuilder(hash.length);
        for (final byte b : hash) {
            final String hs = Integer.toHexString(b & 0xFF);
            if (hs.length() < 2) {
                hex.append(0);
            }
            hex.append(hs.toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns null only if MD5 is
     * unavailable.
     */
    public static String md5String(final String src) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes());
            return digestToHex(md);
        } catch (final NoSuchAlgorithmException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "generateRequestSign", e);
        }
        return null;
    }

    public static MessageDigest getDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Calling digest() finishes and resets the digest, so this can run only once per hash; the
     * byte 0xF3 becomes "f3".
     */
    public static String digestToHex(final MessageDigest digest) {
        final StringBuilder hash = new StringBuilder();
        for (final byte b : digest.digest()) {
            hash.append(Integer.toHexString((b >> 4) & 0x0F));
            hash.append(Integer.toHexString(0x0F & b));
        }
        return hash.toString();
    }

    public static String toBigIntegerHex(final byte[] digest) {
        // Signum 1 reads the bytes as a positive number, and %032x restores any leading zeros that
        // BigInteger drops.
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static final String md5Bytes(final byte[] bytes) {
        final char[] hexDigits = {
                '0', '1', '2',
                '3', '4', '5',
                '6', '7', '8',
                '9', 'a', 'b',
                'c', 'd', 'e',
                'f'
        };
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] byteArray = digest.digest();
            char[] charArray = new char[byteArray.length * 2];
            int index = 0;
            for (byte b : byteArray) {
                // b is sign-extended when shifted, so the & 0xf mask is what leaves only the high
                // nibble.
                charArray[index++] = hexDigits[b >>> 4 & 0xf];
                charArray[index++] = hexDigits[b & 0xf];
            }
            return new String(charArray);
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorWithTagPlain(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * One digest covers all the signatures, fed in array order, so reordering them changes the
     * result; null input returns null.
     */
    public static String signaturesMd5(final Signature[] sigs) {
        String signature = null;
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (sigs != null) {
                for (Signature sig : sigs) {
                    md5.update(sig.toByteArray());
                }
                signature = digestToHex(md5);
            }
        } catch (final NoSuchAlgorithmException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getSignatureMd5", e);
        }
        return signature;
    }

    /**
     * Unlike md5String, this throws a RuntimeException through getDigest when MD5 is missing.
     */
    public static String md5Hex(final String value) throws IOException {
        final MessageDigest digest = getDigest("MD5");
        digest.update(value.getBytes());
        return toBigIntegerHex(digest.digest());
    }
}
