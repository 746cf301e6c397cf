/*
 * Resolves and deletes the device id file through OplusNotifyHelper, keyed by the file name, and
 * hands out its URI at most once while the static flag stays set.
 */
package device.id;

import android.content.Context;
import android.net.Uri;

import app.notify.oplus.OplusNotifyHelper;

public class DeviceIdFile {
    public static final String DEVICE_ID_FILE = "deviceID.ini";
    public static final String FIRST_ENCODED_VALUE = "Y29tX2NvbG9yb3NfbWNz";
    public static final String SECOND_ENCODED_VALUE = "Y29tX2NvbG9yb3NfbWNzLXNobQ==";
    public static final String THIRD_ENCODED_VALUE = "Y29tX2NvbG9yb3NfbWNzLXdhbA==";

    public static boolean uriResolved;

    // Only the first call resolves the URI; later calls return null.
    public static Uri getDeviceIdUri(Context context) {
        if (uriResolved) {
            return null;
        }
        // The flag is set before resolving, so even a null result from getNotifyUri is never
        // retried.
        uriResolved = true;
        return OplusNotifyHelper.getNotifyUri(context, DEVICE_ID_FILE);
    }

    public static void deleteDeviceIdFile(Context context){
        OplusNotifyHelper.cancelNotification(context, DEVICE_ID_FILE);
    }
}
