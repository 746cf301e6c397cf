/*
 * Turns server-sent notification permission messages into commands for the system notification
 * manager, and reads back notification state for apps and mini programs. A permission message
 * first passes device and app filters and is saved per package, then becomes channel commands. On
 * API 26 and later these are sent as service intents carrying a JSON config; below API 26 only the
 * app-wide enable switch is set through NotificationServiceProxy. Channel-create intents go out at
 * once, while channel-change commands run on a background task after a 300 ms sleep. Further
 * methods open the settings screen and read the notification manager's shared preferences to
 * detect manual user edits.
 */
package com.heytap.mcs.utils;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcs.R;
import com.heytap.mcs.channel.ChannelNameUpdater;
import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.model.NotificationAppConfig;
import com.heytap.mcs.model.NotificationChannelConfig;
import com.heytap.mcs.model.NotificationChannelSettings;
import com.heytap.mcs.model.SmallAppInfo;
import com.heytap.push.proto.PushProto;
import com.platform.notification.service.NotificationServiceProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no mutable fields of its own, so its only lasting
 * effects are the saved app config, the sent intents and the proxy calls.
 */
public class NotificationSettingUtil {
    public static final int ACTION_ENABLE = 1;
    public static final int ACTION_NONE = 0;
    public static final String NOTIFICATION_CENTER_PACKAGE = "com.oppo.notification_center";
    private static final int ACTION_ADD = 1;
    private static final int ACTION_REMOVE = 3;
    private static final int ACTION_UPDATE = 2;
    private static final int ANDROID_O_SDK_INT = 26;
    private static final String COMMAND_CHANGE_CHANNEL = "changeChannel";
    private static final String COMMAND_CREATE_CHANNEL = "createChannel";
    private static final String COMMAND_CREATE_CHANNEL_GROUP = "createChannelGroup";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_SMALL_APP = "small_app";
    private static final String EXTRA_SMALL_APP_NAME = "small_app_name";
    private static final String EXTRA_SMALL_APP_PACKAGE = "small_app_package";
    /**
     * Joins the package, uid and fixed parts of the preference key read by
     * isUserChangedNotificationSwitch.
     */
    private static final String KEY_SEPARATOR = "_splitter_";
    private static final String LIST_SEPARATOR = ",";
    private static final String NOTIFICATION_MANAGER_PACKAGE = "com.coloros.notificationmanager";
    public static final Uri POWERS_URI = Uri.parse("content://com.oppo.notification_center/powers");
    /**
     * Sleep before each posted channel change, so that change reaches the service at least this
     * long after the call that queued it.
     */
    private static final int RETRY_DELAY_MS = 300;
    private static final int UID_ERROR = -1;

    /**
     * The enum constant's name becomes part of a preference key in getManualPreference, so
     * renaming a constant changes which key is read.
     */
    public enum ManualType {
        Notification,
        Light,
        Sound
    }

    /**
     * Resolves the uid through PackageManager and returns -1 on any exception, such as an unknown
     * package; callers either check for -1 or pass it on unchanged.
     */
    private static int getUid(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int uId = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 8192);
            int appUid = info.uid;
            uId = appUid;
            return uId;
        } catch (Exception e) {
            return uId;
        }
    }

    /**
     * Returns false when the uid can't be resolved or the proxy call throws, so callers can't tell
     * "disabled" from "lookup failed".
     */
    public static boolean isNotificationsEnabled(Context context, String packageName, String miniProgramPkg) {
        try {
            if (!TextUtils.isEmpty(miniProgramPkg)) {
                // For a mini program the answer comes only from SmallAppHelper, and packageName is
                // not consulted at all.
                return SmallAppHelper.getSmallAppInfo(context, miniProgramPkg).isNotificationsEnabled();
            }
            int uid = getUid(context, packageName);
            if (uid == -1) {
                Logger.log("isNotificationsEnabled--UID_ERROR");
                return false;
            }
            boolean isEnabled = NotificationServiceProxy.areNotificationsEnabledForPackage(packageName, uid);
            return isEnabled;
        } catch (Exception e) {
            Logger.log("isNotificationsEnabled--RemoteException");
            return false;
        }
    }

    /**
     * Entry point for a server permission message: filters it, saves the app-level config, then
     * applies either the full channel list or a single default channel.
     */
    public static void applyNotificationBarPermission(Context context, String packageName, String miniProgramPkg, PushProto.NotificationBarPermission permission) {
        Logger.log("NotificationBarPermission: appPackageName:" + permission.getAppPackageName() + " appId:" + permission.getAppId() + " enable:" + permission.getEnable() + " subscriptType:" + permission.getSubscriptType() + " enableDigitalSubscript:" + permission.getEnableDigitalSubscript() + " hasChannel:" + permission.getHasChannel() + " isFull:" + permission.getIsFull() + " version:" + permission.getVersion() + " autoCreate:" + permission.getAutoCreate() + " modelList:" + permission.getModelList() + " appVersionCodeList:" + permission.getAppVersionCodeList() + " androidVersionList:" + permission.getAndroidVersionList() + " osVersionList:" + permission.getOsVersionList() + " minTargetValue:" + permission.getMinTargetValue() + " maxTargetValue:" + permission.getMaxTargetValue() + " brandList:" + permission.getBrandList());
        // When any filter fails, nothing is saved and no command is sent.
        if (checkCondition(context, permission)) {
            NotificationAppConfig config = new NotificationAppConfig();
            config.setEnable(permission.getEnable());
            // The subscript type arrives as a string; a non-numeric value throws
            // NumberFormatException out of this method before anything is saved.
            config.setSubscriptType(Integer.parseInt(permission.getSubscriptType()));
            config.setHasChannel(permission.getHasChannel());
            config.setVersion(permission.getVersion());
            config.setAutoCreate(permission.getAutoCreate());
            // The key is "notification_app_config_" plus the package name, so each package keeps
            // one saved config that the next passing message overwrites, on every API level.
            ConfigManager.getInstance().save("notification_app_config_" + packageName, config.serialize());
            // The channel branches run only on API 26 and later; older devices use only the enable
            // flag.
            if (Build.VERSION.SDK_INT >= 26) {
                if (permission.getHasChannel()) {
                    applyChannelPermissions(context, packageName, miniProgramPkg, permission.getIsFull(), config, permission.getNotificationBarChannelPermissionListList());
                } else if (permission.hasDefaultNotificationBarChannelPermission()) {
                    PushProto.NotificationBarChannelPermission channel = permission.getDefaultNotificationBarChannelPermission();
                    if (channel != null) {
                        applyChannelPermission(context, packageName, miniProgramPkg, channel);
                    }
                }
            } else if (permission.getEnable()) {
                createDefaultChannel(context, packageName, miniProgramPkg);
            }
        }
    }

    /**
     * Applies each channel entry according to its increment action, then posts the app-level
     * config, so the app config change is queued after every channel command.
     */
    private static void applyChannelPermissions(Context context, String packageName, String miniProgramPkg, boolean isFull, NotificationAppConfig appConfig, List<PushProto.NotificationBarChannelPermission> channelSettings) {
        // The first pass only logs each entry; all commands are issued in the second pass.
        for (PushProto.NotificationBarChannelPermission permission : channelSettings) {
            Logger.log("NotificationBarChannelPermission: channelId:" + permission.getChannelId() + " channelName:" + permission.getChannelName() + " enable:" + permission.getEnable() + " storageBox:" + permission.getStorageBox() + " showNotificationBar:" + permission.getShowNotificationBar() + " lockScreenShowType:" + permission.getLockScreenShowType() + " dotSubscript:" + permission.getDotSubscript() + " digitalSubscript:" + permission.getDigitalSubscript() + " banner:" + permission.getBanner() + " sound:" + permission.getSound() + " vibrate:" + permission.getVibrate() + " lights:" + permission.getLights() + " disturb:" + permission.getDisturb() + " channelGroupId:" + permission.getChannelGroupId() + " channelGroupName:" + permission.getChannelGroupName() + " incrementAction:" + permission.getIncrementAction());
        }
        for (PushProto.NotificationBarChannelPermission channel : channelSettings) {
            int action = channel.getIncrementAction();
            // Action 1 creates or updates a channel and action 3 disables it; any other value,
            // including 2, is skipped without effect.
            switch (action) {
                case 1:
                    String channelId = channel.getChannelId();
                    if (TextUtils.isEmpty(channel.getChannelId())) {
                        // A null or empty channel id becomes "" here, but this normalized value is
                        // used only for the rename path.
                        channelId = "";
                    }
                    // For this process's own package only the channel name is updated through
                    // ChannelNameUpdater; no intents are sent.
                    if (context.getPackageName().equals(packageName)) {
                        ChannelNameUpdater.getInstance().updateChannelName(context, channelId, channel.getChannelName());
                        break;
                    } else {
                        // Group details are attached to the create command only if the package
                        // already owns that group.
                        boolean hasChannelGroup = hasChannelGroup(context, packageName, channel.getChannelGroupId());
                        applyChannelConfig(context, packageName, miniProgramPkg, channel.getChannelId(), channel.getChannelName(), hasChannelGroup, channel.getChannelGroupId(), channel.getChannelGroupName());
                        NotificationChannelConfig channelConfig = buildChannelConfig(packageName, channel);
                        // The create intent above is sent immediately, while this change waits 300
                        // ms on a background task, so the channel's settings are sent after its
                        // create command.
                        postChangeChannel(context, packageName, miniProgramPkg, channelConfig);
                        break;
                    }
                case 3:
                    disableChannel(context, packageName, miniProgramPkg, channel.getChannelId());
                    break;
            }
        }
        // Runs once after the loop, even when the channel list is empty.
        applyAppConfig(context, packageName, miniProgramPkg, appConfig);
    }

    /**
     * Maps the saved app config into a channel config with no channel id; booleans become 1 or -1,
     * so enable false and hasChannel true give enable -1 and hasChannel 1.
     */
    private static void applyAppConfig(Context context, String packageName, String miniProgramPkg, NotificationAppConfig appConfig) {
        NotificationChannelConfig config = new NotificationChannelConfig();
        config.setPackageName(packageName);
        config.setEnable(appConfig.isEnable() ? 1 : -1);
        config.setSubscriptType(appConfig.getSubscriptType());
        config.setHasChannel(appConfig.hasChannel() ? 1 : -1);
        postChangeChannel(context, packageName, miniProgramPkg, config);
    }

    /**
     * Copies a server channel entry into a change config; every boolean is encoded as 1 for true
     * and -1 for false, while the lock-screen show type is copied as its raw value.
     */
    private static NotificationChannelConfig buildChannelConfig(String packageName, PushProto.NotificationBarChannelPermission channel) {
        NotificationChannelConfig config = new NotificationChannelConfig();
        config.setPackageName(packageName);
        config.setChannelId(channel.getChannelId());
        config.setChannelName(channel.getChannelName());
        config.setChannelGroupId(channel.getChannelGroupId());
        config.setChannelGroupName(channel.getChannelGroupName());
        config.setEnable(channel.getEnable() ? 1 : -1);
        config.setLockScreenShowType(channel.getLockScreenShowType());
        config.setBanner(channel.getBanner() ? 1 : -1);
        config.setSound(channel.getSound() ? 1 : -1);
        config.setVibrate(channel.getVibrate() ? 1 : -1);
        config.setLights(channel.getLights() ? 1 : -1);
        config.setStorageBox(channel.getStorageBox() ? 1 : -1);
        config.setShowNotificationBar(channel.getShowNotificationBar() ? 1 : -1);
        config.setDisturb(channel.getDisturb() ? 1 : -1);
        return config;
    }

    /**
     * Looks up the package's existing channel groups and reports whether one has exactly the given
     * id.
     */
    private static boolean hasChannelGroup(Context context, String packageName, String groupId) {
        List<NotificationChannelGroup> channelGroupList = new ArrayList<>();
        try {
            int uid = getUid(context, packageName);
            // On any failure the list stays empty, so the result is false rather than an
            // exception.
            channelGroupList = NotificationServiceProxy.getNotificationChannelGroupsForPackage(packageName, uid, false);
        } catch (Exception e) {
        }
        Logger.log("NotificationChannelGroups:" + channelGroupList);
        boolean hasGroup = false;
        // An empty or null group id always counts as no group, even when the lookup returned
        // groups.
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        for (NotificationChannelGroup group : channelGroupList) {
            if (groupId.equals(group.getId())) {
                hasGroup = true;
            }
        }
        return hasGroup;
    }

    /**
     * Each filter list is optional and comma-separated, and each present list must contain the
     * device's value by exact string match, with no trimming; for example, a model list "A,B"
     * passes on model "B" but not on "b" or " B".
     */
    private static boolean checkCondition(Context context, PushProto.NotificationBarPermission permission) {
        if (permission.hasModelList()) {
            String[] list = permission.getModelList().split(",");
            String phone = AppPackageUtil.getModel();
            boolean has = false;
            int length = list.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String item = list[i];
                if (!item.equals(phone)) {
                    i++;
                } else {
                    has = true;
                    break;
                }
            }
            if (!has) {
                Logger.log("checkCondition:false:" + phone + " " + Arrays.toString(list));
                return false;
            }
        }
        if (permission.hasAppVersionCodeList()) {
            String[] list2 = permission.getAppVersionCodeList().split(",");
            int versionCode = AppPackageUtil.getVersionCode(context, permission.getAppPackageName());
            boolean has2 = false;
            int length2 = list2.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    break;
                }
                String item2 = list2[i2];
                // Version codes are parsed as integers, so a non-numeric entry throws
                // NumberFormatException instead of failing the check.
                if (Integer.parseInt(item2) != versionCode) {
                    i2++;
                } else {
                    has2 = true;
                    break;
                }
            }
            if (!has2) {
                Logger.log("checkCondition:false:" + versionCode + " " + Arrays.toString(list2));
                return false;
            }
        }
        if (permission.hasAndroidVersionList()) {
            String[] list3 = permission.getAndroidVersionList().split(",");
            String version = AppPackageUtil.getAndroidVersion();
            boolean has3 = false;
            int length3 = list3.length;
            int i3 = 0;
            while (true) {
                if (i3 >= length3) {
                    break;
                }
                String item3 = list3[i3];
                if (!item3.equals(version)) {
                    i3++;
                } else {
                    has3 = true;
                    break;
                }
            }
            if (!has3) {
                Logger.log("checkCondition:false:" + version + " " + Arrays.toString(list3));
                return false;
            }
        }
        if (permission.hasOsVersionList()) {
            String[] list4 = permission.getOsVersionList().split(",");
            String version2 = AppPackageUtil.getOsVersion();
            boolean has4 = false;
            int length4 = list4.length;
            int i4 = 0;
            while (true) {
                if (i4 >= length4) {
                    break;
                }
                String item4 = list4[i4];
                if (!item4.equals(version2)) {
                    i4++;
                } else {
                    has4 = true;
                    break;
                }
            }
            if (!has4) {
                Logger.log("checkCondition:false:" + version2 + " " + Arrays.toString(list4));
                return false;
            }
        }
        // The target SDK bounds are inclusive: with min 26 and max 30, targets 26 and 30 pass
        // while 25 and 31 fail; a missing bound is not checked.
        int targetSdk = AppPackageUtil.getTargetSdkVersion(context, permission.getAppPackageName());
        if (permission.hasMinTargetValue() && targetSdk < permission.getMinTargetValue()) {
            Logger.log("checkCondition:false:" + targetSdk + " less than " + permission.getMinTargetValue());
            return false;
        }
        if (permission.hasMaxTargetValue() && targetSdk > permission.getMaxTargetValue()) {
            Logger.log("checkCondition:false:" + targetSdk + " grater than " + permission.getMaxTargetValue());
            return false;
        }
        // Brand is matched the same way as model, by exact, case-sensitive equality.
        if (permission.hasBrandList()) {
            String[] list5 = permission.getBrandList().split(",");
            String brand = AppPackageUtil.getBrand();
            boolean has5 = false;
            int length5 = list5.length;
            int i5 = 0;
            while (true) {
                if (i5 >= length5) {
                    break;
                }
                String item5 = list5[i5];
                if (!item5.equals(brand)) {
                    i5++;
                } else {
                    has5 = true;
                    break;
                }
            }
            if (!has5) {
                Logger.log("checkCondition:false:" + brand + " " + Arrays.toString(list5));
                return false;
            }
        }
        Logger.log("checkCondition:true");
        return true;
    }

    /**
     * Sends a single channel entry through the general config path, which on API 26 and later
     * sends the change at once without the posted delay.
     */
    private static void applyChannelPermission(Context context, String packageName, String miniProgramPkg, PushProto.NotificationBarChannelPermission channel) {
        NotificationChannelConfig config = buildChannelConfig(packageName, channel);
        applyNotificationConfig(context, packageName, miniProgramPkg, config);
    }

    private static void applyChannelConfig(Context context, String packageName, String miniProgramPkg, String channelId, NotificationChannelConfig config) {
        config.setChannelId(channelId);
        applyNotificationConfig(context, packageName, miniProgramPkg, config);
    }

    /**
     * Enables the default channel, identified by the empty channel id "".
     */
    public static void createDefaultChannel(Context context, String packageName, String miniProgramPkg) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Apps targeting SDK 26 or higher are skipped, since isTargetSdkAtLeast26 includes 26.
            if (isTargetSdkAtLeast26(context, packageName)) {
                Logger.log("not create channel for target sdk version above 26");
            } else {
                NotificationChannelConfig config = new NotificationChannelConfig();
                config.setEnable(1);
                config.setChannelId("");
                changeChannelAfterApi26(context, packageName, miniProgramPkg, config);
            }
        } else {
            // Below API 26 this goes through changeNotificationSettings without forcing, so a
            // manual user edit blocks the enable.
            NotificationChannelConfig config2 = new NotificationChannelConfig();
            config2.setEnable(1);
            config2.setChannelId("");
            applyNotificationConfig(context, packageName, miniProgramPkg, config2);
        }
    }

    /**
     * Does nothing below API 26.
     */
    public static void disableChannel(Context context, String packageName, String miniProgramPkg, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannelConfig config = new NotificationChannelConfig();
            config.setEnable(-1);
            // With an empty id no channel id is set, leaving the config's own default.
            if (!TextUtils.isEmpty(channelId)) {
                config.setChannelId(channelId);
            }
            changeChannelAfterApi26(context, packageName, miniProgramPkg, config);
        }
    }

    /**
     * Always unforced, so below API 26 a manual user edit keeps priority.
     */
    public static void applyNotificationConfig(Context context, String packageName, String miniProgramPkg, NotificationChannelConfig config) {
        changeNotificationSettings(context, packageName, miniProgramPkg, config, false);
    }

    /**
     * A null config is ignored.
     */
    public static void changeNotificationSettings(Context context, String packageName, String miniProgramPkg, NotificationChannelConfig config, boolean force) {
        if (config == null) {
            return;
        }
        Logger.log("changeNotificationSettings packageName = " + packageName + "#" + miniProgramPkg + " ,config = " + config.describe());
        // On API 26 and later the full config is sent as a change command and force plays no part.
        if (Build.VERSION.SDK_INT >= 26) {
            changeChannelAfterApi26(context, packageName, miniProgramPkg, config);
            return;
        }
        boolean manualFlag = false;
        // Below API 26 the switch is set on the mini program package if one is given, else on the
        // app package.
        String miniProgramPkg2 = TextUtils.isEmpty(miniProgramPkg) ? packageName : miniProgramPkg;
        if (!force) {
            String flagNotification = getManualPreference(context, packageName, ManualType.Notification);
            // getManualPreference returns "-1" for a missing key and "0" on failure, so only a
            // stored "1" counts as a manual edit.
            manualFlag = Objects.equals(flagNotification, "1");
            Logger.log("setNotificationEnable--flagNotification:" + flagNotification + ", manualFlag=" + manualFlag);
        }
        // For example, force false with a stored "1" skips the call; force true sets the switch
        // regardless.
        if (force || !manualFlag) {
            setNotificationsEnabledImpl(context, miniProgramPkg2, config.getEnable() == 1);
        }
    }

    /**
     * Sends a "changeChannel" command to the notification manager service with the config as a
     * JSON string.
     */
    private static void changeChannelAfterApi26(Context context, String packageName, String miniProgramPkg, NotificationChannelConfig config) {
        Logger.log("changeNotifySettingAfterApi26 packageName = " + packageName + "#" + miniProgramPkg + " ,config = " + config.describe());
        Intent intent = new Intent("com.coloros.notificationmanager.NOTIFICATION_MANAGER_MODIFY");
        intent.setPackage("com.coloros.notificationmanager");
        boolean isMiniProgram = !TextUtils.isEmpty(miniProgramPkg);
        intent.putExtra("smallApp", isMiniProgram);
        intent.putExtra("command", COMMAND_CHANGE_CHANNEL);
        JSONObject configJson = config.toJson();
        try {
            // The JSON package field names the mini program when one is given, otherwise the app;
            // if putOpt throws, the field is left out and the intent is still sent.
            configJson.putOpt("package", isMiniProgram ? miniProgramPkg : packageName);
        } catch (JSONException e) {
        }
        intent.putExtra("config", configJson.toString());
        // Carried as a separate extra rather than inside the JSON; it is true only for configs
        // built by a forced enable.
        intent.putExtra("enableNotificationByUser", config.isEnableNotificationByUser());
        context.startService(intent);
    }

    /**
     * Returns true for a target of exactly 26 as well as anything higher.
     */
    public static boolean isTargetSdkAtLeast26(Context context, String packageName) {
        return AppPackageUtil.getTargetSdkVersion(context, packageName) >= 26;
    }

    private static void createDefaultChannelAfterApi26(Context context, String packageName, String miniProgramPkg) {
        Logger.log("createDefaultChannelAfterApi26 packageName = " + packageName + "#" + miniProgramPkg + " ,settings = " + NotificationChannelSettings.forPackage(packageName).toString());
        Intent intent = new Intent("com.coloros.notificationmanager.NOTIFICATION_MANAGER_MODIFY");
        intent.setPackage("com.coloros.notificationmanager");
        boolean isMiniProgram = !TextUtils.isEmpty(miniProgramPkg);
        intent.putExtra("smallApp", isMiniProgram);
        intent.putExtra("command", COMMAND_CREATE_CHANNEL);
        NotificationChannelSettings settings = NotificationChannelSettings.forPackage(packageName);
        settings.setGroupName(context.getResources().getString(R.string.taldalor_group_name));
        settings.setChannelName(context.getResources().getString(R.string.taldalor_channel_name));
        JSONObject configJson = settings.toJson();
        try {
            configJson.putOpt("package", isMiniProgram ? miniProgramPkg : packageName);
        } catch (JSONException e) {
        }
        intent.putExtra("config", configJson.toString());
        context.startService(intent);
        createDefaultChannelSettings(context, packageName, miniProgramPkg);
    }

    /**
     * Sends a "createChannel" command with the package uid, channel id and name, and optionally a
     * group.
     */
    private static void applyChannelConfig(Context context, String packageName, String miniProgramPkg, String channelId, String channelName, boolean hasGroup, String channelGroupId, String channelGroupName) {
        Logger.log("createChannel packageName = " + packageName + "#" + miniProgramPkg + " ,channel = " + channelId + ":" + channelName + ",group = " + channelGroupId + ":" + channelGroupName + ",hasGroup = " + hasGroup);
        Intent intent = new Intent("com.coloros.notificationmanager.NOTIFICATION_MANAGER_MODIFY");
        intent.setPackage("com.coloros.notificationmanager");
        boolean isMiniProgram = !TextUtils.isEmpty(miniProgramPkg);
        intent.putExtra("smallApp", isMiniProgram);
        intent.putExtra("command", COMMAND_CREATE_CHANNEL);
        NotificationChannelSettings settings = NotificationChannelSettings.forPackage(packageName);
        // The uid is -1 when the package can't be resolved; it is sent unchanged.
        settings.setUid(getUid(context, packageName));
        // Without an existing group, the group fields are left unset and the channel is created
        // without the group.
        if (hasGroup) {
            settings.setGroupId(channelGroupId);
            settings.setGroupName(channelGroupName);
        }
        settings.setChannelId(channelId);
        settings.setChannelName(channelName);
        JSONObject configJson = settings.toJson();
        try {
            configJson.putOpt("package", isMiniProgram ? miniProgramPkg : packageName);
        } catch (JSONException e) {
        }
        intent.putExtra("config", configJson.toString());
        context.startService(intent);
    }

    /**
     * Creates an ungrouped channel for a regular app on API 26 and later; it does nothing on older
     * devices.
     */
    public static void createChannelIfSupported(Context context, String packageName, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= 26) {
            applyChannelConfig(context, packageName, null, channelId, channelName, false, null, null);
        }
    }

    private static void createChannelGroup(Context context, String packageName, String miniProgramPkg, String channelGroupId, String channelGroupName) {
        Logger.log("createChannelGroup packageName = " + packageName + "#" + miniProgramPkg + ",group = " + channelGroupId + ":" + channelGroupName);
        Intent intent = new Intent("com.coloros.notificationmanager.NOTIFICATION_MANAGER_MODIFY");
        intent.setPackage("com.coloros.notificationmanager");
        boolean isMiniProgram = !TextUtils.isEmpty(miniProgramPkg);
        intent.putExtra("smallApp", isMiniProgram);
        intent.putExtra("command", COMMAND_CREATE_CHANNEL_GROUP);
        JSONObject configJson = new JSONObject();
        try {
            configJson.putOpt("groupID", channelGroupId);
            configJson.putOpt("groupName", channelGroupName);
            configJson.putOpt("package", isMiniProgram ? miniProgramPkg : packageName);
        } catch (JSONException e) {
        }
        intent.putExtra("config", configJson.toString());
        context.startService(intent);
    }

    private static void createDefaultChannelSettings(Context context, String packageName, String miniProgramPkg) {
        NotificationChannelConfig config = new NotificationChannelConfig();
        config.setEnable(1);
        postChangeChannel(context, packageName, miniProgramPkg, config);
    }

    // Sends the channel change on a background task after a short delay.
    private static void postChangeChannel(final Context context, final String packageName, final String miniProgramPkg, final NotificationChannelConfig config) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is ignored, and the change is still sent.
                    Thread.sleep(NotificationSettingUtil.RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                }
                NotificationSettingUtil.changeChannelAfterApi26(context, packageName, miniProgramPkg, config);
            }
        });
    }

    /**
     * Proxy failures are only logged, so callers never learn whether the switch changed.
     */
    private static void setNotificationsEnabledImpl(Context context, String packageName, boolean enable) {
        Logger.log("setNotificationsEnabledImpl packageName = " + packageName + " ,enabled = " + enable);
        try {
            NotificationServiceProxy.setNotificationsEnabledForPackage(packageName, getUid(context, packageName), enable);
        } catch (Exception e) {
            Logger.log("setNotificationsEnabledImpl RemoteException--" + e.getMessage());
        }
    }

    /**
     * Reads the notification manager's "config" preferences from its package context under the key
     * packageName + "_userEdit_" + type, for example "pkg_userEdit_Notification".
     */
    public static String getManualPreference(Context context, String packageName, ManualType type) {
        try {
            Context centerContext = context.createPackageContext("com.coloros.notificationmanager", 2);
            if (centerContext != null) {
                String line = packageName + "_userEdit_" + type;
                // A missing key yields "-1".
                String result = centerContext.getSharedPreferences("config", 4).getString(line, "-1");
                Logger.log("getManualPreferences " + line + " result = " + result);
                return result;
            }
            // A null package context or any Throwable gives "0", which callers treat the same as
            // no manual edit.
            return "0";
        } catch (Throwable th) {
            return "0";
        }
    }

    /**
     * Opens the notification manager's per-app detail screen for the app or mini program.
     */
    public static void openNotificationSettings(Context context, String packageName, String miniProgramPkg) {
        Logger.log("openNotificationSettings-packageName=" + packageName + ", miniProgramPkg=" + miniProgramPkg);
        Intent intent = new Intent("com.coloros.notificationmanager.app.detail");
        intent.setPackage("com.coloros.notificationmanager");
        intent.setFlags(268435456);
        boolean isMiniProgram = !TextUtils.isEmpty(miniProgramPkg);
        intent.putExtra("small_app", isMiniProgram);
        intent.putExtra("pkg_name", packageName);
        intent.putExtra("app_name", AppPackageUtil.getAppName(context, packageName));
        // For a mini program, pkg_name and app_name are overwritten with the mini program's
        // package and name, and its package and name are also sent under the small-app extras.
        if (isMiniProgram) {
            SmallAppInfo info = SmallAppHelper.getSmallAppInfo(context, miniProgramPkg);
            intent.putExtra(EXTRA_SMALL_APP_PACKAGE, miniProgramPkg);
            intent.putExtra(EXTRA_SMALL_APP_NAME, info.getName());
            intent.putExtra("pkg_name", miniProgramPkg);
            intent.putExtra("app_name", info.getName());
        }
        context.startActivity(intent);
    }

    /**
     * Reports whether the user changed the app's notification switch, according to a flag stored
     * in the notification manager's "config" preferences.
     */
    public static boolean isUserChangedNotificationSwitch(Context context, String pkg) {
        try {
            Context centerContext = context.createPackageContext("com.coloros.notificationmanager", 2);
            if (centerContext != null) {
                // For uid 10123 the key reads
                // "pkg_splitter_10123_splitter_miscellaneous_splitter_state"; an unresolved
                // package puts -1 in place of the uid.
                String line = pkg + KEY_SEPARATOR + getUid(context, pkg) + "_splitter_miscellaneous_splitter_state";
                String result = centerContext.getSharedPreferences("config", 4).getString(line, "0");
                Logger.log("isUserChangedNotificationSwitch " + line + " result = " + result);
                // Any value other than "0" counts as changed, while a missing key defaults to "0"
                // and returns false, as does any failure.
                return !"0".equals(result);
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Unforced variant: on API 26 and later the app-level config is sent without
     * enableNotificationByUser.
     */
    public static void setNotificationsEnabled(Context context, String pkg, boolean isEnabled) {
        setNotificationsEnabledForApps(context, pkg, isEnabled, false);
    }

    /**
     * Forced variant: the app-level config is marked enableNotificationByUser, while each channel
     * it then enables is sent unmarked.
     */
    public static void forceNotificationsEnabled(Context context, String pkg, boolean isEnabled) {
        setNotificationsEnabledForApps(context, pkg, isEnabled, true);
    }

    /**
     * First sets the app-level switch using channel id "", then, on API 26 and later and only when
     * enabling, enables every existing channel one by one.
     */
    private static void setNotificationsEnabledForApps(Context context, String pkg, boolean isEnabled, boolean forceEnable) {
        setEnabledForApp(context, pkg, "", isEnabled, forceEnable);
        // Disabling touches only the app-level switch and leaves channel states as they are.
        if (Build.VERSION.SDK_INT >= 26) {
            if (isEnabled) {
                List<NotificationChannel> channels = new ArrayList<>();
                try {
                    int uid = getUid(context, pkg);
                    channels.addAll(NotificationServiceProxy.getNotificationChannelsForPackage(pkg, uid, forceEnable));
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // If the channel lookup fails, the exception is logged and the list stays empty,
                // so only the app-level switch changes.
                for (NotificationChannel channel : channels) {
                    setEnabledForApp(context, pkg, channel.getId(), true, false);
                }
            }
        }
    }

    /**
     * Builds a one-channel enable config and routes it through applyNotificationConfig; the force
     * flag is only carried as enableNotificationByUser, so below API 26 a manual user edit still
     * blocks the change.
     */
    private static void setEnabledForApp(Context context, String pkg, String channelId, boolean isEnabled, boolean forceEnable) {
        NotificationChannelConfig config = new NotificationChannelConfig();
        config.setEnable(isEnabled ? 1 : -1);
        config.setChannelId(channelId);
        if (forceEnable) {
            config.setEnableNotificationByUser(true);
        }
        applyNotificationConfig(context, pkg, "", config);
    }
}
