/*
 * Wraps opening a URL through AppLauncher.BrowserLauncher as a JumpAction, carrying a referrer, a
 * fallback flag and a forceOpen flag. isAvailable() parses the URL and asks ActivityCheckUtil
 * whether a browsable intent for it resolves to any activity. It reports under the "browser_h5"
 * type key and "main_link_failed" failure key, and has no package, so its primary data is empty.
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

import app.launch.JumpConstants.FailureKeys;
import app.launch.JumpConstants.TypeKeys;

public class MainLinkAction implements JumpAction {

    public Context context;
    public String url;
    public String referrer;
    public boolean allowFallback;
    public boolean forceOpen;

    public MainLinkAction(Context context, String url, String referrer,
                           boolean allowFallback, boolean forceOpen) {
        this.context = context;
        this.url = url;
        this.referrer = referrer;
        this.allowFallback = allowFallback;
        this.forceOpen = forceOpen;
    }

    @Override
    public boolean execute() {
        return AppLauncher.BrowserLauncher.startBrowserWithFlags(
                context, url, referrer, allowFallback, forceOpen);
    }

    @Override
    public boolean isAvailable() {
        if (TextUtils.isEmpty(url)) return false;
        // An empty or null URL is already rejected above; any other string is passed to Uri.parse
        // and only resolution decides availability.
        Intent intent = ActivityCheckUtil.buildBrowsableIntent(Uri.parse(url));
        return ActivityCheckUtil.hasResolvableActivity(context, intent);
    }

    @Override
    public String getTypeKey() {
        return TypeKeys.BROWSER_H5_TYPE;
    }

    @Override
    public String getFailureKey() {
        return FailureKeys.MAIN_LINK_FAILED;
    }

    @Override
    public int getActionType() {
        // Type 2 marks a browser link.
        return 2;
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // Only the caller's requestCode is used; this action stores no request code and drops
        // forceOpen when building the pending intent.
        return AppLauncher.BrowserLauncher.startBrowserPendingIntent(
                context, url, referrer, allowFallback, requestCode);
    }

    @Override
    public String getPrimaryData() {
        // Returns an empty string because no package is targeted; callers grouping by package get
        // no key from this action.
        return "";
    }
}
