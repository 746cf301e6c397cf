/*
 * Turns a debug Intent into configuration changes. applyIntentExtras stores each non-empty server
 * or placement extra both in ConfigStore and in its matching static field, then passes the "flag"
 * extra to switchMode. switchMode maps flag numbers to actions: toggling debug mode, changing push
 * mode while stopping or starting clients, or switching environment through applyMode. applyMode
 * persists the new environment and a true debug flag, which McsDebugger.loadConfig reads on the
 * next init, and ends by calling killSelf.
 */
package modeswitch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.addition.deepthinker.api.ClientPushNetworkHelper;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;

import app.log.McsLog;
import app.notification.NumberLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.push.whitelist.ClientManager;
import app.task.HashTaskManager;
import connect2.ConnectClient;

/**
 * 调试相关的 Intent 处理：开关调试、切换模式、修改服务器地址等
 */
public class ModeSwitcher {

    /**
     * Passed to McsDebugger.initStatus; applyMode returns early when it is null.
     */
    public final Context context;
    /**
     * Supplies the client shutdown, release and alarm calls that switchMode and applyMode make.
     */
    public final ClientManager controller;

    public ModeSwitcher(Context context, ClientManager controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * 解析并应用启动 Intent 里的调试参数
     */
    public void applyIntentExtras(Intent intent) {
        // A missing "flag" defaults to 0, which switchMode treats as turning debug mode off, so an
        // Intent carrying only address extras also disables debug mode.
        int mode = intent.getIntExtra("flag", 0);
        String alphaAddr = intent.getStringExtra("push_alpha");
        // Absent or empty extras are skipped, keeping the stored value; each key matches the one
        // McsDebugger.loadConfig reads back.
        if (!TextUtils.isEmpty(alphaAddr)) {
            ConfigStore.getInstance().putString("push_alpha", alphaAddr);
            HostConstants.TALDALOR_HTTPDNS_URL = alphaAddr;
        }
        String devAddr = intent.getStringExtra("push_dev");
        if (!TextUtils.isEmpty(devAddr)) {
            ConfigStore.getInstance().putString("push_dev", devAddr);
            HostConstants.HTTPDNS_DEV_URL = devAddr;
        }
        String testAddr = intent.getStringExtra("push_test");
        if (!TextUtils.isEmpty(testAddr)) {
            ConfigStore.getInstance().putString("push_test", testAddr);
            HostConstants.TALDALOR_HTTPDNS_BACKUP_URL = testAddr;
        }
        String longPushHost = intent.getStringExtra("key_long");
        if (!TextUtils.isEmpty(longPushHost)) {
            ConfigStore.getInstance().putString("key_long", longPushHost);
            HostConstants.LONG_PUSH_HOST = longPushHost;
        }
        String shortPushHost = intent.getStringExtra("key_short");
        if (!TextUtils.isEmpty(shortPushHost)) {
            ConfigStore.getInstance().putString("key_short", shortPushHost);
            HostConstants.SHORT_PUSH_HOST = shortPushHost;
        }
        String statPushHost = intent.getStringExtra("key_stat");
        if (!TextUtils.isEmpty(statPushHost)) {
            ConfigStore.getInstance().putString("key_stat", statPushHost);
            HostConstants.STAT_PUSH_HOST = statPushHost;
        }
        String dtHost = intent.getStringExtra("key_dt");
        if (!TextUtils.isEmpty(dtHost)) {
            ConfigStore.getInstance().putString("key_dt", dtHost);
            HostConstants.ADS_URL = dtHost;
        }
        String dtPosId = intent.getStringExtra("key_dt_pos_id");
        if (!TextUtils.isEmpty(dtPosId)) {
            ConfigStore.getInstance().putString("key_dt_pos_id", dtPosId);
            HostConstants.APP_ID_LIST = dtPosId;
        }
        String unlockChargingPosId = intent.getStringExtra("key_unlock_charging_pos_id");
        if (!TextUtils.isEmpty(unlockChargingPosId)) {
            ConfigStore.getInstance().putString("key_unlock_charging_pos_id", unlockChargingPosId);
            ClientPushNetworkHelper.SCENE_ID_1 = unlockChargingPosId;
        }
        String launchAppPosId = intent.getStringExtra("key_app_launch_pos_id");
        if (!TextUtils.isEmpty(launchAppPosId)) {
            ConfigStore.getInstance().putString("key_app_launch_pos_id", launchAppPosId);
            ClientPushNetworkHelper.SCENE_ID_2 = launchAppPosId;
        }
        String badgePosId = intent.getStringExtra("key_badge_covert_pos_id");
        if (!TextUtils.isEmpty(badgePosId)) {
            ConfigStore.getInstance().putString("key_badge_covert_pos_id", badgePosId);
            ClientPushNetworkHelper.SCENE_ID_3 = badgePosId;
        }
        String pullNotificationPosId = intent.getStringExtra("key_pull_notification_bar_id");
        if (!TextUtils.isEmpty(pullNotificationPosId)) {
            ConfigStore.getInstance().putString("key_pull_notification_bar_id", pullNotificationPosId);
            ClientPushNetworkHelper.SCENE_ID_4 = pullNotificationPosId;
        }
        String appExitPosId = intent.getStringExtra("key_app_exit_pos_id");
        if (!TextUtils.isEmpty(appExitPosId)) {
            ConfigStore.getInstance().putString("key_app_exit_pos_id", appExitPosId);
            ClientPushNetworkHelper.SCENE_ID_5 = appExitPosId;
        }

        // Runs after every address has been stored, so an environment switch persists with the new
        // addresses already saved.
        switchMode(mode);
    }

    /**
     * 根据 flag 切换调试/运行模式
     */
    public void switchMode(int flag) {
        if (McsLog.isLogEnabled()) {
            NumberLogHelper.logInt("switchMode-flag:", flag);
        }

        // Flags 1 and 9 behave the same; unlisted values do nothing.
        switch (flag) {
            // Turns off both the persisted debug flag and McsLog output.
            case 0:
                McsDebugger.saveDebugMode(false);
                McsLog.setLogEnabled(false);
                break;
            case 1:
            case 9:
                McsDebugger.saveDebugMode(true);
                McsDebugger.initStatus(context);
                break;
            case 2:
                applyMode(McsDebugger.ENV_TEST, false);
                break;
            case 3:
                applyMode(McsDebugger.ENV_RELEASE, false);
                break;
            // setPushMode may still store MODE_CLOSE under carrier test or without notification
            // support, but the push client is closed either way.
            case 4:
                McsDebugger.setPushMode(McsDebugger.MODE_PULL);
                controller.closePushClient();
                controller.scheduleReleaseAlarm();
                break;
            case 5:
                // startNormal runs even if setPushMode forced MODE_CLOSE.
                McsDebugger.setPushMode(McsDebugger.MODE_PUSH);
                ConnectClient.getInstance().startNormal();
                break;
            case 6:
                McsDebugger.setPushMode(McsDebugger.MODE_CLOSE);
                controller.closeAllClients();
                controller.scheduleReleaseAlarm();
                break;
            case 7:
                applyMode(McsDebugger.ENV_DEVELOP, false);
                break;
            // Reconnects with flag 1, then refreshes the status table.
            case 8:
                ConnectClient.getInstance().startWithFlag(1);
                McsDebugger.initStatus(context);
                break;
            case 10:
                applyMode(McsDebugger.ENV_ALPHA, false);
                break;
            case 11:
                // 强制切回 release 环境
                applyMode(McsDebugger.ENV_RELEASE, true);
                break;
            // The exception propagates out of switchMode and applyIntentExtras to the caller.
            case 12:
                throw new IllegalStateException("test exception");
            // Only sets a stored flag; the log message asks for a restart to use it.
            case 13:
                AppRegisterStore.InstanceHolder.INSTANCE.setBooleanValue("cloud_config_env", true);
                if (McsLog.logEnabled) {
                    McsLog.debug("cloud config change to test ,please restart mcs");
                }
                break;
            case 14:
                HashTaskManager.getInstance().resetAll();
                if (McsLog.logEnabled) {
                    McsLog.debug("FLAG_PROCESS_TASK start");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unforced, so it has no effect when the mode already equals the persisted value.
     */
    public final void switchModeDefault(int debugMode) {
        applyMode(debugMode, false);
    }

    /**
     * Synchronized on the instance so two switches cannot interleave the release-persist-kill
     * sequence.
     */
    public final synchronized void applyMode(int mode, boolean force) {
        if (mode == McsDebugger.ENV_TEST && !McsDebugger.isPushSwitchOn()) {
            return;
        }

        if (context == null) {
            return;
        }

        // Compares against the persisted value, not McsDebugger.envMode. For example, mode 2 with
        // stored 0 proceeds, while mode 0 with stored 0 returns unless force is true.
        int curMode = EnvConfigStore.getInstance().getEnvInt(McsDebugger.ENV_MODE_KEY,
                McsDebugger.ENV_RELEASE);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("switchMode:"+ mode + ",curMode:" + curMode);
        }

        if (mode != curMode || force) {

            // Releases the controller before the mode changes.
            controller.release();

            McsDebugger.setEnvMode(mode);

            EnvConfigStore.InstanceHolder.INSTANCE.putEnvInt(McsDebugger.ENV_MODE_KEY, mode);
            // Forcing debug_mode to true means the next init registers the tool listener and
            // enables logging.
            EnvConfigStore.InstanceHolder.INSTANCE.putEnvBoolean("debug_mode", true);
            // Runs last so both values are stored before it is called.
            OplusNotifyHelper.killSelf();
        }
    }
}
