/*
 * Defines one MMKV store named snapshot_cache_mmkv, the keys the snapshot code reads and writes in
 * it, and a shared instance held in a holder class.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class SnapshotCacheMmkv extends MmkvWrapper {
    public static final String MMKV_NAME = "snapshot_cache_mmkv";
    public static final String KEY_SNAPSHOT_SWITCH = "key_snapshot_switch";
    public static final String KEY_TOTAL_SNAPSHOT_LIMIT = "key_total_snapshot_limit";
    public static final String KEY_APP_SNAPSHOT_LIMIT_CONFIG = "key_app_snapshot_limit_config";
    public static final String KEY_CACHE_INFO_JSON = "key_cache_info_json";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week; the trailing L makes the final
     * multiplication long.
     */
    public static final long CLEANUP_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L;
    public static final String KEY_SNAPSHOT_LAST_CLEANUP_TIME = "key_snapshot_last_cleanup_time";

    /**
     * Both getInstance methods return this same INSTANCE, which is created on the holder's first
     * access.
     */
    public static class SnapshotCacheInstanceHolder {
        public static final SnapshotCacheMmkv INSTANCE = new SnapshotCacheMmkv();

        public static SnapshotCacheMmkv getInstance() {
            return INSTANCE;
        }
    }

    public static SnapshotCacheMmkv getInstance() {
        return SnapshotCacheInstanceHolder.getInstance();
    }

    public SnapshotCacheMmkv() {
        super(MMKV_NAME, 2);
    }
}
