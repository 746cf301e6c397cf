/*
 * Turns a request map into an oaps uri and an ACTION_VIEW intent bound to the package that
 * PackageChecker finds for the map's host. It then starts that intent either as an activity or as
 * a service. Both paths first ask the package manager whether anything resolves the intent and
 * return false if nothing does. Both also log and return false on any throwable, so callers get a
 * boolean instead of an exception.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.log5.Logger2;
import app.util7.PackageChecker;

import java.util.Map;

/**
 * Opens a request as an "oaps://host/path?query" uri in the app that serves its host: as a page
 * (tryLaunch) or as a background request to its service (tryLaunchLegacy).
 */
public class DefaultLauncher implements IntentLauncher {

    /**
     * The int argument is not used.
     */
    public DefaultLauncher(int i) {
    }

    @Override
    public boolean tryLaunch(Context context, Map<String, Object> remoteMap) {
        return launch(context, remoteMap);
    }

    @Override
    public boolean tryLaunchLegacy(Context context, Map<String, Object> remoteMap) {
        Intent intent = buildIntent(context, remoteMap);
        try {
            // Succeeds only when at least one service matches and startService returns a non-null
            // component name.
            return context.getPackageManager().queryIntentServices(intent, 0).size() > 0
                    && context.startService(intent) != null;
        } catch (Throwable th) {
            Logger2.error(th);
            return false;
        }
    }

    public static boolean launch(Context context, Map<String, Object> params) {
        Intent intent = buildIntent(context, params);
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Checking for a matching activity first turns "nothing handles this uri" into false
            // instead of an exception from startActivity.
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable th) {
            Logger2.error(th);
            return false;
        }
    }

    public static Intent buildIntent(Context context, Map<String, Object> params) {
        OapsParams oapsParams = new OapsParams(params, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toUri(params)));
        intent.setPackage(PackageChecker.findPackageByType(context, oapsParams.getHost()));
        return intent;
    }

    /** Scheme, host and path form the uri; every other non-null entry goes into its query. */
    public static String toUri(Map<String, Object> params) {
        OapsParams oapsParams = new OapsParams(params, 0);
        Uri.Builder builder = new Uri.Builder().scheme(oapsParams.getScheme())
                .authority(oapsParams.getHost()).path(oapsParams.getPath());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue() != null && !OapsParams.schemeKey.equals(key)
                    && !OapsParams.hostKey.equals(key) && !OapsParams.pathKey.equals(key)) {
                builder.appendQueryParameter(key, entry.getValue().toString());
            }
        }
        return builder.build().toString();
    }
}
