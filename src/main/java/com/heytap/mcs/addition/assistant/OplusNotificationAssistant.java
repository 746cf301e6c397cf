/*
 * Acts as the system notification assistant. It inspects each enqueued notification and returns an
 * Adjustment that blocks it, moves it to a push channel or tags it with a downgrade flag. It also
 * mirrors posted and removed notifications into NotificationListManager while that manager is
 * active, and captures snapshots of non-summary notifications. On screen off it runs a background
 * sweep that cancels the keys NotificationAssistant reports as expired. The lifecycle order is
 * onCreate, then onListenerConnected, which initializes the helpers, registers the screen
 * receiver, reads the delay budget and activates the list manager, then onDestroy, which reverses
 * this. receiverLock guards the receiver field, listLock serializes expiry sweeps, and
 * assistantDelayTime is a static budget shared by every instance.
 */
package com.heytap.mcs.addition.assistant;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.Adjustment;
import android.service.notification.NotificationAssistantService;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationStats;
import android.service.notification.StatusBarNotification;

import app.log.McsLog;
import app.notification.NotificationAssistant;
import app.notification.StringLogHelper;
import app.push.notify.NotificationHelper;
import com.heytap.mcs.addition.assistant.snapshot.NotificationSnapshotManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.utils.ThreadUtils;
import notify.storage.MmkvNotificationStore;

import java.util.Arrays;

public class OplusNotificationAssistant extends NotificationAssistantService {
    public static final String TAG = OplusNotificationAssistant.class.getSimpleName();
    /**
     * Non-null exactly while the receiver is registered; register and unregister both test it
     * under receiverLock, so a repeated call of either becomes a logged no-op.
     */
    public BroadcastReceiver screenReceiver;
    public final Object receiverLock = new Object();

    /**
     * Reason text attached to every Adjustment produced by buildAdjustment.
     */
    public static final String INTERCEPT_REASON = "intercept by mcs";

    /**
     * 降级时设置的目标通知渠道
     */
    public static final String KEY_MODIFY_CHANNEL = "key_mcs_modify_notification_channel";
    /**
     * 通知build添加标记记录修改类型
     */
    public static final String KEY_MODIFY_FLAG = "key_mcs_modify_notification_flag";
    /**
     * Package name of the platform; onNotificationEnqueued never adjusts notifications whose
     * package name equals it.
     */
    public static final String PLATFORM_PACKAGE = "android";
    /**
     * Stored under KEY_MODIFY_FLAG when an ongoing notification is found clearable in
     * decideAdjustment.
     */
    public static final int FLAG_DOWNGRADE = 0x22;
    /**
     * Interception time budget in milliseconds, compared in isInterceptTimeout; 50 until
     * onListenerConnected overwrites it from MMKV on every connect.
     */
    public static long assistantDelayTime = 50;

    // 处理过期通知时使用的互斥锁
    public final Object listLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // Exempt apps are loaded at creation, before the listener connects and enqueue callbacks
        // begin.
        NotificationAssistant.getInstance().initExemptApps(this);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog(TAG + " onCreate:");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is deactivated and its refresh callback cleared so it no longer calls
        // refreshNotificationList on a destroyed service.
        if (isAssistantEnabled()) {
            NotificationListManager.getInstance().setActive(false);
            NotificationListManager.getInstance().setRefreshCallback(null);
        }
        unregisterScreenReceiver();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog(TAG + " onDestroy:");
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        NotificationAssistant.getInstance().init(this);
        registerScreenReceiver();
        // Re-read on each connect, with 50 as the fallback when the key is absent.
        assistantDelayTime = MmkvNotificationStore.getInstance().getIntData("mcs_assistant_delay_time", 50);
        // Activation has to come before initNotificationList, because that method only fills the
        // list when isAssistantEnabled() returns true.
        if (!isAssistantEnabled()) {
            NotificationListManager.getInstance().setActive(true);
            NotificationListManager.getInstance().setRefreshCallback(this::refreshNotificationList);
            initNotificationList();
        }
        NotificationSnapshotManager.getInstance().init(this);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog(TAG + " onListenerConnected:");
        }
    }

    /**
     * 注册屏幕开关监听广播
     */
    public final void registerScreenReceiver() {
        // The check and the registration run under one lock so concurrent callers cannot register
        // two receivers.
        synchronized (receiverLock) {
            if (screenReceiver != null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(TAG + " registerScreenReceiver: already registered, skipping");
                }
                return;
            }
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Screen off records status 1, then hands the expiry sweep to a worker thread
                    // instead of running it inside onReceive.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        if (checkAssistantEnabled(OplusNotificationAssistant.this)) {
                            // 1：息屏
                            NotificationListManager.getInstance().setScreenStatus(1);
                        }

                        // Here this is the anonymous receiver, which is why runExpiredCheck is
                        // declared on the receiver and reaches the service through the static
                        // helper.
                        ThreadUtils.executeFixed(this::runExpiredCheck);

                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLog("onReceive: ACTION_SCREEN_OFF");
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        if (checkAssistantEnabled(OplusNotificationAssistant.this)) {
                            // 0：亮屏
                            NotificationListManager.getInstance().setScreenStatus(0);
                        }
                    }
                }

                // The sweep runs only when NotificationAssistant.performLocalClear() returns true.
                public final void runExpiredCheck() {
                    NotificationAssistant instance = NotificationAssistant.getInstance();
                    if (instance.performLocalClear()) {
                        dealExpiredFromReceiver(OplusNotificationAssistant.this);
                    }
                }
            };
            // One filter covers both actions, so a single receiver handles screen off and screen
            // on.
            IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, screenIntentFilter);
        }
    }

    /**
     * 根据保存数据更新勿扰名单
     */
    public final void initNotificationList() {
        if (isAssistantEnabled()) {
            // The array can be null when the service is unbound, the call fails or nothing is
            // active, and it is passed on unchanged.
            StatusBarNotification[] activeNotifications = getActiveNotificationsSafely("initNotificationList");
            NotificationListManager.getInstance().updateNotificationList(activeNotifications);
        }
    }

    /**
     * 通知列表管理是否启用
     */
    public final boolean isAssistantEnabled() {
        return NotificationListManager.getInstance().isActive();
    }

    public final boolean isFromAndroidSystem(StatusBarNotification sbn) {
        // Compares the op package rather than the posting package name.
        return PLATFORM_PACKAGE.equals(sbn.getOpPkg());
    }

    /**
     * 当连接成功后且状态栏出现新的通知时回调此方法
     **/
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationAssistant assistant = NotificationAssistant.getInstance();

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onNotificationPosted: " + "StatusBarNotification" + sbn + "\n postTime" + sbn.getPostTime());
        }

        // Dispatch to the assistant and snapshot capture only happen for a non-null notification
        // when the singleton exists.
        if (assistant != null && sbn != null) {
            assistant.dealNotificationPosted(sbn, this);
            collectSnapshot(sbn);
        }

        if (isAssistantEnabled()) {
            NotificationListManager.getInstance().postNotification(sbn);
        }
    }

    /**
     * 收集通知快照，过滤分组摘要通知
     *
     * @param sbn 通知数据
     */
    public final void collectSnapshot(StatusBarNotification sbn) {
        // Group summaries are skipped, so only individual notifications are snapshotted.
        if (sbn != null && !sbn.getNotification().isGroupSummary()) {
            NotificationSnapshotManager.getInstance().captureSnapshot(this, sbn);
        }
    }

    /**
     * 通知入队时回调此方法，返回对该通知的调整
     **/
    @Override
    public Adjustment onNotificationEnqueued(StatusBarNotification sbn) {
        // Taken at entry so the time budget covers every check that decideAdjustment performs.
        long startTime = System.currentTimeMillis();
        NotificationAssistant assistant = NotificationAssistant.getInstance();

        // Returning null leaves the notification unchanged; platform notifications are never
        // adjusted.
        if (assistant == null || PLATFORM_PACKAGE.equals(sbn.getPackageName())) {
            return null;
        }

       return decideAdjustment(sbn,assistant,startTime);
    }

    /**
     * 根据通知决定Adjustment调整结果。
     * <p>
     * 执行步骤：
     * </p>
     * <ol>
     *     <li>检查该通知是否已被永久封禁，若是则上报埋点，然后由 NMS 直接拒收</li>
     *     <li>检查该通知是否命中本地周期配额限制，若是则由 NMS 直接拒收</li>
     *     <li>若该通知需要降级，则降级通知通道</li>
     *     <li>检查该通知是否存在可取消的常驻标记，若是则上报埋点，然后清除该标记</li>
     * </ol>
     * 处理超时则返回 null。
     *
     * @param sbn 通知数据
     * @param assistant 通知助手系统
     * @param startTime 通知入列表的开始时间
     */
   public final Adjustment decideAdjustment(StatusBarNotification sbn, NotificationAssistant assistant,long startTime){
       // One bundle is shared by all branches. If a notification is both channel-exempt and
       // ongoing-clearable, it ends up carrying both KEY_MODIFY_CHANNEL and KEY_MODIFY_FLAG, and
       // the earlier downgrade Adjustment is replaced by a new one built from the same bundle.
       Bundle signals = new Bundle();
       if (assistant.isOngoingBlocked(sbn)) {
           // The block is decided first, but if the budget is already spent, null is returned and
           // neither the report nor the block happens.
           if (isInterceptTimeout(startTime)) {
               return null;
           }
           assistant.reportOngoingAdjustedAsync(this, sbn, "local_permanent_ban");
           // IMPORTANCE_NONE makes the system reject the notification.
           signals.putInt(Adjustment.KEY_IMPORTANCE, NotificationManager.IMPORTANCE_NONE);
           return buildAdjustment(sbn, signals);
       }
       // The quota check is reached only when the permanent-ban check did not match, and it sends
       // no report.
       if (assistant.isBlockedByLocalQuota(this, sbn)) {
           if (isInterceptTimeout(startTime)) {
               return null;
           }
           signals.putInt(Adjustment.KEY_IMPORTANCE, NotificationManager.IMPORTANCE_NONE);
           return buildAdjustment(sbn, signals);
       }
       Adjustment adjustment = null;
       if (assistant.isChannelExempt(sbn)) {
           // No timeout check guards this branch by itself. A null result, meaning no channel was
           // found, falls through unchanged.
           adjustment = downgradeToChannel(sbn, signals);
       } else {
           if (McsLog.isLogEnabled()) {
               McsLog.debugTagged(TAG,"localNotification no need to downgrade");
           }
       }
       // This runs even after a successful channel downgrade, so both adjustments can apply at
       // once.
       if (assistant.isOngoingClearable(sbn)) {
           if (isInterceptTimeout(startTime)) {
               return null;
           }
           assistant.reportOngoingAdjustedAsync(this, sbn, "local_permanent_downgrade");
           signals.putInt(KEY_MODIFY_FLAG, FLAG_DOWNGRADE);
           return buildAdjustment(sbn, signals);
       }
       // This is null unless the channel downgrade found a channel.
       return adjustment;
    }

    /**
     * 检查当前时间与指定的开始时间之间的差值是否超过设定的延迟阈值。
     * <p>
     *     如果未超时则返回 false，否则返回 true，并自增计数
     * </p>
     * @param startTime 通知入列表的开始时间
     * @return   true 表示已超时，false 表示未超时
     */
    public final boolean isInterceptTimeout(long startTime) {
        // Example: startTime 1000, now 1060, budget 50 gives delta 60 > 50, so the counter is
        // incremented and the result is true. A delta of exactly 50 is not a timeout.
        long delta = System.currentTimeMillis() - startTime;
        if (delta > assistantDelayTime) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.errorLogTagged(TAG, " onNotificationEnqueued: intercept timeout = " + delta);
            }
            // Each timed-out interception adds one to the persisted counter.
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount("intercept_assistant_timeout");
            return true;
        }
        return false;
    }

    /**
     * 通知被推迟的回调方法，不做处理
     */
    @Override
    public void onNotificationSnoozedUntilContext(StatusBarNotification sbn, String snoozeCriterionId) {

    }

    /**
     * 通知移除的回调方法
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, NotificationStats stats, int reason) {
        // The superclass is called before the local bookkeeping.
        super.onNotificationRemoved(sbn, rankingMap, stats, reason);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onNotificationRemoved: " + "StatusBarNotification" + sbn);
        }
        if (McsLog.isLogEnabled()) {
            Bundle extras = sbn.getNotification().extras;
            // The extras bundle may be null, in which case the global id log is skipped.
            if (extras != null) {
                String globalId = extras.getString("PushGlobalId");
                StringLogHelper.logConcatenated("onNotificationRemoved: globalId ", globalId, TAG);
            }
        }
        // Removal is mirrored only while the list manager is active, matching the guard in
        // onNotificationPosted.
        if (isAssistantEnabled()) {
            NotificationListManager.getInstance().removeNotification(sbn);
        }
    }

    /**
     * 取消注册屏幕开关监听广播
     */
    public final void unregisterScreenReceiver() {
        synchronized (receiverLock) {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                // Clearing the field lets a later registerScreenReceiver call register again.
                screenReceiver = null;
            } else {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLog(TAG + " unRegisterScreenOffReceiver: not registered, skipping");
                }
            }
        }
    }

    public final Adjustment buildAdjustment(StatusBarNotification sbn, Bundle signals) {
        // The Adjustment targets the notification by key and user, with the shared reason string.
        return new Adjustment(sbn.getPackageName(), sbn.getKey(), signals, INTERCEPT_REASON, sbn.getUser());
    }

    /**
     * 降级通知至推送通知通道
     **/
    public final Adjustment downgradeToChannel(StatusBarNotification sbn, Bundle signal) {
        // Looks up a preferred channel of the posting package for that user, then falls back to a
        // second channel id.
        NotificationChannel channel = NotificationHelper.getInstance().getChannel(getContext(), sbn.getPackageName(), sbn.getUserId(), "push_oplus_category_content");
        if (channel == null) {
            channel = NotificationHelper.getInstance().getChannel(getContext(), sbn.getPackageName(), sbn.getUserId(), "Silent PUSH");
        }
        Adjustment adjustment = null;
        // The caller's bundle is modified only when a channel exists. Otherwise null is returned
        // and the bundle is left as it was.
        if (channel != null) {
            signal.putParcelable(KEY_MODIFY_CHANNEL, channel);
            adjustment = buildAdjustment(sbn, signal);
            // Records the package with the original and target channel ids.
            StatisticUtil.localNotificationChannelDowngradeStatistics(getContext(), sbn.getPackageName(), sbn.getNotification().getChannelId(), channel.getId());
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,"localNotificationChannelDowngrade success");
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,"not found NotificationChannel");
            }
        }
        return adjustment;
    }

    /**
     * 刷新系统助手通知列表
     */
    public final void refreshNotificationList() {
        // This has no enabled check, unlike initNotificationList; it is reached through the
        // refresh callback, which is registered only on activation.
        StatusBarNotification[] activeNotifications = getActiveNotificationsSafely("refreshNotificationList");
        NotificationListManager.getInstance().updateNotificationList(activeNotifications);
    }

    public final void dealExpiredNotifications() {
        // Fetched once and used both to refresh the list and to pick expired keys.
        StatusBarNotification[] activeNotifications = getActiveNotificationsSafely("dealExpireNotification");

        // The list is refreshed before the null check, so the manager is updated even when nothing
        // is active.
        if (isAssistantEnabled()) {
            NotificationListManager.getInstance().updateNotificationList(activeNotifications);
        }

        // A null array means unbound, failed or empty, so there is nothing to expire.
        if (activeNotifications == null) {
            return;
        }

        // The lock covers both choosing and cancelling keys, so overlapping sweeps started by
        // screen-off broadcasts run one after another.
        synchronized (listLock) {
            String[] deleteList = NotificationAssistant.getInstance().dealExpireNotifications(this, activeNotifications);
            if (deleteList == null || deleteList.length == 0) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("dealExpireNotification: deleteList is empty.");
                }
                return;
            }
            try {
                // A failed cancel is logged and not rethrown, and the attempted keys are still
                // logged afterward.
                cancelNotifications(deleteList);
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.warn("dealExpireNotification: cancelNotifications exception: " + e.getMessage());
                }
            }

            if (McsLog.isLogEnabled()) {
                McsLog.debug("dealExpireNotification: expire keys " + Arrays.toString(deleteList));
            }
        }
    }

    /**
     * 安全获取系统通知栏中活跃通知的方法。
     *
     * @param caller 调用者标识，用于日志打印
     * @return 返回通知数组，若获取失败或为空则返回null
     */
    public final StatusBarNotification[] getActiveNotificationsSafely(String caller) {
        // Before binding, the system call is skipped and null is returned.
        if (!isBound()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, caller + ": Notification assistant not yet bound.");
            }
            return null;
        }

        StatusBarNotification[] activeNotifications;
        try {
            activeNotifications = getActiveNotifications();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, caller + ": getActiveNotifications exception: " + e.getMessage());
            }
            return null;
        }

        // An empty array is turned into null so callers test a single condition.
        if (activeNotifications == null || activeNotifications.length == 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, caller + ": activeNotifications is empty.");
            }
            return null;
        }

        return activeNotifications;
    }

    /**
     * Static bridge used by the anonymous receiver to start a sweep on the outer service.
     */
    public static void dealExpiredFromReceiver(OplusNotificationAssistant assistant){
        assistant.dealExpiredNotifications();
}

    /**
     * Static bridge used by the anonymous receiver to read the outer service's active state.
     */
    public static boolean checkAssistantEnabled(OplusNotificationAssistant assistant){
        return assistant.isAssistantEnabled();
    }
}
