/*
 * Checks whether a push action could open an activity. An action type code selects how an Intent
 * is built from the package, the activity or action string and the URL, and that Intent is then
 * resolved against installed activities through the package manager. The builders do no checks
 * themselves; the result is true only when a non-null Intent matches at least one activity.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.launch.AppLauncher;
import app.log.McsLog;

import java.util.List;

public class ActivityCheckUtil {
    /**
     * Returns false early for an empty package, or for any non-zero type whose activity and URL
     * are both empty; an unknown type leaves the Intent null, which also yields false.
     */
    public static boolean isActivityAvailable(Context context, String pacakgeName, int actionType,
                                              String actionActivity, String actionUrl) {
        Intent checkIntent = null;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("ActivityCheckActionUtil", "checkActivityIsAvailable pacakgeName:" + pacakgeName
                    + " actionType: " + actionType + " actionActivity:" + actionActivity + " actionUrl:" + actionUrl);
        }

        if (TextUtils.isEmpty(pacakgeName)) {
            return false;
        }
        if (actionType != 0) {
            if (TextUtils.isEmpty(actionActivity) && TextUtils.isEmpty(actionUrl)) {
                return false;
            }
        }

        switch (actionType) {
            // 打开应用
            case 0:
                // Type 0 needs neither activity nor URL; a package without a launcher entry gives
                // a null Intent and so false.
                checkIntent = getLaunchIntent(context, pacakgeName);
                break;
            // 按 action 打开
            case 1:
                // For this type the actionActivity argument is used as the Intent action string.
                checkIntent = buildActionIntent(pacakgeName, actionActivity);
                break;
            // 以浏览器方式打开链接
            case 2:
                // An empty URL leaves the Intent null, so the check fails.
                if (!TextUtils.isEmpty(actionUrl)) {
                    checkIntent = buildBrowsableIntent(Uri.parse(actionUrl));
                }
                break;
            // 按 Activity 类名打开
            case 4:
                checkIntent = buildComponentIntent(pacakgeName, actionActivity);
                break;
            // 在指定包内打开链接
            case 5:
                checkIntent = buildViewIntent(pacakgeName, actionUrl);
                break;
            // 自定义 URI
            case 31:
                // 只有包名与 URI 匹配时，才做打开动作。
                if (!AppLauncher.isUriHandledByPackage(context, pacakgeName, actionUrl)) {
                    McsLog.debug("checkActivityIsAvailable checkUriPackage false");
                    return false;
                }
                // Reached only after the package check above has passed for this URI.
                checkIntent = (AppLauncher.getUriIntent(pacakgeName, actionUrl));
                break;
            default:
                break;
        }
        return hasResolvableActivity(context, checkIntent);
    }

    /**
     * Queries with no flags; a null Intent fails without a query, and a null or empty result list
     * both mean nothing can handle it.
     */
    public static boolean hasResolvableActivity(Context context, Intent checkIntent) {
        if (checkIntent == null) {
            return false;
        }
        PackageManager pkgManager = context.getPackageManager();
        List<ResolveInfo> list = pkgManager.queryIntentActivities(checkIntent, 0);
        if (list == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("checkResolveActivity list size : 0");
            }

            return false;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.errorWithLineTag("checkResolveActivity list size : " + list.size());
        }
        return !list.isEmpty();
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * An implicit VIEW Intent that must carry the BROWSABLE category, so only activities accepting
     * links from a browser match; no package limit is set.
     */
    public static Intent buildBrowsableIntent(Uri dataUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, dataUri);
        intent.setComponent(null);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    public static Intent buildActionIntent(String pkg, String action) {
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setAction(action);
        return intent;
    }

    public static Intent buildViewIntent(String pkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkg);
        return intent;
    }

    /**
     * Names both package and class, so it resolves only if that exact activity exists in that
     * package.
     */
    public static Intent buildComponentIntent(String pkg, String activity) {
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setClassName(pkg, activity);
        return intent;
    }
}
