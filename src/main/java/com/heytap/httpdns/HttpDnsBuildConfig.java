/*
 * Publishes fixed build constants: a debug flag that is off, the build type, the version name and
 * the application id.
 */
package com.heytap.httpdns;

public final class HttpDnsBuildConfig {
    public static final boolean debug = false;
    public static final String buildType = "release";
    public static final String versionName = "3.12.12.340";
    public static final String applicationId = "com.heytap.httpdns";
}
