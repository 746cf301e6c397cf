/*
 * Wraps a launch of a named app's activity as a JumpAction, holding the target and launch options
 * in public fields set once by the constructor. execute() and createPendingIntent() both hand
 * these fields to AppLauncher.LauncherActivityLauncher. isAvailable() first asks ActivityCheckUtil
 * whether the package's launch intent resolves to an activity. The type and failure keys come from
 * JumpConstants so callers can report results as "app" or "app_not_found".
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

import app.launch.JumpConstants.FailureKeys;
import app.launch.JumpConstants.TypeKeys;

public class AppAction implements JumpAction {

    public Context context;
    public String packageName;
    public String className;
    public int requestCode;
    public boolean forceOpen;

    public AppAction(Context context, String packageName, String className,
                     int requestCode, boolean forceOpen) {
        this.context = context;
        this.packageName = packageName;
        this.className = className;
        this.requestCode = requestCode;
        this.forceOpen = forceOpen;
    }

    @Override
    public boolean execute() {
        // The launcher's boolean result is returned unchanged, so success means whatever
        // startLauncherActivityWithFlag reports, and forceOpen and requestCode are passed through
        // as stored.
        return AppLauncher.LauncherActivityLauncher.startLauncherActivityWithFlag(
                context, packageName, className, requestCode, forceOpen);
    }

    @Override
    public boolean isAvailable() {
        if (TextUtils.isEmpty(packageName)) return false;
        // Availability checks only the package's launch intent and ignores className, so a package
        // with a launcher activity counts as available even if className names a different
        // activity.
        Intent intent = ActivityCheckUtil.getLaunchIntent(context, packageName);
        return ActivityCheckUtil.hasResolvableActivity(context, intent);
    }

    @Override
    public String getTypeKey() {
        return TypeKeys.APP_TYPE;
    }

    @Override
    public String getFailureKey() {
        return FailureKeys.APP_NOT_FOUND;
    }

    @Override
    public int getActionType() {
        // Action type 0 marks a plain app launch; the other actions here return 1, 2, 3, 5 and -1.
        return 0;
    }
    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // The parameter shadows the field, so `this.requestCode` passes the stored code and the
        // bare `requestCode` passes the caller's code, in that order.
        return AppLauncher.LauncherActivityLauncher.createLauncherPendingIntent(
                context,
                packageName,
                className,
                 this.requestCode,
                requestCode
        );
    }

    @Override
    public String getPrimaryData() {
        return packageName;
    }
}
