/*
 * Checks whether a notification message's click targets can be opened before it is shown,
 * returning the verdict in the allowed flag of an ActionCheckResult. process picks one of three
 * checks by message kind: option type two, third-party app, or a plain activity check with a
 * secondary-action fallback. It then requires every attached button's action to be available. Most
 * failures in process report state 0 to the StateListener, and a failed secondary show condition
 * reports 1. buildJumpResult separately validates download-complete messages and sets a code to
 * tell failures apart; process does not use it.
 */
package app.message.ability;

import android.content.Context;
import android.text.TextUtils;

import app.callkit.SptNotificationMessageUtil;
import app.launch.AppLauncher;
import app.launch3.ActionLauncher;
import app.log.McsLog;
import app.util.ActivityChecker;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.DownloadCompleteMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ActivityCheckUtil;
import download.DownloadHelper;
import handler.MessageProcessor;
import listener.StateListener;
import packageutil.PackageHelper;
import result.ActionCheckResult;

public class JumpPageLegalityAbility implements MessageProcessor<ActionCheckResult> {

    public static final String TAG = "CheckMessageJumpPageLegalityAbility";
    /**
     * Evaluated once, when the class is loaded, using the application context. It is passed as
     * regionAllowed to both target checks.
     */
    public static boolean regionAllowed = McsRegionUtil.checkRegionFlag(BaseApplication.getAppContext());

    public JumpPageLegalityAbility() {}

    public JumpPageLegalityAbility(int i) {}

    // region 常规消息与第三方消息校验跳转参数
    @Override
    public ActionCheckResult process(Context context, NotificationMessage2 message, StateListener listener) {
        ActionCheckResult result = new ActionCheckResult();
        // The branches are exclusive: a message with option type two goes through checkJumpTarget
        // even if its option also marks it as third-party.
        if (message.hasOptionTypeTwo()) {
            // 常规消息跳转信息校验
            if (!checkJumpTarget(context, message, regionAllowed, listener)) {
                result.allowed = false;
                return result;
            }
        } else if (isThirdAppMessage(message)) {
            // 第三方应用消息跳转信息校验
            if (!checkThirdAppTarget(context, message, regionAllowed, listener)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "not check third app message is available, will return");
                }
                result.allowed = false;
                return result;
            }
        } else {
            // 检测点击跳转页面是否存在
            if (!ActivityChecker.isActivityAvailable(context, message, 1)) {
                listener.onStateChanged(0);
                // 没有二链时无法展示，有二链时还需校验展示权限
                if (message.isUseSecondaryAction()) {
                    if (!SptNotificationMessageUtil.checkShowCondition(context, message)) {
                        listener.onStateChanged(1);
                        result.allowed = false;
                        return result;
                    }
                } else {
                    result.allowed = false;
                    return result;
                }
            }
        }

        // 检测按钮校验
        if (message.getButtons() != null && !message.getButtons().isEmpty()) {
            for (int i = 0; i < message.getButtons().size(); i++) {
                ButtonMessage b = message.getButtons().get(i);
                if (!ActionLauncher.checkButtonAction(context, message, b, false).isAvailable()) {
                    listener.onStateChanged(0);
                    result.allowed = false;
                    return result;
                }
            }
        }

        result.allowed = true;
        return result;
    }

    /**
     * Messages that fail DownloadHelper.isStatus9 pass at once. For the rest, code 3 means the
     * download-complete info or its action is missing or cannot be handled. Code 4 means its
     * button is missing or the button's target activity is unavailable.
     */
    public ActionCheckResult buildJumpResult(Context context, NotificationMessage2 message) {
        ActionCheckResult result = new ActionCheckResult();
        if (!DownloadHelper.isStatus9(message)) {
            result.allowed = true;
            return result;
        }

        // getMessageExtInfo() must be non-null for any message that passes isStatus9.
        DownloadCompleteMessage downloadCompleteMessage = message.getMessageExtInfo().getDownloadCompleteInfo();
        if (downloadCompleteMessage == null) {
            result.allowed = false;
            result.code = 3;
            return result;
        }

        if (downloadCompleteMessage.getAction() == null
                || !AppLauncher.canHandleAction(context, downloadCompleteMessage.getAction())) {
            result.allowed = false;
            result.code = 3;
            return result;
        }

        ButtonMessage buttonMessage = downloadCompleteMessage.getButton();
        if (buttonMessage == null || !ActivityCheckUtil.isActivityAvailable(
                context, buttonMessage.getActionPackageName(), buttonMessage.getClickActionType(),
                buttonMessage.getClickActionActivity(), buttonMessage.getClickActionUrl())) {
            result.allowed = false;
            result.code = 4;
            return result;
        }

        result.allowed = true;
        return result;
    }

    /**
     * 常规消息页面跳转校验
     */
    public final boolean checkJumpTarget(Context context, NotificationMessage2 message, boolean regionAllowed, StateListener listener) {
        // A null message or null option returns false without notifying the listener; only the
        // fall-through at the end reports state 0.
        if (message == null) {
            return false;
        }
        // Any one of three conditions accepts the target: the option's activity is available, or
        // its third-party package passes the installed check for the message's user, or the
        // message has a non-empty action URL with action type 2.
        MaterialImages materialImages = message.getNotificationOption();
        if (materialImages == null) {
            return false;
        } else if (ActivityCheckUtil.isActivityAvailable(context, materialImages.getThirdPackageName(),
                materialImages.getActionType(), materialImages.getActionActivity(), materialImages.getActionUrl())) {
            return true;
        } else if (PackageHelper.isEnabledInstalledCheck(context,
                materialImages.getThirdPackageName(), message.getUserId(), regionAllowed)) {
            return true;
        } else if (!TextUtils.isEmpty(message.getActionUrl()) && message.getActionType() == 2) {
            return true;
        }
        listener.onStateChanged(0);
        return false;
    }

    /**
     * 第三方判断方式
     */
    public final boolean checkThirdAppTarget(Context context, NotificationMessage2 message, boolean regionAllowed, StateListener listener) {
        // Tries the option's activity, then the option's package, then the message's own package
        // and activity. Unlike checkJumpTarget there is no URL-only fallback, and the option must
        // be non-null.
        MaterialImages materialImages = message.getNotificationOption();
        if (ActivityCheckUtil.isActivityAvailable(context, materialImages.getThirdPackageName(),
                materialImages.getActionType(), materialImages.getActionActivity(), materialImages.getActionUrl())) {
            //检查通知栏的跳转页面是否有效
            return true;
        } else if (PackageHelper.isEnabledInstalledCheck(context,
                materialImages.getThirdPackageName(), message.getUserId(), regionAllowed)) {
            //检查通知栏的跳转包名是否有效或者是否存在
            return true;
        } else if (ActivityCheckUtil.isActivityAvailable(context,
                message.getPackageName(), message.getActionType(), message.getActionActivity(), message.getActionUrl())) {
            //检查消息的跳转页面是否有效
            return true;
        }
        listener.onStateChanged(0);
        return false;
    }

    //判断是否是第三方通知消息
    public final boolean isThirdAppMessage(NotificationMessage2 message) {
        // A null message or null option both count as not third-party, so such messages fall to
        // the plain activity check in process.
        if (message == null) {
            return false;
        }
        MaterialImages materialImages = message.getNotificationOption();
        if (materialImages == null) {
            return false;
        } else {
            return materialImages.isThirdApp();
        }
    }
    // endregion

}
