/*
 * Stores the save time of each id and treats it as valid for three days after that;
 * clearExpiredTraceIds removes entries past that window.
 */
package com.heytap.mcs.liquid.config;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/**
 * <p>
 * traceId缓存
 */
public class LiquidTraceIdStore extends MmkvWrapper {

    public static final String STORE_NAME = "liquid.cloud.trace.id.invalid";
    /**
     * 3 × 24 × 3,600,000 = 259,200,000 ms.
     */
    public static final long EXPIRE_MILLIS = 3 * 24L * LiquidConfigConstants.MILLIS_PER_HOUR;

    public LiquidTraceIdStore() {
        super(STORE_NAME, 2);
    }

    public static LiquidTraceIdStore getInstance() {
        return TraceIdStoreHolder.instance;
    }

    /**
     * The passed string is the key and the current wall-clock time is the value; isTraceIdValid
     * looks up the same key.
     */
    public void saveTraceId(String pkg) {
        mKV.putLong(pkg, System.currentTimeMillis());
    }

    /**
     * An entry saved at time T is valid up to, but not including, T + 72 h; a key that was never
     * saved is invalid.
     */
    public boolean isTraceIdValid(String traceId) {
        boolean containsKey = mKV.containsKey(traceId);
        if (!containsKey) {
            return false;
        }
        long savedTime = mKV.getLong(traceId, 0L);
        return System.currentTimeMillis() < (savedTime + EXPIRE_MILLIS);
    }

    public void clearExpiredTraceIds() {
        long currentTime = System.currentTimeMillis();
        String[] allKeys = mKV.allKeys();
        if (allKeys == null) {
            return;
        }
        for (String key : allKeys) {
            try {
                // Each key is checked inside its own try, so one value that fails to decode is
                // skipped without stopping the sweep.
                if (currentTime >= mKV.decodeLong(key) + EXPIRE_MILLIS) {
                    mKV.removeValueForKey(key);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static class TraceIdStoreHolder {
        public static LiquidTraceIdStore instance = new LiquidTraceIdStore();
    }
}
