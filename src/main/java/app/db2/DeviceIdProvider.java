/*
 * Resolves a device identifier, preferring the value held by DeviceIdStore and falling back to a
 * call on a content provider. A second provider call returns both a device ID and a client ID;
 * these are handed to OpenIdInfo.initOnce before the device ID is returned. Two further methods
 * forward push status changes to AppConfigManager. Provider failures are logged and produce an
 * empty string instead of an exception.
 */
package app.db2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.DeviceIdStore;

import app.notification.StringLogHelper;
import app.notification.ExceptionLogHelper;
import app.openid.OpenIdInfo;
import app.push.notify.AppConfigManager;
import app.log.McsLog;

public class DeviceIdProvider {
    public static final String TAG = "e";
    public static Uri deviceUniqueIdUri = Uri.parse("content://com.heytap.mcs.data.share/device_unique_id");
    public static Uri bizDeviceContextUri = Uri.parse("content://com.heytap.mcs.data.share/biz_device_context_info");

    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdStore.getInstance().getDeviceId();
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("deviceID from mmkv :", deviceId, TAG);
        }
        // The provider is queried only when the stored value is null or empty. Its result is
        // returned as is and is not written back to the store.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = queryDeviceIdFromProvider(context);
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("getDeviceID() deviceID from content provider :", deviceId, TAG);
            }
        }
        return deviceId;
    }

    public static String queryDeviceIdFromProvider(Context context) {
        String deviceId = "";
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle = new Bundle();
        try {
            Bundle result = contentResolver.call(deviceUniqueIdUri, "getDeviceID", "device_unique_id", bundle);
            if (result != null) {
                // This can be null when the bundle has no callResult key. The value stays empty
                // only when the call returns no bundle or throws.
                deviceId = result.getString("callResult");
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("Exception happened in getDeviceIDByDB:"), TAG);
            }
        }
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated(" getDeviceIDByDB() result is :", deviceId, TAG);
        }
        return deviceId;
    }

    public static void updateEventCount(Context context, String packageName, int status, int userId) {
        // Only the package name, status and user id reach AppConfigManager.
        AppConfigManager.getInstance().updatePushStatus(packageName, status, userId);
    }

    public static void saveEvent(Context context, String packageName, int status, String time, String registerId, int userId) {
        // A null or empty packageName is ignored without calling AppConfigManager.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppConfigManager.getInstance().updatePushSettingStatus(packageName, status, time, registerId, userId);
    }

    public static String fetchBizDeviceInfo(Context context) {
        String deviceId = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Bundle bundle = new Bundle();
            Bundle result = contentResolver.call(bizDeviceContextUri, "getDeviceBizContext", "biz_device_context_info", bundle);
            if (result != null) {
                // A missing key yields null here, and initOnce receives such values as they are.
                // An exception from initOnce is caught by the same handler after deviceId is
                // already set, so the ID is still returned.
                deviceId = result.getString("deviceID");
                String clientId = result.getString("clientID");
                OpenIdInfo.getInstance().initOnce(clientId, deviceId);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("Exception happened in getDeviceIDByDB:"), TAG);
            }
        }
        return deviceId;
    }
}
