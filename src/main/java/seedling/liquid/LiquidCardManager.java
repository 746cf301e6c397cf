/*
 * Gates and launches a card flow that asks the user to turn on a settings switch, and reports
 * clicks and exposures of that card. checkCardAvailable checks the switch first: when it is off it
 * hands over to startDownloadSwitch, and when it is on it checks the app in cloud config.
 * startDownloadSwitch applies the time-gap limit and then the popup frequency limits, stores the
 * package name, and starts the switch flow, whose outcome reaches the AuthCallback later. The
 * click and exposure handlers read that stored name, so their reports carry the package of the
 * most recently started flow.
 */
package seedling.liquid;

import app.dispatch.AuthCallback;
import app.liquid.limit.LimitationConfig;
import app.log.McsLog;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidPopFreqCtrl;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import liquid.statistic.LiquidStatisticUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 灵动卡片管理类
 * 对灵动卡片的相关操作
 */
public class LiquidCardManager {

    /**
     * Set only by startDownloadSwitch once all its checks pass; until then it is null, and the
     * reports put that null into their maps.
     */
    public String packageName; // 包名

    /**
     * 内部类单例类
     */
    public static class LiquidCardManagerHolder {
        /**
         * Built when the holder class is first loaded, which getInstance triggers.
         */
        public static LiquidCardManager INSTANCE = new LiquidCardManager();
    }

    /**
     * 获取LiquidCardManager实例
     * @return LiquidCardManager实例
     */
    public static LiquidCardManager getInstance() {
        return LiquidCardManagerHolder.INSTANCE;
    }

    /**
     * 检测卡片是否可用
     * 设置开关已开启时检查应用是否可用，否则尝试拉起设置开关弹窗
     * @param taskKey 应用包名
     * @param callback 鉴权结果回调
     */
    public void checkCardAvailable(String taskKey, AuthCallback callback) {
        // The last two branches answer the callback at once; in the first, startDownloadSwitch
        // answers at once when a check blocks it, or later through the switch flow.
        if (!isSettingSwitchEnabled()) {
            startDownloadSwitch(taskKey, callback);
        } else if (!isResourceReady(taskKey)) {
            // The switch is on but the app is not enabled in cloud config, so the result is false
            // with code 8.
            callback.onResult(false, 8);
        } else {
            callback.onResult(true, 1);
        }
    }

    /**
     * 控制灵动卡片的展示
     * 检查云端频控与应用频控是否满足
     * @param tabKey 配置键
     * @param taskKey 配置内容
     * @return 是否展示卡片
     */
    public boolean canShowCard(String tabKey, String taskKey) {
        // Without cached app info no per-app limit is known, so the card is refused before
        // LimitationConfig is asked.
        LiquidAppInfo liquidAppInfo = LiquidCloudConfigManager.getInstance().getCachedAppInfo(tabKey);
        if (liquidAppInfo == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag startRootSwitcherLiquidCard liquidAppInfo is null");
            }
            return false;
        }
        int globalFreq = LiquidCloudConfigManager.getInstance().getGlobalFreq();// 云端频控
        int deviceFreq = liquidAppInfo.getDeviceFreq();// 当前应用频控
        return LimitationConfig.getInstance().checkDownloadFrequency(tabKey, taskKey, globalFreq, deviceFreq);
    }

    /**
     * 设置开关是否开启
     * @return 开关是否开启
     */
    public boolean isSettingSwitchEnabled() {
        return LiquidSettingSwitchManager.getInstance().isSwitchOn();
    }

    /**
     * 检测应用是否可用
     * @param taskKey 应用包名
     * @return 应用是否可用
     */
    public final boolean isResourceReady(String taskKey) {
        return LiquidCloudConfigManager.getInstance().isAppEnabled(taskKey);
    }

    /**
     * 联动控制协议开关
     * 满足频控时拉起设置开关弹窗
     * @param taskKey 应用包名
     * @param callback 鉴权结果回调
     * @return 调用是否成功
     */
    public boolean startDownloadSwitch(String taskKey, final AuthCallback callback) {
        // Checks run in a fixed order and the first failure decides the code: 5 for the time gap,
        // 2 for missing popup control, 4 for popup frequency.
        if (!LimitationConfig.getInstance().checkSwitchDialogTimeGapFrequency()) {
            if (callback != null) {
                callback.onResult(false, 5);// 未满足弹框时间间隙频控
            }
            return false;
        }
        LiquidPopFreqCtrl liquidPopFreqCtrl = LiquidCloudConfigManager.getInstance().getPopFreqCtrl();
        if (liquidPopFreqCtrl == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag startRootSwitcherLiquidCard liquidPopFreqCtrl is null");
            }
            if (callback != null) {
                callback.onResult(false, 2);// 业务频控获取异常
            }
            return false;
        }
        int freq = liquidPopFreqCtrl.getFreq();
        int noPopCount = liquidPopFreqCtrl.getNoPopCount();
        int noPopDay = liquidPopFreqCtrl.getNoPopDay();
        // 弹框频控
        boolean isCanShowDialog = LimitationConfig.InstanceHolder.INSTANCE.checkSwitchDialogFrequency(freq, noPopCount, noPopDay);
        // Only this refusal is also sent to statistics, before the callback is answered.
        if (!isCanShowDialog) {
            LiquidStatisticUtil.reportDefault("seedling_dl_switch_popup_request_prevent");
            if (callback != null) {
                callback.onResult(false, 4);// 业务频控
            }
            return false;
        }
        // Recorded before the flow starts, so click and exposure reports for the card can name the
        // package.
        this.packageName = taskKey;
        LiquidSettingSwitchManager.getInstance().startDownloadSwitch(taskKey, new LiquidSettingSwitchManager.SwitchCallback() {
            @Override
            public void onResult(boolean success) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("LiquidCloudTag startRootSwitcherLiquidCard checkAndStartDownloadSwitchDownload onSuccess");
                }
                if (callback != null) {
                    callback.onResult(true, 1);
                }
            }

            @Override
            public void onError(int error) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("LiquidCloudTag startRootSwitcherLiquidCard checkAndStartDownloadSwitchDownload onError");
                }
                if (callback != null) {
                    callback.onResult(false, error);
                }
            }
        });
        // True means the flow was started, not that the switch ended up on; the outcome comes
        // later through the callback as (true, 1) or (false, error).
        return true;
    }

    /**
     * 灵动卡片被点击
     * 用于上报数据分析
     * @param seedlingCard 灵动卡片
     */
    public void onSwitchCardClicked(SeedlingCard seedlingCard) {
        // Only cards with this service id are handled; any other id is ignored.
        if (seedlingCard.getServiceId().equals("268452013")) {
            // Callbacks are dispatched first, and then the switch state is read for the report as
            // "1" when on and "0" when off.
            LiquidSettingSwitchManager.getInstance().dispatchCallbacks();
            Map<String, String> map = new HashMap<>();
            map.put("package_name", packageName);
            map.put("result", LiquidSettingSwitchManager.getInstance().isSwitchOn() ? "1" : "0");
            LiquidStatisticUtil.report(BaseApplication.getAppContext(), "10001", "seedling_dl_switch_popup_action", map);
        }
    }

    /**
     * 灵动卡片被展示
     * 用于上报数据分析
     * @param seedlingCard 灵动卡片
     */
    public void onSwitchCardExposed(SeedlingCard seedlingCard) {
        if (seedlingCard.getServiceId().equals("268452013")) {
            Map<String, String> map = new HashMap<>();
            map.put("package_name", packageName);
            LiquidStatisticUtil.report(BaseApplication.getAppContext(), "10001", "seedling_dl_switch_popup_exposure", map);
        }
    }

    /**
     * 灵动卡片结果类型
     */
    public @interface LiquidCardResult {
        int STATUS_SUCCESS = 1;
        int STATUS_FAILED = 2;
    }
}
