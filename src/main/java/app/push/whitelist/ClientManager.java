/*
 * Lazily created singleton that owns the push connection client, arms the heartbeat and release
 * alarms, and wipes stored push state on request. init guards initPush, which registers this
 * object for device-id changes, assigns the client, refreshes carrier status, starts two
 * background jobs and then arms the heartbeat alarm. Network changes, pings and the watchdog
 * forward to the client only once it exists. heartbeatIntent and nextAlarmTime are shared by
 * initStaticAlarm, cancelStaticAlarm and rescheduleAlarm, so the interval on record always matches
 * the armed alarm. Device-id callbacks clear message state, and release or clearAllData close the
 * connection before clearing every store.
 */
package app.push.whitelist;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.httpdns.HttpDnsCache;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import com.heytap.mcs.taldalor.mmkv.DeviceIdStore;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.mmkv.MessageProcessStore;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.taldalor.mmkv.ShortIpCache;
import com.heytap.mcs.utils.ThreadUtils;

import app.config7.ConfigManager;
import app.config8.McsConstants;
import app.database.DataCleaner;
import app.database.PushMessageDao;
import app.db3.MessageDbHelper;
import app.deepsleep.DeepSleepManager;
import app.device2.DeviceIdUtil;
import app.heartbeat.IntelligentHeartBeatStrategyManager;
import app.log.McsLog;
import app.push.dispatch2.MessageManager;
import app.push.notify.AppConfigManager;
import app.push.notify.NotificationHelper;
import app.task.ConfigTask;
import app.task.DeviceIdTask;
import app.task.HashTaskManager;
import app.task.StatsTask;
import app.task.SyncTask;
import app.util.AlarmScheduler;
import connect.NetWorkStatusManager;
import connect2.ConnectClient;
import device.DeviceInfo2;
import device.id.DeviceIdCallback;
import app.network2.NetworkAccess;
import app.network2.CarrierUtil;
import network.NetworkApiService;
import pushswitch.OpushSwitch;
import modeswitch.McsDebugger;
import modeswitch.ModeSwitcher;
import taldalor.api.TaldalorHelper;
import packageutil.PackageUtils;
import provider.AppRegisterStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with DeviceIdManager in initPush, so onDeviceId and onError are delivered here once
 * initialisation has run.
 */
public class ClientManager implements DeviceIdCallback {
    /**
     * Single shared instance, created on the first getInstance call; it keeps the application
     * context for its whole life, hence the lint suppression.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static ClientManager instance = null;
    /**
     * Resolves to "Debug_ClientManager" and tags the ping and accelerate log lines.
     */
    public static final String logTag = "Debug_".concat(ClientManager.class.getSimpleName());
    /**
     * Subtracted from the default alarm interval in getSafeTime.
     */
    public static final long TIME_OFFSET = 10000L;
    /**
     * Null until initPush runs; the ping, network and close methods check it before use.
     */
    public ConnectClient client;
    public final Context context = BaseApplication.getAppContext();
    /**
     * Built with this manager; every switchMode and applyIntentExtras call in this class goes
     * through this one object.
     */
    public final ModeSwitcher dispatcher = new ModeSwitcher(this.context, this);
    /**
     * PendingIntent of the heartbeat alarm currently armed; cleared by cancelStaticAlarm.
     */
    public PendingIntent heartbeatIntent;
    public JSONObject heartbeatJson;
    /**
     * Set before initPush runs and reset to false if it throws, so a later init call retries
     * instead of returning early.
     */
    public boolean initialized = false;

    /**
     * Holds the interval in milliseconds passed to the last armed heartbeat alarm, or -1 after
     * cancelling; volatile so a write on one thread is seen by rescheduleAlarm on another.
     */
    public volatile long nextAlarmTime = -1L;
    /**
     * Incremented by sendPingRequest; each even value runs every hash task.
     */
    public int pingCount = 0;
    /**
     * PendingIntent of the repeating release alarm, or null when none is held.
     */
    public PendingIntent releaseIntent;
    public boolean ready = false;
    public JSONObject statisticJson;
    public JSONObject configJson;
    public String deviceToken;

    /**
     * Three times McsConstants.defaultConnectTime; a default of 60000 would give 180000.
     */
    public static long getDefaultAlarmInterval() {
        return McsConstants.defaultConnectTime * 3L;
    }

    /**
     * Creates the instance on the first call under the class lock; later calls return that same
     * object.
     */
    public static synchronized ClientManager getInstance() {
        ClientManager clientManager;
        synchronized (ClientManager.class) {
            if (instance == null) {
                instance = new ClientManager();
            }
            clientManager = instance;
        }
        return clientManager;
    }

    /**
     * Default interval minus TIME_OFFSET; with an interval of 180000 this gives 170000.
     */
    public static long getSafeTime() {
        return getDefaultAlarmInterval() - TIME_OFFSET;
    }

    public String getDeviceId() {
        return DeviceIdManager.getInstance().getDeviceId();
    }

    public Context getContext() {
        return this.context;
    }

    public ConnectClient getClient() {
        return this.client;
    }

    /**
     * Reads from the same DeviceIdManager source as getDeviceId.
     */
    public String getDeviceIdentifier() {
        return DeviceIdManager.getInstance().getDeviceId();
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public JSONObject getHeartbeatJson() {
        return this.heartbeatJson;
    }

    public void setHeartbeatJson(JSONObject heartbeatJson) {
        this.heartbeatJson = heartbeatJson;
    }

    public JSONObject getStatisticJson() {
        return this.statisticJson;
    }

    public void setStatisticJson(JSONObject statisticJson) {
        this.statisticJson = statisticJson;
    }

    public JSONObject getConfigJson() {
        return this.configJson;
    }

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Count of messages cached in MessageManager; sendStatistics sends the same count.
     */
    public int getPendingMessageCount() {
        return MessageManager.MessageManagerHolder.instance.getCachedCount();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Moves "is_reset" from OplusConfigStore into the register store and then deletes the old key,
     * so the move happens once; when the key is absent neither store changes.
     */
    public final void clearResetFlag() {
        if (OplusConfigStore.getInstance().containsKey("is_reset")) {
            com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.setBooleanValue("is_reset", OplusConfigStore.InstanceHolder.INSTANCE.getBoolean("is_reset", true));
            OplusConfigStore.InstanceHolder.INSTANCE.removeValueForKey("is_reset");
        }
    }

    /**
     * Synchronized with the flag check, so concurrent or repeated calls run initPush at most once
     * while it succeeds.
     */
    public synchronized void init() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        try {
            initPush();
        } catch (Exception e) {
            this.initialized = false;
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.errorLog("init--Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Order matters: the client field is assigned here before the background runnables below read
     * it through getIpInfo.
     */
    public final void initPush() {
        // Registered first, so a device-id change reported during the steps below reaches
        // onDeviceId.
        DeviceIdManager.getInstance().setDeviceChangeListener(this);
        AppConfigManager.getInstance().clear();
        this.client = ConnectClient.getInstance();
        // The MessageManager instance receives the client's events.
        this.client.setListener(MessageManager.MessageManagerHolder.instance);
        // The operator name is allowed only when the region flag is unset and it is not banned;
        // the IMSI only outside the CN region and when not banned.
        boolean allowOperatorName = !McsRegionUtil.checkRegionFlag(this.context) && !McsStatConfig.banOperatorName();
        boolean allowImsi = !DeviceInfo2.isCnRegion(this.context) && !McsStatConfig.banImsi();
        CarrierUtil.updateCarrierStatus(this.context, allowOperatorName, allowImsi);
        // Seeds both the API service's last type name and NetWorkStatusManager with the type name
        // current at startup.
        NetworkApiService.lastNetworkTypeName = NetworkApiService.networkTypeName;
        NetWorkStatusManager.getInstance().initLastNetWorkType(NetworkApiService.networkTypeName);
        // First background job: load stored tasks, add the four fixed tasks, then arm the release
        // alarm.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                HashTaskManager.getInstance().loadTasks();
                HashTaskManager.getInstance().addTask(new DeviceIdTask());
                HashTaskManager.getInstance().addTask(new ConfigTask());
                HashTaskManager.getInstance().addTask(new SyncTask());
                HashTaskManager.getInstance().addTask(new StatsTask());
                ClientManager.this.scheduleReleaseAlarm();
            }
        });
        // Second background job: flush cached messages, start the connection and move the reset
        // flag; everything after that only publishes debug status and runs only when logging is
        // enabled.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                MessageManager.MessageManagerHolder.instance.flushCache();
                ConnectClient.getInstance().startNormal();
                ClientManager.this.clearResetFlag();
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("MCS_package", ClientManager.this.context.getPackageName());
                    McsDebugger.putStatus("env_mode", McsDebugger.envModeName() + ", " + McsDebugger.pushModeName() + ", " + McsDebugger.regionInfo());
                    McsDebugger.putStatus("DeviceID", DeviceIdManager.getInstance().getDeviceId() + " / " + DeviceIdUtil.getImei(ClientManager.this.context));
                    McsDebugger.putStatus("version", PackageUtils.getCurrentVersionCode(ClientManager.this.context) + " , 20190826");
                    McsDebugger.putStatus("client", "push service will init...");
                    // The same privacy gates as above are recomputed here; allowAndroidId stays
                    // false unless outside the CN region and not banned.
                    boolean regionFlag = McsRegionUtil.checkRegionFlag(ClientManager.this.context);
                    boolean allowAndroidId = false;
                    boolean allowOperatorName = !regionFlag && !McsStatConfig.banOperatorName();
                    boolean allowImsi = !DeviceInfo2.isCnRegion(ClientManager.this.context) && !McsStatConfig.banImsi();
                    boolean allowSimOperatorName = !DeviceInfo2.isCnRegion(ClientManager.this.context) && !McsStatConfig.banOperatorName();
                    String operatorName = CarrierUtil.getCarrierName(ClientManager.this.context, allowSimOperatorName);
                    McsDebugger.putStatus("carrier", operatorName + ", " + CarrierUtil.getCarrierCode(ClientManager.this.context, allowOperatorName, allowImsi));
                    McsDebugger.putStatus("client ip address", HttpDnsCache.getFormattedHttpUrl());
                    McsDebugger.putStatus("statistic ip address", HttpDnsCache.getFormattedStatisticUrl());
                    // Reads the client assigned in initPush; a null result is shown as "null".
                    IpInfo ipInfo2 = ClientManager.this.client.getIpInfo();
                    McsDebugger.putStatus("server_ip", ipInfo2 == null ? "null" : ipInfo2.toLogString());
                    boolean allowWlanAddress = !DeviceInfo2.isCnRegion(ClientManager.this.context) && !McsStatConfig.banWifiMac();
                    boolean allowSerial = !DeviceInfo2.isCnRegion(ClientManager.this.context) && !McsStatConfig.banSerial();
                    if (!DeviceInfo2.isCnRegion(ClientManager.this.context) && !McsStatConfig.banAndroidId()) {
                        allowAndroidId = true;
                    }
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLog("init--mConnectID:" + DeviceIdManager.getInstance().getDeviceId()
                                + "androidID:" + DeviceInfo2.getAndroidId(ClientManager.this.context, allowAndroidId) + ",serialNumber:" + DeviceInfo2
                                .getSerialNumber(allowSerial) + ",macAddress:" + device.util.DeviceInfo2.getWlanAddress(ClientManager.this.context, allowWlanAddress) + ",pushList:" + HttpDnsManager
                                .getInstance().getIpListString() + ",carrier:" + operatorName);
                    }
                }
            }
        });
        // A non-zero env mode switches the dispatcher to mode 9 before the heartbeat alarm is
        // armed.
        if (McsDebugger.getEnvMode() != 0) {
            this.dispatcher.switchMode(9);
        }
        // With false the interval is the 4-hour deep-sleep value or the default.
        initStaticAlarm(false);
    }

    /**
     * Cancels first so only one heartbeat PendingIntent is kept, then records the new intent and
     * its interval together.
     */
    public void initStaticAlarm(boolean isReset) {
        cancelStaticAlarm();
        long computeAlarmInterval = computeAlarmInterval(isReset);
        this.heartbeatIntent = AlarmScheduler.scheduleServiceAuto(this.context, "com.heytap.mcs.action", 4113, this.context.getPackageName(), 268, computeAlarmInterval);
        this.nextAlarmTime = computeAlarmInterval;
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("initStaticAlarm nextTime : " + computeAlarmInterval + " isReset:" + isReset);
        }
    }

    // 2 hours after a reset, 4 hours in deep sleep, otherwise the default interval
    public final long computeAlarmInterval(boolean isReset) {
        // The reset case is checked before deep sleep, so a reset gives 2 hours even during deep
        // sleep.
        if (isReset) {
            return 7200000L;
        }
        if (DeepSleepManager.getInstance().isDeepSleepStatus(System.currentTimeMillis())) {
            return 14400000L;
        }
        return getDefaultAlarmInterval();
    }

    /**
     * With no client it only logs. Otherwise it sends network status, closes the client's
     * heartbeat alarm and bumps pingCount; going from 3 to 4 runs all hash tasks, going from 4 to
     * 5 does not.
     */
    public void sendPingRequest() {
        ConnectClient connectClient = this.client;
        if (connectClient != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager-sendPingReqMessage");
            }
            this.client.sendNetworkStatus();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager sendPingReqMessage() will call setHeartBeatAlarm()");
            }
            // connectClient is the same object as this.client, read once above.
            connectClient.closeHeartBeatAlarm();
            int i = this.pingCount + 1;
            this.pingCount = i;
            if (i % 2 == 0) {
                HashTaskManager.getInstance().runAllTasks();
                return;
            }
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "ClientManager-sendPingReqMessage fail");
        }
    }

    /**
     * Same steps as sendPingRequest without the counter or task run; acceleratePingRequest uses it
     * for an immediate ping.
     */
    public void sendPingNow() {
        if (this.client != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager-sendPingRightNow");
            }
            this.client.sendNetworkStatus();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager sendPingRightNow() will call setHeartBeatAlarm()");
            }
            this.client.closeHeartBeatAlarm();
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "ClientManager-sendPingRightNow fail");
        }
    }

    /**
     * Sends the cached message count with publishType 2, then zeroes six daily counters; with no
     * client nothing is sent or reset.
     */
    public void sendStatistics() {
        if (this.client != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("ClientManager-sendStatisticMessage");
            }
            JSONObject json = new JSONObject();
            try {
                // A failing put is ignored, leaving the payload without publishType.
                json.put("publishType", 2);
            } catch (JSONException unused) {
            }
            this.client.sendNotification(MessageManager.MessageManagerHolder.instance.getCachedCount(), json);
            // The counters are zeroed only after sendNotification returns, so a throw there leaves
            // them intact.
            OplusConfigStore.getInstance().putInt("startup_count", 0);
            OplusConfigStore.InstanceHolder.INSTANCE.putInt("crash_count_daily", 0);
            OplusConfigStore.InstanceHolder.INSTANCE.putInt("connect_count", 0);
            OplusConfigStore.InstanceHolder.INSTANCE.putInt("connect_failed_count", 0);
            OplusConfigStore.InstanceHolder.INSTANCE.putInt("heart_count", 0);
            OplusConfigStore.InstanceHolder.INSTANCE.putInt("heart_failed_count", 0);
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("ClientManager-sendStatisticMessage fail");
        }
    }

    /**
     * Repeating alarm every 7200000 ms (2 hours) when env mode is 0, otherwise every 1800000 ms
     * (30 minutes); any previous release alarm is cancelled first.
     */
    public void scheduleReleaseAlarm() {
        cancelReleaseAlarm();
        long interval = 7200000;
        if (McsDebugger.getEnvMode() != 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(logTag, "current not release env and time is 30min , and release time is 2hours");
            }
            interval = 1800000;
        }
        this.releaseIntent = AlarmScheduler.scheduleRepeatingService(this.context, "com.heytap.mcs.action", 4102, this.context.getPackageName(), 262, interval);
    }

    /**
     * Does nothing when no release alarm is held; the field is cleared after cancelling so a
     * second call is a no-op.
     */
    public void cancelReleaseAlarm() {
        PendingIntent pendingIntent = this.releaseIntent;
        if (pendingIntent != null) {
            AlarmScheduler.cancelAlarm(this.context, pendingIntent);
            this.releaseIntent = null;
        }
    }

    /**
     * Acts only while the 4-hour deep-sleep interval is armed, so leaving deep sleep shortens it;
     * a stored reset flag switches it to 2 hours. The reset flag defaults to true, but is ignored
     * while TaldaLor is disabled.
     */
    public void rescheduleAlarm() {
        boolean isReset;
        // 14400000 is the deep-sleep value from computeAlarmInterval; any other interval or -1
        // leaves the alarm as it is.
        if (this.nextAlarmTime == 14400000) {
            if (OpushSwitch.isTaldalorEnabled()) {
                isReset = com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.getBooleanValue("is_reset", true);
            } else {
                isReset = false;
            }
            initStaticAlarm(isReset);
        }
    }

    /**
     * Gated by the "accelerate_heart_enable" experiment flag (default off). Checks run in order:
     * flag, client, network, TaldaLor state, then recent traffic.
     */
    public void acceleratePingRequest() {
        boolean accelerateEnabled = ExperimentConfigStore.getInstance().getBooleanData("accelerate_heart_enable", false);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(logTag, "ClientManager-acceleratePingRequest():" + accelerateEnabled);
        }
        if (!accelerateEnabled) {
            return;
        }
        if (this.client == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager-sendPingReqMessage fail. client is null");
                return;
            }
            return;
        }
        if (!NetworkAccess.hasAccessAndNetwork(getContext())) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "Fail to sendPingReqMessage because it can't access network.");
                return;
            }
            return;
        }
        if (!OpushSwitch.isTaldalorEnabled()) {
            // With the switch off, the channel count from the other ConnectClient is mapped: -1
            // reports "0", -2 reports "2", -3 reports "1", and any other value reports nothing.
            int errorCode = com.heytap.onepush.connect.ConnectClient.getInstance().getChannelCount();
            McsLog.warnTagged(logTag, "acceleratePingRequest code: " + errorCode + " when TaldaLor service disable.");
            if (errorCode == -1) {
                reportHeartbeatAccelerate("0", "welsaria");
                return;
            } else if (errorCode == -2) {
                reportHeartbeatAccelerate("2", "welsaria");
                return;
            } else if (errorCode == -3) {
                reportHeartbeatAccelerate("1", "welsaria");
                return;
            } else {
                return;
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Configured in seconds; the default of 120 becomes 120000 ms.
        long intData = ExperimentConfigStore.getInstance().getIntData("accelerate_heart_interval", 120) * 1000L;
        // Math.abs also treats a timestamp ahead of now as recent. A message 30 s ago with the
        // default 120 s window reports "1" and sends no ping.
        if (Math.abs(currentTimeMillis - this.client.getLastMessageTime()) < intData || Math.abs(currentTimeMillis - this.client.getLastHeartBeatTime()) < intData) {
            reportHeartbeatAccelerate("1", "welsaria");
        } else if (this.client.isConnected()) {
            reportHeartbeatEvent("0");
            sendPingNow();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager-acceleratePingRequest()->sendPingReqMessage");
            }
        } else {
            reportHeartbeatEvent("2");
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(logTag, "ClientManager-acceleratePingRequest->ConnectClient is need to connect");
            }
            this.client.restart();
        }
    }

    /**
     * Forwards the type to the client's startWithFlag; before initPush it does nothing.
     */
    public final void applyNetworkType(int networkType) {
        ConnectClient connectClient = this.client;
        if (connectClient != null) {
            connectClient.startWithFlag(networkType);
        }
    }

    public void startWatchDog() {
        if (this.client == null) {
            return;
        }
        // The network type from the MCS config decides which connections count as allowed.
        int networkType = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        boolean isNetworkAllowed = NetworkAccess.hasAccessAndNetworkWithConfig(this.context, networkType);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("startWatchDog--access:" + isNetworkAllowed);
        }
        // A non-zero push mode hands control to dispatcher mode 5 and skips the start and both
        // statistics.
        if (McsDebugger.getPushMode() != 0) {
            this.dispatcher.switchMode(5);
        } else {
            if (isNetworkAllowed) {
                this.client.startNormal();
                TaldalorHelper.registerTaldaLor(this.context);
            }
            // report a launch at most once every 12 hours
            long lastLaunchTime = ConfigManager.getInstance().getLong("last_launch_time");
            if (System.currentTimeMillis() - lastLaunchTime > 43200000) {
                StatisticUtil.statisticLaunch(this.context, "success");
                ConfigManager.getInstance().putLong("last_launch_time", System.currentTimeMillis());
            }
            // Recorded on every normal-mode call, unlike the launch statistic.
            StatisticUtil.statisticConnect(this.context);
        }
    }

    public void refreshDeviceId() {
        DeviceIdManager.getInstance().resetDeviceId();
    }

    /**
     * Returns when no last id is stored or it equals the new id ignoring case; otherwise it stores
     * the new id and deletes all message tables.
     */
    public void handleDeviceIdChange(String deviceId) {
        String lastDeviceId = ConfigManager.getInstance().getString("last_device_id");
        if (TextUtils.isEmpty(lastDeviceId) || lastDeviceId.equalsIgnoreCase(deviceId)) {
            return;
        }
        ConfigManager.getInstance().putString("last_device_id", deviceId);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("device id has change from [" + lastDeviceId + "] to [" + deviceId + "]");
        }
        PushMessageDao.deleteAllTables(this.context);
    }

    /**
     * Synchronized so network events run one at a time. The parameter reaches the client only in
     * push mode 0; the heartbeat alarm is re-armed when the network is usable and cancelled when
     * it is not.
     */
    public synchronized void onNetworkChanged(int i) {
        int networkType = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        if (NetworkAccess.hasAccessAndNetworkWithConfig(this.context, networkType)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("client", "network connect success , will start push service");
            }
            DeviceIdManager.getInstance().loadDeviceIdIfInvalid();
            if (McsDebugger.getPushMode() == 0) {
                applyNetworkType(i);
            }
            boolean isReset = false;
            if (OpushSwitch.isTaldalorEnabled()) {
                // The stored flag defaults to true when the key is missing.
                isReset = com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.getBooleanValue("is_reset", true);
            }
            // getInstance() returns this same object, so this re-arms this manager's alarm.
            getInstance().initStaticAlarm(isReset);
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("client", "network connect fail ,shutdown push service anc close heartbeat");
            }
            // Like the other paths, this skips the client until initPush has created it.
            if (this.client != null) {
                this.client.closeHeartBeatAlarm();
            }
            getInstance().cancelStaticAlarm();
            StatisticUtil.statisticConnectException(this.context, "connectExceptionNetwork", "");
        }
        // The heartbeat strategy is notified with -1 on both branches.
        IntelligentHeartBeatStrategyManager.getInstance().onNetworkChanged(-1);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onDeviceId(String deviceId) {
        // Runs before the id comparison, so registrations and message state are cleared even when
        // the id is unchanged.
        clearMessageState();
        handleDeviceIdChange(deviceId);
    }

    /**
     * Clears registrations and cached messages, then resets max_message_id to 0 and the id list to
     * empty.
     */
    public final void clearMessageState() {
        DataCleaner.clearRegister(this.context);
        MessageManager.MessageManagerHolder.instance.clearMessages();
        MessageProcessStore.getInstance().setIntData("max_message_id", 0);
        MessageProcessStore.InstanceHolder.INSTANCE.putStringList("message_id_list", new ArrayList<>());
    }

    public void dispatchEvent(int mode) {
        this.dispatcher.switchMode(mode);
    }

    public void dispatchIntent(Intent intent) {
        this.dispatcher.applyIntentExtras(intent);
    }

    /**
     * Order: reset the device id, close and wipe all data and tables, then reinitialise the
     * config.
     */
    public synchronized void release() {
        refreshDeviceId();
        closeAndClear();
        ConfigManager.getInstance().init();
    }

    /**
     * Closes the connection and heartbeat alarm before clearing stores, caches and the whitelist
     * table; NotificationHelper and HttpDnsCache are reinitialised rather than cleared.
     */
    public synchronized void clearAllData() {
        closeAllClients();
        AppRegisterStore.clearAll(this.context);
        MessageManager.MessageManagerHolder.instance.clearMessages();
        HttpDnsManager.getInstance().clearIpList();
        NotificationHelper.getInstance().init(this.context);
        ConfigManager.getInstance().clearAll();
        HttpDnsCache.init(this.context);
        EnvConfigStore.getInstance().clearAll();
        DeviceIdStore.getInstance().clearAll();
        ShortIpCache.ShortIpCacheHolder.instance.clearAll();
        ConfigStore.getInstance().clearAll();
        NotifiPermissionManager.getInstance().clearAllState();
        OplusConfigStore.getInstance().clearAll();
        com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.clearAll();
        MessageDbHelper.getInstance().resetWhiteListTable();
    }

    /**
     * Adds deletion of the message tables to clearAllData.
     */
    public synchronized void closeAndClear() {
        clearAllData();
        PushMessageDao.deleteAllTables(this.context);
    }

    public String getOldDeviceId() {
        // An empty string when no old id is stored.
        return OplusConfigStore.getInstance().getString("old_device_id", "");
    }

    /**
     * Closes the client, cancels the heartbeat alarm and records a "disabled" close statistic.
     */
    public void closeAllClients() {
        closePushClient();
        cancelStaticAlarm();
        StatisticUtil.statisticClose(this.context, "disabled");
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("ClientManager-closeAllClient");
        }
    }

    public void closePushClient() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("Connect_", "closePushClient() begin .");
        }
        ConnectClient connectClient = this.client;
        if (connectClient != null) {
            // Pending data is flushed before the alarms and channel are closed.
            connectClient.flushPending();
            this.client.closeHeartBeatAlarm();
            this.client.closeWakeupAlarm();
            this.client.closeStartAlarm();
            this.client.closeChannel();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged("Connect_", "ClientManager-closePushClient");
            }
        }
    }

    /**
     * Passes the field even when it is null, and sets nextAlarmTime to -1 so rescheduleAlarm does
     * not act until an alarm is armed again.
     */
    public void cancelStaticAlarm() {
        AlarmScheduler.cancelAlarmSafe(this.context, this.heartbeatIntent);
        this.heartbeatIntent = null;
        this.nextAlarmTime = -1L;
    }

    public final void reportHeartbeatEvent(String failedType) {
        // An empty path type leaves message_path_type out of the event.
        reportHeartbeatAccelerate(failedType, "");
    }

    /**
     * Sends the "heartbeat_accelerate" event under id "10001"; message_path_type is added only
     * when it is non-empty.
     */
    public final void reportHeartbeatAccelerate(String failedType, String messagePathType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("failed_type", failedType);
        if (!TextUtils.isEmpty(messagePathType)) {
            params.put("message_path_type", messagePathType);
        }
        OplusStatistics.onCommon(this.context, "10001", "heartbeat_accelerate", params);
    }
}
