/*
 * Keeps the push device ID under one key in its own MMKV instance, shared through an
 * InstanceHolder singleton. Reads return an empty default when no ID is stored.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

import app.log.McsLog;

public class DeviceIdStore extends MmkvStore {
    public static final String KEY_DEVICE_ID = "heytap_push_deviceID";
    public static final String TAG = "g";
    public final MMKV mmkv;
    public final String mmkvName;

    /**
     * The tag only selects this overload; it builds the same store as the no-argument constructor.
     */
    public DeviceIdStore(IdentifierStoreCtorTag tag) {
        this();
    }

    public DeviceIdStore() {
        mmkvName = "mmkv_com.heytap.mcs.identifier";
        mmkv = MMKV.mmkvWithID(mmkvName, 2);
    }

    public static DeviceIdStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void clearAll() {
        clearMem();
        mmkv.clearAll();
    }

    @Override
    public void clearMem() {
        mmkv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        if (mmkv == null) {
            return new String[0];
        }
        return mmkv.allKeys();
    }

    public String getDeviceId() {
        return mmkv.decodeString(KEY_DEVICE_ID, "");
    }

    public void removeDeviceId() {
        mmkv.remove(KEY_DEVICE_ID);
    }

    public void setDeviceId(String deviceId) {
        McsLog.debugTagged(TAG, "set DeviceID to MMKV :" + deviceId);
        // The ID is written to the debug log first. The previous entry is then removed before the
        // new ID is encoded.
        removeDeviceId();
        mmkv.encode(KEY_DEVICE_ID, deviceId);
    }

    public static class InstanceHolder {
        public static DeviceIdStore INSTANCE = new DeviceIdStore();
    }
}
