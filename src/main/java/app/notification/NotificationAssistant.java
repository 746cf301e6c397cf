/*
 * Filters and tidies posted notifications for a notification assistant, through one shared
 * instance holding four stores: ttlStore for show-time config, quotaStore for package quotas,
 * postCounter for today's post counts and clearRecordStore for local-clear records. init must run
 * first: it refreshes the stores and reads feature flags from Settings.Global into the static
 * changeFlagsEnabled and changeChannelEnabled, and reads the clear switch from ttlStore.
 * dealNotificationPosted counts posts from packages with a positive local quota, and
 * isBlockedByLocalQuota later checks that count against the quota. dealExpireNotifications returns
 * the keys of notifications older than their TTL, and performLocalClear records at most one clear
 * per call against a time slot. Statistics and the assistant-grant change are handed to
 * ThreadUtils.executeFixed.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.heytap.mcs.addition.assistant.OplusNotificationAssistant;
import com.heytap.mcs.addition.category.CategoryConfigStore;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.config.ola.bean.ApplicationShowtimeConfigBean;
import com.heytap.mcs.config.ola.bean.GlobalShowTimeBean;
import com.heytap.mcs.config.ola.bean.GlobalShowtimeWhitelistBean;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.utils.ListJsonUtils;
import com.heytap.mcs.utils.ThreadUtils;

import app.launch.ErrorLog;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notifications.NotificationSettingsProvider;
import app.push.notify.NotificationHelper;
import app.util.TimeUtil;
import notify.storage.MmkvNotificationStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationAssistant {
    /**
     * Splits the Settings.Global feature string in readCompatibleFeatures; String.split treats it
     * as a regex, which here matches a literal semicolon.
     */
    public static final String SEPARATOR = ";";
    /**
     * Default exempt list, joined with SEPARATOR, which initExemptApps writes when the secure
     * setting is empty.
     */
    public static final String EXEMPT_PACKAGES = "com.tencent.mm;com.tencent.mobileqq";
    /**
     * Also the default when the result bundle has no resultCode, so a missing code counts as a
     * failure.
     */
    public static final String FAILED_RESULT_CODE = "1";
    public static final String COMPATIBLE_KEY = "mcs_compatible";
    public static final String CHANGE_FLAGS_KEY = "changeFlags";
    public static final String CHANGE_CHANNEL_KEY = "changeChannel";

    /**
     * Null until init runs.
     */
    public Set<String> compatibleFeatures;

    /**
     * Gates getActiveTimeSlots; set from ttlStore in init or directly through setClearSwitch.
     */
    public boolean clearSwitchEnabled = false;

    /**
     * Static, so the value from the latest init applies to every caller; both flags stay false
     * until init reads the feature string.
     */
    public static boolean changeFlagsEnabled = false;
    public static boolean changeChannelEnabled = false;

    public NotificationTtlConfig ttlStore = new NotificationTtlConfig();

    public PackageQuotaCache quotaStore = new PackageQuotaCache();

    public DailyPostCounter postCounter = new DailyPostCounter();

    public NotificationClearCache clearRecordStore = new NotificationClearCache();

    public NotificationAssistant() {
    }

    /**
     * INSTANCE is built once, when this holder class is first initialized on the first getInstance
     * call.
     */
    public static class SingletonHolder {
        public static final NotificationAssistant INSTANCE = new NotificationAssistant();

        public static NotificationAssistant getInstance() {
            return INSTANCE;
        }
    }

    public static NotificationAssistant getInstance() {
        return SingletonHolder.getInstance();
    }

    public final boolean isNotSystem(StatusBarNotification sbn) {
        // An op package of "android" marks a notification posted by the system itself.
        return !"android".equals(sbn.getOpPkg());
    }

    public final boolean isDismissable(StatusBarNotification sbn) {
        // Only these notifications count toward the statistics in recordLocalPost.
        return !sbn.isOngoing() && !sbn.getNotification().isForegroundService();
    }

    public final long getNotificationAge(StatusBarNotification sbn) {
        long postTime = sbn.getPostTime();
        long now = System.currentTimeMillis();
        // The result is negative when the post time is ahead of the clock, and a negative age
        // never exceeds a positive TTL.
        return now - postTime;
    }

    /**
     * Picks the per-importance minutes, falling back to ttlMinutes. Example: detailMinutes
     * {0,30,60,0,0} with importance 3 gives 60 minutes, so 3,600,000 ms; importance 4 finds 0 and
     * uses ttlMinutes. The L suffix keeps the multiplication in long.
     */
    public final long getShowTtlMillis(TtlConfig config, int importance) {
        int[] detailTimes = config.detailMinutes;
        int detail = (detailTimes.length == 5 && importance >= 1 && importance <= 5)
            ? detailTimes[importance - 1]
            : 0;
        if (detail <= 0) {
            detail = config.ttlMinutes;
        }
        return detail * 60_000L;
    }

    public final boolean isExpireCandidate(StatusBarNotification sbn) {
        return isNotSystem(sbn) && !isProtected(sbn);
    }

    /**
     * Channel importance decides which TTL applies, so a notification whose channel can't be read
     * is left alone.
     */
    public final void dealExpireInternal(Context context, TtlConfig config, StatusBarNotification sbn,
        Set<String> toClear) {
        if (config == null || context == null) {
            return;
        }

        NotificationChannel channel = NotificationHelper.getInstance()
            .getChannel(context, sbn.getPackageName(), sbn.getUserId(),
                sbn.getNotification().getChannelId());
        if (channel == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("dealExpireNotificationInternal: can not read channel.");
            }
            return;
        }

        long showTTLMillis = getShowTtlMillis(config, channel.getImportance());

        long displaySInce = getNotificationAge(sbn);

        // Strictly greater, and a TTL of 0 means no expiry, so a config whose entries are all 0
        // never clears anything.
        if (displaySInce > showTTLMillis && showTTLMillis > 0) {
            // Statistics get the TTL in whole hours: 90 minutes is 5,400,000 ms, which divides
            // down to 1.
            OplusStatistics.onNotificationCancelForExpires(context, sbn,
                showTTLMillis / (60 * 60 * 1000));
            toClear.add(sbn.getKey());
            if (McsLog.isLogEnabled()) {
                // Display time is logged in hours but the TTL in minutes.
                McsLog.debug("dealExpireNotificationInternal: displayTime = "
                    + displaySInce / (60 * 60 * 1000)
                    + ", showTTL = " + showTTLMillis / (60 * 1000));
            }
        }
    }

    /**
     * Returns the keys of the notifications to clear; the HashSet drops duplicate keys. Null
     * entries, system or protected notifications and packages with no cached TtlConfig are
     * skipped.
     */
    public String[] dealExpireNotifications(Context context, StatusBarNotification[] sbns) {
        Set<String> set = new HashSet<>();
        for (StatusBarNotification sbn : sbns) {
            if (sbn == null || !isExpireCandidate(sbn)) {
                continue;
            }

            TtlConfig ttl = ttlStore.getCachedTtlConfig(sbn.getPackageName());
            if (ttl != null) {
                dealExpireInternal(context, ttl, sbn, set);
            }
        }
        // Stamped on every sweep, even one that finds nothing; canRemoveActiveNotifications reads
        // this stamp to space out sweeps.
        ttlStore.putTtlValue("last_remove_active_notification_time",
            System.currentTimeMillis());

        return set.toArray(new String[set.size()]);
    }

    public final int getQuotaCount(String packageName) {
        return postCounter.getCount(packageName);
    }

    public void reportOngoingAdjustedAsync(Context context, StatusBarNotification sbn, String reason) {
        ThreadUtils.executeFixed(() -> reportOngoingAdjusted(context, sbn, reason));
    }

    public static void reportOngoingAdjusted(Context context, StatusBarNotification sbn, String reason) {
        if (context != null) {
            OplusStatistics.onOngoingNotificationAdjusted(context, sbn, reason);
        }
    }

    /**
     * Group summaries are never blocked, just as dealNotificationPosted never counts them. A quota
     * of 0 or less means no limit. With quota 3, counts 0 to 2 pass and 3 or more block.
     */
    public boolean isBlockedByLocalQuota(Context context, StatusBarNotification sbn) {
        if (sbn.getNotification().isGroupSummary()) {
            return false;
        }

        QuotaEntity quotaEntity = quotaStore.getQuota(sbn.getPackageName());
        if (quotaEntity != null) {
            int quota = quotaEntity.getLocalQuota();
            String packageName = sbn.getPackageName();
            int count = getQuotaCount(packageName);
            if (quota > 0 && quota <= count) {
                // Reporting happens before the log line and doesn't change the result.
                reportLocalNotShow(context, sbn, quota, count);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(
                        "needBlockByLocalQuota: " + sbn.getPackageName() +
                            " is local notification, but reach quota");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * This and the other update methods log a JSONException instead of throwing it to the caller.
     */
    public void updateAppsTtl(List<ApplicationShowtimeConfigBean.ApplicationShowTimeDataBean> dataBeans) {
        try {
            ttlStore.updateAppsTtlConfig(dataBeans);
        } catch (JSONException e) {
            McsLog.errorWithLineTag("updateAppsTtlConfig: err" + e);
        }
    }

    public void updateAppsQuota(JSONArray newQuotaArray, boolean isAllPackagesChanged, String versionName,
        String env, long version) {
        try {
            quotaStore.updateQuota(newQuotaArray, isAllPackagesChanged, versionName, env, version);
        } catch (JSONException e) {
            McsLog.errorWithLineTag("updateAppsQuotaConfig: err" + e);
        }
    }

    public void updateGlobalTtl(boolean switchStatus,
        GlobalShowTimeBean.GlobalShowTimeDataBean globalShowTimeDataBean) {
        try {
            ttlStore.updateGlobalShowtimeConfig(switchStatus, globalShowTimeDataBean);
        } catch (JSONException e) {
            McsLog.errorWithLineTag("updateAppsTtlConfig: err" + e);
        }
    }

    /**
     * Unlike its neighbours, this one passes the list straight through with no exception handling.
     */
    public void updateGlobalWhitelist(
        List<GlobalShowtimeWhitelistBean.WhitelistAppItem> globalShowTimeWhitelistList) {
        ttlStore.updateGlobalShowtimeWhitelist(globalShowTimeWhitelistList);
    }

    /**
     * Only non-clearable notifications are considered; the block decision comes from the package
     * list in OngoingNotificationConfig.
     */
    public boolean isOngoingBlocked(StatusBarNotification sbn) {
        if (sbn.isClearable()) {
            return false;
        }

        OngoingNotificationConfig configHolder = OngoingNotificationConfig.OngoingConfigHolder.getInstance();

        boolean needBlockOnGoing = configHolder.isBlockApp(sbn.getPackageName());
        if (needBlockOnGoing) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("needBlockOnGoing: " + sbn.getPackageName() + " is ongoing");
            }
            return true;
        }

        return false;
    }

    public boolean isOngoingClearable(StatusBarNotification sbn) {
        if (sbn.isClearable()) {
            return false;
        }

        // Needs the changeFlags feature from Settings.Global and the package on the clearable
        // list; checking the flag first skips the config lookup when the feature is off.
        boolean needClearAbility = changeFlagsEnabled && OngoingNotificationConfig.OngoingConfigHolder.getInstance()
            .isClearableApp(sbn.getPackageName());

        if (needClearAbility) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("needClearAbility: " + sbn.getPackageName() + " is ongoing, but clear able");
            }
            return true;
        }

        return false;
    }

    /**
     * True only with the changeChannel feature on and the notification's channel id listed under
     * its package in the category store's unlocals map.
     */
    public boolean isChannelExempt(StatusBarNotification sbn) {
        if (changeChannelEnabled) {
            Map<String, List<String>> unLocalsMap = CategoryConfigStore.ConfigStoreHolder.getInstance()
                .getChannelUnlocalsMap();
            if (unLocalsMap != null && unLocalsMap.size() > 0) {
                for (Map.Entry<String, List<String>> entry : unLocalsMap.entrySet()) {
                    String packageName = entry.getKey();
                    List<String> unLocalChannel = entry.getValue();
                    if (TextUtils.equals(packageName,
                        sbn.getPackageName()) && unLocalChannel.contains(
                        sbn.getNotification().getChannelId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The quota version is read inside the task, not on the calling thread; count is used only for
     * the log.
     */
    public final void reportLocalNotShow(Context context, StatusBarNotification sbn, int quota, int count) {
        if (context == null) {
            return;
        }
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                long version = getQuotaVersion();
                OplusStatistics.onLocalManagedNotificationNotShow(
                    context, sbn, quota, version);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("onLocalManagedNotificationNotShow: posted = " + count);
                }
            }
        });
    }

    public final void recordPost(String packageName, long postTime) {
        postCounter.recordPost(packageName, postTime);
    }

    /**
     * The check and the write run as a task on ThreadUtils.executeFixed, so this returns before
     * access changes. The system is asked only when the current grant differs from isGranted. A
     * result code of "1" or a missing one, and any exception, each add one to
     * "set_assistant_grant_error"; a null bundle adds nothing.
     */
    public void setAssistantGranted(Context context, boolean isGranted) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null) {
                        return;
                    }

                    try {
                        ComponentName componentName = new ComponentName(context,
                            OplusNotificationAssistant.class);
                        boolean isAssistant = notificationManager.isNotificationAssistantAccessGranted(
                            componentName);

                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("setAssistantGranted: grant = " + isGranted
                                + ", old grant state = " + isAssistant);
                        }

                        if (isAssistant != isGranted) {
                            BaseBundle bundle =
                                NotificationSettingsProvider.setNotificationAssistantAccessGranted(
                                    context, componentName, isGranted);
                            if (bundle != null) {
                                String resultCode = bundle.getString("resultCode", FAILED_RESULT_CODE);
                                if (Objects.equals(resultCode, FAILED_RESULT_CODE)) {
                                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount("set_assistant_grant_error");
                                }
                            }
                        }
                    } catch (Exception e) {
                        RuntimeStatusConfigMMKVManager.getInstance().incrementCount("set_assistant_grant_error");
                        if (McsLog.isLogEnabled()) {
                            ExceptionLog.logException(e, new StringBuilder("setAssistantGranted: error = "));
                        }
                    }
                }
            });
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("setAssistantGranted: failed. Not compatible with versions lower than Q.");
            }
        }
    }

    /**
     * Returns -1 while the slot is inside its clear-frequency window; otherwise it returns
     * findFreeIndex's answer, which can also be -1.
     */
    public final int findClearIndex(ClearTimeSlotEntity needClearTimeSlot) {
        if (!isClearFrequencyAllowed(needClearTimeSlot.getIndex())) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("localNotificationClear  = : clear frequency is false");
            }
            return -1;
        }
        return findFreeIndex(needClearTimeSlot.getIndex());
    }

    /**
     * Returns true once a clear has been recorded against one active slot, so one call records at
     * most one clear. clearIfNotToday runs before any slot count is read.
     */
    public boolean performLocalClear() {
        clearRecordStore.clearIfNotToday();

        List<ClearTimeSlotEntity> needClearTimeSlotList = getActiveTimeSlots();

        if (needClearTimeSlotList == null || needClearTimeSlotList.size() == 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("localNotificationClear  : not in the time period");
            }
            return false;
        }

        for (int j = 0; j < needClearTimeSlotList.size(); j++) {
            ClearTimeSlotEntity item = needClearTimeSlotList.get(j);
            if (tryClearSlot(item)) {
                return true;
            }
        }

        return false;
    }

    public final boolean tryClearSlot(ClearTimeSlotEntity item) {
        int index = findClearIndex(item);

        if (McsLog.isLogEnabled()) {
            NumberLogHelper.logInt("localNotificationClear index = : " , index);
        }
        if (index == -1) {
            return false;
        }

        // The free index and the active slot's own index go to different records.
        recordLocalClear(index, item.getIndex());

        return true;
    }

    /**
     * freeIndex gets the clear count and clear time, while clearIndex gets the last-clear time
     * that isClearFrequencyAllowed checks. Example: active slot 2 already used with slot 0 free
     * gives freeIndex 0 and clearIndex 2. Each store call reads the clock separately, so the times
     * may differ by milliseconds.
     */
    public final void recordLocalClear(int freeIndex, int clearIndex) {
        clearRecordStore.incrementSlotClearNum(freeIndex);

        clearRecordStore.setLastClearTime(System.currentTimeMillis());

        clearRecordStore.setSlotLastClearTime(System.currentTimeMillis(), clearIndex);

        clearRecordStore.setSlotClearTime(System.currentTimeMillis(), freeIndex);

        if (McsLog.isLogEnabled()) {
            McsLog.debug("localNotificationClear result = : " + "clear success");
        }
    }

    /**
     * Example: a frequency of 30 needs more than 1,800,000 ms since the slot's last clear.
     * Math.abs also measures from a last-clear time that lies ahead of the clock.
     */
    public final boolean isClearFrequencyAllowed(int index) {
        int localMsgClearFrequency = ttlStore.getLocalMsgClearFrequency();
        long timeMillis = System.currentTimeMillis();
        long slotLastClearTime = clearRecordStore.getSlotLastClearTime(index);
        long timeSub = Math.abs(timeMillis - slotLastClearTime);
        return timeSub > localMsgClearFrequency * 60_000L;
    }

    /**
     * Returns index itself if its count is 0, or else the lowest lower slot with count 0. Example:
     * index 3 used and slot 0 unused gives 0. Slots above index are never tried, and -1 means all
     * of 0..index are used.
     */
    public final int findFreeIndex(int index) {
        if (clearRecordStore.getSlotClearNum(index) == 0) {
            return index;
        }
        for (int j = 0; j < index; j++) {
            int num = clearRecordStore.getSlotClearNum(j);
            if (0 == num) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Returns null when the switch is off, no slots are configured or parsing fails, and an empty
     * list when slots exist but none contains the current time.
     */
    public final List<ClearTimeSlotEntity> getActiveTimeSlots() {
        try {
            if (!clearSwitchEnabled) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("localNotificationClear ClearSwitch = : " + clearSwitchEnabled);
                }
                return null;
            }

            // 获取当前时间并提取时分秒部分
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // Formatting then parsing drops the date part, leaving only the time of day to
            // compare.
            Date currentTime = timeFormat.parse(timeFormat.format(System.currentTimeMillis()));
            List<ClearTimeSlotEntity> list = ttlStore.getLocalMsgClearTimeSlots();
            if (McsLog.isLogEnabled()) {
                McsLog.debug("localNotificationClear list = : " + list);
            }
            if (list != null && list.size() > 0) {
                List<ClearTimeSlotEntity> result = new ArrayList<>();

                // 直接比较时分秒部分
                for (ClearTimeSlotEntity timeSlotEntity : list) {
                    Date startTime = TimeUtil.parseTime(timeSlotEntity.getStartTime());
                    Date endTime = TimeUtil.parseTime(timeSlotEntity.getEndTime());

                    // Both bounds are exclusive, so a time exactly at a slot's start or end
                    // doesn't match; a slot whose end is earlier than its start matches no time.
                    if (startTime != null && endTime != null &&
                        currentTime.after(startTime) && currentTime.before(endTime)) {
                        result.add(timeSlotEntity);
                        if (McsLog.logEnabled) {
                            McsLog.debug("localNotificationClear timeSlotEntity = : " + result.toString());
                        }
                    }
                }

                return result;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean canRemoveActiveNotifications() {
        long lastRemoveTime = ttlStore.readTtlValue(
            "last_remove_active_notification_time", 0L);

        // at most once every three hours
        return lastRemoveTime <= 0 || (System.currentTimeMillis() - lastRemoveTime) >= 3 * 60 * 60 * 1000;
    }

    /**
     * Ongoing, foreground-service and group-summary notifications are never expired by
     * dealExpireNotifications.
     */
    public boolean isProtected(
        android.service.notification.StatusBarNotification activeNotification) {
        return activeNotification.isOngoing()
            || activeNotification.getNotification().isForegroundService()
            || activeNotification.getNotification().isGroupSummary();
    }

    public void setClearSwitch(boolean clearSwitch) {
        clearSwitchEnabled = clearSwitch;
    }

    /**
     * For each slot parsed from clearTimeSlotNum, it takes the time of day of that slot's stored
     * clear time. It then adds one to the count of the first slot in clearTimeSlots whose window
     * holds that time. The first exception ends the loop and is only logged.
     */
    public void updateTimeSlotNum(List<ClearTimeSlotEntity> clearTimeSlots,String clearTimeSlotNum) {
        try {
            if (TextUtils.isEmpty(clearTimeSlotNum)) {
                return;
            }
            List<ClearTimeSlotEntity> localClearTimeSlotList = ListJsonUtils.parseList(
                    clearTimeSlotNum, ListJsonUtils.listTypeOf(ClearTimeSlotEntity.class));
            if (localClearTimeSlotList == null || localClearTimeSlotList.size() <= 0) {
                return;
            }
            for (ClearTimeSlotEntity localSlot : localClearTimeSlotList) {
                long lastClearTime = clearRecordStore.getSlotClearTime(localSlot.getIndex());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String timePart = sdf.format(lastClearTime);
                Date currentTime = sdf.parse(timePart);

                for (ClearTimeSlotEntity timeSlot : clearTimeSlots) {
                    Date startTime = TimeUtil.parseTime(timeSlot.getStartTime());
                    Date endTime = TimeUtil.parseTime(timeSlot.getEndTime());
                    if (startTime != null && endTime != null &&
                            currentTime.after(startTime) && currentTime.before(endTime)) {
                        clearRecordStore.incrementSlotClearNum(timeSlot.getIndex());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("updateTimeSlotNum result = : " + e.getMessage());
            }
        }
    }

    public long getQuotaVersion() {
        return quotaStore.getVersion();
    }

    public long getAppsConfigVersion() {
        return ttlStore.readTtlValue("apps_config_version", 0L);
    }

    /**
     * Example: "changeFlags;changeChannel" yields both keys and so turns on both flags in init.
     * Any failure, including a null context, is caught and yields an empty set, which leaves both
     * features off.
     */
    public final Set<String> readCompatibleFeatures(Context context) {
        Set<String> result = new HashSet<>();
        try {
            String notificationAssistantConfig = Settings.Global.getString(
                context.getContentResolver(), COMPATIBLE_KEY);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("compatibleString =" + notificationAssistantConfig);
            }
            if (!TextUtils.isEmpty(notificationAssistantConfig)) {
                if (notificationAssistantConfig.contains(SEPARATOR)) {
                    String[] features = notificationAssistantConfig.split(SEPARATOR);
                    result.addAll(Arrays.asList(features));
                } else {
                    result.add(notificationAssistantConfig);
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.warn("Failed to get supported features: " + e);
            }
        }
        return result;
    }

    public final String getExemptApps(Context context) {
        if (context == null) {
            return null;
        }
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
            "mcs_not_intercept_pkg");
    }

    public void initExemptApps(Context context) {
        if (context == null) {
            return;
        }
        // Seeds the default list only when the secure setting is empty, tagged with version 0.
        String pkg = getExemptApps(context);
        if (TextUtils.isEmpty(pkg)) {
            updateExemptApps(context, EXEMPT_PACKAGES, 0);
        }
    }

    public void updateExemptApps(Context context, String packageList, long version) {
        if (context == null) {
            return;
        }
        if (packageList == null) {
            return;
        }
        // The version is stored before the settings write, so it stays recorded even when the
        // write throws and is only logged.
        MmkvNotificationStore.InstanceHolder.getInstance()
            .setLongData("exempt_apps_version", version);
        try {
            android.provider.Settings.Secure.putString(context.getContentResolver(),
                "mcs_not_intercept_pkg", packageList);
        } catch (Exception e) {
            ErrorLog.logError("updateExemptApps: err", e);
        }
    }

    /**
     * Order matters: features are read before the two static flags are set from them. Running init
     * again re-reads everything and overwrites the flags for all callers.
     */
    public void init(Context context) {
        ttlStore.refreshConfig();
        quotaStore.init();
        compatibleFeatures = readCompatibleFeatures(context);
        changeFlagsEnabled = compatibleFeatures.contains(CHANGE_FLAGS_KEY);
        changeChannelEnabled = compatibleFeatures.contains(CHANGE_CHANNEL_KEY);
        clearSwitchEnabled = ttlStore.isLocalMsgClearEnabled();
        OngoingNotificationConfig.OngoingConfigHolder.getInstance().initialize();
        CategoryConfigStore.ConfigStoreHolder.getInstance().loadChannelUnlocals();
    }

    public void dealNotificationPosted(android.service.notification.StatusBarNotification sbn,
        Context context) {
        if (!isNotSystem(sbn)) {
            return;
        }

        // Summaries are skipped here as in isBlockedByLocalQuota, so the count and the check agree
        // on what a post is.
        if (sbn.getNotification().isGroupSummary()) {
            return;
        }

        String packageName = sbn.getPackageName();
        QuotaEntity quotaEntity = quotaStore.getQuota(packageName);

        if (quotaEntity != null) {
            recordLocalPost(context, sbn, quotaEntity);
        }

        // This log line runs even when the package has no quota entry and nothing was recorded.
        if (McsLog.isLogEnabled()) {
            McsLog.debug(
                "dealNotificationPosted: " + sbn.getPackageName() + " post a local notification");
        }
    }

    /**
     * Counting needs a positive local quota, while the post statistic needs a positive dQuota, a
     * context and a dismissable notification; the two checks are independent.
     */
    public final void recordLocalPost(Context context, StatusBarNotification sbn, QuotaEntity quotaEntity) {
        int dQuota = quotaEntity.getDQuota();
        if (quotaEntity.getLocalQuota() > 0) {
            recordPost(sbn.getPackageName(), sbn.getPostTime());
        }

        if (dQuota > 0 && context != null) {
            if (isDismissable(sbn)) {
                OplusStatistics.onLocalManagedNotificationPost(context, sbn);
            }
        }
    }
}
