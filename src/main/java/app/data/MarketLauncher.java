/*
 * Builds an intent from an action, package and MIME type that are Base64-decoded at runtime, with
 * the caller's string parsed as its data URI. It then asks the package manager for matching
 * components and starts the first match through an explicit copy of the intent. Both launch
 * methods build the same intent; one starts an activity and the other a service, and each returns
 * whether anything was started.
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
    public static boolean launchMarketActivity(Context context, String str) {
        Intent intent = new Intent();
        // The action, package and type strings are decoded again on every call.
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        intent.setFlags(268435456);
        intent.setPackage(EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"));
        intent.setDataAndType(Uri.parse(str), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        // Only the first resolved entry is used; a null or empty result returns false and nothing
        // is started.
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 32);
        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
            ActivityInfo activityInfo = queryIntentActivities.get(0).activityInfo;
            String str2 = activityInfo.packageName;
            String str3 = activityInfo.name;
            ComponentName componentName = new ComponentName(str2, str3);
            // The copy keeps the action, flags, package and data, and naming the resolved
            // component makes it explicit.
            Intent intent2 = new Intent(intent);
            intent2.setComponent(componentName);
            // An Activity caller gets a result callback under request code 1000; any other context
            // starts without one.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent2, 1000);
            } else {
                context.startActivity(intent2);
            }
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String str) {
        // Returns true for null as well as for an empty string; a whitespace-only string counts as
        // non-empty.
        return str == null || str.isEmpty();
    }

    public static boolean launchMarketService(Context context, String str) {
        Intent intent = new Intent();
        intent.setAction(EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI"));
        intent.setPackage(EncodedPackageNames.decodeBase64("Y29tLm9uZXBsdXMubWFya2V0"));
        intent.setDataAndType(Uri.parse(str), EncodedPackageNames.decodeBase64("b3Bwby9sYXVuY2g="));
        // Unlike the activity path, no flags are set, and the match is started with startService.
        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 32);
        if (queryIntentServices != null && queryIntentServices.size() > 0) {
            ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
            String str2 = serviceInfo.packageName;
            String str3 = serviceInfo.name;
            ComponentName componentName = new ComponentName(str2, str3);
            Intent intent2 = new Intent(intent);
            intent2.setComponent(componentName);
            context.startService(intent2);
            return true;
        }
        return false;
    }
}
