package com.heytap.mcs.addition.assistant.snapshot;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.heytap.mcs.config.ola.bean.LocalNotificationStyleAppMgrBean;

import app.log.McsLog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds limits, file names and thresholds for snapshots. APP_SNAPSHOT_LIMITS is static mutable
 * state shared by all callers.
 */
public class SnapshotStoragePolicy {
    /**
     * Max snapshot count per app. Larger configured values are capped to it.
     */
    public static final int MAX_PER_APP_LIMIT = 30;

    /**
     * Max app config count for app snapshot limit. If config count exceeds this, ignore the rest.
     */
    public static final int MAX_APP_CONFIG_COUNT = 100;
    /**
     * Min free storage (bytes)
     */
    public static final long MIN_FREE_STORAGE_BYTES = 500L * 1024 * 1024; // 500MB
    /**
     * Max total snapshot count.
     * Note: this is just a fallback value. Actual limit is fetched from config key_total_snapshot_limit.
     */
    public static final int DEFAULT_TOTAL_LIMIT = 30;
    /**
     * Cleanup batch size
     */
    public static final int CLEANUP_BATCH_SIZE = 5;
    /**
     * Default batch size
     */
    public static final int DEFAULT_BATCH_SIZE = 10;
    /**
     * Metadata file name
     */
    public static final String METADATA_FILE_NAME = "snapshots_metadata.json";
    /**
     * Snapshot storage directory name
     */
    public static final String SNAPSHOT_DIR_NAME = "notification_snapshots";
    /**
     * Snapshot file suffix
     */
    public static final String SNAPSHOT_FILE_SUFFIX = ".jpg";
    /**
     * 24 hours
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * App snapshot limit map: packageName -> snapshot limit count.
     */
    public static Map<String, Integer> APP_SNAPSHOT_LIMITS = new HashMap<>();

    /**
     * RemoteViews size threshold for capture
     */
    public static final long SNAPSHOT_SIZE_THRESHOLD = 200 * 1024;

    /**
     * True for any package that has an entry in APP_SNAPSHOT_LIMITS. Only packages with a positive
     * configured limit are ever stored there.
     */
    public static boolean isInBlackList(String packageName) {
        boolean exists = APP_SNAPSHOT_LIMITS != null && APP_SNAPSHOT_LIMITS.containsKey(packageName);
        if (McsLog.isLogOrHLogEnabled()) {

            McsLog.debugLogTagged("SnapshotPolicy", "isInBlackList: " + packageName + ", " + exists);

        }
        return exists;
    }

    /**
     * Get max snapshot count for an app.
     * Returns the configured limit. If not configured, returns 0.
     */
    public static int getAppSnapshotLimit(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        Integer limit = APP_SNAPSHOT_LIMITS.get(packageName);
        if (limit == null) {
            return 0;
        }
        // Example: a configured limit of 50 returns 30.
        if (limit > MAX_PER_APP_LIMIT) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.warnTagged("SnapshotStoragePolicy", "Reached max snapshot per app limit: " + MAX_PER_APP_LIMIT + ", ignored: " + packageName);
            }
            return MAX_PER_APP_LIMIT;
        }
        return limit;
    }

    /**
     * Expired only when strictly older than 86,400,000 ms. A createTime in the future gives a
     * negative age and never expires.
     */
    public static boolean isSnapshotExpired(long createTime) {
        return System.currentTimeMillis() - createTime > ONE_DAY_MILLIS;
    }

    /**
     * Falls back to DEFAULT_TOTAL_LIMIT when the key is absent from the cache.
     */
    public static int getTotalSnapshotLimit() {
        return SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().getIntData("key_total_snapshot_limit", DEFAULT_TOTAL_LIMIT);
    }

    /**
     * Off unless the cached switch is explicitly true.
     */
    public static boolean isSnapshotEnabled() {
        return SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().getBooleanData("key_snapshot_switch", false);
    }

    /**
     * Update the app snapshot limit config.
     *
     * @param appList list of apps with their snapshot limits
     */
    public static void updateAppSnapshotLimits(List<LocalNotificationStyleAppMgrBean.LocalNotificationStyleAppItem> appList) {
        Map<String, Integer> newMap = new HashMap<>();
        if (appList != null && !appList.isEmpty()) {
            int configCount = appList.size();
            int validCount = 0;

            for (LocalNotificationStyleAppMgrBean.LocalNotificationStyleAppItem item : appList) {
                // Only entries actually stored count toward the 100 cap. Null items, empty package
                // names and limits of 0 or less are skipped without using a slot.
                if (validCount >= SnapshotStoragePolicy.MAX_APP_CONFIG_COUNT) {
                    // Exceeded max config count, ignore the rest
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.warnTagged("SnapshotStoragePolicy", "Reached max app limit config count: "
                                + SnapshotStoragePolicy.MAX_APP_CONFIG_COUNT
                                + ", total config count: " + configCount
                                + ", ignored: " + (configCount - validCount));
                    }
                    break;
                }

                if (item == null || TextUtils.isEmpty(item.getPackageName())) {
                    continue;
                }

                try {
                    int limit = item.getAppScreenshotLimit();
                    if (limit > 0) {
                        // A duplicate package name overwrites the earlier limit but still uses
                        // another slot.
                        newMap.put(item.getPackageName(), limit);
                        validCount++;
                    }
                } catch (Exception e) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        ErrorLogger.logException(e, new StringBuilder("Failed to parse app snapshot limit: "), "SnapshotStoragePolicy");
                    }
                }
            }

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugTagged("SnapshotStoragePolicy", "Updated app snapshot limit config: " + validCount + " apps configured");
            }
        }

        // The map is replaced in one assignment rather than filled in place, so readers get either
        // the old map or the complete new one.
        APP_SNAPSHOT_LIMITS = newMap;
    }

    /**
     * Load app snapshot limit config from cache.
     */
    public static void loadAppSnapshotLimits() {
        String cachedConfig = SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().getStringData("key_app_snapshot_limit_config", "");
        // An empty or missing cache clears the limits. A parse failure below instead keeps the
        // current map unchanged.
        if (TextUtils.isEmpty(cachedConfig)) {
            APP_SNAPSHOT_LIMITS.clear();
            return;
        }

        try {
            java.util.List<LocalNotificationStyleAppMgrBean.LocalNotificationStyleAppItem> appList = new Gson().fromJson(
                    cachedConfig,
                    new TypeToken<java.util.List<LocalNotificationStyleAppMgrBean.LocalNotificationStyleAppItem>>() {
                    }.getType()
            );
            updateAppSnapshotLimits(appList);
        } catch (Exception e) {
            if (McsLog.isLogOrHLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("Failed to parse app snapshot limit config: "), "SnapshotStoragePolicy");
            }
        }
    }
}
