/*
 * Fetches remote configuration through a TangramConfigCtrl client and applies each key's payload
 * to local stores and managers. init checks the "new_ola_enable" flag each time; the first enabled
 * call builds the client with an environment, the default key list and an id provider, subscribes
 * one callback per key, then requests an update, and later calls only repeat the update check at
 * most once a day unless forced. Each callback first clears the cached key string, then writes its
 * data into ExperimentConfigStore, snapshot or ongoing-notification stores, or hands it to a
 * manager. configTimeRecord is shared by every callback and holds the last update time and the
 * per-key values that buildConfigKeysString joins. tangramConfigCtrl must be built before
 * subscribeConfig or checkUpdateIfNeeded do anything, since both return early while it is null.
 */
package com.heytap.mcs.config.ola;

import android.content.Context;
import android.text.TextUtils;

import app.callkit.CallKitUtil;
import app.config7.ConfigManager;
import identity.ImeiProvider;
import app.log.McsLog;
import app.notification.ClearTimeSlotEntity;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.notification.NotificationAssistant;
import app.notification.OngoingNotificationConfig;
import app.notification.OngoingNotificationMmkvManager;
import app.notification.StringLogHelper;
import app.openid.OpenIdHelper;
import app.push.message.MessageManager;
import salemode.SaleModeAppRegistry;
import salemode.SaleModeSettings;
import com.google.gson.Gson;
import com.heytap.common.LogLevel;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.SnapshotCacheMmkv;
import com.heytap.mcs.addition.assistant.snapshot.SnapshotStoragePolicy;
import com.heytap.mcs.addition.deepthinker.DeepThinkerManager;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.appswitch.badgecovert.BadgeCovertManager;
import com.heytap.mcs.biz.statistics.agent.OBusHLogHook;
import com.heytap.mcs.config.cloudCtr.CloudCallKitWhitelistBean;
import com.heytap.mcs.config.cloudCtr.StickySameAppClientConfiguration;
import com.heytap.mcs.config.cloudCtr.StickyScatterWhitelistConfiguration;
import com.heytap.mcs.config.ola.bean.ApplicationShowtimeConfigBean;
import com.heytap.mcs.config.ola.bean.BadgeCovertAppConfigBean;
import com.heytap.mcs.config.ola.bean.BaseConfigBean;
import com.heytap.mcs.config.ola.bean.BlackListConfigBean;
import com.heytap.mcs.config.ola.bean.DeepThinkPoiSceneConfigBean;
import com.heytap.mcs.config.ola.bean.GlobalShowTimeBean;
import com.heytap.mcs.config.ola.bean.GlobalShowtimeWhitelistBean;
import com.heytap.mcs.config.ola.bean.LiquidAppTaskConfigBean;
import com.heytap.mcs.config.ola.bean.LocalMessageStyleSwitchBean;
import com.heytap.mcs.config.ola.bean.LocalMsgTtlBean;
import com.heytap.mcs.config.ola.bean.LocalNotificationStyleAppMgrBean;
import com.heytap.mcs.config.ola.bean.OlaABExperimentConfigBean;
import com.heytap.mcs.config.ola.bean.OlaABExperimentConfigDataBean;
import com.heytap.mcs.config.ola.bean.OlaConfigCallback;
import com.heytap.mcs.config.ola.bean.OngoingNotificationAppManagerConfigBean;
import com.heytap.mcs.config.ola.bean.SaleModeAppManagerBean;
import com.heytap.mcs.config.ola.bean.TimeSlotConfigBean;
import com.heytap.mcs.hlog.InnerLog;
import com.heytap.mcs.liquid.config.LiquidConfigStore;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;
import com.heytap.mcs.utils.ListJsonUtils;
import com.heytap.nearx.tangramconfig.DynamicAreaHost;
import com.heytap.nearx.tangramconfig.Env;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.api.IIdProvider;
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import scatter.ScatterConfigUtil;

/**
 * 云控管理类
 */
public class OlaTangramConfigManager {
    public static final String TAG = "OlaTangramConfigManager";
    /**
     * Keys of the remote config entries; each one is subscribed in subscribeAllConfigs. The two
     * Sticky keys are subscribed but are not in defaultConfigKeys, so buildConfigKeysString never
     * adds their values.
     */
    public static final String PUSH_CLIENT_CONFIG_KEY = "Push_Client_configuration";
    public static final String BOTTOM_LIST_KEY = "BottomList";
    public static final String PUSH_ICON_KEY = "PUSH_icon";
    public static final String LOCAL_MSG_TTL_KEY = "LocalMsgTtl";
    public static final String POI_SCENE_SWITCH_CONFIG_KEY = "poi_scene_switch_config";
    public static final String SALE_MODE_NOTIFICATION_MANAGER_KEY = "appSaleModeNotificationManager";
    public static final String ONGOING_NOTIFICATION_APP_MGR_KEY = "OngoingNotificationAppMgr";
    public static final String GLOBAL_SHOWTIME_CONFIG_KEY = "global_showtime_config";
    public static final String GLOBAL_SHOWTIME_WHITELIST_KEY = "global_showtime_whitelist";
    public static final String APPLICATION_SHOWTIME_CONFIG_KEY = "application_showtime_config";
    public static final String LIQUID_APP_TASK_CONFIG_KEY = "liquid_app_task_config";
    public static final String CALLKIT_IS_CHECK_SIGN_KEY = "callKit_isCheckSign";
    public static final String STICKY_SCATTER_WHITELIST_KEY = "StickyScatterWhitelistConfiguration";
    public static final String STICKY_SAME_APP_CLIENT_KEY = "StickySameAppClientConfiguration";
    public static final String NOTIFICATION_STYLE_MANAGER_KEY = "NotifitionStyleManager";
    public static final String LOCAL_MESSAGE_STYLE_SWITCH_KEY = "LocalMessageStyleSwitch";

    /**
     * Stays null until initTangramConfig builds it; checkUpdateIfNeeded and subscribeConfig return
     * without effect while it is null.
     */
    public TangramConfigCtrl tangramConfigCtrl;
    /**
     * Refilled by subscribeAllConfigs, and a key is added only when the client exists, so it lists
     * only keys actually registered.
     */
    public List<String> subscribedKeys = new ArrayList<>();
    /**
     * Null means the joined string must be rebuilt; every subscription callback sets it back to
     * null through invalidateCachedKeys.
     */
    public String cachedConfigKeys; // 缓存拼接后的 keys 字符串
    /**
     * Set to true only as the last step of initTangramConfig, so a build that throws leaves it
     * false and the next init tries again.
     */
    public boolean initialized = false; // 标志位，表示是否已经初始化
    /**
     * Shared with each OlaConfigCallback; supplies the last update time for the one-day check and
     * the per-key values read by buildConfigKeysString.
     */
    public RecordStore configTimeRecord = new RecordStore();
    /**
     * Application context captured in initTangramConfig and read later by the id provider and the
     * CallKit callback, which run after init returns.
     */
    public Context context;
    /**
     * Double-brace init builds an anonymous ArrayList subclass with fourteen keys; it is handed to
     * the builder as default configs, and its order is the order in which buildConfigKeysString
     * joins values.
     */
    public List<String> defaultConfigKeys = new ArrayList<String>() {
        {
            add(PUSH_CLIENT_CONFIG_KEY);
            add(BOTTOM_LIST_KEY);
            add(PUSH_ICON_KEY);
            add(LOCAL_MSG_TTL_KEY);
            add(SALE_MODE_NOTIFICATION_MANAGER_KEY);
            add(ONGOING_NOTIFICATION_APP_MGR_KEY);
            add(GLOBAL_SHOWTIME_CONFIG_KEY);
            add(GLOBAL_SHOWTIME_WHITELIST_KEY);
            add(APPLICATION_SHOWTIME_CONFIG_KEY);
            add(LIQUID_APP_TASK_CONFIG_KEY);
            add(POI_SCENE_SWITCH_CONFIG_KEY);
            add(CALLKIT_IS_CHECK_SIGN_KEY);
            add(NOTIFICATION_STYLE_MANAGER_KEY);
            add(LOCAL_MESSAGE_STYLE_SWITCH_KEY);
        }
    };

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, and JVM class
     * initialization runs that once even with concurrent callers.
     */
    public static class InstanceHolder {
        public static final OlaTangramConfigManager INSTANCE = new OlaTangramConfigManager();

        public static OlaTangramConfigManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Every caller of this method gets the same object, so the cache, flags and client fields are
     * shared process-wide.
     */
    public static OlaTangramConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Does nothing before init because there is no client to ask.
     */
    public final void checkUpdateIfNeeded(boolean force) {
        if (tangramConfigCtrl == null) {
            return;
        }

        final long currentTime = System.currentTimeMillis();
        final long lastCheckTime = configTimeRecord.getUpdateTime();
        // Math.abs makes a clock set backwards count too; a last check one day in the future also
        // yields a large difference.
        final long timeDiff = Math.abs(currentTime - lastCheckTime);

        // 86400 * 1000 is 86,400,000 ms, one day. Example: last check at 1,000 ms, now 90,001,000
        // ms gives a difference of 90,000,000, which passes, while a difference of 3,600,000 (one
        // hour) is skipped unless force is true.
        if (force || timeDiff >= 86400 * 1000) {
            tangramConfigCtrl.checkUpdate();
            // The time is marked only after checkUpdate returns, so an exception from checkUpdate
            // leaves the old time and the next call retries.
            configTimeRecord.markUpdated();
        }
    }

    /**
     * Ignores the one-day window but is still a no-op until initTangramConfig has built the
     * client.
     */
    public void forceCheckUpdate() {
        checkUpdateIfNeeded(true);
    }

    /**
     * Applies the message-clear settings: slot list, switch and daily frequency. A null argument
     * writes nothing.
     */
    public final void dealLocalMsgTtlConfigData(LocalMsgTtlBean.LocalMsgTtlData localMsgTtlData) {
        if (localMsgTtlData == null) {
            return;
        }
        try {
            //消息清除时间段
            List<ClearTimeSlotEntity> clearTimeSlotEntityList = localMsgTtlData.getClearTimeSlot();
            // Stays empty when the slot list is null or empty, so such data replaces any stored
            // list with an empty string.
            String newTimeSlot = "";
            if (clearTimeSlotEntityList != null && clearTimeSlotEntityList.size() > 0) {
                // The sort reorders the bean's own list in place by start time, and the loop then
                // renumbers indices from zero. Example: start times 5 and 2 become order 2, 5 with
                // indices 0 and 1, so the JSON and the list passed on below both carry the sorted
                // order.
                Collections.sort(clearTimeSlotEntityList, Comparator.comparing(ClearTimeSlotEntity::getStartTime));
                for (int i = 0; i < clearTimeSlotEntityList.size(); i++) {
                    clearTimeSlotEntityList.get(i).setIndex(i);
                }
                newTimeSlot = ListJsonUtils.toJson(clearTimeSlotEntityList);
            }
            // The stored JSON from the last change is compared with the new JSON so unchanged data
            // does not trigger a slot update.
            String oldTimeSlot = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_local_msg_clear_time_slot", "");

            // Only a changed slot list is stored and reported to NotificationAssistant, which gets
            // the new list (null or sorted) and the old JSON; the clear switch and frequency that
            // follow are written on every call, changed or not.
            if (!newTimeSlot.equals(oldTimeSlot)) {
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("key_local_msg_clear_time_slot", newTimeSlot);
                NotificationAssistant.getInstance().updateTimeSlotNum(clearTimeSlotEntityList, oldTimeSlot);
            }

            //消息自动清除设置开关
            NotificationAssistant.getInstance().setClearSwitch(localMsgTtlData.getClearSwitch());
            //消息自动清除设置开关
            ExperimentConfigStore.ConfigStoreHolder.getInstance().setBooleanData("key_local_msg_clear_switch", localMsgTtlData.getClearSwitch());
            //今日通知栏清除次数
            ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("key_local_msg_clear_frequency", localMsgTtlData.getClearFrequency());

        } catch (Exception e) {
            // Any exception from the steps above ends the method, so writes after the failing step
            // are skipped while earlier ones stay stored.
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logError(e, new StringBuilder("OlaConfig dealLocalMsgTtlConfigData error: "), "com.heytap.mcs---");
            }
        }
    }

    /**
     * A null bean throws at getData and is caught below. Any exception part way leaves the values
     * already written stored and skips the rest; the error is logged when logging is enabled.
     */
    public final void dealAbExperimentConfigData(OlaABExperimentConfigBean olaABExperimentConfigBean) {
        try {
            OlaABExperimentConfigDataBean olaABExperimentConfigDataBean = olaABExperimentConfigBean.getData();
            // Null data skips every write, leaving all previous experiment values in place.
            if (olaABExperimentConfigDataBean != null) {
                //置顶通知gap
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("top_message_time_gap", olaABExperimentConfigDataBean.getTopMessageTimeGap());
                //置顶通知展示次数上限
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("top_message_limit", olaABExperimentConfigDataBean.getTopMessageLimit());

                //置顶通知延时时间
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setLongData("top_message_delay_ms", olaABExperimentConfigDataBean.getTopMessageDelayMs());

                //置顶通知再次展示间隔
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("circular_top_message_time_gap", olaABExperimentConfigDataBean.getCircularTopMessageTimeGap());

                //亮屏通知限制时间
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("screen_on_message_time_gap", olaABExperimentConfigDataBean.getScreenOnMessageTimeGap());

                //权限窗口样式
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("permission_window_style", olaABExperimentConfigDataBean.getPermissionWindowStyle());

                // Heartbeat interval and enable flag are stored as given, with no range check.
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("accelerate_heart_interval", olaABExperimentConfigDataBean.getAccelerateHeartBeatInterval());
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setBooleanData("accelerate_heart_enable", olaABExperimentConfigDataBean.getAccelerateHeartEnable());

                //角标转换相关配置
                BadgeCovertManager.getInstance().updateConfig(olaABExperimentConfigDataBean.getBadgeCovertRequestSwitch(),
                        olaABExperimentConfigDataBean.getBadgeCovertRequestLimit(),
                        olaABExperimentConfigDataBean.getBadgeCovertRequestInternalTime());

                //解锁请求时间段
                saveTimeSlot("key_unlock_time_slot", olaABExperimentConfigDataBean);
                //充电请求时间段
                saveTimeSlot("key_charging_time_slot", olaABExperimentConfigDataBean);
                //应用启动时间段
                saveTimeSlot("key_app_launch_time_slot", olaABExperimentConfigDataBean);
                //应用退出时间段
                saveTimeSlot("key_app_exit_time_slot", olaABExperimentConfigDataBean);
                //地理围栏请求时间段
                saveTimeSlot("key_poi_time_slot", olaABExperimentConfigDataBean);
                //角标转换请求时间段
                saveTimeSlot("key_badge_covert_time_slot", olaABExperimentConfigDataBean);
                // These two liquid values go to LiquidConfigStore rather than
                // ExperimentConfigStore, so readers must look there.
                LiquidConfigStore.StoreHolder.instance.setIntData("liquid_switch_statistic_frequency", olaABExperimentConfigDataBean.getLiquidSwitchStatisticFrequency());
                LiquidConfigStore.StoreHolder.instance.setLongData("liquid_switch_show_time_gap", olaABExperimentConfigDataBean.getLiquidSwitchShowTimeGap());

                //通知权限弹窗配置
                updateConfigChannel(olaABExperimentConfigDataBean.getNotificationPermissionConfigChannel());

                //通知栏事件分析配置
                saveTimeSlot("key_pull_notification_bar_time_slot", olaABExperimentConfigDataBean);
                // The landscape slot list is stored under its own key through the same
                // saveTimeSlot mapping as the portrait one.
                saveTimeSlot("key_landscape_pull_notification_bar_time_slot", olaABExperimentConfigDataBean);
                // Stored as a plain int with no check of which event values are allowed.
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setIntData("pull_notification_bar_event", olaABExperimentConfigDataBean.getPullNotificationBarEvent());

                //INNER_LOG_SWITCH
                boolean isEnable = olaABExperimentConfigDataBean.getHlogEnable();
                // The flag is both stored and pushed to InnerLog at once, so logging follows the
                // new value without waiting for the store to be read again.
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setBooleanData("hlog_enable_switch", isEnable);
                // 立即刷新 InnerLog 对应的控制标记位
                InnerLog.updateHLogEnabledState(isEnable);

                //权限窗口「拒绝按钮」按钮配置
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("permission_window_reject_btn_color", olaABExperimentConfigDataBean.getRejectBtnColor());
                // Color and text are stored as received; a null from the bean is passed straight
                // to setStringData.
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("permission_window_reject_btn_text", olaABExperimentConfigDataBean.getRejectBtnText());

                //OBUS_HLOG_ENABLE_SWITCH
                boolean isObusHLogEnable = olaABExperimentConfigDataBean.getObusHLogEnable();
                // Same pattern as the log switch above: stored, then applied at once to
                // OBusHLogHook.
                ExperimentConfigStore.ConfigStoreHolder.getInstance().setBooleanData("obus_hlog_enable_switch", isObusHLogEnable);
                // 立即刷新 OBus HLog 对应的控制标记位
                OBusHLogHook.setIsObusHlogEnabled(isObusHLogEnable);
            }
        } catch (Exception e) {
            // Errors are logged only when logging is enabled; otherwise they are swallowed with no
            // trace.
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logError(e, new StringBuilder("OlaConfig dealAbExperimentConfigData error: "), "com.heytap.mcs---");
            }
        }
    }

    public void init(Context context) {
        // The flag is read on every call, so turning it off stops later update checks, but a
        // client already built stays in place.
        if (!ConfigManager.getInstance().getBooleanOrDefault("new_ola_enable", false)) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("OlaTangramConfig init but disable");
            }
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.d("OlaTangramConfig hasInit  = " + initialized);
        }

        // First enabled call builds and subscribes; each later call only runs the one-day update
        // check.
        if (!initialized) {
            initTangramConfig(context);
        } else {
            checkUpdateIfNeeded(false);
        }
    }

    /**
     * A true argument selects the test environment; anything else falls back to release.
     */
    public final Env resolveEnv(boolean isTest) {
        if (isTest) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("tangramconfig env is test");
            }
            return Env.TEST;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.d("tangramconfig env is release");
        }
        return Env.RELEASE;
    }

    // 返回缓存的 keys 字符串
    public String buildConfigKeysString() {
        // Returns an empty string while the flag is off, without reading or touching the cache.
        if (!ConfigManager.getInstance().getBooleanOrDefault("new_ola_enable", false)) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("OlaTangramConfig init but disable");
            }
            return "";
        }

        // Rebuilt only when a callback has cleared the cache; otherwise the same string is
        // returned until the next update arrives.
        if (cachedConfigKeys == null) {
            // 如果缓存为空，则重新构建 keys 字符串
            StringBuilder stringBuilder = new StringBuilder();
            boolean first = true;
            for (String key : defaultConfigKeys) {
                // Keys whose value is empty are skipped entirely, so no empty slots or double
                // commas appear. Example: values "x", "" and "z" for three keys join to "x,z".
                if (TextUtils.isEmpty(configTimeRecord.getExpValue(key))) {
                    continue;
                }
                // first turns true only after a value is appended, so a comma goes before each
                // value after the first kept one, even when leading keys were skipped.
                if (!first) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(configTimeRecord.getExpValue(key));
                first = false;
            }
            // 缓存构建的 keys 字符串
            cachedConfigKeys = stringBuilder.toString();
        }
        // When no key has a value this is an empty string, which is cached like any other result.
        return cachedConfigKeys;
    }

    public final void initTangramConfig(final Context context) {
        // Guarded again here so a direct call after init cannot build a second client or subscribe
        // twice.
        if (!initialized) {
            // The application context is kept instead of the caller's, so the stored reference
            // outlives any activity passed in.
            this.context = context.getApplicationContext();
            final String CONFIG_ENV_KEY = "cloud_config_env";
            // A stored boolean chooses the environment; it also sets verbose client logging below,
            // so test mode is noisier.
            boolean isTest = AppRegisterStore.getInstance().getBooleanValue(CONFIG_ENV_KEY, false);
            Env env = resolveEnv(isTest); // 默认为发行版
            // The builder receives the product id, default keys, a dynamic area host, build info
            // with empty strings and gateway update mode; build uses the application context
            // stored just above.
            tangramConfigCtrl = new TangramConfigCtrl.Builder().apiEnv(env)
                    .productId("push")
                    .setDefaultConfigs(defaultConfigKeys)
                    .logLevel(isTest ? LogLevel.LEVEL_VERBOSE : LogLevel.LEVEL_NONE)
                    .areaHost(new DynamicAreaHost())
                    .setBuildInfo(new ApkBuildInfo("", "", ""))
                    .setGatewayUpdate()
                    .setProvider(new IIdProvider() {
                        @Override
                        public String getImei() {
                            // Each id is looked up on every call rather than cached here, using
                            // the stored application context.
                            return ImeiProvider.getImei(OlaTangramConfigManager.this.context);
                        }

                        @Override
                        public String getOuid() {
                            return OpenIdHelper.getOuid(OlaTangramConfigManager.this.context);
                        }

                        @Override
                        public String getDuid() {
                            return OpenIdHelper.getDuid(OlaTangramConfigManager.this.context);
                        }

                        @Override
                        public String getGuid() {
                            return "";
                        }
                    })
                    .build(this.context);

            // Logged when either ordinary or H-log logging is enabled.
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.dLogTagged(TAG, "OlaTangramConfigManager -- will init config");
            }
            //订阅配置
            subscribeAllConfigs();
            // Callbacks are registered before the first update request, so data delivered by that
            // request reaches them.
            checkUpdateIfNeeded(false);
            // Marked only after subscribing and the first check, so a failure above leaves the
            // manager uninitialized for a retry.
            initialized = true; // 初始化完成，更新标志位
        }
    }

    public final void subscribeAllConfigs() {
        // Cleared first so calling this again does not list the same key twice.
        subscribedKeys.clear();
        // Sixteen keys are subscribed below with the same callback shape: log, return on null,
        // clear cached keys, then apply the data.
        subscribeConfig(PUSH_CLIENT_CONFIG_KEY, OlaABExperimentConfigBean.class, new OlaConfigCallback<OlaABExperimentConfigBean>(PUSH_CLIENT_CONFIG_KEY, configTimeRecord) {
            @Override
            public void callback(OlaABExperimentConfigBean olaABExperimentConfigBean) {
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update OlaABExperimentConfigBean:" + olaABExperimentConfigBean);
                }
                if (olaABExperimentConfigBean == null) {
                    return;
                }

                // Clearing happens before the data is applied, so the key string is rebuilt even
                // if applying fails.
                invalidateCachedKeys();

                dealAbExperimentConfigData(olaABExperimentConfigBean);
            }
        });

        //  黑名单
        subscribeConfig(BOTTOM_LIST_KEY, BlackListConfigBean.class, new OlaConfigCallback<BlackListConfigBean>(BOTTOM_LIST_KEY, configTimeRecord) {
            @Override
            public void callback(BlackListConfigBean blackListConfigBean) {
                // The stored JSON of the app list is compared with the new one, and the manager is
                // updated only on change.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update BlackListConfigBean:" + blackListConfigBean);
                }
                if (blackListConfigBean == null) {
                    return;
                }

                invalidateCachedKeys();

                String oldConfig;
                // Null data leaves this empty, so a previously stored list is replaced by an empty
                // string and, because the block below needs data, MessageManager is not called.
                String newConfig = "";
                if (blackListConfigBean != null && blackListConfigBean.getData() != null) {
                    newConfig = new Gson().toJson(blackListConfigBean.getData());
                }
                oldConfig = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("black_list_app", "");
                if (!newConfig.equals(oldConfig)) {
                    ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("black_list_app", newConfig);
                    if (blackListConfigBean != null && blackListConfigBean.getData() != null) {
                        // Only the app names are collected, in the order received, duplicates
                        // kept, and passed to setUnimportantWhiteList.
                        ArrayList<String> whiteList = new ArrayList<>();
                        for (BlackListConfigBean.BlackListAppItem blackListApp : blackListConfigBean.getData()) {
                            whiteList.add(blackListApp.getAppName());
                        }
                        MessageManager.setUnimportantWhiteList(BaseApplication.getAppContext(), whiteList);
                    }
                }
            }
        });

        subscribeConfig(SALE_MODE_NOTIFICATION_MANAGER_KEY, SaleModeAppManagerBean.class, new OlaConfigCallback<SaleModeAppManagerBean>(SALE_MODE_NOTIFICATION_MANAGER_KEY, configTimeRecord) {
            @Override
            public void callback(SaleModeAppManagerBean saleModeAppManagerBean) {
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update SaleModeAppManagerBean:" + saleModeAppManagerBean);
                }
                if (saleModeAppManagerBean == null) {
                    // A null bean is logged as an error only when debugEnabled is set, then
                    // ignored.
                    if (McsLog.debugEnabled) {
                        McsLog.eTag("com.heytap.mcs---", "OlaConfig SaleModeAppManagerBean is null");
                    }
                    return;
                }

                invalidateCachedKeys();

                try {
                    SaleModeAppManagerBean.SaleModeAppManagerDataBean saleModeAppManagerData = saleModeAppManagerBean.getData();
                    if (saleModeAppManagerData != null) {
                        // The switch is written first, so if reading the list throws afterwards
                        // the switch change is still kept.
                        SaleModeSettings.getInstance().setBooleanData("block_notification_sale_mode", saleModeAppManagerData.isSaleModeNotificationManagerEnabled());

                        List<SaleModeAppManagerBean.AppItem> saleModeNotificationAppList = saleModeAppManagerData.getSaleModeNotificationAppList();
                        ArrayList<String> appList = new ArrayList<>();
                        if (saleModeNotificationAppList != null) {
                            for (SaleModeAppManagerBean.AppItem item : saleModeNotificationAppList) {
                                // Items with empty package names are dropped; a null or empty list
                                // still calls updateAppList with an empty list, clearing the
                                // registry's apps.
                                if (!TextUtils.isEmpty(item.getAppPackageName())) {
                                    appList.add(item.getAppPackageName());
                                }
                            }
                        }
                        SaleModeAppRegistry.getInstance().updateAppList(appList);
                    }
                } catch (Exception e) {
                    // Exceptions are logged only with debugEnabled; the catch keeps a bad item
                    // from reaching the subscription client.
                    if (McsLog.debugEnabled) {
                        ErrorLogger.logError(e, new StringBuilder("OlaConfig SaleModeManagerSwitchBean error: "), "com.heytap.mcs---");
                    }
                }
            }
        });

        //通知样式设置
        subscribeConfig(NOTIFICATION_STYLE_MANAGER_KEY, LocalNotificationStyleAppMgrBean.class, new OlaConfigCallback<LocalNotificationStyleAppMgrBean>(NOTIFICATION_STYLE_MANAGER_KEY, configTimeRecord) {
            @Override
            public void callback(LocalNotificationStyleAppMgrBean localNotificationStyleAppMgrBean) {
                // The config is stored and applied on every update with no comparison against the
                // previous value.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update LocalNotificationStyleAppMgrBean:" + localNotificationStyleAppMgrBean);
                }
                if (localNotificationStyleAppMgrBean == null) {
                    return;
                }

                invalidateCachedKeys();

                List<LocalNotificationStyleAppMgrBean.LocalNotificationStyleAppItem> localNotificationStyleAppItems = localNotificationStyleAppMgrBean.getData();
                // Null data stores an empty string and passes null to updateAppSnapshotLimits.
                String newConfig = localNotificationStyleAppItems != null ? new Gson().toJson(localNotificationStyleAppItems) : "";
                SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().setStringData(
                        "key_app_snapshot_limit_config",
                        newConfig
                );
                SnapshotStoragePolicy.updateAppSnapshotLimits(localNotificationStyleAppItems);
                if (McsLog.debugEnabled) {
                    StringLogHelper.logConcatenated("Updated app snapshot limit config: ", newConfig, "com.heytap.mcs---");
                }
            }
        });

        subscribeConfig(LOCAL_MESSAGE_STYLE_SWITCH_KEY, LocalMessageStyleSwitchBean.class, new OlaConfigCallback<LocalMessageStyleSwitchBean>(LOCAL_MESSAGE_STYLE_SWITCH_KEY, configTimeRecord) {
            @Override
            public void callback(LocalMessageStyleSwitchBean localMessageStyleSwitchBean) {
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update LocalMessageStyleSwitchBean:" + localMessageStyleSwitchBean);
                }
                // Null data is skipped, leaving the previous switch and total limit stored.
                if (localMessageStyleSwitchBean == null) {
                    return;
                }

                invalidateCachedKeys();
                LocalMessageStyleSwitchBean.LocalMessageStyleSwitchData localMessageStyleSwitchData =
                        localMessageStyleSwitchBean.getData();
                if (localMessageStyleSwitchData != null) {
                    boolean newSnapshotSwitch = localMessageStyleSwitchData.getLocalMessageStyleSwitch();
                    // The switch and total limit are written as two separate entries, always both
                    // when data is present.
                    SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().setBooleanData(
                            "key_snapshot_switch",
                            newSnapshotSwitch
                    );
                    int newTotalLimit = localMessageStyleSwitchData.getTotalScreenshotLimit();
                    SnapshotCacheMmkv.SnapshotCacheInstanceHolder.getInstance().setIntData(
                            "key_total_snapshot_limit",
                            newTotalLimit
                    );
                    if (McsLog.debugEnabled) {
                        McsLog.dTag("com.heytap.mcs---", "Updated snapshot switch: " + newSnapshotSwitch +
                                ", totalLimit: " + newTotalLimit);
                    }
                }
            }
        });

        //  常驻通知栏应用管理
        subscribeConfig(ONGOING_NOTIFICATION_APP_MGR_KEY, OngoingNotificationAppManagerConfigBean.class, new OlaConfigCallback<OngoingNotificationAppManagerConfigBean>(ONGOING_NOTIFICATION_APP_MGR_KEY, configTimeRecord) {
            @Override
            public void callback(OngoingNotificationAppManagerConfigBean ongoingNotificationAppManagerBean) {
                // Splits the app list by type into three groups after storing the raw JSON; there
                // is no change check.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update OngoingNotificationAppManagerConfigBean:" + ongoingNotificationAppManagerBean);
                }
                if (ongoingNotificationAppManagerBean == null) {
                    return;
                }

                invalidateCachedKeys();

                // Null data stores an empty string and skips the three updates below, so managers
                // keep their previous lists.
                String newConfig = "";
                if (ongoingNotificationAppManagerBean != null && ongoingNotificationAppManagerBean.getData() != null) {
                    newConfig = new Gson().toJson(ongoingNotificationAppManagerBean.getData());
                }
                OngoingNotificationMmkvManager.getInstance().setStringData("ongoing_notification_app_manager", newConfig);
                if (ongoingNotificationAppManagerBean != null && ongoingNotificationAppManagerBean.getData() != null) {
                    ArrayList<String> whiteOngoingList = new ArrayList<>();
                    HashSet<String> blockOngoingList = new HashSet<>();
                    HashSet<String> clearOngoingList = new HashSet<>();
                    for (OngoingNotificationAppManagerConfigBean.OngoingNotificationAppItem blackListApp : ongoingNotificationAppManagerBean.getData()) {
                        // Type 1 goes to the ongoing white list (a list, so duplicates stay), 2 to
                        // block and 3 to clear (sets, so duplicates collapse); other types are
                        // dropped. Example: (a,1), (b,2), (a,3) gives white [a], block {b}, clear
                        // {a}.
                        switch (blackListApp.getType()) {
                            case 1:
                                whiteOngoingList.add(blackListApp.getPackageName());
                                break;
                            case 2:
                                blockOngoingList.add(blackListApp.getPackageName());
                                break;
                            case 3:
                                clearOngoingList.add(blackListApp.getPackageName());
                                break;
                            default:
                                break;
                        }
                    }
                    // All three groups are applied every time data is present, so an empty group
                    // clears that manager's previous set.
                    MessageManager.setOngoingWhiteList(BaseApplication.getAppContext(), whiteOngoingList);
                    OngoingNotificationConfig.OngoingConfigHolder.getInstance().setBlockApps(blockOngoingList);
                    OngoingNotificationConfig.OngoingConfigHolder.getInstance().setClearableApps(clearOngoingList);
                }
            }
        });

        //  角标转换应用管理
        subscribeConfig(PUSH_ICON_KEY, BadgeCovertAppConfigBean.class, new OlaConfigCallback<BadgeCovertAppConfigBean>(PUSH_ICON_KEY, configTimeRecord) {
            @Override
            public void callback(BadgeCovertAppConfigBean badgeCovertAppConfigBean) {
                // Maps the item list to package names in order and replaces the badge app list.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update BadgeCovertAppConfigBean:" + badgeCovertAppConfigBean);
                }
                if (badgeCovertAppConfigBean == null) {
                    return;
                }

                invalidateCachedKeys();

                // Stays null when data is null, so updateAppList receives null rather than an
                // empty list.
                List<String> badgeCovertAppPackageList = null;
                if (badgeCovertAppConfigBean.getData() != null) {
                    badgeCovertAppPackageList = badgeCovertAppConfigBean.getData().stream()
                            .map(item -> item.getAppPackageName())
                            .collect(Collectors.toList());   // 收集为 List<String>
                }
                BadgeCovertManager.getInstance().updateAppList(badgeCovertAppPackageList);
            }
        });

        //  地理围栏及场景开关
        subscribeConfig(POI_SCENE_SWITCH_CONFIG_KEY, DeepThinkPoiSceneConfigBean.class, new OlaConfigCallback<DeepThinkPoiSceneConfigBean>(POI_SCENE_SWITCH_CONFIG_KEY, configTimeRecord) {
            @Override
            public void callback(DeepThinkPoiSceneConfigBean deepThinkPoiSceneConfigBean) {
                // Turns the scene list into a name-to-switch map for DeepThinkerManager.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update DeepThinkPoiSceneConfigBean:" + deepThinkPoiSceneConfigBean);
                }
                if (deepThinkPoiSceneConfigBean == null) {
                    return;
                }

                invalidateCachedKeys();

                // Null data passes an empty map. Items are put in list order, so a repeated scene
                // name keeps its last switch: (home,true), (home,false) gives {home=false}.
                Map<String, Boolean> poiSceneConfig = new HashMap<>();
                if (deepThinkPoiSceneConfigBean.getData() != null) {
                    poiSceneConfig = deepThinkPoiSceneConfigBean.getData().stream()
                            .collect(HashMap<String, Boolean>::new, (map, item) -> map.put(item.getSceneName(), item.getSceneSwitch()), Map::putAll);
                }
                DeepThinkerManager.getInstance().updatePoiScenes(poiSceneConfig);
            }
        });

        //消息清除ttl时间配置
        subscribeConfig(LOCAL_MSG_TTL_KEY, LocalMsgTtlBean.class, new OlaConfigCallback<LocalMsgTtlBean>(LOCAL_MSG_TTL_KEY, configTimeRecord) {
            @Override
            public void callback(LocalMsgTtlBean localMsgTtlBean) {
                // Unlike most callbacks here, the null check runs before the log line, so a null
                // bean is not logged.
                if (localMsgTtlBean == null) {
                    return;
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update LocalMsgTtlBean:" + localMsgTtlBean);
                }

                invalidateCachedKeys();

                // The inner data may be null, in which case dealLocalMsgTtlConfigData writes
                // nothing.
                dealLocalMsgTtlConfigData(localMsgTtlBean.getData());
            }
        });

        //  全局显示时长
        subscribeConfig(GLOBAL_SHOWTIME_CONFIG_KEY, GlobalShowTimeBean.class, new OlaConfigCallback<GlobalShowTimeBean>(GLOBAL_SHOWTIME_CONFIG_KEY, configTimeRecord) {
            @Override
            public void callback(GlobalShowTimeBean globalShowTimeBean) {
                // Compares stored JSON and applies only on change.
                if (globalShowTimeBean == null) {
                    return;
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update GlobalShowTimeBean:" + globalShowTimeBean);
                }

                invalidateCachedKeys();

                String oldConfig;
                String newConfig = "";
                // Both stay at their defaults when data is null, so a null payload stores an empty
                // string, sets the switch off and passes null data on if the old JSON was
                // non-empty.
                boolean switchOn = false;
                if (globalShowTimeBean != null && globalShowTimeBean.getData() != null) {
                    newConfig = new Gson().toJson(globalShowTimeBean.getData());
                    switchOn = globalShowTimeBean.getData().getShowTimeSwitch();
                }
                oldConfig = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_global_showtime_config", "");
                if (!newConfig.equals(oldConfig)) {
                    ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("key_global_showtime_config", newConfig);
                    ExperimentConfigStore.ConfigStoreHolder.getInstance().setBooleanData("key_show_time_switch", switchOn);
                    // The switch is stored before NotificationAssistant is told, and both use the
                    // same data object serialized above.
                    NotificationAssistant.getInstance().updateGlobalTtl(switchOn, globalShowTimeBean.getData());
                }
            }
        });

        //  全局显示时长白名单
        subscribeConfig(GLOBAL_SHOWTIME_WHITELIST_KEY, GlobalShowtimeWhitelistBean.class, new OlaConfigCallback<GlobalShowtimeWhitelistBean>(GLOBAL_SHOWTIME_WHITELIST_KEY, configTimeRecord) {
            @Override
            public void callback(GlobalShowtimeWhitelistBean globalShowtimeWhitelistBean) {
                // Same change-detection pattern as the global showtime config, keyed on its own
                // stored JSON.
                if (globalShowtimeWhitelistBean == null) {
                    return;
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update GlobalShowtimeWhitelistBean:" + globalShowtimeWhitelistBean);
                }

                invalidateCachedKeys();

                String oldConfig;
                String newConfig = "";
                if (globalShowtimeWhitelistBean != null && globalShowtimeWhitelistBean.getData() != null) {
                    newConfig = new Gson().toJson(globalShowtimeWhitelistBean.getData());
                }
                oldConfig = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_global_showtime_whitelist", "");
                // On change NotificationAssistant receives the data as is, which may be null when
                // the JSON became empty.
                if (!newConfig.equals(oldConfig)) {
                    ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData("key_global_showtime_whitelist", newConfig);
                    NotificationAssistant.getInstance().updateGlobalWhitelist(globalShowtimeWhitelistBean.getData());
                }
            }
        });

        //  应用级显示时长
        subscribeConfig(APPLICATION_SHOWTIME_CONFIG_KEY, ApplicationShowtimeConfigBean.class, new OlaConfigCallback<ApplicationShowtimeConfigBean>(APPLICATION_SHOWTIME_CONFIG_KEY, configTimeRecord) {
            @Override
            public void callback(ApplicationShowtimeConfigBean applicationShowtimeConfigBean) {
                // Data goes straight to NotificationAssistant on every update, with no stored copy
                // or comparison here.
                if (applicationShowtimeConfigBean == null) {
                    return;
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update ApplicationShowtimeConfigBean:" + applicationShowtimeConfigBean);
                }

                invalidateCachedKeys();

                NotificationAssistant.getInstance().updateAppsTtl(applicationShowtimeConfigBean.getData());
            }
        });

        //  应用最大任务数配置
        subscribeConfig(LIQUID_APP_TASK_CONFIG_KEY, LiquidAppTaskConfigBean.class, new OlaConfigCallback<LiquidAppTaskConfigBean>(LIQUID_APP_TASK_CONFIG_KEY, configTimeRecord) {
            @Override
            public void callback(LiquidAppTaskConfigBean liquidAppTaskConfigBean) {
                // Sets a max task count per listed app; null data changes nothing.
                if (liquidAppTaskConfigBean == null) {
                    return;
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.dLogTagged("com.heytap.mcs---", "OlaConfig Update LiquidAppTaskConfigBean:" + liquidAppTaskConfigBean);
                }

                invalidateCachedKeys();

                List<LiquidAppTaskConfigBean.LiquidAppTaskItem> data = liquidAppTaskConfigBean.getData();
                if (data != null) {
                    data.forEach(new Consumer<LiquidAppTaskConfigBean.LiquidAppTaskItem>() {
                        @Override
                        public void accept(LiquidAppTaskConfigBean.LiquidAppTaskItem liquidAppTaskItem) {
                            // Only listed apps are written here; nothing in this callback clears
                            // counts for apps missing from the new list.
                            LiquidConfigStore.StoreHolder.instance.setMaxTaskCount(liquidAppTaskItem.getAppPackageName(), liquidAppTaskItem.getMaxTasks());
                            if (McsLog.isLogOrHLogEnabled()) {
                                McsLog.dLogTagged("com.heytap.mcs---", "OlaConfig accept --  LiquidAppTaskConfigDataBean:" + liquidAppTaskItem);
                            }
                        }
                    });
                }
            }
        });

        // CallKit 白名单云控
        subscribeConfig(CALLKIT_IS_CHECK_SIGN_KEY, CloudCallKitWhitelistBean.class, new OlaConfigCallback<CloudCallKitWhitelistBean>(CALLKIT_IS_CHECK_SIGN_KEY, configTimeRecord) {
            @Override
            public void callback(CloudCallKitWhitelistBean CallKitWhitelistBeanList) {
                // There is no null check here, so a null bean is passed on to
                // handleWhitelistConfig.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update CallKitWhitelistBeanList:" + CallKitWhitelistBeanList);
                }

                invalidateCachedKeys();

                // context is the stored application context field, which is set before any
                // subscription exists.
                CallKitUtil.handleWhitelistConfig(context, CallKitWhitelistBeanList);
                // The time is recorded after every callback, including one with a null bean.
                ConfigManager.getInstance().putLong("last_callkit_whitelist_config_time", System.currentTimeMillis());
            }
        });

        // StickyScatterWhitelist
        subscribeConfig(STICKY_SCATTER_WHITELIST_KEY, StickyScatterWhitelistConfiguration.class, new OlaConfigCallback<StickyScatterWhitelistConfiguration>(STICKY_SCATTER_WHITELIST_KEY, configTimeRecord) {
            @Override
            public void callback(StickyScatterWhitelistConfiguration scatterWhitelistConfiguration) {
                // No null check; the bean is passed to ScatterConfigUtil as received.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update StickyScatterWhitelistConfiguration:" + scatterWhitelistConfiguration);
                }

                invalidateCachedKeys();

                // 更新分散策略白名单配置
                ScatterConfigUtil.setStickyScatterWhitelist(scatterWhitelistConfiguration);
            }
        });

        //StickySameAppClientConfig
        subscribeConfig(STICKY_SAME_APP_CLIENT_KEY, StickySameAppClientConfiguration.class, new OlaConfigCallback<StickySameAppClientConfiguration>(STICKY_SAME_APP_CLIENT_KEY, configTimeRecord) {
            @Override
            public void callback(StickySameAppClientConfiguration sameAppClientConfiguration) {
                // No null check; the bean is passed to ScatterConfigUtil as received.
                if (McsLog.isLogEnabled()) {
                    McsLog.dTag("com.heytap.mcs---", "OlaConfig Update StickySameAppClientConfiguration:" + sameAppClientConfiguration);
                }

                invalidateCachedKeys();

                // 更新同应用分散策略配置
                ScatterConfigUtil.setStickySameAppClientConfig(sameAppClientConfiguration);
            }
        });
    }

    public final <T extends BaseConfigBean> void subscribeConfig(String configKey, Class<T> clazz, OlaConfigCallback<T> callback) {
        // Before init there is no client, so the key is neither recorded nor registered.
        if (tangramConfigCtrl == null) {
            return;
        }
        // The key is recorded before registration, so subscribedKeys can list a key whose
        // registration call then throws.
        subscribedKeys.add(configKey);
        tangramConfigCtrl.subcribeData(configKey, clazz, callback);
    }

    // 清空 keys 缓存
    public final void invalidateCachedKeys() {
        // Null, not an empty string, marks the cache stale; an empty string is a valid cached
        // result.
        cachedConfigKeys = null;
    }

    /**
     * 只接受 1 或 2，其余取值仅记录日志
     */
    public final void updateConfigChannel(int configChannel) {
        // 0 and negative values fall into the else branch too, leaving the saved mode as it was.
        if (2 == configChannel || 1 == configChannel) {
            NotifiPermissionManager.getInstance().setSavedMode(configChannel);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.w("updateConfigChannel configChannel:" + configChannel);
            }
        }
    }

    /**
     * Maps the store key to the matching slot list in the data bean and overwrites that key with
     * its JSON.
     */
    public final void saveTimeSlot(String key, OlaABExperimentConfigDataBean olaABExperimentConfigDataBean) {
        List<TimeSlotConfigBean> timeSlotConfigBeanList = null;
        // An unknown key matches no case, so the list stays null and an empty string is still
        // written under that key.
        switch (key) {
            case "key_badge_covert_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getBadgeCovertTimeSolt();
                break;
            case "key_app_launch_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getAppLaunchTimeSolt();
                break;
            case "key_charging_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getChargeTimeSolt();
                break;
            case "key_app_exit_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getAppEXitTimeSolt();
                break;
            case "key_poi_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getPoiTimeSolt();
                break;
            case "key_unlock_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getUnlockTimeSolt();
                break;
            case "key_pull_notification_bar_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getPullNotificationBarTimeSolt();
                break;
            case "key_landscape_pull_notification_bar_time_slot":
                timeSlotConfigBeanList = olaABExperimentConfigDataBean.getLandscapePullNotificationBarTimeSolt();
                break;
            default:
                break;
        }
        // A null list from the bean also writes an empty string, so a slot missing from new data
        // erases the stored slot list.
        String timeSlot = "";
        if (timeSlotConfigBeanList != null) {
            timeSlot = ListJsonUtils.toJson(timeSlotConfigBeanList);
        }
        // Written on every call with no comparison, unlike the clear-time slots in
        // dealLocalMsgTtlConfigData.
        ExperimentConfigStore.ConfigStoreHolder.getInstance().setStringData(key, timeSlot);
    }

}
