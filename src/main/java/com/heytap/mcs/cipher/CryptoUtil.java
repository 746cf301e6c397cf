package com.heytap.mcs.cipher;

/**
 * Hex text of byte arrays, and the AES key (also used as IV) of the statistics uploads.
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
}
