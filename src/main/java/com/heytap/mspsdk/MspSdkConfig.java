/*
 * Build constants for the SDK: a release build with debug off, version code 2000114 and version
 * name 2.0.1.14.
 */
package com.heytap.mspsdk;

public final class MspSdkConfig {
  public static final boolean DEBUG = false;

  public static final String PACKAGE_NAME = "com.heytap.mspsdk";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 2000114;

  public static final String VERSION_NAME = "2.0.1.14";
}
