/*
 * Holds process-wide debug state in static fields: the environment mode, the debug flag, the push
 * mode, a status table and a bounded log buffer. init calls loadConfig to read the persisted
 * environment mode and debug flag. When debug is on or the environment is not release, init
 * registers one listener that forwards every notification to an external tool service through
 * sendLogToTool. log and putStatus fill the buffer and the table only while debugEnabled is true,
 * then call notifyListeners. The listener turns each call into an Intent that carries either the
 * last log line or the rendered status table.
 */
package modeswitch;

import app.util.TimeUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.api.ClientPushNetworkHelper;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.cipher.OplusCipherKeyManager;
import com.heytap.mcs.httpdns.HttpDnsCache;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;

import app.device2.DeviceIdUtil;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.push.whitelist.ClientManager;
import connect2.ConnectClient;
import device.DeviceInfo2;
import packageutil.PackageHelper;
import app.network2.CarrierUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class McsDebugger {
    public static final boolean VERBOSE = false;

    public static final boolean TRACE = false;

    public static final int MODE_PUSH = 0;

    public static final int MODE_PULL = 1;

    public static final int MODE_CLOSE = 2;

    public static final int ENV_ALPHA = 3;

    public static final int ENV_RELEASE = 0;

    public static final int ENV_TEST = 1;

    public static final int ENV_DEVELOP = 2;

    /**
     * Used as a status-table key; updateIpStatus and initStatus write it together with
     * CLIENT_IP_LABEL.
     */
    public static final String STAT_IP_LABEL = "statistic ip address";

    public static final String PACKAGE_KEY = "MCS_package";

    public static final String DEVICE_ID_KEY = "DeviceID";

    public static final String CLIENT_KEY = "client";

    public static final String VERSION_KEY = "version";

    public static final String MESSAGE_KEY = "message";

    public static final String MAX_MESSAGE_ID_KEY = "maxMessageID";

    public static final String CARRIER_KEY = "carrier";

    public static final String CLIENT_IP_KEY = "client_ip";

    public static final String SERVER_IP_KEY = "server_ip";
    public static final String CLIENT_IP_LABEL = "client ip address";

    public static final String ENV_MODE_KEY = "env_mode";

    public static final String REGISTER_ID_KEY = "registerID";

    public static final String STATUS_KEY = "status";

    public static final String ROM_KEY = "ROM";

    /**
     * These two values also travel as the "type" extra, and sendLogToTool compares against the
     * literals 1 and 2, so they must stay 1 and 2.
     */
    public static final int LOG_TYPE_LOG = 1;

    public static final int LOG_TYPE_STAT = 2;

    /**
     * 日志缓存的最大长度
     */
    public static final int LOG_MAX_LENGTH = 5000;

    /**
     * 超出最大长度时从头部删除的长度
     */
    public static final int LOG_TRIM_LENGTH = 2500;

    /**
     * A plain ArrayList with no locking; addListener keeps it to at most one entry.
     */
    public static final List<ModeListener> listeners = new ArrayList<ModeListener>();

    /**
     * 状态表：可以任意添加状态信息
     */
    public static final ConcurrentHashMap<String, String> statusMap = new ConcurrentHashMap<String, String>();

    /**
     * Appended and trimmed only inside the synchronized log method; nothing in this class reads it
     * back.
     */
    public static final StringBuilder logBuffer = new StringBuilder();

    /**
     * The most recent non-empty line passed to log; it is what a LOG_TYPE_LOG notification sends.
     */
    public static String lastLog;

    /**
     * Holds one of the ENV_* values; ENV_RELEASE is 0, which loadConfig and init test against.
     */
    public static int envMode = ENV_RELEASE;

    public static boolean debugEnabled = false;

    public static int pushMode = MODE_PUSH;

    public static boolean carrierTest = false;

    /**
     * Only the first listener is kept; any later call is ignored while the list is non-empty, so
     * calling init twice does not duplicate forwarding.
     */
    public static void addListener(ModeListener listener) {
        if (listeners.size() == 0) {
            listeners.add(listener);
        }
    }

    /**
     * Refreshes the two address entries and pushes a status snapshot, but only in debug mode.
     */
    public static void updateIpStatus() {
        if (debugEnabled) {
            statusMap.put(CLIENT_IP_LABEL, HttpDnsCache.getFormattedHttpUrl());
            statusMap.put(STAT_IP_LABEL, HttpDnsCache.getFormattedStatisticUrl());
            notifyListeners(LOG_TYPE_STAT);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread, so with init's listener each log or
     * status change starts the tool service before returning.
     */
    public static void notifyListeners(int flag) {
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onModeChanged(flag);
            }
        }
    }

    /**
     * ENV_RELEASE and any unknown value both fall through to "release".
     */
    public static String envModeName() {
        String envModeName = "release";
        switch (envMode) {
            case ENV_TEST:
                envModeName = "test";
                break;
            case ENV_DEVELOP:
                envModeName = "develop";
                break;
            case ENV_ALPHA:
                envModeName = "alpha";
                break;
            default:
                break;
        }

        return envModeName;
    }

    /**
     * 获取环境模式
     */
    public static int getEnvMode() {
        return envMode;
    }

    /**
     * Returns null outside debug mode, so the tool Intent then carries a null "log" extra.
     */
    public static String getLastLog() {
        return isDebugEnabled() ? lastLog : null;
    }

    public static int getPushMode() {
        return pushMode;
    }

    /**
     * Values outside 0..2 yield "MODE_INVALID".
     */
    public static String pushModeName() {
        String modeName = "MODE_INVALID";
        switch (pushMode) {
            case MODE_PULL:
                modeName = "MODE_PULL";
                break;
            case MODE_PUSH:
                modeName = "MODE_PUSH";
                break;
            case MODE_CLOSE:
                modeName = "MODE_CLOSE";
                break;
            default:
                break;
        }

        return modeName;
    }

    /**
     * Produces one line of the form "language:X,timezone: Y,regions:(user/market/final) a/b/c".
     */
    public static String regionInfo() {
        StringBuilder regionInfo = new StringBuilder();
        regionInfo.append("language:").append(McsRegionUtil.getLocaleRegion());
        regionInfo.append(",").append("timezone: ").append(McsRegionUtil.getDefaultTimeZone());
        regionInfo.append(",").append("regions:(user/market/final) ").append(McsRegionUtil.getDefaultRegion()).append("/").append(McsRegionUtil.getProviderRegion()).append("/").
                append(McsRegionUtil.getRegion());

        return regionInfo.toString();
    }

    /**
     * Returns null when debug is off, "" when the table is empty, otherwise one "key-->value" line
     * per entry. ConcurrentHashMap gives no fixed order, so line order can differ between calls.
     * Its iterator tolerates puts made during the loop.
     */
    public static String statInfo() {
        if (!McsDebugger.isDebugEnabled()) return null;
        ConcurrentHashMap<String, String> statusMap = McsDebugger.statusMap;
        if (statusMap == null || statusMap.size() == 0 || statusMap.entrySet() == null || statusMap.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = statusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append("-->").append(value).append("\n");
        }
        return builder.toString();
    }

    /**
     * Must run before anything reads envMode or debugEnabled. For a non-release environment it
     * restores the server settings that ModeSwitcher.applyIntentExtras persisted under the same
     * ConfigStore keys; a key never written reads back as "".
     */
    public static void loadConfig() {
        envMode = EnvConfigStore.getInstance().getEnvInt(ENV_MODE_KEY, ENV_RELEASE);
        debugEnabled = EnvConfigStore.getInstance().getEnvBoolean("debug_mode", false);
        if (envMode != 0) {
            // The host group is reloaded only while HTTPDNS_DEV_URL is still empty, so hosts
            // already set in this process are not overwritten; the ad URL and scene IDs below are
            // reloaded on every call.
            if (TextUtils.isEmpty(HostConstants.HTTPDNS_DEV_URL)) {
                HostConstants.HTTPDNS_DEV_URL = ConfigStore.getInstance().getString("push_dev", "");
                HostConstants.TALDALOR_HTTPDNS_URL = ConfigStore.InstanceHolder.INSTANCE.getString("push_alpha", "");
                HostConstants.TALDALOR_HTTPDNS_BACKUP_URL = ConfigStore.InstanceHolder.INSTANCE.getString("push_test", "");
                HostConstants.LONG_PUSH_HOST = ConfigStore.InstanceHolder.INSTANCE.getString("key_long", "");
                HostConstants.SHORT_PUSH_HOST = ConfigStore.InstanceHolder.INSTANCE.getString("key_short", "");
                HostConstants.STAT_PUSH_HOST = ConfigStore.InstanceHolder.INSTANCE.getString("key_stat", "");
            }
            HostConstants.ADS_URL = ConfigStore.getInstance().getString("key_dt", "");
            HostConstants.APP_ID_LIST = ConfigStore.InstanceHolder.INSTANCE.getString("key_dt_pos_id", "");
            ClientPushNetworkHelper.SCENE_ID_1 = ConfigStore.InstanceHolder.INSTANCE.getString("key_unlock_charging_pos_id", "");
            ClientPushNetworkHelper.SCENE_ID_2 = ConfigStore.InstanceHolder.INSTANCE.getString("key_app_launch_pos_id", "");
            ClientPushNetworkHelper.SCENE_ID_3 = ConfigStore.InstanceHolder.INSTANCE.getString("key_badge_covert_pos_id", "");
            ClientPushNetworkHelper.SCENE_ID_4 = ConfigStore.InstanceHolder.INSTANCE.getString("key_pull_notification_bar_id", "");
            ClientPushNetworkHelper.SCENE_ID_5 = ConfigStore.InstanceHolder.INSTANCE.getString("key_app_exit_pos_id", "");
        }
    }

    /**
     * Changes memory only; ModeSwitcher.applyMode persists the value separately.
     */
    public static void setEnvMode(int mode) {
        McsDebugger.envMode = mode;
    }

    /**
     * Unlike saveDebugMode, this does not persist the flag, so loadConfig will restore the stored
     * value.
     */
    public static void setDebugEnabled(boolean enable) {
        McsDebugger.debugEnabled = enable;

    }

    /**
     * Synchronized so trimming and appending to the shared buffer never interleave between
     * threads.
     */
    public static synchronized void log(String log) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug(log);
        }
        if (debugEnabled) {
            if (!TextUtils.isEmpty(log)) {
                // Example: at 5100 characters the first 2500 are dropped, leaving 2600 before the
                // new entry is added, so the buffer stays near 5000 plus one entry.
                if (logBuffer.length() > LOG_MAX_LENGTH) {
                    logBuffer.delete(0, LOG_TRIM_LENGTH);
                }
                lastLog = log;
                logBuffer.append(">").append(log).append("(")
                        .append(TimeUtil.formatDate(System.currentTimeMillis(), "HH:mm:ss")).append(")").append("\n");
            }
            // Fires even for an empty message, in which case the listener resends the previous
            // lastLog.
            notifyListeners(LOG_TYPE_LOG);
        }
    }

    /**
     * Fills the status table with a device snapshot; it does nothing unless debug mode is on.
     */
    public static void initStatus(Context context) {
        if (!debugEnabled) {
            return;
        }
        // A null context falls back to the application context, so callers may pass null.
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        statusMap.put(DEVICE_ID_KEY, ClientManager.getInstance().getDeviceId() + " / " + DeviceIdUtil.getImei(context));
        String carrier = "";
        // When the region flag or the operator-name ban applies, the carrier lookups run in
        // limited mode; the IMSI ban separately controls the last argument of the carrier code
        // lookup.
        boolean needLimit = McsRegionUtil.checkRegionFlag(context) || McsStatConfig.banOperatorName();
        boolean needLimitIsmi = McsRegionUtil.checkRegionFlag(context) || McsStatConfig.banImsi();
        carrier += CarrierUtil.getCarrierName(context, !needLimit) + "," + CarrierUtil.getCarrierCode(context, !needLimit, !needLimitIsmi);
        statusMap.put(CARRIER_KEY, carrier);
        statusMap.put(CLIENT_IP_LABEL, HttpDnsCache.getFormattedHttpUrl());
        statusMap.put(STAT_IP_LABEL, HttpDnsCache.getFormattedStatisticUrl());
        statusMap.put(MAX_MESSAGE_ID_KEY, "" + ClientManager.getInstance().getPendingMessageCount());
        statusMap.put(VERSION_KEY, "version:" + PackageHelper.getCachedVersionCode(context) + ",date:20190826,brand:" + DeviceInfo2.getBrand());

        // Seeded only when absent, so a message stored earlier survives a re-init.
        if (!statusMap.containsKey(MESSAGE_KEY)) {
            statusMap.put(MESSAGE_KEY, "");
        }
        // The connection state comes from the push client; a null client is reported as a failure
        // with an empty server address.
        ConnectClient pushClient = ConnectClient.getInstance();
        if (pushClient != null) {
            if (pushClient.isConnected()) {
                statusMap.put(STATUS_KEY, "push connect success");
            } else {
                statusMap.put(STATUS_KEY, "push connect fail");
            }
            IpInfo ipInfo = pushClient.getIpInfo();
            if (ipInfo != null) {
                statusMap.put(SERVER_IP_KEY, ipInfo.toLogString());
            } else {
                statusMap.put(SERVER_IP_KEY, "");
            }
        } else {
            statusMap.put(STATUS_KEY, "push connect fail:pushClient is null");
            statusMap.put(SERVER_IP_KEY, "");
        }
        // Summarises environment name, push mode name and region info in one entry.
        StringBuilder info = new StringBuilder(McsDebugger.envModeName());
        info.append(", ").append(McsDebugger.pushModeName()).append(", ").append(McsDebugger.regionInfo()).append(", enableNotification:false");
        statusMap.put(ENV_MODE_KEY, info.toString());
        // Because CLIENT_KEY is routed to log, this sends one LOG_TYPE_LOG notification; the table
        // writes above send none.
        putStatus(CLIENT_KEY, "initStatus...");
    }

    /**
     * In debug mode a CLIENT_KEY value becomes a log line, while other keys go into the table and
     * send LOG_TYPE_STAT; an empty key is dropped. Outside debug mode the pair is only written to
     * McsLog.
     */
    public static void putStatus(String key, String value) {
        if (debugEnabled) {// 调试模式下才记录状态值
            if (!TextUtils.isEmpty(key)) {
                if (CLIENT_KEY.equals(key)) {// 日志
                    log(value);
                } else {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(key, value);
                    }
                    // ConcurrentHashMap throws on a null value; the catch drops that entry, and
                    // listeners are still notified.
                    try {
                        statusMap.put(key, value);
                    } catch (Exception e) {
                    }
                    notifyListeners(LOG_TYPE_STAT);
                }
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(key, value);
            }
        }
    }

    /**
     * loadConfig runs first because the condition below depends on the flags it loads; the
     * listener captures the application context for all later sends.
     */
    public static void init() {
        Context context = BaseApplication.getAppContext();
        loadConfig();
        if (debugEnabled || envMode != ENV_RELEASE) {
            addListener(mode -> sendLogToTool(context, mode));
            McsLog.setLogEnabled(true);
        }
    }

    /**
     * Receives LOG_TYPE_LOG or LOG_TYPE_STAT from notifyListeners.
     */
    public interface ModeListener {
        void onModeChanged(int mode);
    }
    /**
     * 是否测试包
     */
    public static boolean isTestBuild() {
        return false;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Reads the flag written by saveReboot, defaulting to false.
     */
    public static boolean isRebootRequested() {
        return EnvConfigStore.getInstance().getEnvBoolean("reboot", false);
    }

    /**
     * ModeSwitcher.applyMode refuses a switch to ENV_TEST when this returns false.
     */
    public static boolean isPushSwitchOn() {
        return OplusNotifyHelper.isSupportedByOs();
    }

    public static void sendToMcsTool(Context context, int infoType) {
        sendLogToTool(context, infoType);
    }

    /**
     * Sets carrierTest, which setPushMode reads, so this must run before setPushMode for the check
     * to apply.
     */
    public static boolean checkCarrierTest(Context context) {
        carrierTest = DeviceInfo2.isOverseas(context);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("carrier test version :" + carrierTest);
        }
        return carrierTest;
    }

    public static void sendLogToTool(Context context, int infoType) {
        PackageHelper.isSameApp(context.getPackageName(), OplusCipherKeyManager.getInstance().getColMcsTool());

        // The target action and package come from the cipher key manager.
        Intent intent = new Intent();
        intent.setAction(OplusCipherKeyManager.getInstance().getColMcsToolAction());
        intent.setPackage(OplusCipherKeyManager.getInstance().getColMcsTool());
        intent.putExtra("type", infoType);
        String stats = null;
        // Type 1 sends the last log line, type 2 the rendered status table, any other type a null
        // extra.
        if (1 == infoType) {
            stats = McsDebugger.getLastLog();
        } else if (2 == infoType) {
            stats = McsDebugger.statInfo();
        }
        intent.putExtra("log", stats);
        // Failures to start the service are swallowed and only logged when logging is on, so
        // callers never see them.
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLog.logException(e, new StringBuilder("sendToMcsTool exception:"));
            }
        }
    }

    /**
     * The requested mode is applied only when carrierTest is false and notifications are
     * supported. Otherwise MODE_CLOSE is stored; e.g. setPushMode(MODE_PULL) with carrierTest true
     * writes 2 to "mcs_mode".
     */
    public static void setPushMode(int mode) {

        boolean pushSwitchOn = OplusNotifyHelper.isNotifySupported(BaseApplication.getAppContext());

        if (McsLog.isLogEnabled()) {
            McsLog.debug("setMode--mode:" + mode + ",sIsCarrierTest:" + carrierTest + ",isPushSwitchOn:" + pushSwitchOn);
        }
        if (!carrierTest && pushSwitchOn) {
            pushMode = mode;
            EnvConfigStore.getInstance().putEnvInt("mcs_mode", mode);
        } else {
            pushMode = MODE_CLOSE;
            EnvConfigStore.getInstance().putEnvInt("mcs_mode", MODE_CLOSE);
        }
    }

    /**
     * Persists under "debug_mode", the key loadConfig reads on the next init.
     */
    public static void saveDebugMode(boolean isOpen) {
        McsDebugger.debugEnabled = isOpen;
        EnvConfigStore.getInstance().putEnvBoolean("debug_mode", isOpen);
    }

    public static void saveReboot(boolean isReboot) {
        EnvConfigStore.getInstance().putEnvBoolean("reboot", isReboot);
    }
}
