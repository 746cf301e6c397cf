/*
 * Runs the push client's background service, which refuses binding, initializes from a posted
 * runnable at creation and handles each start command through ThreadUtils.executeFixed. initialize
 * bumps a stored startup counter, registers settings observers, starts the push connection when
 * network access allows it and posts further startup work. onStartCommand holds a wake lock while
 * it routes on the int extra "message" to connection, alarm, statistics and messaging managers.
 * The observer fields are filled by initialize and unregistered in onDestroy, while startPending
 * and lastTriggerTime carry state from one start command to the next.
 */
package com.heytap.mcs.service;

import app.util.PowerUtil;
import app.util.WakeupUtil;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import app.context.AppContextHolder;
import circular.HeartBeatMessages;
import app.network2.NetworkUtil;
import app.network2.NetworkAccess;
import app.observer.DatabaseObserver;
import app.observer.DeviceRefreshObserver;
import app.observer.SettingsObserver;
import app.openid.OpenIdHelper;
import app.openid.OpenIdInfo;
import app.device2.DeviceIdUtil;
import app.deepsleep.DeepSleepManager;
import app.launch.DebugLog;
import app.notification.stat.PermissionStatisticsReporter;
import app.notify.oplus.OplusNotifyHelper;
import app.push.dispatch2.MessageManager;
import app.push.dispatch2.MessageServiceProvider;
import app.push.whitelist.ClientManager;
import pushswitch.OpushSwitch;
import app.selvetor.SelveTorStrategy;
import app.sensor.FallSensorDetector;
import app.common.StatisticsExceptionHandler;
import app.task.NotificationHelper;
import app.voice2.VoiceManager;
import app.config7.ConfigKeys;
import app.config7.ConfigManager;
import connect2.ConnectClient;
import device.DeviceInfo2;
import liquid.dispatch.TaskCleanupScheduler;
import liquid.statistic.SwitchStatisticReporter;
import app.log.McsLog;
import modeswitch.McsDebugger;
import taldalor.api.TaldalorHelper;
import push.task.TimedTaskManager;
import ranking.RankingMaterialUpdater;
import schedule.AlarmTaskManager;

import com.heytap.mcs.biz.appservice.McsSdkService;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.runtime.RankResultStatistic;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigStatisticManager;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.topmessage.CircularTopMessageUtils;
import com.heytap.mcs.utils.ThreadUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class McsService extends Service {
    public static final String TAG = "Debug_" + McsService.class.getSimpleName();
    /**
     * Minimum gap between two connection restarts triggered by the 4115 command.
     */
    public static final long TRIGGER_INTERVAL_MS = 60000L;
    /**
     * Starts at -1, so the first 4115 command always passes the interval check.
     */
    public static volatile long lastTriggerTime = -1L;
    public static boolean initialized = false;
    /**
     * Toggled by the 4113 command so that only every second qualifying command sends the SDK
     * intent.
     */
    public boolean startPending = false;
    /**
     * Set in initialize and cleared in onDestroy; volatile because initialize runs from a posted
     * runnable while onDestroy runs on the main thread.
     */
    private volatile ContentObserver ctaObserver;
    private volatile ContentObserver provisionedObserver;
    private volatile ContentObserver toggleObserver;
    private volatile ContentObserver tvPowerObserver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through start
		// commands.
		return null;
	}

    @Override
	public void onCreate() {
		super.onCreate();
        // initialize is posted through ThreadUtils.postWorker instead of running inline in
        // onCreate, so its storage and registration work stays out of the creation callback.
        ThreadUtils.postWorker(new Runnable() {
            @Override
            public void run() {
                McsLog.debugTagged(TAG, "McsService -- will call init function");
                initialize();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each observer is unregistered only if initialize created it; tvPowerObserver exists only
        // on matching TV devices.
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            if (ctaObserver != null) {
                resolver.unregisterContentObserver(ctaObserver);
                ctaObserver = null;
            }
            if (provisionedObserver != null) {
                resolver.unregisterContentObserver(provisionedObserver);
                provisionedObserver = null;
            }
            if (toggleObserver != null) {
                resolver.unregisterContentObserver(toggleObserver);
                toggleObserver = null;
            }
            if (tvPowerObserver != null) {
                resolver.unregisterContentObserver(tvPowerObserver);
                tvPowerObserver = null;
            }
        }
        McsLog.info("--android mcs service destroy!!!");
        OpenIdHelper.initSdk(this.getApplicationContext());
	}

	@Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Handling is posted through ThreadUtils.executeFixed, and the method returns the super
        // result without waiting for it.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("onStartCommand-intent:" + intent);
                }

                // When this check fails the command is dropped before any wake lock is taken.
                if (!StatisticsExceptionHandler.shouldReport()) {
                    return;
                }
                // The wake lock is held until the release after the switch; a null intent releases
                // it right away.
                WakeupUtil.acquireWakeLock(McsService.this.getApplicationContext());
                if (intent == null) {
                    WakeupUtil.releaseWakeLock();
                    return;
                }

                // With no "message" extra the default 4096 matches no case, so nothing runs and
                // the log shows type 0; likewise 4097 logs type 1.
                int flag = intent.getIntExtra("message", 4096);

                if (McsLog.logEnabled) {
                    McsLog.debug("McsService.onStartCommand-type:" + (flag - 4096));
                }

                switch (flag) {
                    case 4097: {
                        ConnectClient.getInstance().restart();
                        break;
                    }
                    case 4099: {
                        ClientManager.getInstance().startWatchDog();
                        break;
                    }
                    case 4100: {
                        HttpDnsManager.getInstance().requestDns(false);
                        break;
                    }
                    case 4101: {
                        if (McsLog.logEnabled) {
                            McsLog.debugTagged(getTag(), "onStartCommand() will call heartBeat request");
                        }
                        // Sends a ping, runs heartbeat() and then posts the cleanup scheduler's
                        // start tasks.
                        ClientManager.getInstance().sendPingRequest();
                        runHeartbeat(McsService.this);
                        TaskCleanupScheduler.getInstance().postStartTasks();
                        break;
                    }
                    case 4102: {
                        ClientManager.getInstance().closePushClient();
                        break;
                    }
                    case 4103: {
                        ClientManager.getInstance().dispatchIntent(intent);
                        break;
                    }
                    case 4107: {
                        ClientManager.getInstance().sendStatistics();
                        break;
                    }
                    case 4111: {
                        Intent intentMcs = new Intent();
                        intentMcs.putExtra("appPackage", McsService.this.getPackageName());
                        intentMcs.putExtra("command", 12320);
                        intentMcs.setPackage(McsService.this.getPackageName());
                        intentMcs.setClass(McsService.this.getApplicationContext(), McsSdkService.class);
                        McsService.this.startService(intentMcs);
                        break;
                    }
                    case 4113: {
                        // "is_reset" defaults to true when nothing is stored, which skips the
                        // statistics and SDK steps below.
                        boolean isReset = AppRegisterStore.InstanceHolder.INSTANCE
                                .getBooleanValue("is_reset", true);
                        if (McsLog.logEnabled) {
                            DebugLog.logFlag("MCS_TYPE_START_EVENT_REPEAT_TRIGGER start, isReset: ", isReset);
                        }
                        // The static alarm is always cancelled and is re-created only when not
                        // reset or when the taldalor switch is off; the argument is true when push
                        // is not allowed.
                        ClientManager.getInstance().cancelStaticAlarm();
                        if (!isReset || !OpushSwitch.isTaldalorEnabled()) {
                            boolean pushAllowed = McsService.checkPushAllowed(McsService.this);
                            ClientManager.getInstance().initStaticAlarm(!pushAllowed);
                        }
                        if (!isReset) {
                            if (NetworkUtil.isNetworkConnected(McsService.this)) {
                                // 0 means config was already connected and enabled, 1 means
                                // connected had to be set, 2 means connected but enabled had to be
                                // set; the value goes with the agent upload.
                                int pushSoftStatus = 0;
                                if (!ConfigManager.getInstance().isConnected()) {
                                    ConfigManager.getInstance().setConnected(true);
                                    pushSoftStatus = 1;
                                } else if (!ConfigManager.getInstance().isEnabled()) {
                                    ConfigManager.getInstance().setEnabled(true);
                                    pushSoftStatus = 2;
                                }
                                AgentManager.getInstance().upload(McsService.this, 0,
                                        "allAgent", pushSoftStatus);
                                RuntimeStatusConfigStatisticManager.InstanceHolder.instance.reportRuntimeStatus(McsService.this);
                                RankResultStatistic.InstanceHolder.INSTANCE.uploadRankResult(McsService.this);
                            }
                            // Alternates: the first qualifying 4113 only sets startPending, the
                            // second sends SDK intent type 12321 and clears it, and so on.
                            if (McsService.isStartPending(McsService.this)) {
                                McsService.this.sendSdkIntent(McsService.this, 12321);
                                McsService.this.startPending = false;
                            } else {
                                McsService.this.startPending = true;
                            }
                        }
                        // These steps run on every 4113 command whatever the reset state or
                        // network.
                        TimedTaskManager.InstanceHolder.INSTANCE.start();
                        PermissionStatisticsReporter.PermissionStatisticsHolder.instance.reportIfNeeded(McsService.this);
                        SwitchStatisticReporter.InstanceHolder.INSTANCE.reportSwitchStatus();
                        NotificationHelper.syncNotification();
                        TaskCleanupScheduler.getInstance().cleanupExpiredTasks();
                        runPeriodicTask(McsService.this);
                        SelveTorStrategy.getInstance().exitIfIdle(McsService.this);
                        break;
                    }
                    case 4115: {
                        // at most once per minute
                        if (System.currentTimeMillis() - getLastTriggerTime() >= TRIGGER_INTERVAL_MS) {
                            lastTriggerTime = System.currentTimeMillis();
                            ConnectClient.getInstance().restart();
                        }
                        break;
                    }
                    case 4116: {
                        MessageServiceProvider.getMessageService().runPendingTask();
                        break;
                    }
                    case 4118: {
                        AgentManager.getInstance().unBindApiService();
                        break;
                    }
                    case 4119: {
                        // The user id falls back to the current user from AppContextHolder when
                        // the intent has no "userId".
                        ConnectClient.getInstance().sendInstantPublish(
                                intent.getStringExtra("messageID"),
                                intent.getStringExtra("appPackage"),
                                2, true,
                                intent.getStringExtra("register"),
                                intent.getIntExtra("userId", AppContextHolder.getUserId()));
                        break;
                    }
                    case 4120: {
                        // Same action as the 4116 case.
                        MessageServiceProvider.getMessageService().runPendingTask();
                        break;
                    }
                    case 4121: {
                        AlarmTaskManager.getInstance().doTimedTask();
                        break;
                    }
                    default:
                        break;
                }
                // Every case breaks to here, so the wake lock taken above is released for each
                // handled flag and for unknown ones.
                WakeupUtil.releaseWakeLock();
            }
        });

		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public void dump(FileDescriptor fd, PrintWriter out, String[] args) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("dump McsService info------" + Arrays.asList(args));
        }
        // Handles "flag <number>" passed to the service dump by forwarding the number to
        // ClientManager.dispatchEvent; fewer than two arguments or a non-numeric value does
        // nothing.
        if (args.length > 1) {
            switch (args[0]) {
                case "flag":
                    try {
                        int flag = Integer.parseInt(args[1]);
                        ClientManager.getInstance().dispatchEvent(flag);
                    }catch (NumberFormatException e) {
                        // Do nothing
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void initialize() {
		// Touches the ConfigManager singleton so it exists before the config reads below.
		ConfigManager.getInstance();
        // Reads the stored count with default 0 and writes back one more, so the first start
        // stores 1.
        OplusConfigStore.getInstance().putInt("startup_count",
				OplusConfigStore.InstanceHolder.INSTANCE.getInt("startup_count",
						0) + 1);

        HttpDnsManager.getInstance().requestDnsIfNeeded();

		ContentResolver contentResolver = getContentResolver();
		if (contentResolver != null) {
			// Each observer is kept in a field so onDestroy can unregister it; registration is
			// skipped entirely when no resolver is available.
			ctaObserver = new DatabaseObserver(new Handler(), getApplicationContext());
			contentResolver.registerContentObserver(
					Settings.System.getUriFor("oplus_customize_cta_update_service"),
					false,
					ctaObserver);

			provisionedObserver = new DatabaseObserver(new Handler(), getApplicationContext());
			contentResolver.registerContentObserver(
					Settings.System.getUriFor("device_provisioned"),
					false,
					provisionedObserver);

			toggleObserver = new DeviceRefreshObserver(new Handler(), getApplicationContext());
			contentResolver.registerContentObserver(
					OpenIdHelper.getToggleUri(),
					false,
					toggleObserver);

            DeepSleepManager.getInstance().register(getApplicationContext());

			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "register system setting database change listener .");
			}

			registerTvPowerObserver(contentResolver);
		}

		if (McsLog.isLogEnabled()) {
			McsDebugger.putStatus("client", "The app will init...");
		}

        // Statistics are switched on only when PowerUtil reports active mode.
        ConfigManager.getInstance().setStatisticEnabled(PowerUtil.isActiveMode(this));
        // Push starts only when isPushAllowed finds network access for the configured network
        // type; either way the launch is recorded as "success" or "fail".
        if (checkPushAllowed(McsService.this)) {
			if (McsLog.logEnabled) {
				McsDebugger.putStatus("client", "The app will start push service...");
			}

            ConnectClient.getInstance().startNormal();
            StatisticUtil.statisticLaunch(getApplicationContext(), "success");

            runInitTask();
        } else {
            StatisticUtil.statisticLaunch(getApplicationContext(), "fail");
        }

		// OpenId info is seeded once from the IMEI and the device id.
		if (!OpenIdInfo.getInstance().isInitialized()) {
            OpenIdInfo.InstanceHolder.INSTANCE.initOnce(DeviceIdUtil.getImei(this),
                    DeviceIdManager.getInstance().getDeviceId());
		}

        // The rest of startup is posted through ThreadUtils.executeFixed, after the push
        // connection decision above.
        ThreadUtils.executeFixed(new Runnable() {
			@Override
			public void run() {
                TaldalorHelper.registerTaldaLor(getApplicationContext());
                MessageManager.getInstance().resumeCache();
                FallSensorDetector.getInstance().registerSensor(McsService.this);
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, " init -- will call startProcessResetAllMessage in sub process .");
                }
                MessageServiceProvider.getMessageService().resetAllAlarmsAsync();
                // Timed task and alarm scheduling run only while the static initialized flag is
                // false.
                if (!McsService.isInitialized()) {
                    TimedTaskManager.InstanceHolder.INSTANCE.scheduleTimedTask(12322);
                    AlarmTaskManager.getInstance().scheduleAndDispatchTimedTask(false);
                }
                TaskCleanupScheduler.getInstance().postClearTasks();

                // The voice engine is initialized only when OplusNotifyHelper reports a non-legacy
                // ROM.
                if (!OplusNotifyHelper.isLegacyRom()) {
                    VoiceManager.InstanceHolder.getInstance().initEngine(getApplicationContext(), "mode_cyrara");
                }
            }
		});

	}

    public static void runHeartbeat(McsService service) {
        service.heartbeat();
    }

    public final void heartbeat() {

        // Heartbeat-scene top messages are cancelled only when heartbeat messages are pending;
        // ranking materials are updated on every call.
        if (HeartBeatMessages.getInstance().hasPendingMessages()) {
            CircularTopMessageUtils.cancelForScene(getApplicationContext(), CircularTopMessageUtils.Scene.HEART_BEAT);
        }

        RankingMaterialUpdater.updateRankingMaterials(getApplicationContext());
    }


    public final void registerTvPowerObserver(ContentResolver contentResolver) {
        // Registers only on a TV whose brand equals ConfigKeys.encodedValue, ignoring case.
        if (DeviceInfo2.isTv(this) && ConfigKeys.encodedValue.equalsIgnoreCase(DeviceInfo2.getBrand())) {
            tvPowerObserver = new SettingsObserver(this, new Handler());
            contentResolver.registerContentObserver(Settings.Global.getUriFor("tv_power_mode"), false,
                    tvPowerObserver);
        }
    }

    /**
     * Does nothing when the taldalor switch is on; the 4113 command calls it every time.
     */
    public final void runPeriodicTask() {
        if (OpushSwitch.isTaldalorEnabled()) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "processPeriodicTask When TaldaLor service Disable");
        }
        DeviceIdManager.getInstance().updateDeviceInfo();
        heartbeat();
        ConnectClient.getInstance().dealNotDisplayedMessage();
    }

    /**
     * Called from initialize after the push connection starts, and skipped when the taldalor
     * switch is on.
     */
    public final void runInitTask() {
        if (OpushSwitch.isTaldalorEnabled()) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "runInitTask When TaldaLor service Disable");
        }

        ConnectClient.getInstance().processTimedMessage();
        ConnectClient.getInstance().dealNotDisplayedMessage();
        DeviceIdManager.getInstance().loadDeviceIdIfInvalid();
    }

    public final boolean isPushAllowed() {
        // Push is allowed when NetworkAccess confirms access and network for the network type in
        // the current MCS config.
        return NetworkAccess.hasAccessAndNetworkWithConfig(this.getApplicationContext(),
                ConfigManager.getInstance().getMcsConfig().getNetworkType());
    }

    /**
     * Always sends type 12322 for this package, marked with fromMcs 1.
     */
    public final void sendUnregisterIntent(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "doUnregisterActionWhenAppHasBeenRemoved :" + this.getPackageName());
        }

        Intent intent = new Intent();
        intent.setClass(context, McsSdkService.class);
        intent.putExtra("type", 12322);
        intent.putExtra("appPackage", this.getPackageName());
        intent.putExtra("fromMcs", 1);
        context.startService(intent);
    }

    /**
     * Builds the same intent as sendUnregisterIntent but with the caller's type; the 4113 case
     * passes 12321.
     */
    public final void sendSdkIntent(Context context, int type) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "doUnregisterActionWhenAppHasBeenRemoved :" + this.getPackageName());
        }

        Intent intent = new Intent();
        intent.setClass(context, McsSdkService.class);
        intent.putExtra("type", type);
        intent.putExtra("appPackage", this.getPackageName());
        intent.putExtra("fromMcs", 1);
        context.startService(intent);
    }

    public static String getTag() {
        return McsService.TAG;
    }

    /**
     * These static helpers let the anonymous runnables and other classes reach instance members;
     * each one only delegates.
     */
    public static boolean checkPushAllowed(McsService service) {
        return service.isPushAllowed();
    }

    public static void runInitialize(McsService service) {
        service.initialize();
    }

    public static void runPeriodicTask(McsService service) {
        service.runPeriodicTask();
    }

    public static boolean isInitialized() {
        return McsService.initialized;
    }

    public static boolean isStartPending(McsService service) {
        return service.startPending;
    }

    public static void setStartPending(McsService service, boolean pending) {
        service.startPending = pending;
    }

    public static void startSdkService(McsService service, Context context, int type) {
        service.sendSdkIntent(context, type);
    }

    public static long getLastTriggerTime() {
        return lastTriggerTime;
    }

    public static void setLastTriggerTime(long lastTriggerTime) {
        McsService.lastTriggerTime = lastTriggerTime;
    }

    /**
     * Same effect as setLastTriggerTime.
     */
    public static void resetLastTriggerTime(long lastTriggerTime) {
        McsService.lastTriggerTime = lastTriggerTime;
    }
}
