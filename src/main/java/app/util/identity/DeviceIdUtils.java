/*
 * Builds a device identifier from an input string and the device model: it maps every
 * non-alphanumeric byte to '0', takes the 16-character short MD5 of Build.MODEL plus that text,
 * and returns "G0" + hash + "," + ByteEncoder's encoding of the hash bytes.
 */
package app.util.identity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

public class DeviceIdUtils {
    public static boolean isAlphanumeric(byte b) {
        // The three ranges are ASCII '0'-'9', 'a'-'z' and 'A'-'Z'; every other byte, including
        // every byte of a multi-byte character, fails.
        return (b >= 48 && b <= 57) || (b >= 97 && b <= 122) || (b >= 65 && b <= 90);
    }

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        return "".equals(str.trim());
    }

    @SuppressLint("DefaultLocale")
    public static String buildDeviceId(String str) {
        // Null, empty or whitespace-only input is returned unchanged, so null stays null.
        if (isBlank(str)) {
            return str;
        }
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            if (!isAlphanumeric(bytes[i])) {
                // Example: "ab-1" becomes "ab01" before hashing.
                bytes[i] = 48;
            }
        }
        String shortMd5 = Md5Utils.shortMd5(Build.MODEL + new String(bytes));
        if (TextUtils.isEmpty(shortMd5)) {
            shortMd5 = "";
        }
        return ID_PREFIX + shortMd5 + "," + ByteEncoder.encode(shortMd5.getBytes());
    }

    public static String ID_PREFIX = "G0";
}
