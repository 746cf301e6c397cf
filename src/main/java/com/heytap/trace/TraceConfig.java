/*
 * Fixed build constants for the trace package: its name, debugging off, release build type.
 */
package com.heytap.trace;

public final class TraceConfig {
  public static final String packageName = "com.heytap.trace";
  public static final boolean debug = false;
  public static final String buildType = "release";
}
