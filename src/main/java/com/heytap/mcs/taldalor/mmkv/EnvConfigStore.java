/*
 * Groups three separate MMKV instances behind one singleton: one for environment settings, one for
 * alert status and one for cloud configuration. Each instance has its own typed getters and
 * setters, and each getter takes a default for absent keys. The load methods copy a
 * SharedPreferences set into the matching instance; they skip null input and log and swallow any
 * import exception. clearAll and clearMem act on all three instances, while getAllCachedKeys
 * reports none.
 */
package com.heytap.mcs.taldalor.mmkv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.log.McsLog;

public class EnvConfigStore extends MmkvStore {
    public static final String TAG = "m";
    public final String envConfigName;
    public final String alertStatusName;
    public final String cloudConfigName;
    public final MMKV envMmkv;
    public final MMKV alertMmkv;
    public final MMKV cloudMmkv;

    /**
     * The tag only selects this overload; it builds the same store as the no-argument constructor.
     */
    public EnvConfigStore(EnvConfigStoreCtorTag tag) {
        this();
    }

    /**
     * Each name opens a distinct MMKV file, so the same key in env, alert and cloud holds three
     * independent values.
     */
    public EnvConfigStore() {
        envConfigName = "mmkv_com.heytap.mcs.env.config";
        alertStatusName = "mmkv_shared_prefs_alert_status_result";
        cloudConfigName = "mmkv_com.heytap.mcs.cloudconfig";
        envMmkv = MMKV.mmkvWithID(envConfigName, 2);
        alertMmkv = MMKV.mmkvWithID(alertStatusName, 2);
        cloudMmkv = MMKV.mmkvWithID(cloudConfigName, 2);
    }

    public static EnvConfigStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void clearAll() {
        // The memory caches are dropped first, then each instance's entries are erased in env,
        // alert, cloud order.
        clearMem();
        envMmkv.clearAll();
        alertMmkv.clearAll();
        cloudMmkv.clearAll();
    }

    @Override
    public void clearMem() {
        envMmkv.clearMemoryCache();
        alertMmkv.clearMemoryCache();
        cloudMmkv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        // Always returns an empty array, even when the three instances hold keys.
        return new String[0];
    }

    /**
     * This setter and putEnvBoolean discard the MMKV success flag; the cloud setters and putEnvInt
     * return it.
     */
    public void putAlertInt(String key, int value) {
        alertMmkv.encode(key, value);
    }

    public boolean putCloudBoolean(String key, boolean value) {
        return cloudMmkv.encode(key, value);
    }

    public boolean putCloudInt(String key, int value) {
        return cloudMmkv.encode(key, value);
    }

    public boolean putCloudLong(String key, long value) {
        return cloudMmkv.encode(key, value);
    }

    public void putEnvBoolean(String key, boolean value) {
        envMmkv.encode(key, value);
    }

    public boolean putEnvInt(String key, int value) {
        // The key and value are logged only when logging is on.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "addEnvIntValue() key :" + key + " value :" + value);
        }
        return envMmkv.encode(key, value);
    }

    public int getAlertInt(String key, int defaultValue) {
        return alertMmkv.decodeInt(key, defaultValue);
    }

    public boolean getCloudBoolean(String key, boolean defaultValue) {
        return cloudMmkv.decodeBool(key, defaultValue);
    }

    public int getCloudInt(String key, int defaultValue) {
        return cloudMmkv.decodeInt(key, defaultValue);
    }

    public long getCloudLong(String key, long defaultValue) {
        return cloudMmkv.decodeLong(key, defaultValue);
    }

    public boolean getEnvBoolean(String key, boolean defaultValue) {
        return envMmkv.decodeBool(key, defaultValue);
    }

    public int getEnvInt(String key, int defaultValue) {
        return envMmkv.decodeInt(key, defaultValue);
    }

    public void loadAlertStatusFromSharedPreferences(SharedPreferences preferences) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "loadAlertStatusConfigurationFromSharedPreference() : ");
        }
        if (preferences == null) {
            // The null case is logged even when logging is off. The env and cloud loaders return
            // silently on null.
            McsLog.debugTagged(TAG, "loadAlertStatusConfigurationFromSharedPreference() : sharedPreferences is null .");
            return;
        }
        try {
            alertMmkv.importFromSharedPreferences(preferences);
        } catch (Exception e) {
            // Import failures here are logged at error level, gated by the logEnabled field. The
            // env and cloud loaders log them at debug level.
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG, e.toString());
            }
        }
    }

    public void loadCloudFromSharedPreferences(SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        try {
            cloudMmkv.importFromSharedPreferences(preferences);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, e.toString());
            }
        }
    }

    public void loadEnvFromSharedPreferences(SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        try {
            envMmkv.importFromSharedPreferences(preferences);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, e.toString());
            }
        }
    }

    public void removeAlertValue(String key) {
        alertMmkv.remove(key);
    }

    public static class InstanceHolder {
        /**
         * Created once, on the first getInstance call.
         */
        public static EnvConfigStore INSTANCE = new EnvConfigStore();
    }
}
