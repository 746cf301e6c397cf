/*
 * Receives system and vendor broadcasts and routes each action to the subsystem that owns it.
 * onReceive hands all work to a Runnable. The Runnable first requires CrashGuard enabled, a
 * non-null intent and an initialized BaseApplication. It then takes a wake lock, initializes
 * ClientManager and switches on the action. A finally block releases the wake lock on every exit
 * after it was acquired, and any Exception thrown inside is only logged. Package removal and
 * replacement update stored registration state through the helper methods above onReceive. Screen,
 * unlock and power actions toggle statistics or charging state and dispatch device events.
 */
package com.heytap.mcs.receiver;

import app.util.WakeupUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import app.context.AppContextHolder;
import app.config.AppConfigManager;
import app.config7.ConfigManager;
import connect2.ConnectClient;
import com.heytap.mcs.CrashGuard;
import app.db2.AppServiceDbUtil;
import app.db3.NotificationWhiteListStore;
import app.deepsleep.DeepSleepManager;
import delayshow.DelayShowFacade;
import app.device2.DeviceIdUtil;
import app.deviceevent.DeviceEvent;
import app.deviceevent.DeviceEventManager;
import app.event.config.EventFrequencyControl;
import app.launch.PairLog;
import app.log.McsLog;
import app.log.NotificationLog;
import app.network2.NetworkAccess;
import app.notification.StringLogHelper;
import app.notifications.NotificationSettingsProvider;
import app.openid.OpenIdHelper;
import app.power.PowerStateHolder;
import app.push.dispatch2.MessageManager;
import app.push.dispatch2.MessageServiceProvider;
import push.task.ChargeStatusMonitor;
import app.push.whitelist.ClientManager;
import app.screenstate.ScreenStateRecorder;
import app.store.LogStore;
import app.store.StateStore;
import app.task.HashTaskManager;
import app.whitelist.NotificationWhiteListMonitor;
import download.InstantDownloadManager;
import download.PostbackReceiveManager;
import liquid.dispatch.LiquidTaskManager;
import packageutil.PackageHelper;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.appservice.McsSdkService;
import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.appswitch.badgecovert.BadgeCovertManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.config.cloudCtr.CloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidSwitchManager;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.topmessage.CircularTopMessageUtils;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.mcs.utils.UserIdUtil;

import org.json.JSONObject;

public class McsReceiver extends BroadcastReceiver {
    public static final String TAG = "McsReceiver";

    /**
     * Key of the extra read in the engineer-mode case to pick which of the code constants below
     * was entered.
     */
    public static final String EXTRA_ORDER = "order";

    /**
     * Compared against the EXTRA_ORDER extra: 6272 dispatches ClientManager event 4, 6276 event 5,
     * 62722 event 6, and 800 turns on NotificationLog debugging.
     */
    public static final String CODE_ENGINEER_MODE_6276 = "*#6276#";
    public static final String CODE_ENGINEER_MODE_6272 = "*#6272#";
    public static final String CODE_ENGINEER_MODE_62722 = "*#62722#";
    public static final String CODE_ENGINEER_MODE_800 = "*#800#";

    /**
     * Shares the ACTION_PACKAGE_REMOVED case, so a removal reported through this action gets the
     * same cleanup.
     */
    public static final String ACTION_MULTI_APP_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";

    // 触发Postback下载
    public static final String ACTION_POSTBACK_DOWNLOAD = "oplus.intent.action.ACTION_POSTBACK_DOWNLOAD";

    // 取消Postback下载
    public static final String ACTION_CANCEL_POSTBACK_DOWNLOAD = "oplus.intent.action.ACTION_CANCEL_POSTBACK_DOWNLOAD";

    /**
     * The two extras below are read as strings and passed to
     * NotificationLaunchAppMonitorManager.onNotificationClickOs15; a missing extra is passed as
     * null.
     */
    public static final String ACTION_NOTIFICATION_LAUNCH_APP_MONITOR = "oplus.intent.action.ACTION_NOTIFICATION_LAUNCH_APP_MONITOR";
    public static final String EXTRA_NOTIFICATION_LAUNCH_APP_MONITOR_TARGET_PACKAGE_NAME = "notification_launch_app_monitor_target_package_name";
    public static final String EXTRA_NOTIFICATION_LAUNCH_APP_MONITOR_TARGET_MESSAGE_ID = "notification_launch_app_monitor_target_message_id";

    /**
     * The four extras below are forwarded unchanged to
     * InstantDownloadManager.onDownloadActionEvent.
     */
    public static final String ACTION_INSTANT_DOWNLOAD_OPERATOR_EVENT = "oplus.intent.action.ACTION_INSTANT_DOWNLOAD_OPERATOR_EVENT";
    public static final String EXTRA_INSTANT_DOWNLOAD_ACTION = "instant_download_action";
    public static final String EXTRA_INSTANT_DOWNLOAD_MESSAGE_ID = "instant_download_message_id";
    public static final String EXTRA_INSTANT_DOWNLOAD_PKG = "instant_download_pkg";
    public static final String EXTRA_INSTANT_DOWNLOAD_TOKEN = "instant_download_token";

    /**
     * Receiving this action only makes NotificationWhiteListMonitor reload.
     */
    public static final String ACTION_NOTIFY_WHITE_LIST_APP_NOT_INSTALLED_DATA_CHANGE = "notify_white_list_app_not_installed_data_change";

    /**
     * Called for ACTION_PACKAGE_ADDED. It stops unless NotificationSettingsProvider reports this
     * app as self-registered. It then reports "install" to the message service only when the
     * notification whitelist store has an entry for the package.
     */
    public final void checkNotificationPermission(final Context context, final String packageName) {
        if (!NotificationSettingsProvider.isSelfRegistered(context)) {
            McsLog.debug("checkNotificationPermission--isNotificationAllEnable:false");
            return;
        }

        NotificationWhiteListBean notificationWhiteListBean = NotificationWhiteListStore.queryData(context, packageName);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("checkNotificationPermission--notificationWhiteListBean:" + notificationWhiteListBean);
        }
        if (notificationWhiteListBean != null) {
            MessageServiceProvider.getMessageService().onPackageAction(packageName, "install");

            // Both conditions must hold to skip the install record. For example, logging enabled
            // but debug mode off still records the install in LogStore.
            boolean isDebug = McsLog.logEnabled && (new StateStore().isDebugMode());
            if (!isDebug) {
                LogStore logStore = new LogStore();
                logStore.recordInstall(packageName);
            }
        }
    }

    /**
     * Sends the removal to McsSdkService as an explicit startService intent with type 12323, the
     * package, the user id and fromMcs 1. It returns without waiting for the service.
     */
    public final void unregisterActionWhenAppRemoved(Context context, String packageName, int userId) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("doUnregisterActionWhenAppHasBeenRemoved :", packageName, TAG);
        }

        Intent oIntent = new Intent();
        oIntent.setClass(context, McsSdkService.class);
        oIntent.putExtra("type", 12323);
        oIntent.putExtra("appPackage", packageName);
        oIntent.putExtra("userIdentifier", userId);
        oIntent.putExtra("fromMcs", 1);
        context.startService(oIntent);
    }


    /**
     * Refreshes the DUID through OpenIdHelper and then clears the stored device ids. It runs at
     * the end of the package-removal case.
     */
    public final void releaseMcs(Context context) {
        OpenIdHelper.updateDuid(context);

        DeviceIdUtil.clearDeviceIds(context);
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Context and intent are captured by the Runnable, so all checks and routing below happen
        // inside it rather than directly in onReceive.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                // If CrashGuard is disabled, the broadcast is logged and dropped before the wake
                // lock is taken, so nothing needs releasing.
                if (!CrashGuard.isEnabled(context)) {
                    McsLog.errorWithLineTag(TAG + "-" + "MCS is not in use due to crash many times !");
                    return;
                }

                if (intent == null) {
                    return;
                }

                // A broadcast that arrives before BaseApplication is initialized is dropped
                // silently.
                if (!BaseApplication.isInitialized()) {
                    return;
                }

                String action = intent.getAction();

                if (McsLog.isLogEnabled()) {
                    PairLog.logPair("McsReceiver--action:", action);
                }

                // This call is paired with releaseWakeLock in the finally block, so every path
                // through the switch, including a thrown exception, releases it.
                WakeupUtil.acquireWakeLock(context.getApplicationContext());

                try {
                    // Runs for every accepted broadcast, before any case uses
                    // ClientManager.dispatchEvent.
                    ClientManager.getInstance().init();


                    // A Java switch on a null String throws NullPointerException, so a missing
                    // action is mapped to "" and falls to default.
                    if (action == null) {
                        action = "";
                    }

                    switch (action) {
                        case "com.oplus.engineermode.EngineerModeMain":
                            String curCode = intent.getStringExtra(EXTRA_ORDER);

                            // The switch on a null extra throws NullPointerException, which the
                            // outer catch only logs; unmatched codes do nothing.
                            switch (curCode) {
                                case CODE_ENGINEER_MODE_6272:
                                    ClientManager.getInstance().dispatchEvent(4);
                                    break;
                                case CODE_ENGINEER_MODE_6276:
                                    ClientManager.getInstance().dispatchEvent(5);
                                    break;
                                case CODE_ENGINEER_MODE_62722:
                                    ClientManager.getInstance().dispatchEvent(6);
                                    break;
                                case CODE_ENGINEER_MODE_800:
                                    NotificationLog.setDebugEnabled(true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Screen on enables statistics and dispatches a life model stamped with
                        // the current time. It starts ConnectClient with flag 2 and processes
                        // high-priority messages. The hash task of type 1 and the cloud-config
                        // request run only when NetworkAccess reports access and a network. The
                        // delay-show list is checked either way.
                        case Intent.ACTION_SCREEN_ON:

                            ConfigManager.getInstance().setStatisticEnabled(true);

                            MessageProcessLifeModel startedModel = new MessageProcessLifeModel();
                            startedModel.startTime = System.currentTimeMillis();
                            MessageServiceProvider.getMessageService().dispatchProcessLife(startedModel);
                            ConnectClient.getInstance().startWithFlag(2);

                            // 开屏上报一次高优先级
                            MessageManager.getInstance().processHighPriorityMessages();
                            if (NetworkAccess.hasAccessAndNetwork(context)) {
                                HashTaskManager.getInstance().runTaskByType(1);
                                // 开屏更新一下云控
                                CloudConfigManager.getInstance().doCloudConfigRequest(context);
                            }
                            DelayShowFacade.getInstance().checkDelayShowList(context, true);
                            break;
                        // Unlock reports an "unlock" scene and dispatches a matching DeviceEvent.
                        // It also requests a badge conversion at the current time and resets deep
                        // sleep as active.
                        case Intent.ACTION_USER_PRESENT:
                            OplusStatistics.onDeviceEventSceneTrigger(context, "", "unlock");
                            DeviceEvent deviceEvent = new DeviceEvent("unlock", System.currentTimeMillis());
                            DeviceEventManager.getInstance().dispatch(deviceEvent);

                            BadgeCovertManager.getInstance().requestBadgeCovert(System.currentTimeMillis());
                            DeepSleepManager.getInstance().resetDeepSleepByActive();
                            break;
                        // Screen off reverses the screen-on statistics switch and cancels circular
                        // top messages for the SCREEN_OFF scene before recording the state.
                        case Intent.ACTION_SCREEN_OFF:
                            ConfigManager.getInstance().setStatisticEnabled(false);
                            CircularTopMessageUtils.cancelForScene(context, CircularTopMessageUtils.Scene.SCREEN_OFF);
                            // 记录关屏状态
                            ScreenStateRecorder.getInstance().onScreenOff(context);
                            break;
                        case Intent.ACTION_SHUTDOWN:
                            PowerStateHolder.setShuttingDown(true);
                            break;
                        case ACTION_MULTI_APP_PACKAGE_REMOVED:
                        case Intent.ACTION_PACKAGE_REMOVED:
                            Uri data = intent.getData();

                            if (data != null) {

                                // The scheme-specific part of "package:com.a" is "com.a".
                                String packageName = data.getSchemeSpecificPart();

                                BaseBundle extras = intent.getExtras();

                                // The break leaves the whole switch, so a removal with data but no
                                // extras also skips releaseMcs below.
                                if (extras == null) {
                                    break;
                                }

                                // EXTRA_UID falls back to this process's uid and is then converted
                                // to a user id, so each step after this targets that user.
                                int userId = extras.getInt(Intent.EXTRA_UID, android.os.Process.myUid());
                                userId = UserIdUtil.getUserIdFromUid(userId);
                                boolean replacing = extras.getBoolean(Intent.EXTRA_REPLACING, false);
                                boolean dataRemoved = extras.getBoolean(Intent.EXTRA_DATA_REMOVED, false);

                                if (McsLog.logEnabled) {
                                    McsLog.debug("Receiver: removed package is :" + packageName + ",replacing:" + replacing);
                                }

                                // Cleanup depends on two flags. dataRemoved resets app config. A
                                // non-replacing removal also drops the alert value, sends the
                                // unregister request and stops Liquid tasks traced by the package
                                // name. Launch and exit frequency records are cleared for both
                                // replacements and full removals.
                                if (!TextUtils.isEmpty(packageName)) {

                                    // 清理了数据，场景策略和Setting中的开关状态都清空
                                    if (dataRemoved) {
                                        AppConfigManager.getInstance().onDataCleared(context, packageName, userId);
                                    }

                                    if (!replacing) {
                                        EnvConfigStore.getInstance().removeAlertValue(packageName);
                                        unregisterActionWhenAppRemoved(context, packageName, userId);
                                        LiquidTaskManager.getInstance().stopByTraceId(packageName);
                                    }
                                    // 该应用被卸载，释放应用被拉起的频控
                                    EventFrequencyControl.getInstance().clearEvent("app_launch", packageName);
                                    // 该应用被卸载，释放应用被退出的频控
                                    EventFrequencyControl.getInstance().clearEvent("app_exit", packageName);
                                }
                            }
                            // Also reached when the intent carries no data or the package name is
                            // empty.
                            releaseMcs(context.getApplicationContext());
                            break;
                        case Intent.ACTION_PACKAGE_ADDED:
                            // The package name comes from the data URI; it is then checked against
                            // the whitelist and passed to LiquidSwitchManager.
                            String packageNameAdded = intent.getData().getSchemeSpecificPart();
                            if (McsLog.logEnabled) {
                                McsLog.debug("packageNameAdded--" + packageNameAdded);
                            }
                            checkNotificationPermission(context, packageNameAdded);
                            LiquidSwitchManager.getInstance().notifySwitchChanged(packageNameAdded);
                            break;
                        // Charging state is set before the "charge" scene and DeviceEvent are
                        // reported, so consumers of the event can read it; disconnect only clears
                        // the state.
                        case Intent.ACTION_POWER_CONNECTED:
                            ChargeStatusMonitor.getInstance().setCharging(true);

                            OplusStatistics.onDeviceEventSceneTrigger(context, "", "charge");

                            DeviceEvent deviceTmpEvent = new DeviceEvent("charge", System.currentTimeMillis());
                            DeviceEventManager.getInstance().dispatch(deviceTmpEvent);
                            break;
                        case Intent.ACTION_POWER_DISCONNECTED:
                            ChargeStatusMonitor.getInstance().setCharging(false);
                            break;
                        case Intent.ACTION_MY_PACKAGE_REPLACED:
                        case Intent.ACTION_PACKAGE_REPLACED:
                            // Handled like the data-clear broadcast. "package:" is stripped from
                            // the data string, and the registration is looked up with an empty
                            // second argument and the same version-code-above-1013 flag.
                            String packageName = intent.getDataString();
                            McsLog.info("ACTION_PACKAGE_REPLACED packageName : " + packageName);

                            if (!TextUtils.isEmpty(packageName)) {
                                packageName = packageName.replace("package:", "");
                                int userId = UserIdUtil.getUserId(intent);

                                AppRegister appRegister = AppServiceDbUtil.getAppRegister(packageName, "", PackageHelper.getCachedVersionCode(context) > 1013, userId);

                                if (appRegister != null) {
                                    int curVersion = PackageHelper.getVersionCodeOfPkg(context, packageName);
                                    String versionName = PackageHelper.getVersionNameOfPkg(context, packageName);
                                    JSONObject json = appRegister.getExtraJson();

                                    // optInt yields 0 when "versionCode" is absent. For example,
                                    // stored 100 and installed 101 rewrite the extras and insert
                                    // an update record, while equal values change nothing.
                                    if (curVersion != json.optInt("versionCode")) {
                                        json.putOpt("versionCode", curVersion);
                                        json.putOpt("versionName", versionName);

                                        AppServiceDbUtil.updateAppExtra(context, packageName, json, userId);

                                        // 植入APP更新通知
                                        AppServiceDbUtil.insertAppRegisterUpdate(context, packageName, userId);
                                    }
                                } else {
                                    McsLog.info("ACTION_PACKAGE_REPLACED find error");
                                }
                            }
                            break;
                        case ACTION_POSTBACK_DOWNLOAD:
                            // 注册Postback监听
                            PostbackReceiveManager.registerPostbackReceiver(context);
                            break;
                        case ACTION_CANCEL_POSTBACK_DOWNLOAD:
                            PostbackReceiveManager.unregisterPostbackReceiver(context);
                            break;
                        case ACTION_NOTIFY_WHITE_LIST_APP_NOT_INSTALLED_DATA_CHANGE:
                            NotificationWhiteListMonitor.getInstance().reload();
                            break;
                        case ACTION_NOTIFICATION_LAUNCH_APP_MONITOR:
                            String targetPackageName = intent.getStringExtra(
                                    EXTRA_NOTIFICATION_LAUNCH_APP_MONITOR_TARGET_PACKAGE_NAME);
                            String targetMessageId = intent.getStringExtra(
                                    EXTRA_NOTIFICATION_LAUNCH_APP_MONITOR_TARGET_MESSAGE_ID);
                            NotificationLaunchAppMonitorManager.getInstance().onNotificationClickOs15(
                                    targetPackageName, targetMessageId);
                            break;
                        case ACTION_INSTANT_DOWNLOAD_OPERATOR_EVENT:
                            // 即时应用下载相关的广播消息
                            int instantDownloadAction = intent.getIntExtra(EXTRA_INSTANT_DOWNLOAD_ACTION, -1);
                            java.lang.String instantDownloadMessageId = intent.getStringExtra(EXTRA_INSTANT_DOWNLOAD_MESSAGE_ID);
                            java.lang.String instantDownloadPkg = intent.getStringExtra(EXTRA_INSTANT_DOWNLOAD_PKG);
                            java.lang.String instantDownloadToken = intent.getStringExtra(EXTRA_INSTANT_DOWNLOAD_TOKEN);
                            InstantDownloadManager.onDownloadActionEvent(context, instantDownloadAction, instantDownloadMessageId, instantDownloadPkg, instantDownloadToken);
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.debug(TAG + "--error:" + e);
                    }
                } finally {
                    WakeupUtil.releaseWakeLock();
                }
            }
        });

    }
}
