/*
 * Fixed build settings: debug flag off, release build type, version name, build number, version
 * code, a key string and a package name.
 */
package cache;

public final class AppConfig {
    public static final boolean debug = false;
    public static final String commonPackage = "com.heytap.common";
    public static final String buildType = "release";
    public static final String versionName = "3.12.12.340";
    public static final String buildNumber = "1394";
    public static final long versionCode = 20214;
    public static final String secretKey = "YOUR_SECRET_KEY";
}
