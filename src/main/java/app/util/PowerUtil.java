/*
 * Answers device power questions through the platform power and battery services:
 * battery-optimization exemption, interactive state, screen state and a battery level turned into
 * a status code. It also writes the current process id to system settings. Each lookup except
 * getPowerPercent catches its own exceptions and returns a fixed fallback.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;

import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notification.IntLogHelper;

public class PowerUtil {

    public static final int SDK_VERSION_M = 23;

    public static final String TAG = "m";

    /**
     * Returns true when the package is exempt from battery optimizations. It also returns true
     * when no PowerManager is available or the call throws, so callers treat an unknown state as
     * exempt.
     */
    public static boolean isInDozeWhiteList(Context context, String pkg) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            try {
                return pm.isIgnoringBatteryOptimizations(pkg);
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("isInDozeWhiteList-Exception:"));
            }
        }
        return true;
    }

    /**
     * 判断是否是交互态
     */
    public static boolean isActiveMode(Context context) {
        boolean result = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isInteractive()) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("PowerUtil-isActiveMode-Exception:"));
            return false;
        }
    }
    
    
    
    // 获取亮灭屏状态
    @Deprecated()
    public static boolean isScreenOn(Context context) {
        boolean result = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                result = powerManager.isScreenOn();
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("PowerUtil-isScreenOn--Exception:"));
        }
        return result;
    }



    /**
     * 获取设备当前的电量情况
     *
     * @return 规则状态码：电量不高于 10 返回 -4，不高于 20 返回 -1，否则返回 0
     */
    @McsConstants.ErrorCode2
    public static int getPowerPercent(Context context) {
        int ret = 0;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage.
        int powerPercent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("deviceCurrentPowerPercent() powerPercent is :", powerPercent, TAG);
        }

        // Thresholds are inclusive: 10% gives -4, 15% or 20% gives -1, and 21% gives 0.
        if (powerPercent <= 10) {
            ret = -4;
        } else if (powerPercent <= 20) {
            ret = -1;
        }
        return ret;
    }


    /**
     * Stores this process's pid under the system setting key "deep_sleep_mcs_pid" so other
     * components can read it. A write failure is logged and otherwise ignored.
     */
    public static void saveMainProcessPid(Context context) {
        try {
            ContentResolver mContentResolver = context.getApplicationContext().getContentResolver();
            Settings.System.putInt(mContentResolver, "deep_sleep_mcs_pid", android.os.Process.myPid());
        } catch (Exception e) {
            McsLog.errorTagged(TAG, "runMainProcessInitOnBackground e: " + e);
        }
    }


}
