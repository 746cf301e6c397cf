/*
 * Decides when notification and system permission statistics are due and triggers them.
 * reportIfNeeded acts only while the device is not in active mode and is charging. It builds a bit
 * mask from the time elapsed since stored timestamps and from the configured app lists, then
 * passes a nonzero mask to the message service's counted task. When bit 8 is set it also submits
 * system permission collection, and it then records the current time for each set bit. Timestamps
 * live in FocusConfigStore, except the system permission time, which lives in
 * SystemPermissionMmkvManager.
 */
package app.notification.stat;

import android.content.Context;

import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;
import push.task.ChargeStatusMonitor;
import app.util.PowerUtil;

import com.heytap.mcs.utils.ThreadUtils;

import java.util.List;

/**
 * 权限数据统计上报Manager
 *
 */
public class PermissionStatisticsReporter {
    public static final String TAG = "PermissionDataManager";

    /**
     * Bits 1, 2 and 4 equal the values NotificationSwitchReporter.reportNotificationPermission
     * tests. generateQueryConfig and scheduleReportIfFlagged use the literals rather than these
     * names.
     */
    public static final int FLAG_MAIN_SWITCH = 1 << 0;    // 通知总开关
    public static final int FLAG_ALL_SWITCH = 1 << 1;    // 所有开关
    public static final int FLAG_FOCUS_APP = 1 << 2;    // 关注应用状态数据上报
    public static final int FLAG_SCHEDULED = 1 << 3;    // 系统权限数据上报


    // 单例模式
    public static class PermissionStatisticsHolder {
        public static PermissionStatisticsReporter instance = new PermissionStatisticsReporter();

    }

    public static PermissionStatisticsReporter getInstance() {
        return PermissionStatisticsReporter.PermissionStatisticsHolder.instance;
    }

    /**
     * Runs the system permission collection at once, skipping the charging, mode and timing checks
     * of reportIfNeeded.
     */
    public static void start(Context context) {
        PermissionStatisticsReporter.runReport(context);
    }


    /**
     * 查询系统权限信息上报
     */
    public static void runReport(Context context) {
        PackageSwitchCollector.PackageSwitchHolder.getInstance().collectSwitches(context);
    }

    // 非活跃模式且充电时，触发权限信息收集
    public void reportIfNeeded(Context context) {

        // Both conditions must hold; in active mode the charging state is not checked at all
        // because of short-circuit evaluation.
        if (!PowerUtil.isActiveMode(context) && isChargingIdle()) {
            int result = generateQueryConfig();
            // A zero mask means nothing is due, so no task runs and no timestamp moves.
            if (result != 0) {
                MessageServiceProvider.getMessageService().runCountedTask(result);
                scheduleReportIfFlagged(context, result);
                // Timestamps are stored here without any check that the counted task or the
                // collection succeeded.
                saveTimestamps(result);
            }
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dealPermissionStatisticIfNeeded: device is in active mode or not charging, skip statistic");
            }
        }
    }

    public final int generateQueryConfig() {
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes the elapsed value equal to the current epoch
        // time, far beyond a day-based interval, so a first run is due.
        long sinceMain = getTimeSinceStored(now, "last_query_main_switch_statistic_time");
        long sinceAll = getTimeSinceStored(now, "last_query_all_switch_statistic_time");
        long sinceFoc = getTimeSinceStored(now, "last_query_focus_app_all_switch_statistic_time");

        int query = 0;
        if (isFrequencyDue("notification_app_switch_statistic_frequency", sinceMain)) query |= 1;
        if (isFrequencyDue("notification_all_switch_statistic_frequency", sinceAll) && hasConfiguredApps(FocusConfigStore.TYPE_NORMAL_APPS)) query |= 2;
        // The focus bit uses a fixed 24-hour gap instead of a configured frequency. An elapsed
        // value of 0 sets it even when no focus apps are configured.
        if (sinceFoc <= 0 || (sinceFoc >= 24 * 3600 * 1000L && hasConfiguredApps(FocusConfigStore.TYPE_FOCUS_APPS))) query |= 4;
        // Bit 8 also needs the stored report-all-permission setting to be exactly 1.
        if (isStatisticDue() && SystemPermissionMmkvManager.InstanceHolder.getInstance().getReportAllPermission() == 1) query |= 8;

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "generateNotificationQueryConfigValue: " + query);
        }
        return query;
    }

    public final long getTimeSinceLastCharge() {
        // Measures the time since the stored system permission statistic time. Math.abs turns a
        // stored time in the future into a positive gap as well.
        return Math.abs(System.currentTimeMillis() - SystemPermissionMmkvManager.InstanceHolder.getInstance().getLastQuerySysPerStatisticTime());
    }

    public final long getTimeSinceStored(long now, String key) {
        return Math.abs(now - FocusConfigStore.FocusConfigHolder.getInstance().getLongData(key, 0L));
    }

    // 当前时间在配置的时间段内时按天统计，否则按周统计
    public final long getStatisticInterval() {
        SystemPermissionMmkvManager mgr = SystemPermissionMmkvManager.InstanceHolder.getInstance();
        long now = System.currentTimeMillis();
        long start = mgr.getStartTime();
        long end = mgr.getEndTime();

        // A window where start is not before end means weekly. Otherwise the daily interval
        // applies only while now falls in [start, end).
        if (start >= end) return 7 * 24 * 3600 * 1000L;
        if (now >= start && now < end) return 24 * 3600 * 1000L;
        return 7 * 24 * 3600 * 1000L;
    }

    public final boolean hasConfiguredApps(int type) {
        List<String> list = FocusConfigStore.FocusConfigHolder.getInstance().getPackageList(type);
        // An empty list withholds bit 2 or bit 4 for the matching type.
        return !list.isEmpty();
    }

    public final boolean isChargingIdle() {
        return ChargeStatusMonitor.getInstance().isDeviceCharging();
    }

    public final boolean isStatisticDue() {
        // The comparison is strict, so exactly one elapsed interval is not yet due.
        return getTimeSinceLastCharge() > getStatisticInterval();
    }

    public final boolean isFrequencyDue(String key, long elapsed) {
        // The frequency is read in days with a default of 7. The 24L literal forces long
        // arithmetic, e.g. 3 days gives 259,200,000 ms, and 25 or more days does not overflow int.
        int days = FocusConfigStore.FocusConfigHolder.getInstance().getIntData(key, 7);
        return elapsed <= 0 || elapsed >= days * 24L * 3600 * 1000L;
    }

    //if 块里统一封装上报动作
    public final void scheduleReportIfFlagged(Context context, int query) {
        if ((query & 8) != 0) {
            // Collection is submitted through ThreadUtils.executeFixed instead of being called
            // directly.
            ThreadUtils.executeFixed(() -> runReport(context));
        }
    }

    //存各时间戳统一封装
    public final void saveTimestampIfFlagged(String key, long now, int query, int flag) {
        if ((query & flag) != 0) {
            // Only flagged keys are updated, so a category that was not due keeps its old time and
            // its interval keeps counting.
            FocusConfigStore.FocusConfigHolder.getInstance().setLongData(key, now);
        }
    }

    public final void saveTimestamps(int query) {
        long now = System.currentTimeMillis();
        saveTimestampIfFlagged("last_query_main_switch_statistic_time", now, query, FLAG_MAIN_SWITCH);
        saveTimestampIfFlagged("last_query_all_switch_statistic_time", now, query, FLAG_ALL_SWITCH);
        saveTimestampIfFlagged("last_query_focus_app_all_switch_statistic_time", now, query, FLAG_FOCUS_APP);
        if ((query & 8) != 0) {
            // The system permission time goes to its own store, which getTimeSinceLastCharge reads
            // back.
            SystemPermissionMmkvManager.InstanceHolder.getInstance().setLastQuerySysPerStatisticTime(now);
        }
    }

}
