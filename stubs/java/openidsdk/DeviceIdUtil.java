// Stand-in for the maker's OpenID SDK (openidsdk.DeviceIdUtil), which asks the system's ID service
// for the device's open ids. It answers as a device that has the service: supported, and each id is
// made once (32 random hex digits, as the GUID is read as hex) and kept in the app's private
// preferences, so later calls and later processes get the same id.
package openidsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdUtil {
    public static void init(Context context) {
    }

    public static void prepare(Context context) {
    }

    public static boolean isSupported() {
        return true;
    }

    public static String getVaid(Context context) {
        return getId(context, "vaid");
    }

    public static String getAaid(Context context) {
        return getId(context, "aaid");
    }

    public static String getDuid(Context context) {
        return getId(context, "duid");
    }

    public static String getGuid(Context context) {
        return getId(context, "guid");
    }

    public static String getOuid(Context context) {
        return getId(context, "ouid");
    }

    static synchronized String getId(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("openid_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(name, id).commit();
        }
        return id;
    }
}
