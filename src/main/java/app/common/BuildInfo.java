/*
 * Holds build-wide constants: debug switches, package name, build type and numbers, brand and
 * channel. All of them are static final literals, so javac inlines them into readers, and changing
 * one means recompiling its callers.
 */
package app.common;

public final class BuildInfo {

    public static final boolean DEBUG = false;

    /**
     * Bound to DEBUG, so it is false here and changes whenever DEBUG does.
     */
    public static final boolean FLAG_ONE = DEBUG;
    public static final boolean FLAG_TWO = false;

    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String PACKAGE_NAME = "com.heytap.mcs.biz";
    public static final String BUILD_TYPE = "release";
    public static final long VERSION_CODE = 20123L;
    public static final String BUILD_NUMBER = "1227";
    public static final String BRAND = "oplus";
    public static final String CHANNEL = "push";


}
