/*
 * Wraps a target package and URI as a JumpAction, passing the checks and launches to
 * AppLauncher.UriIntentLauncher and ActivityCheckUtil. The constructors fill the public fields,
 * and isAvailable, createPendingIntent and execute read them at each call. Nothing here makes
 * callers run isAvailable before launching.
 */
package app.launch3;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import app.launch.JumpAction;

import app.launch.AppLauncher;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.utils.ActivityCheckUtil;

import app.log.McsLog;

public class InnerPageAction implements JumpAction {
    /**
     * These fields are public and mutable, so a change after construction affects every later
     * check or launch.
     */
    public String appPackage;
    public Context context;
    public int flags;
    public boolean newTask;
    public String uri;

    /**
     * Sets newTask to false, so execute passes false unless the five-argument constructor is used.
     */
    public InnerPageAction(Context context, String appPackage, String uri, int flags) {
        this(context, appPackage, uri, flags, false);
    }

    public InnerPageAction(Context context, String appPackage, String uri, int flags, boolean newTask) {
        this.context = context;
        this.appPackage = appPackage;
        this.uri = uri;
        this.flags = flags;
        this.newTask = newTask;
    }

    @Override // app.launch.JumpAction
    public String getTypeKey() {
        return "app_inner_page";
    }

    @Override // app.launch.JumpAction
    public String getFailureKey() {
        return "uri_target_not_found";
    }

    @Override // app.launch.JumpAction
    public String getPrimaryData() {
        return this.appPackage;
    }

    @Override // app.launch.JumpAction
    public boolean isAvailable() {
        boolean available = false;
        try {
            // An empty or null uri short-circuits here, so the package check and intent parsing
            // never run and the result stays false.
            if (!TextUtils.isEmpty(this.uri) && AppLauncher.isUriHandledByPackage(this.context, this.appPackage, this.uri)) {
                if (ActivityCheckUtil.hasResolvableActivity(this.context, AppLauncher.UriIntentLauncher.parseUriIntent(this.appPackage, this.uri))) {
                    available = true;
                }
            }
            return available;
        } catch (Exception e) {
            // Any exception from the checks gives false; it is logged only when logging is
            // enabled.
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("check fail"), "com.example.msgsvc---");
            }
            return false;
        }
    }

    @Override // app.launch.JumpAction
    public PendingIntent createPendingIntent(int requestCode) {
        return AppLauncher.UriIntentLauncher.createUriPendingIntent(this.context, this.appPackage, this.uri, this.flags, requestCode);
    }

    @Override // app.launch.JumpAction
    public boolean execute() {
        return AppLauncher.UriIntentLauncher.startUriIntentWithFlags(this.context, this.appPackage, this.uri, this.flags, this.newTask);
    }

    @Override // app.launch.JumpAction
    public int getActionType() {
        return 31;
    }
}
