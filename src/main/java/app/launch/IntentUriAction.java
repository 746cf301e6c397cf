/*
 * Wraps a jump whose target intent is parsed from an intent URI string together with package and
 * page path, as a JumpAction. The three constructors all end in the six-argument one, and the
 * shorter two set intentUriString to null. AppLauncher.IntentSchemeLauncher does the parsing, the
 * launch and the pending-intent creation. isAvailable() parses the same inputs and asks
 * ActivityCheckUtil whether the result resolves, treating a parse error as unavailable.
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

import java.net.URISyntaxException;

import app.launch.JumpConstants.FailureKeys;
import app.launch.JumpConstants.TypeKeys;
import app.log.McsLog;

public class IntentUriAction implements JumpAction {
    public Context context;
    public String packageName;
    public String pagePath;
    public int requestCode;
    public boolean forceOpen;
    public String intentUriString;


    /**
     * Delegates with a null intentUriString and forceOpen false, so only package, path and request
     * code take effect.
     */
    public IntentUriAction(Context context, String packageName, String pagePath,
                           int requestCode) {
        this(context, packageName, pagePath, null, requestCode, false);
    }
    /**
     * Same as the four-argument form, but keeps the given forceOpen; intentUriString is still
     * null.
     */
    public IntentUriAction(Context context, String packageName, String pagePath,
                           int requestCode, boolean forceOpen) {
        this(context, packageName, pagePath, null, requestCode, forceOpen);
    }

    public IntentUriAction(Context context, String packageName, String pagePath, String intentUriString,
                           int requestCode, boolean forceOpen) {
        this.context = context;
        this.packageName = packageName;
        this.pagePath = pagePath;
        this.requestCode = requestCode;
        this.forceOpen = forceOpen;
        this.intentUriString = intentUriString;
    }

    @Override
    public boolean execute() {
        return AppLauncher.IntentSchemeLauncher.startIntentSchemeFull(
                context, packageName, pagePath, intentUriString, requestCode, forceOpen);
    }

    @Override
    public boolean isAvailable() {
        // The try covers the parse below, so a bad URI becomes a false result here rather than an
        // exception for the caller.
        try {
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pagePath)) {
                return false;
            }
            // The intent is rebuilt from the same three inputs execute() uses, so the check and
            // the launch see the same parsed target; a null intentUriString is passed on as is.
            Intent intent = AppLauncher.IntentSchemeLauncher.parseIntentScheme(packageName, pagePath, intentUriString);
            return ActivityCheckUtil.hasResolvableActivity(context, intent);
        } catch (URISyntaxException e) {
            // Logging runs only when McsLog is enabled, so the message string is not built
            // otherwise; the failure still returns false.
            if (McsLog.isLogEnabled()) McsLog.d("com.example.push---", "check fail" + e.getMessage());
            return false;
        }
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
        // Returns 5, the same value AppInnerPageExtAction returns, and the type key matches too.
        return 5;
    }
    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // The stored code (`this.requestCode`, since the parameter shadows it) goes before the
        // caller's code, as in AppAction.
        return AppLauncher.IntentSchemeLauncher.createIntentSchemePendingIntent(
                context,
                packageName,
                pagePath,
                intentUriString,
                this.requestCode,
                requestCode
        );
    }

    @Override
    public String getPrimaryData() {
        return packageName;
    }
}
