/*
 * Wraps DeviceIdUtil to read device identifiers and keeps guid, duid and ouid in static caches.
 * Each fetch first calls isSupported, which runs DeviceIdUtil.prepare and then asks
 * DeviceIdUtil.isSupported; an exception during the fetch yields null. The get methods return the
 * cached value when it is non-empty and otherwise fetch and store it. The update methods overwrite
 * the cache unconditionally. initOpenId refreshes all three caches before it calls
 * DeviceIdUtil.init.
 */
package app.openid;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;

import app.log.McsLog;

import openidsdk.DeviceIdUtil;

@SuppressWarnings("ALL")
public class OpenIdHelper {

  public static final String TAG = "c";
  public static final String OPENID_TOGGLE_KEY = "openid_toggle";
  /**
   * Secure-settings URI for the openid_toggle key, built once at class load and returned by
   * getToggleUri so callers can observe it.
   */
  public static final Uri TOGGLE_URI = Settings.Secure.getUriFor("openid_toggle");
  /**
   * Caches start empty. A fetch that returns null stores null, and isNotEmpty treats null like
   * empty, so the next get call asks DeviceIdUtil again.
   */
  public static String guid = "";
  public static String ouid = "";
  public static String duid = "";

  public OpenIdHelper() {
  }

  /**
   * vaid and aaid are not cached: each call prepares and queries DeviceIdUtil again, and returns
   * null when it is unsupported or throws.
   */
  public static String getVaid(Context paramContext) {
    try {
      if (isSupported(paramContext)) {
        return DeviceIdUtil.getVaid(paramContext);
      }
    } catch (Exception localException) {
    }
    return null;
  }

  public static String getAaid(Context paramContext) {
    try {
      if (isSupported(paramContext)) {
        return DeviceIdUtil.getAaid(paramContext);
      }
    } catch (Exception localException) {
    }
    return null;
  }

  public static String getDuid(Context paramContext) {
    // Example: on the first call the cache is empty, so the value is fetched and stored. A second
    // call returns the stored value without touching DeviceIdUtil, until updateDuid or initOpenId
    // replaces it.
    if (isNotEmpty(duid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getDUID() from cache :"), duid, TAG);
      }
      return duid;
    }
    duid = fetchDuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getDUID() from SDK : "), duid, TAG);
    }
    return duid;
  }

  /**
   * Null when unsupported or when DeviceIdUtil throws. Exceptions are swallowed, so callers only
   * see a string or null.
   */
  public static String fetchDuid(Context paramContext) {
    String str = null;
    try {
      if (isSupported(paramContext)) {
        str = DeviceIdUtil.getDuid(paramContext);
      }
    } catch (Exception localException) {
    }
    return str;
  }

  public static String getGuid(Context paramContext) {
    if (isNotEmpty(guid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getGUID() from cache :"), guid, TAG);
      }
      return guid;
    }
    guid = fetchGuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getGUID() from SDK : "), guid, TAG);
    }
    return guid;
  }

  public static String fetchGuid(Context paramContext) {
    String str = null;
    try {
      if (isSupported(paramContext)) {
        str = DeviceIdUtil.getGuid(paramContext);
      }
    } catch (Exception localException) {
    }
    return str;
  }

  public static String getOuid(Context paramContext) {
    if (isNotEmpty(ouid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getOUID() from cache :"), ouid, TAG);
      }
      return ouid;
    }
    ouid = fetchOuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getOUID() from SDK : "), ouid, TAG);
    }
    return ouid;
  }

  public static Uri getToggleUri() {
    return TOGGLE_URI;
  }

  public static String fetchOuid(Context paramContext) {
    String str = null;
    try {
      if (isSupported(paramContext)) {
        str = DeviceIdUtil.getOuid(paramContext);
      }
    } catch (Exception localException) {
    }
    return str;
  }

  /**
   * Calls DeviceIdUtil.prepare and nothing else, which is the same preparation isSupported runs
   * before every fetch.
   */
  public static void releaseOpenId(Context paramContext) {
    DeviceIdUtil.prepare(paramContext);
  }

  public static void initOpenId(Context paramContext) {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "initOpenID() start --- ");
    }
    // The caches are refreshed before DeviceIdUtil.init runs, so these fetches depend on the
    // prepare step inside isSupported and not on init.
    updateGuid(paramContext);
    updateDuid(paramContext);
    updateOuid(paramContext);
    DeviceIdUtil.init(paramContext);
    if (McsLog.logEnabled) {
      McsLog.debugTagged(TAG, "initOpenID() end --- ");
    }
  }

  public static boolean isNotEmpty(String paramString) {
    return !TextUtils.isEmpty(paramString);
  }

  /**
   * prepare runs on every check, so every fetch repeats it. DeviceIdUtil.isSupported is read
   * twice: once for the log line and once for the return value.
   */
  public static boolean isSupported(Context paramContext) {
    DeviceIdUtil.prepare(paramContext);
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged("HeytapIDSDK", "isSupported:" + DeviceIdUtil.isSupported());
    }
    return DeviceIdUtil.isSupported();
  }

  public static void initSdk(Context paramContext) {
    DeviceIdUtil.init(paramContext);
  }

  /**
   * Overwrites the cache unconditionally, so an unsupported or failed fetch replaces a previously
   * cached non-empty duid with null.
   */
  public static void updateDuid(Context paramContext) {
    duid = fetchDuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateDuid : "), duid, TAG);
    }
  }

  public static void updateGuid(Context paramContext) {
    guid = fetchGuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateGuid : "), guid, TAG);
    }
  }

  public static void updateOuid(Context paramContext) {
    ouid = fetchOuid(paramContext);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateOuid : "), ouid, TAG);
    }
  }
}
