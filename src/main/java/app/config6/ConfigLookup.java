/*
 * Reads a numeric setting from the shared config cache, with the given default, and multiplies it
 * by a unit factor such as 1000.
 */
package app.config6;

import com.heytap.onepush.config.connect.ConfigCache;

public final class ConfigLookup {

    /**
     * 获取配置值并乘以倍数
     */
    public static long getScaledConfig(String key, long defaultValue, long multiplier) {
        return ConfigCache.InstanceHolder.getInstance()
                .getValueOrDefault(key, defaultValue) * multiplier;
    }
}
