/*
 * Collects push runtime counters and device capability flags from key-value caches, the
 * notification message table and several feature checkers, and sends them as one
 * "push_runtime_status" statistics event. reportRuntimeStatus is the entry point. It applies a
 * 24-hour gate, first against the in-memory lastStatisticTime and then against the persisted start
 * time, builds the event through the append helpers, sends it, and clears the cache.
 * recordCacheStartTime then opens the next window: it stamps both the field and the persisted
 * start time and snapshots the unposted message count that the next report sends. getInstance
 * hands out one lazily built instance whose field, together with the persisted store, holds the
 * window state.
 */
package com.heytap.mcs.config.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.hlog.HLogUploadManager;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;

import app.data.StringAppendUtil;
import app.database.PushMessageDao;
import app.device2.DeviceIdUtil;
import app.log.McsLog;
import app.notifications.NotificationSettingsProvider;
import app.push.notify.CommercializationNoticeChecker;
import download.InstantDownloadResult;
import download.PostbackReceiveManager;
import revival.AppRevivalRegistrar;
import salemode.SaleModeChecker;

import java.util.Map;

public class RuntimeStatusConfigStatisticManager {
    public static final String LOG_TAG = "RuntimeStatusConfigStatisticManager";
    /**
     * Same value as the -1 default that the methods below pass for unset counters and times.
     */
    public static final long INVALID_TIME = -1L;
    /**
     * Written only for sale_mode_device; when the sale-mode check fails, that key is left out
     * rather than set to a false string.
     */
    public static final String TRUE_VALUE = "true";
    /**
     * Epoch milliseconds of the last window start recorded by this instance, or -1 until
     * recordCacheStartTime first runs. reportRuntimeStatus checks it before the persisted start
     * time, so repeat calls inside 24 hours return early on this field alone.
     */
    public long lastStatisticTime;

    /**
     * The JVM initializes this holder, and so builds the instance, only on the first access from
     * getInstance, and class initialization runs once even when first calls race.
     */
    public static class InstanceHolder {
        public static RuntimeStatusConfigStatisticManager instance = new RuntimeStatusConfigStatisticManager();
    }

    /**
     * Ignores the marker and delegates, so both constructors leave the same initial state.
     */
    public RuntimeStatusConfigStatisticManager(ConstructorMarker constructorMarker) {
        this();
    }

    public RuntimeStatusConfigStatisticManager() {
        // Because -1 is not greater than zero, the first reportRuntimeStatus call on a fresh
        // instance always passes the in-memory gate and falls through to the persisted check.
        this.lastStatisticTime = -1L;
    }

    public static RuntimeStatusConfigStatisticManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Appends counters whose keys are not fixed in reportRuntimeStatus: every key from
     * copyEventKeys whose stored long is not -1, then every entry of the scene JSON map. It runs
     * after all fixed fields in reportRuntimeStatus, so these keys come last in append order.
     */
    public final void appendCachedCounters(EventModel.Builder builder) {
        for (String eventKey : RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.copyEventKeys()) {
            appendIfChanged(builder, eventKey, RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong(eventKey, -1L), -1L);
        }
        // Scene entries are appended unconditionally, with the map's string values as they are and
        // no -1 filtering.
        Map<String, String> buildSceneJsonMap = RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.buildSceneJsonMap();
        for (String sceneKey : buildSceneJsonMap.keySet()) {
            builder.appendKey(sceneKey, buildSceneJsonMap.get(sceneKey));
        }
    }

    /**
     * Appends the value only when it differs from the sentinel. For example, an unset counter read
     * as -1 with default -1 is omitted, while a stored 0 differs and is appended as "0". Callers
     * pass the same -1 to getLong and here, so only written counters reach the event.
     */
    public final void appendIfChanged(EventModel.Builder builder, String key, long value, long defaultValue) {
        if (value != defaultValue) {
            builder.appendKey(key, String.valueOf(value));
        }
    }

    public final void appendMessageCounts(Context context, EventModel.Builder builder) {
        // A null builder makes this a no-op, so no table queries run.
        if (builder == null) {
            return;
        }
        // Counts rows with post = 0 at report time. The matching not_post_message_count_at_first
        // was stored by recordCacheStartTime when the window opened, so the pair shows how the
        // unposted backlog changed over the window.
        builder.appendKey("not_post_message_count_at_end", String.valueOf(PushMessageDao.getTableCount(context, "spt_notification_message", "post = ? ", new String[]{String.valueOf(0)})));
        builder.appendKey("all_message_count", String.valueOf(PushMessageDao.getTableCount(context, "spt_notification_message", "", null)));
        // Displayed (post = 1) rows whose expireTime is already in the past; each query takes its
        // own currentTimeMillis, so the cut-offs can differ by a few milliseconds between queries.
        builder.appendKey("displayed_message_overdue_count", String.valueOf(PushMessageDao.getTableCount(context, "spt_notification_message", "post = ?  and expireTime < ? ", new String[]{String.valueOf(1), String.valueOf(System.currentTimeMillis())})));
        // The same expiry test for rows not yet posted (post = 0).
        builder.appendKey("not_displayed_message_overdue_count", String.valueOf(PushMessageDao.getTableCount(context, "spt_notification_message", "post = ?  and expireTime < ? ", new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())})));
        // 1296000000 ms is 15 × 86400000, so this counts rows of either post state whose
        // expireTime is more than 15 days before now.
        builder.appendKey("overdue_15_days_before_message_count", String.valueOf(PushMessageDao.getTableCount(context, "spt_notification_message", "expireTime < ? ", new String[]{String.valueOf(System.currentTimeMillis() - 1296000000)})));
    }

    /**
     * Empties the runtime-status store and the network timeline; reportRuntimeStatus calls it
     * after sending, and then recordCacheStartTime writes the new start time back into the emptied
     * store.
     */
    public final void clearRuntimeStatusCache() {
        RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.clearAll();
        NetWorkStatusTimeLineInfo.getInstance().clear();
    }

    /**
     * Walks every key in the runtime-status store, appends each non-empty key with its string
     * value to the builder, and collects the same pairs into one log line.
     */
    public final void constructEventInfoFromKv(EventModel.Builder builder) {
        String[] allKeys = RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.allKeys();
        // A null key array is treated as empty, so the loop is skipped and only the header is
        // logged.
        int length = allKeys == null ? 0 : allKeys.length;
        StringBuilder sb = new StringBuilder("[RuntimeStatusInfo]");
        for (int i = 0; i < length; i++) {
            String key = allKeys[i];
            // Empty or null keys are skipped both in the log text and in the builder.
            if (!TextUtils.isEmpty(key)) {
                // Values are read as strings with an empty-string default, whatever type the store
                // holds under that key.
                String value = RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getString(key, "");
                StringAppendUtil.appendParts(sb, " [", key, "] ", value);
                sb.append("\n");
                builder.appendKey(key, value);
            }
        }
        // The text is built on every call, but it is written out only when logging is enabled.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "constructEventInfoFromKv -- " + sb.toString());
        }
    }

    // Bit flags combined into the reported device ability status
    public final long getDeviceAbilityStatus(Context context) {
        // Bit 1 comes from the application context, not the passed one. Later bits are OR-ed in,
        // so the result ranges from 0 to 15.
        long status = CommercializationNoticeChecker.isCommercializationNoticeSupported(BaseApplication.getAppContext()) ? 1L : 0L;
        if (NotificationSettingsProvider.isProviderAvailable(context)) {
            status |= 2;
        }
        if (NotificationSettingsProvider.isSelfRegistered(context)) {
            status |= 4;
        }
        // Bit 8 is added last. For example, with only the provider available (2) and
        // freeze-manager support (8), the result is 2 | 8 = 10.
        return AppRevivalRegistrar.getInstance().isSupportFreezeManager() ? status | 8 : status;
    }

    public final void initCacheStartTime(Context context) {
        recordCacheStartTime(context);
    }

    public final boolean isSaleModeDevice() {
        // True if either sale mode or demo mode is on; reportRuntimeStatus then adds
        // sale_mode_device.
        return SaleModeChecker.isSaleMode() || SaleModeChecker.isDemoMode();
    }

    /**
     * Decides from the persisted window start whether a report is due. A missing or non-positive
     * start returns true. A start in the past returns true once at least 86400000 ms (24 h) have
     * passed. A start at or after now wipes the runtime-status store and returns false.
     */
    public final boolean isStatisticNeeded(long startTime) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "judgeNeedStatic() begin -- ");
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Covers the -1 default that reportRuntimeStatus passes when no start time was stored, so
        // a first run reports immediately.
        if (startTime <= 0) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(LOG_TAG, "judgeNeedStatic() startCacheDataTime -- :" + startTime);
            }
            return true;
        }
        if (startTime < currentTimeMillis) {
            // For example, a start 25 h ago gives 90000000 ≥ 86400000, which is true; a start 1 h
            // ago gives 3600000, which is false.
            return currentTimeMillis - startTime >= 86400000;
        }
        if (McsLog.debugEnabled) {
            McsLog.debugTagged(LOG_TAG, "judgeNeedStatic() startCacheDataTime >= currentTime will return .");
        }
        // A start time at or after now ends the call with no report. The cached counters are
        // discarded here, and reportRuntimeStatus returns without recording a new start time.
        RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.clearAll();
        return false;
    }

    /**
     * Sends at most one runtime-status event per 24-hour window. After two gates it appends fixed
     * counters, capability flags, message-table counts and cached counters, attaches identity
     * fields and sends the event. It then logs the store contents, clears the cache and opens a
     * new window, in that order.
     */
    public void reportRuntimeStatus(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "prepareRuntimeStatusDataAndStatistic  -- begin");
        }
        // Read before the gates so the same value feeds isStatisticNeeded and is reported below as
        // start_cache_runtime_status_time.
        long startCacheTime = RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("start_cache_runtime_status_time", -1L);
        long lastTime = this.lastStatisticTime;
        // Math.abs makes the in-memory gate also hold when the clock has moved backwards by less
        // than 24 hours since the last window start.
        if (lastTime > 0 && Math.abs(System.currentTimeMillis() - lastTime) < 86400000) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(LOG_TAG, "prepareRuntimeStatusDataAndStatistic  -- but mem cached last static action is less than 24 hours .");
            }
            return;
        }
        // The persisted check survives process restarts, when lastStatisticTime is back to -1.
        if (!isStatisticNeeded(startCacheTime)) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(LOG_TAG, "prepareRuntimeStatusDataAndStatistic  -- but mmkv cached last static action is less than 24 hours .");
            }
            return;
        }
        EventModel.Builder builder = new EventModel.Builder(context);
        // The initial unposted count defaults to 0 when missing, unlike the counters below, which
        // default to -1.
        builder.appendKey("not_post_message_count_at_first", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("not_post_message_count_at_first", 0L)));
        // This block appends every counter unconditionally, so an unset counter is reported as
        // "-1" rather than omitted.
        builder.appendKey("connect_wifi_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("connect_wifi_count", -1L)));
        builder.appendKey("connect_data_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("connect_data_count", -1L)));
        builder.appendKey("heartbeat_wifi_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("heartbeat_wifi_count", -1L)));
        builder.appendKey("heartbeat_data_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("heartbeat_data_count", -1L)));
        builder.appendKey("push_arrive_failed_in_transmit_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("push_arrive_failed_in_transmit_count", -1L)));
        builder.appendKey("push_broadcast_failed_in_transmit_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("push_broadcast_failed_in_transmit_count", -1L)));
        builder.appendKey("push_click_failed_in_transmit_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("push_click_failed_in_transmit_count", -1L)));
        builder.appendKey("push_event_failed_in_transmit_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("push_event_failed_in_transmit_count", -1L)));
        builder.appendKey("static_failed_in_insert_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("static_failed_in_insert_count", -1L)));
        builder.appendKey("biz_process_overload_task_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("biz_process_overload_task_count", -1L)));
        builder.appendKey("biz_process_start_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("biz_process_start_count", -1L)));
        builder.appendKey("transmit_message_failed_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("transmit_message_failed_count", -1L)));
        builder.appendKey("bind_msg_process_failed_cnt", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("bind_msg_process_failed_cnt", -1L)));
        builder.appendKey("start_cache_runtime_status_time", String.valueOf(startCacheTime));
        // With no stored finish time, the current time is reported instead.
        builder.appendKey("finish_cache_runtime_status_time", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("finish_cache_runtime_status_time", System.currentTimeMillis())));
        builder.appendKey("set_assistant_grant_error", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_assistant_grant_error", -1L)));
        builder.appendKey("intercept_assistant_timeout", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("intercept_assistant_timeout", -1L)));
        builder.appendKey("notification_message_all_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("notification_message_all_count", -1L)));
        builder.appendKey("notification_message_not_deal_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("notification_message_not_deal_count", -1L)));
        builder.appendKey("biz_process_start_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("biz_process_start_count", -1L)));
        // Reported as the decimal form of the bit set from getDeviceAbilityStatus, for example
        // "10".
        builder.appendKey("device_ability_status", String.valueOf(getDeviceAbilityStatus(context)));
        // The key is appended only for sale or demo devices.
        if (isSaleModeDevice()) {
            builder.appendKey("sale_mode_device", TRUE_VALUE);
        }
        builder.appendKey("push_event_backup_in_transmit_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("push_event_backup_in_transmit_count", -1L)));
        builder.appendKey("static_backup_in_insert_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("static_backup_in_insert_count", -1L)));
        // Adds the live message-table counts, including not_post_message_count_at_end, which pairs
        // with the at_first value above.
        appendMessageCounts(context, builder);
        builder.appendKey("modem_heartbeat_data_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("modem_heartbeat_data_count", -1L)));
        builder.appendKey("illegal_button_name", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("illegal_button_name", -1L)));
        // Feature-support flags are queried live rather than read from the cache.
        builder.appendKey("support_download_return", String.valueOf(PostbackReceiveManager.isPostbackSupported(context)));
        builder.appendKey("support_direct_download", InstantDownloadResult.Holder.INSTANCE.getSupportState());
        builder.appendKey("c2s_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("c2s_count", -1L)));
        // These two recorder strings come from the connect runtime store, not the runtime-status
        // store, and default to empty.
        builder.appendKey("connect_status_recorder", ConnectRuntimeConfigMMKVManager.ConnectRuntimeConfigMMKVManagerHolder.INSTANCE.getString("connect_status_recorder", ""));
        builder.appendKey("network_status_recorder", ConnectRuntimeConfigMMKVManager.ConnectRuntimeConfigMMKVManagerHolder.INSTANCE.getString("network_status_recorder", ""));
        builder.appendKey("c2s_success_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("c2s_success_count", -1L)));
        builder.appendKey("notification_white_list_package_excessive_size_count", String.valueOf(RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("notification_white_list_package_excessive_size_count", -1L)));
        builder.appendKey("support_seedling_download", String.valueOf(LiquidSettingSwitchManager.getInstance().isFluidFeatureSupported()));
        builder.appendKey("support_seedling_countdown", String.valueOf(LiquidSettingSwitchManager.SingletonHolder.INSTANCE.isFluidFeatureSupported()));
        // From here on, each counter goes through appendIfChanged, so only counters that were
        // written during the window appear in the event.
        appendIfChanged(builder, "set_app_badge_count_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_app_badge_count_failed_count", -1L), -1L);
        appendIfChanged(builder, "set_app_deeplink_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_app_deeplink_failed_count", -1L), -1L);
        appendIfChanged(builder, "clear_app_deeplink_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("clear_app_deeplink_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_app_badge_count_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_app_badge_count_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_deep_shortcut_badge_count_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_deep_shortcut_badge_count_failed_count", -1L), -1L);
        appendIfChanged(builder, "set_deep_shortcut_badge_count_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_deep_shortcut_badge_count_failed_count", -1L), -1L);
        appendIfChanged(builder, "update_notification_permission_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("update_notification_permission_failed_count", -1L), -1L);
        appendIfChanged(builder, "query_notification_permission_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("query_notification_permission_failed_count", -1L), -1L);
        appendIfChanged(builder, "update_notification_permission_flag_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("update_notification_permission_flag_failed_count", -1L), -1L);
        appendIfChanged(builder, "update_notification_sub_switch_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("update_notification_sub_switch_failed_count", -1L), -1L);
        appendIfChanged(builder, "query_notification_sub_switch_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("query_notification_sub_switch_failed_count", -1L), -1L);
        appendIfChanged(builder, "deep_sleep_active_over_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("deep_sleep_active_over_count", -1L), -1L);
        appendIfChanged(builder, "deep_sleep_active_fail_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("deep_sleep_active_fail_count", -1L), -1L);
        appendIfChanged(builder, "update_notification_channel_switch_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("update_notification_channel_switch_failed_count", -1L), -1L);
        appendIfChanged(builder, "query_notification_channel_switch_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("query_notification_channel_switch_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_notification_manager_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_notification_manager_failed_count", -1L), -1L);
        appendIfChanged(builder, "enqueue_notification_with_tag_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("enqueue_notification_with_tag_failed_count", -1L), -1L);
        appendIfChanged(builder, "cancel_notification_with_tag_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("cancel_notification_with_tag_failed_count", -1L), -1L);
        appendIfChanged(builder, "set_notifications_enabled_for_package_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_notifications_enabled_for_package_failed_count", -1L), -1L);
        appendIfChanged(builder, "are_notifications_enabled_for_package_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("are_notifications_enabled_for_package_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_notification_channel_for_package_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_notification_channel_for_package_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_notification_channels_for_package_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_notification_channels_for_package_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_active_notifications_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_active_notifications_failed_count", -1L), -1L);
        appendIfChanged(builder, "create_notification_channels_for_package_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("create_notification_channels_for_package_failed_count", -1L), -1L);
        appendIfChanged(builder, "set_blockable_system_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("set_blockable_system_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_multi_app_list_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_multi_app_list_failed_count", -1L), -1L);
        appendIfChanged(builder, "start_activity_as_user_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("start_activity_as_user_failed_count", -1L), -1L);
        appendIfChanged(builder, "ignore_multi_chose_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("ignore_multi_chose_failed_count", -1L), -1L);
        appendIfChanged(builder, "get_context_user_id_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("get_context_user_id_failed_count", -1L), -1L);
        appendIfChanged(builder, "modem_heartbeat_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("modem_heartbeat_failed_count", -1L), -1L);
        appendIfChanged(builder, "pull_down_noti_bar_ignored_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("pull_down_noti_bar_ignored_count", -1L), -1L);
        appendIfChanged(builder, "register_app_revival_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("register_app_revival_failed_count", -1L), -1L);
        appendIfChanged(builder, "seedling_dl_switch_popup_request_prevent", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("seedling_dl_switch_popup_request_prevent", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_poi_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_poi_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_launcher_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_launcher_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_app_launch_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_app_launch_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_charge_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_charge_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_unlock_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_unlock_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_portrait_pull_down_noti_bar_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_portrait_pull_down_noti_bar_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_landscape_pull_down_noti_bar_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_landscape_pull_down_noti_bar_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_app_cold_launch_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_app_cold_launch_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_app_hot_launch_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_app_hot_launch_count", -1L), -1L);
        appendIfChanged(builder, "device_event_trigger_app_exit_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("device_event_trigger_app_exit_count", -1L), -1L);
        // The met and not-met counts are each reported once they have been written.
        appendIfChanged(builder, "local_notification_night_condition_met_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_night_condition_met_count", -1L), -1L);
        appendIfChanged(builder, "local_notification_night_condition_not_met_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_night_condition_not_met_count", -1L), -1L);
        appendIfChanged(builder, "local_notification_storage_insufficient_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_storage_insufficient_count", -1L), -1L);
        appendIfChanged(builder, "notification_snapshot_cache_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("notification_snapshot_cache_failed_count", -1L), -1L);
        appendIfChanged(builder, "local_notification_network_failure_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_network_failure_count", -1L), -1L);
        appendIfChanged(builder, "local_notification_upload_file_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_upload_file_count", -1L), -1L);
        appendIfChanged(builder, "local_notification_no_snapshot_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("local_notification_no_snapshot_count", -1L), -1L);
        appendIfChanged(builder, "notification_render_to_bitmap_failed_count", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("notification_render_to_bitmap_failed_count", -1L), -1L);
        appendIfChanged(builder, "statusStopStrategyCount", RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.getLong("statusStopStrategyCount", -1L), -1L);
        // Triggers a separate log-file info report as a side effect of this report; when no upload
        // manager is available, it only logs a warning and the event is still built and sent.
        HLogUploadManager companion = HLogUploadManager.getInstance();
        if (companion != null) {
            companion.reportHLogFileInfo();
        } else {
            McsLog.warnLogTagged(LOG_TAG, "Upload manager not available for reportHLogFileInfo");
        }
        // Dynamic cached counters and scene data are appended after every fixed field.
        appendCachedCounters(builder);
        // Identity fields and event metadata are set last, just before the event is built.
        builder.deviceID(DeviceIdManager.getInstance().getDeviceId());
        builder.clientID(DeviceIdUtil.getImei(context));
        builder.logTag("10001");
        builder.packageName(context.getPackageName());
        builder.eventName("push_runtime_status");
        // The event is created and handed to the statistics client here; later builder changes
        // come after this create call.
        OplusStatistics.onCommon(context, builder.create());
        // Must run before clearRuntimeStatusCache, because it reads the same store that the next
        // line empties.
        constructEventInfoFromKv(builder);
        clearRuntimeStatusCache();
        // Opens the next window: it sets lastStatisticTime and the persisted start time to now and
        // re-snapshots the unposted count.
        recordCacheStartTime(context);
    }

    /**
     * Stamps the current time into both the in-memory field and the persisted
     * start_cache_runtime_status_time, so both gates in reportRuntimeStatus measure 24 hours from
     * this moment.
     */
    public final void recordCacheStartTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        this.lastStatisticTime = currentTimeMillis;
        RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.putLong("start_cache_runtime_status_time", currentTimeMillis);
        // Stores the current count of post = 0 rows as not_post_message_count_at_first, which the
        // next reportRuntimeStatus sends next to the end-of-window count.
        RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.putLong("not_post_message_count_at_first", PushMessageDao.getTableCount(context, "spt_notification_message", "post = ? ", new String[]{String.valueOf(0)}));
    }
}
