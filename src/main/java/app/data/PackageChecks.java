/*
 * Tells whether a package is installed at or above a given version code. PackageChecker reports
 * the version, and a result of 0 counts as not installed.
 */
package app.data;

import android.content.Context;

import app.util7.PackageChecker;

public class PackageChecks {

    public final static int minVersionCode = 2000000;
    public final static int minVersionFlag = 1;

    public final static String[] defaultPaths = new String[]{
            "/dt", "/dtd", "/search", "/searchd", "/home"
    };

    public static boolean hasPackageAtLeast(Context context, String packageName, int betweenVersionCode) {
        int versionCode = PackageChecker.getPackageVersion(context, packageName);

        // A version of 0 is treated as not installed, so a threshold of 0 still returns false for
        // it.
        if (versionCode == 0)
            return false;

        // For example, with threshold minVersionCode 2000000, a package at 1999999 fails and one
        // at 2000000 passes.
        if (versionCode < betweenVersionCode)
            return false;

        return true;
    }



}
