/*
 * Launches a market app's component through an intent whose action, target package and MIME type
 * are decoded from Base64 strings, with the caller's URI as data. The package manager resolves
 * matching components, and the first match is started explicitly, either as an activity or as a
 * service. isNullOrEmpty is a standalone helper.
 */
package app.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import app.util7.EncodedPackageNames;

import java.util.List;

public class MarketLauncher {
    public static boolean launchMarketActivity(Context context, String uri) {
        Intent intent = new Intent();
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK in order to
        // start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"));
        intent.setDataAndType(Uri.parse(uri), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        // An empty or null result makes the method return false without starting anything;
        // otherwise only the first entry is used.
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 32);
        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
            ActivityInfo activityInfo = queryIntentActivities.get(0).activityInfo;
            String packageName = activityInfo.packageName;
            String className = activityInfo.name;
            ComponentName componentName = new ComponentName(packageName, className);
            // The copy keeps the action, flags, package, data and type, and adds an explicit
            // component so the start reaches exactly the resolved class.
            Intent componentIntent = new Intent(intent);
            componentIntent.setComponent(componentName);
            // From an Activity, request code 1000 routes the result back to that activity's
            // onActivityResult; other contexts start it with no result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(componentIntent, 1000);
            } else {
                context.startActivity(componentIntent);
            }
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String text) {
        // Whitespace-only text such as " " returns false.
        return text == null || text.isEmpty();
    }

    public static boolean launchMarketService(Context context, String uri) {
        Intent intent = new Intent();
        // Unlike the activity path, no new-task flag is set, because starting a service does not
        // create a task.
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        intent.setPackage(EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"));
        intent.setDataAndType(Uri.parse(uri), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 32);
        if (queryIntentServices != null && queryIntentServices.size() > 0) {
            ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
            String packageName = serviceInfo.packageName;
            String className = serviceInfo.name;
            ComponentName componentName = new ComponentName(packageName, className);
            Intent componentIntent = new Intent(intent);
            componentIntent.setComponent(componentName);
            // The return value of startService is ignored, so true only means a service resolved.
            context.startService(componentIntent);
            return true;
        }
        return false;
    }
}
