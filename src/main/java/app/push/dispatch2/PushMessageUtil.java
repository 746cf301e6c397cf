/*
 * Static helpers for the push service's message handling. They parse JSON payloads into app,
 * revoke, data and notification message objects, report an action's tracking URL lists through
 * C2SRequestResendManager, and route notification clicks to ButtonClickHelper. resetAllAlarms
 * rebuilds state from the message store: it re-arms alarms, re-dispatches stored notifications,
 * prunes rows of disabled packages and old revoke records, and then clears the reboot flag. Reads
 * run on the calling thread, while deletions are handed to ThreadUtils.executeDbWrite.
 * handleNotificationClick calls handleClickType twice: once without reporting to learn whether a
 * click list exists, and once with reporting after the click is handled.
 */
package app.push.dispatch2;

import android.content.Context;
import android.text.TextUtils;

import app.c2s.C2SRequestResendManager;
import app.cache2.MessageDealConfig;
import app.callkit.SptNotificationMessageUtil;
import app.database.DataCleaner;
import app.db3.OverdueMessageStore;
import app.launch.AppLauncher;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdInfo;
import app.push.message.SptAlarmMessageHandler;
import app.push.notify.NotificationHelper;
import app.util.MiniProgramUtil;
import app.voice.ProcessorFactory;
import appmessage.AppMessageProcessor;
import app.db2.AppServiceDbUtil;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.MessageContent;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.MultiUserUtils;
import com.heytap.mcs.utils.ThreadUtils;

import dispatch.ProcessMessageTask;

import download.DownloadHelper;

import executor2.MessageTaskExecutorPoolsManager;
import executor2.MessageTaskQueue;

import app.register.AppRegisterUtils;

import taldalor.api.TaldalorHelper;
import taldalor.api.RegisterCache;

import packageutil.PackageHelper;

import provider.AppRegisterStore;

import push.task.MessageFilter;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member except TAG and the nested ActionInfo2 is a static method.
 */
public class PushMessageUtil {

    /**
     * Passed as the log tag by resetAllAlarms.
     */
    public static final String TAG = "g0";

    /**
     * 处理消息指定类型的Action。
     */
    public static boolean handleAction(NotificationMessage2 notificationMessage, String actionName) {
        // This overload always reports when a list is found. Use hasActionList, or
        // handleActionList with doReport false, to test without sending anything.
        return handleActionList(notificationMessage, actionName, true);
    }

    /**
     * Picks the message-level tracking list for the action name: click, broadcast or
     * download-start. Any other name leaves the list null and gives false. The result is true only
     * when the list is non-empty. Reporting is a side effect gated by doReport, so callers can
     * first ask whether a list exists and report later.
     */
    public static boolean handleActionList(NotificationMessage2 notificationMessage, String actionName,
                                           boolean doReport) {
        List<String> actions = null;
        switch (actionName) {
            case "push_click": {
                actions = notificationMessage.getClickTrackList();
                break;
            }
            case "push_broadcast": {
                actions = notificationMessage.getBroadcastTrackList();
                break;
            }
            case "push_download_start": {
                actions = notificationMessage.getDownloadTrackList();
                break;
            }
            default: {
                break;
            }
        }
        // An empty list is treated the same as a missing one. Nothing is reported and false is
        // returned.
        if (actions != null && actions.size() > 0) {
            if (doReport) {
                C2SRequestResendManager.getInstance().reportC2S(actions, notificationMessage, actionName);
            }
            return true;
        }

        return false;
    }

    /**
     * The materialType argument is passed on unchanged as the material index.
     */
    public static boolean handleActionAt(NotificationMessage2 notificationMessage, String actionName,
                                         int materialType) {
        return handleActionWithIndex(notificationMessage, actionName, materialType, true);
    }

    /**
     * Works on per-material tracking lists instead of the message-level ones. For broadcast, every
     * template is visited in order. For click, only the template at index is used. An actionType
     * other than these two falls through the switch and returns true.
     */
    public static boolean handleActionWithIndex(NotificationMessage2 messageInfo, String actionType,
                                                int index, boolean doReport) {
        switch (actionType) {
            case "push_broadcast": {
                List<MaterialInfo> materials = messageInfo.getTemplates();
                if (materials == null) {
                    return false;
                }
                // Each template must have a non-empty broadcast list and doReport must be true, or
                // the method returns false at that template. Reports already sent for earlier
                // templates are kept. With a null template list the result is false. With an empty
                // template list the loop does nothing and the result is true.
                for (MaterialInfo materialInfo : materials) {
                    List<String> list = materialInfo.broadcastTrackList;
                    if (list != null && !list.isEmpty() && doReport) {
                        C2SRequestResendManager.getInstance().reportC2S(list, messageInfo, actionType);
                    } else {
                        return false;
                    }
                }
                break;
            }
            case "push_click": {
                // Only the material at the given index is reported. An index with no material or an
                // empty click list gives false.
                MaterialInfo materialInfo = messageInfo.getTemplateAt(index);
                if (materialInfo == null) {
                    return false;
                }

                List<String> list = materialInfo.clickTrackList;
                if (list == null || list.isEmpty()) {
                    return false;
                }
                if (doReport) {
                    C2SRequestResendManager.getInstance().reportC2S(list, messageInfo, actionType);
                }
                break;
            }
        }

        // Reached after a successful broadcast or click pass, and also for any unrecognised
        // actionType.
        return true;
    }

    /**
     * Tags the report with the $clka$ parameter before checking click lists. Type 5 uses the
     * material-indexed list. Types 2 and 3 use the message-level list with a button tag. Every
     * other type, 0 included, is tagged as a notify click. The parameter is written again on each
     * call, so calling twice is harmless.
     */
    public static boolean handleClickType(NotificationMessage2 message, int clickType, int activeIndex, int materialType, boolean doReport) {
        if (clickType == 5) {
            // The material number is one-based. For example, materialType 0 is tagged "material1"
            // and materialType 2 is tagged "material3".
            message.putReportParam("$clka$",
                    "material" + (materialType + 1));
            // activeIndex, not materialType, chooses which template's click list is checked and
            // reported.
            return PushMessageUtil.handleActionWithIndex(message, "push_click", activeIndex,
                    doReport);
        } else if (clickType == 2) {
            message.putReportParam("$clka$", "button1");
            return PushMessageUtil.handleActionList(message, "push_click", doReport);
        } else if (clickType == 3) {
            message.putReportParam("$clka$", "button2");
            return PushMessageUtil.handleActionList(message, "push_click", doReport);
        } else {
            message.putReportParam("$clka$", "notify");
            // For a plain notify click, a valid download status stops the method here, before any
            // click list is read. It returns false and nothing is reported.
            if (DownloadHelper.isDownloadStatusValid(message)) {
                return false;
            }
            return PushMessageUtil.handleActionList(message, "push_click", doReport);
        }
    }

    /**
     * Every field is read with optX, so a missing key gives an empty string, 0 or 0L instead of an
     * error. Only unparseable JSON throws. It is logged, and the AppMessage is returned with
     * whatever was set before the failure. The result is never null.
     */
    public static AppMessage parseAppMessage(String json) {
        AppMessage appMessage = new AppMessage();
        try {
            JSONObject jsonObj = new JSONObject(json);
            appMessage.packageName = (jsonObj.optString("taskID"));
            appMessage.messageId = (jsonObj.optInt("messageID"));
            appMessage.appId = (jsonObj.optString("appPackage"));
            appMessage.title = (jsonObj.optString("title"));
            appMessage.content = (jsonObj.optString("content"));
            appMessage.rule = (jsonObj.optString("rule"));
            appMessage.startDate = (jsonObj.optLong("startDate"));
            appMessage.endDate = (jsonObj.optLong("endDate"));
            appMessage.balanceTime = (jsonObj.optInt("balanceTime"));
            // The raw timeRanges string is handed to the setter as it is, and an absent key passes
            // an empty string.
            appMessage.setTimeRanges(jsonObj.optString("timeRanges"));
            appMessage.distinctByContent = (jsonObj.optInt("distinctBycontent"));
            appMessage.forcedDelivery = (jsonObj.optInt("forcedDelivery"));

            if (McsLog.isLogEnabled()) {
                McsLog.debug("optAppMessage:message=" + appMessage.toString());
            }
        } catch (JSONException e) {
            McsLog.errorTaggedThrowable("getAppMessage", e);
        }
        return appMessage;
    }

    /**
     * Same pattern as parseAppMessage: optX defaults for missing keys, and a new, never-null
     * object is returned even when the JSON cannot be parsed. The JSON userId is stored in
     * notifyChannel.
     */
    public static RevokeMessage parseRevokeMessage(String json) {
        RevokeMessage message = new RevokeMessage();
        try {
            JSONObject jsonObj = new JSONObject(json);
            message.notifyId = (jsonObj.optInt("messageID"));
            message.appId = (jsonObj.optString("appPackage"));
            message.packageName = (jsonObj.optString("taskID"));
            message.globalId = (jsonObj.optString("globalID"));
            message.revokeType = (jsonObj.optInt("revokeType"));
            message.revokeMessageId = (jsonObj.optString("revokeMessageId"));
            message.revokeTaskId = (jsonObj.optString("revokeTaskId"));
            message.revokeLevel = (jsonObj.optInt("revokeLevel"));
            message.notifyChannel = (jsonObj.optInt("userId"));

            if (McsLog.isLogEnabled()) {
                McsLog.debug("getRevokeMessage-message=" + message.toString());
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("getRevokeMessage--JSONException:" + e.getMessage());
        }
        return message;
    }

    /**
     * Fills an SptDataMessage from the payload keys, with optX defaults for any key that is
     * absent. A parse error is logged and the partly filled message is still returned.
     */
    public static SptDataMessage parseSptDataMessage(String result) {
        SptDataMessage message = new SptDataMessage();
        try {
            JSONObject object = new JSONObject(result);
            message.notifyId = (object.optInt("messageID"));
            message.globalId = (object.optString("globalID"));
            message.packageName = (object.optString("taskID"));
            message.appId = (object.optString("appPackage"));
            message.content = (object.optString("content"));
            message.appId4 = object.optString("appID");
            message.description = object.optString("description");
            message.miniProgramPkg = object.optString("miniProgramPkg");
            message.offlineTtl = object.optInt("offlineTtl");

        } catch (JSONException e) {
            McsLog.errorWithLineTag("getSptDataMessage--JSONException:" + e.getMessage());
        }
        return message;
    }

    /**
     * Builds a notification from the payload. Almost every key is optional, but notifyID is read
     * with getInt, so a missing or non-integer notifyID throws. The fields after it stay at their
     * defaults, and MiniProgramUtil.addMessageExtras is skipped. The exception is caught and the
     * partly filled message is returned.
     */
    public static NotificationMessage2 parseSptNotificationMessage(String result) {
        NotificationMessage2 message = new NotificationMessage2();
        try {
            JSONObject jsonObject = new JSONObject(result);
            message.taskId = (jsonObject.optString("taskID"));
            message.globalId = jsonObject.optString("globalID");
            message.messageId = (jsonObject.optInt("messageID"));
            message.appPackage = (jsonObject.optString("appPackage"));
            message.title = (jsonObject.optString("title"));
            message.content = (jsonObject.optString("content"));
            message.startTime = (jsonObject.optLong("startDate"));
            message.endTime = (jsonObject.optLong("endDate"));
            // The flag is true only when the payload value is exactly 1. Any other number, or a
            // missing key, gives false.
            message.distinctByContent =
                    ((jsonObject.optInt("distinctBycontent") == 1));
            message.showType = (jsonObject.optInt("showMode"));
            message.actionType = (jsonObject.optInt("actionType"));
            message.logoUrl =
                    (jsonObject.optString("logo"));
            message.actionActivity = (jsonObject.optString("actionActivity"));
            message.actionUrl = (jsonObject.optString("actionUrl"));
            message.regionCode = (jsonObject.optString("regionCode"));
            message.language = (jsonObject.optString("language"));
            message.actionParams = (jsonObject.optString("actionParams"));
            // A missing priority defaults to "normal". The dispatch code compares this value with
            // PRIORITY_HIGH to choose a worker pool.
            message.priority = (jsonObject.optString("priority",
                    "normal"));
            message.createTime = (jsonObject.optLong("createTime"));
            // Unlike the display flags below, which default to false, offline defaults to true
            // when the key is absent.
            message.offline =
                    (jsonObject.optBoolean("offline", true));
            // offlineTtl is only assigned when the key is present, so an absent key leaves the
            // field at whatever NotificationMessage2 initialises it to, instead of forcing 0.
            if (jsonObject.has("offlineTtl")) {
                message.offlineTtl = jsonObject.optLong("offlineTtl");
            }
            message.miniProgramPkg = (jsonObject.optString("miniProgramPkg", ""));

            message.subTitle =
                    (jsonObject.optString("subTitle"));
            message.showAtLockScreen =
                    (jsonObject.optBoolean("showAtLockScreen", false));
            message.showAtTopScreen =
                    (jsonObject.optBoolean("showAtTopScreen", false));
            message.showAtDisturb =
                    (jsonObject.optBoolean("showAtDisturb", false));
            message.channel =
                    (jsonObject.optString("channel"));
            message.style = (jsonObject.optInt("style"));
            message.pictureUrl =
                    (jsonObject.optString("pictureUrl"));
            message.sortPriority =
                    (jsonObject.optString("sortPriority"));
            message.badgeCounter =
                    (jsonObject.optInt("badgeCounter"));
            message.highPriorityCount =
                    (jsonObject.optInt("highPriorityCount"));
            message.highPriorityStartTime =
                    (jsonObject.optLong("highPriorityStartTime"));
            message.highPriorityEndTime =
                    (jsonObject.optLong("highPriorityEndTime"));
            // This is the single strict read; everything above it is already set if it throws.
            message.notifyId =
                    (jsonObject.getInt("notifyID"));
            message.lussDelayTime =
                    (jsonObject.optInt("LussDelayTime"));
            message.lightUpScreenShow =
                    (jsonObject.optBoolean("lightUpScreenShow", false));
            // Runs only once notifyID has parsed, so the extras are added to fully populated
            // messages only.
            MiniProgramUtil.addMessageExtras(message);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSptNotificationMessage-message=" + message.toString());
                McsLog.debug("badgeCounter-message=" + result);
            }
        } catch (JSONException e) {
            // Only a fixed text is logged here, not the exception message.
            McsLog.errorWithLineTag("getSptNotificationMessage--JSONException");
        }
        return message;
    }

    /**
     * A check-only form of handleActionList. It never reports and handles only click and
     * broadcast. Download and any other name give false.
     */
    public static boolean hasActionList(NotificationMessage2 notificationMessage,
                                        String actionType) {
        List<String> actionList = null;
        switch (actionType) {
            case "push_click": {
                actionList = notificationMessage.getClickTrackList();
                break;
            }
            case "push_broadcast": {
                actionList = notificationMessage.getBroadcastTrackList();
                break;
            }
            default: {
                break;
            }
        }
        return actionList != null && actionList.size() > 0;
    }

    //消息是否需要分发
    public static boolean isNeedDispatchMessage(Context context, AppMessage appMessage, boolean isAuthorization) {
        // The result defaults to false. Null input or a missing register leaves it false.
        boolean appSwitchOn = false;
        if (null == appMessage || context == null) {
            return false;
        }
        // Forced delivery skips every register and switch check.
        if (1 == appMessage.getForcedDelivery()) {
            return true;
        }
        // When isAuthorization is false, the result stays false unless delivery is forced.
        if (isAuthorization) {
            AppRegister appRegister = null;
            // Legacy ROMs read the registration from the AppRegisterStore provider, and others use
            // AppServiceDbUtil. Both get the same package, empty second argument, version flag and
            // user id.
            if (OplusNotifyHelper.isLegacyRom()) {
                appRegister = AppRegisterStore.getAppRegister(context, appMessage.getAppPackage(),
                        "", PackageHelper.isVersionAbove1013(context), appMessage.getUserId());
            } else {
                appRegister = AppServiceDbUtil.getAppRegister(appMessage.getAppPackage(),
                        "", PackageHelper.isVersionAbove1013(context), appMessage.getUserId());
            }
            // Any non-zero push switch counts as on.
            if (appRegister != null && appRegister.getPushSwitch() != 0) {
                appSwitchOn = true;
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("isNeedDispatchMessage..."
                    + "message:" + appMessage.getAppPackage()
                    + ",isSwitchOn:" + appSwitchOn
                    + ",isNew:" + isAuthorization);
        }
        return appSwitchOn;
    }

    /**
     * Deletes every spt_notification_message row whose package is in packageList. resetAllAlarms
     * uses it for packages that are no longer installed or enabled.
     */
    public static void saveNotificationMessages(Context context, List<String> packageList) {
        MessageStore.deleteMessagesByPackages(context, "spt_notification_message", packageList);
    }

    /**
     * Removes the rows by globalID first, then records a push_show_reset statistic for each
     * message. ids and messages are built side by side, so every message passed here has its row
     * deleted.
     */
    public static void reportShowReset(Context context, List<String> ids, List<NotificationMessage2> messages) {
        MessageStore.deleteMessagesByColumnIn(context, "spt_notification_message",
                "globalID", ids);
        for (NotificationMessage2 notificationMessage : messages) {
            StatisticUtil.statisticMessage(context, notificationMessage, "push_show_reset");
        }
    }

    /**
     * keys and values are matched pairwise as column/value conditions against the
     * notification_overdue table.
     */
    public static void notifyOverdueMessages(Context context, String[] keys, String[] values) {
        OverdueMessageStore.deleteMessageInTableByArgs(context,
                "notification_overdue", keys, values);
    }

    /**
     * Handles one notification click. It applies material actions, then checks the click list
     * without reporting, then passes the click to the ButtonClickHelper call that matches
     * clickType, and finally reports. builder must not be null, because a null message is recorded
     * on it as a failure.
     */
    public static TaskState handleNotificationClick(Context context, NotificationMessage2 notificationMessage, int clickType,
                                                    EventModel.Builder builder, int activeIndex, int materialType) {
        if (notificationMessage == null) {
            builder.appendKey("failed_type", "msg_not_found");
            return new TaskState(false);
        } else {
            builder.appendKey("click_type", "notification_click");

            // Material actions are applied before the click type is checked, so the check below
            // sees the message as applyActions leaves it. If the current material or the
            // notification options are missing, the step is skipped.
            if (notificationMessage.isFromMaterial()) {
                MaterialInfo materialInfo = notificationMessage.getCurrentMaterial();
                MaterialImages materialImages = notificationMessage.getNotificationOption();
                if (materialInfo != null && materialImages != null) {
                    notificationMessage.applyActions(notificationMessage, materialInfo, materialImages);
                }
            }

            // doReport is false here, so this only learns whether a click list exists. Handlers
            // receive that result as actionClickReported, and the actual report is sent
            // afterwards.
            boolean actionClickReported = PushMessageUtil.handleClickType(notificationMessage, clickType, activeIndex,
                    materialType, false);

            TaskState taskState;
            String appPackage;
            // A message for another app opens that app's package. A message addressed to this
            // service's own package takes the target from the appPackage entry in its action
            // parameters.
            if (!context.getPackageName().equals(notificationMessage.getAppPackage())) {
                appPackage = notificationMessage.getAppPackage();
            } else {
                appPackage = AppLauncher.getParamValue(notificationMessage.getActionParams(), "appPackage");
            }
            // For example, clickType 3 is tagged button2 by handleClickType and handled as button
            // index 1 here. clickType 5 passes activeIndex to jumpSecondaryLink. Any unlisted type
            // is handled as a body click.
            switch (clickType) {
                case 0:
                    taskState = ButtonClickHelper.handleButtonClick(context, notificationMessage, appPackage, actionClickReported,
                            builder, "push_body");
                    break;
                case 2:
                    taskState = ButtonClickHelper.handleButtonAction(context, notificationMessage, actionClickReported,
                            0, builder, "button1");
                    break;
                case 3:
                    taskState = ButtonClickHelper.handleButtonAction(context, notificationMessage, actionClickReported,
                            1, builder, "button2");
                    break;
                case 4:
                    taskState = ButtonClickHelper.jumpToPage(context, notificationMessage, appPackage, actionClickReported,
                            builder, "push_body");
                    break;
                case 5:
                    taskState = ButtonClickHelper.jumpSecondaryLink(context, notificationMessage, appPackage, actionClickReported,
                            builder, activeIndex);
                    break;
                default:
                    taskState = ButtonClickHelper.handleBodyClick(context, notificationMessage, appPackage, actionClickReported, builder);
            }
            // The handler's count is recorded as the click source before the report is sent.
            ButtonClickHelper.setClickSource(notificationMessage, taskState.getCount());
            // Second call with doReport true. It sends the click tracking report and writes the
            // $clka$ parameter again with the same value.
            PushMessageUtil.handleClickType(notificationMessage, clickType, activeIndex, materialType, true);
            return taskState;
        }
    }

    /**
     * Opens an app message's target. It returns quietly for a null message or empty content, and
     * does nothing when MessageContent.parse returns null.
     */
    public static void openAppMessage(Context context, AppMessage appMessage, EventModel.Builder builder) {
        if (appMessage == null) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "open AppMessage:" + appMessage.getAppPackage() + ",msgID:" + appMessage.getMessageId());
        }
        if (TextUtils.isEmpty(appMessage.getContent())) {
            return;
        }
        MessageContent messageContent = MessageContent.parse(appMessage.getContent());
        if (messageContent != null) {
            // All action fields come from the parsed content, not from the AppMessage itself. The
            // message only supplies the user id argument.
            JumpDispatcher.openTarget(context, messageContent.getActionType(), messageContent.getAppPackage(), messageContent.getActionParams(),
                    messageContent.getActionActivity(), messageContent.getActionUrl(), false, builder, appMessage.getUserId());
        }
    }

    /**
     * Same flow as openAppMessage, using the data message's content value.
     */
    public static void openSptDataMessage(Context context, SptDataMessage sptDataMessage, EventModel.Builder builder) {
        if (sptDataMessage == null) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "open TaldaLor SptDateMessage:" + sptDataMessage.getAppPackage() + ",msgID:" + sptDataMessage.getMessageId());
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug("open SptDataMessage--message:" + sptDataMessage.getMessageId());
        }

        if (TextUtils.isEmpty(sptDataMessage.getContentValue())) {
            return;
        }
        MessageContent messageContent = MessageContent.parse(sptDataMessage.getContentValue());
        if (messageContent != null) {
            // The message's notify channel is passed in the argument position where openAppMessage
            // passes the user id.
            JumpDispatcher.openTarget(context, messageContent.getActionType(), messageContent.getAppPackage(), messageContent.getActionParams(),
                    messageContent.getActionActivity(), messageContent.getActionUrl(), false, builder, sptDataMessage.getNotifyChannel());
        }

    }

    /**
     * Rebuilds persisted push state in five passes: app messages, spt data messages, spt
     * notifications, app registrations and revoke records, plus an overdue pass on reboot. For any
     * of the first four, a null list from the store clears that whole table, or for registrations
     * the remote data and config. Reads and checks run on the caller's thread, and each deletion
     * is queued with ThreadUtils.executeDbWrite.
     */
    public static void resetAllAlarms(final Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "resetAllAlarms() begin ");
        }

        // The literal 15 is passed to the store as given, and the same value is used for the other
        // two message lists.
        List<AppMessage> appMessages = MessageStore.getAppMessageList(context, 15);
        if (appMessages != null) {
            for (final AppMessage appMessage : appMessages) {
                // Messages of a package that is not installed and enabled for the user and region
                // are deleted by package in the background and get no alarm.
                if (!PackageHelper.isEnabledInstalledCheck(context,
                        appMessage.getAppPackage(), appMessage.getUserId(), McsRegionUtil.checkRegionFlag(context))) {
                    ThreadUtils.executeDbWrite(new Runnable() {
                        @Override
                        public void run() {
                            MessageStore.deleteAppMessages(context, appMessage.getAppPackage());
                        }
                    });

                    continue;
                }
                // No alarm is set for a message addressed to this service's own package when
                // NotificationHelper reports notifications enabled for its notify id and user.
                // Every other installed message is re-armed through AppMessageProcessor.
                if (context.getPackageName().equals(appMessage.getAppPackage())
                        && NotificationHelper.getInstance().isNotificationEnabledForUser(context,
                        appMessage.getAppPackage(), appMessage.notifyId, appMessage.getUserId())) {
                    continue;
                }
                AppMessageProcessor.setAppMessageAlarm(context, appMessage);
            }
        } else {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    MessageStore.deleteAllMessages(context, "app_message");
                }
            });
        }

        // The reboot flag is read once, before the passes that depend on it, and is cleared only
        // at the very end. This lets the reboot-only work run once per request.
        boolean isReboot = McsDebugger.isRebootRequested();
        List<SptDataMessage> sptDataMessages = MessageStore.getSptDataMessageList(context, 15);
        if (sptDataMessages != null) {
            for (final SptDataMessage sptDataMessage : sptDataMessages) {
                // The data message's notify channel is passed in the argument position where the
                // other passes use the user id.
                if (!PackageHelper.isEnabledInstalledCheck(context, sptDataMessage.getAppPackage(),
                        sptDataMessage.getNotifyChannel(), McsRegionUtil.checkRegionFlag(context))) {
                    ThreadUtils.executeDbWrite(new Runnable() {
                        @Override
                        public void run() {
                            MessageStore.deleteSptDataMessages(context, sptDataMessage.getAppPackage());
                        }
                    });
                    continue;
                }
                // Data-message alarms are only re-set after a reboot request. Installed messages
                // are otherwise left alone.
                if (isReboot) {
                    SptAlarmMessageHandler.setSptMessageAlarm(context, sptDataMessage);
                }
            }
        } else {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    MessageStore.deleteAllMessages(context, "spt_data_message");
                }
            });
        }

        // Disabled packages and show-reset candidates are collected in lists, so each is handled
        // by a single background write after the loop instead of one write per message.
        List<NotificationMessage2> sptNotificationMessage = MessageStore.getLatestSptNotifications(context, 15);
        if (sptNotificationMessage != null) {
            List<String> saveNotificationPkgs = new ArrayList<>();
            List<String> reportShowResetGlobalIds = new ArrayList<>();
            List<NotificationMessage2> reportShowResetMessages = new ArrayList<>();

            for (NotificationMessage2 message : sptNotificationMessage) {
                if (!PackageHelper.isEnabledInstalledCheck(context,
                        message.getAppPackage(), message.getUserId(), McsRegionUtil.checkRegionFlag(context))) {
                    saveNotificationPkgs.add(message.getAppPackage());
                    continue;
                }
                // Read again for every message, and defaults to the multi-worker path when the
                // setting is absent.
                boolean isMultiMsgWorker = MessageDealConfig.InstanceHolder.instance.getBooleanData("multiMsgWorker", true);
                if (message.getChannelType() == 0) {
                    // welsaria messages are only re-dispatched for the current user. When a regId
                    // check is required, the message's regId must be non-empty and equal the
                    // locally stored one.
                    if ("welsaria".equals(message.getMessageSource())) {
                        int currentUserId = MultiUserUtils.getContextUserId(context);
                        if (message.getUserId() != currentUserId) {
                            continue;
                        }
                        String regId = AppRegisterUtils.getTokenFromLocal(message.getAppPackage(), message.getUserId());
                        McsLog.debugTagged(TAG, "localRegId:" + regId + "\n message:" + message.toString());
                        if (message.verifyRegistrationId && (TextUtils.isEmpty(message.registerId) || !message.registerId.equals(regId))) {
                            continue;
                        }
                    }

                    // With the multi-worker setting off, every message goes through the single
                    // MessageThread queue.
                    if (!isMultiMsgWorker) {
                        MessageThread.enqueue(context, message);
                    } else {
                        MessageFilter messageFilter = ProcessorFactory.getInstance().getProcessor(MessageTypeMapper.getProcessorKey(message));
                        ProcessMessageTask processMessageTask = new ProcessMessageTask(context, messageFilter, message);
                        // Any priority other than PRIORITY_HIGH selects executor 1, and high
                        // priority selects executor 0.
                        boolean isRegister = !NotificationMessage2.PRIORITY_HIGH.equals(message.getPriority());
                        MessageTaskQueue multiDealPool = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(isRegister ? 1 : 0);
                        // If no pool or no processor is available for the message type, the
                        // message falls back to the MessageThread queue, so it is still
                        // dispatched.
                        if (multiDealPool != null && messageFilter != null) {
                            multiDealPool.submit(processMessageTask);
                        } else {
                            MessageThread.enqueue(context, message);
                        }
                    }

                } else {
                    // Messages with a non-zero channel type are only touched after a reboot
                    // request. The service's own messages are re-dispatched the same way as
                    // channel type 0. For other packages, messages for which
                    // DownloadHelper.isStatusBelowThree is false are collected for show-reset.
                    if (isReboot) {
                        if (context.getPackageName().equals(message.getAppPackage())) {
                            if (!isMultiMsgWorker) {
                                MessageThread.enqueue(context, message);
                            } else {
                                MessageFilter messageFilter = ProcessorFactory.getInstance().getProcessor(MessageTypeMapper.getProcessorKey(message));
                                ProcessMessageTask processMessageTask = new ProcessMessageTask(context, messageFilter, message);
                                boolean isRegister = !NotificationMessage2.PRIORITY_HIGH.equals(message.getPriority());
                                MessageTaskQueue multiDealPool = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(isRegister ? 1 : 0);
                                if (multiDealPool != null && messageFilter != null) {
                                    multiDealPool.submit(processMessageTask);
                                } else {
                                    MessageThread.enqueue(context, message);
                                }
                            }
                        } else if (!(DownloadHelper.isStatusBelowThree(message))) {
                            // The global ids and messages are added together so reportShowReset
                            // gets matching lists.
                            reportShowResetGlobalIds.add(message.globalId);
                            reportShowResetMessages.add(message);
                        }
                    }
                }
            }

            // The lambdas capture the lists, which are not changed after the loop, so the
            // background writes see the final contents.
            if (saveNotificationPkgs.size() > 0) {
                ThreadUtils.executeDbWrite(() -> saveNotificationMessages(context, saveNotificationPkgs));
            }
            if (reportShowResetGlobalIds.size() > 0) {
                ThreadUtils.executeDbWrite(() -> reportShowReset(context, reportShowResetGlobalIds, reportShowResetMessages));
            }
        } else {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    MessageStore.deleteAllMessages(context, "spt_notification_message");
                }
            });
        }

        // Registrations of packages that are no longer installed and enabled are unregistered with
        // type "1", and their data and notification rows are removed. A missing list clears remote
        // data and config instead.
        List<AppRegister> appRegisters = MessageStore.getAppRegisterList(context);
        if (appRegisters != null) {
            for (final AppRegister register : appRegisters) {
                if (!PackageHelper.isEnabledInstalledCheck(context,
                        register.getPackageName(), register.getUserId(), McsRegionUtil.checkRegionFlag(context))) {
                    // The unregister call runs on the calling thread. Only the cache refresh and
                    // the row deletions are deferred.
                    TaldalorHelper.unRegisterApp(register.getAppId(), register.getRegisterId(), null,
                            "1", register.getUserId());
                    ThreadUtils.executeDbWrite(new Runnable() {
                        @Override
                        public void run() {
                            RegisterCache.getInstance().isAppRegistered(context,
                                    register.getPackageName(), null, register.getUserId());
                            MessageStore.deleteSptDataMessages(context, register.getPackageName());
                            MessageStore.deleteSptNotificationMessages(context, register.getPackageName());
                        }
                    });
                }
                // No continue follows the unregister above, so a disabled package still reaches
                // the mini-program step.
                if (!TextUtils.isEmpty(register.getMiniProgramPkg())) {
                    // A true result means the register cache must be refreshed for the
                    // mini-program package, which is then done in the background.
                    boolean needNotify = MiniProgramUtil.registerMiniProgram(context, register, "1");
                    if (needNotify) {
                        ThreadUtils.executeDbWrite(new Runnable() {
                            @Override
                            public void run() {
                                RegisterCache.getInstance().isAppRegistered(context,
                                        register.getPackageName(), register.getMiniProgramPkg(), register.getUserId());
                            }
                        });
                    }
                }
            }
        } else {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    DataCleaner.clearRemoteAndConfig(context);
                }
            });
        }

        List<RevokeMessage> revokeMessageList = MessageStore.getRevokeMessageList(context);
        if (revokeMessageList != null) {
            List<String> deleteGlobalIds = new ArrayList<>();
            for (RevokeMessage message : revokeMessageList) {
                // The current time is read for each record, and any record older than the limit is
                // collected for deletion by global id.
                long currentTime = System.currentTimeMillis();
                long revokeTimeValue = message.getRevokeTimeValue();
                long tmpResult = currentTime - revokeTimeValue;
                // revoke records older than three days are removed
                if (tmpResult > 259200000L) {
                    deleteGlobalIds.add(message.globalId);
                }
            }

            if (deleteGlobalIds.size() > 0) {
                ThreadUtils.executeDbWrite(new Runnable() {
                    @Override
                    public void run() {
                        MessageStore.deleteMessagesByMessageIds(context, "revoke_message", deleteGlobalIds);
                    }
                });
            }

        }

        // Overdue entries are only pruned after a reboot request, and only those for packages
        // other than this service's own.
        if (isReboot) {
            List<BaseMessage2> baseMessageList = OverdueMessageStore.getNotificationOverdueList(context);
            if (baseMessageList != null) {
                for (BaseMessage2 baseMessage : baseMessageList) {
                    final String packageName = context.getPackageName();
                    if (!packageName.equals(baseMessage.getAppPackage())) {
                        // For types that SptNotificationMessageUtil.isFilteredType accepts, the
                        // entry is matched by globalID, which requires the entry to be a
                        // NotificationMessage2 for the cast. Other types are matched by taskID.
                        String[] keys = {SptNotificationMessageUtil.isFilteredType(baseMessage.getMessageType())
                                ? "globalID" : "taskID"};
                        String[] values = {SptNotificationMessageUtil.isFilteredType(baseMessage.getMessageType())
                                ? ((NotificationMessage2) baseMessage).globalId : baseMessage.getTaskId()};
                        // Each overdue entry gets its own background delete.
                        ThreadUtils.executeDbWrite(() -> notifyOverdueMessages(context, keys, values));
                    }
                }
            }
        }

        // Clearing the flag here means the reboot-only branches do not run again on the next reset
        // unless a reboot is requested again.
        McsDebugger.saveReboot(false);

        // This summary is logged only when debug and verbose logging are both on.
        if (McsLog.debugEnabled && McsLog.verboseEnabled) {
            McsLog.verbose("resetAllAlarms..."
                    + "appMessages:" + appMessages
                    + ",sptMessages:" + sptDataMessages
                    + "sptNotificationMessage:" + sptNotificationMessage
                    + ",appRegisterList:" + appRegisters);
        }
    }

    /**
     * register must not be null, since it is dereferenced immediately. type is passed to
     * unRegisterApp as given.
     */
    public static void deleteMessagesOnUnregister(final Context context, final AppRegister register, String type) {
        // Unregistration happens synchronously. The cache refresh and the row cleanup below run
        // later on the database write thread.
        TaldalorHelper.unRegisterApp(register.getAppId(), register.getRegisterId(), null, type, register.getUserId());
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                RegisterCache.getInstance().isAppRegistered(context, register.getPackageName(), null, register.getUserId());
                MessageStore.deleteSptDataMessages(context, register.getPackageName());
                // Only notifications of this package and user are cleaned up. Each one is removed
                // from both the notification table and the overdue table, and an end-of-life event
                // is recorded.
                List<NotificationMessage2> latestSptNotifications = MessageStore.getSptNotificationsByPackageAndUser(context, register.getPackageName(), register.getUserId());
                if (latestSptNotifications != null && !latestSptNotifications.isEmpty()) {

                    for (NotificationMessage2 message : latestSptNotifications) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("deleteMessage :" + message);
                        }
                        if (message != null) {
                            // The returned count is used only for logging. A zero count does not
                            // stop the overdue delete or the event.
                            int count = MessageStore.deleteMessageById(context, "spt_notification_message",
                                    "globalID", message.globalId);
                            if (McsLog.debugEnabled) {
                                McsLog.debug("deleteMessage :" + count);
                            }
                            OverdueMessageStore.deleteMessageInTableByArgs(context,
                                    "notification_overdue",
                                    new String[]{"globalID"}, new String[]{message.globalId});

                            EventModel.Builder builder = new EventModel.Builder(context);
                            builder.eventName("push_life_cycle_end").baseInfo(message)
                                    .deviceID(OpenIdInfo.getInstance().getDeviceId())
                                    .clientID(OpenIdInfo.getInstance().getClientId());
                            builder.appendKey("end_type", "data_clear");
                            // Channel type 1 is reported as a broadcast and every other value as
                            // "0".
                            builder.appendKey("is_broadcast", message.getChannelType() == 1 ? "1" : "0");
                            EventModel eventModel = builder.create();
                            OplusStatistics.onCommon(context, eventModel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears stored notifications only for a registration with a mini-program package, and only
     * when MiniProgramUtil.registerMiniProgram returns true. Unlike deleteMessagesOnUnregister, it
     * does not unregister the app and keeps its spt data messages.
     */
    public static void clearMessagesIfNeeded(final Context context, final AppRegister register, String type) {
        if (!TextUtils.isEmpty(register.getMiniProgramPkg())) {
            // type is forwarded as given. resetAllAlarms uses "1" for the same call.
            boolean needNotify = MiniProgramUtil.registerMiniProgram(context, register, type);
            if (needNotify) {
                ThreadUtils.executeDbWrite(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is refreshed with a null mini-program argument here, whereas
                        // resetAllAlarms passes the mini-program package in its refresh.
                        RegisterCache.getInstance().isAppRegistered(context, register.getPackageName(), null, register.getUserId());
                        List<NotificationMessage2> latestSptNotifications = MessageStore.getSptNotificationsByPackageAndUser(context, register.getPackageName(), register.getUserId());
                        if (latestSptNotifications != null && !latestSptNotifications.isEmpty()) {

                            for (NotificationMessage2 message : latestSptNotifications) {
                                if (McsLog.isLogEnabled()) {
                                    McsLog.debug("deleteMessage :" + message);
                                }
                                if (message != null) {
                                    int count = MessageStore.deleteMessageById(context, "spt_notification_message",
                                            "globalID", message.globalId);
                                    if (McsLog.debugEnabled) {
                                        McsLog.debug("deleteMessage :" + count);
                                    }
                                    OverdueMessageStore.deleteMessageInTableByArgs(context,
                                            "notification_overdue",
                                            new String[]{"globalID"}, new String[]{message.globalId});

                                    EventModel.Builder builder = new EventModel.Builder(context);
                                    builder.eventName("push_life_cycle_end").baseInfo(message).deviceID(OpenIdInfo.getInstance().getDeviceId()).clientID(OpenIdInfo.getInstance().getClientId());
                                    builder.appendKey("end_type", "data_clear");
                                    builder.appendKey("is_broadcast", message.getChannelType() == 1 ? "1" : "0");
                                    EventModel eventModel = builder.create();
                                    OplusStatistics.onCommon(context, eventModel);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A holder of five values that are public, final and set only by the constructor, so an
     * instance cannot change after it is built.
     */
    public static class ActionInfo2 {
        public final int type;
        public final String name;
        public final String value;
        public final String extra;
        public final String tag;

        public ActionInfo2(int type, String name, String value, String extra, String tag) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.extra = extra;
            this.tag = tag;
        }
    }
}
