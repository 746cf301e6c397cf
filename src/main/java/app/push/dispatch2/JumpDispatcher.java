/*
 * Turns a chosen jump target into a launch and tags the EventModel.Builder with jump_type,
 * failed_type and package. openTarget does the actual launching: it switches on the action type to
 * one AppLauncher entry point and returns a TaskState whose enabled flag is the launch result and
 * whose count is the action type. jumpWithMonitor wraps openTarget with a click record that is
 * removed when the launch fails, while jumpByButton bypasses both and uses ActionLauncher. The
 * jumpBy methods choose between primary, secondary, third-party and fallback targets, mostly by
 * checking ActivityCheckUtil.isActivityAvailable before each one.
 */
package app.push.dispatch2;

import android.content.Context;
import android.text.TextUtils;

import app.launch.AppLauncher;
import app.launch.JumpAction;
import app.launch3.ActionLauncher;
import app.push.message3.JumpContent;
import app.push.notify.ButtonJumpResolver;

import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.data.EventDataConstants;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import com.heytap.mcs.utils.ActivityCheckUtil;

import packageutil.PackageHelper;

public class JumpDispatcher {
    /**
     * Success needs isAvailable and then execute to both return true; execute is skipped when the
     * action is unavailable. The count, package and jump_type are recorded whatever the outcome.
     */
    public static TaskState jumpByButton(Context context, ButtonMessage buttonMessage, boolean launchFlag, EventModel.Builder builder, NotificationMessage2 notificationMessage, int jumpType) {
        TaskState taskState = new TaskState(false);
        JumpAction createJumpAction = ActionLauncher.createJumpAction(context, notificationMessage, buttonMessage, launchFlag);
        if (createJumpAction.isAvailable() && createJumpAction.execute()) {
            taskState.enabled = true;
        } else {
            builder.appendKey("failed_type", EventDataConstants.translateJumpType(String.valueOf(createJumpAction.getActionType())));
            taskState.enabled = false;
        }
        taskState.count = createJumpAction.getActionType();
        builder.packageName(createJumpAction.getPrimaryData());
        builder.appendKey("jump_type", String.valueOf(createJumpAction.getActionType()));
        return taskState;
    }

    /**
     * Opens the payload's primary action if available, else its secondary action, both against the
     * same package and never with the launch flag. A null payload, or neither action available,
     * gives a disabled state.
     */
    public static TaskState jumpByPayload(Context context, JumpContent jumpContent, EventModel.Builder builder) {
        TaskState taskState = new TaskState(false);
        if (jumpContent == null) {
            return taskState;
        }
        if (ActivityCheckUtil.isActivityAvailable(context, jumpContent.getPackageName(), jumpContent.getActionType(), jumpContent.getActionActivity(), jumpContent.getActionUrl())) {
            return openTarget(context, jumpContent.getActionType(), jumpContent.getPackageName(), jumpContent.getActionParams(), jumpContent.getActionActivity(), jumpContent.getActionUrl(), false, builder, jumpContent.getUserId());
        } else if (ActivityCheckUtil.isActivityAvailable(context, jumpContent.getPackageName(), jumpContent.getSecondaryActionType(), jumpContent.getSecondaryActionActivity(), jumpContent.getSecondaryActionUrl())) {
            return openTarget(context, jumpContent.getSecondaryActionType(), jumpContent.getPackageName(), jumpContent.getSecondaryActionParams(), jumpContent.getSecondaryActionActivity(), jumpContent.getSecondaryActionUrl(), false, builder, jumpContent.getUserId());
        } else {
            return taskState;
        }
    }

    /**
     * With a notification option there are three cases. If its third-party target is available,
     * that target is opened. If the third package is empty or not installed and enabled, the
     * message's own url is opened, but only when the action type is 2. Otherwise the third app is
     * started from its launcher. Without an option only that url fallback applies, and every
     * unmatched case returns disabled.
     */
    public static TaskState jumpByMessage(Context context, NotificationMessage2 notificationMessage, boolean launchFlag, EventModel.Builder builder) {
        TaskState taskState = new TaskState(false);
        if (notificationMessage == null) {
            return taskState;
        }
        MaterialImages notificationOption = notificationMessage.getNotificationOption();
        int jumpType = ButtonJumpResolver.resolveOperationJumpType(notificationMessage, notificationOption);
        if (notificationOption != null) {
            if (ActivityCheckUtil.isActivityAvailable(context, notificationOption.getThirdPackageName(), notificationOption.getActionType(), notificationOption.getActionActivity(), notificationOption.getActionUrl())) {
                builder.appendKey("jump_type", "third_app_inner_page");
                builder.packageName(notificationOption.getThirdPackageName());
                // Passing a null builder keeps openTarget from tagging the event, so this method's
                // own jump_type and failed_type stand.
                taskState = jumpWithMonitor(context, notificationMessage, notificationOption.getActionType(), notificationOption.getThirdPackageName(), notificationOption.getActionParameters(), notificationOption.getActionActivity(), notificationOption.getActionUrl(), launchFlag, null, jumpType);
                if (!taskState.isEnabled()) {
                    builder.appendKey("failed_type", "third_app_not_found");
                }
            } else if (TextUtils.isEmpty(notificationOption.getThirdPackageName()) || !PackageHelper.isEnabledInstalledCheck(context, notificationOption.getThirdPackageName(), notificationMessage.getNotifyChannel(), McsRegionUtil.checkRegionFlag(context))) {
                if (!TextUtils.isEmpty(notificationMessage.getActionUrl()) && notificationMessage.getActionType() == 2) {
                    taskState = jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), notificationMessage.getAppId(), notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel());
                }
            } else {
                builder.appendKey("jump_type", "third_app");
                builder.packageName(notificationOption.getThirdPackageName());
                taskState = openTarget(context, 0, notificationOption.getThirdPackageName(), "", "", "", false, null, jumpType);
                if (!taskState.isEnabled()) {
                    builder.appendKey("failed_type", "third_app_not_found");
                }
            }
        } else if (!TextUtils.isEmpty(notificationMessage.getActionUrl()) && notificationMessage.getActionType() == 2) {
            taskState = jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), notificationMessage.getAppId(), notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel());
        }
        return taskState;
    }

    /**
     * The link's fields are used as follows: tag as package, type as action type, name as
     * activity, value as url, extra as params. The order of attempts is the link's target if
     * available, then launching the link's package if installed and enabled, then the message's
     * own action if available, and finally launching the message's app. A null link runs only the
     * last two steps.
     */
    public static TaskState jumpByLink(Context context, NotificationMessage2 notificationMessage, PushMessageUtil.ActionInfo2 link, boolean launchFlag, EventModel.Builder builder) {
        TaskState taskState = new TaskState(false);
        if (notificationMessage == null) {
            return taskState;
        }
        if (link == null) {
            return ActivityCheckUtil.isActivityAvailable(context, notificationMessage.getAppId(), notificationMessage.getActionType(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl()) ? jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), notificationMessage.getAppId(), notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, notificationMessage.getNotifyChannel()) : openTarget(context, 0, notificationMessage.getAppId(), "", "", "", false, builder, notificationMessage.getNotifyChannel());
        }
        int jumpType = ButtonJumpResolver.resolvePackageJumpType(notificationMessage, link.tag);
        TaskState jumpWithMonitor;
        if (ActivityCheckUtil.isActivityAvailable(context, link.tag, link.type, link.name, link.value)) {
            jumpWithMonitor = jumpWithMonitor(context, notificationMessage, link.type, link.tag, link.extra, link.name, link.value, launchFlag, null, jumpType);
            // Only link type 1 is tagged third_app_inner_page; any other available link type is
            // tagged third_app.
            if (1 == link.type) {
                builder.appendKey("jump_type", "third_app_inner_page");
            } else {
                builder.appendKey("jump_type", "third_app");
            }
            builder.packageName(link.tag);
            if (!jumpWithMonitor.isEnabled()) {
                builder.appendKey("failed_type", "third_app_inner_page_not_found");
            }
        } else if (!TextUtils.isEmpty(link.tag) && PackageHelper.isEnabledInstalledCheck(context, link.tag, jumpType, McsRegionUtil.checkRegionFlag(context))) {
            jumpWithMonitor = openTarget(context, 0, link.tag, "", "", "", false, null, jumpType);
            builder.appendKey("jump_type", "third_app");
            builder.packageName(link.tag);
            if (!jumpWithMonitor.isEnabled()) {
                builder.appendKey("failed_type", "third_app_not_found");
            }
        } else if (ActivityCheckUtil.isActivityAvailable(context, notificationMessage.getAppId(), notificationMessage.getActionType(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl())) {
            // In the two message fallbacks the builder is passed down, so openTarget's jump_type
            // is also appended alongside the label set here.
            jumpWithMonitor = jumpWithMonitor(context, notificationMessage, notificationMessage.getActionType(), notificationMessage.getAppId(), notificationMessage.getActionParams(), notificationMessage.getActionActivity(), notificationMessage.getActionUrl(), launchFlag, builder, jumpType);
            builder.appendKey("jump_type", "app_inner_page");
        } else {
            jumpWithMonitor = openTarget(context, 0, notificationMessage.getAppId(), "", "", "", false, builder, jumpType);
            builder.appendKey("jump_type", "app");
        }
        return jumpWithMonitor;
    }

    /**
     * True only when both the message and its notification option exist and the option reports a
     * third app.
     */
    public static boolean isInnerPageEnabled(NotificationMessage2 notificationMessage) {
        MaterialImages notificationOption;
        if (notificationMessage == null || (notificationOption = notificationMessage.getNotificationOption()) == null) {
            return false;
        }
        return notificationOption.isThirdApp();
    }

    /**
     * Converts the notification option into a link for jumpByLink; with no option, jumpByLink's
     * null-link fallback to the message's own action runs.
     */
    public static TaskState jumpBySetting(Context context, NotificationMessage2 notificationMessage, boolean launchFlag, EventModel.Builder builder) {
        TaskState taskState = new TaskState(false);
        if (notificationMessage == null) {
            return taskState;
        }
        MaterialImages notificationOption = notificationMessage.getNotificationOption();
        return jumpByLink(context, notificationMessage, notificationOption != null ? new PushMessageUtil.ActionInfo2(notificationOption.getActionType(), notificationOption.getActionActivity(), notificationOption.getActionUrl(), notificationOption.getActionParameters(), notificationOption.getThirdPackageName()) : null, launchFlag, builder);
    }

    /**
     * Registers the click with NotificationLaunchAppMonitorManager before launching, flagging
     * browser jumps (action type 2). If the launch fails and the registration returned true, the
     * record for this package and globalId is removed, so a failed jump leaves no record behind.
     */
    public static TaskState jumpWithMonitor(Context context, NotificationMessage2 notificationMessage, int actionType, String packageName, String params, String activity, String url, boolean launchFlag, EventModel.Builder builder, int userId) {
        boolean dispatchNotificationClick = NotificationLaunchAppMonitorManager.dispatchNotificationClick(notificationMessage.globalId, notificationMessage.getAppId(), packageName, actionType == 2, null);
        TaskState openTarget = openTarget(context, actionType, packageName, params, activity, url, launchFlag, builder, userId);
        if (!openTarget.isEnabled() && dispatchNotificationClick) {
            NotificationLaunchAppMonitorManager.removeClickRecord(packageName, notificationMessage.globalId);
        }
        return openTarget;
    }

    /**
     * Same as openTarget with launchFlag fixed to false.
     */
    public static TaskState jumpDefault(Context context, int actionType, String packageName, String params, String activity, String url, EventModel.Builder builder, int userId) {
        return openTarget(context, actionType, packageName, params, activity, url, false, builder, userId);
    }

    // Action types: 0 launcher, 1 inner activity, 2 browser, 3 unsupported, 4 special activity, 5 scheme, 9 smart start, 31 uri intent.
    public static TaskState openTarget(Context context, int actionType, String packageName, String params, String activity, String url, boolean launchFlag, EventModel.Builder builder, int userId) {
        // The state starts enabled and each failing branch clears it. Only the browser and scheme
        // launchers receive launchFlag; the others are called with false.
        TaskState taskState = new TaskState(true);
        String jumpType = "";
        String failedType = "";
        if (actionType == 0) {
            jumpType = "app";
            if (!AppLauncher.LauncherActivityLauncher.startLauncherActivityWithFlag(context, packageName, params, userId, false)) {
                taskState.enabled = false;
                failedType = "app_not_found";
            }
        } else if (actionType == 1) {
            jumpType = "app_inner_page";
            if (!AppLauncher.InnerActivityLauncher.startInnerActivityWithFlag(context, packageName, activity, params, userId, false)) {
                taskState.enabled = false;
                failedType = "app_inner_page_not_found";
            }
        } else if (actionType == 2) {
            jumpType = "browser_h5";
            if (!AppLauncher.BrowserLauncher.startBrowser(context, url, params, launchFlag)) {
                taskState.enabled = false;
                failedType = "main_link_failed";
            }
        } else if (actionType == 3) {
            // Type 3 and any unknown type end disabled with empty jump_type and failed_type.
            // Example: type 7 gives enabled false, count 7, and two empty labels on the builder.
            taskState.enabled = false;
        } else if (actionType == 4) {
            jumpType = "app_inner_page";
            if (!AppLauncher.SpecialActivityLauncher.startSpecialActivityWithFlag(context, packageName, activity, params, userId, false)) {
                taskState.enabled = false;
                failedType = "app_inner_page_not_found";
            }
        } else if (actionType == 5) {
            jumpType = "app_inner_page";
            if (!AppLauncher.SchemeLauncher.startSchemeIntentFull(context, packageName, url, params, launchFlag, userId, false)) {
                taskState.enabled = false;
                failedType = "app_inner_page_not_found";
            }
        } else if (actionType == 9) {
            jumpType = "app_inner_page";
            // Smart start takes the launcher's result directly and sets no failed_type text, so a
            // failure records an empty failed_type.
            taskState.enabled = AppLauncher.smartStartWithFlag(context, packageName, activity, url, params, userId, false);
        } else if (actionType == 31) {
            jumpType = "app_inner_page";
            if (!AppLauncher.UriIntentLauncher.startUriIntent(context, packageName, url, userId)) {
                taskState.enabled = false;
                failedType = "app_inner_page_not_found";
            }
        } else {
            taskState.enabled = false;
        }
        taskState.count = actionType;
        // Tags are written only when a builder is given; callers that pass null do their own
        // tagging.
        if (builder != null) {
            builder.appendKey("jump_type", jumpType);
            if (!taskState.enabled) {
                builder.appendKey("failed_type", failedType);
            }
        }
        return taskState;
    }
}
