/*
 * Each experiment's record sits under expKeyPrefix plus its ID in a dedicated MMKV store, beside
 * one millisecond timestamp; reads pass an empty string and 0 as their defaults.
 */
package com.heytap.mcs.config.ola;

import com.heytap.mcs.config.ola.bean.BaseConfigBean;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/**
 * 专门存放实验命中ID和更新时间的本地存储
 */
public class RecordStore {
    public static final String recordStoreName = "mmkv_com.heytap.mcs.ola.record";
    public static final String expKeyPrefix = "exp_";
    public static final String updateTimeKey = "update_time";

    /**
     * One wrapper per RecordStore instance, but every instance opens the same store name.
     */
    public MmkvWrapper store = new MmkvWrapper(recordStoreName, 2);

    /**
     * 返回实验对应命中的ABTest记录
     */
    public String getExpValue(String expId) {
        // For expId "42" the key is "exp_42".
        return store.getStringData(expKeyPrefix + expId, "");
    }

    /**
     * 返回配置上次更新的时间
     */
    public long getUpdateTime() {
        return store.getLongData(updateTimeKey, 0L);
    }

    /**
     * 保存实验对应ABTest记录
     */
    public void saveExpHitId(String expId, BaseConfigBean bean) {
        store.setStringData(expKeyPrefix + expId, bean.getExpHitId());
    }

    /**
     * 标记此次配置为新增更新时间
     */
    public void markUpdated() {
        store.setLongData(updateTimeKey, System.currentTimeMillis());
    }
}
