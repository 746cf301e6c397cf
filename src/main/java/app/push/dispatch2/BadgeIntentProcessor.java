/*
 * Turns badge status intents from the launcher into stored-message cleanup and statistics events
 * for the matching notification. An intent arrives in one of two ways: through handleIntent on the
 * caller's thread, or through postIntent on the badge message thread. Both end in
 * handleIntentInThread, which checks the crash guard, reads the type and package, and acts only
 * when type is 12324 and the package is the launcher. It then loads the notification by msgId and
 * switches on status. The shared willBeDeletedMsgId field lets a later intent for a message
 * already being deleted return early.
 */
package app.push.dispatch2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.callkit.BadgeUtil;
import app.common.StatisticsExceptionHandler;
import app.db2.DeviceIdProvider;
import app.db3.OverdueMessageStore;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

public class BadgeIntentProcessor {

    public static final String TAG = "e";
    /**
     * Lazily created single instance; volatile so the unsynchronized first null check sees a fully
     * constructed object.
     */
    public static volatile BadgeIntentProcessor instance = null;

    public final Context context;

    /**
     * Holds the globalId of the last message that a deleting status (1 to 4) acted on. Only one id
     * is kept, so after it is set for message B, a later intent for message A passes the check
     * again. Volatile because queued work and direct handleIntent calls may run on different
     * threads.
     */
    public volatile String willBeDeletedMsgId = "";

    public BadgeIntentProcessor(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the context from the first successful call is kept for the life of
     * the instance, and contexts passed later are ignored.
     */
    public static BadgeIntentProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (BadgeIntentProcessor.class) {
                if (instance == null) {
                    instance = new BadgeIntentProcessor(context);
                }
            }
        }
        return instance;
    }

    /**
     * The handler is used only by status 1; a null handler means the delayed follow-up event is
     * built but never sent.
     */
    public final void handleIntentInThread(Intent intent, boolean appIsInForeground, Handler handler) {
        // Stops all handling when the crash guard says the service should not run, before any
        // extra is read.
        if (!StatisticsExceptionHandler.shouldReport()) {
            McsLog.errorWithLineTag("BadgeIntentProcessor-MCS is not in use due to crash many times !");
            return;
        }
        // A missing type falls back to 12288, which never equals 12324, so such intents do
        // nothing.
        int type = intent.getIntExtra("type", 12288);
        String appPackage = intent.getStringExtra("appPackage");
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "BadgeIntentProcessor -- handleIntentInThread() type :" + type + " appPackage :" + appPackage);
        }
        // Loads the client and device ids when they are not yet initialized, because every event
        // built below copies them in through bizDeviceContext.
        if (!OpenIdInfo.getInstance().isInitialized()) {
            DeviceIdProvider.fetchBizDeviceInfo(this.context);
        }

        // Both the type and the launcher package must match; any other intent falls through and
        // returns without effect.
        if (type == 12324 && "com.android.launcher".equals(appPackage)) {
            String msgId = intent.getStringExtra("msgId");
            String extra = intent.getStringExtra("extra");
            // A missing status defaults to 0, which reaches the default branch and does nothing.
            int status = intent.getIntExtra("status", 0);
            if (McsLog.logEnabled) {
                StringLogAppender.appendAndLog(new StringBuilder("handleIntentInThread() type : status: ")
                        .append(status).append(" msgId:").append(msgId).append(" extra:"), extra, TAG);
            }
            // An empty or missing msgId can't be looked up, so processing stops here.
            if (TextUtils.isEmpty(msgId)) {
                return;
            }
            NotificationMessage2 message = MessageStore.getSptNotificationByGlobalId(this.context, msgId);
            McsLog.debugTagged(TAG, "handleIntentInThread() type : message:" + message);
            if (message == null)
                return;
            // Turns away a second intent for a message whose deletion already started, for example
            // a status 3 intent arriving right after status 1 for the same globalId.
            if (message.globalId.equals(this.willBeDeletedMsgId)) {
                StringLogAppender.appendAndLog(new StringBuilder("handleIntentInThread() type : willBeDeletedMsgId:"),
                        this.willBeDeletedMsgId, TAG);
                return;
            }
            OpenIdInfo openIdInfo = OpenIdInfo.getInstance();
            String clientId = openIdInfo.getClientId();
            String deviceId = openIdInfo.getDeviceId();
            // Statuses 1 to 4 mark and delete the message from both tables before reporting;
            // statuses 5 and 6 only report and leave the message stored.
            switch (status) {
                default:
                    return;
                case 1:
                    // The id is marked before the deletes, so an intent for the same id that reads
                    // the field afterward is turned away even while the rows are being removed.
                    setWillBeDeletedMsgId(message);
                    // Deletes the row matching globalID from the notification table and then from
                    // the overdue table; statuses 2 to 4 repeat the same pair.
                    MessageStore.deleteMessageById(this.context, "spt_notification_message", "globalID", message.globalId);
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
                    PushMessageUtil.handleAction(message, "push_click");
                    EventModel.Builder builder = new EventModel.Builder(this.context);
                    builder.eventName("push_click");
                    builder.baseInfo(message).bizDeviceContext(clientId, deviceId);
                    EventModel eventModel = builder.create();
                    // The click event is reported first, so its generated message, task, user and
                    // channel ids can be copied into the follow-up event built below.
                    OplusStatistics.onCommon(this.context, eventModel);
                    Message message1 = Message.obtain();
                    message1.what = 1;
                    builder = new EventModel.Builder(this.context);
                    builder.messageId(eventModel.getMessageId());
                    builder.logTag("10002");
                    builder.taskId(eventModel.getTaskId());
                    builder.uploadNow(false);
                    builder.eventName("push_app_activity");
                    builder.userId(eventModel.getUserId());
                    builder.channelId(eventModel.getChannelId());
                    builder.postChannelId(eventModel.getPostChannelId());
                    builder.packageName(message.getAppId());
                    builder.bizDeviceContext(clientId, deviceId);
                    builder.appendKey("activity_package_name", message.getAppId());
                    builder.appendKey("activity_type", "app_start");
                    message1.obj = builder.create();
                    // The follow-up event is sent 1000 ms later with what = 1 and the event as
                    // obj, and only when a handler was given.
                    if (handler != null)
                        handler.sendMessageDelayed(message1, 1000L);
                    return;
                case 2:
                    setWillBeDeletedMsgId(message);
                    MessageStore.deleteMessageById(this.context, "spt_notification_message", "globalID", message.globalId);
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
                    builder = new EventModel.Builder(this.context);
                    builder.eventName("push_click");
                    builder.baseInfo(message).bizDeviceContext(clientId, deviceId);
                    // Reported as a click tagged failed_type badge_link_failed, with no action
                    // handling.
                    builder.appendKey("failed_type", "badge_link_failed");
                    eventModel = builder.create();
                    OplusStatistics.onCommon(this.context, eventModel);
                    return;
                case 3:
                    setWillBeDeletedMsgId(message);
                    MessageStore.deleteMessageById(this.context, "spt_notification_message", "globalID", message.globalId);
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
                    builder = new EventModel.Builder(this.context);
                    builder.eventName("push_life_cycle_end").baseInfo(message).bizDeviceContext(clientId, deviceId);
                    builder.appendKey("end_type", "badge_clean");
                    eventModel = builder.create();
                    OplusStatistics.onCommon(this.context, eventModel);
                    // After the end-of-life event, the app deep link tied to this message is
                    // cleared through the badge utility.
                    BadgeUtil.clearAppDeeplink(this.context, message);
                    return;
                case 4:
                    setWillBeDeletedMsgId(message);
                    MessageStore.deleteMessageById(this.context, "spt_notification_message", "globalID", message.globalId);
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
                    // Reported as not shown, with no_show_type num_badge_off.
                    builder = new EventModel.Builder(this.context).baseInfo(message).eventName("push_no_broadcast").bizDeviceContext(clientId, deviceId).appendKey("no_show_type", "num_badge_off");
                    eventModel = builder.create();
                    OplusStatistics.onCommon(this.context, eventModel);
                    return;
                // Status 5 keeps the message stored; it reports push_broadcast and then runs the
                // broadcast action handling.
                case 5:
                    builder = new EventModel.Builder(this.context).baseInfo(message).bizDeviceContext(clientId, deviceId);
                    builder.eventName("push_broadcast");
                    eventModel = builder.create();
                    OplusStatistics.onCommon(this.context, eventModel);
                    PushMessageUtil.handleAction(message, "push_broadcast");
                    return;
                // Status 6 also keeps the message and only reports a scene-click failure tagged
                // split_screen_jump_failed.
                case 6:
                    builder = new EventModel.Builder(this.context);
                    builder.eventName("push_click_by_scene");
                    builder.baseInfo(message).bizDeviceContext(clientId, deviceId);
                    builder.appendKey("failed_type", "split_screen_jump_failed");
                    eventModel = builder.create();
                    OplusStatistics.onCommon(this.context, eventModel);
                    return;
            }
        }

    }

    /**
     * Runs the whole handling synchronously on the caller's thread; postIntent is the queued
     * alternative.
     */
    public final void handleIntent(Intent intent, boolean appIsInForeground, Handler handler) {
        handleIntentInThread(intent, appIsInForeground, handler);
    }

    /**
     * Stores only the globalId, replacing any earlier one.
     */
    public final void setWillBeDeletedMsgId(NotificationMessage2 message) {
        this.willBeDeletedMsgId = message.globalId;
    }

    /**
     * Queues the same handling on the badge message thread, so the database and statistics work
     * runs off the caller's thread. The lambda captures the intent and handler exactly as given.
     */
    public void postIntent(Intent intent, boolean appIsInForeground, Handler handler) {
        Runnable task = () -> BadgeIntentProcessor.this.handleIntentInThread(intent, appIsInForeground, handler);
        BadgeMessageThread.postTask(this.context, task);
    }

}
