/*
 * Holds two Base64-encoded strings and returns each one decoded on every call, turning the decoded
 * bytes into text with the platform default charset.
 */
package app.util7;

import android.util.Base64;

public class EncodedConstants {

    public static String getLongConstant() {
        String encoded = "QUVTL0dDTS9Ob1BhZGRpbmc=";
        return new String(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
    }

    public static String getShortConstant() {
        String encoded = "QUVT";
        return new String(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
    }
}
