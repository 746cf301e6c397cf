/*
 * Key-value store for the push configuration, kept in an MMKV instance named after the app package
 * and reached through a lazily created singleton. Getters and puts go straight to MMKV.
 * importFromSharedPreferences copies an older preference file in. The import does not set the
 * hasDataTransmittedFromSp flag, which is a separate key the caller must set.
 */
package com.heytap.mcs.taldalor.mmkv;

import android.content.SharedPreferences;

import com.heytap.mcs.BaseApplication;
import com.tencent.mmkv.MMKV;

import app.log.McsLog;

public class OplusConfigStore extends MmkvStore {
    public static final String KEY_DATA_TRANSMITTED_FROM_SP = "hasDataTransmittedFromSp";
    public static final String TAG = "j";
    public final MMKV mmkv;
    /**
     * Field initializers run before the constructor body, so the name is already set when the MMKV
     * id is built.
     */
    public final String mmkvName = BaseApplication.getAppContext().getPackageName();

    public OplusConfigStore(PackageConfigStoreCtorTag tag) {
        // The tag only selects this constructor, and it opens the same store.
        this();
    }

    public OplusConfigStore() {
        // Mode 2 is MMKV's multi-process mode, so the app's other processes share the same file.
        mmkv = MMKV.mmkvWithID("oplus_config_" + mmkvName, 2);
    }

    /**
     * The holder class is loaded, and the store opened, on the first call.
     */
    public static OplusConfigStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void clearAll() {
        // The memory cache is dropped first, then every stored key.
        clearMem();
        if (mmkv != null) {
            mmkv.clearAll();
        }
    }

    @Override
    public void clearMem() {
        if (mmkv != null) {
            mmkv.clearMemoryCache();
        }
    }

    @Override
    public String[] getAllCachedKeys() {
        if (mmkv == null) {
            // With no MMKV instance there are no keys, so an empty array is returned instead of
            // null.
            return new String[0];
        }
        return mmkv.allKeys();
    }

    public boolean containsKey(String key) {
        return mmkv.containsKey(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mmkv.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mmkv.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    public boolean hasDataTransmittedFromSp() {
        return mmkv.getBoolean(KEY_DATA_TRANSMITTED_FROM_SP, false);
    }

    public void importFromSharedPreferences(SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        // A failed import is swallowed, and the caller is not told. The error is logged only when
        // McsLog logging is on.
        try {
            mmkv.importFromSharedPreferences(preferences);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, e.toString());
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public void putFloat(String key, float value) {
        mmkv.encode(key, value);
    }

    public void removeValueForKey(String key) {
        mmkv.removeValueForKey(key);
    }

    public void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

    public void putLong(String key, long value) {
        mmkv.encode(key, value);
    }

    public void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public void setDataTransmittedFromSp(boolean has) {
        mmkv.encode(KEY_DATA_TRANSMITTED_FROM_SP, has);
    }

    public static class InstanceHolder {
        public static OplusConfigStore INSTANCE = new OplusConfigStore();
    }
}
