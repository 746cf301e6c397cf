/*
 * Delivers push messages that were stored earlier by looking each one up in the message store and
 * handing it on according to its type. For type 4098, accept loads the app_message row, checks
 * revoke status and whether dispatch is needed, then calls dispatchWithNetworkCheck. That method
 * drops messages whose package is missing and otherwise checks the network asynchronously before
 * calling dispatchMessage. dispatchMessage shows a notification itself when the target is this app
 * (processMcsAppMessage) and broadcasts to any other package (sendAppMessage). Both paths mark the
 * revoke_message row as posted and may add an overdue entry, while types 4103 and 4104 go to the
 * data and notification processors.
 */
package message;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.callkit.MessageDeleteUtil;
import app.callkit.SptDataMessageProcessor;
import app.callkit.SptNotificationMessageUtil;
import app.intent.SafeIntentSender;
import app.launch.ErrorLog;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.notify.oplus.OplusNotifyHelper;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.PushMessageUtil;
import app.push.notify.NotificationHelper;
import app.voice.BaseMessageProcessor;
import app.voice.MessageDispatchUtil;
import app.db3.OverdueMessageStore;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.DefaultPushMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;
import dispatch.NetworkJudgeTask;
import packageutil.PackageHelper;

public class AppMessageProcessor extends BaseMessageProcessor {
    public static final String logTag = "a";

    /**
     * Both constructors pass 0 to the base class; the int argument of the second one is not used.
     */
    public AppMessageProcessor() {
        super(0);
    }

    public AppMessageProcessor(int ignored) {
        super(0);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 message) {
        // A null message returns false without touching the store. Every non-null message returns
        // true, whatever its type and whether or not a stored row was found.
        if (message == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "AlarmMessageProcessor process() , but message is null" + " will return .");
            }
            return false;
        }
        // The cast requires a DefaultPushMessage; any other subtype throws ClassCastException
        // here.
        DefaultPushMessage message2 = (DefaultPushMessage) message;
//        如果是apPMassage 透传信息
        if (message2.getMessageType() == 4098) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "alarm message will process app message" + " , task id :" + message.getTaskId());
            }
//        从app_message 表内获取此message对象 appMessage
            AppMessage appMessage = MessageStore.getAppMessageByColumn(context, "taskID", message2.getMessageId());
            // The row is found by matching getMessageId() against the taskID column. When no row
            // exists, nothing is dispatched and no statistics are recorded for this type.
            if (appMessage != null) {
                boolean isRevokeMessage = false;
//                从数据库中查找是否有同一message项
                BaseMessage2 baseMessage = MessageStore.getRevokeMessageByMessageId(context, message.getTaskId());
                // A revoke row for the task id whose display type is 1 marks a revoke message. That suppresses the
                // push_broadcast, push_transmit and push_show statistics.
                if (baseMessage != null && baseMessage.getDisplayType() == 1) {
                    isRevokeMessage = true;
                }
                // When this returns false, only push_no_cta is recorded, with the user ID passed
                // as the last argument.
                boolean isNeedDispatch = PushMessageUtil.isNeedDispatchMessage(context, appMessage, true);
                if (McsLog.logEnabled) {
                    McsLog.info("dispatchMessage--isNewNeedDispatch:" + isNeedDispatch + ",MESSAGE_APP:" + appMessage.getMessageId());
                }
                if (isNeedDispatch) {
                    // needCheckNetwork is true, so delivery happens later on a pool thread. The
                    // statistics below are recorded right away, before delivery finishes.
                    dispatchWithNetworkCheck(context, appMessage, isRevokeMessage, true);

                    if (!isRevokeMessage) {
                        StatisticUtil.statisticMessageWithUser(context, appMessage, "push_broadcast", message.getNotifyChannel());
                    }

                    // push_no_show is recorded whenever notifications are off for the package and
                    // channel, whether or not the message is a revoke message.
                    if (!NotificationHelper.getInstance().isNotificationsEnabled(context, message.getAppPackage(), "", message.getNotifyChannel()))
                        StatisticUtil.statisticMessageWithUser(context, appMessage, "push_no_show", message.getNotifyChannel());
                } else {
                    StatisticUtil.statisticMessageWithUser(context, appMessage, "push_no_cta", appMessage.getUserId());
                }
            }
        }

        // These are separate ifs, but a message carries one type, so at most one of the three
        // blocks runs. The boolean from processGlobalMessage is ignored.
        if (message2.getMessageType() == 4103) {
            processGlobalMessage(context, message);
        }

        if (message2.getMessageType() == 4104) {
            NotificationMessage2 notificationMessage2 =
                    MessageStore.getSptNotificationByColumn(context, "globalID", message2.getMessageId());
            // The row is found by globalID. Dispatch passes true together with the two region
            // values held by the base class.
            if (notificationMessage2 != null)
                SptNotificationMessageUtil.dispatchMessage(context, notificationMessage2, true, BaseMessageProcessor.chinaRegion, BaseMessageProcessor.cnRegion);
        }
        return true;
    }

    /**
     * Skipped entirely when notifications are off for the package and user. A revoke row matching
     * the message, type 1 and the user is recorded as push_covered and then deleted.
     */
    public final void checkExistAppMessage(final Context context, AppMessage appMessage) {
        if (!NotificationHelper.getInstance().isNotificationEnabledForUser(context, appMessage.getAppPackage(), appMessage.notifyId, appMessage.getUserId())) {
            return;
        }
        try {
            // The query uses the package, the notify ID, type 1 and the user. TextUtils.isEmpty
            // treats both null and "" as no match.
            final String appMsgId = MessageStore.getRevokeMessageId(context, appMessage.getAppPackage(), appMessage.notifyId, 1, appMessage.getUserId());
            if (!TextUtils.isEmpty(appMsgId)) {
                StatisticUtil.statisticMessage(context, appMessage, appMsgId, "push_covered");
                // The delete is queued on the database-write executor, so push_covered is recorded
                // before the row is removed. Errors raised inside the runnable occur on that
                // thread and are not caught by this try.
                ThreadUtils.executeDbWrite(new Runnable() {
                    @Override
                    public void run() {
                        MessageStore.deleteMessageByMessageId(context, "revoke_message", appMsgId);
                    }
                });
            }
        } catch (Exception e) {
            // Lookup or statistic failures are logged and swallowed, so dispatchMessage carries on
            // with delivery.
            ErrorLog.logError("checkExistAppMessage--Exception", e);
        }
    }

    public final void dispatchWithNetworkCheck(final Context context, final AppMessage appMessage, final boolean isRevokeMessage, boolean needCheckNetwork) {

        // An empty package name, or a package that fails the enabled-and-installed check for this
        // user and region flag, gets exception code 3 and has its stored message deleted. It
        // returns without any network check.
        if (TextUtils.isEmpty(appMessage.getAppPackage())
                || !PackageHelper.isEnabledInstalledCheck(context, appMessage.getAppPackage(), appMessage.getUserId(),
                McsRegionUtil.checkRegionFlag(context))) {
            StatisticUtil.statisticMessageException(context, appMessage, "3");
            if (McsLog.isLogEnabled())
                McsDebugger.putStatus("client", "push parse message error, no app:" + appMessage.getAppPackage() + ",msgId:"
                        + appMessage.getMessageId() + " will delete message");

            MessageDeleteUtil.deleteMessage(context, appMessage);
            return;
        } else if (needCheckNetwork) {
            // The network test runs on the fixed pool, so this method returns before delivery. The
            // callback decides the outcome.
            ThreadUtils.executeFixed(
                    new NetworkJudgeTask(context, new NetworkJudgeTask.NetworkJudgeAdapter(0) {

                        @Override
                        public void onNetworkChecked(boolean hasNetwork) {
                            // With a network, delivery runs on the callback's thread. Without one,
                            // updateTimedMessageDisplayStatusCancelled is called for the taskID
                            // row of app_message, with the task ID passed as a string.
                            if (hasNetwork) {
                                if (McsLog.isLogEnabled()) {
                                    McsLog.debugTagged(logTag, " NetWorkConnectJudgeTask: has finished "
                                            + "will call dispatchMessage .");
                                }
                                AppMessageProcessor.this.dispatchMessage(context, appMessage, isRevokeMessage);
                            } else {
                                updateTimedMessageDisplayStatusCancelled(context, "taskID", appMessage.getTaskId() + ""
                                        , "app_message");
                            }
                        }
                    }));
        } else {
            // Delivers synchronously on the caller's thread; accept always passes true, so it
            // never takes this path.
            dispatchMessage(context, appMessage, isRevokeMessage);
        }

    }

    public final void dispatchMessage(Context context, AppMessage message, boolean isRevokeMessage) {
        // Runs addBackgroundRestriction for this app and the target package before any existence
        // check or delivery.
        OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), message.getAppPackage());
//        从数据库中取出来同一个 包名的消息 taskId
        checkExistAppMessage(context, message);
        try {
//            如果该消息消息是自己Sdk发出的消息, 就进行消息的展示操作，其他app的消息都发送广播
            if (context.getPackageName().equals(message.getAppPackage())) {
                processMcsAppMessage(context, message, isRevokeMessage);
            } else {
                sendAppMessage(context, message);
            }
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "send internal AppMessage to app:" + message.getAppPackage() + ",msgId:"
                        + message.getTaskId());
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught and logged. Checked exceptions cannot come from
            // these calls, and nothing is rethrown.
            McsLog.errorWithLineTag("dispatchMessage-AppMessage-Exception-" + e.getMessage());
        }
    }

    /**
     * 处理发给本应用自身的消息，直接展示通知
     */
    public final void processMcsAppMessage(Context context, AppMessage appMessage, boolean isRevokeMessage) {
        // Revoke messages skip both push_transmit here and push_show below.
        if (!isRevokeMessage) {
            StatisticUtil.statisticMessageWithUser(context, appMessage, "push_transmit", appMessage.getUserId());
        }
        // Overwrites the title on the message object itself, so the notification and any overdue
        // entry recorded later carry the new title.
        appMessage.setTitle("Heytap PUSH");
//        执行通知栏通知弹出
        Notification notification = NotificationHelper.getInstance().buildBasicNotification(context, appMessage);
        // A null notification means nothing is shown, no push_show is recorded, and neither table
        // row is marked.
        if (notification != null) {
            NotificationHelper.getInstance().sendNotification(context, appMessage, appMessage.notifyId,
                    notification);
            if (!isRevokeMessage) {
                StatisticUtil.statisticMessageWithUser(context, appMessage, "push_show", appMessage.getUserId());
            }
            // The same getTaskId() value keys both tables: as a string message ID in revoke_message and as
            // taskID in app_message. Unlike sendAppMessage, this path keeps the app_message row
            // and marks it rather than deleting it.
            MessageStore.updateMessagePostByMessageId(context, "revoke_message",
                    String.valueOf(appMessage.getTaskId()), 1);
            MessageStore.updateMessagePost(context, "app_message", "taskID", appMessage.getTaskId(), 1);

            // Only a positive getShowTtl() adds an overdue entry; zero or negative skips it.
            if (appMessage.getShowTtl() > 0L) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(logTag, "processMcsAppMessage() will record message " +
                            "into table . message : " + appMessage.toString());
                }
                // Runs on the calling thread here, whereas sendAppMessage queues the same call on
                // the database-write executor.
                OverdueMessageStore.addNotificationOverdue(context, appMessage);
            }
        }
    }


    /**
     * Broadcasts to the target package for the message's user. The intent form depends on whether
     * isSdkVersionMetaSupported holds for that package.
     */
    public static void sendAppMessage(final Context context, final AppMessage appMessage) {
        // The broadcast is sent before any database cleanup, and that cleanup is queued, so it
        // finishes after this method returns.
        Intent broadcastIntent = MessageDispatchUtil.buildEncryptedIntent(appMessage,
                PackageHelper.isSdkVersionMetaSupported(context, appMessage.getAppPackage()));
        SafeIntentSender.sendSafely(context, appMessage.getAppPackage(), broadcastIntent, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE",
                appMessage.getUserId());

        // The three steps share one try block, so if the app_message delete throws, the revoke
        // update and overdue record are skipped and only a log line is written.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageStore.deleteMessageById(context, "app_message",
                            "taskID", appMessage.getTaskId());
                    MessageStore.updateMessagePostByMessageId(context, "revoke_message",
                            String.valueOf(appMessage.getTaskId()), 1);
                    if (appMessage.getShowTtl() > 0L) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(logTag, " processBusinessAppMessage() will " +
                                    "addNotificationOverdue() item, message :" + appMessage.toString());
                        }
                        OverdueMessageStore.addNotificationOverdue(context, appMessage);
                    }
                } catch (Exception e) {
                    McsLog.errorWithLineTag("dispatchMessage-AppMessage-Exception");
                }
            }
        });
    }

    public final boolean processGlobalMessage(Context context, BaseMessage2 message) {
        // The message must be a DefaultPushMessage. Returns true only when a row with this
        // globalID exists and has been handed to processSptDataMessage, and false when none is
        // found.
        String globalId = ((DefaultPushMessage) message).getMessageId();
        SptDataMessage sptMessageByColumn = MessageStore.getSptDataMessageByColumn(context, "globalID",
                globalId);
        if (sptMessageByColumn != null) {
            SptDataMessageProcessor.processSptDataMessage(context, sptMessageByColumn);
            return true;
        }
        return false;
    }
}
