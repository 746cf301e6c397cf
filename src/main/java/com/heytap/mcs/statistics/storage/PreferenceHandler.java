/*
 * Persists statistics and connection settings for the app in three Android SharedPreferences
 * groups, called config, function and setting, through static getters and setters. Each accessor
 * first resolves its group with getConfigPref, getFunctionPref or getSettingPref. Each resolver
 * picks one of two stores, both named with the package name as suffix. One store uses a literal
 * prefix. The other uses a prefix decoded from Base64 on first use. A null context yields no
 * store, so getters return a fallback value and setters do nothing. Crash count and crash time are
 * also cached in static fields under a shared lock. Setters write with commit(), except the two
 * FCM token setters, which use apply().
 */
package com.heytap.mcs.statistics.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.heytap.mcs.log.Logger;

import appcontext.ContextHelper;

/**
 * All members are static and no instance state exists, so every accessor call resolves its store
 * again before reading or writing.
 */
public class PreferenceHandler {
    public static final String ACTIVITY_END_TIME = "activity.end.time";
    public static final String ACTIVITY_START_TIME = "activity.start.time";
    public static final String APP_CODE = "app_code";
    public static final String APP_PAUSE_TIMEOUT = "activity.pause.timeout";
    /**
     * Default seconds for APP_PAUSE_TIMEOUT; getAppPauseTimeout returns the literal 30 rather than
     * reading this constant.
     */
    public static final int APP_PAUSE_TIMEOUT_DEFAULT = 30;
    private static final String CHANNEL = "channel";
    /**
     * Returned by getChannel both when the CHANNEL key is missing and when no setting store can be
     * resolved.
     */
    public static final String CHANNEL_DEFAULT = "_channel_default";
    private static final String CLIENT_ID = "client_id";
    public static final String CONFIG_MD5 = "config.md5";
    /**
     * getConfigMd5 returns an empty literal for a missing key but null when no config store
     * exists.
     */
    public static final String CONFIG_MD5_DEFAULT = "";
    public static final String CONFIG_UPDATE_TIME = "config.update.time";
    public static final long CONFIG_UPDATE_TIME_DEFAULT = 0L;
    public static final String CONNECT_COUNT = "connect_count";
    public static final String CONNECT_FAILED_COUNT = "connect_failed_count";
    private static final String CRASH_COUNT = "crash_count";
    public static final String CRASH_COUNT_DAILY = "crash_count_daily";
    private static final String CRASH_TIME = "crash_time";
    public static final String CURRENT_ACTIVITY = "current.activity";
    public static final String DATA_UPLOAD_PERIOD = "data.upload.period";
    public static final int DATA_UPLOAD_PERIOD_DEFAULT = 5;
    public static final String DATA_UPLOAD_STRATEGY = "data.upload.strategy.v305";
    /**
     * Upload strategy default, as JSON object text with three entries each mapped to 1;
     * getUploadStrategy returns it only when the config store exists but lacks the key.
     */
    public static final String DATA_UPLOAD_STRATEGY_DEFAULT = "{\"1\":1,\"2\":1,\"-1\":1}";
    public static final String DATA_UPLOAD_TIME = "data.upload.time";
    public static final String EVENT_START = "event.start";
    public static final String FCM_TOKEN = "fcm_token";
    private static final String HAS_LOAD_DEFAULT_THIRD_APP_LIST_TO_DATABASE = "has_load_default_third_app_list_to_db";
    public static final String HEART_COUNT = "heart_count";
    public static final String HEART_FAILED_COUNT = "heart_failed_count";
    private static final String IMMEDIATE_CONNECTOR_SWITCHER_STATUS = "immediate_connector_switcher";
    public static final String IS_FIRST_SEND_FCM_TOKEN = "is_first_send_fcm_token";
    public static final String IS_RESET = "is_reset";
    public static final String KEY_LONG = "key_long";
    public static final String KEY_NEED_CLEAR_UNUSED_SHARED_PREFERENCES = "needClearUnusedSharedPreferences";
    public static final String KEY_SHORT = "key_short";
    public static final String KEY_STAT = "key_stat";
    public static final String KVEVENT_START = "kv.start";
    private static final String LTP_TOKEN = "ltp_token";
    public static final String NEEDLESS_APP = "needless.app";
    public static final String NEEDLESS_APP_DEFAULT = "xx";
    /**
     * Fallback store prefixes start empty and are filled on first use by decoding the matching
     * _BASE64 constant, so an empty value here means the prefix has not been decoded yet.
     */
    private static String NM_CONFIG = "";
    private static String NM_CONFIG_BASE64 = "bmVhcm1lX2NvbmZpZ18=";
    private static String NM_FUNC = "";
    private static String NM_FUNC_BASE64 = "bmVhcm1lX2Z1bmNf";
    private static String NM_SETTING = "";
    private static String NM_SETTING_BASE64 = "bmVhcm1lX3NldHRpbmdf";
    private static final String OLD_DEVICE_ID = "old_device_id";
    public static final String OLD_FCM_TOKEN = "old_fcm_token";
    public static final String PAGEVISIT_DURATION = "pagevisit.duration";
    public static final String PAGEVISIT_ROUTES = "pagevisit.routes";
    public static final String PAGEVISIT_START_TIME = "pagevisit.start.time";
    public static final String PUSH_ALPHA = "push_alpha";
    public static final String PUSH_DEV = "push_dev";
    public static final String PUSH_TEST = "push_test";
    public static final String RESET_TIME = "reset_time";
    private static final String SESSION_TIMEOUT_SECONDS = "session.timeout.seconds";
    private static final int SESSION_TIMEOUT_SECONDS_DEFAULT = 30;
    private static final String SIM_SERIAL_NUMBER = "sim_serial_number";
    public static final String SSOID = "ssoid";
    public static final String STARTUP_COUNT = "startup_count";
    private static final String TAG = PreferenceHandler.class.getSimpleName();
    private static final String UPLOAD_DELAY_TIME = "upload.delay.time";
    private static final int UPLOAD_DELAY_TIME_DEFAULT = 0;
    /**
     * Cached crash count; -1 means nothing is cached and makes getCrashCount load from the config
     * store.
     */
    private static  int crashCount = -1;
    /**
     * Cached crash time, using the same -1 convention as crashCount.
     */
    private static  long crashTime = -1;
    /**
     * Shared by the crash count and crash time loaders and setters, so loads and updates of either
     * value never run at the same time.
     */
    private static  Object crashLock = new Object();
    /**
     * Per-process flags, one per group, set once the resolver has cleared that group's fallback
     * store. Later calls that find the primary store non-empty then skip the clear.
     */
    private static  boolean nmSettingHasClear = false;
    private static  boolean nmFunHasClear = false;
    private static  boolean nmConfigHasClear = false;
    /**
     * Reads APP_CODE from the setting store; 0 both for a missing key and for no store.
     */
    public static int getAppCode(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            return preferences.getInt(APP_CODE, 0);
        }
        return 0;
    }

    /**
     * Seconds; 30 both when the key is missing and when no config store exists.
     */
    public static int getAppPauseTimeout(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getInt(APP_PAUSE_TIMEOUT, 30);
        }
        return 30;
    }

    /**
     * The generic getBoolean, getInt and getLong always read from the config store, never the
     * function or setting store, whatever key is passed.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getBoolean(key, false);
        }
        return false;
    }

    public static String getChannel(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            return preferences.getString(CHANNEL, CHANNEL_DEFAULT);
        }
        return CHANNEL_DEFAULT;
    }

    public static String getClientId(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(CLIENT_ID, "");
        }
        return "";
    }

    /**
     * Unlike most string getters here, the no-store result is null, so callers must handle null as
     * well as the empty string.
     */
    public static String getConfigMd5(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(CONFIG_MD5, "");
        }
        return null;
    }

    /**
     * Resolves the config store. With package name p, it opens the store named by the literal
     * prefix plus p. If that store is null, or getAll() gives null or an empty map, it falls back
     * to the store named NM_CONFIG plus p. Otherwise it keeps the primary store and, the first
     * time this happens in the process, clears the fallback store. Returns null only when context
     * is null.
     */
    public static SharedPreferences getConfigPref(Context context) {
        SharedPreferences nmConfig = null;
        if (context != null) {
            // Decoded once and kept in the static field; later calls reuse the decoded text.
            if(NM_CONFIG.isEmpty()){
                NM_CONFIG=new String( Base64.decode(NM_CONFIG_BASE64, Base64.DEFAULT));
            }
            // Mode 0 is Context.MODE_PRIVATE. The primary store wins only when it holds at least
            // one entry, so an existing but empty primary sends reads and writes to the fallback.
            SharedPreferences ori = ContextHelper.getContext(context).getSharedPreferences("oplus_config_" + context.getPackageName(), 0);

            if (ori == null || ori.getAll() == null || ori.getAll().size() == 0) {
                nmConfig = ContextHelper.getContext(context).getSharedPreferences(NM_CONFIG + context.getPackageName(), 0);
                Logger.debug("getConfigPref() acme is null");
            }else {
                Logger.debug("getConfigPref() acme is not null");
                nmConfig=ori;
                // The clear runs through apply(), so it is queued asynchronously; the flag is set
                // right after queuing, so the clear is not queued again in this process.
                if(!nmConfigHasClear){
                    ContextHelper.getContext(context).getSharedPreferences(NM_CONFIG + context.getPackageName(), 0).edit().clear().apply();
                    nmConfigHasClear=true;
                }
            }
        }
        return nmConfig;
    }

    /**
     * Returns the cached count without locking when one is present. Otherwise it loads CRASH_COUNT
     * under crashLock and caches it, using 0 when the key is missing or no store exists. A stored
     * value of -1 looks the same as nothing cached, so it is re-read on every call.
     */
    public static int getCrashCount(Context context) {
        if (crashCount != -1) {
            return crashCount;
        }
        // Inside the lock the store is read again rather than re-checking the cache, so the result
        // reflects whatever setCrashCount last committed.
        synchronized (crashLock) {
            SharedPreferences preferences = getConfigPref(context);
            if (preferences != null) {
                 crashCount = preferences.getInt(CRASH_COUNT, 0);
            } else {
                crashCount = 0;
            }
            return crashCount;
        }
    }

    /**
     * Same caching scheme as getCrashCount for CRASH_TIME, sharing crashLock with the count.
     */
    public static long getCrashTime(Context context) {
        if (crashTime != -1) {
            return crashTime;
        }
        synchronized (crashLock) {
            SharedPreferences preferences = getConfigPref(context);
            if (preferences != null) {
                crashTime = preferences.getLong(CRASH_TIME, 0);
            } else {
                crashTime = 0;
            }
            return crashTime;
        }
    }

    /**
     * Reads the loaded flag from the config store; false covers not loaded, key missing and no
     * store alike.
     */
    public static boolean getDefaultThirdAppListHasLoadedToDatabase(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences == null) {
            Logger.warn(TAG, "getImmediateConnectorStatus() preferences is null and will return false");
            return false;
        }
        return preferences.getBoolean(HAS_LOAD_DEFAULT_THIRD_APP_LIST_TO_DATABASE, false);
    }

    /**
     * The key joins EVENT_START, appKey, an underscore and eventId, with no separator after the
     * prefix: appKey "20001" and eventId "login" give "event.start20001_login". A null argument
     * becomes the text "null" in the key. Returns 0 when the key is missing or no function store
     * exists.
     */
    public static long getEventStart(Context context, String appKey, String eventId) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            return preferences.getLong(EVENT_START + appKey + "_" + eventId, 0);
        }
        return 0;
    }

    /**
     * FCM_TOKEN lives in the config store; the empty string covers both a missing key and no
     * store.
     */
    public static String getFcmToken(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(FCM_TOKEN, "");
        }
        return "";
    }

    /**
     * Resolves the function store with the same primary-or-fallback rule as getConfigPref, using
     * its own prefix pair and its own one-time clear flag, nmFunHasClear.
     */
    public static SharedPreferences getFunctionPref(Context context) {
        SharedPreferences nmFun = null;
        if (context != null) {
            if(NM_FUNC.isEmpty()){
                NM_FUNC=new String( Base64.decode(NM_FUNC_BASE64, Base64.DEFAULT));
            }

            SharedPreferences ori = ContextHelper.getContext(context).getSharedPreferences("oplus_func_" + context.getPackageName(), 0);

            if (ori == null || ori.getAll() == null || ori.getAll().size() == 0) {
                nmFun = ContextHelper.getContext(context).getSharedPreferences(NM_FUNC + context.getPackageName(), 0);
                Logger.debug("getFunctionPref() acme is null");
            }else {
                nmFun=ori;
                Logger.debug("getFunctionPref() acme is not null");
                if(!nmFunHasClear){
                    ContextHelper.getContext(context).getSharedPreferences(NM_FUNC + context.getPackageName(), 0).edit().clear().apply();
                    nmFunHasClear=true;
                }
            }
        }
        return nmFun;
    }

    public static boolean getImmediateConnectorStatus(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences == null) {
            Logger.warn(TAG, "getImmediateConnectorStatus() preferences is null and will return false");
            return false;
        }
        return preferences.getBoolean(IMMEDIATE_CONNECTOR_SWITCHER_STATUS, false);
    }

    /**
     * SharedPreferences throws ClassCastException if key holds a non-int value, such as one
     * written through setLong.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Start values for key-value events are kept as strings, keyed like getEventStart but with the
     * KVEVENT_START prefix: appKey "a" and kvEventId "7" give "kv.starta_7".
     */
    public static String getKVEventStart(Context context, String appKey, String kvEventId) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            return preferences.getString(KVEVENT_START + appKey + "_" + kvEventId, "");
        }
        return "";
    }

    public static String getKeyLong(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(KEY_LONG, "");
        }
        return "";
    }

    public static String getKeyShort(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(KEY_SHORT, "");
        }
        return "";
    }

    public static String getKeyStat(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(KEY_STAT, "");
        }
        return "";
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getLong(key, 0);
        }
        return 0;
    }

    public static String getLtpToken(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(LTP_TOKEN, "");
        }
        return "";
    }

    /**
     * A missing key reads as true, so clearing stays requested until
     * setNeedClearUnusedSharedPreferences stores false. With no setting store the answer is false.
     */
    public static boolean getNeedClearUnusedSharedPreferences(Context context) {
        SharedPreferences settingPref = getSettingPref(context);
        if (settingPref == null) {
            return false;
        }
        return settingPref.getBoolean(KEY_NEED_CLEAR_UNUSED_SHARED_PREFERENCES, true);
    }

    /**
     * Returns NEEDLESS_APP_DEFAULT for a missing key but null when no config store exists.
     */
    public static String getNeedlessApp(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(NEEDLESS_APP, NEEDLESS_APP_DEFAULT);
        }
        return null;
    }

    public static String getOldDeviceId(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(OLD_DEVICE_ID, "");
        }
        return "";
    }

    public static String getOldFcmToken(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(OLD_FCM_TOKEN, "");
        }
        return "";
    }

    /**
     * Returns 0 for a missing key but -1 when no function store exists, so callers can tell the
     * two cases apart.
     */
    public static int getPageVisitDuration(Context context) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            return preferences.getInt(PAGEVISIT_DURATION, 0);
        }
        return -1;
    }

    public static long getPageVisitStartTime(Context context) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            return preferences.getLong(PAGEVISIT_START_TIME, 0);
        }
        return 0;
    }

    public static String getPushAlpha(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(PUSH_ALPHA, "");
        }
        return "";
    }

    public static String getPushDev(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(PUSH_DEV, "");
        }
        return "";
    }

    public static String getPushTest(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(PUSH_TEST, "");
        }
        return "";
    }

    /**
     * "regionFilter" is written as a literal here and in setRegionFilter, so both must keep the
     * same text to address the same entry.
     */
    public static String getRegionFilter(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString("regionFilter", "");
        }
        return "";
    }

    public static long getResetTime(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getLong(RESET_TIME, 0);
        }
        return 0;
    }

    /**
     * Seconds; 30 both for a missing key and for no store, matching
     * SESSION_TIMEOUT_SECONDS_DEFAULT.
     */
    public static int getSessionTimeoutSeconds(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            return preferences.getInt(SESSION_TIMEOUT_SECONDS, 30);
        }
        return 30;
    }

    /**
     * Resolves the setting store with the same rule as getConfigPref, using its own prefix pair
     * and flag. APP_CODE, CHANNEL, SSOID, the session timeout, the upload delay and the
     * unused-preferences flag are kept here.
     */
    public static SharedPreferences getSettingPref(Context context) {
        SharedPreferences nmSetting = null;
        if (context != null) {

            if(NM_SETTING.isEmpty()){
                NM_SETTING=new String( Base64.decode(NM_SETTING_BASE64, Base64.DEFAULT));
            }

            SharedPreferences ori = ContextHelper.getContext(context).getSharedPreferences("oplus_setting_" + context.getPackageName(), 0);
            // As in the other resolvers, getAll() is called twice; both calls only test emptiness,
            // so a primary store with any entry is selected.
            if (ori == null || ori.getAll() == null || ori.getAll().size() == 0) {
                nmSetting = ContextHelper.getContext(context).getSharedPreferences(NM_SETTING + context.getPackageName(), 0);
                Logger.debug("getSettingPref() acme is null");
            }else {
                nmSetting=ori;
                Logger.debug("getSettingPref() acme is not null");
                if(!nmSettingHasClear){
                    ContextHelper.getContext(context).getSharedPreferences(NM_SETTING + context.getPackageName(), 0).edit().clear().apply();
                    nmSettingHasClear=true;
                }
            }

        }
        return nmSetting;
    }

    public static String getSimSerialNumber(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(SIM_SERIAL_NUMBER, "");
        }
        return "";
    }

    /**
     * A missing key and a missing store both read as "0", the same text that setSsoID(Context)
     * stores, so a reset ID cannot be told apart from one never set.
     */
    public static String getSsoID(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            return preferences.getString(SSOID, "0");
        }
        return "0";
    }

    /**
     * CONFIG_UPDATE_TIME is stored as a long; 0 covers both a missing key and no store.
     */
    public static long getUpdateConfigTime(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getLong(CONFIG_UPDATE_TIME, 0);
        }
        return 0;
    }

    public static int getUploadDelayTime(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            return preferences.getInt(UPLOAD_DELAY_TIME, 0);
        }
        return 0;
    }

    /**
     * Returns 5 (DATA_UPLOAD_PERIOD_DEFAULT) for a missing key but 0 when no config store exists.
     */
    public static int getUploadPeriod(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getInt(DATA_UPLOAD_PERIOD, 5);
        }
        return 0;
    }

    /**
     * Returns the JSON default for a missing key and null when no config store exists.
     */
    public static String getUploadStrategy(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getString(DATA_UPLOAD_STRATEGY, DATA_UPLOAD_STRATEGY_DEFAULT);
        }
        return null;
    }

    /**
     * DATA_UPLOAD_TIME is in the function store, while the upload period and strategy are in the
     * config store.
     */
    public static long getUploadTime(Context context) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            return preferences.getLong(DATA_UPLOAD_TIME, 0);
        }
        return 0;
    }

    /**
     * A missing key reads as true, so a config store without IS_RESET reports reset until setReset
     * writes false. With no store the answer is false.
     */
    public static boolean isReset(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            return preferences.getBoolean(IS_RESET, true);
        }
        return false;
    }

    /**
     * Setters share one pattern: resolve the store, do nothing when it is null, then put one value
     * and commit() synchronously, ignoring commit's boolean result.
     */
    public static void setAppCode(Context context, int appCode) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(APP_CODE, appCode);
            editor.commit();
        }
    }

    public static void setAppPauseTimeout(Context context, int timeoutSeconds) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(APP_PAUSE_TIMEOUT, timeoutSeconds);
            editor.commit();
        }
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void setChannel(Context context, String channel) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(CHANNEL, channel);
            editor.commit();
        }
    }

    public static void setClientId(Context context, String clientId) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(CLIENT_ID, clientId);
            editor.commit();
        }
    }

    public static void setConfigMd5(Context context, String md5) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(CONFIG_MD5, md5);
            editor.commit();
        }
    }

    /**
     * The cache is updated even when no store exists, so later getCrashCount calls in this process
     * return count although nothing was persisted.
     */
    public static void setCrashCount(Context context, int count) {
        synchronized (crashLock) {
            crashCount = count;
            SharedPreferences preferences = getConfigPref(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                editor.putInt(CRASH_COUNT, count);
                editor.commit();
            }
        }
    }

    /**
     * Same pattern as setCrashCount: cache first, then persist under crashLock, with the cache
     * kept even if no store exists.
     */
    public static void setCrashTime(Context context, long time) {
        synchronized (crashLock) {
            crashTime = time;
            SharedPreferences preferences = getConfigPref(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                editor.putLong(CRASH_TIME, time);
                editor.commit();
            }
        }
    }

    /**
     * Writes under the same composite key that getEventStart reads, so appKey and eventId must
     * match exactly to overwrite an earlier start.
     */
    public static void setEventStart(Context context, String appKey, String eventId, long time) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(EVENT_START + appKey + "_" + eventId, time);
            editor.commit();
        }
    }

    /**
     * apply() queues the disk write asynchronously and returns at once; reads through the same
     * SharedPreferences object already see the new token.
     */
    public static void setFcmToken(Context context, String fcmToken) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(FCM_TOKEN, fcmToken);
            editor.apply();
        }
    }

    public static void setHasLoadDefaultThirdAppListToDatabase(Context context, boolean hasLoaded) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences == null) {
            return;
        }
        Editor edit = preferences.edit();
        edit.putBoolean(HAS_LOAD_DEFAULT_THIRD_APP_LIST_TO_DATABASE, hasLoaded);
        edit.commit();
    }

    public static void setImmediateConnectorSwitcherStatus(Context context, boolean status) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences == null) {
            return;
        }
        Editor edit = preferences.edit();
        edit.putBoolean(IMMEDIATE_CONNECTOR_SWITCHER_STATUS, status);
        edit.commit();
    }

    /**
     * Writes to the config store only, the same store getInt reads.
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Parameter order differs from getKVEventStart: startTime comes before kvEventId here.
     */
    public static void setKVEventStart(Context context, String appKey, String startTime, String kvEventId) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(KVEVENT_START + appKey + "_" + kvEventId, startTime);
            editor.commit();
        }
    }

    public static void setKeyLong(Context context, String keyLong) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(KEY_LONG, keyLong);
            editor.commit();
        }
    }

    public static void setKeyShort(Context context, String keyShort) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(KEY_SHORT, keyShort);
            editor.commit();
        }
    }

    public static void setKeyStat(Context context, String keyStat) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(KEY_STAT, keyStat);
            editor.commit();
        }
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void setLtpToken(Context context, String ltpToken) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(LTP_TOKEN, ltpToken);
            editor.commit();
        }
    }

    /**
     * Writing false here stops getNeedClearUnusedSharedPreferences from returning its true
     * default.
     */
    public static void setNeedClearUnusedSharedPreferences(Context context, boolean value) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences == null) {
            return;
        }
        Editor edit = preferences.edit();
        edit.putBoolean(KEY_NEED_CLEAR_UNUSED_SHARED_PREFERENCES, value);
        edit.commit();
    }

    public static void setNeedlessApp(Context context, String needlessApp) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(NEEDLESS_APP, needlessApp);
            editor.commit();
        }
    }

    public static void setOldDeviceId(Context context, String oldDeviceId) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(OLD_DEVICE_ID, oldDeviceId);
            editor.commit();
        }
    }

    /**
     * Uses apply() like setFcmToken, so the write is queued rather than committed synchronously.
     */
    public static void setOldFcmToken(Context context, String fcmToken) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(OLD_FCM_TOKEN, fcmToken);
            editor.apply();
        }
    }

    public static void setPageVisitDuration(Context context, int visitDuration) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(PAGEVISIT_DURATION, visitDuration);
            editor.commit();
        }
    }

    public static void setPageVisitStartTime(Context context, long startTime) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(PAGEVISIT_START_TIME, startTime);
            editor.commit();
        }
    }

    public static void setPushAlpha(Context context, String pushAlpha) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(PUSH_ALPHA, pushAlpha);
            editor.commit();
        }
    }

    public static void setPushDev(Context context, String pushDev) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(PUSH_DEV, pushDev);
            editor.commit();
        }
    }

    public static void setPushTest(Context context, String pushTest) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(PUSH_TEST, pushTest);
            editor.commit();
        }
    }

    public static void setRegionFilter(Context context, String regionFilter) {
        SharedPreferences sharedPref = getConfigPref(context);
        if (sharedPref != null) {
            Editor editor = sharedPref.edit();
            editor.putString("regionFilter", regionFilter);
            editor.commit();
        }
    }

    /**
     * Always writes false; isReset returns true again only after IS_RESET is removed or set to
     * true, for example through setBoolean(context, IS_RESET, true).
     */
    public static void setReset(Context context) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putBoolean(IS_RESET, false);
            editor.commit();
        }
    }

    public static void setResetTime(Context context, long resetTime) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(RESET_TIME, resetTime);
            editor.commit();
        }
    }

    public static void setSessionTimeoutSeconds(Context context, int timeoutSeconds) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(SESSION_TIMEOUT_SECONDS, timeoutSeconds);
            editor.commit();
        }
    }

    public static void setSimSerialNumber(Context context, String simSerialNumber) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(SIM_SERIAL_NUMBER, simSerialNumber);
            editor.commit();
        }
    }

    public static void setSsoID(Context context, String ssoID) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(SSOID, ssoID);
            editor.commit();
        }
    }

    /**
     * Writes DATA_UPLOAD_TIME to the function store that getUploadTime reads.
     */
    public static void setUpLoadTime(Context context, long uploadTime) {
        SharedPreferences preferences = getFunctionPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(DATA_UPLOAD_TIME, uploadTime);
            editor.commit();
        }
    }

    public static void setUpdateConfigTime(Context context, long updateTime) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(CONFIG_UPDATE_TIME, updateTime);
            editor.commit();
        }
    }

    /**
     * getUploadDelayTime reads this value back and returns 0 for both a missing key and no store.
     */
    public static void setUploadDelayTime(Context context, int time) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(UPLOAD_DELAY_TIME, time);
            editor.commit();
        }
    }

    public static void setUploadPeriod(Context context, int uploadPeriod) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putInt(DATA_UPLOAD_PERIOD, uploadPeriod);
            editor.commit();
        }
    }

    public static void setUploadStrategy(Context context, String uploadStrategy) {
        SharedPreferences preferences = getConfigPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(DATA_UPLOAD_STRATEGY, uploadStrategy);
            editor.commit();
        }
    }

    /**
     * Overload that resets SSOID to the text "0", the same value getSsoID returns when the key is
     * absent.
     */
    public static void setSsoID(Context context) {
        SharedPreferences preferences = getSettingPref(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(SSOID, "0");
            editor.commit();
        }
    }
}
