/*
 * Handles one push-service intent on whatever thread runs it, using the int "message" extra to
 * choose an action: re-processing after an alarm, opening or deleting a stored notification, app
 * message or data message, launching a mini program, showing a notification as a broadcast and
 * handling its timeout, content-click callbacks, and VoIP button actions. Most branches find the
 * stored message by the intent's uniqueID in the local message tables. They then carry out the
 * visible effect, such as a jump, a cancel, collapsing the status bar or a relaunch, delete or
 * update the stored rows, and report statistics through EventModel.Builder. Client and device
 * identifiers are resolved once at the start of run and shared by every branch. Open-notification
 * clicks can also post a delayed app-start event to the supplied Handler.
 */
package app.action;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.OplusCipherKeyManager;
import com.heytap.mcs.download.NotificationStatusManager;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.DefaultPushMessage;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.AbstractMessageLite;

import app.util.AlarmScheduler;
import app.device2.DeviceIdUtil;
import app.launch.AppLauncher;
import app.launch.PairLog;
import app.log.McsLog;
import app.notification.NumberLogHelper;
import app.openid.OpenIdInfo;
import app.database.DbHelper;
import app.db3.OverdueMessageStore;
import app.image.ImageController;
import app.context.AppContextHolder;
import app.data.StringAppendUtil;
import app.push.dispatch2.ClickCallbackInfo;
import app.push.dispatch2.HttpThread;
import app.push.dispatch2.IntentFactory;
import app.push.dispatch2.JumpDispatcher;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.PushMessageUtil;
import app.push.dispatch2.TaskState;
import app.push.message3.JumpContent;
import app.push.notification.NotificationAuthHelper;
import app.push.notify.NotificationHelper;
import app.push.notify.NotificationHelper2;
import app.push.notify.MessageNotificationManager;
import app.push.notify.PushClickHandler;
import app.push.notify.VoipNotificationHelper;
import download.DownloadHelper;
import download.PostbackSender;
import dispatch.MessageProcessDispatchTask;
import ranking.RankingListStore;
import ranking.RankingMaterialStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Runnable bound to a single intent. All fields are final and set in the constructor, so an
 * instance only ever processes the intent it was built with.
 */
public class PushIntentHandler implements Runnable {
    /**
     * Tag used by the tagged debug log calls and placed at the start of the entry log line in run.
     */
    public static final String TAG = "a";
    /**
     * Source of every extra read in run. A null intent makes run return immediately.
     */
    public final Intent intent;
    /**
     * Context used for message-store access, jumps, notification cancels and alarm scheduling.
     */
    public final Context context;
    /**
     * Separate context used for building and uploading statistics events, for removing
     * mini-program notifications, and for starting the inner activity in the mini-program case.
     */
    public final Context statsContext;
    /**
     * May be null. It only receives the delayed app-start event from the open-notification branch,
     * and it is passed on to the click handler.
     */
    public final Handler handler;
    /**
     * Used only by the content-click and VoIP cases. It is built from the same Handler as this
     * runnable.
     */
    public final PushClickHandler contentClickHandler;

    public PushIntentHandler(Context context, Intent intent, Context statsContext, Handler handler) {
        this.intent = intent;
        this.context = context;
        this.statsContext = statsContext;
        this.handler = handler;
        this.contentClickHandler = new PushClickHandler(handler);
    }

    /**
     * Resolves identifiers and reads the common extras, then dispatches on the "message" extra.
     * Every case ends in a return, so nothing runs after the switch.
     */
    @Override
    public void run() {
        if (this.intent == null) {
            return;
        }

        // If OpenIdInfo has not been initialized yet, it is filled from the stored device business
        // context before the client id is read from it.
        if (!OpenIdInfo.getInstance().isInitialized()) {
            MessageStore.getDeviceBizContext(this.context);
        }
        String clientId = OpenIdInfo.InstanceHolder.INSTANCE.getClientId();

        // An empty client id is replaced with the id read by DeviceIdUtil and written back into
        // OpenIdInfo. The fallback value is not checked again, so it may still be empty.
        if (TextUtils.isEmpty(clientId)) {
            String fallbackClientId = DeviceIdUtil.readDeviceId(this.context);
            OpenIdInfo.InstanceHolder.INSTANCE.setClientId(fallbackClientId);
            clientId = fallbackClientId;
        }

        // This can be empty here. The open-notification branch fills it from the stored
        // notification when possible and writes it back to OpenIdInfo.
        String deviceId = OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId();

        // If "message" is missing, the default 8192 matches no case and run ends at the default
        // branch. A missing messageID becomes 0, and that value is only used for logging and for
        // queue removal.
        int message = this.intent.getIntExtra("message", 8192);
        int messageId = this.intent.getIntExtra("messageID", 0);
        String uniqueId = this.intent.getStringExtra("uniqueID");

        // uniqueID is the key for every stored-message lookup below, so without it nothing could
        // be found. The check runs before the switch, so even the mini-program case, which does
        // not use the id, is skipped.
        if (TextUtils.isEmpty(uniqueId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "msgUniqueID is empty and will return.");
            }
            return;
        }

        String taskId = this.intent.getStringExtra("taskID");
        String appPackage = this.intent.getStringExtra("appPackage");
        String miniProgramPkg = this.intent.getStringExtra("miniProgramPkg");

        // Only the mini-program case (8202) reads this flag.
        boolean hasMiniProgram = !TextUtils.isEmpty(miniProgramPkg);

        // msgType defaults to 4096 when the extra is missing. It appears in the log line, in the
        // alarm branch's 4114 test and in the rebuilt DefaultPushMessage.
        int msgType = this.intent.getIntExtra("type", 4096);
        int notifyId = this.intent.getIntExtra("notifyID", 0);

        // Builds a single info line with every common extra before dispatching, so each intent is
        // traceable even when a branch returns silently.
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG).append("--onHandleIntent--,type:").append(message).append(",messageId:").append(messageId).append(",taskId:").append(taskId).append(",appPackage:");
            StringAppendUtil.appendParts(sb, appPackage, ",miniPackage:", miniProgramPkg, ",msgType:");
            sb.append(msgType);
            McsLog.info(sb.toString());
        }

        switch (message) {
            case 8195: // alarm
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, " onHandleIntent(): MESSAGE_TYPE_ALARM . taskID :" + taskId + " msgUniqueID:" + uniqueId);
                }

                // For type 4114 the full stored notification is reloaded and handed to
                // MessageProcessDispatchTask on the fixed thread pool; if no row exists, nothing
                // happens. For any other type, a lightweight DefaultPushMessage is rebuilt from
                // the intent extras alone and queued on HttpThread with no delay.
                if (msgType == 4114) {
                    NotificationMessage2 switchMessage = MessageStore.getSptNotificationByGlobalId(this.context, uniqueId);
                    if (switchMessage != null) {
                        ThreadUtils.executeFixed(new MessageProcessDispatchTask(this.context, switchMessage));
                        return;
                    }
                    return;
                }
                DefaultPushMessage pushMsg = new DefaultPushMessage(messageId, taskId, uniqueId, appPackage, msgType);
                HttpThread.enqueue(this.context, pushMsg, 0L);
                return;

            case 8196: // open notification message
                // userActionType selects the click kind. 2 and 3 are paired with the first and
                // second notification button below, 5 with a material icon, and anything else is
                // treated as a plain click. materialIndex and actionIndex default to -1 when the
                // extras are missing.
                int userActionType = this.intent.getIntExtra("userActionType", 0);
                int materialIndex = this.intent.getIntExtra("userActionMaterialIndex", -1);
                int actionIndex = this.intent.getIntExtra("clickIndex", -1);
                String buttonFormScene = this.intent.getStringExtra("button_form_scene");

                // The notification is looked up by its globalID column. A null result sends the
                // click through the encrypted jump payload carried in the intent instead.
                NotificationMessage2 notification = MessageStore.getSptNotificationByColumn(this.context, "globalID", uniqueId);

                EventModel.Builder clickEventBuilder = new EventModel.Builder(this.statsContext);

                // VoIP calls get their call type recorded before the event name is chosen,
                // whatever scene follows.
                if (notification != null && notification.isVoipCall()) {
                    clickEventBuilder.appendKey("voip_type", VoipNotificationHelper.getVoipType(notification));
                }

                // The event name is chosen here. Download-complete notifications are tagged as the
                // download_complete scene, VoIP scenes get the unreact reason, and everything else
                // is a plain push_click.
                if (DownloadHelper.isStatus10(notification) || DownloadHelper.isDownloadStatusValid(notification)) {
                    clickEventBuilder.eventName("push_click_by_scene");
                    clickEventBuilder.appendKey("push_scene", "download_complete");
                    if (notification.isTypeCode12()) {
                        clickEventBuilder.appendKey("material_id", notification.getMaterialId());
                    }
                } else if (notification != null && notification.isVoipScene()) {
                    clickEventBuilder.eventName("push_click_by_scene");
                    clickEventBuilder.appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(notification));
                } else {
                    clickEventBuilder.eventName("push_click");
                }

                // packageName starts empty and is taken from the notification or the jump payload.
                // It replaces the event's package just before upload. materialId is carried
                // forward into the delayed app-start event.
                String packageName = "";
                String materialId = null;
                boolean jumpEnabled;

                if (notification != null) {
                    // If OpenIdInfo had no device id, the stored notification's device id is used
                    // and cached back, so the app-start event below reports the same value.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = notification.getDeviceId();
                        OpenIdInfo.InstanceHolder.INSTANCE.setDeviceId(deviceId);
                    }
                    clickEventBuilder.baseInfo(notification).bizDeviceContext(clientId, deviceId);

                    // Copy-mode notifications report their single material id. That id is also
                    // remembered for the app-start event.
                    if (notification.isCopyMode()) {
                        materialId = notification.getMaterialId();
                        clickEventBuilder.appendKey("material_id", materialId);
                    }

                    // Material-zone notifications (types 9 and 10, and type 12 unless it is
                    // download-complete) report the list of shown materials. An icon click (action
                    // 5) adds the id of the clicked template; for example, materialIndex 2 reports
                    // the template at index 2, or nothing if that slot is null. Any other action
                    // reports "not_material_zone".
                    if (notification.isTypeCode9() || notification.isTypeCode10()
                            || (notification.isTypeCode12() && !DownloadHelper.isStatus10(notification))) {
                        clickEventBuilder.appendKey("material_id_show", notification.getShowedMaterialsString());

                        if (userActionType == 5) {
                            MaterialInfo materialInfo = notification.getTemplateAt(materialIndex);
                            if (materialInfo != null) {
                                clickEventBuilder.appendKey("material_id", materialInfo.materialId);
                            }
                        } else {
                            clickEventBuilder.appendKey("material_id", "not_material_zone");
                        }
                    }
                    packageName = notification.getAppPackage();

                    // Mini-program notifications are removed through NotificationHelper using the
                    // statistics context, before the click is handled.
                    if (notification.isMiniProgram()) {
                        NotificationHelper.getInstance().removeNotification(this.statsContext, notification.getAppPackage(), notification.getMiniProgramPkg(), notification.getNotifyChannel());
                    }

                    if (McsLog.logEnabled) {
                        McsLog.debug("open-spt-message:" + notification);
                    }

                    TaskState taskState;
                    // All five calls differ only in the keys added first and in the action code
                    // passed. Action 2 and 3 record the button form scene, and action 5 records
                    // the icon number: actionIndex 0 becomes "icon1". Any value other than 2 to 5,
                    // such as 7, is passed on as 0.
                    if (userActionType == 2) {
                        clickEventBuilder.appendKey("button_form_scene", buttonFormScene);
                        taskState = PushMessageUtil.handleNotificationClick(this.context, notification, 2, clickEventBuilder, materialIndex, actionIndex);
                    } else if (userActionType == 3) {
                        clickEventBuilder.appendKey("button_form_scene", buttonFormScene);
                        taskState = PushMessageUtil.handleNotificationClick(this.context, notification, 3, clickEventBuilder, materialIndex, actionIndex);
                    } else if (userActionType == 4) {
                        taskState = PushMessageUtil.handleNotificationClick(this.context, notification, 4, clickEventBuilder, materialIndex, actionIndex);
                    } else if (userActionType == 5) {
                        clickEventBuilder.appendKey("click_button_type", String.format("icon%s", actionIndex + 1));
                        taskState = PushMessageUtil.handleNotificationClick(this.context, notification, 5, clickEventBuilder, materialIndex, actionIndex);
                    } else {
                        taskState = PushMessageUtil.handleNotificationClick(this.context, notification, 0, clickEventBuilder, materialIndex, actionIndex);
                    }

                    // Whether the click actually led somewhere. Later this decides whether the
                    // delayed app-start event is sent.
                    jumpEnabled = taskState.isEnabled();
                    // Cancel rules per action. Button 2 cancels only when there are no permission
                    // page details and shouldSkipDownload agrees. It then collapses the status bar
                    // unless the first button's click action type is 3. Button 3 always cancels
                    // and checks the second button the same way, collapsing whenever there are
                    // fewer than two buttons. These cancels pass the notification's retryCount
                    // field as the id argument.
                    if (userActionType == 2) {
                        if (!NotificationAuthHelper.hasPermissionPageDetails(notification) && DownloadHelper.shouldSkipDownload(notification, userActionType)) {
                            NotificationHelper2.cancelNotifyByPkg(this.context, notification.getAppPackage(), notification.retryCount, notification.getNotifyChannel());
                            if (notification.getButtons().isEmpty()) {
                                NotificationHelper2.collapseStatusBar(this.context);
                            } else {
                                ButtonMessage button = (ButtonMessage) notification.getButtons().get(0);
                                if (button == null || 3 != button.getClickActionType()) {
                                    NotificationHelper2.collapseStatusBar(this.context);
                                }
                            }
                        }
                    } else if (userActionType == 3) {
                        NotificationHelper2.cancelNotifyByPkg(this.context, notification.getAppPackage(), notification.retryCount, notification.getNotifyChannel());
                        if (notification.getButtons().size() < 2) {
                            NotificationHelper2.collapseStatusBar(this.context);
                        } else {
                            ButtonMessage button2 = (ButtonMessage) notification.getButtons().get(1);
                            if (button2 == null || 3 != button2.getClickActionType()) {
                                NotificationHelper2.collapseStatusBar(this.context);
                            }
                        }
                    } else if (userActionType == 5) {
                        // Icon clicks on type 10 cancel by the shown notify id, while other types
                        // use retryCount. The status bar is collapsed in either case.
                        if (notification.isTypeCode10()) {
                            NotificationHelper2.cancelNotifyByPkg(this.context, notification.getAppPackage(), notification.getShownNotifyId(), notification.getNotifyChannel());
                        } else {
                            NotificationHelper2.cancelNotifyByPkg(this.context, notification.getAppPackage(), notification.retryCount, notification.getNotifyChannel());
                        }
                        NotificationHelper2.collapseStatusBar(this.context);
                    } else if (DownloadHelper.shouldSkipDownload(notification, userActionType)) {
                        NotificationHelper2.cancelNotifyByPkg(this.context, notification.getAppPackage(), notification.retryCount, notification.getNotifyChannel());
                    }

                    // Stored rows are kept while permission page details exist, or while
                    // checkAndSetupDownloadStatusReady reports the download setup as pending.
                    // Otherwise images are prefetched, the notification row and its overdue row
                    // are deleted, and a download-complete notification also sends the cancel
                    // postback.
                    if (!NotificationAuthHelper.hasPermissionPageDetails(notification)
                            && !DownloadHelper.checkAndSetupDownloadStatusReady(this.context, jumpEnabled, notification, userActionType, materialIndex)) {
                        ImageController.prefetchInBackground(notification);
                        MessageStore.deleteMessageById(this.context,
                                "spt_notification_message",
                                "globalID", notification.globalId);
                        OverdueMessageStore.deleteMessageInTableByArgs(this.context,
                                "notification_overdue",
                                new String[]{"globalID"}, new String[]{notification.globalId});
                        if (DownloadHelper.isStatus10(notification)) {
                            PostbackSender.sendCancelPostbackDownload(this.context);
                        }
                    }
                } else {
                    // No stored message was found. The click is reported as a failure keyed by
                    // uniqueID, and the jump is rebuilt from the encrypted payload in the intent.
                    if (McsLog.logEnabled) {
                        NumberLogHelper.logInt("MESSAGE_TYPE_OPEN_SPT , Message is null , messageId= ", messageId);
                    }
                    clickEventBuilder.logTag("10002");
                    clickEventBuilder.messageId(uniqueId);
                    clickEventBuilder.taskId(uniqueId);
                    clickEventBuilder.appendKey("failed_type", "msg_not_found");
                    clickEventBuilder.uploadNow(false);

                    String jumpContent = this.intent.getStringExtra("messageJumpContent");
                    // "type" is read again with a default of -1 instead of 4096. Neither default
                    // matches the values tested below, so a missing type adds no material key.
                    int jumpType = this.intent.getIntExtra("type", -1);

                    // Type 4111 adds a material id only when the extra exists. Types 4112, 4113
                    // and 4149 fall back to "not_material_zone" when it is missing.
                    if (jumpType == 4111) {
                        materialId = this.intent.getStringExtra("material_id");
                        if (materialId != null) {
                            clickEventBuilder.appendKey("material_id", materialId);
                        }
                    } else if (jumpType == 4112 || jumpType == 4113 || jumpType == 4149) {
                        materialId = this.intent.getStringExtra("material_id");
                        if (materialId != null) {
                            clickEventBuilder.appendKey("material_id", materialId);
                        } else {
                            clickEventBuilder.appendKey("material_id", "not_material_zone");
                        }
                    }

                    // The jump is attempted even when decoding returns null. Only the follow-up
                    // steps below need a non-null payload.
                    JumpContent jump = JumpContent.fromEncryptedString(jumpContent);
                    TaskState jumpState = JumpDispatcher.jumpByPayload(this.context, jump, clickEventBuilder);
                    jumpEnabled = jumpState.isEnabled();

                    // With a payload, the package, channel ids and cancel target come from it.
                    // Button and icon actions (2, 3, 5) cancel using the intent's notifyID and the
                    // payload's user id, then collapse the status bar.
                    if (jump != null) {
                        packageName = jump.getPackageName();
                        if (userActionType == 2 || userActionType == 3 || userActionType == 5) {
                            NotificationHelper2.cancelNotifyByPkg(this.context, jump.getPackageName(), notifyId, jump.getUserId());
                            NotificationHelper2.collapseStatusBar(this.context);
                        }
                        clickEventBuilder.channelId(jump.getChannelId());
                        clickEventBuilder.postChannelId(jump.getPostChannelId());
                    }
                }

                // Type 7 notifications are tagged as the notification-switch page. The app-start
                // event gets a matching activity_type below.
                if (notification != null && notification.isTypeCode7()) {
                    clickEventBuilder.appendKey("biz_type", "notification_switch_page");
                }

                // The package name set up by the builder is saved as originalPackage before it is
                // replaced by packageName, which may be "". That saved value is reported later as
                // activity_package_name.
                EventModel builtEvent = clickEventBuilder.create();
                String originalPackage = builtEvent.getAppPackageName();
                builtEvent.setAppPackageName(packageName);
                OplusStatistics.onCommon(this.statsContext, builtEvent);

                // The app-start event is sent only when the jump went through and
                // shouldSkipNotification allows it. Otherwise only the click event above is sent.
                if (jumpEnabled && DownloadHelper.shouldSkipNotification(notification, userActionType)) {
                    // what = 1 is how the receiving Handler can tell this message is a delayed
                    // app-start event.
                    Message handlerMsg = Message.obtain();
                    handlerMsg.what = 1;

                    // This builder uses this.context rather than statsContext. It copies the
                    // message id, task id and, below, the user and channel ids from the already
                    // built click event, so both events line up.
                    EventModel.Builder startBuilder = new EventModel.Builder(this.context);
                    startBuilder.messageId(builtEvent.getMessageId());
                    startBuilder.logTag("10002");
                    startBuilder.taskId(builtEvent.getTaskId());
                    startBuilder.uploadNow(false);

                    // Everything except download-complete and still-downloading notifications
                    // counts as an ordinary app start, split into a VoIP scene and a plain
                    // push_app_activity. Download-complete ones, and downloads in status 1, are
                    // reported as the download_complete scene.
                    if (!DownloadHelper.isStatus10(notification)
                            && (!DownloadHelper.isDownloadStatusValid(notification) || DownloadHelper.isStatus1(notification))) {
                        if (notification != null && notification.isVoipScene()) {
                            startBuilder.eventName("push_app_activity_by_scene");
                            startBuilder.appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(notification));
                        } else {
                            startBuilder.eventName("push_app_activity");
                            if (notification != null) {
                                startBuilder.setTransportMap(notification.getReportParams());
                                // The notification's report parameters become the transport map,
                                // and first-launch notifications are marked with launch_type 1.
                                if (notification.isFirstLaunchApp()) {
                                    startBuilder.appendKey("launch_type", "1");
                                }
                            }
                        }
                    } else {
                        startBuilder.eventName("push_app_activity_by_scene");
                        startBuilder.appendKey("push_scene", "download_complete");
                        startBuilder.appendKey("material_id", notification.getMaterialId());
                    }

                    startBuilder.userId(builtEvent.getUserId());
                    startBuilder.channelId(builtEvent.getChannelId());
                    startBuilder.postChannelId(builtEvent.getPostChannelId());
                    startBuilder.packageName(packageName);
                    startBuilder.bizDeviceContext(clientId, deviceId);
                    // The package the builder originally derived is kept alongside the overridden
                    // packageName, so both values reach the event.
                    startBuilder.appendKey("activity_package_name", originalPackage);

                    if (notification != null && notification.isTypeCode7()) {
                        startBuilder.appendKey("activity_type", "notification_switch");
                    } else {
                        startBuilder.appendKey("activity_type", "app_start");
                    }

                    // materialId is set only by copy-mode notifications or by the material_id
                    // intent extra, so other clicks add no key here.
                    if (materialId != null) {
                        startBuilder.appendKey("material_id", materialId);
                    }

                    // Repeats the material-zone keys of the click event, so the app-start event
                    // reports the same shown list and the same clicked material.
                    if (notification != null && (notification.isTypeCode9() || notification.isTypeCode10()
                            || (notification.isTypeCode12() && !DownloadHelper.isStatus10(notification)))) {
                        startBuilder.appendKey("material_id_show", notification.getShowedMaterialsString());

                        if (userActionType == 5) {
                            MaterialInfo matInfo = notification.getTemplateAt(materialIndex);
                            if (matInfo != null) {
                                startBuilder.appendKey("material_id", matInfo.materialId);
                            }
                        } else {
                            startBuilder.appendKey("material_id", "not_material_zone");
                        }
                    }

                    // The event is posted 1000 ms later. With no Handler it is built but never
                    // delivered.
                    handlerMsg.obj = startBuilder.create();
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessageDelayed(handlerMsg, 1000L);
                    }
                }
                return;

            case 8197: // delete notification message
                // Delete (swipe-away) of a stored notification. A missing row is only logged.
                NotificationMessage2 deletedNotification = MessageStore.getSptNotificationByColumn(this.context, "globalID", uniqueId);

                if (deletedNotification == null) {
                    if (McsLog.logEnabled) {
                        NumberLogHelper.logInt("MESSAGE_TYPE_DELETE_SPT , Message is null , messageId= ", messageId);
                    }
                    return;
                }

                // Mini-program notifications are removed the same way as in the open case.
                if (deletedNotification.isMiniProgram()) {
                    NotificationHelper.getInstance().removeNotification(this.statsContext, deletedNotification.getAppPackage(), deletedNotification.getMiniProgramPkg(), deletedNotification.getNotifyChannel());
                }

                // Notifications that are still downloading keep their row. For all others the row
                // is deleted. If an overdue row exists, it is removed too, and when its delivery
                // time has already passed, only push_life_cycle_end is reported: the return skips
                // queue removal and every delete report. For example, a delivery time one second
                // in the past ends here.
                if (!DownloadHelper.isDownloadStatusValid(deletedNotification)) {
                    ImageController.prefetchInBackground(deletedNotification);
                    MessageStore.deleteMessageById(this.context,
                            "spt_notification_message",
                            "globalID", deletedNotification.globalId);

                    BaseMessage2 overdueMsg = OverdueMessageStore.getNotificationOverdueByArgs(this.context,
                            "notification_overdue",
                            new String[]{"globalID"}, new String[]{deletedNotification.globalId});

                    if (overdueMsg != null) {
                        OverdueMessageStore.deleteMessageInTableByArgs(this.context,
                                "notification_overdue",
                                new String[]{"globalID"}, new String[]{deletedNotification.globalId});
                        if (overdueMsg.getDeliveryTime() <= System.currentTimeMillis()) {
                            StatisticUtil.statisticMessage(this.context, deletedNotification, "push_life_cycle_end");
                            return;
                        }
                    }
                }

                // The notification is dropped from the pending display queue before the delete is
                // reported.
                MessageNotificationManager.getInstance().removeFromQueue(messageId);

                // The report branches are tested in order and the first match wins. For example, a
                // copy-mode notification that is also a VoIP scene gets only the copy-mode report
                // with its material id.
                if (deletedNotification.isCopyMode()) {
                    String deleteMaterialId = deletedNotification.getMaterialId();
                    HashMap<String, String> deleteExtra = new HashMap<>();
                    deleteExtra.put("material_id", deleteMaterialId);
                    reportDelete(deletedNotification, deleteExtra);
                } else if (deletedNotification.isTypeCode10()) {
                    RankingListStore.getInstance().removeKey(deletedNotification.globalId);
                    RankingMaterialStore.getInstance().removeKey(deletedNotification.globalId);
                    String rankMaterialId = deletedNotification.getShowedMaterialsString();
                    HashMap<String, String> rankExtra = new HashMap<>();
                    rankExtra.put("material_id", rankMaterialId);
                    reportDelete(deletedNotification, rankExtra);
                } else if (deletedNotification.isTypeCode9()) {
                    String zoneMaterialId = deletedNotification.getShowedMaterialsString();
                    HashMap<String, String> zoneExtra = new HashMap<>();
                    zoneExtra.put("material_id", zoneMaterialId);
                    reportDelete(deletedNotification, zoneExtra);
                } else if (deletedNotification.isVoipScene()) {
                    HashMap<String, String> voipExtra = new HashMap<>();
                    voipExtra.put("voip_triger_type", VoipNotificationHelper.getUnreactReason(deletedNotification));
                    StatisticUtil.statisticMessageWithUser(this.context, deletedNotification, "push_delete_by_scene", voipExtra, deletedNotification.getNotifyChannel());
                } else if (NotificationAuthHelper.isThirdActionPermissionButton(deletedNotification)) {
                    HashMap<String, String> authExtra = new HashMap<>();
                    authExtra.put("push_scene", "switch_open");
                    if (NotificationAuthHelper.hasPermissionPageDetails(deletedNotification)) {
                        StatisticUtil.statisticMessageWithUser(this.context, deletedNotification, "push_delete_by_scene", authExtra, deletedNotification.getNotifyChannel());
                    } else {
                        StatisticUtil.statisticMessageWithUser(this.context, deletedNotification, "push_delete", authExtra, deletedNotification.getNotifyChannel());
                    }
                } else if (DownloadHelper.isStatus10(deletedNotification)) {
                    HashMap<String, String> dlExtra = new HashMap<>();
                    dlExtra.put("push_scene", "download_complete");
                    dlExtra.put("material_id", deletedNotification.getMaterialId());
                    StatisticUtil.statisticMessageWithUser(this.context, deletedNotification, "push_delete_by_scene", dlExtra, deletedNotification.getNotifyChannel());
                } else if (DownloadHelper.isDownloadStatusValid(deletedNotification)) {
                    if (McsLog.logEnabled) {
                        McsLog.debug(" delete isOngoing " + deletedNotification);
                    }
                    // The builder starts as a copy of the current downloading sub-message, so only
                    // needUpdatePercent changes. It is then put into a rebuilt extension.
                    StorageProto.LocalDownloadingMessage.Builder downloadBuilder =
                            StorageProto.LocalDownloadingMessage.newBuilder(deletedNotification.getMessageExtra().getLocalDownloadingMessage());
                    downloadBuilder.setNeedUpdatePercent(true);
                    StorageProto.LocalDownloadingMessage downloadMsg = downloadBuilder.build();
                    AbstractMessageLite protoBuilder = deletedNotification.getMessageExtra().toBuilder()
                            .setLocalDownloadingMessage(downloadMsg)
                            .build();
                    // The whole serialized extension replaces the "extension" column of the row
                    // with this globalID.
                    ContentValues values = new ContentValues();
                    values.put("extension", protoBuilder.toByteArray());
                    DbHelper.updateRows("spt_notification_message", values,
                            new String[]{"globalID"}, new String[]{deletedNotification.globalId});

                    HashMap<String, String> downloadExtra = new HashMap<>();
                    downloadExtra.put("push_scene", "downloading");
                    NotificationStatusManager.InstanceHolder.getInstance()
                            .setStatus(deletedNotification.globalId, NotificationStatusManager.NotificationStatus.NO_NEED_SHOW);
                    NotificationHelper2.cancelNotifyByPkg(this.context, deletedNotification.getAppPackage(), deletedNotification.retryCount, deletedNotification.getNotifyChannel());
                    StatisticUtil.statisticMessageWithUser(this.context, deletedNotification, "push_delete_by_scene", downloadExtra, deletedNotification.getNotifyChannel());

                    // In status 12 the row is deleted after all, using the application context,
                    // once the update and the report above are done.
                    if (DownloadHelper.isStatus12(deletedNotification)) {
                        MessageStore.deleteMessageById(BaseApplication.getAppContext(),
                                "spt_notification_message",
                                "globalID", deletedNotification.globalId);
                    }
                } else {
                    // Other notifications get a plain push_delete. reportDelete adds launch_type
                    // for first-launch messages.
                    reportDelete(deletedNotification, null);
                }
                return;

            case 8198: // open app message
                // App messages are keyed by their taskID column, using the intent's uniqueID as
                // the value. Client id, device id and push_click are set on the event before the
                // lookup.
                AppMessage appMsg = MessageStore.getAppMessageByColumn(this.context, "taskID", uniqueId);
                EventModel.Builder appEventBuilder = new EventModel.Builder(this.statsContext)
                        .clientID(clientId)
                        .deviceID(deviceId)
                        .eventName("push_click");

                // Found: the message is opened, then its app_message, overdue and revoke rows are
                // removed by task id. push_click is also reported through StatisticUtil, in
                // addition to the onCommon upload after the branch.
                if (appMsg != null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("open-app-message:" + appMsg.getNotifyId());
                    }
                    appEventBuilder.baseInfo(appMsg);
                    PushMessageUtil.openAppMessage(this.context, appMsg, appEventBuilder);
                    MessageStore.deleteMessageById(this.context,
                            "app_message", "taskID", appMsg.getTaskId());
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context,
                            "notification_overdue",
                            new String[]{"taskID"}, new String[]{appMsg.getTaskId()});
                    MessageStore.deleteMessageByValue(this.context,
                            "revoke_message",
                            "messageID", new String[]{appMsg.getTaskId()});
                    StatisticUtil.statisticMessageWithUser(this.context, appMsg, "push_click", appMsg.getNotifyChannel());
                } else {
                    // Not found: the failure markers and ids are set on the builder before
                    // jumpByPayload receives it, and the jump runs from the intent's encrypted
                    // payload.
                    String appJumpContent = this.intent.getStringExtra("messageJumpContent");
                    appEventBuilder.messageId(uniqueId);
                    appEventBuilder.logTag("10002");
                    appEventBuilder.messageId(uniqueId);
                    appEventBuilder.taskId(uniqueId);
                    appEventBuilder.appendKey("failed_type", "msg_not_found");
                    appEventBuilder.uploadNow(false);
                    JumpContent appJump = JumpContent.fromEncryptedString(appJumpContent);
                    JumpDispatcher.jumpByPayload(this.context, appJump, appEventBuilder);
                    if (McsLog.logEnabled) {
                        NumberLogHelper.logInt("MESSAGE_TYPE_OPEN_APP_MESSAGE , Message is null , messageId= ", messageId);
                    }
                }
                // Both paths upload the click event built on statsContext.
                OplusStatistics.onCommon(this.statsContext, appEventBuilder.create());
                return;

            case 8199: // delete app message
                // Deleting an app message removes the same three rows as the open path and reports
                // push_delete. A missing message is only logged.
                BaseMessage2 deletedAppMsg = MessageStore.getAppMessageByColumn(this.context, "taskID", uniqueId);
                if (deletedAppMsg != null) {
                    MessageStore.deleteMessageById(this.context,
                            "app_message", "taskID", deletedAppMsg.getTaskId());
                    OverdueMessageStore.deleteMessageInTableByArgs(this.context,
                            "notification_overdue",
                            new String[]{"taskID"}, new String[]{deletedAppMsg.getTaskId()});
                    MessageStore.deleteMessageByValue(this.context,
                            "revoke_message",
                            "messageID", new String[]{deletedAppMsg.getTaskId()});
                    StatisticUtil.statisticMessageWithUser(this.context, deletedAppMsg, "push_delete", deletedAppMsg.getNotifyChannel());
                } else if (McsLog.logEnabled) {
                    NumberLogHelper.logInt("MESSAGE_TYPE_DELETE_APP_MESSAGE , Message is null , messageId= ", messageId);
                }
                return;

            case 8200: // open data message
                // Data messages are keyed by globalID. click_type transmit_click marks them apart
                // from notification clicks in push_click events.
                SptDataMessage dataMsg = MessageStore.getSptDataMessageByColumn(this.context, "globalID", uniqueId);
                EventModel.Builder dataEventBuilder = new EventModel.Builder(this.statsContext)
                        .clientID(clientId)
                        .deviceID(deviceId)
                        .eventName("push_click")
                        .appendKey("click_type", "transmit_click");

                // Found: the data message is opened, then its spt_data_message and revoke rows are
                // deleted, and push_click is reported with its channel.
                if (dataMsg != null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("open-spt data-message:" + dataMsg.getNotifyId());
                    }
                    dataEventBuilder.baseInfo(dataMsg);
                    PushMessageUtil.openSptDataMessage(this.context, dataMsg, dataEventBuilder);
                    MessageStore.deleteMessageById(this.context,
                            "spt_data_message", "globalID", dataMsg.globalId);
                    MessageStore.deleteMessageByValue(this.context,
                            "revoke_message",
                            "messageID", new String[]{dataMsg.globalId});
                    StatisticUtil.statisticMessageWithUser(this.context, dataMsg, "push_click", dataMsg.getNotifyChannel());
                } else {
                    // Not found: jumpByPayload receives the builder first, and the failure markers
                    // and ids are set on it afterwards, before upload.
                    String dataJumpContent = this.intent.getStringExtra("messageJumpContent");
                    JumpContent dataJump = JumpContent.fromEncryptedString(dataJumpContent);
                    JumpDispatcher.jumpByPayload(this.context, dataJump, dataEventBuilder);
                    dataEventBuilder.messageId(uniqueId);
                    dataEventBuilder.logTag("10002");
                    dataEventBuilder.messageId(uniqueId);
                    dataEventBuilder.taskId(uniqueId);
                    dataEventBuilder.appendKey("failed_type", "msg_not_found");
                    dataEventBuilder.uploadNow(false);
                    if (McsLog.logEnabled) {
                        NumberLogHelper.logInt("MESSAGE_TYPE_OPEN_SPT_DATA_MESSAGE , Message is null , messageId= ", messageId);
                    }
                }
                OplusStatistics.onCommon(this.statsContext, dataEventBuilder.create());
                return;

            case 8201: // delete data message
                SptDataMessage deletedDataMsg = MessageStore.getSptDataMessageByColumn(this.context, "globalID", uniqueId);
                // Deleting a data message removes its row and revoke entry and reports
                // push_delete. A missing message is only logged.
                if (deletedDataMsg != null) {
                    MessageStore.deleteMessageById(this.context,
                            "spt_data_message", "globalID", deletedDataMsg.globalId);
                    MessageStore.deleteMessageByValue(this.context,
                            "revoke_message",
                            "messageID", new String[]{deletedDataMsg.globalId});
                    StatisticUtil.statisticMessageWithUser(this.context, deletedDataMsg, "push_delete", deletedDataMsg.getNotifyChannel());
                } else if (McsLog.logEnabled) {
                    NumberLogHelper.logInt("MESSAGE_TYPE_DELETE_SPT_DATA_MESSAGE , Message is null , messageId= ", messageId);
                }
                return;

            case 8202: // open group / mini program
                if (McsLog.logEnabled) {
                    PairLog.logPair("MESSAGE_TYPE_OPEN_GROUP:", miniProgramPkg);
                }

                // Without a mini-program package nothing happens. Otherwise the current user id is
                // used both as the notification id for removal and as the launcher's int argument.
                if (hasMiniProgram) {
                    int miniNotifyId = AppContextHolder.getUserId();
                    NotificationHelper.getInstance().removeNotification(this.statsContext, appPackage, miniProgramPkg, miniNotifyId);

                    String intentActionStr = OplusCipherKeyManager.getInstance().getComNeaInstantActionPush();
                    // The schema is a small JSON object built by hand. For example, package "x.y"
                    // gives {"miniProgramPkg":"x.y","page":"/"}, which opens the mini program at
                    // its root page.
                    String schemaStr = "{\"miniProgramPkg\":\"" + miniProgramPkg + "\",\"page\":\"/\"}";

                    AppLauncher.InnerActivityLauncher.startInnerActivityWithFlag(this.statsContext, appPackage,
                            intentActionStr, schemaStr, miniNotifyId, false);
                }
                return;

            case 8203: // show notification as broadcast, optionally schedule the timeout
                // Shows a stored notification as a broadcast, using sort priority "2" and
                // push_broadcast statistics. A missing row is only logged.
                NotificationMessage2 windowMsg = MessageStore.getSptNotificationByColumn(this.context, "globalID", uniqueId);
                if (windowMsg == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("null message");
                    }
                    return;
                }

                windowMsg.setSortPriority("2");
                EventModel.Builder windowEventBuilder = new EventModel.Builder(this.statsContext)
                        .baseInfo(windowMsg)
                        .eventName("push_broadcast");

                NotificationHelper helper = NotificationHelper.getInstance();
                Context ctx = this.context;
                String targetPkg = windowMsg.getMiniProgramPkg();

                // The notification is built with the event builder attached and sent with the
                // stored mini-program package as its tag. The event is uploaded right after
                // sending.
                helper.sendNotificationWithTag(this.context, windowMsg, targetPkg, windowMsg.retryCount,
                        NotificationHelper.InstanceHolder.INSTANCE.buildMessageNotification(ctx, windowMsg, true, windowEventBuilder), true);
                OplusStatistics.onCommon(this.statsContext, windowEventBuilder.create());

                // A timeout is scheduled only in display mode "2" with a nonzero window duration
                // and timeout. The timeout value is used directly as the alarm delay.
                if ("2".equals(windowMsg.getDisplayMode()) && windowMsg.getWindowDuration() != 0
                        && windowMsg.getWindowTimeout() != 0) {
                    long delayTime = windowMsg.getWindowTimeout();
                    // The alarm intent comes back to this handler as message 8204 with the same
                    // uniqueID, so the timeout case reloads the same row.
                    Intent alarmIntent = IntentFactory.createPackageIntent(this.context, app.action.ActionHelper.getInstance().getActionName());
                    alarmIntent.putExtra("messageID", windowMsg.getNotifyId());
                    alarmIntent.putExtra("taskID", windowMsg.getTaskId());
                    alarmIntent.putExtra("appPackage", windowMsg.getAppPackage());
                    alarmIntent.putExtra("type", windowMsg.getMessageType());
                    alarmIntent.putExtra("message", 8204);
                    alarmIntent.putExtra("uniqueID", uniqueId);

                    // The request code is the notify id plus 16384, so each notify id gets its own
                    // PendingIntent. For example, notify id 5 uses request code 16389.
                    PendingIntent pendingIntent = PendingIntent.getService(this.context,
                            windowMsg.getNotifyId() + 16384, alarmIntent, AlarmScheduler.getPendingIntentFlags());
                    AlarmScheduler.scheduleWindowRealtime(this.context, delayTime, pendingIntent);
                }
                return;

            case 8204: // broadcast timeout
                // On timeout, the notification is dropped from the display queue, lowered to sort
                // priority "1" and shown again with the tag from this intent's miniProgramPkg
                // extra.
                NotificationMessage2 timeoutMsg = MessageStore.getSptNotificationByColumn(this.context, "globalID", uniqueId);
                if (timeoutMsg == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("null message");
                    }
                    return;
                }

                MessageNotificationManager.getInstance().removeFromQueue(messageId);
                timeoutMsg.setSortPriority("1");

                EventModel.Builder timeoutEventBuilder = new EventModel.Builder(this.statsContext)
                        .baseInfo(timeoutMsg)
                        .eventName("push_broadcast");

                NotificationHelper helper2 = NotificationHelper.getInstance();
                Context ctx2 = this.context;
                String pkg2 = miniProgramPkg;

                helper2.sendNotificationWithTag(ctx2, timeoutMsg, pkg2, timeoutMsg.retryCount,
                        NotificationHelper.InstanceHolder.INSTANCE.buildMessageNotification(ctx2, timeoutMsg, true, timeoutEventBuilder), true);
                return;

            case 8205: // content click callback
                if (McsLog.logEnabled) {
                    McsLog.debugTagged("com.heytap.mcs---", "content click callback:messageId" + messageId + ",msgUniqueID:" + uniqueId);
                }
                // Click details are parsed from the intent and reported together with the resolved
                // client and device ids.
                ClickCallbackInfo clickInfo = ClickCallbackInfo.fromIntent(this.intent);
                this.contentClickHandler.reportClick(this.context, uniqueId, messageId, clientId, deviceId, clickInfo);
                return;

            case 8206: // voip button action
                // The VoIP helper reads the button action from the intent itself. It shares the
                // click handler so its reports use the same Handler.
                VoipNotificationHelper.handleUserAction(this.context, this.intent, uniqueId, this.contentClickHandler, clientId, deviceId);
                return;

            default:
                return;
        }
    }

    /**
     * Reports push_delete with the notification's channel. First-launch messages get launch_type
     * 1: a null map is replaced with a new one, and a map passed in is modified in place, so
     * {material_id=m} becomes {material_id=m, launch_type=1}.
     */
    public final void reportDelete(NotificationMessage2 message, Map<String, String> extra) {
        if (message.isFirstLaunchApp()) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("launch_type", "1");
        }
        StatisticUtil.statisticMessageWithUser(this.context, message, "push_delete", extra, message.getNotifyChannel());
    }
}
