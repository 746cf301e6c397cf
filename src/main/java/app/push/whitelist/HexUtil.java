/*
 * Converts a string of hex digits to text by parsing each pair of digits into a byte and decoding
 * the bytes as UTF-8.
 */
package app.push.whitelist;

import android.text.TextUtils;

import app.log.McsLog;

import java.nio.charset.StandardCharsets;

public class HexUtil {
    /**
     * Spaces are removed first; null or empty input gives "", an odd trailing digit is dropped,
     * and a pair that fails to parse leaves a zero byte. Example: "48 69" gives "Hi".
     */
    public static String hexToString(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        String digits = hex.replace(" ", "");
        int length = digits.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            try {
                bytes[i] = (byte) (Integer.parseInt(digits.substring(i * 2, (i * 2) + 2), 16) & 255);
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(e.getMessage());
                }
            }
        }
        try {
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e2) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug(e2.getMessage());
            }
            return digits;
        }
    }
}
