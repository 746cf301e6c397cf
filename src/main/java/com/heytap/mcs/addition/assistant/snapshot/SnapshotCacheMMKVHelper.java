/*
 * Persists the whole SnapshotCacheInfo as one JSON string under KEY_CACHE_INFO_JSON in the
 * SnapshotCacheMmkv store, using ListJsonUtils for conversion. loadCacheInfo never returns null: a
 * missing, empty or unparsable value, or any exception, yields a fresh SnapshotCacheInfo.
 * saveCacheInfo returns false for null input, an empty serialization or an exception, and
 * otherwise overwrites the stored JSON. Because each save replaces the previous value, callers
 * load, modify and save the full object.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import app.log.McsLog;
import com.heytap.mcs.addition.assistant.snapshot.model.SnapshotCacheInfo;
import com.heytap.mcs.utils.ListJsonUtils;

public class SnapshotCacheMMKVHelper {

    // ========== 静态常量 ==========
    public static final String TAG = "SnapshotCacheMMKVHelper";

    /**
     * 从MMKV加载快照缓存信息
     *
     * @return SnapshotCacheInfo对象（若不存在或读取失败，返回新的空对象）
     */
    public static SnapshotCacheInfo loadCacheInfo() {
        try {
            SnapshotCacheMmkv mmkvInstance = SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance();
            // The default "" makes a missing key take the same path as an empty stored value.
            String jsonString = mmkvInstance.getStringData(
                SnapshotCacheMmkv.KEY_CACHE_INFO_JSON, "");
            
            if (jsonString != null && !jsonString.isEmpty()) {
                SnapshotCacheInfo cacheInfo = 
                    ListJsonUtils.fromJson(jsonString, SnapshotCacheInfo.class);
                // JSON that parses to null falls through to a new instance instead of being
                // returned.
                if (cacheInfo != null) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Loaded cache info from MMKV: " 
                            + cacheInfo.getTotalCount() + " snapshots");
                    }
                    return cacheInfo;
                }
            }
            
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "No cache info found in MMKV, returning new instance");
            }
            return new SnapshotCacheInfo();
        } catch (Exception e) {
            // Logged without the isLogEnabled guard that the debug logs use.
            McsLog.errorTagged(TAG, "loadCacheInfo exception: " + e.getMessage());
            return new SnapshotCacheInfo();
        }
    }

    /**
     * 将快照缓存信息保存到MMKV
     *
     * @param cacheInfo 快照缓存信息对象
     * @return 是否保存成功
     */
    public static boolean saveCacheInfo(SnapshotCacheInfo cacheInfo) {
        if (cacheInfo == null) {
            McsLog.errorTagged(TAG, "saveCacheInfo: cacheInfo is null");
            return false;
        }

        try {
            // 序列化为JSON字符串
            String jsonString = ListJsonUtils.toJson(cacheInfo);
            // An empty serialization is rejected before writing, so a blank value never replaces
            // the stored JSON.
            if (jsonString == null || jsonString.isEmpty()) {
                McsLog.errorTagged(TAG, "saveCacheInfo: failed to serialize cacheInfo to JSON");
                return false;
            }
            // 存储到MMKV
            SnapshotCacheMmkv mmkvInstance = SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance();
            mmkvInstance.setStringData(
                SnapshotCacheMmkv.KEY_CACHE_INFO_JSON, jsonString);
            
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Saved cache info to MMKV: " 
                    + cacheInfo.getTotalCount() + " snapshots");
            }
            return true;
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder("saveCacheInfo exception: ");
            ErrorLogger.logException(e, sb, TAG);
            return false;
        }
    }
}
