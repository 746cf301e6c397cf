/*
 * Holds the liquid cloud configuration in memory and keeps it in step with LiquidConfigStore and
 * the TangramConfigCtrl feed. The singleton is first built from stored values; init then stores
 * the context and controller and subscribes on the IO scheduler. Each delivered bean is persisted,
 * merged through checkUpdateLiquidCloudConfig into a LiquidConfigInfo, and its code version is
 * reported. Readers get the configured apps split by scene type into pop and game lists, which are
 * built lazily, and frequency rules looked up by scene.
 */
package com.heytap.mcs.liquid.config;

import android.content.Context;
import android.os.SystemClock;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.cloud.LiquidCloudConfigBean;
import com.heytap.mcs.liquid.cloud.LiquidCloudConfigService;
import com.heytap.mcs.utils.ListJsonUtils;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.observable.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kotlin.Pair;
import kotlin.Unit;
import app.log.McsLog;
import app.launch.PairLog;
import packageutil.PackageUtils;
import liquid.statistic.LiquidStatisticUtil;

/**
 * <p>
 * 云控逻辑封装
 */
public class LiquidCloudConfigManager {

    /**
     * Scene type compared against LiquidAppInfo and LiquidPopFreqCtrl entries; apps with sceneType
     * 2 go to the game list instead.
     */
    public static final int SCENE_TYPE_POP = 1;
    // 可配置任务数支持的最大值
    public static final int MAX_TASK_LIMIT = 150;

    /**
     * Volatile because applyCloudConfig runs on the IO scheduler thread while readers may be on
     * other threads; the fields are replaced whole rather than mutated, except in release.
     */
    public volatile LiquidConfigInfo configInfo;
    /**
     * Null until updateAppLists runs, and set back to null by release; getPopAppList rebuilds it
     * on demand.
     */
    public volatile List<LiquidAppInfo> popAppList;

    public volatile List<LiquidAppInfo> gameAppList;

    public volatile TangramConfigCtrl configCtrl;
    public volatile int globalFreq = -1;
    public Context context;

    /**
     * Seeds the in-memory config from the values last written to LiquidConfigStore, so lookups
     * work before any cloud result arrives.
     */
    public LiquidCloudConfigManager() {
        checkUpdateLiquidCloudConfig(getPopFreqCtrlJson(), getGlobalFreq(), getCloudAppsJson());
    }

    public LiquidCloudConfigManager(int globalFreq) {
        this.globalFreq = globalFreq;
        // getGlobalFreq reads the stored value, not the field assigned just above.
        checkUpdateLiquidCloudConfig(getPopFreqCtrlJson(), getGlobalFreq(), getCloudAppsJson());
    }

    /**
     * The holder class gives a lazily created single instance; the JVM's class initialization runs
     * the constructor once, on first call.
     */
    public static LiquidCloudConfigManager getInstance() {
        return ManagerHolder.instance;
    }

    public static Unit onCloudConfigError(Throwable err){
        return logLoadError(err);
    }

    /**
     * Returns null so it can serve as the Kotlin Unit result of the error lambda.
     */
    public static Unit logLoadError(Throwable err) {
        McsLog.debug("CloudConfigUtil--LiquidCloudConfigBean err : " + err.getMessage());
        return null;
    }

    /**
     * Persists the three bean values before rebuilding memory, so the stored JSON and the next
     * constructor start from the same data; the version report comes last and needs context set by
     * init.
     */
    public final Unit applyCloudConfig(TangramConfigCtrl configCtrl,LiquidCloudConfigBean configBean) {
        long configCodeVersion = configBean.getData4();
        LiquidConfigStore.getInstance().setStringData(LiquidConfigStore.KEY_POP_FREQ_CTRL, configBean.getData1());
        LiquidConfigStore.getInstance().setIntData(LiquidConfigStore.KEY_GLOBAL_FREQ, configBean.getData2());
        LiquidConfigStore.getInstance().setStringData(LiquidConfigStore.KEY_GLOBAL_APPS, configBean.getData3());
        McsLog.debug("CloudConfigUtil--LiquidCloudConfigBean : " + configBean.toString());
        checkUpdateLiquidCloudConfig(configBean.getData1(), configBean.getData2(), configBean.getData3());
        reportConfigVersion(context,configCtrl,"fluid_cloud_config", configCodeVersion, "success");
        return null;
    }

    public void init(Context context, TangramConfigCtrl configCtrl) {
        this.configCtrl = configCtrl;
        this.context = context;
        requestCloudConfig(configCtrl);
    }

    /**
     * Order matters: the store is written first, then configInfo is re-parsed from the same JSON
     * and the pop and game lists are rebuilt from it, so memory and storage match.
     */
    public final void saveConfigJson(String liquidCloudConfig) {
        // 保存配置到本地存储
        LiquidConfigStore.getInstance().saveCloudConfigJson(liquidCloudConfig);
        // 缓存到内存中
        configInfo = parseConfigInfo(liquidCloudConfig);
        updateAppLists(configInfo);
    }

    public void checkUpdate() {
        if (configCtrl == null) {
            return;
        }
        // Only logs when the controller reports an update; nothing here refreshes the config
        // itself.
        if (configCtrl.checkUpdate()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("CloudConfigUtil checkUpdate");
            }
        }
    }

    /**
     * Combines the three raw values into one LiquidConfigInfo and compares its JSON with the
     * stored copy, so an unchanged config skips the write and the list rebuild.
     */
    public void checkUpdateLiquidCloudConfig(String liquidPopFreqCtrlJson, int liquidGlobalFreq, String liquidDownloadConfigJson) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("LiquidCloudTag checkUpdateLiquidCloudConfig"
                    + " popFreqCtrl=" + liquidPopFreqCtrlJson
                    + " globalFreq=" + liquidGlobalFreq
                    + " apps=" + liquidDownloadConfigJson);
        }
        try {
            LiquidConfigInfo liquidConfigInfoNew = new LiquidConfigInfo();
            liquidConfigInfoNew.setPopFreqCtrl((List) ListJsonUtils.fromJsonByType(
                    liquidPopFreqCtrlJson,
                    ListJsonUtils.getListType(LiquidPopFreqCtrl.class)));
            liquidConfigInfoNew.setGlobalFreq(liquidGlobalFreq);
            liquidConfigInfoNew.setApps((List) ListJsonUtils.fromJsonByType(
                    liquidDownloadConfigJson,
                    ListJsonUtils.getListType(LiquidAppInfo.class)));
            String liquidConfigJsonNew = ListJsonUtils.toJson(liquidConfigInfoNew);
            // If nothing has been stored yet, equals sees a null argument and returns false, so
            // the new config is saved.
            if (!liquidConfigJsonNew.equals(LiquidConfigStore.getInstance().getCloudConfigJson())) {
                // 保存到本地存储，缓存到内存记得一致
                saveConfigJson(liquidConfigJsonNew);
            } else {
                // 更新缓存到内存中
                configInfo = parseConfigInfo(LiquidConfigStore.getInstance().getCloudConfigJson());
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.error(e);
            }
            // 解析异常时使用本地存储的配置更新内存缓存
            configInfo = parseConfigInfo(LiquidConfigStore.getInstance().getCloudConfigJson());
        }
    }

    /**
     * After release the getters rebuild the lists from configInfo, which is null here, so they
     * trigger a fresh cloud request instead.
     */
    public void release() {
        if (popAppList != null) {
            popAppList.clear();
            popAppList = null;
        }
        if (gameAppList != null) {
            gameAppList.clear();
            gameAppList = null;
        }
        if (configInfo != null) {
            configInfo = null;
        }
    }

    public final void reportConfigVersion(Context context,
                                     TangramConfigCtrl configCtrl,
                                     String configId,
                                     Long cloudConfigTime,
                                     String reason) {
        if (context == null) {
            return;
        }
        // The last reported version is kept per configId, default 0; a report goes out only when
        // the controller's version differs. Example: stored 0, controller returns 5, so 5 is
        // stored and reported; a later call that again sees 5 reports nothing.
        int oldConfigVersion = LiquidConfigStore.getInstance().getIntData("cloud_config_code_version_" + configId, 0);
        int configVersion = getConfigCodeVersion(configCtrl, configId);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("cloudConfigCodeVersionStatistics "
                    + "configId : "
                    + configId + "，"
                    + " oldConfigVersion : "
                    + oldConfigVersion + "，"
                    + " configVersion : "
                    + configVersion);
        }
        if (configVersion != oldConfigVersion) {
            // Saved before reporting, so a repeated call with the same version does not report
            // twice.
            LiquidConfigStore.getInstance().setIntData(
                    "cloud_config_code_version_"
                            + configId, configVersion);
            LiquidStatisticUtil.reportCloudConfigUpdate(
                    context,
                    configId,
                    cloudConfigTime == null ? null : String.valueOf(cloudConfigTime),
                    String.valueOf(configVersion),
                    reason
            );
        }
    }

    /**
     * Caps the stored count at MAX_TASK_LIMIT: a stored 200 returns 150, and values at or below
     * 150 pass through unchanged.
     */
    public int getMaxTaskCount(String feature) {
        int maxTaskCount = LiquidConfigStore.getInstance().getMaxTaskCount(feature);
        if (maxTaskCount > MAX_TASK_LIMIT) {
            return MAX_TASK_LIMIT;
        }
        return maxTaskCount;
    }

    public String getCloudAppsJson() {
        return LiquidConfigStore.getInstance().getStringData(LiquidConfigStore.KEY_GLOBAL_APPS, "");
    }

    /**
     * Uses the second element of the controller's pair as the version; returns 0 when the
     * controller has none for this id.
     */
    public final int getConfigCodeVersion(TangramConfigCtrl configCtrl, String configId) {
        Pair<String, Integer> configCodeVersion = configCtrl.configCodeVersion(configId);
        if (configCodeVersion != null) {
            return configCodeVersion.getSecond();
        }
        return 0;
    }

    /**
     * Linear scan returning the first entry whose getPkg equals pkg; unlike getPopAppList it does
     * not build the list, so it returns null until the list exists.
     */
    public LiquidAppInfo getPopAppInfo(String pkg) {
        if (popAppList == null) {
            return null;
        }
        for (LiquidAppInfo app : popAppList) {
            if (app.getPkg().equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /**
     * 获取弹窗场景的频控配置
     */
    public LiquidPopFreqCtrl getPopFreqCtrl() {
        return getPopFreqCtrlByScene(SCENE_TYPE_POP);
    }

    public LiquidAppInfo getGameAppInfo(String pkg) {
        if (gameAppList == null) {
            return null;
        }
        for (LiquidAppInfo app : gameAppList) {
            if (app.getPkg().equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Reads the persisted value, default -1, and ignores the globalFreq field.
     */
    public int getGlobalFreq() {
        return LiquidConfigStore.getInstance().getIntData(LiquidConfigStore.KEY_GLOBAL_FREQ, -1);
    }


    /**
     * Searches the full app list regardless of scene type, so apps of either scene can be found
     * here.
     */
    public LiquidAppInfo getCachedAppInfo(String pkg) {
        if (configInfo == null) {
            return null;
        }
        List<LiquidAppInfo> cachedLiquidApps = configInfo.getApps();
        if (cachedLiquidApps == null) {
            return null;
        }
        for (LiquidAppInfo cachedLiquidApp : cachedLiquidApps) {
            if (cachedLiquidApp.getPkg().equals(pkg)) {
                return cachedLiquidApp;
            }
        }
        return null;
    }

    public List<LiquidAppInfo> getCachedApps() {
        if (configInfo == null) {
            return null;
        }
        return configInfo.getApps();
    }

    /**
     * Returns null both for null input and for JSON that fails to parse, so callers must handle a
     * null configInfo.
     */
    public final LiquidConfigInfo parseConfigInfo(String cloudConfig) {
        if (McsLog.isLogEnabled()) {
            PairLog.logPair(
                    "LiquidCloudTag getLiquidConfigInfo liquidCloudConfig=",
                    cloudConfig
            );
        }
        if (cloudConfig == null) {
            return null;
        }
        try {
            return ListJsonUtils.fromJson(cloudConfig, LiquidConfigInfo.class);
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.error(e);
            }
            return null;
        }
    }

    /**
     * With no configInfo it starts an asynchronous cloud request and returns a new empty list that
     * is not cached, so callers see empty until the result arrives and a later call rebuilds.
     */
    public List<LiquidAppInfo> getPopAppList() {
        if (popAppList != null) {
            return popAppList;
        }
        if (configInfo == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag getLiquidDownloadAppList liquidConfigInfo=null");
            }
            // 本地存储和缓存刷新
            requestCloudConfig(configCtrl);
            return new ArrayList<>();
        } else {
            updateAppLists(configInfo);
        }
        if (popAppList == null) {
            return new ArrayList<>();
        }
        return popAppList;
    }

    /**
     * Same lazy build as getPopAppList, but returns the game-scene list.
     */
    public List<LiquidAppInfo> getGameAppList() {
        if (gameAppList != null) {
            return gameAppList;
        }
        if (configInfo == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag getLiquidGameAppList liquidConfigInfo=null");
            }
            // 本地存储和缓存刷新
            requestCloudConfig(configCtrl);
            return new ArrayList<>();
        } else {
            updateAppLists(configInfo);
        }
        if (gameAppList == null) {
            return new ArrayList<>();
        }
        return gameAppList;
    }

    /**
     * 将配置的应用列表拆分为弹窗应用列表和游戏应用列表
     */
    public final void updateAppLists(LiquidConfigInfo configInfo) {
        // Assigning empty lists here caches them, so the getters stop rebuilding until the lists
        // are replaced or released.
        if (configInfo == null || configInfo.getApps() == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag getLiquidDownloadAppList liquidConfigInfo.getApps()=null");
            }
            popAppList = new ArrayList<>();
            gameAppList = new ArrayList<>();
            return;
        }

        Collection<LiquidAppInfo> appInfoList = configInfo.getApps();

        if (McsLog.isLogEnabled()) {
            McsLog.debug("LiquidCloudTag getLiquidDownloadAppList"
                    + " appInfoList=" + ListJsonUtils.toJson(appInfoList));
        }

        // Null entries are dropped; apps whose sceneType is neither 1 nor 2 end up in neither
        // list.
        popAppList = appInfoList.stream()
                .filter(Objects::nonNull)
                .filter(LiquidCloudConfigManager::isPopApp)
                .collect(Collectors.toList());

        gameAppList = appInfoList.stream()
                .filter(Objects::nonNull)
                .filter(LiquidCloudConfigManager::isGameApp)
                .collect(Collectors.toList());
    }

    /**
     * 是否为弹窗场景的应用
     */
    public static boolean isPopApp(LiquidAppInfo liquid) {
        return isPopScene(liquid);
    }

    public static boolean isGameApp(LiquidAppInfo liquid) {
        return isGameScene(liquid);
    }

    public static boolean isPopScene(LiquidAppInfo info){
        return info.getSceneType() == SCENE_TYPE_POP;
    }

    public static boolean isGameScene(LiquidAppInfo info){
        return info.getSceneType() == 2;
    }

    /**
     * 根据场景获取弹窗规则
     */
    public final LiquidPopFreqCtrl getPopFreqCtrlByScene(@LiquidConfigInfo.ConfigMode int sceneType) {
        if (configInfo == null) {
            return null;
        }
        List<LiquidPopFreqCtrl> liquidPopFreqCtrlList = configInfo.getPopFreqCtrl();
        if (liquidPopFreqCtrlList == null) {
            return null;
        }
        for (LiquidPopFreqCtrl liquidPopFreqCtrl : liquidPopFreqCtrlList) {
            if (liquidPopFreqCtrl.getSceneType() == sceneType) {
                return liquidPopFreqCtrl;
            }
        }
        return null;
    }

    public String getPopFreqCtrlJson() {
        return LiquidConfigStore.getInstance().getStringData(LiquidConfigStore.KEY_POP_FREQ_CTRL, "");
    }

    /**
     * A null controller, as before init, makes this a no-op; results arrive later on the IO
     * scheduler and go to applyCloudConfig.
     */
    public void requestCloudConfig(TangramConfigCtrl configCtrl) {
        synchronized (this) {
            if (null != configCtrl) {
                Class<LiquidCloudConfigService> cls = LiquidCloudConfigService.class;
                LiquidCloudConfigBean configBean = new LiquidCloudConfigBean();
                configCtrl.create(cls)
                        .observeConfig(configBean)
                        .subscribeOn(Scheduler.io())
                        .subscribe(liquidCloudConfigBean -> applyCloudConfig(configCtrl, liquidCloudConfigBean),
                                err -> onCloudConfigError(err));
            }
        }
    }

    /**
     * Reports expiry only when both clocks agree a day has passed. Example: a wall time stamped 25
     * hours ago but an elapsed time stamped 2 hours ago gives false. A non-positive stamp counts
     * as expired for its clock, and abs treats a clock moved backwards the same as forwards.
     */
    public final boolean isCacheExpired(long currentTime, long lastConfigTime) {
        boolean wallExpired = currentTime <= 0
                || Math.abs(System.currentTimeMillis() - currentTime) >= LiquidConfigConstants.MILLIS_PER_DAY;
        boolean elapsedExpired = lastConfigTime <= 0
                || Math.abs(SystemClock.elapsedRealtime() - lastConfigTime) >= LiquidConfigConstants.MILLIS_PER_DAY;
        return wallExpired && elapsedExpired;
    }

    /**
     * True only when the package is installed and enabled and its switch in LiquidConfigStore is
     * on.
     */
    public boolean isAppEnabled(String pkg) {
        return PackageUtils.isInstalledAndEnabledCheck(BaseApplication.getAppContext(), pkg, false)
                && LiquidConfigStore.getInstance().isSwitchEnabled(pkg);
    }

    public void saveFlag(String key, boolean value) {
        LiquidConfigStore.getInstance().saveBoolean(key, value);
    }

    /**
     * Its static field is initialized only when getInstance first touches this class.
     */
    public static class ManagerHolder {

        public static LiquidCloudConfigManager instance = new LiquidCloudConfigManager();
    }
}
