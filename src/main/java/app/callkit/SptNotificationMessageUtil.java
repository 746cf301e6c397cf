/*
 * Takes stored push notification messages through timing, filtering, display, statistics and
 * storage. scheduleAlarm either dispatches a message at once or sets an alarm for later, and
 * dispatchMessage and dispatchMessageInner then pass it through network, screen-off, minor-mode,
 * install, channel, legality and style gates. Only when every gate passes does
 * dispatchMessageInner call the grouping, timed-display, display and status-bar steps in a fixed
 * order. displayMessage builds and posts the notification, reports statistics events and writes
 * the post state back to the "spt_notification_message" table keyed by globalID. Other helpers
 * handle badges, screen-on gap checks, expiry and A/B-driven ranking; that ranking runs on a fixed
 * executor, and score writes run on the database-write thread.
 */
package app.callkit;

import app.abtest.ABConfig;
import app.abtest.ExperimentItem;
import app.abtest.RankExperiment;
import app.abtest.ScreenOnTimeGapExperiment;
import upload.batch.UploadBatch;
import upload.batch.UploadBatchImpl;
import upload.batch.UploadScheduler;
import app.cache2.VoipCancelCache;
import circular.HeartBeatMessages;
import circular.ScreenOffMessages;
import app.config7.ConfigManager;
import delayshow.DelayShowFacade;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.PushMessageUtil;
import download.DownloadHelper;
import download.InstantDownloadDbUtil;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.network2.NetworkAccess;
import app.push.notify.MessageNotificationManager;
import app.push.notify.NotificationHelper;
import app.push.notify.NotificationHelper2;
import app.push.notify.NotificationSortHelper;
import app.push.notify.SptNotificationHelper;
import app.push.notify.VoipNotificationHelper;
import app.openid.OpenIdInfo;
import ranking.RankingListStore;
import reorder.CscManager;
import app.util.AlarmScheduler;
import app.util.MapSerializer;
import app.util.ActivityChecker;
import com.heytap.mcs.utils.ActivityCheckUtil;
import app.util.PowerUtil;
import app.util.TimeUtil;
import app.voice.BaseMessageProcessor;
import app.voice.MessageDispatchUtil;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.addition.notifi.bean.CircularMessage;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.download.NotificationStatusManager;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.google.protobuf.AbstractMessageLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers. The one shared state they use is kept outside the class, in
 * MessageStore, ConfigManager and the various singleton managers.
 */
public class SptNotificationMessageUtil {
    public static final String TAG = "SptNotificationMessageUtil";
    public static final String TAG_MESSAGE = "SptNotificationMessage";
    public static final int DELAY_MS = 1000;
    public static final int TYPE_DEFAULT = 0;

    /**
     * Decides, from power mode and priority, whether a message is shown now, shown later by an
     * alarm, or only reported. A null message is ignored.
     */
    public static void scheduleAlarm(Context context, NotificationMessage2 notificationMessage, boolean installFlag, boolean channelFlag) {
        if (notificationMessage == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The alarm time is computed before any branch so that it can be logged. It is only used
        // when showType is not 0.
        long alarmTime = TimeUtil.getAlarmTime(notificationMessage.getStartTime(), notificationMessage.getEndTime(), notificationMessage.getShowType());
        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder builder = new StringBuilder("setSptNotificationMessageAlarm--time:");
            builder.append(TimeUtil.formatDate(alarmTime, "yyyyMMdd HH:mm:ss"));
            builder.append(",endTime:");
            builder.append(TimeUtil.formatDate(notificationMessage.getEndTime(), "yyyyMMdd HH:mm:ss"));
            builder.append(",now:");
            builder.append(TimeUtil.formatDate(currentTimeMillis, "yyyyMMdd HH:mm:ss"));
            builder.append(",showType:");
            builder.append(notificationMessage.getShowType());
            builder.append(",Priority:");
            builder.append(notificationMessage.getPriority());
            builder.append(",isActiveMode:");
            builder.append(PowerUtil.isActiveMode(context));
            McsLog.infoLog(builder.toString());
        }
        // In low-power mode only "high" priority messages go on; any other priority is just
        // reported with status "8" and is neither shown nor scheduled.
        if (!PowerUtil.isActiveMode(context) && !"high".equals(notificationMessage.getPriority())) {
            if ("normal".equals(notificationMessage.getPriority())) {
                MessageDispatchUtil.reportMessageStatistics(context, notificationMessage, "8", true);
            } else {
                MessageDispatchUtil.reportMessageStatistics(context, notificationMessage, "8", true);
            }
        } else {
            // showType 0 means immediate display; isTimedDisplay is passed as false, so the
            // network check in dispatchMessage is skipped.
            if (notificationMessage.getShowType() == 0) {
                dispatchMessage(context, notificationMessage, false, installFlag, channelFlag);
            } else {
                // The last argument, -1L, is passed through unchanged to buildMessageIntent.
                Intent buildMessageIntent = MessageDispatchUtil.buildMessageIntent(context, notificationMessage, true, true, -1L);
                // Request code messageId + 4096 keeps this PendingIntent apart from the one in
                // scheduleTimedDisplay, which uses messageId + 16384, so neither replaces the
                // other.
                PendingIntent service = PendingIntent.getService(context.getApplicationContext(), notificationMessage.messageId + 4096, buildMessageIntent, AlarmScheduler.getPendingIntentFlags());
                AlarmScheduler.scheduleWindowRealtime(context, alarmTime, service);
                // Marks the stored row as waiting for timed display. The write runs on the
                // database-write thread, so it may finish after this method returns.
                ContentValues contentValues = new ContentValues();
                contentValues.put("isMessageTimedDisplay", 1);
                com.heytap.mcs.utils.ThreadUtils.executeDbWrite(() -> {
                    updateMessageValues(context, notificationMessage, contentValues);
                });
            }
            if (McsLog.logEnabled) {
                StringBuilder builder = new StringBuilder("set SptNotificationMessage time:");
                builder.append(TimeUtil.formatDate(alarmTime, "yyyyMMdd HH:mm:ss"));
                McsDebugger.putStatus("client", builder.toString());
            }
        }
    }

    /**
     * isTimedDisplay is true when the call comes from a fired alarm; installFlag and channelFlag
     * are passed through unchanged to the install and channel checks.
     */
    public static void dispatchMessage(Context context, NotificationMessage2 notificationMessage, boolean isTimedDisplay, boolean installFlag, boolean channelFlag) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder builder = new StringBuilder("dispatchMessage--SptNotificationMessage:");
            builder.append(notificationMessage.getMessageId());
            builder.append(",TaskID:");
            builder.append(notificationMessage.getTaskId());
            builder.append(",GlobalID:");
            builder.append(notificationMessage.globalId);
            builder.append(",post:");
            builder.append(notificationMessage.getPost());
            builder.append("Archer++Badgecounter is ");
            builder.append(notificationMessage.getBadgeCounter());
            builder.append("+++package name is  ");
            builder.append(notificationMessage.getPackageName());
            builder.append(",BadgeOptionType");
            builder.append(notificationMessage.getBadgeOptionType());
            McsLog.infoLog(builder.toString());
        }
        if (isTimedDisplay) {
            // A timed display with no network access is not retried. Its row is marked cancelled
            // by globalID instead.
            if (NetworkAccess.hasAccessAndNetwork(context)) {
                // On both paths, when shouldDelayForScreenOff returns true the message has already
                // been handed to the delay queue, so nothing is shown here.
                if (!shouldDelayForScreenOff(context, notificationMessage)) {
                    dispatchMessageInner(context, notificationMessage, installFlag, channelFlag);
                }
            } else {
                BaseMessageProcessor.updateTimedMessageDisplayStatusCancelled(context, "globalID", notificationMessage.globalId + "", "spt_notification_message");
            }
        } else if (!shouldDelayForScreenOff(context, notificationMessage)) {
            dispatchMessageInner(context, notificationMessage, installFlag, channelFlag);
        }
    }

    /**
     * Runs the gates in order and stops at the first one that fails. Only a message that passes
     * all of them reaches display and storage.
     */
    public static void dispatchMessageInner(Context context, NotificationMessage2 notificationMessage, boolean installFlag, boolean channelFlag) {
        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder("dispatchMessageInner start : ");
            builder.append(Thread.currentThread().getName());
            McsLog.debug(builder.toString());
        }
        // A message blocked by minor mode is deleted from the store, so it can never be shown
        // later. A statistic is reported only if it was not yet posted.
        if (MinorModeUtil.isMinorsModeRestricted(context, notificationMessage)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG_MESSAGE, "Message blocked by minor protection mode,taskId=" + notificationMessage.getTaskId());
            }
            if (notificationMessage.getPost() == 0) {
                StatisticUtil.statisticMessageNoBroadcast(context, notificationMessage, "minor_protection_mode_blocked");
            }
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage.globalId);
        } else if (!SptNotificationHelper.isTargetAppInstalled(context, notificationMessage, installFlag)) {
        } else {
            long prepareStartTime = System.currentTimeMillis();
            // The category channel is created before checkNotificationChannel, so that the check
            // can see a channel made for this message.
            SptNotificationHelper.createCategoryChannelIfNeed(context, notificationMessage);
            long channelCreatedTime = System.currentTimeMillis();
            if (SptNotificationHelper.checkNotificationChannel(context, notificationMessage, channelFlag)) {
                long channelCheckedTime = System.currentTimeMillis();
                MessageProcessLifeModel lifeModel = notificationMessage.getProcessLifeModel();
                if (lifeModel != null) {
                    // The three timestamps, taken around channel creation and checking, go into
                    // the life model. displayMessage later reads the broadcast duration and
                    // timeline from it.
                    lifeModel.recordPrepareTimes(prepareStartTime, channelCreatedTime, channelCheckedTime);
                }
                if (!MessageDispatchUtil.checkMessageLegallyStatus(context, notificationMessage, TAG_MESSAGE)) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLog("checkMessageLegallyStatus fail");
                    }
                } else {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLog("checkMessageLegallyStatus success");
                    }
                    if (!notificationMessage.isRecommendMessage() || NotificationHelper2.validateRecommendMessage(context, notificationMessage)) {
                        // For a VoIP call whose sequence matches a cancel already recorded in the
                        // cache, consumeCancel uses up that cancel and the notification is rebuilt
                        // asynchronously instead of being shown here.
                        if (notificationMessage.isVoipCall() && notificationMessage.getMessageExtra().hasSequence() && VoipCancelCache.InstanceHolder.getInstance().consumeCancel(notificationMessage.getPackageName(), notificationMessage.notifyId, notificationMessage.getMessageExtra().getSequence())) {
                            VoipNotificationHelper.reconstructAsync(context, notificationMessage);
                        } else if (!NotificationHelper2.checkBackgroundStyle(context, notificationMessage)) {
                            McsLog.debugTagged(TAG_MESSAGE, "message will not display due to background image invalidate !");
                        } else if (notificationMessage.getPost() == 0 || notificationMessage.isCircularNotify() || DownloadHelper.isDownloadStatusValid(notificationMessage) || DownloadHelper.isStatus9(notificationMessage) || context.getPackageName().equals(notificationMessage.getPackageName())) {
                            // Download progress updates keep the existing post time, and every
                            // other display takes the current time.
                            if (!DownloadHelper.isDownloadStatusValid(notificationMessage)) {
                                notificationMessage.setPostTime(System.currentTimeMillis());
                            }
                            // Group handling and cover checks run before displayMessage, and
                            // storeMessage runs after it, so the status-bar list sees the message
                            // as posted.
                            MessageNotificationManager.getInstance().preDealMessageGroup(context, notificationMessage);
                            MessageNotificationManager.instance.checkCoverMessage(context, notificationMessage);
                            scheduleTimedDisplay(context, notificationMessage);
                            displayMessage(context, notificationMessage);
                            storeMessage(context, notificationMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a window alarm only for timed display type "2" with non-zero start and end times. Other
     * messages are left alone.
     */
    public static void scheduleTimedDisplay(Context context, NotificationMessage2 notificationMessage) {
        if ("2".equals(notificationMessage.getTimedDisplayType()) && notificationMessage.getStartTime() != 0 && notificationMessage.getEndTime() != 0) {
            long startTime = notificationMessage.getStartTime();
            long endTime = notificationMessage.getEndTime();
            long now = System.currentTimeMillis();
            if (McsLog.isLogOrHLogEnabled()) {
                StringBuilder builder = new StringBuilder("startTime:").append(startTime).append(",end:");
                builder.append(endTime);
                builder.append(",currentTime:");
                builder.append(now);
                McsLog.warnLog(builder.toString());
            }
            Intent buildMessageIntent = MessageDispatchUtil.buildMessageIntent(context, notificationMessage, false, false, -1L);
            // Before the start time the alarm fires at the start, afterwards at the end.
            long triggerTime = startTime < now ? endTime : startTime;
            long requestCode = notificationMessage.messageId + 16384;
            // Example: start 10:00, end 12:00. At 09:00 the alarm fires at 10:00 with extra 8203
            // and the state becomes "1"; at 11:00 it fires at 12:00 with extra 8204 and the state
            // stays unchanged.
            buildMessageIntent.putExtra("message", startTime < now ? 8204L : 8203L);
            if (startTime >= now) {
                notificationMessage.setTimedDisplayState("1");
            }
            // The long request code is cast to int for PendingIntent.getService.
            PendingIntent service = PendingIntent.getService(context.getApplicationContext(), (int) requestCode, buildMessageIntent, AlarmScheduler.getPendingIntentFlags());
            AlarmScheduler.scheduleWindowRealtime(context, triggerTime, service);
        }
    }

    /**
     * Builds the notification, posts it, emits the matching statistics events, and then persists
     * post state, state bytes, extension and circular bookkeeping for the message.
     */
    public static void displayMessage(Context context, NotificationMessage2 notificationMessage) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder builder = new StringBuilder("displayMessageAndStaticEvent start, msgId=");
            builder.append(notificationMessage.globalId);
            builder.append(" pkg=");
            builder.append(notificationMessage.getPackageName());
            McsLog.debugLogTagged(TAG, builder.toString());
        }
        // A single event builder collects keys throughout the method. The event name is set per
        // scene and can later change to "push_no_broadcast".
        EventModel.Builder bizDeviceContext = new EventModel.Builder(context).baseInfo(notificationMessage).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId());
        // A download message whose notification status is NO_NEED_SHOW returns at once. Nothing is
        // posted, reported or written to the database.
        if (NotificationStatusManager.InstanceHolder.getInstance().getStatus(notificationMessage.globalId) == NotificationStatusManager.NotificationStatus.NO_NEED_SHOW && DownloadHelper.isDownloadStatusValid(notificationMessage)) {
            if (McsLog.logEnabled) {
                StringBuilder builder = new StringBuilder("InstantDownloadNotification displayMessageAndStaticEvent isNoUpdateNotification pkg");
                builder.append(notificationMessage.getTargetPackage());
                builder.append(" messageStatus");
                builder.append(notificationMessage.getMessageStatus());
                builder.append(" message:");
                builder.append(notificationMessage);
                McsLog.debug(builder.toString());
            }
            return;
        }
        // Download status 9 is reported as a download_complete scene, and the stored status moves
        // to 10. That later lets the push_broadcast statistics at the channel check fire even when
        // the message was already posted.
        if (DownloadHelper.isStatus9(notificationMessage)) {
            bizDeviceContext.eventName("push_broadcast_by_scene");
            bizDeviceContext.appendKey("push_scene", "download_complete");
            bizDeviceContext.appendKey("material_id", notificationMessage.getMaterialId());
            InstantDownloadDbUtil.updateStatus(notificationMessage, 10);
        } else if (notificationMessage.isVoipScene()) {
            bizDeviceContext.eventName("push_broadcast_by_scene");
            bizDeviceContext.appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(notificationMessage));
        } else {
            bizDeviceContext.eventName("push_broadcast");
            bizDeviceContext.appendKey("scatter_miss_ids", notificationMessage.getScatterMissIds());
            if (notificationMessage.isDownloadMessage()) {
                // Download body and button types are each recorded as direct_download or callback,
                // depending on which buttons DownloadHelper treats as usable.
                if (DownloadHelper.isButtonAvailable(notificationMessage, 1, null)) {
                    bizDeviceContext.appendKey("download_body_type", "direct_download");
                } else {
                    bizDeviceContext.appendKey("download_body_type", "callback");
                }
                if (notificationMessage.getButtons() == null || !DownloadHelper.isFirstButtonValid(notificationMessage)) {
                    bizDeviceContext.appendKey("download_button_type", "callback");
                } else {
                    bizDeviceContext.appendKey("download_button_type", "direct_download");
                }
            }
            if (notificationMessage.isTopMessage()) {
                MessageExtInfo extInfo = notificationMessage.getMessageExtInfo();
                if (extInfo != null) {
                    String uuid = extInfo.getPullDownTraceId();
                    int topSlot = extInfo.getTopMessagePositionIndex();
                    if (!TextUtils.isEmpty(uuid)) {
                        bizDeviceContext.appendKey("uuid", uuid);
                    }
                    int topCount = extInfo.getTopMessageNumber();
                    // For top messages, the configured delay (default 0) is logged along with the
                    // slot and count read from the extension info.
                    long longData = ExperimentConfigStore.ConfigStoreHolder.getInstance().getLongData("top_message_delay_ms", 0L);
                    bizDeviceContext.appendKey("top_slot", String.valueOf(topSlot));
                    bizDeviceContext.appendKey("top_count", String.valueOf(topCount));
                    bizDeviceContext.appendKey("top_time", String.valueOf(longData));
                }
            }
        }
        // The broadcast action is handled only for messages that are not in a valid download
        // state. Callback or download actions in status -1 also get a handleActionAt call with
        // index -1.
        if (!DownloadHelper.isDownloadStatusValid(notificationMessage)) {
            PushMessageUtil.handleAction(notificationMessage, "push_broadcast");
        }
        if (notificationMessage.isActionCallback() || (notificationMessage.isDownloadAction() && DownloadHelper.isStatusMinusOne(notificationMessage))) {
            PushMessageUtil.handleActionAt(notificationMessage, "push_broadcast", -1);
        }
        if (notificationMessage.hasVoipType()) {
            bizDeviceContext.appendKey("voip_type", VoipNotificationHelper.getVoipType(notificationMessage));
        }
        // The builder is passed in, so notification construction can add keys to the same event.
        // The result may be null, and each later step checks for that.
        Notification createNotification = NotificationHelper.getInstance().buildNotificationWithOptions(context, notificationMessage, false, true, DownloadHelper.isStatusBelowSix(notificationMessage), bizDeviceContext);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "displayMessageAndStaticEvent createNotification done, msgId=" + notificationMessage.globalId);
        }
        if (notificationMessage.isCircularNotify()) {
            // Circular messages are posted under their shown notify id rather than the default id
            // used below.
            NotificationHelper.getInstance().sendNotification(context, notificationMessage, notificationMessage.getShownNotifyId(), createNotification);
        } else {
            // Download notifications stay ongoing and cannot be cleared.
            if (DownloadHelper.isDownloadStatusValid(notificationMessage) && createNotification != null) {
                // Flag 2 is FLAG_ONGOING_EVENT and flag 32 is FLAG_NO_CLEAR. On API 33 only the
                // no-clear flag is added.
                if (Build.VERSION.SDK_INT != 33) {
                    createNotification.flags = 2 | createNotification.flags;
                }
                createNotification.flags = 32 | createNotification.flags;
            }
            // Posted under the id that the click, cancel and revoke paths use (notifyId + 4096 by default).
            NotificationHelper.getInstance().sendNotification(context, notificationMessage, notificationMessage.retryCount, createNotification);
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "displayMessageAndStaticEvent postNotify done, msgId=" + notificationMessage.globalId);
            McsLog.debugTagged(TAG, "displayMessageAndStaticEvent:" + notificationMessage);
        }
        // The unanswered-call alarm is set only after a VoIP call notification was actually built.
        if (notificationMessage.isVoipCall() && createNotification != null) {
            VoipNotificationHelper.addUnAnswerAlarm(context, notificationMessage);
        }
        if (createNotification != null) {
            bizDeviceContext.postChannelId(createNotification.getChannelId());
        }
        // Rank info uses the rank list computed at display time. The life model's broadcast time
        // is set here, so its duration covers everything from preparation up to posting.
        bizDeviceContext.addRankInfo(notificationMessage, NotificationSortHelper.getRankList(context, notificationMessage));
        MessageProcessLifeModel lifeModel = notificationMessage.getProcessLifeModel();
        if (lifeModel != null) {
            lifeModel.setBroadcastTime(System.currentTimeMillis());
            bizDeviceContext.appendKey("broadcast_process_duration", String.valueOf(lifeModel.getBroadcastDuration()));
            bizDeviceContext.appendKey("broadcast_process_timeline", lifeModel.getBroadcastTimeline());
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "messageProcessLifeModel:" + (lifeModel == null ? "empty" : lifeModel.toString()));
        }
        // Post status is read once, before the database update below sets post to 1. That
        // first-post value then decides the badge update and the task-status update.
        boolean isNotPosted = notificationMessage.getPost() == 0;
        if (isNotPosted && createNotification != null) {
            updateBadge(context, notificationMessage);
        }
        // The push_broadcast event is sent only for a first post that produced a notification, or
        // for download status 10. Channel and device status keys are added when their values are
        // not -1.
        if ((notificationMessage.getPost() == 0 && createNotification != null) || DownloadHelper.isStatus10(notificationMessage)) {
            int channelFlags = NotificationChannelUtil.getChannelFlags(context, notificationMessage);
            if (channelFlags != -1) {
                bizDeviceContext.appendKey("channel_switch_status", String.valueOf(channelFlags));
            }
            int deviceState = DeviceStateUtil.getDeviceState(context);
            if (deviceState != -1) {
                bizDeviceContext.appendKey("device_status", String.valueOf(deviceState));
            }
            OplusStatistics.onCommon(context, bizDeviceContext.create());
        }
        // Copy mode sends an extra "push_show_multi" event from a deep copy of the builder, so its
        // material, slide time and rank keys do not leak into the main event.
        if (notificationMessage.isCopyMode() && createNotification != null) {
            EventModel.Builder deepCopy = bizDeviceContext.deepCopy();
            deepCopy.appendKey("material_id", notificationMessage.getShowedMaterialsString());
            deepCopy.appendKey("slide_time", String.valueOf(notificationMessage.getShowingTime()));
            deepCopy.appendKey("rank", String.valueOf(notificationMessage.getRankPosition()));
            deepCopy.eventName("push_show_multi");
            MessageProcessLifeModel copyLifeModel = notificationMessage.getProcessLifeModel();
            if (copyLifeModel != null) {
                copyLifeModel.setBroadcastTime(System.currentTimeMillis());
                deepCopy.appendKey("broadcast_process_duration", String.valueOf(copyLifeModel.getBroadcastDuration()));
                deepCopy.appendKey("broadcast_process_timeline", copyLifeModel.getBroadcastTimeline());
            }
            OplusStatistics.onCommon(context, deepCopy.create());
        }
        // Type code 10 sends the same kind of "push_show_multi" copy event as copy mode, with its
        // own fresh broadcast time.
        if (notificationMessage.isTypeCode10() && createNotification != null) {
            EventModel.Builder deepCopy = bizDeviceContext.deepCopy();
            deepCopy.appendKey("material_id", notificationMessage.getShowedMaterialsString());
            deepCopy.appendKey("slide_time", String.valueOf(notificationMessage.getShowingTime()));
            deepCopy.appendKey("rank", String.valueOf(notificationMessage.getRankPosition()));
            deepCopy.eventName("push_show_multi");
            MessageProcessLifeModel copyLifeModel = notificationMessage.getProcessLifeModel();
            if (copyLifeModel != null) {
                copyLifeModel.setBroadcastTime(System.currentTimeMillis());
                deepCopy.appendKey("broadcast_process_duration", String.valueOf(copyLifeModel.getBroadcastDuration()));
                deepCopy.appendKey("broadcast_process_timeline", copyLifeModel.getBroadcastTimeline());
            }
            OplusStatistics.onCommon(context, deepCopy.create());
        }
        // A first post whose notification could not be built is reported as "push_no_broadcast"
        // with reason notification_is_null. Already-posted messages report nothing in that case.
        if (createNotification == null && notificationMessage.getPost() == 0) {
            bizDeviceContext.eventName("push_no_broadcast");
            bizDeviceContext.appendKey("no_show_type", "notification_is_null");
            OplusStatistics.onCommon(context, bizDeviceContext.create());
        }
        // The row is marked posted even when the notification was null, so a later dispatch takes
        // the already-posted branch.
        ContentValues contentValues = new ContentValues();
        contentValues.put("post", 1);
        contentValues.put("postTime", Long.valueOf(notificationMessage.getPostTime()));
        // Mini-program messages never have their notification group written.
        if (!notificationMessage.isMiniProgram()) {
            contentValues.put("notificationGroup", notificationMessage.getNotificationGroup());
        }
        contentValues.put("messageDisplayStyle", Integer.valueOf(notificationMessage.getMessageDisplayStyle()));
        contentValues.put("messageNotificationOption", com.heytap.mcs.taldalor.model.message.MaterialImages.toJson(notificationMessage.getNotificationOption()));
        contentValues.put("buttons", NotificationMessage2.buttonsToJson(notificationMessage.getButtons()));
        if (notificationMessage.isTopMessage() && notificationMessage.getBizMacroMap() != null) {
            contentValues.put("csc_biz_macro_map", MapSerializer.serializeMap(notificationMessage.getBizMacroMap()));
        }
        // Copy-mode messages join the heartbeat list, and type-10 messages join the screen-off
        // list and ranking timing. Both store state bytes and the current showing time.
        if (notificationMessage.isCopyMode()) {
            putStateBytes(notificationMessage, contentValues);
            contentValues.put("showing_time", Long.valueOf(System.currentTimeMillis()));
            HeartBeatMessages.getInstance().addMessage(new CircularMessage(notificationMessage.globalId, notificationMessage.getPackageName(), notificationMessage.getShownNotifyId(), notificationMessage.getUserId()));
        } else if (notificationMessage.isTypeCode10()) {
            putStateBytes(notificationMessage, contentValues);
            contentValues.put("showing_time", Long.valueOf(System.currentTimeMillis()));
            ScreenOffMessages.getInstance().addMessage(new CircularMessage(notificationMessage.globalId, notificationMessage.getPackageName(), notificationMessage.getShownNotifyId(), notificationMessage.getUserId()));
            RankingListStore.getInstance().setUpdateDataSwitchOn(true);
            RankingListStore.getInstance().recordTime(notificationMessage.globalId);
        } else if (notificationMessage.isActionCallback() || notificationMessage.isDownloadAction()) {
            putStateBytes(notificationMessage, contentValues);
        } else if (notificationMessage.isStateSaved()) {
            putStateBytes(notificationMessage, contentValues);
        }
        if (notificationMessage.getMessageExtInfo() != null) {
            putExtension(notificationMessage, contentValues);
        }
        boolean updateMessageByColumn = MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage.globalId, contentValues);
        long startTime = System.currentTimeMillis();
        // The task status timestamp is bumped only for copy or type-10 messages on their first
        // post, and only when the row update succeeded.
        if ((notificationMessage.isCopyMode() || notificationMessage.isTypeCode10()) && isNotPosted && updateMessageByColumn) {
            ContentValues taskStatusValues = new ContentValues();
            taskStatusValues.put("changedValue", Long.valueOf(System.currentTimeMillis()));
            MessageStore.updateSptTaskStatus(context, taskStatusValues);
            long endTime = System.currentTimeMillis();
            if (McsLog.logEnabled) {
                StringBuilder builder = new StringBuilder("cost time:");
                builder.append(endTime - startTime);
                McsLog.debug(builder.toString());
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "displayMessageAndStaticEvent and database update end, msgId=" + notificationMessage.globalId);
        }
    }

    /**
     * A null message state is stored as a null "state" column rather than being skipped.
     */
    public static void putStateBytes(NotificationMessage2 notificationMessage, ContentValues contentValues) {
        AbstractMessageLite messageState = notificationMessage.getMessageState();
        contentValues.put("state", messageState != null ? messageState.toByteArray() : null);
    }

    /**
     * Mini-program badges go on the deep shortcut; all other badges go on the package and user.
     */
    public static void updateBadge(Context context, NotificationMessage2 notificationMessage) {
        if (notificationMessage.isMiniProgram()) {
            setBadgeCount(context, notificationMessage);
        } else {
            applyBadgeUpdate(context, notificationMessage);
        }
    }

    public static void setBadgeCount(Context context, NotificationMessage2 notificationMessage) {
        String miniPackage = notificationMessage.getMiniProgramPkg();
        // With option type 1 the current shortcut badge is incremented, for example 3 becomes 4.
        // Otherwise the message's own counter is written as it is.
        int badgeCount = notificationMessage.getBadgeOptionType() == 1 ? BadgeUtil.getDeepShortcutBadgeCount(context, miniPackage) + 1 : notificationMessage.getBadgeCounter();
        boolean deepShortcutBadgeCount = BadgeUtil.setDeepShortcutBadgeCount(context, miniPackage, badgeCount);
        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder("miniPkg : ").append(miniPackage).append("setBadgeCount : ").append(badgeCount).append(" result : ");
            builder.append(deepShortcutBadgeCount);
            McsLog.debug(builder.toString());
        }
    }

    /**
     * Option type 1 asks BadgeUtil to update the count. Option type 0 writes the given counter
     * unless it is -1. Any other option type leaves the badge unchanged.
     */
    public static void applyBadgeUpdate(Context context, NotificationMessage2 notificationMessage) {
        if (notificationMessage.getBadgeOptionType() == 1) {
            BadgeUtil.updateBadgeCount(context, notificationMessage.getPackageName(), notificationMessage.getUserId());
        } else if (notificationMessage.getBadgeOptionType() == 0 && -1 != notificationMessage.getBadgeCounter()) {
            BadgeUtil.writeBadgeCount(context, notificationMessage.getBadgeCounter(), notificationMessage.getPackageName(), notificationMessage.getUserId());
        }
    }

    /**
     * Returns true only when the message was queued for delayed show: showType 0, not in active
     * mode, a non-zero delay time, room left in the delay queue, and the show flag set. In every
     * other case it returns false and the caller shows the message now.
     */
    public static boolean shouldDelayForScreenOff(Context context, NotificationMessage2 notificationMessage) {
        if (notificationMessage.getShowType() != 0 || PowerUtil.isActiveMode(context) || notificationMessage.getLussDelayTime() == 0 || DelayShowFacade.FacadeHolder.getInstance().isDelayShowFull() || !notificationMessage.isLussShow()) {
            if (!McsLog.isLogEnabled()) {
                return false;
            }
            McsLog.debug("checkDelayShowByScreenOff sptMessage has showed");
            return false;
        }
        DelayShowFacade.FacadeHolder.getInstance().addMessage(notificationMessage);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLog("checkDelayShowByScreenOff sptMessage not show ,because screent off");
        }
        return true;
    }

    /**
     * Returns true when no check is needed or activity type 1 is available; otherwise the result
     * depends on type 2 alone.
     */
    public static boolean checkShowCondition(Context context, NotificationMessage2 notificationMessage) {
        if (!notificationMessage.needsShowCheck()) {
            return true;
        }
        if (!ActivityChecker.isActivityAvailable(context, notificationMessage, 1)) {
            return ActivityChecker.isActivityAvailable(context, notificationMessage, 2);
        }
        return true;
    }

    public static void storeMessage(Context context, NotificationMessage2 notificationMessage) {
        MessageNotificationManager.getInstance().dealStatusBarNotificationList(context, notificationMessage);
    }

    /**
     * Passes the action's package, type, activity and url straight to the activity availability
     * check.
     */
    public static boolean canStartAction(Context context, ActionInfo info) {
        return ActivityCheckUtil.isActivityAvailable(context, info.packageName, info.type, info.activity, info.url);
    }

    /**
     * Writes the timestamp that meetScreenOnGap reads, using the same config key.
     */
    public static void recordScreenOnPushTime() {
        ConfigManager.getInstance().putLong("last_screen_on_push_show_time", System.currentTimeMillis());
    }

    /**
     * The gap comes from experiment 5 in minutes. Example: a gap of 30 gives 1,800,000 ms, so a
     * push shown 10 minutes ago returns false. Without a matching experiment the gap is 0.
     */
    public static boolean meetScreenOnGap() {
        ExperimentItem timeGapExperiment = ABConfig.getInstance().getTimeGapExperiment(5);
        boolean isMeetGap = true;
        long gap = timeGapExperiment != null && timeGapExperiment instanceof ScreenOnTimeGapExperiment ? ((ScreenOnTimeGapExperiment) timeGapExperiment).getScreenOnTimeGap() * 60000L : 0L;
        long lastShowTime = ConfigManager.getInstance().getLongOrDefault("last_screen_on_push_show_time", 0L);
        // Taking the absolute difference means a stored time in the future also counts as inside
        // the gap. With no stored time the default 0 makes the difference large, so the result is
        // true.
        if (Math.abs(System.currentTimeMillis() - lastShowTime) <= gap) {
            isMeetGap = false;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("meetShowScreenOnMessageGap: isMeetGap = " + isMeetGap);
        }
        return isMeetGap;
    }

    /**
     * A validTime of 0 always counts as expired. The now argument is only compared with the expiry
     * time.
     */
    public static boolean isExpired(NotificationMessage2 notificationMessage, long now, long validTime) {
        long expireAt;
        boolean hasExpireTime = notificationMessage.hasExpireTime();
        if (hasExpireTime) {
            // The TTL is in seconds and is added to the arrival time. Example: TTL 3600 with
            // arrival at T gives expiry at T + 3,600,000 ms.
            expireAt = (notificationMessage.getShowTtl() * 1000L) + notificationMessage.getArriveTime();
        } else {
            expireAt = 0;
        }
        if (validTime == 0 || (hasExpireTime && expireAt != 0 && expireAt < now)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for exactly the six listed type codes and false for any other value.
     */
    public static boolean isFilteredType(int type) {
        switch (type) {
            case 4104:
            case 4111:
            case 4112:
            case 4113:
            case 4149:
            case 4197:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null extra is stored as a null "extension" column. displayMessage calls this only when the
     * message has ext info.
     */
    public static void putExtension(NotificationMessage2 notificationMessage, ContentValues contentValues) {
        AbstractMessageLite extension = notificationMessage.getMessageExtra();
        contentValues.put("extension", extension != null ? extension.toByteArray() : null);
    }

    public static boolean isValidImage(Context context, NotificationMessage2 notificationMessage) {
        return NotificationHelper2.validateRecommendMessage(context, notificationMessage);
    }

    /**
     * Lists top messages as of now and returns when there are none. Otherwise it hands a batch and
     * a callback, both tagged with the experiment group id, to the scheduler.
     */
    public static void rankMessages(Context context, int rankType, RankExperiment rankExperiment) {
        long currentTimeMillis = System.currentTimeMillis();
        List<NotificationMessage2> listTopMessages = NotificationSortHelper.listTopMessages(context, currentTimeMillis);
        if (listTopMessages == null || listTopMessages.isEmpty()) {
            return;
        }
        CscManager.getInstance().schedule(context, createRankEntity(listTopMessages, rankType, rankExperiment.getGroupId()), createRankCallback(context, rankExperiment.getGroupId()));
    }

    public static UploadBatch createRankEntity(List<NotificationMessage2> list, int rankType, String groupId) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the batch.
        return new UploadBatchImpl(new ArrayList<>(list), rankType, groupId);
    }

    public static UploadScheduler.UploadListener<NotificationMessage2> createRankCallback(Context context, String groupId) {
        return new MessageRankCallback(context, groupId);
    }

    public static void updateMessageValues(Context context, NotificationMessage2 notificationMessage, ContentValues contentValues) {
        MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage.globalId, contentValues);
    }

    /**
     * Wraps updateScores so that its one-row-per-message writes run on the database-write thread.
     */
    public static void updateScoresAsync(Context context, List<NotificationMessage2> list, String groupId) {
        com.heytap.mcs.utils.ThreadUtils.executeDbWrite(() -> {
            updateScores(list, groupId, context);
        });
    }

    /**
     * For each message, writes the score and the macro map with "$exp$" set to groupId. A missing
     * map is created and stored back on the message itself.
     */
    public static void updateScores(List list, String groupId, Context context) {
        if (list == null) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("score", Float.valueOf(notificationMessage.getScore()));
            Map<String, String> macroMap = notificationMessage.getBizMacroMap();
            if (macroMap == null) {
                macroMap = new HashMap<>();
                notificationMessage.setBizMacroMap(macroMap);
            }
            macroMap.put("$exp$", groupId);
            contentValues.put("csc_biz_macro_map", MapSerializer.serializeMap(notificationMessage.getBizMacroMap()));
            MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage.globalId, contentValues);
        }
    }

    /**
     * Ranking runs only when the strategy exists, its rank is 1 and it has a group id. The work
     * itself runs on the fixed executor, not the caller's thread.
     */
    public static void rankByAbConfig(Context context, int rankType) {
        RankExperiment rankStrategy = ABConfig.getInstance().getRankStrategy();
        if (rankStrategy == null || rankStrategy.getRank() != 1 || rankStrategy.getGroupId() == null) {
            McsLog.debugTagged(TAG, "RankABEntity error");
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder builder = new StringBuilder("rankABEntity ExpiredTime:");
            builder.append(rankStrategy.getExpireTime());
            builder.append(" RerankStrategy:");
            builder.append(rankStrategy.getRank());
            builder.append(" GroupId:");
            builder.append(rankStrategy.getGroupId());
            builder.append(" id:");
            builder.append(rankStrategy.getExperimentId());
            McsLog.infoLogTagged(TAG, builder.toString());
        }
        com.heytap.mcs.utils.ThreadUtils.executeFixed(() -> {
            rankMessages(context, rankType, rankStrategy);
        });
    }
}
