/*
 * Resolves a target given as an activity name or URL by trying a fixed sequence of jump action
 * types and returning the first whose availability check passes. The target is the activity when
 * non-empty, otherwise the URL. An http prefix tries a web action first and an intent prefix an
 * intent-URI action. Then an explicit activity is tried, a plain app launch only when the target
 * is empty, an implicit intent, and finally a deep link. start calls smartStart with the
 * constructor's stored values.
 */
package app.launch3;

import android.content.Context;
import android.text.TextUtils;

import app.data.StringConcatUtil;
import app.launch.ActivityAction;
import app.launch.AppAction;
import app.launch.DeepLinkAction;
import app.launch.ImplicitIntentAction;
import app.launch.IntentUriAction;
import app.launch.JumpAction;
import app.launch.WebUrlAction;
import app.log.McsLog;

public class SmartStartAction extends LaunchAction {
    public String actionActivity;
    public String actionUrl;
    public String appPackage;
    public Context context;
    public boolean newTask;
    public String params;
    public int requestCode;

    public SmartStartAction(Context context, String appPackage, String actionActivity, String actionUrl, String params, int requestCode, boolean newTask) {
        super(0);
        this.context = context;
        this.appPackage = appPackage;
        this.actionActivity = actionActivity;
        this.actionUrl = actionUrl;
        this.params = params;
        this.requestCode = requestCode;
        this.newTask = newTask;
    }

    /**
     * Tries the known jump actions one after another and returns the first one that is available,
     * or null if none is.
     */
    public static JumpAction smartStart(Context context, String appPackage, String actionActivity, String actionUrl, String params, int requestCode, boolean newTask) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(StringConcatUtil.newBuilder("smartStart start:appPackage=", appPackage, " ,params=", params, " ,actionActivity=")
                    .append(actionActivity).append(" ,actionUrl=").append(actionUrl).toString());
        }
        // The last action created is logged however the method ends
        JumpAction action = null;
        try {
            // With an empty activity and a URL starting with http the target is that URL; a
            // non-empty activity wins even when a URL is also set.
            String target = TextUtils.isEmpty(actionActivity) ? actionUrl : actionActivity;
            // startsWith is case-sensitive, so a target beginning with HTTP skips the web action;
            // https URLs do match this prefix.
            if (target != null && target.startsWith("http")) {
                action = new WebUrlAction(context, target, params, false, newTask);
                if (isStarted(action)) {
                    return action;
                }
            }
            if (target != null && target.startsWith("intent")) {
                action = new IntentUriAction(context, appPackage, target, null, requestCode, newTask);
                if (isStarted(action)) {
                    return action;
                }
            }
            // Runs for every target, including null and http or intent strings whose specialised
            // action was unavailable.
            action = new ActivityAction(context, appPackage, target, params, false, requestCode, newTask);
            if (isStarted(action)) {
                return action;
            }
            // The plain app launch is tried only when neither activity nor URL is given; otherwise
            // an unavailable explicit activity moves straight on to the implicit intent.
            if (TextUtils.isEmpty(target)) {
                action = new AppAction(context, appPackage, params, requestCode, newTask);
                if (isStarted(action)) {
                    return action;
                }
            }
            action = new ImplicitIntentAction(context, appPackage, target, params, requestCode, newTask);
            if (isStarted(action)) {
                return action;
            }
            action = new DeepLinkAction(context, appPackage, target, params, requestCode, newTask);
            if (isStarted(action)) {
                return action;
            }
            // action still holds the unavailable DeepLinkAction here, so the end log shows it even
            // though null is returned.
            return null;
        } catch (Exception e) {
            // An exception from any constructor or availability check gives null, and the end log
            // shows whichever action was last assigned before the throw.
            McsLog.error(e.getMessage());
            return null;
        } finally {
            // The finally block also runs after each early return, so the end log names the action
            // actually returned.
            if (McsLog.logEnabled) {
                McsLog.debug("smartStart end ,  startSuccess : " + action);
            }
        }
    }

    public static boolean isStarted(JumpAction app) {
        // Null-safe availability test applied to each candidate in smartStart.
        return app != null && app.isAvailable();
    }

    @Override // app.launch3.LaunchAction
    public JumpAction start() {
        return smartStart(this.context, this.appPackage, this.actionActivity, this.actionUrl, this.params, this.requestCode, this.newTask);
    }

    @Override // app.launch3.LaunchAction
    public int getActionType() {
        return 9;
    }
}
