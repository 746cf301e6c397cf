/*
 * Provides static accessors that tolerate a null MMKV. Each getter returns the supplied default
 * when the instance is null and otherwise decodes the key with that default. Each setter writes
 * only when the instance exists.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

public class MmkvHelper {
    /**
     * Example: getIntSafe(null, "k", 5) returns 5 without touching storage.
     */
    public static int getIntSafe(MMKV mmkv, String key, int defaultValue) {
        return mmkv != null ? mmkv.decodeInt(key, defaultValue) : defaultValue;
    }

    public static long getLongSafe(MMKV mmkv, String key, long defaultValue) {
        return mmkv != null ? mmkv.decodeLong(key, defaultValue) : defaultValue;
    }

    public static String getStringSafe(MMKV mmkv, String key, String defaultValue) {
        return mmkv != null ? mmkv.decodeString(key, defaultValue) : defaultValue;
    }

    public static boolean getBooleanSafe(MMKV mmkv, String key, boolean defaultValue) {
        return mmkv != null ? mmkv.decodeBool(key, defaultValue) : defaultValue;
    }

    /**
     * The setters return nothing, so a null instance and a failed write both pass without notice.
     */
    public static void putIntSafe(MMKV mmkv, String key, int value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putLongSafe(MMKV mmkv, String key, long value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putStringSafe(MMKV mmkv, String key, String value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putBooleanSafe(MMKV mmkv, String key, boolean value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }
}
