/*
 * Decides what a click on a notification's body or one of its buttons does, and records each
 * decision on the shared EventModel.Builder. Targeted or type-code-12 messages whose target
 * package is neither at status 10 nor installed go into a download flow. That flow either starts a
 * DownloadTask or sends a pause, continue or retry action, with the TaskState count set to 10 to
 * 13. All other clicks go to JumpDispatcher, which opens an app, page, browser or scheme. Several
 * methods change the message as they run (status 10, control state, copied third-action fields),
 * so later checks in the same call see the new values.
 */
package app.push.dispatch2;

import android.content.Context;
import android.text.TextUtils;

import app.launch3.DownloadTask;
import app.push.notification.NotificationAuthHelper;
import app.push.notify.ButtonJumpResolver;

import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ActivityCheckUtil;
import com.heytap.mcs.utils.ThreadUtils;

import download.DownloadHelper;
import download.InstantDownloadResult;

import packageutil.PackageUtils;

public class ButtonClickHelper {
    /**
     * Hands off to NotificationAuthHelper.postSwitchOpenNotification on the caller's thread, with
     * no checks of its own.
     */
    public static void launchAction(Context context, NotificationMessage2 notificationMessage) {
        NotificationAuthHelper.postSwitchOpenNotification(context, notificationMessage);
    }

    /**
     * Chooses the button that JumpDispatcher will execute. It returns the download message's own
     * button once the message is at status 10, or once the target package is found installed and
     * enabled. Otherwise it returns the caller's button. With no download message, or no button on
     * it, the caller's button comes back unchanged.
     */
    public static ButtonMessage resolveButton(Context context, NotificationMessage2 notificationMessage, ButtonMessage button) {
        if (notificationMessage.getDownloadMessage() == null || notificationMessage.getDownloadMessage().getButton() == null) {
            return button;
        }
        if (DownloadHelper.isStatus10(notificationMessage)) {
            return notificationMessage.getDownloadMessage().getButton();
        }
        if (PackageUtils.isInstalledAndEnabledCheck(context, notificationMessage.getTargetPackage(), false)) {
            // Setting status 10 here lets later isStatus10 checks on this same message take the
            // early branch without repeating the package lookup.
            notificationMessage.setMessageStatus(10);
            return notificationMessage.getDownloadMessage().getButton();
        }
        return button;
    }

    /**
     * Tags the clicked button type, then uses the download message's action when canJumpDirectly
     * allows it; otherwise the click is handled exactly like a body click.
     */
    public static TaskState handleButtonClick(Context context, NotificationMessage2 notificationMessage, String packageName, boolean launchFlag, EventModel.Builder builder, String clickButtonType) {
        builder.appendKey("click_button_type", clickButtonType);
        // canJumpDirectly is the guard that jumpByAction relies on, since jumpByAction reads
        // getDownloadMessage().getAction() with no null check of its own.
        if (canJumpDirectly(context, notificationMessage)) {
            return jumpByAction(context, notificationMessage, builder, launchFlag);
        }
        return handleBodyClick(context, notificationMessage, packageName, launchFlag, builder);
    }

    /**
     * Handles a click on the button at index. When the message still needs its target app
     * downloaded, a download flow can end the click early. Otherwise the click falls through to
     * the normal button jump, with a special path for permission-page buttons.
     */
    public static TaskState handleButtonAction(Context context, NotificationMessage2 notificationMessage, boolean launchFlag, int index, EventModel.Builder builder, String clickButtonType) {
        TaskState taskState = new TaskState(false);
        builder.appendKey("click_button_type", clickButtonType);
        // The download flow applies only to targeted or type-code-12 messages that are not at
        // status 10 and whose target package is not installed and enabled.
        if ((notificationMessage.isTargetedMessage() || notificationMessage.isTypeCode12()) && !DownloadHelper.isStatus10(notificationMessage) && !PackageUtils.isInstalledAndEnabledCheck(context, notificationMessage.getTargetPackage(), false)) {
            if (InstantDownloadResult.Holder.INSTANCE.isSupported() && DownloadHelper.isFirstButtonValid(notificationMessage)) {
                // An already valid download status means the button acts as a download control
                // through handleDownloadControl, not as a fresh start.
                if (DownloadHelper.isDownloadStatusValid(notificationMessage)) {
                    return handleDownloadControl(context, notificationMessage, builder);
                }
                // A fresh download is started here. Control state becomes inactive and count 10 is
                // reported, which setClickSource maps to "start".
                notificationMessage.setControlState(ActionMessage.STATUS_INACTIVE);
                taskState.count = 10;
                builder.appendKey("download_button_type", "direct_download");
                // Example: a status below three yields download action 2; any other status, such
                // as 3, yields 1.
                int downloadAction = !DownloadHelper.isStatusBelowThree(notificationMessage) ? 1 : 2;
                DownloadTask downloadTask = new DownloadTask(context, notificationMessage.globalId, notificationMessage.getTargetPackage(), notificationMessage.getMessageExtInfo().getPostChannelId(), downloadAction);
                // The task runs only when canExecute agrees, yet the click is reported as enabled
                // either way.
                if (downloadTask.canExecute()) {
                    downloadTask.execute();
                }
                taskState.enabled = true;
                return taskState;
            }
            // When instant download is unsupported or the first button is invalid, the message is
            // marked active for the callback path and the button jump below still runs.
            notificationMessage.setControlState(ActionMessage.STATUS_ACTIVE);
            builder.appendKey("download_button_type", "callback");
        }
        // An index at or past the button count gives a disabled state. Example: with 2 buttons,
        // index 2 stops here.
        if (notificationMessage.getButtons() != null && notificationMessage.getButtons().size() <= index) {
            return new TaskState(false);
        }
        ButtonMessage buttonMessage = notificationMessage.getButtons().get(index);
        // A permission-page button has two outcomes. It either starts the switch-open flow, or it
        // is redirected to the extension's third action.
        if (buttonMessage.getType() == ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE) {
            // Any missing piece sends the click down the switch-open path: no message state, no
            // recorded permission-update result, or no third action info.
            if (notificationMessage.getMessageState() == null || !notificationMessage.getMessageState().hasUpdateNotificationPermissionResult() || notificationMessage.getMessageExtInfo().getThirdActionInfo() == null) {
                builder.appendKey("jump_type", "switch_open");
                NotificationAuthHelper.prepareViewDetails(context, notificationMessage, "1", index);
                // Posting the notification runs on ThreadUtils.executeFixed, so it may finish
                // after this method has already returned an enabled state.
                ThreadUtils.executeFixed(() -> NotificationAuthHelper.postSwitchOpenNotification(context, notificationMessage));
                NotificationAuthHelper.buildPermissionPageInfo(context, notificationMessage.getMessageExtInfo().getUpdateNotificationPermissionBundle(), notificationMessage, true);
                return new TaskState(true);
            }
            // Copies the third action's type, activity, url and package onto the button, plus the
            // notification option's parameters, so the jump below targets the third action. The
            // message state is then reset and the event renamed to a scene click.
            buttonMessage.setClickActionType(notificationMessage.getMessageExtInfo().getThirdActionInfo().type);
            buttonMessage.setClickActionActivity(notificationMessage.getMessageExtInfo().getThirdActionInfo().activity);
            buttonMessage.setClickActionUrl(notificationMessage.getMessageExtInfo().getThirdActionInfo().url);
            buttonMessage.setActionParameters(notificationMessage.getNotificationOption().getActionParameters());
            buttonMessage.setActionPackageName(notificationMessage.getMessageExtInfo().getThirdActionInfo().packageName);
            NotificationAuthHelper.resetMessageState(notificationMessage);
            builder.eventName("push_click_by_scene");
            builder.appendKey("push_scene", "switch_open");
        }
        ButtonMessage button = notificationMessage.getButtons().get(index);
        // The jump type is resolved from the button at index, but resolveButton may substitute the
        // download message's button before jumpByButton executes it.
        int jumpType = ButtonJumpResolver.resolveButtonJumpType(notificationMessage, button);
        return JumpDispatcher.jumpByButton(context, resolveButton(context, notificationMessage, button), launchFlag, builder, notificationMessage, jumpType);
    }

    /**
     * Jumps with the download message's action type and package, but takes params, activity and
     * url from the notification message itself. The package is tagged on the event only when
     * non-empty.
     */
    public static TaskState jumpByAction(Context context, NotificationMessage2 notificationMessage, EventModel.Builder builder, boolean launchFlag) {
        ActionInfo action = notificationMessage.getDownloadMessage().getAction();
        if (!TextUtils.isEmpty(action.packageName)) {
            builder.packageName(action.packageName);
        }
        return JumpDispatcher.jumpWithMonitor(context, notificationMessage, action.type, action.packageName, notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel());
    }

    /**
     * Tries the template's third, primary and secondary actions in that order, and runs the first
     * one that ActivityCheckUtil reports as available. Only the third action goes through
     * jumpByLink with its own package; the other two are launched under the caller's packageName.
     * A missing template or no available action gives a disabled state.
     */
    public static TaskState jumpSecondaryLink(Context context, NotificationMessage2 notificationMessage, String packageName, boolean launchFlag, EventModel.Builder builder, int templateIndex) {
        MaterialInfo templateAt = notificationMessage.getTemplateAt(templateIndex);
        TaskState taskState = new TaskState(false);
        if (templateAt != null) {
            ActionInfo primaryAction = templateAt.actionInfo;
            ActionInfo secondaryAction = templateAt.secondaryActionInfo;
            ActionInfo thirdAction = templateAt.thirdActionInfo;
            if (thirdAction != null && ActivityCheckUtil.isActivityAvailable(context, thirdAction.packageName, thirdAction.type, thirdAction.activity, thirdAction.url)) {
                taskState = JumpDispatcher.jumpByLink(context, notificationMessage, new PushMessageUtil.ActionInfo2(thirdAction.type, thirdAction.activity, thirdAction.url, thirdAction.params, thirdAction.packageName), launchFlag, builder);
            } else if (primaryAction != null && ActivityCheckUtil.isActivityAvailable(context, primaryAction.packageName, primaryAction.type, primaryAction.activity, primaryAction.url)) {
                taskState = JumpDispatcher.jumpWithMonitor(context, notificationMessage, primaryAction.type, packageName, primaryAction.params, primaryAction.activity, primaryAction.url, launchFlag, builder, notificationMessage.getNotifyChannel());
            } else if (secondaryAction != null && ActivityCheckUtil.isActivityAvailable(context, secondaryAction.packageName, secondaryAction.type, secondaryAction.activity, secondaryAction.url)) {
                taskState = JumpDispatcher.jumpWithMonitor(context, notificationMessage, secondaryAction.type, packageName, secondaryAction.params, secondaryAction.activity, secondaryAction.url, launchFlag, builder, notificationMessage.getNotifyChannel());
                // Only the secondary fallback records secondary_link_failed; failures of the other
                // two are tagged by the dispatcher calls themselves.
                if (!taskState.isEnabled()) {
                    builder.appendKey("failed_type", "secondary_link_failed");
                }
            }
        }
        return taskState;
    }

    /**
     * Handles a click on the notification body. A download-eligible message first either jumps to
     * its local downloading action, starts an instant download, or is marked for callback. After
     * that, the permission-page, option-type-two, inner-page and default jumps are tried in that
     * order, and the first match returns.
     */
    public static TaskState handleBodyClick(Context context, NotificationMessage2 notificationMessage, String packageName, boolean launchFlag, EventModel.Builder builder) {
        if ((notificationMessage.isTargetedMessage() || notificationMessage.isTypeCode12()) && !DownloadHelper.isStatus10(notificationMessage)) {
            // A valid download status tags the event with a message_status label. Statuses outside
            // the listed branches add no label but still take the jump below.
            if (DownloadHelper.isDownloadStatusValid(notificationMessage)) {
                if (DownloadHelper.isStatusBelowThree(notificationMessage)) {
                    builder.appendKey("message_status", "downloading");
                } else if (DownloadHelper.isStatus3(notificationMessage)) {
                    builder.appendKey("message_status", "pause_download");
                } else if (notificationMessage.getMessageStatus() == 4) {
                    builder.appendKey("message_status", "download_error");
                } else if (notificationMessage.getMessageStatus() == 12) {
                    builder.appendKey("message_status", "download_failed");
                } else if (notificationMessage.getMessageStatus() == 5) {
                    builder.appendKey("message_status", "start_install");
                } else if (notificationMessage.getMessageStatus() == 7) {
                    builder.appendKey("message_status", "install_error");
                }
                ActionInfo action = notificationMessage.getMessageExtInfo().getLocalDownloadingInfo().getAction();
                if (notificationMessage.hasOptionTypeTwo()) {
                    // With option type two, the local action goes to jumpByLink. When that action
                    // is null, jumpByLink falls back to the message's own action, or else to
                    // launching its app.
                    return JumpDispatcher.jumpByLink(context, notificationMessage, action != null ? new PushMessageUtil.ActionInfo2(action.type, action.activity, action.url, action.params, action.packageName) : null, launchFlag, builder);
                }
                ActionInfo currentAction = notificationMessage.getMessageExtInfo().getLocalDownloadingInfo().getAction();
                if (currentAction != null) {
                    return JumpDispatcher.jumpWithMonitor(context, notificationMessage, currentAction.type, packageName, currentAction.params, currentAction.activity, currentAction.url, launchFlag, builder, notificationMessage.getNotifyChannel());
                }
                // With no local action and no option type two, the click counts as handled without
                // any jump being made.
                return new TaskState(true);
            } else if (InstantDownloadResult.Holder.INSTANCE.isSupported() && DownloadHelper.isButtonAvailable(notificationMessage, 1, null)) {
                builder.appendKey("download_body_type", "direct_download");
                DownloadTask downloadTask = new DownloadTask(context, notificationMessage.globalId, notificationMessage.getTargetPackage(), notificationMessage.getMessageExtInfo().getPostChannelId(), 1);
                if (downloadTask.canExecute()) {
                    downloadTask.execute();
                }
                TaskState taskState = new TaskState(true);
                taskState.count = 10;
                notificationMessage.setControlState(ActionMessage.STATUS_INACTIVE);
                return taskState;
            } else {
                // The callback case only marks and tags the message, then continues into the
                // generic jumps below.
                notificationMessage.setControlState(ActionMessage.STATUS_ACTIVE);
                builder.appendKey("download_body_type", "callback");
            }
        }
        // This branch overwrites the message's own action type, activity, url, params and target
        // package with the notification option's values before jumping, so the change stays on the
        // message afterwards.
        if (NotificationAuthHelper.isPermissionPageButton(notificationMessage)) {
            builder.appendKey("jump_type", "new_switch_setting");
            notificationMessage.setActionType(notificationMessage.getNotificationOption().getActionType());
            notificationMessage.setActionActivity(notificationMessage.getNotificationOption().getActionActivity());
            notificationMessage.setActionUrl(notificationMessage.getNotificationOption().getActionUrl());
            notificationMessage.setActionParams(notificationMessage.getNotificationOption().getActionParameters());
            notificationMessage.setTargetPackage(notificationMessage.getNotificationOption().getThirdPackageName());
            return JumpDispatcher.jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), notificationMessage.getTargetPackage(), notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel());
        }
        // The old switch-setting case only tags the event; it does not return, so one of the jumps
        // below still handles the click.
        if (NotificationAuthHelper.isOtherButtonType(notificationMessage)) {
            builder.appendKey("jump_type", "old_switch_setting");
        }
        if (notificationMessage.hasOptionTypeTwo()) {
            return JumpDispatcher.jumpByMessage(context, notificationMessage, launchFlag, builder);
        }
        if (JumpDispatcher.isInnerPageEnabled(notificationMessage)) {
            return JumpDispatcher.jumpBySetting(context, notificationMessage, launchFlag, builder);
        }
        return JumpDispatcher.jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), packageName, notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel());
    }

    /**
     * Maps the current download status to a control action. Below three gives action 2 (pause,
     * count 11), status 3 gives 3 (continue, 12), and status 4 gives 4 (retry, 13). Statuses 5, 7
     * and 12 run nothing and return disabled. Any other status gives action 1 and leaves count as
     * the new TaskState had it.
     */
    public static TaskState handleDownloadControl(Context context, NotificationMessage2 notificationMessage, EventModel.Builder builder) {
        int downloadAction;
        TaskState taskState = new TaskState(false);
        if (DownloadHelper.isStatusBelowThree(notificationMessage)) {
            downloadAction = 2;
            builder.appendKey("message_status", "downloading");
            builder.appendKey("download_button_type", "pause");
            taskState.count = 11;
        } else if (DownloadHelper.isStatus3(notificationMessage)) {
            downloadAction = 3;
            builder.appendKey("message_status", "pause_download");
            builder.appendKey("download_button_type", "continue");
            taskState.count = 12;
        } else if (notificationMessage.getMessageStatus() == 4) {
            downloadAction = 4;
            builder.appendKey("message_status", "download_error");
            builder.appendKey("download_button_type", "retry");
            taskState.count = 13;
        } else if (notificationMessage.getMessageStatus() == 5 || notificationMessage.getMessageStatus() == 7 || notificationMessage.getMessageStatus() == 12) {
            taskState.enabled = false;
            return taskState;
        } else {
            downloadAction = 1;
        }
        ActionMessage actionMessage = notificationMessage.getMessageExtInfo().getLocalDownloadingInfo();
        // The local downloading info's type is logged as "process" only when that info exists.
        if (actionMessage != null) {
            builder.appendKey("process", String.valueOf(actionMessage.getType()));
        }
        DownloadTask downloadTask = new DownloadTask(context, notificationMessage.globalId, notificationMessage.getTargetPackage(), notificationMessage.getMessageExtInfo().getPostChannelId(), downloadAction);
        if (downloadTask.canExecute()) {
            downloadTask.execute();
        }
        // Enabled is reported even when canExecute declined to run the task.
        taskState.enabled = true;
        return taskState;
    }

    /**
     * Jumps with the message's secondary click-action fields. Example labels: type 0 gives "app",
     * type 2 gives "browser_h5", and any other type gives "app_inner_page". A null builder is
     * passed down so that openTarget adds no jump_type or failed_type of its own, and a failure is
     * tagged here as secondary_link_failed.
     */
    public static TaskState jumpToPage(Context context, NotificationMessage2 notificationMessage, String packageName, boolean launchFlag, EventModel.Builder builder, String clickButtonType) {
        builder.appendKey("click_button_type", clickButtonType);
        builder.appendKey("jump_type", notificationMessage.getSecondaryClickActionType() == 0 ? "app" : notificationMessage.getSecondaryClickActionType() == 2 ? "browser_h5" : "app_inner_page");
        TaskState jumpWithMonitor = JumpDispatcher.jumpWithMonitor(context, notificationMessage, notificationMessage.getSecondaryClickActionType(), packageName, notificationMessage.getSecondaryActionParameters(), notificationMessage.getSecondaryClickActionActivity(), notificationMessage.getSecondaryClickActionUrl(), launchFlag, null, notificationMessage.getNotifyChannel());
        if (!jumpWithMonitor.isEnabled()) {
            builder.appendKey("failed_type", "secondary_link_failed");
        }
        return jumpWithMonitor;
    }

    /**
     * Returns true when the download message has an action and either the status is already 10, or
     * the target package is installed and enabled and the status is not 5; that second case also
     * sets status 10. Example: an installed app at status 5 returns false, so the click goes on to
     * handleBodyClick.
     */
    public static boolean canJumpDirectly(Context context, NotificationMessage2 notificationMessage) {
        if (notificationMessage.getDownloadMessage() == null || notificationMessage.getDownloadMessage().getAction() == null) {
            return false;
        }
        if (DownloadHelper.isStatus10(notificationMessage)) {
            return true;
        }
        if (PackageUtils.isInstalledAndEnabledCheck(context, notificationMessage.getTargetPackage(), false) && !DownloadHelper.isStatus5(notificationMessage)) {
            notificationMessage.setMessageStatus(10);
            return true;
        }
        return false;
    }

    public static void showSwitchOpenNotification(Context context, NotificationMessage2 notificationMessage) {
        NotificationAuthHelper.postSwitchOpenNotification(context, notificationMessage);
    }

    /**
     * Stores a click-source label under the "$cr$" report parameter. Values 0, 1/4/9, 2 and 5
     * follow openTarget's action types, and 10 to 13 are the download counts set in this class. A
     * null message or any other value leaves the parameters untouched.
     */
    public static void setClickSource(NotificationMessage2 notificationMessage, int actionType) {
        if (notificationMessage == null) {
            return;
        }
        switch (actionType) {
            case 0:
                notificationMessage.putReportParam("$cr$", "app_launcher");
                break;
            case 1:
            case 4:
            case 9:
                notificationMessage.putReportParam("$cr$", "app_inner_page");
                break;
            case 2:
                notificationMessage.putReportParam("$cr$", "browser");
                break;
            case 5:
                notificationMessage.putReportParam("$cr$", "deeplink");
                break;
            case 10:
                notificationMessage.putReportParam("$cr$", "start");
                break;
            case 11:
                notificationMessage.putReportParam("$cr$", "pause");
                break;
            case 12:
                notificationMessage.putReportParam("$cr$", "continue");
                break;
            case 13:
                notificationMessage.putReportParam("$cr$", "retry");
                break;
            default:
                break;
        }
    }
}
