/*
 * Handles user actions and timed events for pushed messages that arrive as intents. Each intent
 * carries a "message" extra that picks the action, a uniqueID key and other extras. onHandleIntent
 * looks up the stored message through DatabaseHelper, opens, dismisses or re-shows it, deletes the
 * related overdue, revoke and message rows, and reports statistics events. The revoke-scheduling
 * path sets an alarm whose PendingIntent carries the revoke type back into this service. After a
 * successful single-notification open, a delayed message to the handler checks which app is in the
 * foreground before it reports a launch event.
 */
package com.heytap.mcs.message;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.base.executors.MessageTaskExecutor;
import com.heytap.mcs.config.local.LocalConfig;
import com.heytap.mcs.log.ClientLog;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.message.processer.notificationmessage.NotificationAllowanceManager;
import com.heytap.mcs.message.processer.notificationmessage.NotificationBadgeUtil;
import com.heytap.mcs.message.processer.notificationmessage.NotificationMessageCache;
import com.heytap.mcs.message.processer.notificationmessage.NotificationRevoker;
import com.heytap.mcs.model.message.BaseMessage;
import com.heytap.mcs.model.message.DataMessage;
import com.heytap.mcs.model.message.JumpContent;
import com.heytap.mcs.model.message.MessageActionInfo;
import com.heytap.mcs.model.message.NotificationMessage;
import com.heytap.mcs.model.message.PushTaskMessage;
import com.heytap.mcs.model.message.SptDataMessage;
import com.heytap.mcs.statistics.OplusStatistics;
import com.heytap.mcs.statistics.data.EventModel;
import com.heytap.mcs.statistics.util.StatisticUtil;
import com.heytap.mcs.storage.database.DatabaseHelper;
import com.heytap.mcs.utils.AppUtils;
import com.heytap.mcs.utils.PendingIntentUtils;

/**
 * As an IntentService it handles queued intents one at a time in onHandleIntent. onStartCommand
 * only logs and then defers to the base class, and onBind returns null, so the service can't be
 * bound.
 */
public class MessageService extends IntentService {
    private static final String TAG = MessageService.class.getSimpleName();

    /**
     * The revoke alarm intent is created with this action, which routes the alarm back into this
     * service's handling.
     */
    public final static String ACTION_MESSAGE = "com.heytap.mcs.action.message";

    /**
     * Values of the "message" extra that select a branch in onHandleIntent. They run in sequence
     * from 8192 to 8204. A missing extra reads as typeDefault, which has no case, so nothing
     * happens.
     */
    public final static int typeDefault = 8192;
    public final static int typeOpenNotification = 8193;
    public final static int typeDeleteNotification = 8194;
    public final static int typeSetAlarm = 8195;

    public final static int typeOpenSingleNotification = 8196;
    public final static int typeDeleteSingleNotification = 8197;

    public final static int typeOpenPushTransmit = 8198;
    public final static int typeDeletePushTransmit = 8199;

    public final static int typeOpenTaldalorTransmit = 8200;
    public final static int typeDeleteTaldalorTransmit = 8201;

    public final static int typeOpenApp = 8202;

    public final static int typeScheduleRevoke = 8203;
    public final static int typeRevokeNotification = 8204;

    /**
     * what code for the delayed launch-check message, posted only after a single-notification open
     * reports success.
     */
    public static final int whatLaunchActivity = 1;

    public MessageService() {
        super(TAG);
    }

    public MessageService(String name) {
        super(name);
    }

    /**
     * Runs the delayed launch check. It reports the prebuilt event only when the event's package
     * is the foreground package returned by AppUtils.getTopPackageName. A null event or an empty
     * package is consumed without any report. Returning true marks every message as handled,
     * including unknown what codes.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case whatLaunchActivity:
                    EventModel eventModel = (EventModel) msg.obj;
                    if (eventModel == null) {
                        return true;
                    }
                    String pkg = eventModel.getAppPackageName();
                    if (TextUtils.isEmpty(pkg)) {
                        return true;
                    }
                    String topPkg = AppUtils.getTopPackageName(getApplicationContext());
                    // TextUtils.equals treats two nulls as equal, but pkg is non-empty here, so a
                    // null top package never matches.
                    if (TextUtils.equals(topPkg, pkg)) {
                        OplusStatistics.onCommon(getApplicationContext(), eventModel);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * createAsync builds a handler whose messages are not held back by synchronization barriers.
     * It is bound to the looper of the thread that constructs the service, and the 1500 ms launch
     * check runs on that looper.
     */
    private final Handler handler = Handler.createAsync(Looper.myLooper(), handlerCallback);

    /**
     * Maps an action type to a short label for the client record. Types without a label, such as
     * typeOpenApp and the two revoke types, give an empty string, so the record then shows only
     * the message id and type.
     */
    private String describeOperation(int type) {
        String operation = "";
        switch (type) {
            case typeOpenNotification:
                operation = "打开通知";
                break;
            case typeDeleteNotification:
                operation = "删除通知";
                break;
            case typeSetAlarm:
                operation = "设置闹钟";
                break;
            case typeOpenSingleNotification:
                operation = "打开单点通知";
                break;
            case typeDeleteSingleNotification:
                operation = "删除单点通知";
                break;
            case typeOpenPushTransmit:
                operation = "打开push透传通知";
                break;
            case typeDeletePushTransmit:
                operation = "删除push透传通知";
                break;
            case typeOpenTaldalorTransmit:
                operation = "打开Opush透传通知";
                break;
            case typeDeleteTaldalorTransmit:
                operation = "删除Opush透传通知";
                break;
            default:
                break;
        }
        return operation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG + "--android mcs service destroy!!!");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.info("onStartCommand-intent:" + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the IntentService worker, so the service stays until the work is done; steps
        // below use the application context.
        new Runnable() {
            @Override
            public void run() {
                // A null intent carries no action and no key, so there is nothing to do.
                if (intent == null) {
                    return;
                }
                int type = intent.getIntExtra("message", typeDefault);
                NotificationMessage channelMessage = null;

                String uniqueId = intent.getStringExtra("uniqueID");
                if (TextUtils.isEmpty(uniqueId)) {
                    Logger.warn(TAG, "msgUniqueID is empty and will return.");
                    return;
                }

                int msgId = intent.getIntExtra("messageID", 0);

                String taskId = intent.getStringExtra("taskID");
                String appPackage = intent.getStringExtra("appPackage");
                String miniAppPackage = intent.getStringExtra("miniProgramPkg");
                // The flag is true only when the intent names a mini program package, and only the
                // typeOpenApp branch reads it.
                boolean enableRemindForMiniApp = !TextUtils.isEmpty(miniAppPackage);
                int msgType = intent.getIntExtra("type", 4096);
                int notifyID = intent.getIntExtra("notifyID", 0);

                // The full set of extras goes to the log and the client record only when Logger
                // reports a debuggable build.
                if (Logger.isDebuggable()) {
                    Logger.info(TAG + "--onHandleIntent--" + ",type:" + type + ",messageId:" + msgId + ",taskId:" + taskId + ",appPackage:" + appPackage + ",miniPackage:" + miniAppPackage + ",msgType:" + msgType + ",notifyId:" + notifyID);
                    ClientLog.record("client", "user operate:" + describeOperation(type) + "messageID:" + msgId + ",type:" + type);
                }

                switch (type) {
                    case typeSetAlarm:
                        // Packs the intent's ids into an action record and passes it to the task
                        // executor with 0 as the last argument. No stored message is read on this
                        // path.
                        MessageActionInfo messageActionInfo = new MessageActionInfo(msgId, taskId, uniqueId, appPackage, msgType);
                        MessageTaskExecutor.scheduleMessageAction(getApplicationContext(), messageActionInfo, 0);
                        break;
                    case typeOpenSingleNotification:
                        // The click event is created first and filled in as the branch learns
                        // more. It is reported once, after the open attempt, whether or not the
                        // open succeeded.
                        EventModel.Builder eventBuilder = new EventModel.Builder(MessageService.this).eventName("push_click");

                        // For example, userActionType 7 reaches openNotificationMessage as 0,
                        // while 3 is passed through unchanged and also cancels the notification
                        // further down. A missing extra gives 0.
                        int clickAction = intent.getIntExtra("userActionType", 0);

                        // Looks up the notification by globalID using uniqueID. A hit takes the
                        // full cleanup path and a miss takes the jump-content fallback.
                        channelMessage = DatabaseHelper.queryNotificationMessage(getApplicationContext(), "globalID", uniqueId);
                        boolean opened;
                        if (channelMessage != null) {
                            eventBuilder.baseInfo(channelMessage);
                            // Mixed pushes refresh the allowance for the owning app and its mini
                            // program before the open runs.
                            if (channelMessage.isMixedPush()) {
                                NotificationAllowanceManager.getInstance().refreshAllowance(MessageService.this, channelMessage.getAppPackage(), channelMessage.getMiniProgramPkg());
                            }
                            // 2,3,4为点击事件中具体的点击行为,默认执行实体的跳转行为
                            if (clickAction == 2) {
                                opened = MessageOpenHandler.openNotificationMessage(getApplicationContext(), channelMessage,
                                        2, eventBuilder);
                            } else if (clickAction == 3) {
                                opened = MessageOpenHandler.openNotificationMessage(getApplicationContext(), channelMessage,
                                        3, eventBuilder);
                            } else if (clickAction == 4) {
                                opened = MessageOpenHandler.openNotificationMessage(getApplicationContext(), channelMessage,
                                        4, eventBuilder);
                            } else {
                                opened = MessageOpenHandler.openNotificationMessage(getApplicationContext(), channelMessage,
                                        0, eventBuilder);
                            }

                            // After the open attempt, the stored notification row and any overdue
                            // row with the same globalID are removed, whether or not the open
                            // succeeded. The overdue delete runs only when the query finds a row.
                            DatabaseHelper.deleteByKey(getApplicationContext(), "spt_notification_message", "globalID", channelMessage.getGlobalId());
                            BaseMessage baseMessage = DatabaseHelper.query(getApplicationContext(), "notification_overdue", "globalID", new String[]{channelMessage.getGlobalId()});
                            if (baseMessage != null) {
                                DatabaseHelper.deleteByKeys(getApplicationContext(), "notification_overdue", "globalID", new String[]{channelMessage.getGlobalId()});
                            }

                            // Actions 2 and 3 also cancel the posted notification, using the
                            // stored package and notify id, and collapse the status bar. For 0 and
                            // 4 this code leaves both as they are.
                            if (clickAction == 2) {
                                NotificationBadgeUtil.cancelNotification(getApplicationContext(), channelMessage.getAppPackage(), channelMessage.getNotifyId());
                                NotificationBadgeUtil.collapseStatusBar(getApplicationContext());
                            } else if (clickAction == 3) {
                                NotificationBadgeUtil.cancelNotification(getApplicationContext(), channelMessage.getAppPackage(), channelMessage.getNotifyId());
                                NotificationBadgeUtil.collapseStatusBar(getApplicationContext());
                            }
                            // The in-memory cache entry is dropped last, for every click on a
                            // found message.
                            NotificationMessageCache.getInstance().remove(channelMessage);
                        } else {
                            // MessageEntity为空,直接使用jumpContent中的包名,而并非通知属主包名
                            eventBuilder.logTag("10002");
                            // With no stored message, uniqueID stands in for both the message id
                            // and the task id of the event. The event is marked msg_not_found and
                            // built with uploadNow false.
                            eventBuilder.messageId(uniqueId);
                            eventBuilder.taskId(uniqueId);
                            eventBuilder.appendKey("failed_type", "msg_not_found");
                            eventBuilder.uploadNow(false);
                            // JumpContent.parse reads the messageJumpContent extra.
                            // openJumpContent receives the parsed result either way, and the null
                            // check below guards only the cancel and cache steps.
                            JumpContent jumpContent = JumpContent.parse(intent.getStringExtra("messageJumpContent"));
                            opened = MessageOpenHandler.openJumpContent(getApplicationContext(), jumpContent, eventBuilder);
                            if (jumpContent != null) {
                                if (clickAction == 2) {
                                    // notifyID comes from the intent here because no stored
                                    // message supplies one. If the extra is missing, it is 0.
                                    NotificationBadgeUtil.cancelNotification(getApplicationContext(), jumpContent.getPackageName(), notifyID);
                                    NotificationBadgeUtil.collapseStatusBar(getApplicationContext());
                                } else if (clickAction == 3) {
                                    NotificationBadgeUtil.cancelNotification(getApplicationContext(), jumpContent.getPackageName(), notifyID);
                                    NotificationBadgeUtil.collapseStatusBar(getApplicationContext());
                                }
                                // The cache is cleared by package and notify id because there is
                                // no message object to pass to remove.
                                NotificationMessageCache.getInstance().removeByNotifyId(jumpContent.getPackageName(), notifyID);
                            }
                        }

                        // The click event is sent here, once, for both the found and the missing
                        // case.
                        EventModel eventModel = eventBuilder.create();
                        OplusStatistics.onCommon(MessageService.this, eventModel);
                        // On success, a follow-up push_app_activity event is built from the click
                        // event's message id, task id and package and posted to the handler. The
                        // callback reports it only if that package is in the foreground by then.
                        if (opened) {
                            Message message = Message.obtain();
                            message.what = whatLaunchActivity;
                            EventModel.Builder newBuilder = new EventModel.Builder(getApplicationContext());
                            newBuilder.messageId(eventModel.getMessageId());
                            newBuilder.logTag("10002");
                            newBuilder.taskId(eventModel.getTaskId());
                            newBuilder.uploadNow(false);
                            newBuilder.eventName("push_app_activity");
                            newBuilder.packageName(eventModel.getAppPackageName());
                            newBuilder.appendExtendsInfo("activity_type", "app_start");
                            message.obj = newBuilder.create();
                            // The check runs 1500 ms later rather than now, so the foreground
                            // package the callback reads reflects the state after the open call.
                            handler.sendMessageDelayed(message, 1500L);
                        }
                        break;
                    case typeDeleteSingleNotification:
                        // Dismissal uses the same globalID lookup as the open path. If no row is
                        // found, nothing happens.
                        channelMessage = DatabaseHelper.queryNotificationMessage(getApplicationContext(), "globalID", uniqueId);
                        if (channelMessage != null) {
                            if (channelMessage.isMixedPush()) {
                                NotificationAllowanceManager.getInstance().refreshAllowance(MessageService.this, channelMessage.getAppPackage(), channelMessage.getMiniProgramPkg());
                            }
                            DatabaseHelper.deleteByKey(getApplicationContext(), "spt_notification_message", "globalID", channelMessage.getGlobalId());
                            // isShown stays true unless an overdue record has already expired. It
                            // decides which of the two statistics events is recorded.
                            boolean isShown = true;
                            //删除过期缓存
                            BaseMessage baseMessage = DatabaseHelper.query(getApplicationContext(), "notification_overdue", "globalID", new String[]{channelMessage.getGlobalId()});
                            if (baseMessage != null) {
                                DatabaseHelper.deleteByKeys(getApplicationContext(), "notification_overdue", "globalID", new String[]{channelMessage.getGlobalId()});
                                // Expiry uses <=, so a record whose expire time equals the current
                                // millisecond counts as expired. For example, expireTime 1000 with
                                // now at 1000 records the revoke-success event and skips
                                // push_delete.
                                if (baseMessage.getExpireTime() <= System.currentTimeMillis()) {
                                    isShown = false;
                                    StatisticUtil.statisticMessage(getApplicationContext(), channelMessage, "show_life_cycle_end_revoke_success");
                                }
                            }

                            //删除撤回缓存
                            NotificationRevoker.getInstance().removeRevoke(msgId);

                            if (isShown) {
                                //上报统计
                                StatisticUtil.statisticMessage(getApplicationContext(), channelMessage, "push_delete");
                            }
                            // The cache entry is removed whether or not an expired overdue record
                            // was found.
                            NotificationMessageCache.getInstance().remove(channelMessage);
                        }
                        break;
                    case typeOpenPushTransmit:
                        // Push-transmit messages are looked up in app_message by taskID, so
                        // uniqueID is read as a task id here.
                        PushTaskMessage messageClickAction = DatabaseHelper.queryAppMessage(getApplicationContext(), "taskID", uniqueId);
                        EventModel.Builder opPushBuilder = new EventModel.Builder(MessageService.this).baseInfo(messageClickAction).eventName("push_click");
                        if (messageClickAction != null) {
                            MessageOpenHandler.openAppMessage(getApplicationContext(), messageClickAction, opPushBuilder);
                            // After opening, the app message, its overdue row and its revoke row
                            // are deleted by the task id, and push_click is recorded. Unlike the
                            // notification path, there is no opened flag and no delayed launch
                            // check.
                            DatabaseHelper.deleteByKey(getApplicationContext(), "app_message", "taskID", messageClickAction.getTaskId());
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "notification_overdue", "taskID", new String[]{messageClickAction.getTaskId()});
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "revoke_message", "messageID", new String[]{messageClickAction.getTaskId()});
                            StatisticUtil.statisticMessage(getApplicationContext(), messageClickAction, "push_click");
                        } else {
                            // Fallback when no row exists: the event takes uniqueID as both ids
                            // and is marked msg_not_found, and the raw jump content from the
                            // intent is parsed and opened.
                            String jumpContent = intent.getStringExtra("messageJumpContent");
                            opPushBuilder.messageId(uniqueId);
                            opPushBuilder.logTag("10002");
                            opPushBuilder.messageId(uniqueId);
                            opPushBuilder.taskId(uniqueId);
                            opPushBuilder.appendKey("failed_type", "msg_not_found");
                            opPushBuilder.uploadNow(false);
                            MessageOpenHandler.openJumpContent(getApplicationContext(), JumpContent.parse(jumpContent), opPushBuilder);

                            if (Logger.isDebuggable()) {
                                Logger.debug("MESSAGE_TYPE_OPEN_APP_MESSAGE , Message is null , messageId= " + msgId);
                            }
                        }
                        // One event is sent for both outcomes of the lookup.
                        OplusStatistics.onCommon(MessageService.this, opPushBuilder.create());
                        break;
                    case typeDeletePushTransmit:
                        // Dismissing a push-transmit message clears the same three tables as
                        // opening it and records push_delete. A missing row leaves everything
                        // untouched.
                        BaseMessage deleteAppMessage = DatabaseHelper.queryAppMessage(getApplicationContext(), "taskID", uniqueId);
                        if (deleteAppMessage != null) {
                            DatabaseHelper.deleteByKey(getApplicationContext(), "app_message", "taskID", deleteAppMessage.getTaskId());
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "notification_overdue", "taskID", new String[]{deleteAppMessage.getTaskId()});
                            //删除撤回缓存
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "revoke_message", "messageID", new String[]{deleteAppMessage.getTaskId()});

                            //上报统计
                            StatisticUtil.statisticMessage(getApplicationContext(), deleteAppMessage, "push_delete");
                        }
                        break;
                    case typeOpenTaldalorTransmit:
                        // Taldalor-transmit records are keyed by globalID, like single notifications.
                        DataMessage taldalorMessageClickAction = DatabaseHelper.queryDataMessage(getApplicationContext(), "globalID", uniqueId);
                        // The click_type key set to transmit_click sets this event apart from a
                        // notification click, which carries no click_type.
                        EventModel.Builder dataBuilder = new EventModel.Builder(MessageService.this).eventName("push_click").appendKey("click_type", "transmit_click");
                        if (taldalorMessageClickAction != null) {
                            if (Logger.isDebuggable()) {
                                Logger.debug("open-spt data-message:" + taldalorMessageClickAction.getMessageId());
                            }
                            dataBuilder.baseInfo(taldalorMessageClickAction);
                            // Opens the data message, then removes its spt_data_message row and
                            // its revoke row by globalID. This path does not touch the overdue
                            // table.
                            MessageOpenHandler.openDataMessage(getApplicationContext(), taldalorMessageClickAction, dataBuilder);
                            DatabaseHelper.deleteByKey(getApplicationContext(), "spt_data_message", "globalID", taldalorMessageClickAction.getGlobalId());
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "revoke_message", "messageID", new String[]{taldalorMessageClickAction.getGlobalId()});
                            StatisticUtil.statisticMessage(getApplicationContext(), taldalorMessageClickAction, "push_click");
                        } else {
                            // Here the jump content is opened before the failure fields are added
                            // to the builder, so openJumpContent gets a builder that doesn't yet
                            // hold uniqueID or msg_not_found. The push-transmit fallback uses the
                            // opposite order.
                            JumpContent jumpContent = JumpContent.parse(intent.getStringExtra("messageJumpContent"));
                            MessageOpenHandler.openJumpContent(getApplicationContext(), jumpContent, dataBuilder);
                            dataBuilder.messageId(uniqueId);
                            dataBuilder.logTag("10002");
                            dataBuilder.messageId(uniqueId);
                            dataBuilder.taskId(uniqueId);
                            dataBuilder.appendKey("failed_type", "msg_not_found");
                            dataBuilder.uploadNow(false);

                            if (Logger.isDebuggable()) {
                                Logger.debug("MESSAGE_TYPE_OPEN_SPT_DATA_MESSAGE , Message is null , messageId= " + msgId);
                            }
                        }
                        OplusStatistics.onCommon(MessageService.this, dataBuilder.create());
                        break;
                    case typeDeleteTaldalorTransmit:
                        // The delete path clears the same two tables as the open path, by
                        // globalID, then records push_delete.
                        SptDataMessage deleteTaldalorAppMessage = DatabaseHelper.queryDataMessage(getApplicationContext(), "globalID", uniqueId);
                        if (deleteTaldalorAppMessage != null) {
                            DatabaseHelper.deleteByKey(getApplicationContext(), "spt_data_message", "globalID", deleteTaldalorAppMessage.getGlobalId());
                            DatabaseHelper.deleteByKeys(getApplicationContext(), "revoke_message", "messageID", new String[]{deleteTaldalorAppMessage.getGlobalId()});
                            //上报统计
                            StatisticUtil.statisticMessage(getApplicationContext(), deleteTaldalorAppMessage, "push_delete");
                        }
                        break;
                    case typeOpenApp:
                        // typeOpenApp does nothing unless a mini program package was given.
                        if (enableRemindForMiniApp) {
                            NotificationAllowanceManager.getInstance().refreshAllowance(MessageService.this, appPackage, miniAppPackage);
                            // The jump payload is a JSON string built by concatenation that names
                            // the mini program package and the root page. For example, package a.b
                            // gives {"miniProgramPkg":"a.b","page":"/"}.
                            String miniProgramJump = "{\"miniProgramPkg\":\"" + miniAppPackage + "\",\"page\":\"/\"}";
                            // The app is opened with the launch target from local config and the
                            // mini-program jump, after its allowance has been refreshed.
                            AppUtils.openApp(MessageService.this, appPackage, LocalConfig.getInstance().getLaunchTarget(), miniProgramJump);
                        }
                        break;
                    case typeScheduleRevoke:
                        // Scheduled revoke: sets display state "2" on the stored notification,
                        // builds and shows it through the allowance manager, and reports
                        // push_broadcast.
                        NotificationMessage revokeMessage = DatabaseHelper.queryNotificationMessage(getApplicationContext(), "globalID", uniqueId);
                        // A missing row ends handling here, and no alarm is set.
                        if (null == revokeMessage) {
                            return;
                        }
                        revokeMessage.setDisplayState("2");
                        EventModel.Builder newBuilder = new EventModel.Builder(MessageService.this).baseInfo(revokeMessage).eventName("push_broadcast");
                        NotificationAllowanceManager.getInstance().showNotification(getApplicationContext(), revokeMessage, revokeMessage.getMiniProgramPkg(), revokeMessage.getNotifyId(), NotificationAllowanceManager.getInstance().buildNotification(getApplicationContext(), revokeMessage, true, newBuilder), true);
                        EventModel eventModelRevoke = newBuilder.create();
                        OplusStatistics.onCommon(MessageService.this, eventModelRevoke);
                        // The alarm is armed only when the message mode is "2" and both the revoke
                        // start time and the revoke time are non-zero. Otherwise the notification
                        // is shown with no follow-up.
                        if ("2".equals(revokeMessage.getMessageMode())
                                && revokeMessage.getRevokeStartTime() != 0
                                && revokeMessage.getRevokeTime() != 0) {
                            long revokeTime = revokeMessage.getRevokeTime();
                            // 在撤回时间触发撤回通知
                            Intent revokeIntent = IntentFactory.create(getApplicationContext(), ACTION_MESSAGE);
                            revokeIntent.putExtra("messageID", revokeMessage.getMessageId());
                            revokeIntent.putExtra("taskID", revokeMessage.getTaskId());
                            revokeIntent.putExtra("appPackage", revokeMessage.getAppPackage());
                            revokeIntent.putExtra("type", revokeMessage.getType());
                            revokeIntent.putExtra("message", typeRevokeNotification);
                            revokeIntent.putExtra("uniqueID", uniqueId);
                            // The request code is the message id plus 16384, so message id 7 gives
                            // 16391 and different message ids get separate PendingIntents. The
                            // flags come from PendingIntentUtils.
                            PendingIntent alarmTaskPendingIntent = PendingIntent.getService(
                                    getApplicationContext(),
                                    revokeMessage.getMessageId() + 16384,
                                    revokeIntent,
                                    PendingIntentUtils.getFlags());
                            // The alarm is set for the message's stored revoke time, passed to
                            // setAlarm as it is.
                            PendingIntentUtils.setAlarm(getApplicationContext(), revokeTime, alarmTaskPendingIntent);
                        }
                        break;
                    case typeRevokeNotification:
                        // The alarm-driven revoke looks the notification up again, so a row
                        // deleted in the meantime ends handling here.
                        NotificationMessage message = DatabaseHelper.queryNotificationMessage(getApplicationContext(), "globalID", uniqueId);
                        if (null == message) {
                            return;
                        }
                        //删除缓存
                        NotificationRevoker.getInstance().removeRevoke(msgId);

                        // Display state "1" is set before the notification is built and shown with
                        // the same allowance-manager calls as the scheduling branch. Here the
                        // builder is passed to buildNotification but is not reported with onCommon
                        // afterwards.
                        message.setDisplayState("1");
                        EventModel.Builder builder = new EventModel.Builder(MessageService.this).baseInfo(message).eventName("push_broadcast");
                        // The mini program package comes from the stored message, as in the
                        // scheduling branch.
                        NotificationAllowanceManager.getInstance().showNotification(getApplicationContext(), message, message.getMiniProgramPkg(), message.getNotifyId(), NotificationAllowanceManager.getInstance().buildNotification(getApplicationContext(), message, true, builder), true);
                        break;
                    default:
                        break;
                }
            }
        }.run();
    }
}
