// Stand-in for the maker's OpenID SDK (openidsdk.DeviceIdUtil), which asks the system's ID service
// for the device's open ids. The host has no ID service: the SDK reports itself unsupported and
// every id is empty.
package openidsdk;

import android.content.Context;

public class DeviceIdUtil {
    public static void init(Context context) {
    }

    public static void prepare(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getVaid(Context context) {
        return "";
    }

    public static String getAaid(Context context) {
        return "";
    }

    public static String getDuid(Context context) {
        return "";
    }

    public static String getGuid(Context context) {
        return "";
    }

    public static String getOuid(Context context) {
        return "";
    }
}
