/*
 * Holds process-wide power facts in static volatile fields and answers battery and power-mode
 * queries. The charging flag stays null until initChargingState reads the battery status, and
 * updateChargingState overwrites it later. lastActiveTime stays -1 until updateActiveTime is
 * called with true. The setting checks read integer flags from Settings.System and treat a missing
 * key or an exception as off.
 */
package app.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.log3.Logger2;
import app.util3.ReceiverCompat;

public class PowerState {
    public static final int LOW_BATTERY_PERCENT = 10;

    public static final int SAVE_BATTERY_PERCENT = 20;

    public static final String TAG = "PowerUtil";

    public static volatile Boolean charging;

    public static final String EXTRA_LOW_POWER_KEY = "extra_low_power";

    public static final String LOW_POWER_KEY = "low_power";

    public static volatile long lastActiveTime = -1L;

    public static final String SUPER_POWERSAVE_KEY = "super_powersave_mode_state";

    public static int getBatteryPercentage(Context context) {
        int batteryLevel;
        try {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
            // Property id 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY, the remaining charge as a
            // percentage.
            batteryLevel = batteryManager.getIntProperty(4);
        } catch (Exception e) {
            ErrorLogger.log("getCurrentBatteryPercentage e: ", e, "PowerUtil");
            // On failure this returns 21, just above both SAVE_BATTERY_PERCENT and
            // LOW_BATTERY_PERCENT.
            batteryLevel = SAVE_BATTERY_PERCENT + 1;
        }
        return batteryLevel;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    public static int getPowerMode(Context context) {
        // Returns 2 when charging, 1 in super power-save mode, and 0 otherwise; charging wins even
        // when power-save is also on.
        if (isCharging())
            return 2;
        if (isSuperPowerSaveMode(context))
            return 1;
        return 0;
    }

    public static void initChargingState(Context context) {
        // A null receiver asks only for the current sticky BATTERY_CHANGED intent, not future
        // updates. The result is used below without a null check.
        Intent batteryStatus = ReceiverCompat.registerReceiverWithExported(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), false);
        int status = batteryStatus.getIntExtra("status", 1);
        // Status 2 and 5 are BATTERY_STATUS_CHARGING and BATTERY_STATUS_FULL, so a full battery
        // still on power counts as charging. A missing extra defaults to 1 (unknown), which counts
        // as not charging.
        if (status == 2 || status == 5) {
            charging = true;
        } else {
            charging = false;
        }
        Logger2.debugWithTag("PowerUtil", "initChargingState charging:" + charging + ", status = " + status);
    }

    public static boolean isInteractiveMode(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService("power");
            return (pm != null && pm.isInteractive());
        } catch (Exception e) {
            Logger2.errorWithTagPlain("PowerUtil", "isActiveMode e:" + e.getMessage());
            return false;
        }
    }

    public static boolean isRecentlyActive(boolean isScreenOn, long recentTimeMs) {
        long now = SystemClock.elapsedRealtime();
        long lastActive = lastActiveTime;
        // Uses the elapsed-clock stamp; Math.abs makes the gap direction irrelevant. With
        // lastActiveTime still -1 the gap is now+1, so the result is true only if recentTimeMs
        // exceeds the time since boot.
        return (isScreenOn && Math.abs(now - lastActive) < recentTimeMs);
    }

    public static boolean isCharging() {
        // An unknown state, before any initialisation or update, reads as not charging.
        if (charging == null)
            return false;
        return charging;
    }

    public static boolean isExtraLowPowerMode(Context context) {
        boolean isEnabled = false;
        try {
            // The same read-with-default pattern is used for all three Settings flags: only the
            // value 1 means on.
            isEnabled = (Settings.System.getInt(context.getContentResolver(), "extra_low_power", 0) == 1);
        } catch (Exception e) {
            ErrorLogger.log("isExtraLowPowerMode e: ", e, "PowerUtil");
        }
        return isEnabled;
    }

    public static boolean isLowPowerMode(Context context) {
        boolean isEnabled = false;
        try {
            isEnabled = (Settings.System.getInt(context.getContentResolver(), "low_power", 0) == 1);
        } catch (Exception e) {
            ErrorLogger.log("isLowPowerMode e: ", e, "PowerUtil");
        }
        return isEnabled;
    }

    @Deprecated
    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService("power");
            if (pm != null)
                screenOn = pm.isScreenOn();
        } catch (Exception e) {
            Logger2.errorWithTagPlain("PowerUtil", "isScreenOn e:" + e.getMessage());
        }
        return screenOn;
    }

    public static boolean isSuperPowerSaveMode(Context context) {
        boolean inSuperPowerSaveMode = false;
        try {
            inSuperPowerSaveMode = (Settings.System.getInt(context.getContentResolver(), "super_powersave_mode_state", 0) == 1);
        } catch (Exception e) {
            ErrorLogger.log("isSuperPowerSaveMode e: ", e, "PowerUtil");
        }
        return inSuperPowerSaveMode;
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static void updateChargingState(boolean isChargingNow) {
        Logger2.debugWithTag("PowerUtil", "updateChargingState charging:" + isChargingNow);
        charging = Boolean.valueOf(isChargingNow);
    }

    public static void updateActiveTime(boolean isInteractive) {
        if (!isInteractive)
            return;
        // Only an interactive state refreshes the stamp; passing false keeps the previous active
        // time.
        lastActiveTime = SystemClock.elapsedRealtime();
    }
}
