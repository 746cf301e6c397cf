/*
 * Holds the package names, path sets and version codes for the target app. findInstalledPackage
 * picks the first enabled package of two candidates, and the version checks compare installed
 * version codes with a threshold, with 0 meaning not installed.
 */
package app.data;

import android.content.Context;

import app.util7.PackageChecker;
import app.util7.EncodedPackageNames;

public class TargetAppConfig {

    /**
     * Decoded once, when the class is first loaded, and reused by findInstalledPackage.
     */
    public static final String primaryPackage = EncodedPackageNames.decodeBase64("Y29tLmhleXRhcC5tYXJrZXQ=");

    public static final String[] basePaths = new String[]{
        "/dt", "/dtd", "/search", "/searchd", "/home"
    };

    /**
     * Each path set is the previous one plus one more entry: basePaths, then "/predown", then
     * "/web".
     */
    public static final String[] pathsWithPredown = new String[]{
        "/dt", "/dtd", "/search", "/searchd", "/home", "/predown"
    };

    public static final String[] pathsWithWeb = new String[]{
        "/dt", "/dtd", "/search", "/searchd", "/home", "/predown", "/web"
    };

    public static final int versionCode5100 = 5100;

    public static final int versionCode4600 =
        4600;

    public static final int versionCode4550 = 4550;

    public static final int versionCode390 = 390;

    /** Returns the first enabled package of the two candidates, or null. */
    public static String findInstalledPackage(Context context) {
        String packageName = primaryPackage;
        // The primary package wins whenever it is enabled; the second candidate is decoded and
        // checked only if it is not.
        if (PackageChecker.isPackageEnabled(context, packageName)) {
            return packageName;
        }
        packageName = EncodedPackageNames.decodeBase64("Y29tLm9wcG8ubWFya2V0");
        if (PackageChecker.isPackageEnabled(context, packageName)) {
            return packageName;
        }
        // null means neither candidate is enabled, so callers must check before using the name.
        return null;
    }

    public static boolean hasVersionAtLeast(Context context, int betweenVersionCode) {
        // This checks the default package's version as reported by PackageChecker rather than a
        // named package; a version of 0 is treated as not installed.
        int versionCode = PackageChecker.getDefaultPackageVersion(context);

        if (versionCode == 0)
            return false;

        // For example, with versionCode4600 as the threshold, an installed 4550 fails and 5100
        // passes.
        if (versionCode < betweenVersionCode)
            return false;

        return true;
    }

    public static boolean hasPackageAtLeast(Context context, String packageName, int betweenVersionCode) {
        // Same rule as hasVersionAtLeast, but for a package named by the caller: 0 or any version
        // below the threshold gives false.
        int versionCode = PackageChecker.getPackageVersion(context, packageName);

        if (versionCode == 0)
            return false;

        if (versionCode < betweenVersionCode)
            return false;

        return true;
    }
}
