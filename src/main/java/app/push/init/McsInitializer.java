/*
 * Runs the one-time start-up of the push service for the application process. initialize() is
 * guarded by a fast check of BaseApplication's initialized flag and a second check under a lock.
 * Inside that guard it sets up HLog, decodes a config value, initializes region and openId, and
 * then, if StatisticsExceptionHandler allows it, runs initModules. initModules initializes config
 * and client managers, schedules the push service after a random delay, registers broadcast
 * receivers and observers in initServices, and loads cloud, experiment and delay-show
 * configuration. The initialized flag is set even when modules were skipped, so later calls return
 * at once.
 */
package app.push.init;

import app.util.AlarmScheduler;
import app.util.MathUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppMonitorManager;
import com.heytap.mcs.biz.appswitch.badgecovert.BadgeCovertManager;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.agent.OBusHLogHook;
import com.heytap.mcs.cipher.Base64;
import com.heytap.mcs.config.cloudCtr.CloudConfigManager;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.config.ola.OlaTangramConfigManager;
import com.heytap.mcs.hlog.InnerLog;
import com.heytap.mcs.receiver.McsReceiver;
import com.heytap.mcs.receiver.SystemUIPanelStateReceiver;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.deepthinker.DeepThinkerManager;
import com.heytap.mcs.addition.deepthinker.DeepThinkerReceiverRegistrar;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.init.reveal.InitRevealStrategyManager;
import com.heytap.mcs.liquid.appmonitor.LiquidLaunchAppMonitorManager;

import app.context.AppContextHolder;
import app.common.StatisticsExceptionHandler;
import app.deviceevent.DeviceEventManager;
import app.firstlaunch.FirstLaunchAppManager;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.notification.NotificationAssistant;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdHelper;
import app.push.dispatch2.MessageServiceProvider;
import app.push.notify.NotificationHelper;
import push.task.ChargeStatusMonitor;
import app.push.whitelist.ClientManager;
import revival.AppRevivalRegistrar;
import app.security.KeyDecodePolicy;
import app.whitelist.NotificationWhiteListMonitor;
import app.config7.ConfigKeys;
import app.config7.ConfigManager;
import delayshow.DelayShowFacade;
import device.DeviceInfo2;
import download.InstantDownloadManager;
import download.PostbackReceiveManager;
import notifypermission.NotifyCountManager;
import notify.storage.MmkvNotificationStore;
import notify.whitelist.NotificationWhiteListManager;
import weldanex.OemServiceMessagingSwitch;
import rom.update.RomConfigListManager;
import setup.observer.SetupStateObserver;

/**
 * MCS系统初始化
 */
public class McsInitializer {
    // 日志标签
    public static final String logTag = "a";

    // 初始化锁
    public final Object lock = new Object();

    /**
     * Holder class idiom: INSTANCE is created when getInstance() first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    public static class InstanceHolder {
        public static McsInitializer INSTANCE = new McsInitializer();
    }

    public McsInitializer() {
    }

    public static String getLogTag() {
        return logTag;
    }

    public static McsInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 按条件对配置值进行base64解码
     */
    public static void decodeEncodedValue() {
        // The decoded text replaces ConfigKeys.encodedValue in place, so each further call would
        // decode the already decoded value again. initialize runs this once, inside its lock and
        // flag check.
        if (KeyDecodePolicy.shouldDecode(BaseApplication.getAppContext())) {
            ConfigKeys.encodedValue = new String(Base64.decodeBase64(ConfigKeys.encodedValue));
        }
    }

    /**
     * 获取初始化获取权限
     */
    public void applyInitPermission() {
        // The same StatisticsExceptionHandler check gates initModules; when it is false, no
        // permission request is made.
        if (!StatisticsExceptionHandler.shouldReport()) {
            return;
        }
        if (!NotificationWhiteListManager.getInstance().shouldApplyNativeConfig()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "apply init permission disable");
            }
            return;
        }

        // initPermission runs on the ThreadUtils fixed executor, so this method returns before the
        // request completes.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(getLogTag(), "apply init permission");
                }
                MessageServiceProvider.getMessageService().initPermission();
            }
        });
    }

    /**
     * 检查推荐渠道通知是否存在
     */
    public final void checkRecommendChannel(Context context) {
        // The boolean is true when a channel named "excellent recommendation" already exists for
        // this package and the current user id, and false when the lookup returns null.
        OplusNotifyHelper.createRecommendChannel(context, NotificationHelper.getInstance()
                .getChannel(context, context.getPackageName(), AppContextHolder.getUserId(), "excellent recommendation") != null);
    }

    /**
     * 初始化云控配置请求
     */
    public final void requestCloudConfig(Context context) {
        CloudConfigManager.getInstance().doCloudConfigRequest(context);
    }

    public final void loadDelayShowConfig(Context context) {
        DelayShowFacade.getInstance().loadConfig(context);
    }

    /**
     * HLog初始化方法
     * 在initialize方法中调用
     */
    public final void initHLog(Context context) {
        // The outer catch keeps any HLog failure from escaping into initialize, which calls this
        // while holding the lock and before modules start.
        try {
            // 步骤1：读取HLog配置
            try {
                // false is passed as the fallback, so a missing key leaves HLog off.
                boolean hLogEnabled = false;
                hLogEnabled = ExperimentConfigStore.getInstance().getBooleanData("hlog_enable_switch", hLogEnabled);
                // 设置HLog开关
                InnerLog.setEnableHLog(hLogEnabled);
                boolean obusHLogEnabled = false;
                obusHLogEnabled = ExperimentConfigStore.getInstance().getBooleanData("obus_hlog_enable_switch", obusHLogEnabled);
                // 设置ObusHLog的开关
                OBusHLogHook.setIsObusHlogEnabled(obusHLogEnabled);
            } catch (Exception e) {
                // If either read throws, both switches are forced off. This includes an HLog
                // switch the first read had already turned on.
                if (McsLog.isLogEnabled()) {
                    McsLog.warnTagged(logTag, "\u8bfb\u53d6HLog\u914d\u7f6e\u5931\u8d25\uff0c\u4f7f\u7528\u9ed8\u8ba4\u503c: " + e.getMessage());
                }
                // 使用默认值：关闭HLog
                InnerLog.setEnableHLog(false);
                OBusHLogHook.setIsObusHlogEnabled(false);
            }
            // 步骤2：获取DUID（可选）
            String duid = null;
            // If releasing or fetching the openId throws, duid stays null and InnerLog.init is
            // still called with null.
            try {
                OpenIdHelper.releaseOpenId(context);
                duid = OpenIdHelper.getDuid(context);
            } catch (Exception e) {
                McsLog.warnTagged(logTag, "\u83b7\u53d6DUID\u5931\u8d25: " + e.getMessage());
            }

            // 步骤3：调用init方法
            InnerLog.init(context, duid, null);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("Failed to initialize HLog: "), logTag);
            }
        }
    }

    /**
     * 系统初始化
     */
    public void initialize() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "initHighMemoryModel -- begin");
        }
        // Unlocked fast path. Threads that arrive before the flag is set fall through and wait on
        // the lock.
        if (BaseApplication.isInitialized()) {
            return;
        }

        synchronized (lock) {
            // Re-checks under the lock so a thread that waited while another finished start-up
            // does not run it a second time.
            if (BaseApplication.initialized) {
                return;
            }

            Context context = BaseApplication.appContext;
            // 调用HLog初始化
            initHLog(context);
            // 解除注册设备准备状态观察者
            SetupStateObserver.unregister();

            decodeEncodedValue();
            McsRegionUtil.initRegion();

            // The openId is released before it is initialized here. initHLog has already done one
            // release-and-read of the DUID.
            OpenIdHelper.releaseOpenId(context);
            // 初始化openId
            OpenIdHelper.initOpenId(context);

            DeepThinkerManager.getInstance().registerFence(false);

            // When this check fails, modules are skipped but the flag below is still set, so no
            // later initialize call in this process will start them.
            if (StatisticsExceptionHandler.shouldReport()) {
                initModules(context);
            } else {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(logTag, "MCS is DISABLED by Crash Strategy !");
                }
            }

            // The flag is set only after all steps above and while the lock is still held, so
            // concurrent callers see either no work started or all of it done.
            BaseApplication.initialized = true;

            InitRevealStrategyManager.getInstance().checkAndReleaseAlarmIfNeeded();
        }
    }

    /**
     * 初始化模块
     */
    public final void initModules(Context context) {
        // 初始化Config和Client
        ConfigManager.getInstance().init();

        // Called from initialize under its lock. Config and client managers are initialized before
        // the push service is scheduled and before initServices registers any receivers.
        ClientManager.getInstance().init();

        // 启动推送服务
        startPushService(context);

        // 注册回调函数
        OplusNotifyHelper.handleCallback(context, new OemServiceMessagingSwitch());

        requestCloudConfig(context);

        // 初始化Ola云控
        OlaTangramConfigManager.getInstance().init(context);

        loadDelayShowConfig(context);

        // Registers the broadcast receivers and launch observers that the code below relies on
        // being active.
        initServices(context);

        // 检测推荐频道
        checkRecommendChannel(context);

        // 更新智能助手状态
        boolean assistantEnabled = MmkvNotificationStore.InstanceHolder.getInstance().getBooleanData("key_is_assistant_enabled", false);
        // The assistant flag comes from the MMKV notification store and defaults to false when the
        // key is absent.
        NotificationAssistant.getInstance().setAssistantGranted(context, assistantEnabled);
        // Despite the name, this only clears message categories on a TV device whose suppress
        // config has expired.
        startPushIfEligible(context);
    }

    /**
     * 设置面板状态接收器
     */
    public final void setupPanelStateReceiver(Context context) {
        // Delegates directly; every call creates and registers a fresh SystemUIPanelStateReceiver.
        this.registerPanelStateReceiver(context);
    }

    public final void registerEventReceiver(Context context) {
        Intent intentRegisterReceiver = null;
        // Any exception thrown during registration is swallowed. A failure partway through leaves
        // the later registrations and the charge-status initialization undone.
        try {
            McsReceiver receiver = new McsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.oplus.engineermode.EngineerModeMain");
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            intentFilter.addAction("oplus.intent.action.ACTION_POSTBACK_DOWNLOAD");
            intentFilter.addAction("oplus.intent.action.ACTION_NOTIFICATION_LAUNCH_APP_MONITOR");
            intentFilter.addAction("notify_white_list_app_not_installed_data_change");
            intentFilter.addAction("oplus.intent.action.ACTION_INSTANT_DOWNLOAD_OPERATOR_EVENT");
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            // BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the current
            // battery intent, or null if none has been sent. That value feeds ChargeStatusMonitor
            // below.
            intentRegisterReceiver = context.registerReceiver(receiver, intentFilter);
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("android.intent.action.MY_PACKAGE_REPLACED");
            intentFilter2.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter2.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter2.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter2.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
            // The package broadcasts carry a package: data URI, and a filter with a data scheme
            // matches only intents with that scheme. These actions therefore need their own
            // filter, while the same receiver instance serves both filters.
            intentFilter2.addDataScheme("package");
            context.registerReceiver(receiver, intentFilter2);
            ChargeStatusMonitor.getInstance().initChargeStatus(intentRegisterReceiver);
        } catch (Exception unused) {
        }
    }

    /**
     * Registers event, ROM-update, panel-state, postback and DeepThinker receivers and starts the
     * launch observers. It then loads the saved notification mode into NotifyCountManager and
     * registers the ROM config receiver only when that mode reads back as 2.
     */
    public final void initServices(Context context) {
        registerEventReceiver(context);
        OplusNotifyHelper.registerRomUpdateReceiver(context);
        registerPanelStateReceiver(context);
        PostbackReceiveManager.registerPostbackReceiver(context);
        InstantDownloadManager.findInstantDownloadMessage(context);
        FirstLaunchAppManager.getInstance().loadConfig();

        NotificationLaunchAppMonitorManager.InstanceHolder.getInstance().startMonitoring();
        LiquidLaunchAppMonitorManager.getInstance().registerAppEnterListener();
        NotificationWhiteListMonitor.getInstance().registerLaunchObserver();
        DeepThinkerReceiverRegistrar.registerReceiver(context);
        DeviceEventManager.getInstance().registerAppLaunchObserver();
        BadgeCovertManager.getInstance().register();
        AppRevivalRegistrar.getInstance().registerAppRevival(context);
        RomConfigListManager.syncRusState(context);

        NotifyCountManager notifyCountManager = NotifyCountManager.InstanceHolder.INSTANCE;
        // The saved mode is stored into the manager and read back. The value read back, not the
        // saved one, decides the branch below.
        notifyCountManager.setCount(NotifiPermissionManager.getInstance().getSavedMode());
        int parserType = notifyCountManager.getCount();

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(logTag, "getConfigChannel parserType:" + parserType);
        }
        if (parserType == 2) {
            RomConfigListManager.registerReceiver();
        }
    }

    /**
     * Only re-registers the ROM update receiver; nothing else is refreshed.
     */
    public final void refreshState(Context context) {
        OplusNotifyHelper.registerRomUpdateReceiver(context);
    }

    public final void registerPanelStateReceiver(Context context) {
        try {
            SystemUIPanelStateReceiver mSystemUIPanelStateReceiver = new SystemUIPanelStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.oplus.systemui.state.panel");
            context.registerReceiver(mSystemUIPanelStateReceiver, filter);
        } catch (Exception unused) {
        }
    }

    public final void onInit(Context context) {
    }

    /**
     * The delay is the random value MathUtils.randomFloat returns for a bound of 300000. It drops
     * to a bound of 5000 when getEnvMode() is nonzero or envMode is 2. Units are milliseconds, as
     * the log divides by 1000 and prints seconds; a delay of 123456 is logged as 123s.
     */
    public final void startPushService(Context context) {
        long delay = (long) MathUtils.randomFloat(300000.0f);
        if (McsDebugger.getEnvMode() != 0 || 2 == McsDebugger.envMode) {
            delay = (long) MathUtils.randomFloat(5000.0f);
        }
        AlarmScheduler.scheduleElapsedService(context, "com.heytap.mcs.action", 4096, context.getPackageName(), 256, delay);
        if (McsLog.isLogEnabled()) {
            // The status line is written only when logging is enabled; scheduling above happens
            // either way.
            McsDebugger.putStatus("client", "The app will start push service after (" + (delay / 1000) + "s)...");
        }
    }

    public final void startPushIfEligible(Context context) {
        // Both conditions are required; on non-TV devices this does nothing.
        if (DeviceInfo2.isTv(context) && CategoryChannelManager.isSuppressConfigExpired()) {
            MessageServiceProvider.getMessageService().cleanCategories();
        }
    }
}
