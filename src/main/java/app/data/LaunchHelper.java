/*
 * Starts an activity or service in the package TargetAppConfig reports as installed, addressed by
 * a caller-given URI. The intent action and MIME type are stored Base64-encoded and decoded on
 * each call. Each starter resolves matching components, starts the first one through an explicit
 * copy of the intent, and returns whether anything matched.
 */
package app.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import app.util7.EncodedPackageNames;

import java.util.List;

public class LaunchHelper {

    public static boolean startLaunchActivity(Context context, String uriStr) {
        Intent intent = new Intent();
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        // Needed when the context is not an Activity, since starting an activity from other
        // contexts requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String marketPkg = TargetAppConfig.findInstalledPackage(context);
        // A null package leaves the intent unrestricted, so any app with a matching filter can
        // resolve it.
        intent.setPackage(marketPkg);
        intent.setDataAndType(Uri.parse(uriStr), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        PackageManager pm = context.getPackageManager();
        // Only the first match is used; with none, nothing is started and false is returned.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (activities != null && activities.size() > 0) {
            ActivityInfo activityInfo = activities.get(0).activityInfo;
            String activityPkg = activityInfo.packageName;
            String activityName = activityInfo.name;
            ComponentName cm = new ComponentName(activityPkg, activityName);
            // The copy keeps action, data, type, package and flags, and the component makes it
            // explicit.
            Intent ms = new Intent(intent);
            ms.setComponent(cm);
            // From an Activity the result comes back with request code 1000; other contexts get no
            // result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(ms, 1000);
            } else {
                context.startActivity(ms);
            }
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String text) {
        // True for null or zero-length text, so a lone space counts as not empty.
        return text == null || text.isEmpty();
    }

    public static boolean startLaunchService(Context context, String uriStr) {
        Intent intent = new Intent();
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        String marketPkg = TargetAppConfig.findInstalledPackage(context);
        intent.setPackage(marketPkg);
        intent.setDataAndType(Uri.parse(uriStr), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        PackageManager pm = context.getPackageManager();
        // Unlike the activity path, no new-task flag is set, since services do not use tasks.
        List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
        if (services != null && services.size() > 0) {
            ServiceInfo targetService = services.get(0).serviceInfo;
            ComponentName cm = new ComponentName(targetService.packageName, targetService.name);
            Intent ms = new Intent(intent);
            ms.setComponent(cm);
            context.startService(ms);
            return true;
        }
        return false;

    }
}
