/*
 * Builds incoming-call notifications with hang-up and answer controls, and handles what follows:
 * user taps, the unanswered-call alarm and the sender's cancel. fillNotification fills the builder
 * and attaches pending intents built with an action code, and handleUserAction dispatches on the
 * userActionType extra. Open, delete, answer and reject each cancel the exact alarm and remove the
 * stored row keyed by globalID. Timeouts and sender cancels instead copy the message into a
 * missed-call notice, which is re-dispatched and written back to that row. Cancelling works only
 * because buildAlarmIntent rebuilds an identical intent from the message's app id, retryCount and
 * notify channel.
 */
package app.push.notify;

import app.action.ActionHelper;
import app.callkit.BitmapUtil;
import app.callkit.DeviceStateUtil;
import app.callkit.NotificationColorUtil;
import app.cache2.VoipCancelCache;
import app.common.AppResources;
import app.db3.OverdueMessageStore;
import app.image.ImageController;
import app.launch.JumpAction;
import app.launch3.ActionLauncher;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.IntentFactory;
import app.push.dispatch2.MessageStore;
import app.util.AlarmScheduler;
import app.util.FlagUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.message.processer.voipmessage.VOIPRedirectActivity;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.mcs.utils.ThreadUtils;
import com.google.protobuf.AbstractMessageLite;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import compat.icon.IconFactory;

import dispatch.MessageProcessDispatchTask;

import java.util.List;

public class VoipNotificationHelper {
    public static final int PENDING_INTENT_TYPE = 2;

    public static final String BUTTON1_ID = "button1";
    public static final String BUTTON2_ID = "button2";
    public static final String MCS_EXTRA_CATEGORY_KEY = "mcs_category";
    public static final String MCS_HEADSUP_STAY_TIME_KEY = "mcs_headsup_stay_time";
    /**
     * Bounds that getUnAnswerTimeout uses to clamp a positive stay time, in milliseconds since
     * addUnAnswerAlarm adds it to currentTimeMillis; a message asking for 500 gets 1000, and one
     * asking for 45000 gets 30000.
     */
    public static final int MIN_STAY_TIME = 1000;
    public static final int MAX_STAY_TIME = 30000;
    /**
     * Extra key under which buildAnswerIntent hands the ACTION_ANSWER PendingIntent to
     * VOIPRedirectActivity.
     */
    public static final String VOIP_PENDING_INTENT_KEY = "voip_pending_intent";
    public static final String VOIP_TAG = "VOIP";

    /**
     * Action codes sent as the userActionType that handleUserAction switches on; all are below 8,
     * so getRequestCode can pack one into the low three bits of a request code.
     */
    public @interface ActionCode {
        int ACTION_OPEN = 0;
        int ACTION_DELETE = 1;
        int ACTION_ANSWER = 2;
        int ACTION_REJECT = 3;
        int ACTION_NOT_REACT = 4;

        // request code of the intent that opens VOIPRedirectActivity
        int ACTION_REQUEST_ANSWER = 5;
    }

    /**
     * Packs an id and an action code as id * 8 + code, so the open, delete, answer, reject and
     * redirect intents of one message get distinct request codes and are kept apart by
     * PendingIntent matching; for example, id 10 gives 82 for answer and 85 for the redirect. The
     * not-react alarm uses retryCount as its id instead, so retryCount 3 gives 28. The product is
     * plain int arithmetic and wraps for ids above 268435455.
     */
    public static int getRequestCode(NotificationMessage2 message, int actionCode) {
        // avoid overlap
        int normalId = actionCode == ActionCode.ACTION_NOT_REACT ? message.retryCount : MessageNotificationHelper.generateRequestCode(message);
        return normalId * 8 + actionCode;
    }

    /**
     * The inner ACTION_ANSWER intent and the outer activity intent use request codes 2 and 5 on
     * the same id, so they never collide; FLAG_IMMUTABLE stops senders from filling in the outer
     * intent.
     */
    public static PendingIntent buildAnswerIntent(Context context, NotificationMessage2 message) {
        PendingIntent voipPendingIntent = buildPendingIntent(context, message, ActionCode.ACTION_ANSWER);
        // the answer action goes through VOIPRedirectActivity, which receives the real pending intent
        Intent intent = new Intent(context, VOIPRedirectActivity.class);
        intent.putExtra(VOIP_PENDING_INTENT_KEY, voipPendingIntent);
        return PendingIntent.getActivity(context, getRequestCode(message, ActionCode.ACTION_REQUEST_ANSWER), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates a text-only action with no icon, used for hang-up and answer when the fully custom
     * layout is not supported.
     */
    public static Notification.Action buildAction(CharSequence title, PendingIntent action) {
        Notification.Action.Builder builder = new Notification.Action.Builder(null, title, action);
        return builder.build();
    }

    /**
     * Every user-action intent goes through the shared helper with the message's globalId and the
     * request code from getRequestCode, so open, delete, answer and reject differ only in action
     * code.
     */
    public static PendingIntent buildPendingIntent(Context context, NotificationMessage2 message, int actionCode) {
        String id = message.globalId;
        return MessageNotificationHelper.createUserActionPendingIntent(context, message, 8206, getRequestCode(message, actionCode), id, false, actionCode, -1, -1);
    }

    /**
     * Runs the removal steps shared by the open, delete, answer and reject handlers; the last step
     * deletes the row in spt_notification_message whose globalID matches the message.
     */
    public static void removeVoipMessage(Context context, NotificationMessage2 message) {
        NotificationHelper.getInstance().isNotificationShown(context, message.getAppId(), message.retryCount, message.getNotifyChannel());
        ImageController.prefetchInBackground(message);
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
    }

    /**
     * Builds the service intent used for the unanswered alarm; it carries ACTION_NOT_REACT as
     * userActionType and retryCount as notifyID. The request code and the identifier come only
     * from message fields, so calling this again for the same message yields an intent equal to
     * the scheduled one, which cancelUnAnswerAlarm relies on.
     */
    public static PendingIntent buildAlarmIntent(Context context, NotificationMessage2 message) {
        Intent intent = IntentFactory.createPackageIntent(context, ActionHelper.getInstance().getActionName());
        intent.putExtra("message", 8206);
        intent.putExtra("messageID", message.getNotifyId());
        intent.putExtra("appPackage", message.getAppId());
        intent.putExtra("uniqueID", message.globalId);
        intent.putExtra("userActionType", ActionCode.ACTION_NOT_REACT);
        intent.putExtra("notifyID", message.retryCount);
        intent.putExtra("userId", message.getNotifyChannel());
        // The identifier is part of Intent.filterEquals, so alarms for calls that differ in app,
        // retryCount or channel stay distinct even if their request codes clash.
        intent.setIdentifier(getAlarmTag(message));
        return PendingIntent.getService(context.getApplicationContext(), getRequestCode(message, ActionCode.ACTION_NOT_REACT), intent, AlarmScheduler.getPendingIntentFlags());
    }

    /**
     * The message must have the same appId, retryCount and notify channel as when the alarm was
     * added, or the rebuilt intent will not match the scheduled one.
     */
    public static void cancelUnAnswerAlarm(Context context, NotificationMessage2 message) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(VOIP_TAG, "cancelUnAnswerAlarmTask, messageId = " + message.globalId + ", notifyId = " + message.retryCount);
        }
        AlarmScheduler.cancelAlarm(context, buildAlarmIntent(context, message));
    }

    /**
     * The stay time comes from the message's ext info. Missing ext info, or a value of zero or
     * less, gives the 30000 maximum; anything else is clamped to 1000..30000. fillNotification
     * puts it in the heads-up extra and doubles it for setTimeoutAfter, and addUnAnswerAlarm adds
     * it to the current time.
     */
    public static int getUnAnswerTimeout(NotificationMessage2 message) {
        MessageExtInfo extInfo = message.getMessageExtInfo();
        int timeout = extInfo != null ? extInfo.getHeadsupStayTime() : -1;
        if (timeout <= 0) {
            return MAX_STAY_TIME;
        }
        return Math.min(MAX_STAY_TIME, Math.max(MIN_STAY_TIME, timeout));
    }

    /**
     * Schedules the exact alarm whose intent carries ACTION_NOT_REACT, which handleUserAction
     * routes to userNotReact; with a 20000 stay time the trigger is 20 seconds from now.
     */
    public static void addUnAnswerAlarm(Context context, NotificationMessage2 message) {
        long triggerTimestamp = System.currentTimeMillis() + getUnAnswerTimeout(message);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.verboseLogTagged(VOIP_TAG, "addUnAnswerAlarmTask, messageId = " + message.globalId + ", notifyId = " + message.retryCount);
        }
        AlarmScheduler.scheduleExactAlarm(context, triggerTimestamp, buildAlarmIntent(context, message));
    }

    /**
     * Example: app id com.a, retryCount 7 and channel 0 give com.a-voip-alarm-7-0.
     */
    public static String getAlarmTag(NotificationMessage2 message) {
        return message.getAppId() + "-voip-alarm-" + message.retryCount + "-" + message.getNotifyChannel();
    }

    /**
     * Maps the call trigger that buildMissedMessage stores to a reason. userNotReact passes 1,
     * giving voip_timeout, and the sender-cancel and reconstruct paths pass 2, giving voip_cancel.
     * A null message, missing ext info or any other value gives unknown.
     */
    public static String getUnreactReason(NotificationMessage2 message) {
        MessageExtInfo extInfo = message != null ? message.getMessageExtInfo() : null;
        int callTrigger = extInfo != null ? extInfo.getCallTrigger() : -1;
        switch (callTrigger) {
            case 1:
                return "voip_timeout";
            case 2:
                return "voip_cancel";
            case 3:
                return "voip_replace";
            default:
                return "unknown";
        }
    }

    /**
     * Hands the missed-call copy to a MessageProcessDispatchTask on the fixed thread pool, so it
     * goes through message processing again instead of being posted here.
     */
    public static void scheduleReAddUnreact(Context context, NotificationMessage2 message) {
        if (McsLog.isLogOrHLogEnabled()){
            McsLog.verboseLogTagged(VOIP_TAG, "reAddUnreactVOIPMessage + " + message.globalId);
        }
        ThreadUtils.executeFixed(new MessageProcessDispatchTask(context, message));
    }

    /**
     * Updates the row whose globalID equals the message's, using the display fields from
     * toContentValues.
     */
    public static void saveMessageToDb(Context context, NotificationMessage2 message) {
        ContentValues values = toContentValues(message);
        MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", message.globalId, values);
    }

    /**
     * Column mapping for saveMessageToDb; the extension bytes are put only when the message has a
     * protobuf extra, so a null extra leaves that column out of the values instead of writing
     * null.
     */
    @NonNull
    public static ContentValues toContentValues(NotificationMessage2 message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", message.getMessageStatus());
        contentValues.put("channel", message.getMessageGroup());
        contentValues.put("title", message.getTitle());
        contentValues.put("content", message.getContent());
        contentValues.put("actionType", message.getActionType());
        contentValues.put("style", message.getStyle());
        contentValues.put("logo", message.getExtraParams());
        contentValues.put("mediumPictureUrl", message.getMediumPictureUrl());
        AbstractMessageLite proto = message.getMessageExtra();
        if (proto != null) {
            contentValues.put("extension", proto.toByteArray());
        }
        return contentValues;
    }

    @NonNull
    public static NotificationMessage2 buildMissedMessage(Context context, NotificationMessage2 message, int callTrigger) {
        NotificationMessage2 copy = message.copy();
        copy.setPictureUrl("");
        copy.setLogoUrl("");
        String title;
        String content;
        if (copy.getMessageDisplayStyle() == 48) {
            title = context.getString(AppResources.ResString.voip_video_notification_no_answer);
            content = context.getString(AppResources.ResString.check_voip_video_notification);
        } else {
            title = context.getString(AppResources.ResString.voip_voice_notification_no_answer);
            content = context.getString(AppResources.ResString.check_voip_voice_notification);
        }
        copy.setTitle(title);
        copy.setContent(content);
        copy.setSubTitle("");
        copy.setExtraParams("miscellaneous");
        copy.setActionType(0);
        copy.setActionUrl("");
        copy.setActionActivity("");
        copy.setButtons(null);
        copy.setDisplayType(0);
        copy.setStyle(15);
        copy.setMessageDisplayStyle(49);
        // The missed-call notification is a new one to post, not the call already posted.
        copy.postStatus = 0;
        MessageExtInfo extInfo = copy.getMessageExtInfo();
        extInfo.setCallTrigger(callTrigger);
        extInfo.setClassifyChannelId("push_oplus_category_content");
        return copy;
    }

    /**
     * Returns the same PendingIntent as buildAlarmIntent under another name.
     */
    public static PendingIntent getAlarmIntent(Context context, NotificationMessage2 message) {
        return buildAlarmIntent(context, message);
    }

    /**
     * The content, delete and hang-up intents differ only in action code (ACTION_OPEN,
     * ACTION_DELETE and ACTION_REJECT) and hence in request code.
     */
    public static PendingIntent buildContentIntent(Context context, NotificationMessage2 message) {
        return buildPendingIntent(context, message, ActionCode.ACTION_OPEN);
    }

    public static PendingIntent buildDeleteIntent(Context context, NotificationMessage2 message) {
        return buildPendingIntent(context, message, ActionCode.ACTION_DELETE);
    }

    public static PendingIntent buildHangupIntent(Context context, NotificationMessage2 message) {
        return buildPendingIntent(context, message, ActionCode.ACTION_REJECT);
    }

    /**
     * Fills the builder for an incoming call and returns whether it may be shown. A missing app
     * icon reports a push_no_broadcast event, queues markOverdue and returns false before anything
     * is set. Otherwise the result is that of checkActions, which can still reject the call after
     * the builder has been filled.
     */
    public static boolean fillNotification(Context context, Notification.Builder builder, NotificationMessage2 message, EventModel.Builder eventModelBuilder) {
        McsLog.debug("NotificationVOIPBizHelper.fillNotification start");
        Bitmap icon = NotificationIconHelper.getNotificationIcon(context, message.getAppId(), "");
        if (icon == null) {
            McsLog.errorWithLineTag("NotificationVOIPBizHelper empty iconBitmap");
            EventModel.Builder postPushAppModel = new EventModel.Builder(context).baseInfo(message);
            OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, postPushAppModel, OpenIdInfo.getInstance().getClientId(), "push_no_broadcast").appendKey("no_show_type", "recommend_icon_load_failed").create());
            postOverdueAsync(context, message);
            return false;
        }
        String pictureUrl = message.getMediumPictureUrl();
        // The avatar is the medium picture cropped to a circle; an empty URL or a null result
        // leaves hasAvatar false and selects the icon-only layout.
        Bitmap bitmap = TextUtils.isEmpty(pictureUrl) ? null : BitmapUtil.toCircle(NotificationIconHelper.getAppLargeBitmap(pictureUrl, Bitmap.Config.RGB_565, message.isContentStyle(), 2));
        boolean hasAvatar = bitmap != null;
        builder.setSmallIcon(IconFactory.createIcon(icon));
        if (eventModelBuilder != null) {
            eventModelBuilder.appendKey("show_type", "voip_style");
        }
        boolean video = message.getMessageDisplayStyle() == 48;
        // The result decides between the fully custom RemoteViews layout and plain text actions.
        boolean isSupportTotalCustomView = RevokeSupportHelper.canRevoke(context, message, eventModelBuilder);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(VOIP_TAG, "NotificationVOIPBizHelper" + " hasAvatar: " + hasAvatar + ", isSupportTotalCustomView: " + isSupportTotalCustomView + ", iconSize: [" + icon.getWidth() + ", " + icon.getHeight() + "]");
        }
        if (isSupportTotalCustomView) {
            builder.getExtras().putBoolean("oplus_total_custom_layout", true);
            builder.getExtras().putString("oplus_mcs_style", "voip");
            message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 16384L));
            int layoutId = hasAvatar ? AppResources.ResLayout.notification_voip_with_avatar : AppResources.ResLayout.notification_voip_with_icon;
            RemoteViews customView = new RemoteViews(context.getPackageName(), layoutId);
            if (hasAvatar) {
                customView.setImageViewBitmap(AppResources.ResId.iv_avatar, bitmap);
            }
            // The corner radius is a quarter of the icon width, so a 96-pixel icon gets 24-pixel
            // corners.
            icon = BitmapUtil.applyRoundCorners(icon, icon.getWidth() / 4f, false);
            customView.setImageViewBitmap(AppResources.ResId.iv_icon, icon);
            customView.setTextViewText(AppResources.ResId.tv_title, message.getTitle());
            customView.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
            // Content text is set only for showable messages, both in the custom view and in the
            // builder below.
            if (message.isShowable()) {
                customView.setTextViewText(AppResources.ResId.tv_content, message.getContent());
                customView.setTextColor(AppResources.ResId.tv_content, NotificationColorUtil.getSecondaryTextColor());
            }

            // The left control hangs up and the right one answers; the answer icon follows display
            // style 48 for video.
            int leftDrawableResId = AppResources.ResDrawable.mcs_ic_hang_up;
            customView.setImageViewResource(AppResources.ResId.iv_left_menu,leftDrawableResId);
            int rightDrawableResId = video ? AppResources.ResDrawable.mcs_ic_answer_video : AppResources.ResDrawable.mcs_ic_answer_voice;
            customView.setImageViewResource(AppResources.ResId.iv_right_menu,rightDrawableResId);
            customView.setOnClickPendingIntent(AppResources.ResId.iv_left_menu, buildHangupIntent(context, message));
            customView.setOnClickPendingIntent(AppResources.ResId.iv_right_menu, buildAnswerIntent(context, message));
            builder.setCustomContentView(customView);
        } else {
            builder.addAction(buildAction(context.getText(AppResources.ResString.voip_hangup), buildHangupIntent(context, message)));
            builder.addAction(buildAction(context.getText(AppResources.ResString.voip_answer), buildAnswerIntent(context, message)));
        }
        builder.setContentIntent(buildContentIntent(context, message));
        builder.setContentTitle(message.getTitle());
        if (message.isShowable()) {
            builder.setContentText(message.getContent());
        }
        // The notification is not auto-cancelled on tap, since each handler calls
        // removeVoipMessage instead; only-alert-once keeps rebuilds of a shown notification from
        // alerting again.
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        Bundle bundle = builder.getExtras();
        // Falls back to a new bundle if the builder returned none, before the VoIP keys are added.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(MCS_HEADSUP_STAY_TIME_KEY, getUnAnswerTimeout(message));
        bundle.putString(MCS_EXTRA_CATEGORY_KEY, "voip");
        // For example, the 30000 default gives 60000 ms, twice the delay addUnAnswerAlarm uses.
        builder.setTimeoutAfter(getUnAnswerTimeout(message) * 2L);
        bundle.putInt("oplus_force_expand", 0);
        builder.setExtras(bundle);
        // Swiping the notification away sends the ACTION_DELETE intent.
        builder.setDeleteIntent(buildDeleteIntent(context, message));
        // FLAG_INSISTENT and FLAG_NO_CLEAR
        builder.setFlag(4, true);
        builder.setFlag(32, true);
        if (McsLog.logEnabled) {
            McsLog.debug("CreateVOIPNotification--notification:" + message.globalId + "," + message.retryCount + ":" + message.getAppId() + "#" + message.getTitle() + "," + message.getSortPriority() + "," + message.getHighPriorityCount() + "," + message.getHighPriorityStartTime());
        }
        return checkActions(context, message, eventModelBuilder);
    }

    /**
     * Checks that both the body action and the first button's action resolve and are available;
     * the button is checked with float window support off. When a check fails, no_show_type takes
     * the reason of the last failed check, so illegal_button_info wins when both fail. The event
     * is then reported, markOverdue is queued and false is returned.
     */
    public static boolean checkActions(Context context, NotificationMessage2 message, EventModel.Builder eventModelBuilder) {
        boolean result = true;
        String noShowType = null;
        JumpAction actionForMessage = getActionForMessage(context, message);
        if (actionForMessage == null || !actionForMessage.isAvailable()) {
            McsLog.errorTagged(VOIP_TAG, "getMessageContentAction check failed");
            noShowType = "app_inner_page_not_found";
            result = false;
        }
        JumpAction acceptAction = getButtonAction(context, message, false);
        if (acceptAction == null || !acceptAction.isAvailable()) {
            McsLog.errorTagged(VOIP_TAG, "getAcceptAction check failed");
            noShowType = "illegal_button_info";
            result = false;
        }
        if (!result) {
            // On failure eventModelBuilder must be non-null, as baseInfo and create are called on
            // it directly.
            EventModel.Builder postPushAppModel = eventModelBuilder.baseInfo(message);
            String clientId = OpenIdInfo.getInstance().getClientId();
            StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, postPushAppModel, clientId, "push_no_broadcast").appendKey("no_show_type", noShowType);
            OplusStatistics.onCommon(context, eventModelBuilder.create());
            postOverdueAsync(context, message);
            return false;
        }
        return true;
    }

    @Nullable
    public static JumpAction getButtonAction(Context context, @NonNull NotificationMessage2 message, boolean supportFloatWindow) {
        List<ButtonMessage> buttonMessages = message.getButtons();
        if (buttonMessages != null && !buttonMessages.isEmpty()) {
            ButtonMessage acceptButton = buttonMessages.get(0);
            return ActionLauncher.createAction(context, acceptButton.getClickActionType(), acceptButton.getActionPackageName(), acceptButton.getActionParameters(), acceptButton.getClickActionActivity(), acceptButton.getClickActionUrl(), false, message.getNotifyChannel(), supportFloatWindow);
        } else {
            McsLog.errorTagged(VOIP_TAG, "userAnswer buttons is null or empty!");
            return null;
        }
    }

    /**
     * Uses the ext info call type, where 1 means video, not the display style 48 that
     * fillNotification checks; anything else, including a null message, is voice.
     */
    public static String getVoipType(NotificationMessage2 message) {
        if (message != null) {
            MessageExtInfo extInfo = message.getMessageExtInfo();
            if (extInfo != null && extInfo.getCallType() == 1) {
                return "video";
            }
        }
        return "voice";
    }

    @Nullable
    public static JumpAction getActionForMessage(Context context, NotificationMessage2 message) {
        boolean supportFloatWindow = DeviceStateUtil.isPortrait(context);
        return ActionLauncher.createAction(context, message.getActionType(), message.getAppId(), message.getActionParams(), message.getActionActivity(), message.getActionUrl(), false, message.getNotifyChannel(), supportFloatWindow);
    }

    /**
     * Runs markOverdue on the database-write executor, so the caller does not wait on the deletes.
     */
    public static void postOverdueAsync(Context context, NotificationMessage2 message) {
        ThreadUtils.executeDbWrite(() -> markOverdue(context, message));
    }

    /**
     * Drops the message from spt_notification_message by its notify id and from
     * notification_overdue by globalID.
     */
    public static void markOverdue(Context context, NotificationMessage2 message) {
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", message.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
    }

    /**
     * Only messages passing isTypeCode15 are converted; null and other messages are ignored. On
     * the database-write executor it cancels the alarm, builds a missed copy with trigger 2, then
     * re-dispatches and saves it.
     */
    public static void reconstructAsync(Context context, NotificationMessage2 message) {
        if (message != null && message.isTypeCode15()) {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    cancelUnAnswerAlarm(context, message);
                    NotificationMessage2 convertMessage = buildMissedMessage(context, message, 2);
                    scheduleReAddUnreact(context, convertMessage);
                    saveMessageToDb(context, convertMessage);
                }
            });
        }
    }

    /**
     * Reacts to a cancel from the sender: finds the stored call by app, numeric target id, channel
     * and 1, and converts it to a missed notice with trigger 2, as reconstructAsync does.
     */
    public static void handleCallerHangup(Context context, final VoipCancelMessage cancel) {
        if (cancel == null) {
            McsLog.infoTagged(VOIP_TAG, "handleCallerHangup cancelMessage is null");
            return;
        }
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    if (McsLog.isLogOrHLogEnabled()){
                        McsLog.infoLogTagged(VOIP_TAG, "handleCallerHangup, notifyId = " + cancel.getTargetMessageId());
                    }
                    String id = cancel.getTargetMessageId();
                    // A target id that is not numeric leaves -1 as the lookup id.
                    int notifyId = -1;
                    try {
                        notifyId = Integer.parseInt(cancel.getTargetMessageId());
                    } catch (Exception e) {
                    }
                    NotificationMessage2 voipMessage = MessageStore.getSptNotificationMessage(context, cancel.getAppId(), notifyId, 1, cancel.getNotifyChannel());
                    // No stored call: if the cancel has a sequence, it is recorded against the app
                    // and id, and the handler stops.
                    if (voipMessage == null) {
                        // record cancel types
                        if (cancel.hasSequence()) {
                            VoipCancelCache.InstanceHolder.getInstance().recordCancel(cancel.getAppId(), notifyId, cancel.getSequence());
                        }

                        if (McsLog.logEnabled) {
                            McsLog.errorTagged(VOIP_TAG, "handleCallerHangup voipMessage is null, revoke id = " + id);
                        }
                        return;
                    }
                    if (voipMessage.isTypeCode15Special()) {
                        McsLog.verboseTagged(VOIP_TAG, "voip message is already unread, no need to reconstruct");
                        return;
                    }
                    NotificationHelper.getInstance().isNotificationShown(context, voipMessage.getAppId(), voipMessage.retryCount, voipMessage.getNotifyChannel());
                    // The alarm is cancelled before the copy is built, so the timeout path cannot
                    // also convert this call.
                    cancelUnAnswerAlarm(context, voipMessage);
                    NotificationMessage2 convertMessage = buildMissedMessage(context, voipMessage, 2);
                    scheduleReAddUnreact(context, convertMessage);
                    saveMessageToDb(context, convertMessage);
                } catch (Throwable e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorTagged(VOIP_TAG, "handleCallerHangup error: " + e);
                    }
                }
            }
        });
    }

    /**
     * The first step runs on the calling thread; then, on the database-write executor, the missed
     * copy with trigger 1 (voip_timeout) is dispatched and saved.
     */
    public static void userNotReact(Context context, Intent intent, final NotificationMessage2 message) {
        if (McsLog.isLogOrHLogEnabled()){
            McsLog.infoLogTagged(VOIP_TAG, "NotificationVOIPBizHelper.userNotReact");
        }
        NotificationHelper.getInstance().isNotificationShown(context, message.getAppId(), message.retryCount, message.getNotifyChannel());
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationMessage2 convertMessage = buildMissedMessage(context, message, 1);
                    scheduleReAddUnreact(context, convertMessage);
                    saveMessageToDb(context, convertMessage);
                } catch (Throwable e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorTagged(VOIP_TAG, "userNotReact error: " + e);
                    }
                }
            }
        });
    }

    /**
     * Entry point for the intents above: it loads the call by globalID, fills in a missing device
     * id from the stored message and records it in OpenIdInfo, then dispatches on the
     * userActionType extra. A missing extra reads as -1 and, like ACTION_REQUEST_ANSWER, falls to
     * the default branch and does nothing; an unknown id only logs.
     */
    public static void handleUserAction(Context context, Intent intent, String openMessageId, PushClickHandler clickHandler, String globalId, String deviceId) {
        try {
            NotificationMessage2 openMessage = MessageStore.getSptNotificationByColumn(context, "globalID", openMessageId);
            int userActionType = intent.getIntExtra("userActionType", -1);
            if (openMessage == null) {
                if (McsLog.isLogEnabled()){
                    McsLog.errorTagged(VOIP_TAG, "handle user action, openMessage is null, actionType = " + userActionType + ", id = " + openMessageId);
                }
                return;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = openMessage.getDeviceId();
                OpenIdInfo.getInstance().setDeviceId(deviceId);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLogTagged(VOIP_TAG, "handle user action = " + userActionType + ", messageId = " + openMessageId + ", notifyId = " + openMessage.retryCount);
            }
            switch (userActionType) {
                case ActionCode.ACTION_OPEN:
                    userOpen(context, openMessage, globalId, deviceId);
                    break;
                case ActionCode.ACTION_DELETE:
                    userDelete(context, intent, openMessage, globalId, deviceId);
                    break;
                case ActionCode.ACTION_ANSWER:
                    userAnswer(context, intent, openMessage, globalId, deviceId);
                    break;
                case ActionCode.ACTION_REJECT:
                    userReject(context, intent, openMessage, globalId, deviceId);
                    break;
                case ActionCode.ACTION_NOT_REACT:
                    userNotReact(context, intent, openMessage);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(VOIP_TAG, "handleUserAction error: " + e);
            }
        }
    }

    /**
     * Body tap: the alarm is cancelled and the message removed first, so the call cannot later
     * turn into a missed notice. The click is reported before the jump runs, and the app-start
     * event and click broadcast follow only if execute returns true. Here the float-window flag
     * only affects the reported open type, since getActionForMessage reads the orientation itself.
     */
    public static void userOpen(Context context, NotificationMessage2 message, String globalId, String deviceId) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.verboseLogTagged(VOIP_TAG, "NotificationVOIPBizHelper.userOpen");
        }
        cancelUnAnswerAlarm(context, message);
        removeVoipMessage(context, message);
        boolean supportFloatWindow = DeviceStateUtil.isPortrait(context);
        McsLog.debugLogTagged(VOIP_TAG, "userOpen zoomWindowMode: " + supportFloatWindow + ", actionType: " + message.getActionType());
        JumpAction action = getActionForMessage(context, message);
        if (action != null) {
            EventModel model = reportClick(context, message, globalId, deviceId, supportFloatWindow, action);
            if (action.execute()) {
                reportAppStart(context, message, globalId, deviceId, model, false);
                NotificationLaunchAppMonitorManager.sendNotificationClickBroadcast(context, message.globalId, message.getAppId(), action.getPrimaryData(), "browser_h5".equals(action.getTypeKey()), message.getMessageSource());
            }
        } else {
            McsLog.errorTagged(VOIP_TAG, "userOpen action is null");
        }
    }

    /**
     * Swipe-away: the same cancel and removal as the other handlers, then a push_delete report.
     */
    public static void userDelete(Context context, Intent intent, NotificationMessage2 message, String globalId, String deviceId) {
        if (McsLog.isLogOrHLogEnabled()){
            McsLog.infoLogTagged(VOIP_TAG, "NotificationVOIPBizHelper.userDelete");
        }
        cancelUnAnswerAlarm(context, message);
        removeVoipMessage(context, message);
        reportDelete(context, message, globalId, deviceId);
    }

    /**
     * Answer tap: after cancelling, removing and collapsing the status bar, the first button's
     * action runs. The click is reported as button2 even when no action exists; the app-start
     * event and the click broadcast follow only when the action executes.
     */
    public static void userAnswer(Context context, Intent intent, @NonNull NotificationMessage2 message, String globalId, String deviceId) {
        McsLog.verboseTagged(VOIP_TAG, "NotificationVOIPBizHelper.userAnswer");
        cancelUnAnswerAlarm(context, message);
        removeVoipMessage(context, message);
        NotificationHelper2.collapseStatusBar(context);
        boolean supportFloatWindow = DeviceStateUtil.isPortrait(context);
        JumpAction action = getButtonAction(context, message, supportFloatWindow);
        EventModel model = reportButtonClick(context, message, BUTTON2_ID, deviceId, globalId, supportFloatWindow);
        if (action != null && action.execute()) {
            reportAppStart(context, message, globalId, deviceId, model, true);
            NotificationLaunchAppMonitorManager.sendNotificationClickBroadcast(context, message.globalId, message.getAppId(), action.getPrimaryData(), "browser_h5".equals(action.getTypeKey()), message.getMessageSource());
        }
    }

    /**
     * Hang-up tap: the call is dropped without launching anything and reported as button1 with
     * float window support off.
     */
    public static void userReject(Context context, Intent intent, NotificationMessage2 message, String globalId, String deviceId) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.verboseLogTagged(VOIP_TAG, "NotificationVOIPBizHelper.userReject");
        }
        cancelUnAnswerAlarm(context, message);
        removeVoipMessage(context, message);
        NotificationHelper2.collapseStatusBar(context);
        reportButtonClick(context, message, BUTTON1_ID, deviceId, globalId, false);
    }

    /**
     * Reports a push_body click, with voip_open_type float in portrait and landing_page otherwise,
     * and the package name taken from the action's primary data; the returned model feeds
     * reportAppStart.
     */
    public static EventModel reportClick(Context context, NotificationMessage2 message, String globalId, String deviceId, boolean supportFloatWindow, JumpAction action) {
        EventModel.Builder createMessage = new EventModel.Builder(context);
        createMessage.eventName("push_click").appendKey("click_button_type", "push_body").appendKey("click_type", "notification_click");
        if (supportFloatWindow) {
            createMessage.appendKey("voip_open_type", "float");
        } else {
            createMessage.appendKey("voip_open_type", "landing_page");
        }
        createMessage.appendKey("voip_type", getVoipType(message)).baseInfo(message).bizDeviceContext(globalId, deviceId).setMessageSource(message.getMessageSource());
        EventModel model = createMessage.create();
        model.setAppPackageName(action.getPrimaryData());
        OplusStatistics.onCommon(context, model);
        return model;
    }

    public static EventModel reportButtonClick(Context context, @NonNull NotificationMessage2 message, String id, String deviceId, String globalId, boolean supportFloatWindow) {
        EventModel.Builder createMessage = new EventModel.Builder(context);
        createMessage.eventName("push_click").appendKey("click_button_type", id).appendKey("click_type", "notification_click")
                .baseInfo(message).bizDeviceContext(globalId, deviceId).setMessageSource(message.getMessageSource());
        // voip_type is added only for messages passing isTypeCode15Timed, and voip_open_type only
        // for the answer button.
        if (message.isTypeCode15Timed()) {
            createMessage.appendKey("voip_type", getVoipType(message));
        }
        if (BUTTON2_ID.equals(id)) {
            if (supportFloatWindow) {
                createMessage.appendKey("voip_open_type", "float");
            } else {
                createMessage.appendKey("voip_open_type", "landing_page");
            }
        }
        EventModel model = createMessage.create();
        OplusStatistics.onCommon(context, model);
        return model;
    }

    /**
     * Builds a push_delete event with baseInfo and bizDeviceContext applied twice: first with the
     * client id and stored device id, then with the caller's globalId and deviceId.
     */
    public static void reportDelete(Context context, NotificationMessage2 message, String globalId, String deviceId) {
        EventModel.Builder createMessage = new EventModel.Builder(context);
        createMessage.baseInfo(message).bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).eventName("push_delete").baseInfo(message).bizDeviceContext(globalId, deviceId);
        OplusStatistics.onCommon(context, createMessage.create());
    }

    /**
     * Follows a successful jump with a push_app_activity event whose channel, post channel,
     * message, task and user ids are copied from the click event.
     */
    public static void reportAppStart(Context context, NotificationMessage2 message, String globalId, String deviceId, EventModel pushClickEvent, boolean isAccept) {
        EventModel.Builder builder = new EventModel.Builder(context)
                .channelId(pushClickEvent.getChannelId())
                .postChannelId(pushClickEvent.getPostChannelId())
                .messageId(pushClickEvent.getMessageId())
                .logTag("10002")
                .taskId(pushClickEvent.getTaskId())
                .uploadNow(false)
                .eventName("push_app_activity")
                .userId(pushClickEvent.getUserId())
                .packageName(message.getAppId())
                .bizDeviceContext(globalId, deviceId)
                .setMessageSource(message.getMessageSource())
                .appendKey("activity_package_name", message.getAppId())
                .appendKey("activity_type", "app_start");
        // Only the answer path marks the start as coming from button2.
        if (isAccept) {
            builder.appendKey("click_button_type", BUTTON2_ID);
        }
        EventModel appStartEvent = builder.create();

        OplusStatistics.onCommon(context, appStartEvent);
    }

}
