/*
 * Keeps a short-lived MMKV record of VoIP cancels, keyed by app id, sub type and offline type.
 * recordCancel stores the current time under that key and then prunes every entry older than five
 * minutes. consumeCancel removes a matching key and reports whether it was there, so each record
 * is consumed at most once. consumeCancel checks only whether the key exists, not its age. Pruning
 * happens only when recordCancel runs.
 */
package app.cache2;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class VoipCancelCache extends MmkvWrapper {
    public final static String configName = "voip_cancel_data";
    // 记录的过期时间：5分钟，5*60*1000
    public final static long expireMillis = 5 * 60 * 1000;

    public VoipCancelCache() {
        super(configName, 2);
    }


    public static VoipCancelCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final VoipCancelCache instance = new VoipCancelCache();

        public static VoipCancelCache getInstance() {
            return instance;
        }
    }

    public void recordCancel(String appId, int subType, int offlineType) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        String key = buildKey(appId, subType, offlineType);
        long now = System.currentTimeMillis();
        setLongData(key, now);
        clearExpired();
    }

    /**
     * Joins the three parts with underscores, so appId "x", subType 3 and offlineType 1 give
     * "x_3_1".
     */
    public final String buildKey(String appId, int subType, int offlineType) {
        return appId + "_" + subType + "_" + offlineType;
    }

    public boolean consumeCancel(String appId, int subType, int offlineType) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        String key = buildKey(appId, subType, offlineType);
        boolean exist = contains(key);
        if (exist) {
            remove(key);
            return true;
        }
        return false;
    }

    public void clearExpired() {
        String[] keys = getAllCachedKeys();

        if (keys == null || keys.length == 0) {
            return;
        }

        for (String key : keys) {
            long time = getLongData(key, 0L);
            // Math.abs treats a record stamped in the future, after a clock change, the same as an
            // old one. A key with no long value reads as 0 and is therefore removed.
            long dvalue = Math.abs(System.currentTimeMillis() - time);
            if (dvalue > expireMillis) {
                //过期则移除
                remove(key);
            }
        }
    }

}
