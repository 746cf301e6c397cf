/*
 * Compile-time settings for the cloud-config component: a domain key string, build type and flavor
 * labels, a debug switch, a hex-encoded key string, and an encryption switch held as a boxed
 * Boolean set to false.
 */
package app.cloudconfig;

public final class CloudConfigConstants {
    public static final String CLOUD_CONFIG_DOMAIN = "com.heytap.nearx.cloudconfig.domain";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "unspecified";
    public static final boolean DEBUG = false;
    public static final String PUBLIC_KEY_HEX = "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da";
    public static final Boolean ENCRYPT_ENABLED = false;
}
