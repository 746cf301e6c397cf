/*
 * Singleton key-value store, built on MmkvWrapper, for liquid settings. It holds the merged cloud
 * snapshot and the three raw cloud values under separate keys. It also keeps a maximum task count
 * per package, prefix plus package name, and an on/off switch per package keyed by the bare
 * package name.
 */
package com.heytap.mcs.liquid.config;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/**
 * <p>
 * 秒开配置、开关存储封装
 */
public class LiquidConfigStore extends MmkvWrapper {

    public static final String STORE_NAME = "instant.download.result";
    public static final String KEY_CLOUD_CONFIG = "key_liquid_cloud_config";
    public static final String KEY_POP_FREQ_CTRL = "liquid_config_pop_freq_ctrl";
    public static final String KEY_GLOBAL_FREQ = "liquid_config_global_freq";
    public static final String KEY_GLOBAL_APPS = "liquid_config_global_apps";

    // 每个包支持的最大任务数
    public static final String KEY_APP_MAX_TASK_PREFIX = "liquid_app_max_task_";
    public static final int DEFAULT_MAX_TASK = 10;

    public LiquidConfigStore() {
        super(STORE_NAME, 2);
    }

    public static LiquidConfigStore getInstance() {
        return StoreHolder.instance;
    }

    /**
     * Key is the prefix plus the package name; an unset package gets 10, which the manager then
     * caps at 150.
     */
    public int getMaxTaskCount(String pkg) {
        return getIntData(KEY_APP_MAX_TASK_PREFIX + pkg, DEFAULT_MAX_TASK);
    }

    public void setMaxTaskCount(String pkg, int maxTask) {
        setIntData(KEY_APP_MAX_TASK_PREFIX + pkg, maxTask);
    }

    /**
     * An empty default makes the manager's text comparison fail on a first run, so the first
     * merged snapshot is always saved.
     */
    public String getCloudConfigJson() {
        return mKV.getString(KEY_CLOUD_CONFIG, "");
    }


    /**
     * Keys are bare package names sharing this store with the config keys; a package never saved
     * reads as enabled.
     */
    public boolean isSwitchEnabled(String pkg) {
        return mKV.getBoolean(pkg, true);
    }

    public void saveBoolean(String pkg, boolean value) {
        mKV.putBoolean(pkg, value);
    }

    public void saveCloudConfigJson(String value) {
        mKV.putString(KEY_CLOUD_CONFIG, value);
    }

    public static class StoreHolder {
        public static LiquidConfigStore instance = new LiquidConfigStore();
    }
}
