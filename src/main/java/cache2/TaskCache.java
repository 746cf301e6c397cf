/*
 * A process-wide key-value store named by TASK_CACHE_NAME, built on the MmkvWrapper base and the
 * mKV handle it supplies, for reading and writing int and string entries. Every accessor first
 * checks the key: an empty key makes reads return the caller's default and makes writes do
 * nothing. Writes go through MmkvHelper, while reads call mKV directly.
 */
package cache2;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvHelper;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.tencent.mmkv.MMKV;

import java.util.LinkedList;
import java.util.List;

public class TaskCache extends MmkvWrapper {
    public static final String TASK_CACHE_NAME = "liquid_task_cache_content";

    /**
     * INSTANCE is created when Holder is first used, which is the first getInstance call, so the
     * store is not opened merely by loading TaskCache.
     */
    public static class Holder {
        public static TaskCache INSTANCE = new TaskCache();
    }

    public TaskCache() {
        super(TASK_CACHE_NAME, 1);
    }

    public static TaskCache getInstance() {
        return Holder.INSTANCE;
    }

    // Returns every non-empty stored value, or null when no key is stored.
    public List<String> getAllValues() {
        // Keys come from mKV.b(). If keys exist but all their values are empty, the result is an
        // empty list rather than null.
        String[] keys = this.mKV.b();
        if (keys == null || keys.length <= 0) {
            return null;
        }
        LinkedList<String> values = new LinkedList<>();
        for (String key : keys) {
            String stringValue = "";
            // mKV is re-read and null-checked for each key; a key whose value is missing or empty
            // adds nothing to the list.
            MMKV mKV = this.mKV;
            if (mKV != null) {
                stringValue = mKV.z(key, stringValue);
            }
            if (!TextUtils.isEmpty(stringValue)) {
                values.add(stringValue);
            }
        }
        return values;
    }

    /**
     * Gives the same result as getInt, with the checks written in a different order.
     */
    public int getIntFallback(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        MMKV mKV = this.mKV;
        return mKV != null ? mKV.t(key, defaultValue) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return mKV != null ? this.mKV.t(key, defaultValue) : defaultValue;
        }
        return defaultValue;
    }

    /**
     * Same effect as saveInt.
     */
    public void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            MmkvHelper.putIntSafe(this.mKV, key, value);
        }
    }

    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        MmkvHelper.putStringSafe(this.mKV, key, value);
    }

    public void saveInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        MmkvHelper.putIntSafe(this.mKV, key, value);
    }

    public String getString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return this.mKV.getString(key, defaultValue);
    }
}
