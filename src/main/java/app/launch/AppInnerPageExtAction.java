/*
 * Wraps a jump to an in-app page that is opened through AppLauncher.SchemeLauncher, adding a
 * needRetry flag to the package, path and extras of AppInnerPageAction. Availability is probed
 * with a view intent built from package and path rather than an action intent. It shares the
 * "app_inner_page" type and failure keys with AppInnerPageAction and IntentUriAction, so only
 * getActionType(), which returns 5, tells it apart from the first.
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

import app.launch.JumpConstants.FailureKeys;
import app.launch.JumpConstants.TypeKeys;

public class AppInnerPageExtAction implements JumpAction {

    public Context context;
    public String packageName;
    public String pagePath;
    public String extraParams;
    public boolean forceOpen;
    public int requestCode;
    public boolean needRetry;

    public AppInnerPageExtAction(Context context, String packageName, String pagePath,
                                 String extraParams, boolean forceOpen, int requestCode, boolean needRetry) {
        this.context = context;
        this.packageName = packageName;
        this.pagePath = pagePath;
        this.extraParams = extraParams;
        this.forceOpen = forceOpen;
        this.requestCode = requestCode;
        this.needRetry = needRetry;
    }

    @Override
    public boolean execute() {
        // needRetry is passed only here; createPendingIntent does not receive it, so a pending
        // intent built by this action carries no retry setting.
        return AppLauncher.SchemeLauncher.startSchemeIntentFull(
                context, packageName, pagePath, extraParams, forceOpen, requestCode, needRetry);
    }

    @Override
    public boolean isAvailable() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pagePath)) {
            return false;
        }
        // buildViewIntent is used where AppInnerPageAction uses buildActionIntent, so the same
        // package and path can be available to one action and not the other.
        Intent intent = ActivityCheckUtil.buildViewIntent(packageName, pagePath);
        return ActivityCheckUtil.hasResolvableActivity(context, intent);
    }

    @Override
    public String getTypeKey() {
        return TypeKeys.APP_INNER_PAGE_TYPE;
    }

    @Override
    public String getFailureKey() {
        return FailureKeys.APP_INNER_PAGE_NOT_FOUND;
    }

    @Override
    public int getActionType() {
        // Type 5 is also returned by IntentUriAction, so a caller needs the concrete class to
        // separate the two.
        return 5;
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // The caller's code, the parameter, comes before the stored `this.requestCode` here, the
        // reverse of the order the other actions use with their launchers.
        return AppLauncher.SchemeLauncher.createSchemePendingIntent(
                context, packageName, pagePath, extraParams, forceOpen, requestCode, this.requestCode);
    }

    @Override
    public String getPrimaryData() {
        return packageName;
    }
}
