/*
 * Keeps a process-wide cached charging flag and uses it to choose how long, in milliseconds, to
 * wait before a connection task. The flag is set from a battery intent through initChargeStatus or
 * directly through setCharging. getConnectTime reads the flag first and consults the battery level
 * only when the device is not charging.
 */
package push.task;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.util.PowerUtil;

import com.heytap.mcs.BaseApplication;

import logging.BoolLogAppender;

import modeswitch.McsDebugger;

public class ChargeStatusMonitor {

    public static final String TAG = "c";
        /** 初始化状态 */
    public volatile boolean charging = false;
    public final Context context;

    public static class InstanceHolder {
        /**
         * Holder-class initialization creates the instance the first time getInstance runs, using
         * the application context available at that moment.
         */
        public static ChargeStatusMonitor INSTANCE = new ChargeStatusMonitor();
    }

    public ChargeStatusMonitor() {
        context = BaseApplication.getAppContext();
    }

    public static ChargeStatusMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 将设备充电信息保存到内部变量
     * @param batteryChargeIntent 携带电池状态的 intent
     */
    public void initChargeStatus(Intent batteryChargeIntent) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "initChargeStatus -- begin");
        }

        if (batteryChargeIntent == null) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "initChargeStatus -- but the batteryChargeIntent is null will return .");
            }

            return;
        }

        int status  = batteryChargeIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Both the charging and the full states count as charging. A missing extra yields -1,
        // which counts as not charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        charging = isCharging;

        if (McsLog.logEnabled) {
            BoolLogAppender.appendAndLog(new StringBuilder("initChargeStatus -- status : ").append(status).append(" isCurrentDeviceCharging:"), charging, TAG);
        }
    }

    /**
     * Returns the cached flag, not a fresh reading, so it stays stale until initChargeStatus or
     * setCharging updates it.
     */
    public boolean isDeviceCharging() {

        if (McsLog.isLogEnabled()) {
            BoolLogAppender.appendAndLog(new StringBuilder("isDeviceCharging() -- isCurrentDeviceCharging "), charging, TAG);
        }

        return charging;
    }

    /**
     * 设置设备充电状态
     * @param isCurrentDeviceCharging 设备是否是在充电中
     */
    public void setCharging(boolean isCurrentDeviceCharging) {
        charging = isCurrentDeviceCharging;
    }

    /**
     * 获取定时任务的时间间隔
     * @return 延迟多久后执行任务
     */
    public int getConnectTime(Context context) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getConnectTimeByBatteryStatus() begin ");
        }

        // 若设备在充电则立即执行任务
        int timeout = 0;

        // For example, while charging the method returns 0. When not charging, a level of -1 gives
        // 300000, -4 gives 600000, and any other value, such as 57, falls to the default and gives
        // 0.
        if (isDeviceCharging()) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus(TAG, "Current device is charging will return 0");
            }

            return 0;
        }

        int batteryLevel = PowerUtil.getPowerPercent(context);
        if (McsLog.logEnabled) {
            McsDebugger.putStatus(TAG, "getConnectTimeByBatteryStatus -- battery level:" + batteryLevel);
        }

        // 不同电量，执行任务的时间间隔
        switch (batteryLevel) {
            case -1:
                timeout = ConnectTimeouts.DELAY_5_MIN;
                break;
            case -4:
                timeout = ConnectTimeouts.DELAY_10_MIN;
                break;
            default:
                // 默认不延迟
        }

        if (McsLog.logEnabled) {
            IntLogHelper.logWithInt("getConnectTimeByBatteryStatus() the final time is : ", timeout, TAG);
        }

        return timeout;
    }

    // 定时器的时间间隔
    public @interface ConnectTimeouts {
        // 请求延迟五分钟
        int DELAY_5_MIN = 5 * 60 * 1000;
        // 请求延迟三分钟
        int DELAY_3_MIN = 3 * 60 * 1000;
        // 请求延迟十分钟
        int DELAY_10_MIN = 10 * 60 * 1000;
    }

}
