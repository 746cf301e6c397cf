/*
 * Reads the duid, guid and ouid device identifiers, plus the vaid and aaid, through DeviceIdUtil,
 * gated by isSupported, which calls DeviceIdUtil.prepare before it asks DeviceIdUtil.isSupported.
 * The three get methods keep the last fetched value in static fields shared across the process and
 * ask DeviceIdUtil again only while the cached value is null or empty. The update methods refetch
 * every time and overwrite the cache. Each fetch discards any exception and yields null, so
 * callers must handle null. initOpenId refreshes all three caches and then calls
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
  public static final Uri TOGGLE_URI = Settings.Secure.getUriFor("openid_toggle");
  /**
   * These three fields are the caches read by the get methods and overwritten by the update
   * methods; each starts empty, so the first get of each identifier goes to DeviceIdUtil.
   */
  public static String guid = "";
  public static String ouid = "";
  public static String duid = "";

  public OpenIdHelper() {
  }

  /**
   * The vaid is not cached, so each call checks support and asks DeviceIdUtil again; an
   * unsupported device or any exception gives null.
   */
  public static String getVaid(Context context) {
    try {
      if (isSupported(context)) {
        return DeviceIdUtil.getVaid(context);
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  public static String getAaid(Context context) {
    try {
      if (isSupported(context)) {
        return DeviceIdUtil.getAaid(context);
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  public static String getDuid(Context context) {
    // A null or empty cached value counts as a miss, so a fetch that returned null is tried again
    // on the next call rather than kept.
    if (isNotEmpty(duid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getDUID() from cache :"), duid, TAG);
      }
      return duid;
    }
    duid = fetchDuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getDUID() from SDK : "), duid, TAG);
    }
    return duid;
  }

  /**
   * Returns null when the device is unsupported or DeviceIdUtil throws, and the exception is
   * dropped; fetchGuid and fetchOuid follow the same pattern.
   */
  public static String fetchDuid(Context context) {
    String id = null;
    try {
      if (isSupported(context)) {
        id = DeviceIdUtil.getDuid(context);
      }
    } catch (Exception ignored) {
    }
    return id;
  }

  public static String getGuid(Context context) {
    if (isNotEmpty(guid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getGUID() from cache :"), guid, TAG);
      }
      return guid;
    }
    guid = fetchGuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getGUID() from SDK : "), guid, TAG);
    }
    return guid;
  }

  public static String fetchGuid(Context context) {
    String id = null;
    try {
      if (isSupported(context)) {
        id = DeviceIdUtil.getGuid(context);
      }
    } catch (Exception ignored) {
    }
    return id;
  }

  public static String getOuid(Context context) {
    if (isNotEmpty(ouid)) {
      if (McsLog.isLogEnabled()) {
        StringLogAppender.appendAndLog(new StringBuilder("getOUID() from cache :"), ouid, TAG);
      }
      return ouid;
    }
    ouid = fetchOuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("getOUID() from SDK : "), ouid, TAG);
    }
    return ouid;
  }

  public static Uri getToggleUri() {
    return TOGGLE_URI;
  }

  public static String fetchOuid(Context context) {
    String id = null;
    try {
      if (isSupported(context)) {
        id = DeviceIdUtil.getOuid(context);
      }
    } catch (Exception ignored) {
    }
    return id;
  }

  /**
   * Only calls DeviceIdUtil.prepare, the same call isSupported makes before every fetch.
   */
  public static void releaseOpenId(Context context) {
    DeviceIdUtil.prepare(context);
  }

  /**
   * The three update calls run before DeviceIdUtil.init, so the caches are refilled through the
   * prepare path in isSupported, not after init.
   */
  public static void initOpenId(Context context) {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "initOpenID() start --- ");
    }
    updateGuid(context);
    updateDuid(context);
    updateOuid(context);
    DeviceIdUtil.init(context);
    if (McsLog.logEnabled) {
      McsLog.debugTagged(TAG, "initOpenID() end --- ");
    }
  }

  /**
   * Null and the empty string both count as empty.
   */
  public static boolean isNotEmpty(String paramString) {
    return !TextUtils.isEmpty(paramString);
  }

  /**
   * prepare runs before every support query; with logging on, DeviceIdUtil.isSupported is queried
   * twice, once for the log line and once for the return value.
   */
  public static boolean isSupported(Context context) {
    DeviceIdUtil.prepare(context);
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged("HeytapIDSDK", "isSupported:" + DeviceIdUtil.isSupported());
    }
    return DeviceIdUtil.isSupported();
  }

  /**
   * Unlike initOpenId, this calls init without touching the cached identifiers.
   */
  public static void initSdk(Context context) {
    DeviceIdUtil.init(context);
  }

  /**
   * Unlike getDuid, this always refetches and overwrites the cache, even with null, which the next
   * getDuid then treats as a miss.
   */
  public static void updateDuid(Context context) {
    duid = fetchDuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateDuid : "), duid, TAG);
    }
  }

  public static void updateGuid(Context context) {
    guid = fetchGuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateGuid : "), guid, TAG);
    }
  }

  public static void updateOuid(Context context) {
    ouid = fetchOuid(context);
    if (McsLog.isLogEnabled()) {
      StringLogAppender.appendAndLog(new StringBuilder("updateOuid : "), ouid, TAG);
    }
  }
}
