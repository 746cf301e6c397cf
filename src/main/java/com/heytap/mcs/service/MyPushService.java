/*
 * Runs remote control commands that arrive as push data messages. The handler drops messages until
 * the application is started, then moves all work to a background executor. There it parses a JSON
 * envelope into a command type, an optional version condition and a parameter object, and
 * dispatches on the type. The private handlers first call checkCondition, then change notification
 * state, write configuration values, apply a parsed configuration document or start McsService.
 * After any command other than posting a notification, the stored message and revoke records are
 * removed on a serial executor.
 */
package com.heytap.mcs.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.heytap.mcs.McsApplication;
import com.heytap.mcs.McsService;
import com.heytap.mcs.cipher.AESUtil;
import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.config.ConfigData;
import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.config.ConfigParser;
import com.heytap.mcs.model.DataMessage;
import com.heytap.mcs.notification.NotificationPoster;
import com.heytap.mcs.provider.AppInfoProvider;
import com.heytap.mcs.utils.AppPackageUtil;
import com.heytap.mcs.utils.DeviceUtil;
import com.heytap.mcs.utils.Logger;
import com.heytap.mcs.utils.NotificationSettingUtil;
import com.heytap.mcs.utils.PackageUtil;
import com.heytap.mcs.utils.ServiceController;
import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.d.a;
import com.heytap.mcssdk.d.h;
import com.heytap.push.proto.PushProto;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push service subclass; the message callback is the only entry point that does real work, since
 * binding returns null and the other callback is empty.
 */
public class MyPushService extends PushService {
    private static final String FLAG_KEY = "flag";
    public static final String NOTIFICATION_BAR_PERMISSION_KEY = "notificationBarPermission";
    public static final int CMD_INIT = 6;

    /**
     * Command codes compared against the cmdType field of the incoming JSON; a type with no
     * matching case runs no command but still gets its records removed.
     */
    private static final int CMD_POST_NOTIFY = 0;
    private static final int CMD_MODIFY_NOTIFY_SETTINGS = 1;
    private static final int CMD_UPDATE_CONFIG = 2;
    private static final int CMD_UPDATE_CONFIG_DATA = 3;
    private static final int CMD_RUN_SERVICE_BY_FLAG = 4;
    private static final int CMD_NOTIFICATION_BAR_PERMISSION = 5;
    /**
     * Pause in milliseconds before modifyNotifySettings reads the notification state a second
     * time.
     */
    private static final int SETTING_DELAY_MS = 400;
    /**
     * Codes above 10000 need no condition or param; they act on the device id or the stored state
     * directly.
     */
    private static final int CMD_RESET_DEVICE_ID = 10005;
    private static final int CMD_GET_DEVICE_ID = 10006;
    private static final int CMD_RESET_STATE = 10007;

    /**
     * Condition keys read by checkCondition; a missing minimum MCS version falls back to
     * DEFAULT_MIN_MCS_VERSION, so even an empty condition object enforces a version floor.
     */
    private static final String MIN_MCS_VERSION_KEY = "min_mcs_version";
    private static final String MIN_ANDROID_VERSION_KEY = "min_android_version";
    private static final int DEFAULT_MIN_MCS_VERSION = 1018;
    private static final String CMD_TYPE_KEY = "cmdType";
    private static final String CMD_CONDITION_KEY = "cmdCondition";
    private static final String CMD_PARAM_KEY = "cmdParam";

    /**
     * Keys read from the param object by the individual command handlers.
     */
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String MINI_PROGRAM_PKG_KEY = "miniProgramPkg";
    private static final String ENABLE_NOTIFY_KEY = "enableNotify";
    private static final String COVER_USER_SETTING_KEY = "coverUserSetting";
    private static final String CHANNEL_ID_KEY = "channelId";
    private static final String SETTING_MASK_KEY = "settingMask";
    private static final String CONFIG_DATA_KEY = "configData";
    private static final String MESSAGE_KEY = "message";

    /**
     * Handles one incoming data message. The caller returns at once, because parsing and dispatch
     * run inside a TaskExecutor task, and every exception in that task is caught and logged. The
     * command therefore finishes after this method returns, and callers cannot observe its
     * outcome.
     */
    @Override
    public void a(final Context context, final h message) {
        if (!McsApplication.isStarted()) {
            return;
        }
        Logger.info("MyPushService--processMessage--sptDataMessage:" + message.toString());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Defaults are used when a key is absent or the JSON fails to parse; with a
                    // parse error messageType stays 0, which selects the CMD_POST_NOTIFY case.
                    int messageType = 0;
                    JSONObject condition = null;
                    JSONObject param = null;
                    try {
                        JSONObject jsonObject = new JSONObject(message.b());
                        if (jsonObject.has(CMD_TYPE_KEY)) {
                            messageType = jsonObject.optInt(CMD_TYPE_KEY);
                        }
                        if (jsonObject.has(CMD_CONDITION_KEY)) {
                            // cmdCondition and cmdParam hold JSON text inside a string field, so
                            // each is parsed a second time; a malformed inner string raises
                            // JSONException and leaves the remaining fields unset.
                            condition = new JSONObject(jsonObject.optString(CMD_CONDITION_KEY));
                        } else {
                            condition = null;
                        }
                        if (jsonObject.has(CMD_PARAM_KEY)) {
                            param = new JSONObject(jsonObject.optString(CMD_PARAM_KEY));
                        }
                    } catch (JSONException e) {
                        Logger.error("processMessage-SptDataMessage :" + e.getMessage());
                    }

                    Logger.info("SptDataMessage:type=" + messageType + ",condition=" + condition + ",param=" + param);

                    switch (messageType) {
                        case CMD_POST_NOTIFY:
                            Logger.info("postNotify:" + message.m());
                            // Looks up the stored DataMessage under the string form of m() and
                            // posts the built notification with that message's own tag and id, so
                            // reposting the same message replaces the earlier notification.
                            DataMessage dataMessage = AppInfoProvider.getMessage(context, "" + message.m());
                            NotificationPoster.postNotification(context, dataMessage.getNotifyTag(), dataMessage.getNotifyId(), NotificationPoster.buildNotification(context, dataMessage));
                            break;
                        case CMD_MODIFY_NOTIFY_SETTINGS:
                            modifyNotifySettings(context, condition, param);
                            break;
                        case CMD_UPDATE_CONFIG:
                            updateConfig(context, condition, param);
                            break;
                        case CMD_UPDATE_CONFIG_DATA:
                            applyConfigData(context, condition, param);
                            break;
                        case CMD_RUN_SERVICE_BY_FLAG:
                            runMcsServiceCmdByFlag(context, condition, param);
                            break;
                        case CMD_NOTIFICATION_BAR_PERMISSION:
                            handleNotificationBarPermission(context, condition, param);
                            break;
                        case CMD_INIT:
                            ServiceController.getInstance().init(context);
                            break;
                        case CMD_RESET_DEVICE_ID:
                            DeviceUtil.setDeviceId(context, "");
                            break;
                        case CMD_GET_DEVICE_ID:
                            Logger.info("getDeviceID=" + DeviceUtil.getDeviceId(context));
                            break;
                        case CMD_RESET_STATE:
                            AppInfoProvider.resetState(context);
                            break;
                    }

                    // Post commands keep their stored message. All others delete the
                    // spt_data_message and revoke_message records on the serial executor, so these
                    // deletions run one after another and not in parallel with each other.
                    if (messageType != CMD_POST_NOTIFY) {
                        TaskExecutor.executeSerial(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppInfoProvider.removeMessage(context, "spt_data_message", message.m());
                                    AppInfoProvider.removeRecord(context, "revoke_message", message.a());
                                } catch (Exception e) {
                                    Logger.error("MyPushService-SptDataMessage-Exception");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error("MyPushService-processMessage:" + e.getMessage());
                }
            }
        });


    }

    /**
     * Callback with no behaviour; these results are ignored.
     */
    @Override
    public void a(Context context, a commandResult) {

    }

    /**
     * Returning null means clients cannot bind to this service; it is reached only through the
     * push callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true when the running app and OS meet the condition's minimums, and true for a null
     * condition. Example: with app version code 1017 and a condition of {}, the MCS minimum
     * defaults to 1018, so the result is false. A missing min_android_version defaults to the
     * current SDK_INT and can never fail.
     */
    private boolean checkCondition(JSONObject condition) {
        // check condition
        if (condition == null) {
            return true;
        }

        int minMcsVersion = condition.optInt(MIN_MCS_VERSION_KEY, DEFAULT_MIN_MCS_VERSION);
        if (AppPackageUtil.getVersionCode(this) < minMcsVersion) {
            Logger.warn("checkCondition return false," +
                    "current MCS version " + AppPackageUtil.getVersionCode(this) + " is less than " + minMcsVersion);
            return false;
        }

        int minAndroidVersion = condition.optInt(MIN_ANDROID_VERSION_KEY, android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT < minAndroidVersion) {
            Logger.warn("checkCondition return false,current androidVersion " + android.os.Build.VERSION.SDK_INT +
                    " is less than " + minAndroidVersion);
            return false;
        }

        return true;
    }

    /**
     * Needs a non-null param with packageName and a passing condition. It records the current
     * enabled state for the package and mini program, then on a worker thread reads the state
     * again and logs both readings with the requested flags. Flags are parsed from integers, so
     * any nonzero value means true and a missing key means false.
     */
    private void modifyNotifySettings(final Context context, JSONObject condition, JSONObject param) {
        if (param == null || !checkCondition(condition)) {
            return;
        }

        if (!param.has(PACKAGE_NAME_KEY)) {
            Logger.error("modifyNotifySettings-wrong param or type !");
            return;
        }
        final String packageName = param.optString(PACKAGE_NAME_KEY);
        final String miniProgramPkg = param.optString(MINI_PROGRAM_PKG_KEY);
        final boolean enable = param.optInt(ENABLE_NOTIFY_KEY, 0) != 0;
        final boolean coverUserSetting = param.optInt(COVER_USER_SETTING_KEY, 0) != 0;
        final boolean enabledBefore = NotificationSettingUtil.isNotificationEnabled(context, packageName, miniProgramPkg);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // wait before reading the state again
                try {
                    // An interrupt ends the wait early; the second read still happens.
                    Thread.sleep(SETTING_DELAY_MS);
                } catch (InterruptedException e) {
                }
                boolean enabledAfter = NotificationSettingUtil.isNotificationEnabled(context, packageName, miniProgramPkg);
                Logger.info("modifyNotifySettings:" + packageName + ",enable=" + enable + ",coverUserSetting=" + coverUserSetting
                        + ", change: " + enabledBefore + " -> " + enabledAfter);
            }
        });
    }

    /**
     * Applies a notification bar permission sent as an AES-encrypted hex string
     * of a {@link PushProto.NotificationBarPermission}.
     *
     * @param context   Context
     * @param condition version requirements, may be null
     * @param param     holds the encrypted permission under "notificationBarPermission"
     */
    private void handleNotificationBarPermission(Context context, JSONObject condition, JSONObject param) {
        if (param == null || !checkCondition(condition)) {
            return;
        }

        if (!param.has(NOTIFICATION_BAR_PERMISSION_KEY)) {
            Logger.error("NotificationBarPermission-wrong param or type !");
            return;
        }

        String hexMessage = param.optString(NOTIFICATION_BAR_PERMISSION_KEY);
        try {
            // The hex text is turned into bytes, AES-decrypted and parsed as a
            // NotificationBarPermission protobuf, in that order; a failure at any step skips
            // applyPermission.
            byte[] realBytes = AESUtil.decrypt(CryptoUtil.parseHexStr2Byte(hexMessage));
            PushProto.NotificationBarPermission permission = PushProto.NotificationBarPermission.parseFrom(realBytes);

            Logger.info("NotificationBarPermission: command");
            // The target package comes from the decrypted message itself, not from the JSON param;
            // the mini program argument is null.
            NotificationSettingUtil.applyPermission(context, permission.getAppPackageName(), null, permission);
        } catch (InvalidProtocolBufferException e) {
            // Only protobuf parse errors are logged; any other exception, for example from hex
            // decoding or decryption, is swallowed with no log.
            Logger.error("NotificationBarPermission:" + e.getLocalizedMessage());
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies every top-level key of param into ConfigManager, choosing the typed setter from the
     * value's runtime class and logging old and new values. Float and Double values are both
     * stored with putFloat, so a double loses precision. A nested JSONObject matches no branch and
     * is logged as invalid. An exception on one key stops the loop, leaving the keys before it
     * written and the later ones skipped.
     */
    private void updateConfig(Context context, JSONObject condition, JSONObject param) {
        if (param == null || !checkCondition(condition)) {
            return;
        }

        try {
            Logger.info("updateConfig:" + param.toString());
            Iterator<String> it = param.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = param.opt(key);
                if (value instanceof String) {
                    Logger.info("update String[" + key + "," + ConfigManager.getInstance().getString(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putString(key, (String) value);
                } else if (value instanceof Integer) {
                    Logger.info("update Integer[" + key + "," + ConfigManager.getInstance().getInt(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    Logger.info("update Long[" + key + "," + ConfigManager.getInstance().getLong(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    Logger.info("update Boolean[" + key + "," + ConfigManager.getInstance().getBoolean(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putBoolean(key, (Boolean) value);
                } else if (value instanceof Float || value instanceof Double) {
                    Logger.info("update Float[" + key + "," + ConfigManager.getInstance().getFloat(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putFloat(key, ((Number) value).floatValue());
                } else if (value instanceof List) {
                    Logger.info("update List[" + key + "," + ConfigManager.getInstance().getList(key) + " -> " + value.toString() + "]");
                    ConfigManager.getInstance().putList(key, (List) value);
                } else {
                    Logger.error("value type is invalid !");
                }
            }
        } catch (Exception e) {
            Logger.error("updatePreference-fail:" + e.getMessage());
        }
    }

    /**
     * Parses the configData string with ConfigParser and hands the whole result to
     * ConfigManager.applyConfig; a null parse result applies nothing, and parse or apply
     * exceptions are logged.
     */
    private void applyConfigData(final Context context, JSONObject condition, JSONObject param) {
        if (param == null || !checkCondition(condition)) {
            return;
        }

        if (!param.has(CONFIG_DATA_KEY)) {
            Logger.error("modifyNotifySettings-wrong param or type !");
            return;
        }

        try {
            Logger.info("updateConfig:" + param.toString());
            String configData = param.optString(CONFIG_DATA_KEY);
            ConfigParser parser = new ConfigParser();
            ConfigData data = parser.parse(new StringReader(configData));
            if (data != null) {
                ConfigManager.getInstance().applyConfig(data);
            }
        } catch (Exception e) {
            Logger.error("MyPushService-updateConfig :" + e.getMessage());
        }
    }

    /**
     * Starts McsService with the message and flag as int extras. Both keys must be present; a flag
     * below 0, including the -1 used when the value is not an integer, starts nothing. The caller
     * is recorded with this app's own package name for both arguments before the service is
     * started.
     */
    private void runMcsServiceCmdByFlag(Context context, JSONObject condition, JSONObject param) {
        if (param == null || !checkCondition(condition)) {
            return;
        }

        if (!param.has(MESSAGE_KEY) || !param.has(FLAG_KEY)) {
            Logger.error("runMcsServiceCmdByFlag-wrong param or type !");
            return;
        }

        Logger.info("runMcsServiceCmdByFlag:" + param.toString());
        // 4103 applies only when the message key exists but its value cannot be read as an int.
        int message = param.optInt(MESSAGE_KEY, 4103);
        int flag = param.optInt(FLAG_KEY, -1);
        if (flag > -1) {
            PackageUtil.recordCaller(context.getPackageName(), context.getPackageName());

            Intent it = new Intent(context, McsService.class);
            it.putExtra(MESSAGE_KEY, message);
            it.putExtra(FLAG_KEY, flag);
            context.startService(it);
        }
    }
}
