/*
 * Tests a UID against a fixed special value and rebuilds an app UID under a given user ID.
 */
package com.heytap.mcs.utils;

public class AppUidUtils {
  public static final int SPECIAL_UID = 999;
  public static final int USER_ID_RANGE = 100000;

  public static boolean isSystemUid(int uid) {
    return SPECIAL_UID == uid;
  }

  public static int composeUid(int appUid, int userId) {
    return (userId * USER_ID_RANGE) + (appUid % USER_ID_RANGE);
  }
}
