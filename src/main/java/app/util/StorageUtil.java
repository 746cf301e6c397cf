/*
 * Picks the context used for storage: the device-protected storage context when DeviceInfo2
 * reports file encryption, so files there are readable before the user unlocks the device;
 * otherwise the given context.
 */
package app.util;

import android.content.Context;

import device.DeviceInfo2;

/**
 * 存储工具
 */
public class StorageUtil {
    /**
     * 获取存储区上下文
     *
     * @param context 全局上下文
     * @return 存储区上下文
     */
    public static Context getStorageContext(Context context) {
        if (DeviceInfo2.isFileEncrypted()) {
            return context.createDeviceProtectedStorageContext();
        }

        return context;
    }


}
