/*
 * Fixed build flags for this module: a release build type with the debug and test switches off,
 * plus its package name.
 */
package welsaria.buildinfo;

public final class WelsaRiaBuildConfig {
    public static final String PACKAGE_NAME = "com.heytap.welsaria.common";
    public static final boolean DEBUG_ENABLED = false;
    public static final String BUILD_TYPE = "release";
    public static final boolean TEST_ENABLED = false;

    public WelsaRiaBuildConfig() {
    }
}
