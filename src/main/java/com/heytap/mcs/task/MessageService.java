/*
 * Receives queued intents that carry a numeric action code in the "message" extra and acts on
 * stored push messages. Depending on the code, it opens or dismisses notification, pass-through
 * and data messages, schedules a message task, opens a mini-program group, or raises and later
 * lowers a notification's priority. Each branch loads the message from AppInfoProvider by its ID,
 * runs the user-facing action, deletes the stored message and its related records, then reports a
 * statistic. The high-priority branch sets an alarm that sends an intent back to this same service
 * with the restore code.
 */
package com.heytap.mcs.task;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.heytap.mcs.model.DataMessage;
import com.heytap.mcs.model.MessageTask;
import com.heytap.mcs.model.NotificationMessage;
import com.heytap.mcs.model.OverdueRecord;
import com.heytap.mcs.notification.NotificationPoster;
import com.heytap.mcs.provider.AppInfoProvider;
import com.heytap.mcs.utils.ActivityLauncher;
import com.heytap.mcs.utils.AlarmScheduler;
import com.heytap.mcs.utils.DateFormatter;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.IntentFactory;
import com.heytap.mcs.utils.Logger;
import com.heytap.mcs.utils.MessageCanceller;
import com.heytap.mcs.utils.StatReporter;
import com.nearme.push.message.AppMessage;

/**
 * Description : 分发MCS的消息
 */
public class MessageService extends IntentService {

    /**
     * Serves as the log prefix and, through the no-argument constructor, as the IntentService
     * name.
     */
    private static final String TAG = MessageService.class.getSimpleName();

    /**
     * Action codes read from the "message" extra, numbered upward from 8192; for example,
     * TYPE_RESTORE_PRIORITY is 8192 + 12 = 8204. TYPE_DEFAULT is also the fallback when the extra
     * is absent, and no switch branch handles it.
     */
    public static final int TYPE_DEFAULT                      = 8192;
    public static final int TYPE_OPEN_NOTIFICATION            = 8192 + 1;
    public static final int TYPE_DELETE_NOTIFICATION          = 8192 + 2;
    public static final int TYPE_SET_ALARM                    = 8192 + 3;
    public static final int TYPE_OPEN_SINGLE_NOTIFICATION     = 8192 + 4;
    public static final int TYPE_DELETE_SINGLE_NOTIFICATION   = 8192 + 5;
    public static final int TYPE_OPEN_PUSH_PASSTHROUGH        = 8192 + 6;
    public static final int TYPE_DELETE_PUSH_PASSTHROUGH      = 8192 + 7;
    public static final int TYPE_OPEN_TALDALOR_PASSTHROUGH       = 8192 + 8;
    public static final int TYPE_DELETE_TALDALOR_PASSTHROUGH     = 8192 + 9;
    public static final int TYPE_OPEN_GROUP                   = 8192 + 10;
    public static final int TYPE_HIGH_PRIORITY                = 8192 + 11;
    public static final int TYPE_RESTORE_PRIORITY             = 8192 + 12;

    /**
     * Action used at the high-priority branch to build the intent that the restore alarm later
     * delivers back to this service.
     */
    public static final String ACTION_MESSAGE = "com.heytap.mcs.action.message";

    /**
     * Lets a caller choose the name that IntentService gives its worker thread.
     */
    public MessageService(String name) {
        super(name);
    }

    /**
     * The platform creates services through a public no-argument constructor, so this is the one
     * the system uses.
     */
    public MessageService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, which handles one queued intent at a time, so
     * branches can do blocking provider work.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // The anonymous Runnable is invoked directly with run() on the same thread, so a return
        // inside it simply ends the handling of this intent.
        new Runnable() {
            @Override
            public void run() {
                if (intent == null) {
                    return;
                }
                // Missing extras fall back to defaults: the action becomes TYPE_DEFAULT, the
                // message ID becomes 0, and the message type becomes 4096.
                int type = intent.getIntExtra("message", TYPE_DEFAULT);
                int messageId = intent.getIntExtra("messageID", 0);
                String taskId = intent.getStringExtra("taskID");
                String appPackage = intent.getStringExtra("appPackage");
                String miniPkg = intent.getStringExtra("miniProgramPkg");
                // Only an intent with a non-empty mini-program package lets TYPE_OPEN_GROUP do
                // anything.
                boolean isOpenGroup = !TextUtils.isEmpty(miniPkg);
                int msgType = intent.getIntExtra("type", 4096);
                Logger.d(TAG + "--onHandleIntent--,type:" + type + ",messageId:" + messageId + ",taskId:" + taskId + ",appPackage:" + appPackage + ",miniPackage:" + miniPkg + ",msgType:" + msgType );
                // describeType returns an empty label for codes without a case, such as the
                // priority codes, so only the numeric type identifies those in the log.
                DebugLog.recordWithTag("client","user operate:" + describeType(type) + "messageID:" + messageId + ",type:" + type );
                // TYPE_OPEN_NOTIFICATION, TYPE_DELETE_NOTIFICATION and TYPE_DEFAULT have no case
                // here, so those intents are only logged.
                switch (type) {
                    case TYPE_SET_ALARM:
                        // Schedules the task with a delay of 0L, built only from the intent extras
                        // and not from a stored message.
                        MessageTask task = new MessageTask(messageId, taskId, appPackage, msgType);
                        MessageScheduler.schedule(getApplicationContext(), task, 0L);
                        break;

                    case TYPE_OPEN_SINGLE_NOTIFICATION:
                        // Lookups take the message ID as a string, so an ID of 42 is queried as
                        // "42".
                        NotificationMessage notificationMsg0 = AppInfoProvider.getNotificationMessage(getApplicationContext(),messageId + "");
                        if (notificationMsg0!= null){
                            // Mini-program notifications refresh their group before the single
                            // notification goes away.
                            if (notificationMsg0.isMiniProgram()) {
                                NotificationPoster.updateGroup(MessageService.this,notificationMsg0.getAppPackage(),notificationMsg0.getMiniProgramPkg());
                            }
                            Logger.info("open-spt-message:" + notificationMsg0);
                            // The message is opened before the expiry check below, so an expired
                            // notification is still opened; only the reported statistic differs.
                            MessageClicker.openNotification(getApplicationContext(), notificationMsg0);
                            AppInfoProvider.deleteMessage(getApplicationContext(), "spt_notification_message", notificationMsg0.getMessageId());
                            // The overdue record is found by global ID and, when present, deleted
                            // whether or not it has expired.
                            OverdueRecord overdueRecord = AppInfoProvider.queryRecord(getApplicationContext(), "notification_overdue", "globalID", new String[]{notificationMsg0.getGlobalId()});
                            if (overdueRecord != null) {
                                AppInfoProvider.deleteRecords(getApplicationContext(), "notification_overdue", "globalID", new String[]{notificationMsg0.getGlobalId()});
                                // An expiry time at or before now, for example an expiry of 1000
                                // checked at 1500, reports a lifecycle-end revoke instead of
                                // push_click; the break skips the click report.
                                if (overdueRecord.getExpireTime() <= System.currentTimeMillis()) {
                                    StatReporter.reportNotification(getApplicationContext(), notificationMsg0, "show_life_cycle_end_revoke_success");
                                    break;
                                }
                            }
                            StatReporter.reportNotification(getApplicationContext(), notificationMsg0, "push_click");
                            break;
                        } else {
                            Logger.info("MESSAGE_TYPE_OPEN_SPT , Message is null , messageId= " + messageId);
                            break;
                        }

                    // Mirrors the open branch without launching anything: it removes the stored
                    // message and its overdue record, then reports the dismissal.
                    case TYPE_DELETE_SINGLE_NOTIFICATION:
                        //删除
                        NotificationMessage notificationMsg = AppInfoProvider.getNotificationMessage(getApplicationContext(), messageId + "");
                        if (notificationMsg != null) {
                            if (notificationMsg.isMiniProgram()) {
                                NotificationPoster.updateGroup(MessageService.this, notificationMsg.getAppPackage(), notificationMsg.getMiniProgramPkg());
                            }
                            AppInfoProvider.deleteMessage(getApplicationContext(), "spt_notification_message", notificationMsg.getMessageId());
                            OverdueRecord overdueRecord = AppInfoProvider.queryRecord(getApplicationContext(), "notification_overdue", "globalID", new String[]{notificationMsg.getGlobalId()});
                            if (overdueRecord != null) {
                                AppInfoProvider.deleteRecords(getApplicationContext(), "notification_overdue", "globalID", new String[]{notificationMsg.getGlobalId()});
                                if (overdueRecord.getExpireTime() <= System.currentTimeMillis()) {
                                    StatReporter.reportNotification(getApplicationContext(), notificationMsg, "show_life_cycle_end_revoke_success");
                                    break;
                                }
                            }
                            // Reached only when there is no overdue record or it has not yet
                            // expired; an expired notification skips this cancel and the
                            // push_delete report.
                            MessageCanceller.getInstance().cancel(messageId);
                            StatReporter.reportNotification(getApplicationContext(), notificationMsg, "push_delete");
                        } else {
                            Logger.info("MESSAGE_TYPE_DELETE_SPT , Message is null , messageId= " + messageId);
                        }
                        break;

                    case TYPE_OPEN_PUSH_PASSTHROUGH:
                        //打开
                        AppMessage passThroughMessage = AppInfoProvider.getAppMessage(getApplicationContext(), messageId + "");
                        if (passThroughMessage != null) {
                            Logger.info("open-app-message:" + passThroughMessage.getMessageId());
                            MessageClicker.openAppMessage(getApplicationContext(), passThroughMessage);
                            AppInfoProvider.deleteMessage(getApplicationContext(), "app_message", passThroughMessage.getMessageId());
                            // Both cleanup deletions are keyed by the message's task ID, including
                            // the "messageID" column of revoke_message.
                            AppInfoProvider.deleteRecords(getApplicationContext(), "notification_overdue", "taskID", new String[]{passThroughMessage.getTaskId()});
                            AppInfoProvider.deleteRecords(getApplicationContext(), "revoke_message", "messageID", new String[]{passThroughMessage.getTaskId()});
                            StatReporter.reportAppMessage(getApplicationContext(), passThroughMessage, "push_click");
                        } else {
                            Logger.info("MESSAGE_TYPE_OPEN_APP_MESSAGE , Message is null , messageId= " + messageId);
                        }
                        break;

                    case TYPE_DELETE_PUSH_PASSTHROUGH:
                        //删除
                        AppMessage passthroughMessage = AppInfoProvider.getAppMessage(getApplicationContext(), messageId + "");
                        if (passthroughMessage != null) {
                            // Same cleanup as the open branch, minus launching the message, and
                            // the report is push_delete.
                            AppInfoProvider.deleteMessage(getApplicationContext(), "app_message", passthroughMessage.getMessageId());
                            AppInfoProvider.deleteRecords(getApplicationContext(), "notification_overdue", "taskID", new String[]{passthroughMessage.getTaskId()});
                            AppInfoProvider.deleteRecords(getApplicationContext(), "revoke_message", "messageID", new String[]{passthroughMessage.getTaskId()});
                            StatReporter.reportAppMessage(getApplicationContext(), passthroughMessage, "push_delete");
                        } else {
                            Logger.info("MESSAGE_TYPE_DELETE_APP_MESSAGE , Message is null , messageId= " + messageId);
                        }
                        break;
                    case TYPE_OPEN_TALDALOR_PASSTHROUGH:
                        //打开

                        DataMessage dataMessage = AppInfoProvider.getDataMessage(getApplicationContext(), messageId + "");
                        // Data messages live in "spt_data_message"; unlike the app-message branch,
                        // their revoke record is matched by global ID.
                        if (dataMessage != null) {
                            Logger.info("open-spt data-message:" + dataMessage.getMessageId());
                            MessageClicker.openDataMessage(getApplicationContext(), dataMessage);
                            AppInfoProvider.deleteMessage(getApplicationContext(), "spt_data_message", dataMessage.getMessageId());
                            // The revoke record is deleted after the message itself, and before
                            // the click is reported.
                            AppInfoProvider.deleteRecords(getApplicationContext(), "revoke_message", "messageID", new String[]{dataMessage.getGlobalId()});
                            StatReporter.reportDataMessage(getApplicationContext(), dataMessage, "push_click");
                        } else {
                            Logger.info("MESSAGE_TYPE_OPEN_SPT_DATA_MESSAGE , Message is null , messageId= " + messageId);
                        }

                        break;

                    case TYPE_DELETE_TALDALOR_PASSTHROUGH:
                        //删除
                        DataMessage dataMessage2 = AppInfoProvider.getDataMessage(getApplicationContext(), messageId + "");
                        if (dataMessage2 != null) {
                            // Same cleanup as the open branch without launching; the report is
                            // push_delete.
                            AppInfoProvider.deleteMessage(getApplicationContext(), "spt_data_message", dataMessage2.getMessageId());
                            AppInfoProvider.deleteRecords(getApplicationContext(), "revoke_message", "messageID", new String[]{dataMessage2.getGlobalId()});
                            StatReporter.reportDataMessage(getApplicationContext(), dataMessage2, "push_delete");
                        } else {
                            Logger.info("MESSAGE_TYPE_DELETE_SPT_DATA_MESSAGE , Message is null , messageId= " + messageId);
                        }

                        break;

                    case TYPE_OPEN_GROUP:
                        // The mini-program package comes straight from the intent extra, not from
                        // a stored message.
                        Logger.info("MESSAGE_TYPE_OPEN_GROUP:" + miniPkg);
                        if (isOpenGroup){
                            // The group is refreshed before the launch action is sent to the app
                            // package.
                            NotificationPoster.updateGroup(MessageService.this, appPackage, miniPkg);
                            // The payload is a JSON string built by concatenation, pointing the
                            // mini-program at page "/".
                            ActivityLauncher.sendAction(MessageService.this,appPackage,"com.nearme.instant.action.PUSH","{\"miniProgramPkg\":\"" + miniPkg + "\",\"page\":\"/\"}");
                        }
                        break;

                    case TYPE_HIGH_PRIORITY:
                        // Reposts an existing notification at priority "2". A missing message
                        // returns from run() without scheduling anything.
                        NotificationMessage notificationMessage = AppInfoProvider.getNotificationMessage(MessageService.this.getApplicationContext(), messageId + "");
                        if (notificationMessage == null) {
                            Logger.info("null message");
                            return;
                        }
                        // The priority change is applied in memory and then passed to show(); this
                        // branch writes nothing back to the provider.
                        notificationMessage.setPriority("2");
                        NotificationPoster.show(getApplicationContext(), notificationMessage.getAppPackage(), notificationMessage.getMiniProgramPkg(), notificationMessage.getNotifyTag(), NotificationPoster.createDisplayInfo(getApplicationContext(), notificationMessage), true);
                        //服务器下发的高优先级的消息，会设置定时任务，过了时间后，恢复消息优先级为低
                        if ("2".equals(notificationMessage.getServerPriority())) {
                            // A restore alarm is set only when the server priority is "2" and both
                            // the start and end times are non-zero; otherwise the notification
                            // keeps priority "2" until something else changes it.
                            if (notificationMessage.getPriorityStartTime() != 0 && notificationMessage.getPriorityEndTime() != 0) {
                                long highUntil = notificationMessage.getPriorityEndTime();
                                DebugLog.record(notificationMessage.getMessageId() + " high priority until " + DateFormatter.format(highUntil, "yyyyMMdd HH:mm:ss"));
                                // The restore intent carries the extras that onHandleIntent reads,
                                // with the action set to TYPE_RESTORE_PRIORITY so that it lands in
                                // the branch below.
                                Intent restoreTask = IntentFactory.create(getApplicationContext(), MessageService.ACTION_MESSAGE);
                                restoreTask.putExtra("messageID", notificationMessage.getMessageId());
                                restoreTask.putExtra("taskID", notificationMessage.getTaskId());
                                restoreTask.putExtra("appPackage", notificationMessage.getAppPackage());
                                restoreTask.putExtra("type", notificationMessage.getType());
                                restoreTask.putExtra("message", TYPE_RESTORE_PRIORITY);
                                // The request code is the message ID plus 16384; for message 5 it
                                // is 16389. FLAG_UPDATE_CURRENT makes a repeat for the same
                                // message reuse that PendingIntent and refresh its extras.
                                PendingIntent restoreIntent = PendingIntent.getService(getApplicationContext(), notificationMessage.getMessageId() + 16384, restoreTask, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The alarm fires at the absolute priority end time, which was
                                // logged just above.
                                AlarmScheduler.setAlarm(getApplicationContext(), highUntil, restoreIntent);
                            }
                        }
                        break;
                    case TYPE_RESTORE_PRIORITY:
                        // Reached through the alarm set by the high-priority branch. A message
                        // deleted in the meantime ends handling here.
                        NotificationMessage notificationMsg01 = AppInfoProvider.getNotificationMessage(MessageService.this.getApplicationContext(), messageId + "");
                        if (notificationMsg01 == null) {
                            Logger.info("null message");
                            return;
                        }
                        // The shown notification is cancelled first, so the repost at priority "1"
                        // replaces it rather than sitting beside it.
                        MessageCanceller.getInstance().cancel(messageId);
                        notificationMsg01.setPriority("1");
                        // The package here comes from the intent's appPackage extra, which the
                        // restore intent copied from the message.
                        NotificationPoster.show(getApplicationContext(), appPackage, notificationMsg01.getMiniProgramPkg(), notificationMsg01.getNotifyTag(), NotificationPoster.createDisplayInfo(getApplicationContext(), notificationMsg01), true);
                        break;
                }
            }
        }.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand-intent:" + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, so this is logged after the last
        // queued intent has been handled.
        super.onDestroy();
        Logger.d(TAG + "--android mcs service destroy!!!");
    }

    /**
     * Maps an action code to a label for the debug log: the alarm code and each open or delete
     * code get a Chinese label, and any other code, including the priority and group codes, yields
     * an empty string.
     */
    private String describeType(int type){
        String description = "";
        switch (type) {
            case TYPE_SET_ALARM:
                description = "设置闹钟";
                break;
            case TYPE_OPEN_NOTIFICATION:
                description = "打开通知";
                break;
            case TYPE_DELETE_NOTIFICATION:
                description = "删除通知";
                break;
            case TYPE_OPEN_SINGLE_NOTIFICATION:
                description = "打开单点通知";
                break;
            case TYPE_DELETE_SINGLE_NOTIFICATION:
                description = "删除单点通知";
                break;
            case TYPE_OPEN_PUSH_PASSTHROUGH:
                description = "打开push透传通知";
                break;
            case TYPE_DELETE_PUSH_PASSTHROUGH:
                description = "删除push透传通知";
                break;
            case TYPE_OPEN_TALDALOR_PASSTHROUGH:
                description = "打开Opush透传通知";
                break;
            case TYPE_DELETE_TALDALOR_PASSTHROUGH:
                description = "删除Opush透传通知";
                break;
        }
        return description;
    }
}
