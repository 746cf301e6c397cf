/*
 * Reads and saves the device id through DeviceIdStore, forwards each saved id to statistics, and
 * checks whether an id has a usable format.
 */
package device.id;

import app.util.DeviceIdStore;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;

public class DeviceIdUtil {
    public static final String NO_DEVICE_ID = "0";

    public static String getDeviceId(Context context) {
        return DeviceIdStore.getDeviceId(context);
    }

    /**
     * 先写到本地，最后设置DeviceId给统计。
     */
    public static void saveDeviceId(Context context, String deviceId) {
        // Only null is skipped; an empty or malformed id is still stored, since saveDeviceId does
        // not call isValidDeviceId.
        if (deviceId != null) {
            DeviceIdStore.saveDeviceId(context, deviceId);
            StatisticUtil.statisticSetDeviceID(context, deviceId);
        }
    }

    public static boolean isValidDeviceId(String deviceId) {
        // A valid id has at least 24 characters, each a letter, digit or hyphen; "0", an empty
        // string or a 23-character id fails.
        return !TextUtils.isEmpty(deviceId) && !NO_DEVICE_ID.equals(deviceId) && deviceId.matches("[0-9a-zA-Z-]{24,}");
    }

}
