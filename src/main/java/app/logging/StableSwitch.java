/*
 * Decides whether the system stable plan is enabled. On API 29 or lower the answer is always true.
 * Otherwise a value set by setOverride wins; failing that, a Settings.Global key is read once and
 * cached. All methods are synchronized on the class, so the cache is filled only once. A missing
 * setting or any other failure leaves the answer true.
 */
package app.logging;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class StableSwitch
{
    /**
     * Null until the first query fills it; nothing shown ever resets it.
     */
    public static volatile Boolean stablePlanCache;

    /**
     * Null means no override is set, and the cached system value is used.
     */
    public static volatile Boolean stablePlanOverride;

    public static synchronized void setOverride(boolean enabled) {
        stablePlanOverride = enabled;
    }

    public static synchronized boolean isStablePlanEnabled(Context context) {
        // This check comes before the override, so setOverride has no effect on API 29 or lower.
        if (Build.VERSION.SDK_INT <= 29)
            return true;

        if (stablePlanOverride != null) {
            return stablePlanOverride;
        }

        return queryStablePlan(context);
    }

    public static synchronized boolean queryStablePlan(Context context) {
        if (stablePlanCache == null) {
            try {
                // android 11以下版本直接设置为true
                if (Build.VERSION.SDK_INT <= 29) {
                    stablePlanCache = true;
                    return true;
                }

                // A null context caches true without reading the setting.
                if (context == null) {
                    stablePlanCache = true;
                    return true;
                }

                Context applicationContext = context.getApplicationContext();

                // 读取系统稳定计划开关
                int isStablePlan = Settings.Global.getInt(applicationContext.getContentResolver(), "oplus_customize_system_stable_plan_switch");

                // Only 0 disables the plan; any other stored value counts as enabled.
                if (isStablePlan == 0) {
                    stablePlanCache = false;
                } else {
                    stablePlanCache = true;
                }
            } catch (Throwable ignored) {
            }
        }

        // After a failed read, true is cached, so the setting is not read again.
        if (stablePlanCache == null) {
            stablePlanCache = true;
        }

        return stablePlanCache;
    }




}
