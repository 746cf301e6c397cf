/*
 * Finds the game center's installed APK path, parses that file's manifest meta-data, and returns
 * "oaps_version" as a float. It gives -1 when any step yields nothing or fails.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.log5.Logger2;
import app.util7.EncodedPackageNames;

/**
 * Reads "oaps_version" from the game center's own APK file, for when its installed meta-data gives
 * none.
 */
public class VersionFallback {

    public static float readVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String apk = pm.getApplicationInfo(EncodedPackageNames.getGcPackage(), 0).sourceDir;
            PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
            // The archive info and its application info may each be missing, so both are checked
            // before meta-data is read.
            Bundle metaData = info == null || info.applicationInfo == null ? null : info.applicationInfo.metaData;
            Object version = metaData == null ? null : metaData.get("oaps_version");
            if (version != null) {
                // Goes through the string form, so 2 or "2.0" both give 2.0. A non-numeric value
                // throws, is logged, and ends in -1.
                return Float.parseFloat(version.toString());
            }
        } catch (Throwable th) {
            Logger2.logError(th);
        }
        return -1;
    }
}
