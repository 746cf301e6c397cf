package welsaria;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.heytap.onepush";

    public static final String BUILD_TYPE = "release";

    public static final String BUILD_TIME = "UTC+8 2025-12-26 16:25:15";

    public static final String GIT_HASH = "01cb1e8";

    public static final boolean IS_RELEASE = false;
}
