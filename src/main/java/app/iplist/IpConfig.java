/*
 * Holds the IP-list tuning values and converts them between three forms: cloud key/value entities,
 * a persisted preferences store, and built-in defaults. saveAll writes raw cloud entities to the
 * store, and fromEntities parses the same entities separately. load rebuilds a config from the
 * store and falls back to defaults when isValid fails. The hardcode rank list and the refresh
 * interval live only in the store and are read through their own getters. Instances are mutable,
 * and copyFrom updates a shared instance in place.
 */
package app.iplist;

import android.content.SharedPreferences;

import com.heytap.onepush.config.connect.ConfigMapEntity;

import androidx.annotation.NonNull;

import app.log3.Logger2;

import app.push.SharedPrefs;

import app.util2.ParseUtils;

import app.context.AppContextHolder;

import tangram.cloudconfig.CloudConfigManager2;

import java.util.List;

public class IpConfig {
    public static final String TAG = "CloudConfigManager";

    // 配置文件名常量
    public static final String CONFIG_FILE_NAME = "welsaria_iplist_config.ini";

    // 配置键名常量
    public static final String KEY_NETWORK_COUNT = "network_count";
    public static final String KEY_HISTORY_COUNT = "history_count";
    public static final String KEY_CLOUD_COUNT = "cloud_count";
    public static final String KEY_BACKUP_COUNT = "backup_count";
    public static final String KEY_MAX_FAIL_COUNT = "max_fail_count";
    public static final String KEY_MAX_CONSECUTIVE_FAIL_COUNT = "max_consecutive_fail_count";
    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_HARDCODE_RANK_ID_LIST = "hardcode_rank_id_list";
    public static final String KEY_REFRESH_IPLIST_INTERVAL = "refresh_iplist_interval";
    public static final String KEY_HIGH_PRIORITY_DURATION = "high_priority_duration";

    /**
     * IpManager passes these counts and limits to IpSortStrategy through its cached config. A
     * networkCount plus backupCount of zero or less, or a non-positive maxFailCount or
     * maxConsecutiveFailCount, makes the config invalid.
     */
    public int networkCount;
    public int historyCount;
    public int cloudCount;
    public int backupCount;
    public int maxFailCount;
    public int maxConsecutiveFailCount;
    /**
     * Every factory here fixes this at 3600000, and no cloud key sets it. IpManager.resolveTtl
     * substitutes it for a non-positive TTL.
     */
    public long ipTtl;
    public int highPriorityDuration;
    /**
     * Holds System.currentTimeMillis at the last update. A value of 0 marks a config that was
     * never updated: defaults() produces it, and so does load when update_time was never stored.
     */
    public long updateTime;

    public IpConfig(int networkCount, int historyCount, int cloudCount, int backupCount, int maxFailCount, int maxConsecutiveFailCount, int highPriorityDuration, long ipTtl, long updateTime) {
        this.networkCount = networkCount;
        this.historyCount = historyCount;
        this.cloudCount = cloudCount;
        this.backupCount = backupCount;
        this.maxFailCount = maxFailCount;
        this.maxConsecutiveFailCount = maxConsecutiveFailCount;
        this.ipTtl = ipTtl;
        this.highPriorityDuration = highPriorityDuration;
        this.updateTime = updateTime;
    }

    /**
     * Starts from the built-in defaults and overrides each field whose key appears, parsing the
     * value in base 10 with that field's default passed as the fallback. When a key appears twice,
     * the later entry wins. Null entries are skipped and unknown keys are only logged. A null or
     * empty list returns defaults(), which has update time 0. Any other list is stamped with the
     * current time even if no key matched. The result is not validated here.
     */
    public static IpConfig fromEntities(List<ConfigMapEntity> configMapEntities) {
        if (configMapEntities != null && !configMapEntities.isEmpty()) {
            int networkCount = 3;
            int historyCount = 1;
            int cloudCount = 1;
            int backupCount = 1;
            int maxFailCount = 6;
            int maxConsecutiveFailCount = 3;
            int highPriorityDuration = 600000;

            for (ConfigMapEntity configMapEntity : configMapEntities) {
                if (configMapEntity != null) {
                    String key = configMapEntity.key;
                    // A switch on a String throws NullPointerException for a null key. Under
                    // CloudConfigCallback that exception is caught and logged, so one such entry
                    // drops the whole update before anything is saved.
                    switch (key) {
                        case KEY_NETWORK_COUNT -> {
                            networkCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 3, 10);
                        }
                        case KEY_HISTORY_COUNT -> {
                            historyCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 1, 10);
                        }
                        case KEY_CLOUD_COUNT -> {
                            cloudCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 1, 10);
                        }
                        case KEY_BACKUP_COUNT -> {
                            backupCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 1, 10);
                        }
                        case KEY_MAX_FAIL_COUNT -> {
                            maxFailCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 6, 10);
                        }
                        case KEY_MAX_CONSECUTIVE_FAIL_COUNT -> {
                            maxConsecutiveFailCount = ParseUtils.parseIntWithRadix(configMapEntity.value, 3, 10);
                        }
                        case KEY_HIGH_PRIORITY_DURATION -> {
                            highPriorityDuration = ParseUtils.parseIntWithRadix(configMapEntity.value, 10 * 60 * 1000, 10);
                        }
                        case KEY_HARDCODE_RANK_ID_LIST, KEY_REFRESH_IPLIST_INTERVAL -> {
                            // 这两个配置项由其他 getter 方法处理，这里忽略
                        }
                        default -> Logger2.debugWithTag(TAG, "Unknown entity: " + configMapEntity);
                    }
                }
            }

            return new IpConfig(networkCount, historyCount, cloudCount, backupCount, maxFailCount, maxConsecutiveFailCount, highPriorityDuration, 3600000L, System.currentTimeMillis());
        } else {
            return defaults();
        }
    }

    /**
     * Reads each field with the same defaults that defaults() uses. saveAll stores -1 for an
     * unparsable value, and any one bad field replaces the whole config with defaults(). For
     * example, network_count -1 with backup_count 1 sums to 0, which fails isValid.
     */
    public static IpConfig load() {
        SharedPrefs sp = getPreferences();
        IpConfig config = new IpConfig(sp.getInt(KEY_NETWORK_COUNT, 3),
                sp.getInt(KEY_HISTORY_COUNT, 1),
                sp.getInt(KEY_CLOUD_COUNT, 1),
                sp.getInt(KEY_BACKUP_COUNT, 1),
                sp.getInt(KEY_MAX_FAIL_COUNT, 6),
                sp.getInt(KEY_MAX_CONSECUTIVE_FAIL_COUNT, 3),
                sp.getInt(KEY_HIGH_PRIORITY_DURATION,  10 * 60 * 1000),
                3600000L,
                sp.getLong(KEY_UPDATE_TIME, 0L));
        return config.isValid() ? config : defaults();
    }

    public static String getConfigFileName() {
        // Release environments use the base name and every other environment prefixes test_, so
        // their settings live in separate stores.
        return CloudConfigManager2.isReleaseEnv() ? CONFIG_FILE_NAME : "test_".concat(CONFIG_FILE_NAME);
    }

    public static IpConfig defaults() {
        return new IpConfig(3, 1, 1, 1, 6, 3, 10 * 60 * 1000, 3600000L, 0L);
    }

    /**
     * 从缓存中获取hardcode_rank_id_list字段的值
     * @param defaultValue 默认值
     * @return hardcode_rank_id_list的值，如果缓存中没有则返回默认值
     */
    public static String getHardcodeRankIdList(String defaultValue) {
        SharedPrefs sp = getPreferences();
        return sp.getString(KEY_HARDCODE_RANK_ID_LIST, defaultValue);
    }

    /**
     * 从缓存中获取refresh_iplist_interval字段的值
     * @param defaultValue 默认值
     * @return refresh_iplist_interval的值，如果缓存中没有则返回默认值
     */
    public static long getRefreshInterval(long defaultValue) {
        SharedPrefs sp = getPreferences();
        // The interval is stored as an int number of seconds, and -1 stands for a missing key. A
        // missing key, a value saved as -1 because it was unparsable, or a configured value of 0
        // or below all return defaultValue. For example, 300 returns 300000.
        int interval = sp.getInt(KEY_REFRESH_IPLIST_INTERVAL, -1);
        if (interval > 0) {
            // 将秒转换为毫秒返回
            return interval * 1000L;
        }
        return defaultValue;
    }

    public static SharedPrefs getPreferences() {
        return SharedPrefs.openMmkv(AppContextHolder.getContext(), getConfigFileName(), 2);
    }

    /**
     * Persists each non-null entity under its own key, including keys fromEntities does not
     * recognize. The hardcode rank list is stored as a string, and every other value as a base-10
     * int with -1 as the fallback. All writes, plus the current time under update_time, go through
     * one editor applied at the end. A null list or any other Throwable is caught and logged
     * before apply, so none of the edits are applied.
     */
    public static void saveAll(List<ConfigMapEntity> configMapEntities) {
        try {
            SharedPrefs sp = getPreferences();
            SharedPreferences.Editor editor = sp.edit();

            for (ConfigMapEntity entity : configMapEntities) {
                if (entity != null) {
                    if (KEY_HARDCODE_RANK_ID_LIST.equals(entity.key)) {
                        Logger2.debugWithTag(TAG, "Update entity: " + entity);
                        editor.putString(entity.key, entity.value);
                    } else {
                        editor.putInt(entity.key, ParseUtils.parseIntWithRadix(entity.value, -1, 10));
                    }
                }
            }

            editor.putLong(KEY_UPDATE_TIME, System.currentTimeMillis());
            editor.apply();
        } catch (Throwable e) {
            Logger2.errorWithTagAndCausePlain(TAG, "updateAllConfigData e: ", e);
        }
    }

    public boolean isNeverUpdated() {
        return this.updateTime == 0L;
    }

    /**
     * The two counts may individually be zero or negative as long as their sum is positive: 0 and
     * 1 pass, while 0 and 0 fail. historyCount, cloudCount and highPriorityDuration are not
     * checked.
     */
    public boolean isValid() {
        return this.networkCount + this.backupCount > 0 && this.maxFailCount > 0 && this.maxConsecutiveFailCount > 0;
    }

    /**
     * Overwrites every field, including updateTime, so any object already holding this instance
     * sees the new values without being handed a new reference.
     */
    public void copyFrom(IpConfig ipConfig) {
        this.networkCount = ipConfig.networkCount;
        this.historyCount = ipConfig.historyCount;
        this.cloudCount = ipConfig.cloudCount;
        this.backupCount = ipConfig.backupCount;
        this.maxFailCount = ipConfig.maxFailCount;
        this.maxConsecutiveFailCount = ipConfig.maxConsecutiveFailCount;
        this.highPriorityDuration = ipConfig.highPriorityDuration;
        this.ipTtl = ipConfig.ipTtl;
        this.updateTime = ipConfig.updateTime;
    }

    @Override
    @NonNull
    public String toString() {
        return "IPConfig{network=" + this.networkCount + ", history=" + this.historyCount + ", cloud=" + this.cloudCount + ", backup=" + this.backupCount + ", maxFail=" + this.maxFailCount + ", maxConsecutiveFail=" + this.maxConsecutiveFailCount + ", highPriorityExpiredDuration=" + this.highPriorityDuration + ", ipTTL=" + this.ipTtl + ", updateTime=" + this.updateTime + "}";
    }
}
