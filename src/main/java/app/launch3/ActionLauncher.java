package app.launch3;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.launch.AppAction;
import app.launch.AppInnerPageAction;
import app.launch.AppInnerPageExtAction;
import app.launch.DisappearAction;
import app.launch.InnerPageAction;
import app.launch.IntentUriAction;
import app.launch.JumpAction;
import app.launch.MainLinkAction;
import app.launch.NoAction;

/**
 * Builds the jump that a notification or one of its buttons runs, by action type: 0 the app, 1 a
 * page of the app, 2 a link, 3 nothing but dismissal, 4 a page of this app, 5 an app page with
 * retry, 20 an intent URI. Any other type gives a NoAction, which is never available.
 */
public class ActionLauncher {

    /**
     * userId also serves as the request code of the action's PendingIntent. Every action here
     * opens a full activity, so supportFloatWindow changes nothing yet.
     */
    public static JumpAction createAction(Context context, int type, String packageName, String params,
                                          String activity, String url, boolean forceOpen, int userId,
                                          boolean supportFloatWindow) {
        switch (type) {
            case 0:
                return new AppAction(context, packageName, activity, userId, forceOpen);
            case 1:
                return new AppInnerPageAction(context, packageName, activity, params, userId, forceOpen);
            case 2:
                return new MainLinkAction(context, url, params, false, forceOpen);
            case 3:
                return new DisappearAction(0);
            case 4:
                return new InnerPageAction(context, packageName, activity, params, userId, false);
            case 5:
                return new AppInnerPageExtAction(context, packageName, url, params, forceOpen, userId, false);
            case 20:
                return new IntentUriAction(context, packageName, url, params, userId, forceOpen);
            default:
                return new NoAction(0);
        }
    }

    /**
     * The notification's own click action; the target app is the message's app.
     */
    public static JumpAction createJumpAction(Context context, NotificationMessage2 message) {
        return createAction(context, message.getActionType(), message.getAppId(), message.getActionParams(),
                message.getActionActivity(), message.getActionUrl(), false, message.getNotifyChannel(), false);
    }

    public static JumpAction createJumpAction(Context context, NotificationMessage2 message, ButtonMessage button,
                                              boolean forceOpen) {
        return createAction(context, button.getClickActionType(), button.getActionPackageName(),
                button.getActionParameters(), button.getClickActionActivity(), button.getClickActionUrl(), forceOpen,
                message.getNotifyChannel(), false);
    }

    /**
     * The button's action, for checking whether it is available before the message shows.
     */
    public static JumpAction checkButtonAction(Context context, NotificationMessage2 message, ButtonMessage button,
                                               boolean forceOpen) {
        return createJumpAction(context, message, button, forceOpen);
    }
}
