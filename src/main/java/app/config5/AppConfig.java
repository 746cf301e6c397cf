/*
 * Compile-time build constants: debugging disabled, a release build type, and the application
 * package name.
 */
package app.config5;

public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.example.msp.comm";

    public static final String BUILD_TYPE = "release";

}
