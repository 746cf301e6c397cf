/*
 * Handles register and unregister commands for app packages, keyed by package, mini-program
 * package and user ID. process reads the device ID and the cached register ID, then sends command
 * 12289 to registerApp and every other command to unregisterApp. registerApp reports statistics
 * and marks the stored register record as active. It then either reuses the cached register ID or
 * requests a new one over the network; the network request is also forced for one hard-coded
 * package until a config flag records a successful network registration. unregisterApp clears the
 * cache, calls the network unregister when possible, and records an event. isRegisterIdMismatch is
 * a separate check that answers mismatched messages with error -5.
 */
package push.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.config7.ConfigManager;
import app.db2.AppServiceDbUtil;
import app.db2.DeviceIdProvider;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.push.dispatch3.ResultBroadcaster;
import app.push.notify.NotificationHelper;
import app.push.whitelist.PackageWhitelist;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.opush.model.message.StatisticMessage;
import androidx.annotation.NonNull;
import modeswitch.McsDebugger;
import app.network2.NetworkAccess;
import taldalor.api.TaldalorHelper;
import taldalor.api.RegisterCache;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterIdProcessor implements CommandProcessor {
    public static final String TAG = "g";

    /**
     * Extra key for the caller's previous failure count; registerApp reads it with a default of
     * -1, so an absent key never triggers the failure report on its own.
     */
    public static final String KEY_REGISTER_FAIL_COUNT = "registerFailedCount";
    public static final String KEY_FAIL_TYPE = "fail_type";
    public static final String NETWORK_UNAVAILABLE = "Network Unavailable";
    // Commands that skip the register ID check.
    public static final int[] EXEMPT_COMMAND_CODES = new int[]{12289, 12290, 12313, 12323};

    public RegisterIdProcessor() {}

    /**
     * Returns true only when both IDs are non-empty and equal, so an empty or null cached ID
     * always counts as different, even when the message ID is empty too.
     */
    public static boolean isSameRegisterId(String messageRegisterId, String cachedRegisterId) {
        if (!TextUtils.isEmpty(messageRegisterId) && !TextUtils.isEmpty(cachedRegisterId)) {
            return messageRegisterId.equals(cachedRegisterId);
        }
        return false;
    }

    /**
     * Exempt command codes return false before any comparison. For any other command, a mismatch
     * broadcasts error code -5 before returning true, so a true result means the error reply has
     * already been sent.
     */
    public static boolean isRegisterIdMismatch(Context context, CommandMessage dcoreMessage, String cachedRegisterId) {
        String messageRegisterId = dcoreMessage.getRegisterId();

        for (int commandCode : EXEMPT_COMMAND_CODES) {
            if (commandCode == dcoreMessage.getCommand()) {
                return false;
            }
        }
        if (!isSameRegisterId(messageRegisterId, cachedRegisterId)) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("dispatchMessage--registerID check error!");
            }
            ResultBroadcaster.sendErrorResult(context, dcoreMessage, -5, "registerID check error!");
            return true;
        }
        return false;
    }


    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) throws Exception {
        String deviceId = DeviceIdManager.getInstance().getDeviceId();

        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("current deviceID is :", deviceId, TAG);
        }
        String subPackageName = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
        // An empty result here means no cached registration exists for this package, mini-program
        // and user, which sends registerApp down the network path.
        String registerId = RegisterCache.getInstance().getRegId(dcoreMessage.getAppPackage(), subPackageName, dcoreMessage.getUserId());
        if (McsLog.logEnabled) {
            McsLog.log(TAG, "processCommand command:" + dcoreMessage.getCommand() + ",appPackage:" + dcoreMessage.getAppPackage() + ",miniProgramPkg:" + subPackageName);
        }
        ApiResult apiResult = null;
        // Only 12289 registers. Every other code, including the other exempt codes, unregisters
        // with alert "0".
        if (dcoreMessage.getCommand() == 12289) {
            apiResult = registerApp(context, dcoreMessage, subPackageName, registerId, deviceId);
        } else {
            apiResult = unregisterApp(context, deviceId, dcoreMessage, subPackageName, "0");
        }
        return apiResult;
    }


    /**
     * Whitelisted packages return false even when installed. Otherwise the result is true when at
     * least one launcher activity resolves for the package. An empty package name or any exception
     * gives false.
     */
    public static boolean isAppInstalled(Context context, String appPackage) {
        if (TextUtils.isEmpty(appPackage)) {
            return false;
        }
        List<String> whiteList = PackageWhitelist.getInstance().getPackages();
        int effect = 0;
        // A null whitelist counts as size 0, so the contains call is skipped rather than
        // dereferencing null.
        int whiteListSize = whiteList == null ? effect : whiteList.size();
        if (whiteListSize > effect && whiteList.contains(appPackage)) {
            return false;
        }
        try {
            Intent mintent = new Intent("android.intent.action.MAIN", null);
            mintent.addCategory("android.intent.category.LAUNCHER");
            mintent.setPackage(appPackage);
            List<ResolveInfo> mReslveInfos = context.getPackageManager().queryIntentActivities(mintent, 0);
            return mReslveInfos.size() > 0;
        } catch (Exception e) {
            if (McsLog.isDebugEnabled()) {
                String message = e.getMessage();
                McsLog.debug(message);
            }
        }

        return false;
    }

    /**
     * Clears the "is_reset" flag if the app has a launcher activity.
     *
     * @param context    context
     * @param appPackage app package name
     * @return true if the app is installed
     */
    public static boolean resetIfInstalled(Context context, String appPackage) {
        boolean appInstall = isAppInstalled(context, appPackage);
        if (appInstall) {
            // The flag is cleared only when isAppInstalled returns true. A whitelisted or
            // unresolvable package leaves it unchanged.
            AppRegisterStore.getInstance().setBooleanValue("is_reset", false);
        }
        return appInstall;
    }

    @NonNull
    public static ArrayList<StatisticMessage> buildRegisterFailedStatistics(String appPackage, String failedType, int failCount, boolean containsNormalRegister) throws JSONException {
        StatisticMessage statisticMessage = new StatisticMessage(appPackage,
                "push_register");
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(failedType)) {
            jsonObject.putOpt("failed_type", failedType);
        }
        if (failCount > 0) {
            jsonObject.putOpt("fail_count", failCount);
        }
        if (containsNormalRegister) {
            jsonObject.putOpt("containsNormalRegister", true);
        }
        statisticMessage.setData(jsonObject.toString());
        ArrayList<StatisticMessage> list = new ArrayList<>(1);
        list.add(statisticMessage);
        return list;
    }

    /**
     * The caller must supply the register ID already read from the cache; an empty one means a
     * network request is needed.
     */
    public static ApiResult registerApp(Context context, CommandMessage dcoreMessage, String subPackageName, String registerId, String deviceId) throws Exception {
        ApiResult result;
        int userId = dcoreMessage.getUserId();
        String appPackage = dcoreMessage.getAppPackage();
        String appKey = dcoreMessage.getAppKey();
        String appSecret = dcoreMessage.getAppSecret();
        JSONObject extra = dcoreMessage.getExtra();

        if (extra != null) {
            boolean statisticMessage = extra.optBoolean("register_statistic", false);
            String failedType = extra.optString(KEY_FAIL_TYPE, "");
            int failCount = extra.optInt(KEY_REGISTER_FAIL_COUNT, -1);
            if (McsLog.isLogOrHLogEnabled()) {
                String message = "KEY_REGISTER_FAIL_COUNT --- " + failCount;
                McsLog.hLog(TAG, message);
            }
            // && binds tighter than ||, so the report is sent when a failure type comes with a
            // count above 0, or when register_statistic is true. For example, type "x" with count
            // -1 and the flag false sends nothing.
            if (!TextUtils.isEmpty(failedType) && failCount > 0 || statisticMessage) {
                StatisticUtil.statisticMessage(context, buildRegisterFailedStatistics(appPackage, failedType, failCount, statisticMessage), false);
            }
        }
        // Runs before the path is chosen, so the stored status becomes 1 even if the registration
        // below fails.
        recordRegisterState(context, appPackage, subPackageName, userId);

        resetIfInstalled(context, appPackage);

        int netType = ConfigManager.getInstance().getMcsConfig().getNetworkType();

        // This package skips the cache and always registers over the network until registerIdByNet
        // sets the flag after a successful response.
        if (TextUtils.equals(appPackage, "com.nearme.instant.platform")
                && !ConfigStore.getInstance().getBoolean("has_clear_nearme_platform_regId", false)) {
            // With no usable network for the configured type, or no device ID, no request is made.
            // The result is code 51 with NETWORK_UNAVAILABLE, and a failure statistic carrying
            // only that type is sent.
            if (!NetworkAccess.hasAccessAndNetworkWithConfig(context, netType)
                    || TextUtils.isEmpty(deviceId)) {
                result = new ApiResult();
                result.mCode = 51;
                result.mMessage = NETWORK_UNAVAILABLE;
                StatisticUtil.statisticMessage(context, buildRegisterFailedStatistics(appPackage,
                        NETWORK_UNAVAILABLE, -1, false), false);
            } else {
                result = registerIdByNet(context, appKey, appSecret, appPackage, extra, subPackageName, userId);
            }
        } else if (TextUtils.isEmpty(registerId)) {
            if (!NetworkAccess.hasAccessAndNetworkWithConfig(context, netType)
                    || TextUtils.isEmpty(deviceId)) {
                result = new ApiResult();
                result.mCode = 51;
                result.mMessage = NETWORK_UNAVAILABLE;
                StatisticUtil.statisticMessage(context, buildRegisterFailedStatistics(appPackage,
                        NETWORK_UNAVAILABLE, -1, false), false);
            } else {
                result = registerIdByNet(context, appKey, appSecret, appPackage, extra, subPackageName, userId);
            }
        } else {
            // A cached ID is returned as is, with no network call.
            result = registerIdByLocal(context, registerId, appPackage, extra, subPackageName, userId);
        }
        return result;
    }

    public static void recordRegisterState(Context context, String appPackage, String miniProgramPkg, int userId) {
        // The lookup passes true as its third argument only when the cached version code exceeds
        // 1013, the same test unregisterApp uses.
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(appPackage, miniProgramPkg, PackageHelper.getCachedVersionCode(context) > 1013,
                userId);
        // A missing record is inserted with status 1. An existing record is written only when its
        // status is not already 1, which avoids a redundant update.
        if (appRegister == null) {
            appRegister = new AppRegister();
            appRegister.setMiniProgramPkg(miniProgramPkg);
            appRegister.setAppPackage(appPackage);
            appRegister.setUserId(userId);
            int effect = 1;
            appRegister.setRegisterStatus(effect);
            AppServiceDbUtil.insertAppRegister(context, appRegister);
        } else {
            int reportReceipt = appRegister.getRegisterStatus();
            if (reportReceipt == 1) {
                return;
            }
            appRegister.setRegisterStatus(1);
            AppServiceDbUtil.updateAppStatus(context, appRegister);
        }
    }


    public static ApiResult registerIdByLocal(Context context, String registerId, String appPackage, JSONObject extra, String subPackageName,
                                               int userId) {
        if (McsLog.isDebugEnabled()) {
            StringLogAppender.log(new StringBuilder("registerIdByLocal() : extra :"),
                    extra == null ? " extra is null " : extra.toString(), TAG);
        }
        // The result is always success (code 0) with the cached ID as its content. Nothing here
        // can report a failure.
        ApiResult result = new ApiResult();
        if (McsLog.logEnabled) {
            String value = TextUtils.isEmpty(subPackageName) ? "" : "#" + subPackageName;
            McsDebugger.putStatus("registerID", appPackage + value + ", " + registerId);
        }
        result.mCode = 0;
        result.mContent = registerId;
        // Gives the cache a chance to check the stored registration against the current extras,
        // using the same package, mini-program and user keys as the lookup.
        RegisterCache.getInstance().checkAppRegister(context, appPackage, subPackageName, extra, userId);

        // Deletes the package's notification channel and cancels its notifications for this user,
        // as the network path also does.
        NotificationHelper.getInstance().deleteChannel(context, appPackage, userId);
        NotificationHelper.getInstance().cancelChannelNotifications(context, appPackage, userId);
        // Records event -1280 with the register ID, the same event the network path records on
        // success.
        DeviceIdProvider.saveEvent(context, appPackage, -1280, "NONE", registerId, userId);
        return result;
    }

    /**
     * Success is judged by non-empty content, not by code. On success, registrationId is read with
     * optString (empty if absent), then stored in the DB and cache and event -1280 is saved.
     * Exceptions from TaldalorHelper propagate.
     */
    public static ApiResult registerIdByNet(Context context, String appKey, String appSecret, String appPackage, JSONObject extra, String subPackageName,
                                             int userId) throws Exception {
        if (McsLog.isDebugEnabled()) {
            StringLogAppender.log(new StringBuilder("registerIdByNet() : extra :"),
                    extra == null ? " extra is null " : extra.toString(), TAG);
        }
        // The network call's exceptions are not caught here, so they reach process's caller.
        ApiResult result = TaldalorHelper.registerApp(appKey, appSecret, context, appPackage, extra, userId);
        String failedType = "";
        if (result != null && !TextUtils.isEmpty(result.getContent())) {
            JSONObject jsonObject = result.getData();
            String registerId = jsonObject.optString("registrationId");
            // Removes the stored record for this package, mini-program and user, then saves the
            // new ID with the key and secret in the cache.
            AppServiceDbUtil.deleteAppRegister(appPackage, subPackageName, userId);
            RegisterCache.getInstance().saveRegister(appPackage, appKey, appSecret, registerId, extra, userId);
            DeviceIdProvider.saveEvent(context, appPackage, -1280, "NONE", registerId, userId);
            if (McsLog.logEnabled) {
                String value = TextUtils.isEmpty(subPackageName) ? "" : "#" + subPackageName;
                McsDebugger.putStatus("registerID", appPackage + value + ", " + registerId);
            }
            // Setting this flag stops registerApp from forcing the network path for this package
            // on later registrations.
            if (TextUtils.equals(appPackage, "com.nearme.instant.platform")) {
                ConfigStore.getInstance().putBoolean("has_clear_nearme_platform_regId", true);
            }
        }

        // Channel cleanup runs whatever the outcome, including a null or failed result.
        NotificationHelper.getInstance().deleteChannel(context, appPackage, userId);
        NotificationHelper.getInstance().cancelChannelNotifications(context, appPackage, userId);

        // A null result is reported as "unknown", and a non-zero code uses the result's own
        // failure type. A code of 0 reports nothing, even when the content was empty and nothing
        // was saved.
        if (result == null) {
            failedType = "unknown";
        } else if (result.getCode() != 0) {
            failedType = result.getFailedType();
        }
        if (!TextUtils.isEmpty(failedType)) {
            StatisticMessage statisticMessage = new StatisticMessage(appPackage, "push_register");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("failed_type", failedType);
            statisticMessage.setData(jsonObject.toString());
            ArrayList<StatisticMessage> list = new ArrayList<>(1);
            list.add(statisticMessage);
            StatisticUtil.statisticMessage(context, list, false);
        }
        return result;
    }

    /**
     * Returns null when no stored record exists; process passes that null on unchanged.
     */
    public static ApiResult unregisterApp(Context context, String deviceId, CommandMessage dcoreMessage, String subPackageName, String alert) {
        JSONObject extra = dcoreMessage.getExtra();
        String appPackage1 = dcoreMessage.getAppPackage();
        int userId = dcoreMessage.getUserId();
        boolean isMultiApp = PackageHelper.getCachedVersionCode(context) > 1013;
        AppRegister appRegister = AppServiceDbUtil.getAppRegister(appPackage1, subPackageName, isMultiApp, userId);
        if (appRegister == null) {
            if (McsLog.isDebugEnabled()) {
                McsLog.log(TAG, "unregisterApi appRegister is null or registerID is empty");
            }
            return null;
        }

        // When the message asks for it, the key and secret come from the stored record, so the
        // network call below uses the credentials saved at registration.
        if (dcoreMessage.shouldFillAppKey()) {
            dcoreMessage.setAppKey(appRegister.getAppKey());
            dcoreMessage.setAppSecret(appRegister.getAppSecret());
        }

        // The cache entry is cleared before any network check, so the local unregister happens
        // even when offline.
        RegisterCache.getInstance().unregisterApp(appPackage1, subPackageName, dcoreMessage.getUserId());

        int netOK = 0;
        int netType = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        ApiResult pushResult;
        pushResult = new ApiResult();
        // This default code 0 is returned when the network, device ID, key or secret is missing.
        // The local unregister then reports success without any server call.
        pushResult.mCode = netOK;

        if (NetworkAccess.hasAccessAndNetworkWithConfig(context, netType)
                && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(dcoreMessage.getAppKey()) && !TextUtils.isEmpty(dcoreMessage.getAppSecret())) {
            // The result here is not checked for null before getCode is called.
            pushResult = TaldalorHelper.unRegisterApp(dcoreMessage.getAppKey(), dcoreMessage.getAppSecret(), extra, alert, dcoreMessage.getUserId());
            if (McsLog.isDebugEnabled()) {
                McsLog.log(TAG, "pushResult code is :" + pushResult.getCode());
            }
            // Clears the cache entry again after the network call, whatever code the call
            // returned.
            RegisterCache.getInstance().unregisterApp(appPackage1, subPackageName, dcoreMessage.getUserId());
        }
        // Event 0 with empty values is recorded on every path that reaches this line, whether or
        // not the network call ran.
        DeviceIdProvider.saveEvent(context, dcoreMessage.getAppPackage(), 0, "", "", dcoreMessage.getUserId());
        return pushResult;
    }

    /**
     * The int argument is not used; the object is the same as one built with no arguments.
     */
    public RegisterIdProcessor(int i) {}
}
