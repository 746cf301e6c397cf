/*
 * Sets up one cloud-configuration controller per process and turns each delivered config module
 * into local settings and live component state. doCloudConfigRequest hands work to a fixed thread
 * pool. The first call runs init, and later calls only ask the controller for updates once the
 * six-hour window has passed. init builds the controller, then calls a chain of request methods.
 * Each one subscribes with a default bean, and its callback writes the values into key-value
 * stores or singletons, then calls reportCloudConfigVersion. That method sends a statistics event
 * only when the config's code version changes. The context, configCtrl and initialized fields are
 * shared by all of these methods, and every request method returns early while configCtrl is still
 * null, so the requests only do work once init has built the controller.
 */
package com.heytap.mcs.config.cloudCtr;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.config7.ConfigManager;
import app.config7.DesktopStatisticConfig;
import app.notification.NotificationAssistant;
import kotlin.jvm.functions.Function1;
import app.deviceevent.DeviceEventManager;
import app.event.config.EventConfig2;
import app.event.config.LaunchWhiteListConfig;
import app.firstlaunch.FirstLaunchAppManager;
import heartbeat4.HeartBeatConfigManager;
import app.cache2.MessageDealConfig;
import app.push.dispatch2.MessageServiceProvider;
import app.notifications.NotificationSettingsProvider;
import app.notification.stat.FocusConfigStore;
import app.notification.stat.SystemPermissionMmkvManager;
import notify.storage.MmkvNotificationStore;
import notifystate.LogStore;
import analytics.LogAdapter;
import connect.ConnectStrategySelector;
import connect.HighFrequencyConnectTimer;
import delayshow.DelayShowFacade;
import app.log.McsLog;

import com.heytap.common.LogLevel;
import com.heytap.mcs.addition.category.CategoryConfigStore;
import com.heytap.mcs.addition.deepthinker.DeepThinkerManager;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.appswitch.LaunchAppBean;
import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.provider.McsContentProvider;
import com.heytap.mcs.config.runtime.NetWorkStatusTimeLineInfo;
import com.heytap.mcs.liquid.appmonitor.LiquidLaunchAppMonitorManager;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.utils.ListJsonUtils;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.nearx.tangramconfig.DynamicAreaHost;
import com.heytap.nearx.tangramconfig.Env;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo;
import com.heytap.nearx.tangramconfig.observable.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The constructor is private, so the only instance is the one held by InstanceHolder, and every
 * field below belongs to that single object.
 */
public class CloudConfigManager {

    private static final String TAG = "CloudConfigManager";
    /**
     * Product identifier handed to the controller builder in init; it is passed through unchanged.
     */
    private static final String PRODUCT_ID = "52863";
    /**
     * Minimum spacing between non-forced update checks: 6 * 60 * 60 * 1000 = 21,600,000 ms, which
     * is six hours.
     */
    private static final long CHECK_UPDATE_INTERVAL = 6 * 60 * 60 * 1000L;
    /**
     * Nineteen config ids handed to the builder as its default config list. Sixteen of them are
     * also the configType keys this class passes to reportCloudConfigVersion, for example
     * business_config and local_msg_quota. The double-brace form builds an anonymous ArrayList
     * subclass when the instance is constructed.
     */
    private List<String> defaultConfigs = new ArrayList<String>() {
        {
            add("pushmcs100");
            add("business_config");
            add("business_config_2");
            add("app_permission_popup");
            add("notification_assistant_exempted");
            add("local_msg_quota");
            add("channel_config");
            add("switch_report_config");
            add("first_launch_monitor_apps");
            add("dt_city_config");
            add("sys_permission_report_config");
            add("device_event_config");
            add("device_event_config_2");
            add("app_launch_white_list");
            add("push_launch_monitor_app_config");
            add("message_deal_config");
            add("connector_config");
            add("network_monitor_config");
            add("fluid_cloud_config");
        }
    };
    /**
     * Becomes true only at the very end of init, after every subscription is made. Until then,
     * doCloudConfigRequest keeps sending work to init rather than to checkUpdateIfDue.
     */
    private boolean initialized = false;

    /**
     * Application context stored by init. It is null before init runs, which is what the
     * request*IfReady wrappers test for.
     */
    private Context context;
    /**
     * Built once in init. checkUpdateIfDue calls it directly, and every request method returns
     * early while it is null.
     */
    private TangramConfigCtrl configCtrl;
    /**
     * Build information given to the controller builder; it is written only in init.
     */
    private ApkBuildInfo buildInfo;
    private long lastRequestTime = 0;

    /**
     * Private so that callers go through getInstance or InstanceHolder.
     */
    private CloudConfigManager() {
    }

    /**
     * Returns the eagerly created holder instance, so repeated calls from any thread yield the
     * same object.
     */
    public static CloudConfigManager getInstance() {
        return CloudConfigManager.InstanceHolder.getHolderInstance();
    }

    /**
     * Reads the persisted last-check time, which defaults to 0L, so the first check on a device is
     * always due. Math.abs also treats a clock moved backwards as elapsed time. For example, a
     * stored time 7 hours ahead of now still gives 25,200,000 ms, which is at least 21,600,000, so
     * the check runs. With 5 hours elapsed (18,000,000 ms) the check is skipped unless isForce is
     * set.
     */
    private void checkUpdateIfDue(boolean isForce) {
        long lastCheckUpdateTime = ConfigManager.getInstance().getLongOrDefault("last_check_update_cloud_config_time", 0L);
        if ((isForce || Math.abs(System.currentTimeMillis() - lastCheckUpdateTime) >= CHECK_UPDATE_INTERVAL)) {
            // configCtrl must already have been built by init before this point is reached.
            boolean checkUpdate = configCtrl.checkUpdate();
            // The timestamp is stored only when checkUpdate reports true. A false result leaves
            // the old time in place, so the next call is still due and tries again.
            if (checkUpdate) {
                ConfigManager.getInstance().putLong("last_check_update_cloud_config_time",
                    System.currentTimeMillis());
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("CloudConfigUtil checkUpdate");
                }
            }
        }
    }

    /**
     * Returns at once on the calling thread. A null context only logs a warning, and the real work
     * runs on the shared fixed pool so the caller is not blocked by controller setup.
     */
    public void doCloudConfigRequest(Context context) {
        if (context == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "doCloudConfigRequest context is null");
            }
            return;
        }
        ThreadUtils.getFixedPool().submit(new Runnable() {
            @Override
            public void run() {
                // The first run builds everything through init. Later runs only check for updates,
                // subject to the six-hour gate.
                if (!initialized) {
                    init(context);
                } else {
                    checkUpdateIfDue(false);
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("CloudConfigUtil doCloudConfigRequest");
                }
            }
        });
    }

    /**
     * 可以主动拉取最新云控
     */
    public void checkUpdateForced() {
        // Skips the six-hour gate, but the stored timestamp still moves only when checkUpdate
        // succeeds.
        checkUpdateIfDue(true);
    }

    /**
     * Idempotent through the initialized flag. The order matters: the controller must exist before
     * any provider is created, the app-limit and request subscriptions must all be in place, and
     * only then does the update check run and the flag get set.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        // Keeps the application-wide context rather than the caller's. The request wrappers and
        // version reports below read this field.
        this.context = context.getApplicationContext();
        if (McsLog.isLogEnabled()) {
            McsLog.debug("CloudConfigUtil init");
        }
        // This one stored flag picks three things: the API environment, the controller log level
        // (verbose versus none), and the flag passed to requestConnectorConfig.
        boolean isUseTestEnv = AppRegisterStore.getInstance().getBooleanValue("cloud_config_env", false);
        Env env = resolveCloudEnv(isUseTestEnv);
        buildInfo = createApkBuildInfo();
        // The controller is built from the product id, the chosen environment, the build info, the
        // default config list, a log adapter and a dynamic area host. build receives the context
        // argument exactly as it was passed to init.
        configCtrl = new TangramConfigCtrl.Builder()
            .productId(PRODUCT_ID)
            .apiEnv(env)
            .setBuildInfo(buildInfo)
            .setDefaultConfigs(defaultConfigs)
            .logLevel(isUseTestEnv ? LogLevel.LEVEL_VERBOSE : LogLevel.LEVEL_NONE)
            .logHook(new LogAdapter(0))
            .areaHost(new DynamicAreaHost())
            .setGatewayUpdate()
            .build(context);
        //-------网络请求 写一些默认值-。
        AppLimitConfigProvider configProvider = configCtrl.create(AppLimitConfigProvider.class);
        // The bean passed to observe carries the default values. The callback runs on the io
        // scheduler for each delivered bean and spreads its values over EnvConfigStore keys,
        // heartbeat settings, connection-frequency handling, the statistics mode and the
        // delay-show facade.
        configProvider.observe(new CloudAppLimitConfigBean(2, 10, 1, false, false, false, true, 3, 180000))
                .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudAppLimitConfigBean, Unit>() {
            @Override
            public Unit invoke(CloudAppLimitConfigBean bean) {
                // The same screen-off size, statistic mode and classify switch stored here are
                // also applied to live objects further down, so the stored keys and the running
                // state are updated together.
                EnvConfigStore.getInstance().putCloudInt("KEY_API_MAX_COUNT", bean.getApiMaxCount());
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("KEY_DELAY_SHOW_SCREEN_OFF_SIZE",
                        bean.getDelayTimeScreenOffSize());
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("KEY_STATISTIC_MODE", bean.getStatisticMode());
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudBoolean("KEY_NOTIFICATION_MESSAGE_CLASSIFY_SWITCH",
                        bean.isNotificationClassifySwitch());
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudBoolean("KEY_CONNECTOR_IMMEDIATE_RECONNECT",
                        bean.isConnectorImmediateReconnect());
                // Heartbeat settings are copied straight from the bean, some through getters and
                // some through public fields, into the shared heartbeat config holder.
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setUseExperiment(bean.isUseExperiment());
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setOffScreenCloudConfigOpenedFlag(
                        bean.offScreenHasIntelligentHeartBeatOpened);
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setIntelligentHeartBeatStep(
                        bean.intelligentHeartBeatStep);
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setInitHeartBeatInterval(
                        bean.initHeartBeatInterval);
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setLastHeartBeatInterval(
                        bean.lastHeartBeatInterval);
                HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setHeartBeatSuccessTime(
                        bean.heartBeatStableStatusSuccessCount);

                // The frequency threshold count and reconnect interval are both persisted in
                // EnvConfigStore and pushed into the running ConnectStrategySelector and
                // HighFrequencyConnectTimer.
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("frequencyConnectThresholdCount",
                        bean.getFrequencyConnectThresholdCount());
                EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("frequencyConnectInterConnectTime",
                        bean.getFrequencyConnectInterConnectTime());
                ConnectStrategySelector.getInstance()
                        .setFrequencyThreshold(bean.getFrequencyConnectThresholdCount());
                HighFrequencyConnectTimer.getInstance()
                        .updateIntervalConnectorTime(bean.getFrequencyConnectInterConnectTime());
                // The new statistic mode is set before AgentManager.resetInit runs, so the agent
                // is re-initialised after the mode has changed.
                OplusStatistics.resetMode(bean.getStatisticMode());
                AgentManager.getInstance().resetInit();
                // The delay-show facade receives the same screen-off size that was stored under
                // KEY_DELAY_SHOW_SCREEN_OFF_SIZE above.
                DelayShowFacade.FacadeHolder.getInstance()
                        .setScreenOffSize(bean.getDelayTimeScreenOffSize());
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("CloudConfigBean : " + bean.toString());
                }
                return null;
            }


        }, new Function1<Throwable, Unit>() {
            // Errors from the app-limit config are dropped without logging, unlike most of the
            // other error handlers in this class.
            @Override
            public Unit invoke(Throwable throwable) {
                return null;
            }
        });
        // From here on, each request subscribes on its own, so an early return in one of them does
        // not stop the others.
        McsLog.debugTagged(TAG, "will call updateBusinessCloudConfig:");
        // Both business configs are requested behind a single context check. context was set just
        // above, so the IfReady wrappers in this sequence pass their check as long as
        // getApplicationContext returned a value.
        requestBusinessConfigs();
        requestNotifiAppConfigIfReady();
        requestAssistantExemptedConfigIfReady();
        requestLocalNotificationQuotaConfigIfReady();
        // Requested only when NotificationSettingsProvider.isSelfRegistered is true and SDK_INT is
        // above O. For example, API level 26 is skipped and 27 proceeds.
        requestCategoryChannelConfigIfSupported();
        requestSwitchStatisticConfigIfReady();
        requestFirstLaunchAppsIfReady();
        requestDtCityConfigIfReady();
        requestSystemPermissionConfigIfReady();
        requestDeviceEventConfigIfReady();
        requestDeviceEventConfig2IfReady();
        requestAppLaunchWhiteConfigIfReady();
        requestLaunchAppMonitorConfigIfReady();
        // Needs the controller built above, so it has to stay after the builder call.
        LiquidCloudConfigManager.getInstance().init(this.context, configCtrl);
        // The message-deal, connector and network-monitor requests run after the liquid manager
        // gets the controller. Each of them takes its context argument directly rather than going
        // through an IfReady wrapper.
        requestMessageDealConfig(this.context);
        requestConnectorConfig(this.context, isUseTestEnv);
        requestNetworkMonitorConfig(context);
        // Runs after every observer is subscribed, and only if six hours have passed since the
        // stored last check.
        checkUpdateIfDue(false);
        // Set last, so a call to doCloudConfigRequest that arrives while init is still running
        // goes down the init path again.
        initialized = true;
        McsLog.debugTagged(TAG, "will call connectCloudConfigRequest:");
    }

    /**
     * Maps the stored test flag to Env.TEST when true and Env.RELEASE when false, logging which
     * one was picked.
     */
    private Env resolveCloudEnv(boolean isUseTestEnv) {
        if (isUseTestEnv) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("cloudConfig env is test");
            }
            return Env.TEST;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("cloudConfig env is release");
            }
            return Env.RELEASE;
        }
    }

    /**
     * Subscribes to the connector config on the io scheduler. Unlike most request methods, it does
     * not take the class lock around creating the provider. The callback switches the modem
     * heartbeat, the intelligent heartbeat and deep-sleep detection in the heartbeat holder, then
     * reports connector_config with no bean version.
     */
    private void requestConnectorConfig(Context context, boolean isUseTestEnv) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("connectCloudConfigRequest init");
        }
        if (configCtrl == null) {
            return;
        }
        CloudConnectorConfigProvider configProvider = configCtrl.create(CloudConnectorConfigProvider.class);
        configProvider.observeConfig(new CloudConnectorConfigBean()).subscribeOn(Scheduler.io()).subscribe(
            new Function1<CloudConnectorConfigBean, Unit>() {
                @Override
                public Unit invoke(CloudConnectorConfigBean connectorConfigBean) {
                    HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setModemHeartBeatEnabled(
                        connectorConfigBean.isChipProxyHeartBeatSwitcherOS15());
                    HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setCloudConfigOpened(
                        connectorConfigBean.isIntelligentHeartBeatSwitcherOS15());
                    //保活参数
                    HeartBeatConfigManager.HeartBeatConfigHolder.INSTANCE.setDetectDeepSleepSwitcher(connectorConfigBean.isDeepSleepDetectorOpened());
                    // Reads context and configCtrl from the outer instance, so the report uses the
                    // application context stored by init.
                    CloudConfigManager manager = CloudConfigManager.this;
                    manager.reportCloudConfigVersion(manager.context, manager.configCtrl, "connector_config", null,
                            "success");
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("CloudConnectorConfigBean : " + connectorConfigBean.toString());
                    }
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                // Connector config errors are dropped without any logging.
                @Override
                public Unit invoke(Throwable throwable) {
                    return null;
                }
            });
    }

    /**
     * Groups the first and second business configs so that both are skipped together when context
     * is still null.
     */
    private void requestBusinessConfigs() {
        if (context != null) {
            requestBusinessConfig(context);
            requestSecondBusinessConfig(context);
        }
    }

    /**
     * Like every IfReady wrapper here, it does nothing before init has stored context and passes
     * the stored field, not a caller's context.
     */
    private void requestNotifiAppConfigIfReady() {
        if (context != null) {
            requestNotifiAppConfig(context);
        }
    }

    /**
     * Forwards the stored application context, so the exempted-apps callback hands
     * NotificationAssistant that context.
     */
    private void requestAssistantExemptedConfigIfReady() {
        if (context != null) {
            requestAssistantExemptedConfig(context);
        }
    }

    /**
     * Guards the local quota request. The quota callback itself reads no context beyond the stored
     * field used for reporting.
     */
    private void requestLocalNotificationQuotaConfigIfReady() {
        if (context != null) {
            requestLocalNotificationQuotaConfig(context);
        }
    }

    /**
     * Only checks context. The first-launch request then checks configCtrl separately.
     */
    private void requestFirstLaunchAppsIfReady() {
        if (context != null) {
            requestFirstLaunchApps(context);
        }
    }

    /**
     * Guards the app-launch white list subscription, whose callback can register the app-launch
     * observer when the version rises.
     */
    private void requestAppLaunchWhiteConfigIfReady() {
        if (context != null) {
            requestAppLaunchWhiteConfig(context);
        }
    }

    /**
     * Guards the system-permission report config subscription.
     */
    private void requestSystemPermissionConfigIfReady() {
        if (context != null) {
            requestSystemPermissionConfig(context);
        }
    }

    /**
     * Guards the switch-statistic config subscription, whose callback clears the stored focus
     * query count on each delivery.
     */
    private void requestSwitchStatisticConfigIfReady() {
        if (context != null) {
            requestSwitchStatisticConfig(context);
        }
    }

    /**
     * The two device-event configs are requested through separate wrappers and end up in separate
     * subscriptions.
     */
    private void requestDeviceEventConfigIfReady() {
        if (context != null) {
            requestDeviceEventConfig(context);
        }
    }

    private void requestDeviceEventConfig2IfReady() {
        if (context != null) {
            requestDeviceEventConfig2(context);
        }
    }

    /**
     * Guards the city-list config that feeds DeepThinkerManager.
     */
    private void requestDtCityConfigIfReady() {
        if (context != null) {
            requestDtCityConfig(context);
        }
    }

    /**
     * Public, so it can be called from outside after init. Before init it does nothing, because
     * context is still null.
     */
    public void requestLaunchAppMonitorConfigIfReady() {
        if (context != null) {
            requestLaunchAppMonitorConfig(context);
        }
    }

    /**
     * The lock on the manager covers creating the provider and subscribing. The callback runs
     * later on the io scheduler, outside this block. Thread switches and pool sizes go into
     * MessageDealConfig, while the other flags go into ConfigManager.
     */
    public void requestMessageDealConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            MessageDealConfigProvider messageDealConfigProvider = configCtrl.create(MessageDealConfigProvider.class);
            messageDealConfigProvider.observe(new MessageDealCloudConfigBean())
                    .subscribeOn(Scheduler.io()).subscribe(new Function1<MessageDealCloudConfigBean, Unit>() {
                @Override
                public Unit invoke(MessageDealCloudConfigBean messageDealCloudConfigBean) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug(
                                "CloudConfigUtil--MessageDealCloudConfigBean : " + messageDealCloudConfigBean.toString());
                    }
                    // The multi-worker switch and the three queue task sizes (business, common and
                    // transfer) are written under fixed MessageDealConfig keys.
                    MessageDealConfig.getInstance()
                            .setBooleanData("multiMsgWorker", messageDealCloudConfigBean.isNeedSetMultiThread());
                    MessageDealConfig.getInstance().setIntData("bizMsgQueueTaskSize",
                            messageDealCloudConfigBean.getBizMessagePoolSize());
                    MessageDealConfig.getInstance().setIntData("commonMsgQueueTaskSize",
                            messageDealCloudConfigBean.getCommonMessagePoolSize());
                    MessageDealConfig.getInstance().setIntData("transferMsgQueueTaskSize",
                            messageDealCloudConfigBean.getTransferMessagePoolSize());
                    ConfigManager.getInstance()
                            .putInt("multiAppDownMaterialPreloadLimit",
                                    messageDealCloudConfigBean.getMultiAppDownMaterialPreloadLimit());
                    ConfigManager.getInstance()
                            .putBoolean("new_ola_enable",
                                    messageDealCloudConfigBean.getNewOlaEnable());
                    ConfigManager.getInstance()
                            .putBoolean("alertOnlyOnceSwitch",
                                    messageDealCloudConfigBean.getAlertOnlyOnceSwitch());
                    // The exposure-report switch is stored in ConfigManager and also pushed into
                    // McsContentProvider, so both places hold the same value.
                    ConfigManager.getInstance()
                            .putBoolean("messageExposureReportSwitch",
                                    messageDealCloudConfigBean.isMessageExposureReportSwitch());
                    McsContentProvider.settingMcsExposure(
                            messageDealCloudConfigBean.isMessageExposureReportSwitch());
                    // Reports against the stored application context with a null bean version, so
                    // only the code version reaches the statistics event.
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "message_deal_config", null,
                            "success");
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("CloudConfigUtil--businessCloudConfig err : " + throwable.toString());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Feeds the network-status timeline. The same three values go both into EnvConfigStore keys
     * and into the running NetWorkStatusTimeLineInfo, and no version report follows.
     */
    public void requestNetworkMonitorConfig(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "networkStatusMonitorConfigRequest -- ");
        }
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "networkStatusMonitorConfigRequest -- networkMonitorConfig is null " +
                        "will new config objects .");
            }
            NetworkMonitorConfigProvider provider = configCtrl.create(NetworkMonitorConfigProvider.class);
            provider.observe(new CloudNetworkMonitorConfigBean()).subscribeOn(Scheduler.io()).subscribe(
                    new Function1<CloudNetworkMonitorConfigBean, Unit>() {
                        @Override
                        public Unit invoke(CloudNetworkMonitorConfigBean cloudNetworkMonitorConfigBean) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "networkStatusMonitorConfigRequest() -- CloudNetworkMonitorConfigBean:" +
                                        cloudNetworkMonitorConfigBean.toString());
                            }
                            EnvConfigStore.getInstance().putCloudBoolean("KEY_CONNECT_STATUS_STATISTIC",
                                    cloudNetworkMonitorConfigBean.isNeedStaticConnectorInfo());
                            EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("KEY_CONNECTOR_STATUS_RECORDER_COUNT",
                                    cloudNetworkMonitorConfigBean.getNetworkStatusRecorderCount());
                            EnvConfigStore.InstanceHolder.INSTANCE.putCloudInt("KEY_NETWORK_STATUS_CHANGE_INTERVAL_TIME",
                                    cloudNetworkMonitorConfigBean.getMonitorNetWorkStatusIntervalTime());
                            // The recorder switch, maximum record count and interval are applied
                            // to the timeline singleton right after being persisted.
                            NetWorkStatusTimeLineInfo.getInstance()
                                    .setNeedRecorder(cloudNetworkMonitorConfigBean.isNeedStaticConnectorInfo());
                            NetWorkStatusTimeLineInfo.getInstance().setMaxRecordCount(
                                    cloudNetworkMonitorConfigBean.getNetworkStatusRecorderCount());
                            NetWorkStatusTimeLineInfo.getInstance().setIntervalTime(
                                    cloudNetworkMonitorConfigBean.getMonitorNetWorkStatusIntervalTime());
                            return null;
                        }
                    }, new Function1<Throwable, Unit>() {
                        @Override
                        public Unit invoke(Throwable throwable) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debug("CloudConfigUtil--businessCloudConfig err : " + throwable.toString());
                            }
                            return null;
                        }
                    });
        }
    }



    /**
     * The delivered version is used three times: it is saved with the launch and exit monitor
     * times and the app list, handed to the liquid monitor manager, and passed to
     * reportCloudConfigVersion.
     */
    public void requestLaunchAppMonitorConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            PushLaunchMonitorAppProvider provider = configCtrl.create(PushLaunchMonitorAppProvider.class);
            provider.observe(new CloudNotificationLaunchAppMonitorBean()).subscribeOn(
                Scheduler.io()).subscribe(new Function1<CloudNotificationLaunchAppMonitorBean, Unit>() {
                @Override
                public Unit invoke(CloudNotificationLaunchAppMonitorBean cloudNotificationLaunchAppMonitorBean) {
                    long version = cloudNotificationLaunchAppMonitorBean.version;
                    NotificationLaunchAppMonitorManager.InstanceHolder.getInstance()
                        .saveCloudConfig(version, cloudNotificationLaunchAppMonitorBean.getMonitorLaunchTime(),
                            cloudNotificationLaunchAppMonitorBean.getMonitorExitTime(),
                            cloudNotificationLaunchAppMonitorBean.appListString);

                    // Gets the same version just saved for the notification monitor, so both
                    // monitor managers are updated from one delivery.
                    LiquidLaunchAppMonitorManager.LiquidLaunchAppMonitorManagerHolder.getInstance().updateConfig(version);

                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "push_launch_monitor_app_config",
                        version, "success");
                    McsLog.debug(
                        "CloudConfigUtil--CloudNotificationLaunchAppMonitorBean : " + cloudNotificationLaunchAppMonitorBean.toString());
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // Delegates to logLaunchAppMonitorError, which logs the throwable's message
                    // whether or not logging is enabled.
                    return logLaunchAppMonitorError(throwable);
                }
            });
        }
    }

    /**
     * Writes the business values into ConfigManager, then hands the bean to applyBusinessConfig.
     * The context used there is this method's argument, which the wrapper fills from the stored
     * application context.
     */
    private void requestBusinessConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudBusinessConfigProvider businessCloudConfig = configCtrl.create(CloudBusinessConfigProvider.class);

            businessCloudConfig.observe(new CloudBusinessConfigBean()).subscribeOn(Scheduler.io()).subscribe(new Function1<CloudBusinessConfigBean, Unit>() {
                @Override
                public Unit invoke(CloudBusinessConfigBean businessConfigBean) {
                    // Keep-number limits for default, icon, background, unfold and custom-view
                    // notifications are stored under their own ConfigManager keys.
                    ConfigManager.getInstance()
                        .putInt("default_keep_number_device", businessConfigBean.getDefaultKeepNumberDevice());
                    ConfigManager.getInstance()
                        .putInt("icon_keep_number_device", businessConfigBean.getIconKeepNumberDevice());
                    ConfigManager.getInstance()
                        .putInt("background_keep_number_device", businessConfigBean.getBackgroundKeepNumberDevice());
                    ConfigManager.getInstance()
                        .putInt("unfold_keep_number_device", businessConfigBean.getUnfoldKeepNumberDevice());
                    // The request gap returned by getRequestCloudBusinessConfigGap is stored under
                    // the key background_keep_number_device_gap.
                    ConfigManager.getInstance().putInt("background_keep_number_device_gap",
                        businessConfigBean.getRequestCloudBusinessConfigGap());
                    ConfigManager.getInstance().putInt("KEY_SHOW_TOP_MESSAGE_DISPLAY_STYLE_GAP",
                        businessConfigBean.getShowTopMessageDisplayStyleGap());
                    ConfigManager.getInstance()
                        .putInt("mcs_custom_view_keep_number_device", businessConfigBean.getCustomViewDeviceKeepNumber());
                    ConfigManager.getInstance()
                        .putBoolean("old_permisson_dialog_enable",
                            businessConfigBean.getOldPermissionDialogEnable());
                    ConfigManager.getInstance().putInt("notification_group_keep_number",
                            businessConfigBean.getNotificationGroupLimitCount());
                    ConfigManager.getInstance().putInt("key_request_frequency_of_notification_white_list",
                            businessConfigBean.getRequestFrequencyOfNotificationWhiteList());
                    ConfigManager.getInstance().putBoolean("key_when_show_notification_check_white_list_permission",
                            businessConfigBean.isWhenShowNotificationCheckWhiteListPermission());
                    ConfigManager.getInstance()
                        .putInt("loop_notification_limit", businessConfigBean.getLoopNotificationLimit());
                    ConfigManager.getInstance()
                        .putInt("permission_window_style", businessConfigBean.getPermissionWindowStyle());
                    ConfigManager.getInstance()
                        .putInt("loop_top_internal_time", businessConfigBean.getLoopTopInternalTime());

                    // The ranking experiment switch and the re-rank and top-rank values are stored
                    // together so they can be read as one set.
                    ConfigManager.getInstance().putBoolean("useRankExperiment", businessConfigBean.isUseRankExperiment());
                    ConfigManager.getInstance().putInt("reRank", businessConfigBean.getReRank());
                    ConfigManager.getInstance().putInt("topRank", businessConfigBean.getTopRank());
                    // Runs after all ConfigManager writes. It may return early without touching
                    // anything, but the business_config report below still runs.
                    applyBusinessConfig(context, businessConfigBean);
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "business_config", null, "success");
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("CloudConfigUtil--CloudBusinessConfigBean : " + businessConfigBean.toString());
                    }
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("CloudConfigUtil--businessCloudConfig err : " + throwable.toString());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Returns null to satisfy the Unit return type. Unlike the other log helpers, it logs without
     * first checking whether logging is enabled.
     */
    private Unit logLaunchAppMonitorError(Throwable throwable) {
        McsLog.debug("CloudConfigUtil--CloudNotificationLaunchAppMonitorBean err : " + throwable.getMessage());
        return null;
    }

    /**
     * The stored delay defaults to -1, so a first delivery normally counts as a change. If context
     * is null or the delay is above 200, the method returns before writing anything, including the
     * assistant switch. For example, a delay of 150 against a stored 100 writes 150 to
     * Settings.Secure and to the store, a delay of 100 against a stored 100 skips both, and a
     * delay of 250 skips everything.
     */
    private void applyBusinessConfig(Context context, CloudBusinessConfigBean configBean) {
        int assistantTime =
            MmkvNotificationStore.InstanceHolder.getInstance()
                .getIntData("mcs_assistant_delay_time", -1);
        int delayTime = configBean.getNotificationPostDelay();
        boolean enable = configBean.isAssistantEnabled();
        if (context == null || delayTime > 200) {
            return;
        }
        if (assistantTime != delayTime) {
            // Settings.Secure is written only when the value changed, and the store is updated
            // right after, so the next delivery compares against the value just written.
            Settings.Secure.putLong(context.getContentResolver(),
                "mcs_assistant_delay_time", delayTime);
            MmkvNotificationStore.InstanceHolder.getInstance()
                .setIntData("mcs_assistant_delay_time", delayTime);
        }
        // The assistant switch is stored and applied on every delivery that gets past the early
        // return, even if it did not change.
        MmkvNotificationStore.InstanceHolder.getInstance()
            .setBooleanData("key_is_assistant_enabled", enable);
        NotificationAssistant.getInstance().setAssistantGranted(context, enable);
    }

    /**
     * The lists and version are stored on every delivery, even when the version went down. The
     * app-launch observer is registered only when the version rises. For example, stored version 3
     * with incoming 5 registers the observer, while incoming 3 or 2 only overwrites the stored
     * data.
     */
    private void dealAppLaunchWhiteConfig(String apps, String appExitWhiteListString, long version) {
        long oldVersion = LaunchWhiteListConfig.getInstance()
            .getLongData("app_launch_white_config_version", 0L);
        if (McsLog.isLogEnabled()) {
            McsLog.debug(
                "dealAppLaunchWhiteCloudConfig oldVersion : " + oldVersion + " dealAppLaunchWhiteCloudConfig version : "
                    + version);
        }

        LaunchWhiteListConfig.getInstance()
            .setStringData("app_launch_white_config_list", apps);
        LaunchWhiteListConfig.getInstance()
            .setLongData("app_launch_white_config_version", version);
        LaunchWhiteListConfig.getInstance()
            .setStringData("app_exit_white_config_list", appExitWhiteListString);
        if (oldVersion < version) {
            DeviceEventManager.getInstance().registerAppLaunchObserver();
        }
    }

    /**
     * Each delivery sets the white-list monitor number through a new LogStore, then stores the
     * launch and exit white lists with their version and reports app_launch_white_list with that
     * version.
     */
    private void requestAppLaunchWhiteConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            AppLaunchWhiteProvider cloudAppLaunchWhiteConfig = configCtrl.create(AppLaunchWhiteProvider.class);
            cloudAppLaunchWhiteConfig.observe(new CloudAppLaunchWhiteBean()).subscribeOn(
                Scheduler.io()).subscribe(new Function1<CloudAppLaunchWhiteBean, Unit>() {
                @Override
                public Unit invoke(CloudAppLaunchWhiteBean cloudAppLaunchWhiteBean) {
                    long version = cloudAppLaunchWhiteBean.version;
                    new LogStore().setWhiteListMonitorNum(cloudAppLaunchWhiteBean.notificationWhiteListMonitorNum);
                    dealAppLaunchWhiteConfig(cloudAppLaunchWhiteBean.getApps(),
                        cloudAppLaunchWhiteBean.getAppExitWhiteList(), version);
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "app_launch_white_list", version,
                        "success");
                    McsLog.debug("CloudConfigUtil--CloudAppLaunchWhiteBean : " + cloudAppLaunchWhiteBean.toString());
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // Logs only the throwable's message, without checking whether logging is
                    // enabled.
                    McsLog.debug("CloudConfigUtil--CloudAppLaunchWhiteBean err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * Copies device-event limits, switches and the version into EventConfig2, then reports
     * device_event_config against the stored application context, not this method's argument.
     */
    private void applyDeviceEventConfigFor(Context context, CloudDeviceEventConfigBean bean) {
        long version = bean.version;
        EventConfig2.getInstance().setIntData("day_unlock_frequency",
            bean.getDayUnlockFrequency());
        EventConfig2.getInstance().setIntData("unlock_frequency_gap_min",
            bean.getUnlockFrequencyGapMin());
        EventConfig2.getInstance().setIntData("day_charging_frequency",
            bean.getDayChargingFrequency());
        EventConfig2.getInstance().setIntData("charging_frequency_gap_min",
            bean.getChargingFrequencyGapMin());
        EventConfig2.getInstance().setIntData("day_app_launch_frequency",
            bean.getDayAppLaunchFrequency());
        EventConfig2.getInstance().setIntData("app_launch_frequency_gap_min",
            bean.getAppLaunchFrequencyGapMin());
        EventConfig2.getInstance().setIntData("event_unified_report_gap_second",
            bean.getEventUnifiedReportGapSecond());
        EventConfig2.getInstance().setBooleanData("unlock_event_switch",
            bean.isUnlockEventSwitch());
        EventConfig2.getInstance().setBooleanData("charging_event_switch",
            bean.isChargingEventSwitch());
        // Both branches store the same value. The only difference is that a changed switch also
        // registers the app-launch observer. For example, a stored false with an incoming true
        // writes and registers, while a stored true with an incoming true only writes. A missing
        // stored value counts as false.
        if (EventConfig2.getInstance().getBooleanData("app_launch_event_switch", false)
            != bean.isAppLaunchEventSwitch()) {
            EventConfig2.getInstance().setBooleanData("app_launch_event_switch",
                bean.isAppLaunchEventSwitch());
            DeviceEventManager.getInstance().registerAppLaunchObserver();
        } else {
            EventConfig2.getInstance().setBooleanData("app_launch_event_switch",
                bean.isAppLaunchEventSwitch());
        }

        EventConfig2.getInstance().setIntData("app_launch_white_number_limit",
            bean.getAppLaunchWhiteNumberLimit());
        EventConfig2.getInstance().setIntData("total_num_limit", bean.getTotalNumLimit());
        // The config version is stored among the other values, before the notification-bar
        // settings that follow.
        EventConfig2.getInstance()
            .setLongData("device_event_config_version", bean.version);
        /**
         * 竖屏下拉通知栏
         */
        // 下拉通知栏日频率
        EventConfig2.getInstance().setIntData("day_pull_notification_bar_frequency",
            bean.getDayPullNotificationBarFrequency());
        // 下拉通知栏最小间隔
        EventConfig2.getInstance().setIntData("pull_notification_bar_frequency_gap_min",
            bean.getPullNotificationBarFrequencyGapMin());
        // 下拉通知栏云控开关
        EventConfig2.getInstance().setBooleanData("pull_notification_bar_event_switch",
            bean.isPullNotificationBarEventSwitch());
        /**
         * 横屏下拉通知栏
         */
        EventConfig2.getInstance().setIntData("day_landscape_pull_notification_bar_frequency",
            bean.getDayLandscapePullNotificationBarFrequency());
        // The landscape notification-bar gap and switch mirror the portrait settings above under
        // landscape_ keys.
        EventConfig2.getInstance().setIntData("landscape_pull_notification_bar_frequency_gap_min",
            bean.getLandscapePullNotificationBarFrequencyGapMin());
        EventConfig2.getInstance().setBooleanData("landscape_pull_notification_bar_event_switch",
            bean.isLandscapePullNotificationBarEventSwitch());
        // Reported after every EventConfig2 write, so a statistics event is sent only after all
        // the values are in place.
        reportCloudConfigVersion(this.context, configCtrl, "device_event_config", version, "success");

    }

    /**
     * Returns null for the Unit result and logs only when logging is enabled.
     */
    private Unit logSwitchStatisticError(Throwable throwable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("CloudConfigUtil--CloudNotificationSwitchStatisticConfigService err : " + throwable.toString());
        }
        return null;
    }

    /**
     * Same pattern as the other log helpers: conditional logging and a null result.
     */
    private Unit logSecondBusinessError(Throwable throwable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("CloudConfigUtil--SecondCloudBusinessConfigService err : " + throwable.toString());
        }
        return null;
    }

    /**
     * Uses observeConfig instead of observe. The context captured by the callback is this method's
     * argument, which later reaches the desktop-statistic whitelist.
     */
    private void requestSecondBusinessConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            SecondCloudBusinessConfigProvider secondCloudBusinessConfig =
                configCtrl.create(SecondCloudBusinessConfigProvider.class);
            secondCloudBusinessConfig.observeConfig(new SecondCloudBusinessConfigBean()).subscribeOn(Scheduler.io())
                .subscribe(new Function1<SecondCloudBusinessConfigBean, Unit>() {
                    @Override
                    public Unit invoke(SecondCloudBusinessConfigBean secondCloudBusinessConfigBean) {
                        return applySecondBusinessConfig(context, secondCloudBusinessConfigBean);
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        return logSecondBusinessError(throwable);
                    }
                });
        }
    }

    /**
     * Stores display-gap, ranking, quota and experiment values. Before storing, it replaces two
     * missing values on the bean itself: an empty badge range becomes "1" and a fence limit of 0
     * becomes 100. For example, a limit of 50 is stored as 50, while 0 is stored as 100. Because
     * the bean is changed in place, the final log line shows the substituted values.
     */
    private Unit applySecondBusinessConfig(Context context, SecondCloudBusinessConfigBean secondCloudBusinessConfigBean) {
        ConfigManager.getInstance().putInt("key_screen_on_push_show_gap",
            secondCloudBusinessConfigBean.getScreenOnMessageShowGap());
        ConfigManager.getInstance().putInt("key_screen_on_message_show_limit",
            secondCloudBusinessConfigBean.getScreenOnMessageShowLimit());
        ConfigManager.getInstance().putInt("key_loop_ranging_notification_limit",
            secondCloudBusinessConfigBean.getLoopRankingNotificationLimit());
        ConfigManager.getInstance().putInt("key_loop_ranking_internal_time",
            secondCloudBusinessConfigBean.getLoopRankingInternalTime());
        ConfigManager.getInstance().putInt("key_update_ranking_material_internal_time",
            secondCloudBusinessConfigBean.getUpdateRankingMaterialInternalTime());
        ConfigManager.getInstance()
            .putInt("key_category_config_suppress_internal_time", secondCloudBusinessConfigBean
            .getCategoryConfigSuppressInternalTime());
        ConfigManager.getInstance()
            .putInt("key_download_notification_listing_time", secondCloudBusinessConfigBean
            .getDownloadNotificationListeningTime());
        ConfigManager.getInstance().putInt("key_c2s_broadcast_request_daily_quota",
            secondCloudBusinessConfigBean.getC2sBroadcastDailyQuota());
        ConfigManager.getInstance().putBoolean("useScreenOnTimeGapExperiment",
            secondCloudBusinessConfigBean.isScreenOnTimeGapExperiment());
        ConfigManager.getInstance().putBoolean("useTopTimeGapExperiment",
            secondCloudBusinessConfigBean.isUseTopTimeGapExperiment());
        ConfigManager.getInstance().putBoolean("useTopCircularTimeGapExperiment",
            secondCloudBusinessConfigBean.isCircularTimeGapExperiment());
        ConfigManager.getInstance().putBoolean("useOlaABExperiment",
            secondCloudBusinessConfigBean.isOlaEnable());
        // 大图宽高比例
        ConfigManager.getInstance().putString("bigPictureAspectRatio",
            secondCloudBusinessConfigBean.getBigPictureAspectRatio());
        // Logs the badge range as it was delivered, before the empty-value replacement below, and
        // this log is not checked against the logging switch.
        McsLog.debug("CloudConfigUtil--SecondCloudBusinessConfigService : BadgeCountRange" +
                secondCloudBusinessConfigBean.getBadgeCountRange());
        if (TextUtils.isEmpty(secondCloudBusinessConfigBean.getBadgeCountRange())) {
            secondCloudBusinessConfigBean.setBadgeCountRange("1");
        }
        ConfigManager.getInstance()
                .putString("badgeCountRange", secondCloudBusinessConfigBean.getBadgeCountRange());
        ConfigManager.getInstance().putInt("topNotificationBarExpandJudgeMessageLimit",
            secondCloudBusinessConfigBean.getTopNotificationBarExpandJudgeMessageLimit());

        if (secondCloudBusinessConfigBean.getDeepThinkerFenceLimit() == 0) {
            secondCloudBusinessConfigBean.setDeepThinkerFenceLimit(100);
        }
        ConfigManager.getInstance().putInt("deepThinkerFenceLimit",
            secondCloudBusinessConfigBean.getDeepThinkerFenceLimit());

        // The deep-thinker switch is both persisted and applied to DeepThinkerManager, so the
        // stored flag and the running state change together.
        boolean deepThinkerSwitch = secondCloudBusinessConfigBean.getDeepThinkerSwitch();
        ConfigManager.getInstance().putBoolean("deepThinkerSwitch",
            deepThinkerSwitch);
        DeepThinkerManager.getInstance().setSwitchEnabled(deepThinkerSwitch);


        // Passes the threshold and package names to the desktop-statistic whitelist along with the
        // context captured by the subscription.
        DesktopStatisticConfig.getInstance().saveWhitelist(context, secondCloudBusinessConfigBean.getDesktopStatisticThreshold(),
                secondCloudBusinessConfigBean.getDesktopStatisticPackageNames());


        reportCloudConfigVersion(this.context, configCtrl, "business_config_2", null, "success");
        if (McsLog.logEnabled) {
            McsLog.debug("CloudConfigUtil--SecondCloudBusinessConfigService : " +
                    secondCloudBusinessConfigBean.toString());
        }
        return null;
    }

    /**
     * Returns the integer half of the controller's version pair for this config type, or 0 when
     * the controller returns no pair.
     */
    private int getConfigCodeVersion(TangramConfigCtrl configCtrl, String configType) {
        Pair<String, Integer> configCodeVersionPair = configCtrl.configCodeVersion(configType);
        if (configCodeVersionPair != null) {
            return configCodeVersionPair.getSecond();
        }
        return 0;
    }

    /**
     * Sends at most one statistics event per code-version change. The last reported code version
     * is kept under cloud_config_code_version_ followed by the type, with a default of 0. For
     * example, stored 0 and current 3 saves 3 and sends an event with code version "3", while a
     * later delivery still at 3 sends nothing. A null bean version is passed on as a null string,
     * and the status argument travels with the event unchanged.
     */
    private void reportCloudConfigVersion(Context context, TangramConfigCtrl configCtrl, String configType,
                                          Long configVersion, String success) {
        int oldVersion =
            ConfigManager.getInstance().getIntOrDefault("cloud_config_code_version_" + configType, 0);
        int currentVersion = getConfigCodeVersion(configCtrl, configType);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("cloudConfigCodeVersionStatistics configId : " + configType + "， oldConfigVersion : "
                + oldVersion + "， configVersion : " + currentVersion);
        }
        // When no version pair exists, the current value is 0, which equals the default, so no
        // event is sent. A parse-failure status is likewise only reported if the code version also
        // changed.
        if (currentVersion != oldVersion) {
            ConfigManager.getInstance().putInt("cloud_config_code_version_" + configType, currentVersion);
            String version = configVersion == null ? null : String.valueOf(configVersion);
            OplusStatistics.onCloudConfigGet(context, configType, version, String.valueOf(currentVersion), success);
        }
    }

    /**
     * Clears the stored focus-app query count to 0 on every delivery before storing the new
     * version, frequencies and the three app lists. It then reports switch_report_config using the
     * stored application context.
     */
    private void dealSwitchStatisticConfigFor(Context context, CloudNotificationSwitchStatisticConfigBean configBean) {
        FocusConfigStore.FocusConfigHolder.getInstance().setIntData("key_query_focus_app_count", 0);
        long version = configBean.version;
        FocusConfigStore.FocusConfigHolder.getInstance().setLongData("version", configBean.getVersion());
        FocusConfigStore.FocusConfigHolder.getInstance()
            .setIntData("notification_app_switch_statistic_frequency",
                configBean.getAppSwitchStatisticFrequency());
        FocusConfigStore.FocusConfigHolder.getInstance()
            .setIntData("notification_all_switch_statistic_frequency",
                configBean.getAppAllSwitchStatisticFrequency());
        FocusConfigStore.FocusConfigHolder.getInstance()
            .setStringData("apps", configBean.getApps());
        FocusConfigStore.FocusConfigHolder.getInstance()
                .setStringData("focus_apps", configBean.getFocusApps());
        FocusConfigStore.FocusConfigHolder.getInstance()
                .setStringData("focus_system_apps", configBean.getFocusSystemApps());
        reportCloudConfigVersion(this.context, configCtrl, "switch_report_config", version, "success");
    }

    /**
     * The bean built with 0 supplies the defaults. The callback passes the stored application
     * context rather than this method's argument.
     */
    private void requestSwitchStatisticConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudNotificationSwitchStatisticConfigProvider provider =
                configCtrl.create(CloudNotificationSwitchStatisticConfigProvider.class);
            provider.observeConfig(new CloudNotificationSwitchStatisticConfigBean(0))
                .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudNotificationSwitchStatisticConfigBean, Unit>() {
                @Override
                public Unit invoke(CloudNotificationSwitchStatisticConfigBean configBean) {
                    dealSwitchStatisticConfigFor(CloudConfigManager.this.context, configBean);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug(
                            "CloudConfigUtil--CloudNotificationSwitchStatisticConfigService : " + configBean.toString());
                    }
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    return logSwitchStatisticError(throwable);
                }
            });
        }
    }

    /**
     * The callback passes this method's context argument on to applyDeviceEventConfigFor. The bean
     * is logged as JSON through ListJsonUtils, without checking the logging switch.
     */
    private void requestDeviceEventConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudDeviceEventConfigProvider provider =
                    configCtrl.create(CloudDeviceEventConfigProvider.class);
            provider.observeConfig(new CloudDeviceEventConfigBean())
                    .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudDeviceEventConfigBean, Unit>() {
                @Override
                public Unit invoke(CloudDeviceEventConfigBean configBean) {
                    applyDeviceEventConfigFor(context, configBean);
                    McsLog.debug("CloudConfigUtil--CloudDeviceEventConfigBean : " + ListJsonUtils.toJson(configBean));
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    McsLog.debug("CloudConfigUtil--CloudDeviceEventConfigBean err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * Same shape as requestDeviceEventConfig but for the second device-event bean, which holds the
     * app-exit and cold or hot launch settings.
     */
    private void requestDeviceEventConfig2(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudDeviceEventConfigProvider2 provider =
                    configCtrl.create(CloudDeviceEventConfigProvider2.class);
            provider.observeConfig(new CloudDeviceEventConfigBean2())
                    .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudDeviceEventConfigBean2, Unit>() {
                @Override
                public Unit invoke(CloudDeviceEventConfigBean2 configBean) {
                    applyDeviceEventConfig2For(context, configBean);
                    McsLog.debug("CloudConfigUtil--CloudDeviceEventConfigBean2 : " + ListJsonUtils.toJson(configBean));
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    McsLog.debug("CloudConfigUtil--CloudDeviceEventConfigBean2 err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * The city list and version are handed to DeepThinkerManager, then dt_city_config is reported
     * with the same version.
     */
    private void requestDtCityConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }

            CloudDtCityConfigProvider provider =
                configCtrl.create(CloudDtCityConfigProvider.class);
            provider.observeConfig(new CloudDtCityConfigBean())
                .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudDtCityConfigBean, Unit>() {
                @Override
                public Unit invoke(CloudDtCityConfigBean configBean) {
                    long version = configBean.version;
                    DeepThinkerManager.getInstance().updateCityConfig(configBean.getCityList(),
                        configBean.getVersion());
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "dt_city_config", version, "success");
                    McsLog.debug("CloudConfigUtil--CloudDtCityConfigBean : " + configBean.toString());
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    McsLog.debug("CloudConfigUtil--CloudDtCityConfigBean err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * The start time, end time, system apps and report-all flag are read from the bean's public
     * fields into the system-permission store. No bean version goes into the report.
     */
    private void requestSystemPermissionConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudSystemPermissionConfigProvider provider = configCtrl.create(CloudSystemPermissionConfigProvider.class);
            provider.observeConfig(new CloudSystemPermissionBean())
                .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudSystemPermissionBean, Unit>() {
                @Override
                public Unit invoke(CloudSystemPermissionBean configBean) {
                    McsLog.debug("CloudConfigUtil--CloudSystemPermissionBean : " + configBean.toString());
                    SystemPermissionMmkvManager.InstanceHolder.getInstance().setStartTime(configBean.startTime);
                    SystemPermissionMmkvManager.InstanceHolder.getInstance().setEndTime(configBean.endTime);
                    SystemPermissionMmkvManager.InstanceHolder.getInstance().setSysApps(configBean.sysApps);
                    SystemPermissionMmkvManager.InstanceHolder.getInstance().setReportAllPermission(configBean.allReport);
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl,
                        "sys_permission_report_config", null, "success");
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    McsLog.debug("CloudConfigUtil--CloudSystemPermissionBean err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * Stores the app-exit limits and the cold and hot launch switches. The app-exit switch follows
     * the same pattern as the launch switch: a change from the stored value, which defaults to
     * false, also registers the app-launch observer.
     */
    private void applyDeviceEventConfig2For(Context context, CloudDeviceEventConfigBean2 configBean) {
        long version = configBean.version;
        EventConfig2.getInstance().setIntData("day_app_exit_frequency",
                configBean.getDayAppExitFrequency());
        EventConfig2.getInstance().setIntData("app_exit_frequency_gap_min",
                configBean.getAppExitFrequencyGapMin());

        EventConfig2.getInstance().setIntData("app_exit_white_number_limit",
                configBean.getAppExitWhiteNumberLimit());
        EventConfig2.getInstance().setBooleanData("app_cold_launch_switch",
                configBean.isAppColdLaunchSwitch());
        EventConfig2.getInstance().setBooleanData("app_hot_launch_switch",
                configBean.isAppHotLaunchSwitch());

        if (EventConfig2.getInstance().getBooleanData("app_exit_event_switch", false)
                != configBean.isAppExitEventSwitch()) {
            EventConfig2.getInstance().setBooleanData("app_exit_event_switch",
                    configBean.isAppExitEventSwitch());
            DeviceEventManager.getInstance().registerAppLaunchObserver();
        } else {
            EventConfig2.getInstance().setBooleanData("app_exit_event_switch",
                    configBean.isAppExitEventSwitch());
        }
        // Reports device_event_config_2 after all writes, using the stored application context.
        reportCloudConfigVersion(this.context, configCtrl, "device_event_config_2", version, "success");

    }

    /**
     * Returns null for the Unit result and logs only when logging is enabled.
     */
    private Unit logAssistantExemptedError(Throwable throwable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(
                "CloudConfigUtil--CloudNotificationAssistantExemptedBean err : " + throwable.toString());
        }
        return null;

    }

    /**
     * The stored exempt_apps_version is read only for the log line. This method compares nothing
     * itself, and every delivery's apps and version are passed to updateExemptApps before the
     * report.
     */
    private void dealAssistantExemptedConfig(Context context, CloudNotificationAssistantExemptedBean configBean) {
        long version = configBean.getVersion();
        long exemptVersion =
            MmkvNotificationStore.InstanceHolder.getInstance().getLongData("exempt_apps_version", 0L);
        if (McsLog.isLogEnabled()) {
            McsLog.debug(
                "CloudConfigUtil--dealExemptAssistantCloudConfig: exemptVersion = " + exemptVersion);
        }

        NotificationAssistant.getInstance().updateExemptApps(context, configBean.getApps(), version);
        reportCloudConfigVersion(this.context, configCtrl, "notification_assistant_exempted", version, "success");
    }

    /**
     * The callback captures this method's context argument, which the wrapper fills from the
     * stored application context, and passes it to dealAssistantExemptedConfig.
     */
    private void requestAssistantExemptedConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            NotificationAssistantExemptedProvider provider =
                configCtrl.create(NotificationAssistantExemptedProvider.class);
            provider.observe(new CloudNotificationAssistantExemptedBean(0))
                .subscribeOn(Scheduler.io()).subscribe(new Function1<CloudNotificationAssistantExemptedBean, Unit>() {
                @Override
                public Unit invoke(CloudNotificationAssistantExemptedBean configBean) {
                    dealAssistantExemptedConfig(context, configBean);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug(
                            "CloudConfigUtil--CloudNotificationAssistantExemptedBean : " + configBean.toString());
                    }
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    return logAssistantExemptedError(throwable);
                }
            });
        }
    }

    /**
     * Returns null for the Unit result and logs only when logging is enabled.
     */
    private Unit logLocalQuotaError(Throwable throwable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("CloudConfigUtil--CloudLocalNotificationQuotaBean err : " + throwable.toString());
        }
        return null;

    }

    /**
     * The cached quotas are dropped first, on every delivery, before any parsing. An empty apps string
     * passes a null array to updateAppsQuota rather than failing. Malformed JSON skips
     * updateAppsQuota and reports json_parse_exception in place of success.
     */
    private void dealLocalNotificationQuotaConfig(CloudLocalNotificationQuotaBean configBean) {
        NotificationAssistant.getInstance().quotaStore.cache.evictAll();
        // These values are read into locals before parsing, so the success report and the failure
        // report both carry the same version.
        final long version = configBean.getVersion();
        final boolean isDefaultEffect = configBean.isDefaultEffect();
        final String defaultConfig = configBean.getDefaultConfig();
        final String strAppQuotas = configBean.getApps();
        final String strIgnoreApps = configBean.getIgnoreApps();

        JSONArray jsonAppQuotas = null;
        try {
            if (!TextUtils.isEmpty(strAppQuotas)) {
                jsonAppQuotas = new JSONArray(strAppQuotas);
            }
            NotificationAssistant.SingletonHolder.getInstance()
                .updateAppsQuota(jsonAppQuotas, isDefaultEffect, defaultConfig, strIgnoreApps,
                    version);
            // This success report sits inside the try block, so a JSONException thrown above skips
            // both the quota update and this report.
            reportCloudConfigVersion(this.context, configCtrl, "local_msg_quota", version, "success");
        } catch (JSONException e) {
            reportCloudConfigVersion(this.context, configCtrl, "local_msg_quota", version,
                    "json_parse_exception");
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("dealLocalNotificationQuotaCloudConfig err : " + e);
            }
        }
    }

    /**
     * Lambda form of the usual subscription: the default bean built with 0, delivery on the io
     * scheduler, and errors routed to logLocalQuotaError.
     */
    private void requestLocalNotificationQuotaConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudLocalNotificationQuotaProvider provider =
                configCtrl.create(CloudLocalNotificationQuotaProvider.class);
            provider.observeConfig(new CloudLocalNotificationQuotaBean(0))
                .subscribeOn(Scheduler.io())
                .subscribe(configBean -> {
                    dealLocalNotificationQuotaConfig(configBean);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug(
                            "CloudConfigUtil--CloudLocalNotificationQuotaBean : " + configBean);
                    }
                    return null;
                }, throwable -> logLocalQuotaError(throwable));
        }
    }

    /**
     * The version string is parsed to a long, and an empty or non-numeric string gives 0. For
     * example, "12" becomes 12 and "v12" becomes 0. With an empty app list, nothing is stored or
     * reported. Otherwise the rules are saved with the version, and success is reported only when
     * the version differs from the rule version read beforehand. For example, old 12 and new 12
     * saves the rules but sends no report.
     */
    private void dealNotifiAppConfig(CloudNotifiAppBean configBean) {
        long version = 0L;
        String strVersion = null;
        String strAppList = null;
        if (!TextUtils.isEmpty(configBean.getVersion())) {
            strVersion = configBean.getVersion();
            try {
                version = Long.parseLong(strVersion);
            } catch (NumberFormatException e) {
                version = 0L;
            }
        }
        if (!TextUtils.isEmpty(configBean.getAppListString())) {
            strAppList = configBean.getAppListString();
            try {
                long oldVersion = NotifiPermissionManager.getInstance().getRuleVersion();
                JSONArray jsonArray = new JSONArray(strAppList);
                NotifiPermissionManager.getInstance().putRules(jsonArray, version);
                if (version != oldVersion) {
                    reportCloudConfigVersion(this.context, configCtrl, "app_permission_popup", version,
                        "success");
                }
            } catch (JSONException e) {
                // A malformed app list skips putRules and reports json_parse_exception, whether or
                // not the version changed.
                reportCloudConfigVersion(this.context, configCtrl, "app_permission_popup", version,
                        "json_parse_exception");
            }
        }
    }

    /**
     * Subscribes with a default bean built with 0. Both the delivery and the error callback log
     * only when logging is enabled.
     */
    private void requestNotifiAppConfig(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            AppPermissionPopupProvider provider = configCtrl.create(AppPermissionPopupProvider.class);
            provider.observe(new CloudNotifiAppBean(0)).subscribeOn(Scheduler.io()).subscribe(
                new Function1<CloudNotifiAppBean, Unit>() {
                    @Override
                    public Unit invoke(CloudNotifiAppBean configBean) {
                        dealNotifiAppConfig(configBean);
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("CloudConfigUtil--CloudNotifiAppBean : " + configBean.toString());
                        }
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("CloudConfigUtil--CloudNotifiAppBean err : " + throwable.toString());
                        }
                        return null;
                    }
                });
        }
    }

    /**
     * Builds the ApkBuildInfo passed to the controller builder, using empty string fields, 0 and
     * an empty extra-system-info map.
     */
    private ApkBuildInfo createApkBuildInfo() {
        HashMap<String, String> extraSystemInfo = new HashMap<>();
        ApkBuildInfo buildInfo = new ApkBuildInfo("", "",
            "", 0, extraSystemInfo);
        return buildInfo;
    }

    /**
     * Parses launch app beans from a JSON array, keeping at most {@code maxCount} entries.
     */
    @SuppressWarnings("unchecked")
    private Set<LaunchAppBean> parseLaunchAppBeans(String json, int maxCount) {
        // An empty string or malformed JSON returns null instead of an empty set. An element that
        // is not a JSON object also raises JSONException inside the truncation loop, so it leads
        // to null as well.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Only longer arrays are copied. For example, 5 elements with a maxCount of 3 copy
            // indexes 0 to 2 into a new array and convert that copy, while 3 or fewer elements are
            // converted from the original string. Because the result is a Set, duplicate entries
            // may collapse.
            if (jsonArray.length() > maxCount) {
                JSONArray limitedArray = new JSONArray();
                for (int i = 0; i < maxCount; i++) {
                    limitedArray.put(jsonArray.getJSONObject(i));
                }
                return (Set<LaunchAppBean>) ListJsonUtils.fromJson(limitedArray.toString(),
                    ListJsonUtils.getSetType(LaunchAppBean.class));
            }
            return (Set<LaunchAppBean>) ListJsonUtils.fromJson(json, ListJsonUtils.getSetType(LaunchAppBean.class));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks context first, then requires both self-registration and an SDK level above O before
     * subscribing.
     */
    private void requestCategoryChannelConfigIfSupported() {
        if (context != null) {
            if (NotificationSettingsProvider.isSelfRegistered(context)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                requestCategoryChannelConfig(context);
            }
        }
    }

    /**
     * Unlike the other requests, this one neither takes the class lock nor calls
     * subscribeOn(Scheduler.io()), so the callback runs on whatever thread the observable emits
     * on. Errors are dropped without logging.
     */
    private void requestCategoryChannelConfig(Context context) {
        if (configCtrl == null) {
            return;
        }
        ChannelConfigProvider provider = configCtrl.create(ChannelConfigProvider.class);
        provider.observe(new ChannelConfigBean(0))
            .subscribe(new Function1<ChannelConfigBean, Unit>() {
                @Override
                public Unit invoke(ChannelConfigBean channelConfigBean) {
                    dealChannelConfig(context, channelConfigBean);
                    // This log is gated on verbose logging rather than the regular logging switch.
                    if (McsLog.isVerboseEnabled()) {
                        McsLog.debugLog(
                            "CloudConfigUtil--CloudCategoryChannelConfigBean : " + channelConfigBean);
                    }
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    return null;
                }
            });
    }


    /**
     * The old version is read first, then all fields and the new version are stored and reported.
     * Categories are refreshed and unlocal channels reloaded only when the version strictly
     * increases and context is non-null. For example, old 4 and new 5 refreshes, while old 4 and
     * new 4 only stores and reports.
     */
    private void dealChannelConfig(Context context, ChannelConfigBean configBean) {
        final long version = configBean.version;
        long oldVersion = CategoryConfigStore.ConfigStoreHolder.getInstance().getLongData("cat_channel_config_version", 0L);
        CategoryConfigStore.ConfigStoreHolder.getInstance().setStringData("cat_channel_config_minOS", configBean.minOsVersion);
        CategoryConfigStore.ConfigStoreHolder.getInstance().setStringData("cat_channel_config_maxOS", configBean.maxOsVersion);
        CategoryConfigStore.ConfigStoreHolder.getInstance().setStringData("cat_channel_config_channels", configBean.channels);
        CategoryConfigStore.ConfigStoreHolder.getInstance().setStringData("cat_channel_config_apps", configBean.apps);
        CategoryConfigStore.ConfigStoreHolder.getInstance()
            .setLongData("cat_channel_config_version", configBean.version);
        reportCloudConfigVersion(this.context, configCtrl, "channel_config", version, "success");
        if (!(version > oldVersion)) {
            return;
        }
        if (context == null) {
            return;
        }
        MessageServiceProvider.getMessageService().refreshCategories();
        CategoryConfigStore.ConfigStoreHolder.getInstance().loadChannelUnlocals();
    }

    /**
     * Saves the app list string with its version through FirstLaunchAppManager, then reports
     * first_launch_monitor_apps with that version. Both the delivery log and the error log are
     * written without checking the logging switch.
     */
    private void requestFirstLaunchApps(Context context) {
        synchronized (this) {
            if (configCtrl == null) {
                return;
            }
            CloudFirstLaunchAppsProvider provider = configCtrl.create(CloudFirstLaunchAppsProvider.class);
            provider.observeConfig(new CloudFirstLaunchAppsBean()).subscribeOn(
                Scheduler.io()).subscribe(new Function1<CloudFirstLaunchAppsBean, Unit>() {
                @Override
                public Unit invoke(CloudFirstLaunchAppsBean cloudFirstLaunchAppsBean) {
                    long version = cloudFirstLaunchAppsBean.version;
                    FirstLaunchAppManager.getInstance()
                        .saveConfig(cloudFirstLaunchAppsBean.appListString, version);
                    reportCloudConfigVersion(CloudConfigManager.this.context, configCtrl, "first_launch_monitor_apps", version, "success");
                    McsLog.debug(
                        "CloudConfigUtil--CloudFirstLaunchAppsBean : " + cloudFirstLaunchAppsBean.toString());
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    McsLog.debug("CloudConfigUtil--CloudFirstLaunchAppsBean err : " + throwable.getMessage());
                    return null;
                }
            });
        }
    }

    /**
     * INSTANCE is created when this holder class is initialised. The JVM runs class initialisation
     * once, so only one manager exists, and INSTANCE can also be read directly.
     */
    public static class InstanceHolder {
        public static final CloudConfigManager INSTANCE = new CloudConfigManager();

        public static CloudConfigManager getHolderInstance() {
            return INSTANCE;
        }
    }

}
