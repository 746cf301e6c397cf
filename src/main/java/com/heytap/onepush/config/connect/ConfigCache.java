/*
 * Keeps a map of string keys to long values, mirrored in a persisted store as one JSON string plus
 * an integer version. Readers call getValue or getValueOrDefault, which first call ensureLoaded so
 * the stored JSON is parsed into the map once. uploadCloudConfig hands the stored version to
 * ConfigUploader with syncHistory as its callback, and syncHistory then writes the new map and
 * version to the store and replaces the in-memory map. All reads and writes of the map go through
 * the shared lock.
 */
package com.heytap.onepush.config.connect;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.push.SharedPrefs;
import app.util2.ParseUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import tangram.cloudconfig.CloudConfigManager2;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 配置历史记录缓存
 */
public class ConfigCache {
    public static final String TAG = "CloudConfigManager";
    public static final String SP_FILE_NAME = "welsaria_mmkv_longlink_param.ini";
    public static final String KEY_CONFIG_JSON = "param_config_json";
    public static final String KEY_CONFIG_VERSION = "param_config_version";

    public final Gson gson = new Gson();
    /**
     * Gson needs this full generic type so map values deserialize as Long rather than as Double.
     */
    public final Type mapType = new TypeToken<Map<String, Long>>() {
    }.getType();

    /**
     * Guards both the cache map and the load-once check in ensureLoaded.
     */
    public final Object lock = new Object();
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final Map<String, Long> cache = new ArrayMap<>();
    public final SharedPrefs mmkv;

    public static ConfigCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final ConfigCache INSTANCE = new ConfigCache();

        public static ConfigCache getInstance() {
            return INSTANCE;
        }
    }

    public ConfigCache() {
        mmkv = SharedPrefs.openMmkv(AppContextHolder.getContext(), getConfigFileName(), 2);
    }

    /**
     * Non-release environments use a "test_"-prefixed file, so their values never mix with release
     * values.
     */
    public static String getConfigFileName() {
        return CloudConfigManager2.isReleaseEnv()
                ? SP_FILE_NAME
                : "test_" + SP_FILE_NAME;
    }

    /**
     * Only the first caller triggers loadHistory. Every later call returns once loading has finished.
     */
    public final void ensureLoaded() {
        // Fast path that skips locking once loading has finished.
        if (loaded.get()) {
            return;
        }
        synchronized (lock) {
            // Checked again under the lock, so a caller that waited while another thread loaded
            // does not load a second time.
            if (!loaded.get()) {
                loadHistory();
                loaded.set(true);
            }
        }
    }

    @Nullable
    public Long getValue(String key) {
        ensureLoaded();
        synchronized (lock) {
            return cache.get(key);
        }
    }

    public long getValueOrDefault(String key, long defaultValue) {
        ensureLoaded();
        synchronized (lock) {
            return ParseUtils.getMapValueOrDefault(cache, key, defaultValue);
        }
    }

    public final void loadHistory() {
        try {
            String json = mmkv.getString(KEY_CONFIG_JSON, "");
            // An empty string means nothing has been stored yet, and the cache stays empty.
            if (!TextUtils.isEmpty(json)) {
                Map<String, Long> map = gson.fromJson(json, mapType);
                if (map != null) {
                    Logger2.debugWithTag(TAG, "ConfigCache loadHistory size: " + map.size());
                    synchronized (lock) {
                        // Filling only an empty map keeps a map already placed by syncHistory from
                        // being replaced by the older stored copy.
                        if (cache.isEmpty()) {
                            cache.putAll(map);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On a parse failure the cache stays as it was, and ensureLoaded still marks loading
            // done, so there is no retry.
            ErrorLogger.log("ConfigCache loadHistory e: ", e, TAG);
        }
    }

    public final void syncHistory(Map<String, Long> map, int version) {
        try {
            String json = gson.toJson(map, mapType);
            final SharedPreferences.Editor editor = mmkv.edit();
            editor.putString(KEY_CONFIG_JSON, json);
            editor.putInt(KEY_CONFIG_VERSION, version);
            // apply writes to disk asynchronously, while the in-memory map below is updated at
            // once.
            editor.apply();

            synchronized (lock) {
                // Clearing first drops keys that are absent from the new map, instead of merging
                // the two maps.
                cache.clear();
                cache.putAll(map);
            }
        } catch (Exception e) {
            ErrorLogger.log("ConfigCache syncHistory e = ", e, TAG);
        }
    }

    public void uploadCloudConfig(boolean requestDirectly) {
        // dispose is always the opposite of requestDirectly, so passing true sends dispose as
        // false.
        uploadCloudConfigOptions(requestDirectly, !requestDirectly);
    }

    public void uploadCloudConfigOptions(boolean requestDirectly, boolean dispose) {
        try {
            // -1 is sent when no version has been stored yet.
            final int version = mmkv.getInt(KEY_CONFIG_VERSION, -1);
            ConfigUploader.uploadConfig("long_link_param", version, requestDirectly, dispose,
                    (ConfigUploader.LongConfigCallback) this::syncHistory);
        } catch (Exception e) {
            ErrorLogger.log("LongLink param uploadCloudConfig e: ", e, TAG);
        }
    }
}
