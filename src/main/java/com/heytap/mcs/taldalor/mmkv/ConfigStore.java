/*
 * Wraps one MMKV instance as a general key-value configuration store with typed getters and
 * setters. Each getter takes a default, which it returns when the key is absent. A singleton is
 * available through InstanceHolder. importFromSharedPreferences copies existing SharedPreferences
 * data into the store. clearAll drops the memory cache before erasing the stored entries.
 */
package com.heytap.mcs.taldalor.mmkv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.log.McsLog;

import java.util.Set;

public class ConfigStore extends MmkvStore {
    public static final String TAG = "e";
    public final MMKV mmkv;
    public final String mmkvName;

    public ConfigStore(ConfigStoreCtorTag tag) {
        this();
    }

    public ConfigStore() {
        mmkvName = "mmkv_com.heytap.mcs.config";
        mmkv = MMKV.mmkvWithID(mmkvName, 2);
    }

    public static ConfigStore getInstance() {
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

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.decodeBool(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mmkv.decodeFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv.decodeInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mmkv.decodeLong(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return mmkv.decodeStringSet(key, defaultValues);
    }

    public String getString(String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    /**
     * Returns -1 both for null preferences and when the import throws, so callers cannot tell
     * these two cases apart. Otherwise it returns the count MMKV reports.
     */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        if (preferences == null) {
            return -1;
        }
        int count = -1;
        try {
            count = mmkv.importFromSharedPreferences(preferences);
            return count;
        } catch (Exception e) {
            // The exception is logged, not rethrown, and the -1 set before the call is returned.
            McsLog.errorTagged(TAG, e.toString());
            return count;
        }
    }

    /**
     * This setter and putStringSet discard the success flag that MMKV returns; the numeric and
     * string setters return it.
     */
    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public boolean putFloat(String key, float value) {
        return mmkv.encode(key, value);
    }

    public boolean putInt(String key, int value) {
        return mmkv.encode(key, value);
    }

    public boolean putLong(String key, long value) {
        return mmkv.encode(key, value);
    }

    public void putStringSet(String key, Set<String> values) {
        mmkv.encode(key, values);
    }

    public boolean putString(String key, String value) {
        return mmkv.encode(key, value);
    }

    /**
     * After removal, the getters return their supplied defaults for this key.
     */
    public void remove(String key) {
        mmkv.removeValueForKey(key);
    }

    public static class InstanceHolder {
        /**
         * Built once during class initialisation, on the first getInstance call.
         */
        public static ConfigStore INSTANCE = new ConfigStore();
    }
}
