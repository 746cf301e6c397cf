/*
 * Wraps a jump to a page inside an app, given by package name and page path plus an optional
 * extra-parameter string, as a JumpAction. execute() and createPendingIntent() delegate to
 * AppLauncher.InnerActivityLauncher with the stored fields. isAvailable() builds an action intent
 * from package and path and asks ActivityCheckUtil whether any activity resolves it. Results are
 * reported under the "app_inner_page" type and failure keys.
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

import app.launch.JumpConstants.FailureKeys;
import app.launch.JumpConstants.TypeKeys;

public class AppInnerPageAction implements JumpAction {

    public Context context;
    public String packageName;
    public String pagePath;
    public String extraParams;
    public int requestCode;
    public boolean forceOpen;

    public AppInnerPageAction(Context context, String packageName, String pagePath,
                              String extraParams, int requestCode, boolean forceOpen) {
        this.context = context;
        this.packageName = packageName;
        this.pagePath = pagePath;
        this.extraParams = extraParams;
        this.requestCode = requestCode;
        this.forceOpen = forceOpen;
    }

    @Override
    public boolean execute() {
        return AppLauncher.InnerActivityLauncher.startInnerActivityWithFlag(
                context, packageName, pagePath, extraParams, requestCode, forceOpen);
    }

    @Override
    public boolean isAvailable() {
        // Both package and page path must be non-empty; with either missing no intent is built and
        // the action is unavailable.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pagePath)) {
            return false;
        }
        // The probe intent uses only packageName and pagePath, so extraParams never affects
        // whether the action counts as available.
        Intent intent = ActivityCheckUtil.buildActionIntent(packageName, pagePath);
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
        // Action type 1 separates this from AppInnerPageExtAction and IntentUriAction, which share
        // its type key but return 5.
        return 1;
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // The bare `requestCode` is the caller's parameter, which shadows the field, so the stored
        // code must be read as `this.requestCode`; it goes before the caller's code here.
        return AppLauncher.InnerActivityLauncher.createInnerPendingIntent(
                context, packageName, pagePath, extraParams, this.requestCode, requestCode);
    }

    @Override
    public String getPrimaryData() {
        // Primary data is the package, not the page path, matching AppAction so callers can group
        // both by app.
        return packageName;
    }
}
