/*
 * Holds the app_name string resource id as a mutable static int.
 */
package com.heytap.trace;

public final class TraceResources {
  public static final class StringRes{
      public static int app_name = 2131689503;
  }
}
