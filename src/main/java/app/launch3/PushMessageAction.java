/*
 * Chooses the jump for a notification message and records in launchType and failReason which kind
 * of target was taken. launch tries candidates in order: the button's jump from
 * LaunchActionFactory, a plain app launch of the button's package, the message's own jump, then a
 * plain app launch of the message's package, and returns the first that reports available. start
 * feeds it the values given to the constructor. launchType and failReason change only when a
 * candidate is returned, so after a null result they keep their earlier values (initially empty
 * and null).
 */
package app.launch3;

import android.content.Context;

import app.launch.AppAction;
import app.launch.JumpAction;

import app.push.notify.ButtonJumpResolver;

import com.heytap.mcs.taldalor.model.message.ButtonJumpInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

public class PushMessageAction extends LaunchAction {
    public boolean allowSmart;
    public Context context;
    public String failReason;
    public NotificationMessage2 message;
    public String launchType = "";
    public boolean skipCheck;

    /**
     * Returns true here; as a public non-final method, a subclass can override it to skip both
     * message-level candidates.
     */
    public boolean canHandle(NotificationMessage2 message) {
        return true;
    }

    public PushMessageAction(Context context, NotificationMessage2 message, boolean allowSmart) {
        this(context, message, allowSmart, false);
    }

    public PushMessageAction(Context context, NotificationMessage2 message, boolean allowSmart, boolean skipCheck) {
        super(0);
        this.context = context;
        this.message = message;
        this.allowSmart = allowSmart;
        this.skipCheck = skipCheck;
    }

    @Override // app.launch3.LaunchAction
    public String getTypeKey() {
        return this.launchType;
    }

    @Override // app.launch3.LaunchAction
    public String getFailureKey() {
        return this.failReason;
    }

    @Override // app.launch3.LaunchAction
    public String getPrimaryData() {
        return getAction().getPrimaryData();
    }

    @Override // app.launch3.LaunchAction
    public JumpAction start() {
        return launch(this.context, this.message, this.allowSmart, this.skipCheck);
    }

    public final JumpAction launch(Context context, NotificationMessage2 message, boolean allowSmart, boolean skipCheck) {
        if (message == null) {
            return null;
        }
        ButtonJumpInfo jumpInfo = message.getButtonJumpInfo();
        // This button-derived request code is reused by the last app-launch fallback, whereas the
        // message's own factory jump uses message.getRequestCode().
        int requestCode = ButtonJumpResolver.getRequestCode(message, jumpInfo);
        // The button's own jump target is tried before the message's one
        if (jumpInfo != null) {
            JumpAction action = LaunchActionFactory.create(context, jumpInfo.getJumpType(), jumpInfo.getPackageName(), jumpInfo.getActivity(),
                    jumpInfo.getUrl(), jumpInfo.getParams(), allowSmart, requestCode, skipCheck);
            if (action != null && action.isAvailable()) {
                this.failReason = "";
                // Only an action type of exactly 1 gets the inner-page label; any other type, such
                // as 31, is recorded as third_app.
                if (1 == action.getActionType()) {
                    this.launchType = "third_app_inner_page";
                } else {
                    this.launchType = "third_app";
                }
                return action;
            }
            // Falls back to opening the button's package itself, with null as its third argument.
            AppAction appAction = new AppAction(context, jumpInfo.getPackageName(), null, requestCode, skipCheck);
            if (appAction.isAvailable()) {
                this.launchType = "third_app";
                this.failReason = "";
                return appAction;
            }
        }
        if (canHandle(this.message)) {
            JumpAction action = LaunchActionFactory.create(context, message.getJumpType(), message.getAppPackage(), message.getActivity(),
                    message.getUrl(), message.getParams(), allowSmart, message.getRequestCode(), skipCheck);
            if (action != null && action.isAvailable()) {
                // Unlike the button path, both labels come from the chosen action, so failReason
                // can be non-empty even though a jump was found.
                this.launchType = action.getTypeKey();
                this.failReason = action.getFailureKey();
                return action;
            }
            AppAction appAction = new AppAction(context, message.getAppPackage(), "", requestCode, skipCheck);
            if (appAction.isAvailable()) {
                this.launchType = "app";
                // failReason records app_not_found even though an app action is returned.
                this.failReason = "app_not_found";
                return appAction;
            }
        }
        // Reached when neither path yields an available action, or when canHandle refuses the
        // message-level path.
        return null;
    }
}
