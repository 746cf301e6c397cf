/*
 * Handles commands about one app's notification switch: querying whether notifications are
 * enabled, reading or writing the stored switch value, and showing a permission prompt. process
 * dispatches by command code. The enable and disable paths go through setSwitchEnabled and
 * setSwitchDisabled, which keep one AppConfigBean per app package and user in the DB and update
 * DeviceIdProvider's event count. The stored switch uses 1 for enabled and 2 for disabled, and
 * queryAppSwitchValue reports 0 when no config row exists. The dialog command returns null; every
 * other handled command returns an ApiResult with code 0.
 */
package push.command;

import android.content.Context;

import app.config7.ConfigManager;
import app.db2.AppServiceDbUtil;
import app.db2.DeviceIdProvider;
import app.launch.AppLauncher;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.push.notify.NotificationHelper;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import com.heytap.mcs.biz.activity.NotificationAllowanceActivity;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import app.context.AppContextHolder;
import notification.api.NotificationManagerApi;
import taldalor.api.AlertStatusKeys;

public class AppSwitchStatusProcessor implements CommandProcessor {
    public AppSwitchStatusProcessor() {}

    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) {
        ApiResult apiResult = null;
        // Only queryAppSwitchStatus uses this mini program package; the other handlers look up by
        // app package and user alone.
        String registerId = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
        if (dcoreMessage.getCommand() == 12309) {
            apiResult = queryAppSwitchStatus(context, dcoreMessage, registerId);
        } else {
            if (dcoreMessage.getCommand() == 12313) {
                showNotificationPermissionDialog(context, dcoreMessage);
            } else {
                if (dcoreMessage.getCommand() == 12317) {
                    apiResult = disableAppNotification(context, dcoreMessage);
                } else if (dcoreMessage.getCommand() == 12316) {
                    apiResult = enableAppNotification(context, dcoreMessage);
                } else if (dcoreMessage.getCommand() == 12318) {
                    apiResult = queryAppSwitchValue(context, dcoreMessage);
                }
            }
        }
        return apiResult;
    }

    public static final String TAG = "AppServiceSwitcherStatusProcessor";

    /**
     * Creates the config with switch 2 when none exists, or rewrites it only when the stored value
     * differs, so a repeated disable makes no DB write. The event count update runs in every case,
     * including when the value was already 2.
     */
    public final void setSwitchDisabled(Context context, CommandMessage dcoreMessage) {
        AppConfigBean config;
        String appPackage = dcoreMessage.getAppPackage();
        if (McsLog.isDebugEnabled()) {
            StringLogHelper.logConcatenated("disableAppNotificationSwitch() packageName:", appPackage, TAG);
        }
        config = AppServiceDbUtil.getAppConfig(appPackage, dcoreMessage.getUserId());
        if (config == null) {
            if (McsLog.logEnabled) {
                McsLog.debug("AppConfigManager appNotificationSwitch is not define");
            }
            config = new AppConfigBean();
            config.setAppPackage(appPackage);
            config.setUserId(dcoreMessage.getUserId());
            config.setNotificationSwitch(2);
            AppServiceDbUtil.insertAppConfig(context, config);
        } else if (config.getNotificationSwitch() != 2) {
            config.setNotificationSwitch(2);
            AppServiceDbUtil.updateAppConfig(context, config);
        }

        DeviceIdProvider.updateEventCount(context, appPackage, 2, dcoreMessage.getUserId());
    }

    /**
     * Mirrors setSwitchDisabled with value 1, but takes the package and user directly instead of a
     * message.
     */
    public final void setSwitchEnabled(Context context, String appPackage, int userId) {
        AppConfigBean config = AppServiceDbUtil.getAppConfig(appPackage, userId);
        if (config == null) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("AppConfigManager appNotificationSwitch is not define");
            }
            config = new AppConfigBean();
            config.setAppPackage(appPackage);
            config.setUserId(userId);
            config.setNotificationSwitch(1);
            AppServiceDbUtil.insertAppConfig(context, config);
        } else if (config.getNotificationSwitch() != 1) {
            config.setNotificationSwitch(1);
            AppServiceDbUtil.updateAppConfig(context, config);
        }

        DeviceIdProvider.updateEventCount(context, appPackage, 1, userId);
    }

    public static ApiResult queryAppSwitchStatus(Context context, CommandMessage dcoreMessage, String registerId) {
        ApiResult appServiceApiResult = new ApiResult();
        int effect = 0;
        appServiceApiResult.mCode = effect;
        // The content is "0" when notifications are enabled and "1" when they are not, unlike the
        // 1/2 values kept in the stored switch.
        if (NotificationHelper.getInstance().isNotificationsEnabled(context, dcoreMessage.getAppPackage(), registerId, dcoreMessage.getUserId())) {
            appServiceApiResult.mContent = "0";
        } else {
            appServiceApiResult.mContent = "1";
        }
        return appServiceApiResult;
    }

    /**
     * NotificationAllowanceActivity starts only when all of these hold: the config flag (default
     * true) is on, and the OS counts as legacy. McsRegionUtil.checkRegionFlag must be false, and
     * the stored alert count for the package must be 0. AppLauncher.checkString must accept the
     * package, and both notification checks must report off. Otherwise the method returns with no
     * effect.
     */
    public void showNotificationPermissionDialog(Context context, CommandMessage dcoreMessage) {
        if (!ConfigManager.getInstance().getBooleanOrDefault("old_permisson_dialog_enable",
                true)) {
            McsLog.debug("notification dialog disable");
            return;
        }
        if (!NotificationHelper.getInstance().isLegacyOsVersion()) {
            return;
        }
        // The alert count key is built from the package and the context; a missing key reads as 0.
        int alertCount = EnvConfigStore.getInstance().getAlertInt(AlertStatusKeys.getAlertStatusKey(dcoreMessage.getAppPackage(),
                context),
                0);
        boolean isOpenStartActivity = AppLauncher.checkString(dcoreMessage.getAppPackage());
        boolean packageNotificationOn = NotificationManagerApi.isPackageNotificationOn(context, dcoreMessage.getAppPackage());
        int currentUserId = AppContextHolder.getUserId();
        // Checks AppContextHolder.getUserId(), not the message's user ID.
        boolean notifyEnable = NotificationHelper.getInstance().isNotificationsEnabled(context, dcoreMessage.getAppPackage(), null, currentUserId);
        if (!McsRegionUtil.checkRegionFlag(context)) {
            if (alertCount == 0 && isOpenStartActivity) {
                if (!packageNotificationOn && !notifyEnable) {
                    OplusNotifyHelper.startActivityWithExtra(context, "appPackage", dcoreMessage.getAppPackage(),
                            NotificationAllowanceActivity.class);
                }
            }
        }
    }

    public ApiResult enableAppNotification(Context context, CommandMessage dcoreMessage) {
        // The result carries code 0 whatever the DB write does, and no content.
        ApiResult result = new ApiResult();
        setSwitchEnabled(context, dcoreMessage.getAppPackage(), dcoreMessage.getUserId());

        result.mCode = 0;
        return result;
    }

    public ApiResult queryAppSwitchValue(Context context, CommandMessage dcoreMessage) {
        ApiResult result = new ApiResult();
        AppConfigBean config = AppServiceDbUtil.getAppConfig(dcoreMessage.getAppPackage(), dcoreMessage.getUserId());
        if (config != null) {
            // For example, a stored disabled switch yields "2", an enabled one "1", and no config
            // row "0".
            result.mContent = config.getNotificationSwitch() + "";
        } else {
            result.mContent = "0";
        }
        result.mCode = 0;
        return result;
    }

    public ApiResult disableAppNotification(Context context, CommandMessage dcoreMessage) {
        ApiResult result = new ApiResult();
        setSwitchDisabled(context, dcoreMessage);
        result.mCode = 0;
        return result;
    }

    public AppSwitchStatusProcessor(int i) {}
}
