/*
 * Wires click and delete intents into push notifications and reports click outcomes as statistics
 * events. When a notification is built, fillClickAction chooses between a jump-action path and the
 * type-based intents of setClickIntents. Later, reportClick looks the message up by global id and
 * builds a click event whose name and keys depend on message type and download status. It also
 * cleans up the notification and stored rows, and on a successful click builds a follow-up
 * activity event. That follow-up is sent immediately, or for actionScenes "1" through the
 * constructor's handler after a one-second delay.
 */
package app.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.push.notification.NotificationAuthHelper;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import app.push.message3.JumpContent;
import app.push.dispatch2.ButtonClickHelper;
import app.push.dispatch2.ClickCallbackInfo;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.PushMessageUtil;
import download.DownloadHelper;
import download.InstantDownloadResult;
import app.image.ImageController;
import app.launch.JumpAction;
import app.launch3.ActionLauncher;
import app.log.McsLog;
import app.notification.NumberLogHelper;
import app.openid.OpenIdInfo;
import app.db3.OverdueMessageStore;
import app.util.ActivityChecker;

public class PushClickHandler {
    /**
     * fillClickAction takes its jump-action branch only when SDK_INT is strictly above this value,
     * that is on API 35 and later.
     */
    public static final int SDK_34 = 34;

    /**
     * Receives the delayed follow-up event in reportClick. When it is null, that scene-1 event is
     * never sent.
     */
    public Handler handler;
    /**
     * Extras key under which fillClickAction stores the action PendingIntent alongside the content
     * intent.
     */
    public static final String EXTRA_PENDING_INTENT = "McsPendingIntent";

    public PushClickHandler(Handler handler) {
        this.handler = handler;
    }

    public static boolean fillClickAction(Notification.Builder builder, Context context, NotificationMessage2 message, int msgId) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("fillClickAction: start. messageId = "), message.globalId,
                    "com.heytap.mcs---");
        }

        boolean result = true;
        // do/while(false) acts as a breakable block: timed type-15 messages leave it at once, with
        // result true and no intents set.
        do {
            if (message.isTypeCode15Timed()) {
                break;
            }

            // On API 35 and later, when neither download check passes, the delete intent is type 1
            // and the content intent comes from the jump action. The result turns false only when
            // no jump action or no PendingIntent can be made, and the delete intent has already
            // been set by then.
            if (Build.VERSION.SDK_INT > SDK_34 && !DownloadHelper.isReadyToDownload(message) &&
                    !DownloadHelper.isDownloadStatusValid(message)) {
                PendingIntent deleteIntent = MessageNotificationHelper.createPendingIntentByType(context, message, 0, 1);
                builder.setDeleteIntent(deleteIntent);
                JumpAction jumpAction = ActionLauncher.createJumpAction(context, message);
                if (null != jumpAction) {
                    PendingIntent clickPendingIntent = jumpAction.createPendingIntent(msgId);
                    if (null != clickPendingIntent) {
                        builder.setContentIntent(clickPendingIntent);
                        builder.getExtras().putParcelable(EXTRA_PENDING_INTENT, MessageNotificationHelper.createActionPendingIntent(context, message, jumpAction.getTypeKey(), jumpAction.getActionType(), jumpAction.getPrimaryData()));
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                // Every other case, including messages with download state, uses the type-based
                // intents and keeps result true.
                setClickIntents(builder, context, message);
            }
        } while (false);
        return result;
    }
    
    public static  void setClickIntents(Notification.Builder builder, Context context, NotificationMessage2 message){
        // With a secondary action, an unavailable target activity (checked with mode 1) makes the
        // content intent type 4 instead of type 0. Without a secondary action the content intent
        // is always type 0. A type-1 delete intent is set in every case.
        if (message.isUseSecondaryAction()) {
            boolean isJumpAvailable = ActivityChecker.isActivityAvailable(context, message, 1);

            if (!isJumpAvailable) {
                PendingIntent deleteIntent = MessageNotificationHelper.createPendingIntentByType(context, message, 0, 4);
                builder.setContentIntent(deleteIntent);
            } else {
                PendingIntent clickIntent = MessageNotificationHelper.createPendingIntentByType(context, message, 0, 0);
                builder.setContentIntent(clickIntent);
            }
        } else {
            PendingIntent clickIntent = MessageNotificationHelper.createPendingIntentByType(context, message, 0, 0);
            builder.setContentIntent(clickIntent);
        }
        PendingIntent deleteIntent = MessageNotificationHelper.createPendingIntentByType(context, message, 0, 1);
        builder.setDeleteIntent(deleteIntent);
    }

    public final boolean isClickSuccess(ClickCallbackInfo clickCallbackInfo) {
        // Success means a non-null info with actionResult in [0, 100): 0 and 99 succeed, while -1,
        // 100 and a null info fail.
        if(clickCallbackInfo != null && clickCallbackInfo.actionResult >= 0 && clickCallbackInfo.actionResult < 100) {
            return true;
        }
        return false;
    }

    /**
     * info must be non-null whenever builder is. click_scene is "2" only for actionScenes "2", so
     * null or any other value reports "1". failed_type carries jumpType only for failed clicks.
     */
    public final void appendClickKeys(ClickCallbackInfo clickCallbackInfo, EventModel.Builder builder){
        if(builder != null){
            if("2".equals(clickCallbackInfo.actionScenes)){
                builder.appendKey("click_scene", "2");
            }else{
                builder.appendKey("click_scene", "1");
            }
            builder.appendKey("jump_type", clickCallbackInfo.actionType);
            builder.packageName(clickCallbackInfo.actionPkgName);
            if(!isClickSuccess(clickCallbackInfo)){
                builder.appendKey("failed_type", clickCallbackInfo.jumpType);
            }
        }
    }

    /** Reports a click on a push notification. */
    public void reportClick(Context context, String globalId, int msgId, String appKey, String accountId,
            ClickCallbackInfo info) {

        // message click
        EventModel.Builder clickEventBuilder = new EventModel.Builder(context);
        // A missing row leaves message null, which sends the rest of the method down the
        // msg_not_found branch.
        NotificationMessage2 message = MessageStore.getSptNotificationByColumn(context, "globalID",globalId);

        // Messages with download state and type-15 special messages report push_click_by_scene;
        // every other click reports push_click. The permission check below can still rename the
        // event.
        if(DownloadHelper.isStatus10(message) || DownloadHelper.isDownloadStatusValid(message)){
            clickEventBuilder.eventName("push_click_by_scene");
        }else{
            if (message != null && message.isTypeCode15Special()) {
                clickEventBuilder.eventName("push_click_by_scene");
                clickEventBuilder.appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(message));
            } else {
                clickEventBuilder.eventName("push_click");
            }
        }
        clickEventBuilder.appendKey("click_button_type", "push_body");
        clickEventBuilder.appendKey("click_type", "notification_click");

        if (message != null) {
            // An empty accountId falls back to the message's device id. That id is also stored in
            // OpenIdInfo and reused for the follow-up event's device context.
            if (TextUtils.isEmpty(accountId)) {
                accountId = message.getDeviceId();
                OpenIdInfo.getInstance().setDeviceId(accountId);
            }
            message.putReportParam("$clka$", "notify");
            ButtonClickHelper.setClickSource(message, info.acType);
            PushMessageUtil.handleAction(message, "push_click");

            clickEventBuilder.baseInfo(message).bizDeviceContext(appKey, accountId);
            if (message.isCopyMode()) {
                clickEventBuilder.appendKey("material_id", info.materialId);
            }
            if(message.isTypeCode12() && DownloadHelper.isStatus10(message)){
                clickEventBuilder.appendKey("material_id",message.getTemplateName());
            }else if(message.isTypeCode9() || message.isTypeCode10() || (message.isTypeCode12() && !DownloadHelper.isStatus10(message))){
                clickEventBuilder.appendKey("material_id_show", message.getShowedMaterialsString());
                clickEventBuilder.appendKey("material_id", "not_material_zone");
            }

            // Only targeted or type-12 messages that are not in status 10 get download keys. With
            // instant download supported and button 1 available, it reports message_status when
            // the download status is valid, otherwise it marks the download inactive. In every
            // other case it marks the download active and reports callback.
            if (message.isTargetedMessage() || message.isTypeCode12()) {
                if (!DownloadHelper.isStatus10(message)) {
                    if(InstantDownloadResult.Holder.INSTANCE.isSupported() && DownloadHelper.isButtonAvailable(message, 1, null)){
                        if(DownloadHelper.isDownloadStatusValid(message)) {
                            // Status mapping: below 3 is downloading, 3 pause_download, 4
                            // download_error, 12 download_failed, 5 start_install and 7
                            // install_error. Any other valid status adds no message_status.
                            if(DownloadHelper.isStatusBelowThree(message)){
                                clickEventBuilder.appendKey("message_status","downloading");
                            }else if(DownloadHelper.isStatus3(message)){
                                clickEventBuilder.appendKey("message_status","pause_download");
                            }else if(message.getMessageStatus() == 4){
                                clickEventBuilder.appendKey("message_status","download_error");
                            }else if(message.getMessageStatus() == 12){
                                clickEventBuilder.appendKey("message_status","download_failed");
                            }else if(message.getMessageStatus() == 5){
                                clickEventBuilder.appendKey("message_status","start_install");
                            }else if(message.getMessageStatus() == 7){
                                clickEventBuilder.appendKey("message_status","install_error");
                            }
                        }else{
                            message.getMessageExtInfo().setDownloadType(ActionMessage.STATUS_INACTIVE);
                        }
                        clickEventBuilder.appendKey("download_body_type", "direct_download");
                    }else{
                        message.getMessageExtInfo().setDownloadType(ActionMessage.STATUS_ACTIVE);
                        clickEventBuilder.appendKey("download_body_type", "callback");
                    }
                }
            }
            if (message.hasTitle()) {
                NotificationHelper.getInstance().removeNotification(context, message.getAppId(),
                        message.getTitle(), message.getNotifyChannel());
            }

            // Package notifications are cancelled only while no download status is valid, so a
            // notification with download state is left in place.
            if(!DownloadHelper.isDownloadStatusValid(message)){
                NotificationHelper2.cancelNotifyByPkg(context, message.getAppId(), message.retryCount, message.getNotifyChannel());
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("open-spt-message:" + message);
            }

            // For scene 1, when the download setup check returns false, images are prefetched and
            // the message is deleted from both the live and the overdue tables.
            if ("1".equals(info.actionScenes)
                    && !DownloadHelper.checkAndSetupDownloadStatusReady(context, true, message, 0, -1)) {
                ImageController.prefetchInBackground(message);
                MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
            }
        } else {
            if(McsLog.isLogEnabled()) {
                NumberLogHelper.logInt("MESSAGE_TYPE_OPEN_SPT , Message is null , messageId= ", msgId);
            }
            // Without a message, globalId serves as both message id and task id, and the remaining
            // keys come only from info.
            clickEventBuilder.logTag("10002");
            clickEventBuilder.messageId(globalId);
            clickEventBuilder.taskId(globalId);
            clickEventBuilder.appendKey("failed_type", "msg_not_found");
            clickEventBuilder.uploadNow(false);

            String materialId = info.materialId;
            if (materialId != null) {
                clickEventBuilder.appendKey("material_id", materialId);
            }
            JumpContent content = info.messageContent;
            if (content != null) {
                clickEventBuilder.channelId(content.getChannelId());
                clickEventBuilder.postChannelId(content.getPostChannelId());
            }
        }

        // appendClickKeys runs for both branches, and the permission-button jump_type below is
        // appended after the one taken from info.
        appendClickKeys(info, clickEventBuilder);

        if (message != null && NotificationAuthHelper.isThirdActionPermissionButton(message)) {
            // permission button event
            clickEventBuilder.appendKey("jump_type", "switch_open");
            // An updated permission result renames the event to push_click_by_scene, overriding
            // the name chosen earlier.
            if (NotificationAuthHelper.isUpdatedPermissionResult(message, 0)) {
                // push_click_by_scene
                clickEventBuilder.eventName("push_click_by_scene");
                // push_scene: switch_open
                clickEventBuilder.appendKey("push_scene", "switch_open");
            }
        }

        if (message != null && message.isTypeCode7()) {
            clickEventBuilder.appendKey("biz_type", "notification_switch_page");
        }

        // The first create() supplies the ids for the follow-up event. The app package name is
        // read before being replaced by the clicked package, and that earlier value later becomes
        // activity_package_name.
        EventModel model = clickEventBuilder.create();
        String tmpPackageName = model.getAppPackageName();
        model.setAppPackageName(info.actionPkgName);

        if (message != null) {
            model.setMessageType(message.getClientVersion());
        }

        if (message != null && message.isTypeCode15()) {
            clickEventBuilder.appendKey("voip_type", VoipNotificationHelper.getVoipType(message));
        }

        if("2".equals(info.actionScenes)){
            clickEventBuilder.appendKey("voip_open_type", "float");
        }else{
            clickEventBuilder.appendKey("voip_open_type", "landing_page");
        }

        // create() again so that the voip keys appended after the first create() reach the model.
        OplusStatistics.onCommon(context, clickEventBuilder.create());

        if(isClickSuccess(info)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "click Event succ:" + msgId + "," + message);
            }
            // The follow-up event copies channel, source, message and task ids from the first
            // model, so both events refer to the same message.
            EventModel.Builder builder = new EventModel.Builder(context);
            builder.channelId(model.getChannelId());
            builder.setMessageSource(model.getMessageSource());
            builder.postChannelId(model.getPostChannelId());
            builder.messageId(model.getMessageId());
            builder.logTag("10002");
            builder.taskId(model.getTaskId());
            builder.uploadNow(false);
            // Download completion (status 10, or a valid status other than 1) reports
            // push_app_activity_by_scene with push_scene download_complete.
            if (DownloadHelper.isStatus10(message) || (DownloadHelper.isDownloadStatusValid(message) && !DownloadHelper.isStatus1(message))){
                builder.eventName("push_app_activity_by_scene");
                builder.appendKey("push_scene", "download_complete");
            } else {
                if (message != null && message.isTypeCode15Special()) {
                    builder.eventName("push_app_activity_by_scene");
                    builder.appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(message));
                    final NotificationMessage2 finalMessage = message;
                    // info.actionType must be non-null here. The broadcast flags whether the click
                    // opened a browser_h5 target.
                    NotificationLaunchAppMonitorManager.sendNotificationClickBroadcast(context,
                            finalMessage.globalId,
                            finalMessage.getAppId(),
                            info.actionPkgName ,
                            info.actionType.equals("browser_h5"),
                            finalMessage.getClientVersion());
                } else {
                    builder.eventName("push_app_activity");
                    if (message != null) {
                        builder.setTransportMap(message.getReportParams());
                        if (message.isFirstLaunchApp()) {
                            builder.appendKey("launch_type", "1");
                        }
                        final NotificationMessage2 finalMessage = message;
                        NotificationLaunchAppMonitorManager.sendNotificationClickBroadcast(context,
                                finalMessage.globalId,
                                finalMessage.getAppId(),
                                info.actionPkgName ,
                                info.actionType.equals("browser_h5"),
                                finalMessage.getClientVersion());
                    }
                }
            }


            // Only type-12 messages get template or shown-material keys here, before
            // info.materialId is appended below.
            if (message != null && message.isTypeCode12() && DownloadHelper.isStatus10(message)) {
                builder.appendKey("material_id", message.getTemplateName());
            } else if (message != null && message.isTypeCode12() && !DownloadHelper.isStatus10(message)) {
                builder.appendKey("material_id_show",message.getShowedMaterialsString());
                builder.appendKey("material_id","not_material_zone");
            }


            builder.userId(model.getUserId());
            builder.packageName(info.actionPkgName);
            builder.bizDeviceContext(appKey, accountId);
            builder.appendKey("activity_package_name", tmpPackageName);
            if (message != null && message.isTypeCode7()) {
                builder.appendKey("activity_type", "notification_switch");
            } else {
                builder.appendKey("activity_type", "app_start");
            }
            String materialId = info.materialId;
            if (materialId != null) {
                builder.appendKey("material_id", materialId);
            }
            EventModel eventModel = builder.create();
            // Scene 1 posts a message with what=1, carrying the event, to the handler one second
            // later. Any other scene reports at once, but only when a target package name is
            // present.
            if("1".equals(info.actionScenes)) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = eventModel;
                if (handler != null) {
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
            else {
                if (!TextUtils.isEmpty(info.actionPkgName)) {
                    OplusStatistics.onCommon(context, eventModel);
                }
            }
        }
    }
}
