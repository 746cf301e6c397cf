package app.data;

import android.content.Context;

import app.util7.EncodedPackageNames;
import app.util7.PackageChecker;

import java.util.Arrays;

/**
 * The game center without the provider: it serves the basic pages while it is installed.
 */
public class GameCenterChecker {

    public static boolean launch(Context context, String path) {
        return PackageChecker.isPackageEnabled(context, EncodedPackageNames.getGcPackage())
                && Arrays.asList(TargetAppConfig.basePaths).contains(path);
    }
}
