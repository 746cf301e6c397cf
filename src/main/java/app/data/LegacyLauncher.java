package app.data;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

/**
 * The market below version 5100: requests go to its launch activity or service, and the paths it
 * serves depend on its version.
 */
public class LegacyLauncher {

    /** Mode 0 opens the page, any other mode sends the request to the service. */
    public static boolean launch(Context context, Map<String, Object> params, int mode) {
        String uri = DefaultLauncher.toUri(params);
        return mode == 0 ? LaunchHelper.startLaunchActivity(context, uri)
                : LaunchHelper.startLaunchService(context, uri);
    }

    /** Whether the installed market serves the path. */
    public static boolean launch(Context context, String path) {
        String[] paths = TargetAppConfig.hasVersionAtLeast(context, TargetAppConfig.versionCode4600)
                ? TargetAppConfig.pathsWithWeb
                : TargetAppConfig.hasVersionAtLeast(context, TargetAppConfig.versionCode4550)
                ? TargetAppConfig.pathsWithPredown
                : TargetAppConfig.hasVersionAtLeast(context, TargetAppConfig.versionCode390)
                ? TargetAppConfig.basePaths : new String[0];
        return Arrays.asList(paths).contains(path);
    }
}
