/*
 * Application class that sets up shared state in every process of the app and starts different
 * work depending on which process is running. attachBaseContext and onCreate store the application
 * in static fields that the four context accessors return. onCreate then registers implementations
 * of service interfaces with ServiceRegistry. The main process, whose name equals the package
 * name, waits for user unlock or file encryption before initAsyncTasks runs core setup on a
 * background thread. Two named secondary processes start smaller sets of components. In the main
 * process, configuration changes forward ui mode changes to the message service and refresh the
 * notification helper.
 */
package com.heytap.mcs.application;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Process;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.appswitch.appmonitor.NotificationLaunchAppCloudConfig;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.util.HLogStatisticsCallbackImpl;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.config.runtime.StatisticsFailureReporter;
import com.heytap.mcs.deviceevent.observer.AppLaunchObserverManager;
import com.heytap.mcs.hlog.HLogStatisticsCallback;
import com.heytap.mcs.init.receiver.NetReceiver;
import com.heytap.mcs.init.reveal.InitRevealStrategyManager;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.utils.ThreadUtils;

import app.util.ProcessUtil2;
import app.util.PowerUtil;

import app.welsaria.WelsaRiaWrapper;

import service.api.AppLaunchRegistrar;
import service.api.BitmapProvider;
import service.api.C2sManager;
import service.api.EventReporter;
import service.api.GameStatusProvider;
import service.api.ServiceRegistry;
import service.api.StringEventListener;
import service.api.VersionedPackageList;

import app.push.notify.NotificationIconHelper;

import app.notify.oplus.OplusNotifyHelper;


import app.voice2.VoiceManager;

import app.push.init.McsInitializer;
import app.push.init.StartOnce;

import app.callkit.CallKitUtil;

import app.push.dispatch2.MessageServiceProvider;

import app.log.McsLog;

import app.context.AppContextHolder;

import app.unlock.UnlockUtils;

import device.DeviceInfo2;

import welsaria.WelsaRiaProxy;
import welsaria.WelsaRiaSupport;
import welsaria.PushActionHandler;
import welsaria.PushSupportChecker;

import app.network2.NetworkAccess;

import setup.observer.SetupStateObserver;

import modeswitch.McsDebugger;

import game.status.GameStatusClient;

import welsaria.service.WelsaRiaServiceProxy;

import app.pushaction.PushActionExecutor;

import app.common.StatisticsExceptionHandler;

import app.c2s.C2SRequestResendManager;

import java.util.Map;

/**
 * MCS Application
 * Initializes core components and manages application lifecycle
 */
public class McsApplication extends BaseApplication {
    public static final String TAG;
    public static final String MESSAGE_PACKAGE = "com.heytap.mcs.biz.message";
    public static final String APP_SERVICE_PACKAGE = "com.heytap.mcs.appservice";
    /**
     * Starts at -1, so the first configuration change seen by the main process is treated as a ui
     * mode change.
     */
    public int lastUiMode = -1;


    static {
        TAG = "McsApplication";
    }


    /**
     * All four static accessors return the same BaseApplication.appContext field, which
     * attachBaseContext and then onCreate assign.
     */
    public static Context getStaticAppContext() {
        return BaseApplication.appContext;
    }


    public static Context getMainContext() {
        return BaseApplication.appContext;
    }

    public static Context getRootContext() {
        return BaseApplication.appContext;
    }

    public static Context getGlobalContext() {
        return BaseApplication.appContext;
    }

    public static boolean isWelsaRiaEnabled() {
        // Reads the push switch on each call; injectWelsaRiaProxy registers this method as the
        // PushSupportChecker, so the checker follows later changes of the switch.
        return McsDebugger.isPushSwitchOn();
    }

    public static void initSdkHelper() {
        OplusNotifyHelper.initialize(appContext);
    }

    public final void registerNetReceiver(Context context) {
        try {
            NetReceiver myreceiver = new NetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Any exception while registering is swallowed without a log entry, and the app then
            // runs without this connectivity receiver.
            context.registerReceiver(myreceiver, filter);
        } catch (Exception ignored) {
        }
    }

    public final void scheduleDeferredInit() {
        // The pid save runs on the ThreadUtils executor so onCreate is not held up;
        // initPushService does the same work synchronously on the caller's thread.
        ThreadUtils.executeFixed(() -> PowerUtil.saveMainProcessPid(McsApplication.this));
    }


    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // These static fields are set before onCreate runs; onCreate later replaces appContext
        // with getApplicationContext().
        application = this;
        AppContextHolder.init(this);
        appContext = this;
    }

    public final void applyInitPermission() {
        try {
            // A failure is only logged, and only when logging is on, so initAsyncTasks goes on to
            // refresh the CallKit whitelist.
            McsInitializer.getInstance().applyInitPermission();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "apply init permission fail" + e);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        McsLog.debugTagged(TAG, "newConfig.uiMode = " + newConfig.uiMode);

        // Only the main process reacts; other processes just log the new value.
        if (isMainProcess()) {
            if (lastUiMode != newConfig.uiMode) {
                lastUiMode = newConfig.uiMode;
                // The new uiMode is recorded even before initialization, so a change seen then is
                // never forwarded later.
                if (initialized) {
                    ConfigChangeCommandModel configChangeCommandModel = new ConfigChangeCommandModel();
                    configChangeCommandModel.setConfigType(1);
                    MessageServiceProvider.getMessageService().dealConfigChange(configChangeCommandModel);
                }
            }
            // The notification helper is reinitialized on a background thread after every
            // configuration change in the main process, whether or not uiMode changed.
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    initSdkHelper();
                }
            });
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppContextHolder.init(this);

        String processName = ProcessUtil2.getProcessName(getApplicationContext());
        int processId = Process.myPid();
        boolean showLog = true;
        // With showLog set to true this call receives false, which switches logging off for the
        // McsLog.logEnabled checks that follow.
        McsLog.setLogEnabled(! showLog);
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "MCS- start process name:" + processName + " : process id :" + processId);
        }
        // Services are registered before any process-specific branch runs.
        registerServiceProviders();

        boolean isMainProcess = isMainProcess();
        String targetProcess = MESSAGE_PACKAGE;
        String voicePackage = APP_SERVICE_PACKAGE;
        if (isMainProcess) {
            // Posting to the main thread defers the unlock check until after onCreate has
            // returned.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // initAsyncTasks starts here only if the user is unlocked or
                        // DeviceInfo2.isFileEncrypted() is true; otherwise only an unlock receiver
                        // is registered.
                        if (UnlockUtils.isUserUnlocked(getApplicationContext()) || DeviceInfo2.isFileEncrypted()) {
                            initAsyncTasks();
                        } else {
                            UnlockUtils.registerUnlockReceiver(getApplicationContext());
                        }
                    } catch (Exception e) {
                        McsLog.errorTaggedThrowable(TAG, e);
                    }
                }
            });
            // AppContextHolder.mainProcess is set in every branch and is true only here.
            AppContextHolder.mainProcess = true;
            // WelsaRia and the push switch are initialized only where WelsaRiaSupport reports
            // support. Otherwise an error is logged and startup continues.
            if (WelsaRiaSupport.isSupported()) {
                WelsaRiaWrapper.initWelsaRia(this);
            } else {
                McsLog.errorTagged(TAG, "此版本不支持OnePush");
            }
            scheduleDeferredInit();
        } else {
            // The process name is compared with these package-style constants. The MESSAGE_PACKAGE
            // process starts the voice engine before StartOnce, and the APP_SERVICE_PACKAGE
            // process runs StartOnce only. Any other process only clears the flag.
            if (TextUtils.equals(processName, targetProcess)) {
                VoiceManager.getInstance().initEngine(appContext, "mode_cyrara");

                StartOnce.InstanceHolder.INSTANCE.start();
                AppContextHolder.mainProcess = false;
            } else if (TextUtils.equals(processName, voicePackage)) {
                StartOnce.InstanceHolder.INSTANCE.start();
                AppContextHolder.mainProcess = false;
            } else {
                AppContextHolder.mainProcess = false;
            }
        }

        // Runs in every process, not only the main one, and returns early where WelsaRia is
        // unsupported.
        injectWelsaRiaProxy();
        //注册其他服务
        registerServiceProviders();

    }



    public void initAsyncTasks() {
        // Skips all work once initialized is true; this method does not set the flag itself.
        if (initialized) {
            return;
        }

        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                // These steps run in order on one background thread, with StartOnce first, then
                // core components and statistics, before the connectivity receiver is registered.
                StartOnce.InstanceHolder.INSTANCE.start();
                initCoreComponents(getStaticAppContext());
                OplusStatistics.init();
                registerNetReceiver(appContext);
                boolean needInitAlarm = false;
                int reinitState = -1;
                // McsInitializer.initialize runs only with network access and completed setup.
                // Without network the alarm is scheduled with state 1. With network but setup
                // pending, a setup observer is registered and the state is 2.
                if (NetworkAccess.hasAccessAndNetwork(appContext)) {
                    if (SetupStateObserver.isSetupComplete(getApplicationContext())) {
                        McsInitializer.getInstance().initialize();
                    } else {
                        needInitAlarm = true;
                        SetupStateObserver.register(getApplicationContext());
                        reinitState = 2;
                    }
                } else {
                    needInitAlarm = true;
                    reinitState = 1;
                }

                if (needInitAlarm) {
                    InitRevealStrategyManager.getInstance().scheduleNextAlarm(reinitState);
                }

                // Init permission is applied only when NotifiPermissionManager reports exactly 1
                // shown and exactly 1 rejected; for example, shown 2 and rejected 1 skips it.
                if (1 == NotifiPermissionManager.getInstance().getShownCount()
                        && 1 == NotifiPermissionManager.getInstance().getRejectedCount()) {
                    applyInitPermission();
                }
                CallKitUtil.refreshWhitelist(appContext);
            }
        });
    }


    /**
     * 初始化设置信息
     */
    public final void initSettings(Context context) {
        McsDebugger.checkCarrierTest(context);
        McsDebugger.setPushMode(0);
    }

    public final void initCoreComponents(Context context) {
        // The returned instance is discarded, so this line matters only for what getInstance does
        // when first called.
        DeviceIdManager.getInstance();

        // The statistics exception handler is registered before the settings and the reset time
        // are touched.
        runStartupTask(context);
        initSettings(context);
        ensureResetTime();
    }

    public final void ensureResetTime() {
        long startTime = OplusConfigStore.getInstance().getLong("reset_time", 0L);
        // The reset time is written only while the stored value is 0, the default for a missing
        // key, so the first recorded time is kept on later starts.
        if (startTime == 0) {
            OplusConfigStore.InstanceHolder.INSTANCE.putLong("reset_time", System.currentTimeMillis());
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "setResetTime:" + System.currentTimeMillis());
            }
        }
    }


    public final void registerServiceProviders() {
        try {
            // All registrations share one try block: an IllegalArgumentException from any call
            // skips every registration after it and is only logged.
            ServiceRegistry.registerService(StringEventListener.class, StatisticsFailureReporter.getInstance());

            if (isMainProcess()) {
                // The game status provider is registered only in the main process.
                ServiceRegistry.registerService(GameStatusProvider.class, GameStatusClient.getInstance());
            }
            ServiceRegistry.registerService(HLogStatisticsCallback.class, new HLogStatisticsCallbackImpl(appContext));

            ServiceRegistry.registerService(C2sManager.class, new C2sManager() {
                @Override
                public String sendMessage(String url) {
                    // sendMessage returns the string that C2SRequestResendManager builds from the
                    // given url.
                    return C2SRequestResendManager.InstanceHolder.INSTANCE.buildUrl(url);
                }
            });

            ServiceRegistry.registerService(EventReporter.class, new EventReporter() {
                @Override
                public void reportEvent(String errorName) {
                    // reportEvent increments a per-name counter in the runtime status store, while
                    // reportEventWithParams forwards to the statistics track call.
                    RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount(errorName);
                }

                @Override
                public void reportEventWithParams(Context context, String moduleType, String eventName, Map<String, String> params) {
                    OplusStatistics.track(context, moduleType, eventName, params);
                }
            });

            ServiceRegistry.registerService(BitmapProvider.class, new BitmapProvider() {
                @Override
                public Bitmap renderBitmap(String substituteName, float radio, float density, float radio3, boolean applyGradient) {
                    // Arguments pass unchanged to NotificationIconHelper, together with the
                    // context from BaseApplication.getAppContext().
                    return NotificationIconHelper.getLargeIconBitmap(BaseApplication.getAppContext(), substituteName, radio, density, radio3, applyGradient);
                }

                @Override
                public Bitmap loadBitmap(String url, boolean largeIcon) {
                    return NotificationIconHelper.getLargeBitmap(url, largeIcon);
                }
            });

            ServiceRegistry.registerService(StringEventListener.class, StatisticsFailureReporter.getInstance());
            ServiceRegistry.registerService(AppLaunchRegistrar.class, AppLaunchObserverManager.getInstance());
            ServiceRegistry.registerService(VersionedPackageList.class, NotificationLaunchAppCloudConfig.getInstance());

        } catch (IllegalArgumentException e) {
            McsLog.errorWithLineTag(e.toString());
        }

        if (McsLog.isLogEnabled()) {
            // The list of registered services is logged only when logging is on.
            ServiceRegistry.logServices();
        }
    }


    /**
     * 通过 ServiceRegistry 注册 WelsaRia SDK 所需的三个实现：
     * 注册 WelsaRiaProxy → WelsaRiaServiceProxy
     * 注册 PushActionHandler → PushActionExecutor
     * 注册 PushSupportChecker → isWelsaRiaEnabled()，读 PushSwitchManager 推送开关
     */
    public final void injectWelsaRiaProxy() {
        // Registers nothing where WelsaRia is unsupported. A failure leaves earlier registrations
        // in place and skips later ones.
        if (!WelsaRiaSupport.isSupported()) {
            return;
        }
        try {
            ServiceRegistry.registerService(WelsaRiaProxy.class, new WelsaRiaServiceProxy(this));
            ServiceRegistry.registerService(PushActionHandler.class, new PushActionExecutor());
            ServiceRegistry.registerService(PushSupportChecker.class, (PushSupportChecker) McsApplication::isWelsaRiaEnabled);
        } catch (Exception e) {
            McsLog.errorTagged(TAG, "injectWelsaRiaProxy e: " + e);
        }
    }

    public final boolean isMainProcess() {
        String processName = ProcessUtil2.getProcessName(getApplicationContext());
        // The main process is the one whose name equals the package name; every other process name
        // counts as secondary.
        return TextUtils.equals(getPackageName(), processName);
    }

    public final void initPushService() {
        PowerUtil.saveMainProcessPid(this);
    }

    public final void runStartupTask(Context context) {
        try {
            // If the handler cannot be registered, the error is logged and startup continues.
            new StatisticsExceptionHandler(context).registerHandler();
        } catch (Exception e) {
            McsLog.errorWithLineTag(e.toString());
        }
    }

}
