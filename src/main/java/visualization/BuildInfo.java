/*
 * Build constants for this module: a release build with debugging off and no flavor, plus version
 * code, name and build number. The deprecated legacy package name equals the current one.
 */
package visualization;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.heytap.nearx.visulization_assist";
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = "com.heytap.nearx.visulization_assist";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10013;
    public static final String VERSION_NAME = "1.0.13";
    public static final long BUILD_NUMBER = 30388;
}
