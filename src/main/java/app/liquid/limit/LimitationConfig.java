/*
 * Keeps persistent counters that limit how often downloads run and how often a switch dialog is
 * shown, stored by key in the MMKV store named CONFIG_NAME. The check methods first clear daily
 * counters whose last reset fell on an earlier calendar day, then compare the counts with the
 * caller's limits, where -1 means unlimited. The increment methods raise the counters after the
 * action takes place. All day logic compares calendar dates in SYSTEM_ZONE through isWithinDays,
 * and multi-day dialog counts live in one key per day, suffixed with that day's start-of-day
 * millis.
 */
package app.liquid.limit;

import com.heytap.mcs.liquid.config.LiquidConfigStore;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import app.launch.DebugLog;
import app.log.McsLog;

public class LimitationConfig extends MmkvWrapper {
    public static final String CONFIG_NAME = "liquid.limitation.config";
    /**
     * Exact key for the device-wide daily download count; it is also used as a prefix when
     * resetting.
     */
    public static final String DEVICE_DAILY_COUNT_KEY = "download_daily_device";
    /**
     * Followed by a package name, this key holds the per-app count. Followed by the package, "_"
     * and a task id, it holds the time that task was first counted today. For example,
     * "download_daily_app_p" is a count and "download_daily_app_p_7" is a timestamp.
     */
    public static final String APP_DAILY_COUNT_KEY_PREFIX = "download_daily_app_";
    public static final String DOWNLOAD_RESET_DATE_KEY = "download_daily_last_reset_date";
    public static final String SWITCH_DIALOG_DAILY_COUNT_KEY = "switch_dialog_daily";
    public static final String SWITCH_DIALOG_MULTI_DAY_KEY_PREFIX = "switch_dialog_multi_day_";
    public static final String SWITCH_DIALOG_RESET_DATE_KEY = "switch_dialog_daily_last_reset_date";
    public static final String SWITCH_DIALOG_LAST_TIME_KEY = "switch_dialog_last_time";
    /**
     * A window of 1 means "same calendar day" in isWithinDays.
     */
    public static final int DAY_WINDOW = 1;

    /**
     * The holder class creates INSTANCE when it is first loaded, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static LimitationConfig INSTANCE = new LimitationConfig();
    }

    public static LimitationConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public LimitationConfig() {
        super(CONFIG_NAME, 2);
    }

    /**
     * 重置下载计数
     */
    public final void resetDownloadDailyCountersIfNeeded() {
        long now = System.currentTimeMillis();
        // A stored 0 (never reset) makes isWithinDays return false, so the first call always
        // resets.
        long lastResetDateMillis = getLongData(DOWNLOAD_RESET_DATE_KEY, 0);

        if (!isWithinDays(now, lastResetDateMillis, DAY_WINDOW)) {
            // Because task markers share APP_DAILY_COUNT_KEY_PREFIX, this also clears them, and
            // each task can count again on the new day.
            removeKeysWithPrefix(DEVICE_DAILY_COUNT_KEY);
            removeKeysWithPrefix(APP_DAILY_COUNT_KEY_PREFIX);
            setLongData(DOWNLOAD_RESET_DATE_KEY, now);
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag checkAndResetDownloadDailyCountersIfNeeded need reset");
        } else {
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag checkAndResetDownloadDailyCountersIfNeeded not need reset");
        }
    }

    /**
     * 重置二级弹窗计数
     */
    public final void resetSwitchDialogDailyCountersIfNeeded() {
        long now = System.currentTimeMillis();
        long lastResetDateMillis = getLongData(SWITCH_DIALOG_RESET_DATE_KEY, 0);

        // 检查是否已经重置过
        if (!isWithinDays(now, lastResetDateMillis, DAY_WINDOW)) {
            // Only the daily count is cleared; the per-day multi-day keys expire separately in
            // getSwitchDialogMultiDayCount.
            remove(SWITCH_DIALOG_DAILY_COUNT_KEY);
            setLongData(SWITCH_DIALOG_RESET_DATE_KEY, now);
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag checkAndResetSwitchDialogDailyCountersIfNeeded need reset");
        } else {
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag checkAndResetSwitchDialogDailyCountersIfNeeded no need reset");
        }
    }

    public boolean checkDownloadFrequency(String pkg, String id, int deviceMaxLimit, int appMaxLimit) {
        // Stale counters must be cleared before any count is read, or yesterday's totals would
        // apply.
        resetDownloadDailyCountersIfNeeded();

        // 同一任务当天已记录过则直接放行
        if (isTaskDailyExist(pkg,id)){
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag checkDownloadFrequency isTaskDailyExist =true");
            return true;
        }


        // 再检查设备维度
        if (!checkLimit(DEVICE_DAILY_COUNT_KEY, deviceMaxLimit)) {
            return false;
        }

        // 最后检查应用维度
        String appDailyKey = APP_DAILY_COUNT_KEY_PREFIX + pkg;
        return checkLimit(appDailyKey, appMaxLimit);
    }

    /**
     * Sums the daily keys whose day lies within multiDays of currentTimeMillis and removes the
     * rest as a side effect. For example, with multiDays 7 and keys for today (2), 3 days ago (1)
     * and 10 days ago (4), the method returns 3 and deletes the 10-day-old key.
     */
    public final int getSwitchDialogMultiDayCount(long currentTimeMillis, int multiDays) {
        int multiDaysCount = 0;
        String[] cachedKeys = getAllCachedKeys();
        if (cachedKeys != null) {
            for (String key : cachedKeys) {
                if (key.startsWith(SWITCH_DIALOG_MULTI_DAY_KEY_PREFIX)) {
                    String countTimeStr = key.substring(SWITCH_DIALOG_MULTI_DAY_KEY_PREFIX.length());
                    // The suffix is the start-of-day millis written by incrementSwitchDialogCount.
                    long countTime = Long.parseLong(countTimeStr);
                    if (isWithinDays(currentTimeMillis, countTime, multiDays)) {
                        int dayCount = getIntData(key, 0);
                        multiDaysCount += dayCount;
                        if (McsLog.isLogEnabled())
                            McsLog.debug("LiquidCloudTag checkGetSwitchDialogMultiDayCount isWithinDays=true key="+ key + " dayCount="+ dayCount + ", countTime=" + countTime + ", currentTime=" + currentTimeMillis + ", multiDays=" + multiDays);
                    } else {
                        remove(key);
                        if (McsLog.isLogEnabled())
                            McsLog.debug("LiquidCloudTag checkGetSwitchDialogMultiDayCount isWithinDays=false, countTime=" + countTime + ", currentTime=" + currentTimeMillis + ", multiDays=" + multiDays);
                    }
                }
            }
        }
        return multiDaysCount;
    }


    public final boolean checkLimit(String countKey, int maxLimit) {
        int count = getIntData(countKey, 0);
        if (McsLog.isLogEnabled())
            McsLog.debug("LiquidCloudTag checkLimit key =" + countKey + ", count=" + count +", maxLimit=" + maxLimit);
        // -1 disables the limit; otherwise the count must be strictly below it, so a limit of 0
        // always fails.
        return count < maxLimit || maxLimit == -1;
    }


    public boolean checkSwitchDialogFrequency(int dailyMaxLimit, int multiDayMaxLimit, int multiDays) {
        // Clears yesterday's daily count before either limit is read.
        resetSwitchDialogDailyCountersIfNeeded();

        boolean multiDayCount;
        long multiDaysCount = getSwitchDialogMultiDayCount(System.currentTimeMillis(), multiDays);
        multiDayCount = multiDaysCount < multiDayMaxLimit || multiDayMaxLimit == -1;
        if (McsLog.isLogEnabled())
            McsLog.debug("LiquidCloudTag checkSwitchDialogFrequency checkSwitchDialogMultiDay multiDaysCheck=" + multiDayCount + ", multiDaysCount=" + multiDaysCount+ ", multiDayMaxLimit=" + multiDayMaxLimit + ", multiDays=" + multiDays);
        // The daily limit is checked only once the multi-day limit has passed.
        if (multiDayCount) {
            return checkLimit(SWITCH_DIALOG_DAILY_COUNT_KEY, dailyMaxLimit);
        }

        return false;
    }


    public boolean checkSwitchDialogTimeGapFrequency() {

        long lastShowTime = getLongData(SWITCH_DIALOG_LAST_TIME_KEY, 0);

        // 计算时间间隔（当前时间 - 上次时间）
        long currentTime = System.currentTimeMillis();
        // If nothing was stored, lastShowTime is 0, so the gap is the whole epoch and the check
        // passes.
        long timeSinceLastPull = Math.abs(currentTime - lastShowTime);

        // 获取配置的频率间隔（分钟）
        int switchShowTimeGap = LiquidConfigStore.getInstance().getIntData("liquid_switch_show_time_gap", 360);

        // 检查时间间隔是否符合要求
        boolean timeIntervalPassed = timeSinceLastPull > switchShowTimeGap * 60000L;

        // 记录日志
        if(McsLog.isLogEnabled()){
            DebugLog.logFlag("LiquidCloudTag checkSwitchDialogTimeGapFrequency timeIntervalPassed =", timeIntervalPassed);
        }
        return timeIntervalPassed;
    }


    /**
     * Does not reset stale counters itself; that happens in checkDownloadFrequency.
     */
    public void incrementDownloadCount(String pkg, String id) {
        // Each task raises the counts at most once per calendar day.
        if (isTaskDailyExist(pkg,id)) {
            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag incrementDownloadCount isTaskDailyExist =true");
            return;
        }

        long now = System.currentTimeMillis();
        // Stores the marker timestamp that isTaskDailyExist later reads.
        setLongData(APP_DAILY_COUNT_KEY_PREFIX + pkg + "_" + id, now);

        int deviceCount = getIntData(DEVICE_DAILY_COUNT_KEY, 0);
        int appCount = getIntData(APP_DAILY_COUNT_KEY_PREFIX + pkg, 0);
        deviceCount++;
        setIntData(DEVICE_DAILY_COUNT_KEY, deviceCount);
        appCount++;
        setIntData(APP_DAILY_COUNT_KEY_PREFIX + pkg, appCount);

        if (McsLog.isLogEnabled())
            McsLog.debug("LiquidCloudTag incrementDownloadCount deviceCount =" + deviceCount + " appCount =" + appCount);
    }

    public void incrementSwitchDialogCount() {
        // 更新今日和多日计数器
        int dailyCount = getIntData(SWITCH_DIALOG_DAILY_COUNT_KEY, 0);
        // Truncated to local midnight, so every show on the same day shares one multi-day key.
        long currentTime = truncateToDayMillis(System.currentTimeMillis());
        int multiDayCount = getIntData(SWITCH_DIALOG_MULTI_DAY_KEY_PREFIX + currentTime, 0);

        dailyCount++;
        setIntData(SWITCH_DIALOG_DAILY_COUNT_KEY, dailyCount);
        multiDayCount++;
        setLongData(SWITCH_DIALOG_MULTI_DAY_KEY_PREFIX + currentTime, multiDayCount);

        if (McsLog.isLogEnabled())
            McsLog.debug("LiquidCloudTag incrementDownloadCount dailyCount =" + dailyCount + " multiDayCount =" + multiDayCount);
    }

    public final boolean isTaskDailyExist(String pkg, String id) {
        // A missing marker reads as 0, which isWithinDays treats as not within the window.
        long lastShowMillis = getLongData(APP_DAILY_COUNT_KEY_PREFIX + pkg + "_" + id, 0);
        return isWithinDays(System.currentTimeMillis(), lastShowMillis, DAY_WINDOW);
    }

    /**
     * Returns false when either time is 0 or daysWindow is not positive. Otherwise both instants
     * become local dates and the absolute day difference must be below the window. For example,
     * 10:00 today against 23:59 yesterday gives a difference of 1; with a window of 1 the result
     * is false, and with a window of 2 it is true.
     */
    public final boolean isWithinDays(long currentTimeMillis, long countTimeMillis, int daysWindow) {
        boolean isWithinDays = false;
        if (currentTimeMillis != 0 && countTimeMillis != 0 && daysWindow > 0) {
            Instant currentInstant  = Instant.ofEpochMilli(currentTimeMillis);
            LocalDate currentDate = currentInstant.atZone(SYSTEM_ZONE).toLocalDate();

            Instant recordInstant = Instant.ofEpochMilli(countTimeMillis);
            LocalDate recordDate = recordInstant.atZone(SYSTEM_ZONE).toLocalDate();
            long daysBetween = Math.abs(ChronoUnit.DAYS.between(currentDate, recordDate));

            if (McsLog.isLogEnabled())
                McsLog.debug("LiquidCloudTag isWithinDays, daysBetween="+ daysBetween + ", days=" + daysWindow);

            if (daysBetween < daysWindow) {
                isWithinDays = true;
            }
        }
        return isWithinDays;
    }


    /**
     * Works from a snapshot of the cached keys and removes every key that starts with prefix.
     */
    public final void removeKeysWithPrefix(String prefix) {
        String[] allKeys = getAllCachedKeys();
        if (allKeys != null) {
            for (String key : allKeys) {
                if (key.startsWith(prefix)) {
                    removeValueForKey(key);
                }
            }
        }
    }

    /**
     * 记录上次展示切换弹窗的时间
     *
     * @param lastStartPullTime 时间
     */
    public void setLastSwitchDialogTime(long lastStartPullTime) {
        // This is the value that checkSwitchDialogTimeGapFrequency measures its gap from.
        setLongData(SWITCH_DIALOG_LAST_TIME_KEY, lastStartPullTime);
        if(McsLog.isLogEnabled()){
            McsLog.debug("LiquidCloudTag setLastSwitchDialogTime time =" + lastStartPullTime);
        }
    }

    /**
     * Captured once when the class initialises, so later changes to the default zone are not seen.
     */
    public static final ZoneId SYSTEM_ZONE = ZoneId.systemDefault();

    public static long truncateToDayMillis(long timestamp) {
        // 0 is kept as 0 so that "unset" stays recognisable.
        if (timestamp == 0) return 0;
        Instant instant = Instant.ofEpochMilli(timestamp);
        LocalDate localDate = instant.atZone(SYSTEM_ZONE).toLocalDate();
        // For example, 15:30 local time maps to the millis of 00:00 that same local day.
        return localDate.atStartOfDay(SYSTEM_ZONE).toInstant().toEpochMilli();
    }

}
