/*
 * Builds the PendingIntents, extras, options, flags and channel choices for push notifications
 * posted on behalf of apps. The pending-intent factories all funnel into createUserActionIntent,
 * which packs message identifiers and, for a fixed set of message types, a jump-content string.
 * createUserActionPendingIntent then wraps that intent as a service PendingIntent.
 * createPendingIntentByType and generateRequestCode pick the message type and request code for
 * each action kind. The remaining methods configure a Notification.Builder or a built
 * Notification: alert options, ongoing flags, the channel id, and extras that can be read back
 * from the posted notification.
 */
package app.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.action.ActionHelper;
import app.log.McsLog;
import app.push.dispatch2.IntentFactory;
import app.push.message3.JumpContent;
import app.util.AlarmScheduler;
import app.util.MiniProgramUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import download.DownloadHelper;
import miniprogram.MiniProgramSetting;

public class MessageNotificationHelper {

    public static final String TAG = "h0";

    /**
     * Marker values for the action kind given to createPendingIntentByType; each constant selects
     * one case of its switch.
     */
    public @interface ActionType {
        int KIND_MESSAGE = 0;
        int KIND_BUTTON = 1;
        int KIND_SMALL_APP = 2;
        int KIND_SCENE = 3;
        int KIND_ACTION = 4;
        int KIND_MATERIAL = 5;
    }

    /**
     * Writes the message id, auto-delete and importance settings and post time into a notification
     * extras bundle, and marks it with EXTRA_IS_MCS set to true.
     */
    public static void putNotificationExtras(Bundle bundle, String globalId, int autoDelete, int importantLevel, long postTime) {
        bundle.putString("EXTRA_MESSAGE_ID", globalId);
        bundle.putInt("EXTRA_AUTO_DELETE", autoDelete);
        bundle.putInt("EXTRA_IMPORTANT_LEVEL", importantLevel);
        bundle.putBoolean("EXTRA_IS_MCS", true);
        bundle.putLong("EXTRA_POST_TIME", postTime);
    }

    public static Intent createUserActionIntent(Context context, BaseMessage2 pushMessage, int messageType, String copyId, boolean smallApp, int type, int materialIndex, int clickParam) {
        // The intent targets the action name held by ActionHelper; everything the receiving
        // service needs is carried as extras below.
        Intent actionIntent = IntentFactory.createPackageIntent(context, ActionHelper.getInstance().getActionName());
        actionIntent.putExtra("message", messageType);
        actionIntent.putExtra("messageID", pushMessage.getNotifyId());
        actionIntent.putExtra("appPackage", pushMessage.getAppId());
        actionIntent.putExtra("uniqueID", copyId);
        actionIntent.putExtra("userActionType", type);
        // "notifyID" starts as the message's retry count; the material branch below may replace it
        // with the shown notify id.
        actionIntent.putExtra("notifyID", pushMessage.retryCount);
        actionIntent.putExtra("userId", pushMessage.getNotifyChannel());
        actionIntent.putExtra("userActionMaterialIndex", materialIndex);
        actionIntent.putExtra("clickIndex", clickParam);

        // Only these five message types carry jump content; any other type gets just the
        // identifiers above and the optional mini program package.
        boolean needMessageJumpContent = messageType == 8196 || messageType == 8198 || messageType == 8200 || messageType == 8205
                || messageType == 8202;
        if (needMessageJumpContent) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "createMessageUserActionIntent() : will add notification content due to the actionType ");
            }
            if (pushMessage instanceof NotificationMessage2) {
                NotificationMessage2 notificationMessage = (NotificationMessage2) pushMessage;
                String messageJumpContent;
                // Type 5 is the material kind: jump content then comes from the template at
                // materialIndex rather than from the whole message.
                boolean isUserActionTypeMaterial = 5 == type;
                if (isUserActionTypeMaterial) {
                    messageJumpContent = JumpContent.fromMessageWithAction(notificationMessage, materialIndex);
                    // No material id is added when no template exists at that index.
                    MaterialInfo material = notificationMessage.getTemplateAt(materialIndex);
                    if (material != null) {
                        actionIntent.putExtra("material_id", material.materialId);
                    }
                    if (notificationMessage.isTypeCode10()) {
                        actionIntent.putExtra("notifyID", notificationMessage.getShownNotifyId());
                    }
                } else {
                    messageJumpContent = JumpContent.fromNotificationMessage(notificationMessage);
                }

                if (!TextUtils.isEmpty(messageJumpContent)) {
                    actionIntent.putExtra("messageJumpContent", messageJumpContent);
                }

                // Copy-mode messages set "type" to 4111 and overwrite any material id put earlier
                // with the template name.
                if (notificationMessage.isCopyMode()) {
                    actionIntent.putExtra("type", 4111);
                    actionIntent.putExtra("material_id", notificationMessage.getTemplateName());
                }
            }

            // AppMessage and SptDataMessage get their jump content from their own JumpContent
            // helpers; empty content is never put, so the receiver sees no key rather than an
            // empty string.
            if (pushMessage instanceof AppMessage) {
                String messageJumpContent = JumpContent.fromMessage((AppMessage) pushMessage);
                if (!TextUtils.isEmpty(messageJumpContent)) {
                    actionIntent.putExtra("messageJumpContent", messageJumpContent);
                }
            }

            if (pushMessage instanceof SptDataMessage) {
                String messageJumpContent = JumpContent.fromExtendedMessage((SptDataMessage) pushMessage);
                if (!TextUtils.isEmpty(messageJumpContent)) {
                    actionIntent.putExtra("messageJumpContent", messageJumpContent);
                }
            }
        }

        // For mini program actions the message title is sent as the mini program package.
        if (smallApp) {
            String smallAppPkgName = pushMessage.getTitle();
            actionIntent.putExtra("miniProgramPkg", smallAppPkgName);
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("createGroupNotification--type:" + actionIntent.getIntExtra("message", 0) + ", " + "notification:" + pushMessage.getAppId() + "#" + pushMessage.getTitle());
        }
        return actionIntent;
    }

    public static PendingIntent createUserActionPendingIntent(Context context, BaseMessage2 pushMessage, int messageType, int requestCode, String copyId, boolean smallApp, int type, int materialIndex, int clickParam) {
        // The scene extra below is added only on this pending-intent path, not to intents taken
        // from createUserActionIntent directly.
        Intent actionIntent = createUserActionIntent(context, pushMessage, messageType, copyId, smallApp, type, materialIndex, clickParam);

        // createPendingIntentByType passes its display type in this slot, so its action and
        // material kinds arrive here as types 2 and 3.
        if (pushMessage instanceof NotificationMessage2 && (type == 3 || type == 2)) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) pushMessage;
            // "click_by_scene" is chosen when either DownloadHelper check holds for the message,
            // otherwise "click".
            String pushType = DownloadHelper.isStatus10(notificationMessage) || DownloadHelper.isDownloadStatusValid(notificationMessage) ? "click_by_scene" : "click";
            actionIntent.putExtra("button_form_scene", pushType);
        }

        // Android treats PendingIntents that differ only in extras as the same, so the request
        // code is what keeps those of different messages and actions apart; the flags come from
        // AlarmScheduler.
        return PendingIntent.getService(context.getApplicationContext(), requestCode, actionIntent, AlarmScheduler.getPendingIntentFlags());

    }

    public static PendingIntent createActionPendingIntent(Context context, BaseMessage2 pushMessage, String kActionType, int type, String kActionPkg) {
        // Uses message type 8205, which is in the jump-content set, with type 0 so the
        // non-material jump content is taken; the copy id is the message id and both indexes are
        // -1.
        Intent intent = createUserActionIntent(context, pushMessage, 8205, pushMessage.getMessageId(), false, 0, -1, -1);
        intent.putExtra("actionType", kActionType);
        intent.putExtra("actionPkgName", kActionPkg);
        intent.putExtra("acType", type);
        // The request code is time based, so repeated calls normally get distinct PendingIntents.
        int requestCode = generateRequestCode(pushMessage);
        return PendingIntent.getService(context.getApplicationContext(), requestCode, intent, AlarmScheduler.getPendingIntentFlags());
    }

    public static PendingIntent createClickPendingIntent(Context context, NotificationMessage2 notificationMessage, int clickParam, int actionParam) {
        final String copyId = notificationMessage.globalId;
        int requestCode = generateRequestCode(notificationMessage);
        // Fixes material type 5 and message type 8196; clickParam is passed as the material index
        // and actionParam as the click index, so createUserActionIntent reads the template at
        // clickParam.
        return createUserActionPendingIntent(context, notificationMessage, 8196, requestCode, copyId, false, 5, clickParam, actionParam);
    }

    // Message type and request code depend on the action kind and the display kind
    public static PendingIntent createPendingIntentByType(Context context, BaseMessage2 pushMessage, @ActionType int type, @NotificationHelper2.DisplayKind int displayType) {
        // 8196 is the default and stays for the action and material kinds, whose cases leave it
        // unchanged.
        int messageType = 8196;
        String copyId = pushMessage.getMessageId();
        int requestCode;
        boolean smallApp = false;
        switch (type) {
            case ActionType.KIND_MESSAGE:
                // Example: display type 1 with notify id 10 gives request code 8202 and message
                // type 8197; other display types get a time-based code and 8196.
                requestCode = displayType == 1 ? pushMessage.getNotifyId() + 8192 : generateRequestCode(pushMessage);
                messageType = displayType == 1 ? 8197 : 8196;
                break;
            case ActionType.KIND_BUTTON:
                // Example: notify id 10 with display type 0 gives request code 4106 and message
                // type 8200; any other display type gives 8202 and 8201.
                requestCode = displayType == 0 ? pushMessage.getNotifyId() + 4096 : pushMessage.getNotifyId() + 8192;
                messageType = displayType == 0 ? 8200 : 8201;
                break;
            case ActionType.KIND_SMALL_APP:
                messageType = 8202;
                // The request code is the hash of the mini program title, or of the app id when
                // there is no title.
                requestCode = pushMessage.hasTitle() ? pushMessage.getTitle().hashCode() : pushMessage.getAppId().hashCode();
                smallApp = true;
                break;
            case ActionType.KIND_SCENE:
                messageType = displayType == 0 ? 8198 : 8199;
                requestCode = pushMessage.getNotifyId();
                // Same offsets as the button kind, so notify id 10 gives 4106 for display type 0
                // and 8202 otherwise.
                requestCode = displayType == 0 ? requestCode + 4096 : requestCode + 8192;
                break;
            case ActionType.KIND_ACTION:
                requestCode = generateRequestCode(pushMessage) + 2;
                // displayType is overwritten because it is passed on as the user action type; the
                // action kind thus sends type 2 and the material kind type 3, both of which get
                // the scene extra in createUserActionPendingIntent.
                displayType = 2;
                break;
            case ActionType.KIND_MATERIAL:
                requestCode = generateRequestCode(pushMessage) + 3;
                displayType = 3;
                break;
            default:
                // An unknown kind still builds an intent, with request code and message type both
                // -1.
                requestCode = -1;
                messageType = -1;
                break;
        }
        // The material index and click index are -1 for every kind handled here.
        return createUserActionPendingIntent(context, pushMessage, messageType, requestCode, copyId, smallApp, displayType, -1, -1);
    }

    // Notify id plus the current time without its first four digits
    public static int generateRequestCode(BaseMessage2 pushMessage) {
        // Takes the millisecond clock as a decimal string and drops its first four digits, keeping
        // the fast-changing part; for 1234567890123 this yields 567890123, and with notify id 7
        // the method returns 567890130. A 13-digit clock leaves nine digits, which fit in an int.
        int requestId2 = Integer.parseInt((System.currentTimeMillis() + "").substring(4));
        return pushMessage.getNotifyId() + requestId2;
    }

    public static Notification.Builder applyNotificationOptions(BaseMessage2 pushMessage, Notification.Builder builder,
                                                                boolean ongoing, boolean showWhen, long postTime, boolean display) {
        // The message's push type is used directly as the builder's default sound, vibration and
        // light flags.
        builder.setDefaults(pushMessage.getPushType());
        if (display) {
            // Updates to an already shown notification then do not alert again.
            builder.setOnlyAlertOnce(true);
        }
        if (ongoing) {
            builder.setAutoCancel(ongoing);
        }
        if (showWhen) {
            // When showWhen is false the post time is not applied and the builder keeps its own
            // when value.
            builder.setWhen(postTime);
            builder.setShowWhen(true);
        }
        return builder;
    }

    public static Notification.Builder applyNotificationOptionsNow(BaseMessage2 pushMessage, Notification.Builder builder,
                                                                   boolean ongoing, boolean showWhen, boolean display) {
        // Same as applyNotificationOptions with the current time as the post time.
        return applyNotificationOptions(pushMessage, builder, ongoing, showWhen, System.currentTimeMillis(), display);
    }

    public static void setNotificationFlags(Context context, BaseMessage2 pushMessage, Notification notification, int displayType) {
        // Flags change only when the message targets this app's own package; messages for other
        // apps keep their flags.
        if (!context.getPackageName().equals(pushMessage.getAppId())) {
            return;
        }
        if (displayType == 0) {
            // Display type 0 makes the notification ongoing and not removable by clear-all.
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }
    }

    /**
     * Picks the channel for a message and, depending on setExtra, writes its id into the builder;
     * returns the channel found, which may be null.
     */
    public static NotificationChannel selectNotificationChannel(Context context, Notification.Builder builder, BaseMessage2 pushMessage, boolean setExtra) {
        String groupId = pushMessage.getMessageGroup();
        NotificationChannel channel = null;
        if (pushMessage instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) pushMessage;
            // Applies only to material messages with display type 1 on Android S or later; the
            // content channel is tried when there is a material title, and the silent channel is
            // used when there is none or the content channel is not found.
            if (notificationMessage.hasMaterialNotifyId() && pushMessage.getDisplayType() == 1 && NotificationHelper.getInstance().isOsVersionAtLeastS()) {
                if (notificationMessage.hasMaterialTitle()) {
                    channel = NotificationHelper.getInstance().getChannel(context, pushMessage.getAppId(), pushMessage.getNotifyChannel(), "push_oplus_category_content");
                    if (channel != null) {
                        builder.setChannelId("push_oplus_category_content");
                        return channel;
                    }
                }
                // silent
                channel = NotificationHelper.getInstance().getChannel(context, pushMessage.getAppId(), pushMessage.getNotifyChannel(), "Silent PUSH");
                if (channel != null) {
                    builder.setChannelId("Silent PUSH");
                    return channel;
                }
            }
        }

        // A channel matched to the message replaces the group id, so the lookup below and the
        // builder use that channel's id.
        if (pushMessage instanceof NotificationMessage2) {
            channel = NotificationHelper.getInstance().getChannelForMessage(context, (NotificationMessage2) pushMessage);
            if (channel != null) {
                groupId = channel.getId();
            }
        }

        channel = NotificationChannelHelper.getNotificationChannel(context, pushMessage.getAppId(), pushMessage.getNotifyChannel(), groupId);
        // && binds tighter than ||: with setExtra false the id is set unconditionally, even when
        // empty or unresolved; with setExtra true it is set only for a non-empty group id whose
        // channel exists.
        if (!setExtra || !TextUtils.isEmpty(groupId) && channel != null) {
            builder.setChannelId(groupId);
        }
        return channel;
    }

    public static void setupChannelForMessage(Context context, BaseMessage2 pushMessage, Notification.Builder builder) {
        // Extra params are set before the lookup, and the channel id is then applied only if it
        // resolves.
        pushMessage.setExtraParams("Heytap PUSH");
        selectNotificationChannel(context, builder, pushMessage, true);
    }

    public static Notification.Builder setSilentChannel(Notification.Builder builder) {
        // Forces the silent channel without checking that it exists.
        builder.setChannelId("Silent PUSH");
        return builder;
    }

    public static Notification putMessageExtras(Context context, Notification notification, BaseMessage2 pushMessage) {
        if (pushMessage instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage = (NotificationMessage2) pushMessage;
            // "android.substName" is the framework key for a substitute app name, so the
            // notification shows the recommended app's name.
            if (notificationMessage != null && notificationMessage.hasOptionTypeTwo()) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "setPushMessageInfoIntoNotification() app display name :" + notificationMessage.getExcellentRecommendAppName());
                }
                notification.extras.putString("android.substName", notificationMessage.getExcellentRecommendAppName());
            }
        }
        // These keys let code reading the posted notification recover the target app, global id
        // and mini program state.
        notification.extras.putString("appPackage", pushMessage.getAppId());
        notification.extras.putString("PushGlobalId", pushMessage.getPackageName());
        notification.extras.putBoolean("small_app", pushMessage.hasTitle());

        if (pushMessage.hasTitle()) {
            // Mini program notifications also store the title as the package under two keys, plus
            // the display name from its notify setting.
            MiniProgramSetting programSetting = MiniProgramUtil.getNotifySetting(context, pushMessage.getTitle());
            notification.extras.putString("small_app_package", pushMessage.getTitle());
            notification.extras.putString("miniProgramPkg", pushMessage.getTitle());
            notification.extras.putString("small_app_name", programSetting.getAppName());
        }

        return notification;
    }

    public static Notification putCommercialExtras(Context context, NotificationMessage2 notificationMessage, Notification notification) {
        // Commercial and priority fields go in first, then putMessageExtras adds the common ones
        // to the same notification, which is returned.
        notification.extras.putString("msgId", notificationMessage.globalId);
        notification.extras.putInt("is_commercial", notificationMessage.isCommercial);
        notification.extras.putLong("taldalor_show_type", notificationMessage.getTaldalorShowType());
        notification.extras.putString("regId", notificationMessage.extraText);
        notification.extras.putString("sort_priority", notificationMessage.getSortPriority());
        notification.extras.putLong("high_priority_noti_start_time", notificationMessage.getHighPriorityStartTime());
        notification.extras.putLong("high_priority_noti_end_time", notificationMessage.getHighPriorityEndTime());
        return putMessageExtras(context, notification, notificationMessage);
    }

}
