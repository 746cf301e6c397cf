package app.build;

/**
 * Build specific configuration values.
 */
public final class BuildInfo {
    /**
     * The build type.
     */
    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    /**
     * The name of this application build.
     */
    public static final String VERSION_NAME = "1.0.13";

    /**
     * The version code for this application build.
     */
    public static final int VERSION_CODE = 10013;

    /**
     * Whether this is a debug build.
     */
    public static final boolean DEBUG = false;

    public static final long BUILD_TIMESTAMP = 30388L;

    public static final String EXCEPTION_PACKAGE = "com.heytap.nearx.track.exception";

    /**
     * Deprecated alias that holds the same string as EXCEPTION_PACKAGE, so reading either name
     * gives the same value.
     */
    @Deprecated
    public static final String LEGACY_EXCEPTION_PACKAGE = EXCEPTION_PACKAGE;

}
