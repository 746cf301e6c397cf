/*
 * Caches the global fluid cloud switch, per-entry flags and per-brand settings read from the UMS
 * content providers, and refreshes them through content observers that the singleton's constructor
 * registers once. loadSwitchConfig fetches the switch config as JSON and rebuilds entrySwitches
 * from its support and close bitmasks; queryBrandInfos reads brand rows from a cursor and adds
 * each brand's domain list with a second provider call. The is* checks load these caches lazily
 * when they are missing. startDownloadSwitch queues a callback and shows a download-switch card,
 * openDownloadSwitch writes the switch on, and dispatchCallbacks answers every queued callback
 * from the current state. On a device without the fluid entry feature nothing is registered, and
 * the queries return null or empty lists.
 */
package com.heytap.mcs.liquid.config;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.card.CardShowResult;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.card.manager.LiquidCardManagerFactory;
import com.heytap.mcs.utils.ListJsonUtils;
import com.oplus.content.OplusFeatureConfigManager;
import app.liquid.limit.LimitationConfig;
import app.log.McsLog;
import packageutil.PackageUtils;
import app.seedling.LiquidTaskHandler;
import liquid.statistic.LiquidStatisticUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/**
 * 配置，开关缓存层
 *
 */
public class LiquidSettingSwitchManager {

    /**
     * fluid cloud 开关服务ID
     */
    public static final String SWITCH_SERVICE_ID = "268452010";

    public static final String ALT_SERVICE_ID = "536878731";

    /**
     * 指定游戏中心包名
     */
    public static final String GAME_CENTER_PACKAGE = "com.aligame.sgzzlb.nearme.gamecenter";

    /**
     * 查询类型：FLUID_CLOUD
     */
    public static final int QUERY_TYPE_FLUID_CLOUD = 1001;

    public static final String BUSINESS_ID = "10781";

    /**
     * FluidCloudResult json key
     */
    public static final String KEY_FLUID_CLOUD_RESULT = "fluidCloudResult";

    /**
     * UMS 上报数据Uri
     */
    public static final String STATISTICS_URI = "content://com.oplus.pantanal.ums.statictis";

    /**
     * UMS 查询方法名 queryFluidCloud
     */
    public static final String METHOD_QUERY_FLUID_CLOUD = "queryFluidCloud";

    /**
     * Request-bundle keys for queryFluidCloudBundle; KEY_SERVICE_ID is also the column name in the
     * ContentValues that openDownloadSwitch inserts.
     */
    public static final String KEY_QUERY_TYPE = "queryType";
    public static final String KEY_SERVICE_ID = "serviceId";

    /**
     * Column that openDownloadSwitch writes as 1; isSwitchOn reads the matching serviceSwitch
     * value from the parsed config and treats only 1 as on.
     */
    public static final String KEY_SERVICE_SWITCH = "serviceSwitch";

    /**
     * 插入advice设置的URI.
     */
    public static final String INSERT_ADVICE_SETTINGS_URI =
            STATISTICS_URI + "/insert_advice_settings";

    /**
     * 查询厂商设置状态URI.
     */
    public static final String QUERY_BRAND_SETTINGS_URI =
            "content://com.oplus.pantanal.ums.settings/query_brand_settings";

    /**
     * UMS 查询settings Uri
     */
    public static final String SETTINGS_URI = "content://com.oplus.pantanal.ums.settings";

    /**
     * UMS 查询方法名 query_brand_settings
     */
    public static final String METHOD_QUERY_BRAND_SETTINGS = "query_brand_settings";

    /**
     * 查询参数键名：厂商编码.
     */
    public static final String KEY_BRAND_CODE = "brandCode";

    /**
     * 查询参数键名：支持类型.
     */
    public static final String KEY_SUPPORT_TYPE = "supportType";

    /**
     * 厂商支持类型：域名配置.
     */
    public static final int SUPPORT_TYPE_BRAND = 2;

    /**
     * 查询结果的键名：返回结果数据.
     */
    public static final String KEY_RESULT = "result";

    /**
     * 流体云入口功能的 feature 名
     */
    public static final String FEATURE_SUPPORT_FLUID_ENTRY = "oplus.software.support_fluid_entry";

    /**
     * 最大回调队列容量
     */
    public static final int MAX_CALLBACK_QUEUE_SIZE = 100;

    /**
     * 是否支持流体云功能的缓存结果
     */
    public static Boolean liquidSupported = null;

    /**
     * Last config parsed by loadSwitchConfig; null before the first load and again whenever a
     * query fails, so isSwitchOn and isEntrySupported query the provider on their next call.
     */
    public FluidCloudSwitchConfig switchConfig;

    /**
     * 记录兼容避免重复通知变化状态时的开关上一通知状态
     */
    public volatile int lastSwitchState = -1;

    /**
     * Holds up to MAX_CALLBACK_QUEUE_SIZE callbacks waiting for dispatchCallbacks; add is routed
     * to offer, so both evict instead of failing when the queue is full. The underlying queue
     * rejects null elements with NullPointerException.
     */
    public final LinkedBlockingQueue<SwitchCallback> callbackQueue
            = new LinkedBlockingQueue<SwitchCallback>(MAX_CALLBACK_QUEUE_SIZE) {
        @Override
        public boolean add(SwitchCallback switchCallback) {
            return offer(switchCallback);
        }

        @Override
        public boolean offer(SwitchCallback switchCallback) {
            boolean offer = super.offer(switchCallback);
            // Queue full: the oldest waiting callback is dropped with error code 6 to make room.
            // Example: with 100 queued, the 101st offer evicts the head, which gets onError(6),
            // and then takes the freed slot.
            if (!offer) {
                SwitchCallback remove = poll();
                if (remove != null) {
                    remove.onError(6);
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorWithLineTag(
                                "LiquidCloudTag checkAndStartDownloadSwitchDownload  "
                                        + "onStartDownloadSwitchCallbackList MaxSize:"
                                        + MAX_CALLBACK_QUEUE_SIZE);
                    }
                }
                // Second attempt after eviction; it can still return false if another thread
                // filled the slot in between, and that result is passed back to the caller.
                offer = super.offer(switchCallback);
            }
            return offer;
        }
    };

    /**
     * advice设置变化的URI
     */
    public static final Uri CHANGE_ADVICE_SETTINGS_URI =
            Uri.parse(STATISTICS_URI + "/change_advice_settings");

    /**
     * fluid cloud 设置查询的URI
     */
    public static final Uri FLUID_CLOUD_SETTING_URI = Uri
            .parse(SETTINGS_URI + "/query_fluid_cloud_setting");

    /**
     * 开关状态回调接口
     */
    public interface SwitchCallback {
        /**
         * 回调开关状态
         *
         * @param isOn 开关是否打开
         */
        void onResult(boolean isOn);

        /**
         * 错误回调
         *
         * @param code 错误码
         */
        void onError(int code);
    }


    /**
     * 缓存各个入口的开关状态，避免每次都读取数据库
     */
    public final Map<Integer, Boolean> entrySwitches = Collections.synchronizedMap(new HashMap<>());

    /**
     * 厂商信息
     */
    public List<FluidCloudBrandInfo> brandInfos = new ArrayList<>();

    /**
     * 入口类型flags
     */
    @SuppressWarnings("checkstyle:NeedBraces")
    public static final int[] ENTRY_FLAGS = {
            LiquidEntryFlags.ENTRY_FLAG_1, LiquidEntryFlags.ENTRY_FLAG_2,
            LiquidEntryFlags.ENTRY_FLAG_4, LiquidEntryFlags.ENTRY_FLAG_8,
            LiquidEntryFlags.ENTRY_FLAG_16, LiquidEntryFlags.ENTRY_FLAG_32,
            LiquidEntryFlags.ENTRY_FLAG_64, LiquidEntryFlags.ENTRY_FLAG_128,
            LiquidEntryFlags.ENTRY_FLAG_256, LiquidEntryFlags.ENTRY_FLAG_512,
            LiquidEntryFlags.ENTRY_FLAG_1024, LiquidEntryFlags.ENTRY_FLAG_2048,
            LiquidEntryFlags.ENTRY_FLAG_4096};

    /**
     * download switch 卡片管理
     */
    public LiquidTaskHandler downloadSwitchCard;

    /**
     * 静态内部类实现懒汉式单例
     */
    public static class SingletonHolder {
        /**
         * Created when the holder class is first used, so the constructor and its observer
         * registration run once, lazily, under the JVM's class-initialisation lock.
         */
        public static LiquidSettingSwitchManager INSTANCE = new LiquidSettingSwitchManager();
    }

    /**
     * 单例的外部访问点
     *
     * @return INSTANCE
     */
    public static LiquidSettingSwitchManager getInstance() {
        return LiquidSettingSwitchManager.SingletonHolder.INSTANCE;
    }

    @SuppressWarnings("checkstyle:NeedBraces")
    public LiquidSettingSwitchManager() {
        // Without the feature the instance registers no observers; later queries still return null
        // or empty lists through their own feature checks.
        if (!isFluidFeatureSupported()) {
            return;
        }
        // Reacts to advice-setting changes by reloading the switch config and broadcasting the new
        // state. It is built with no Handler, so onChange runs on the thread that delivers the
        // notification.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                LiquidSettingSwitchManager.this.loadSwitchConfig();
                boolean isOn = isSwitchOn();
                int value = isOn ? 1 : -1;
                // An on state (1) is broadcast only when the recorded state differs. Because -1 is
                // both the initial marker and the off value, every change seen while off passes
                // the first test and is broadcast again.
                if (lastSwitchState == -1 || !(value == lastSwitchState)) {
                    lastSwitchState = value;
                    Context countContext = BaseApplication.getAppContext().getApplicationContext();
                    sendSwitchBroadcast(countContext, isOn ? 1 : -1);
                }
            }
        };
        // Replaces the whole brand list on any change under the brand settings URI; code still
        // holding the old list reference keeps reading the old list.
        ContentObserver brandObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                brandInfos = queryBrandInfos();
            }
        };

        // Both registrations also watch descendant URIs (true). An exception is logged and
        // swallowed; if the first registration throws, the brand observer is not registered
        // either, and the caches are then only loaded lazily, never refreshed on change.
        try {
            Context context = BaseApplication.getAppContext();
            context.getContentResolver()
                    .registerContentObserver(CHANGE_ADVICE_SETTINGS_URI, true, observer);

            context.getContentResolver()
                    .registerContentObserver(FLUID_CLOUD_SETTING_URI, true, brandObserver);

        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag LiquidSettingSwitchManager init error ："
                        + e.getMessage());
            }
        }
    }

    /**
     * A null host package name, on the item or as the hostPkgName argument, just never
     * matches.
     */
    public static boolean hasHostPackage(String hostPkgName, FluidCloudBrandInfo item) {
        return hostPkgName != null && hostPkgName.equals(item.getHostPkgName());
    }

    /**
     * Same test as hasHostPackage; isBrandSwitchOpen filters with this one and isGameSupportEntry
     * with hasHostPackage.
     */
    public static boolean isHostPackage(String hostPkgName, FluidCloudBrandInfo item) {
        return hostPkgName != null && hostPkgName.equals(item.getHostPkgName());
    }

    /**
     * 发送开关变化广播
     *
     * @param countContext   上下文
     * @param switchValue    开关状态值，1 为打开，-1 为关闭
     */
    public final void sendSwitchBroadcast(Context countContext, int switchValue) {
        @SuppressWarnings("checkstyle:all")
        final String liquidSwitchChangeActionKk = "com.heytap.mcs.liquid.third.switch_change_kk";
        if (countContext == null) return;
        Intent intent = new Intent();
        intent.setAction(liquidSwitchChangeActionKk);
        Bundle bundle = new Bundle();
        // Extras carry a fixed placeholder package name, the state value (1 or -1) and setting
        // type 1; the intent is implicit, addressed only by its action.
        bundle.putString("liquid_package_name", "NO_VALUE");
        bundle.putInt("liquidSwitchStatusValue", switchValue);
        bundle.putInt("liquidSettingType", 1);
        intent.putExtras(bundle);
        countContext.sendBroadcast(intent);
    }

    /**
     * 批量回调当前开关的状态
     */
    public void dispatchCallbacks() {
        // The state is read once, before draining, to choose the branch, but
        // notifyCallbackWithState reads it again for each callback, so each onResult reports the
        // state at its own call. When the switch is off, every drained callback gets error code 3
        // instead of a result.
        boolean isOn = isSwitchOn();
        List<SwitchCallback> pending = new ArrayList<>();
        // drainTo removes the callbacks from the queue, so each one is answered at most once per
        // dispatch.
        callbackQueue.drainTo(pending);
        boolean empty = pending.isEmpty();
        if (isOn) {
            if (!empty) {
                pending.forEach(
                        this::notifyCallbackWithState);
            }
        } else {
            if (!empty) {
                pending.forEach(
                        switchCallback -> sendCallbackError(
                                switchCallback));
            }
        }
        // A callback added after the drain stays queued for the next dispatch.
    }

    /**
     * 通知回调开关状态
     */
    public final void notifyCallbackWithState(SwitchCallback switchCallback) {
        if (switchCallback != null) {
            // Reads isSwitchOn afresh, which queries the provider if no config is cached.
            switchCallback.onResult(isSwitchOn());
        }
    }

    /**
     * 标记入口为支持
     */
    public final void markEntrySupported(Integer entry) {
        // Called by loadSwitchConfig while it holds the map lock; a later markEntryClosed for the
        // same entry overrides this TRUE with FALSE.
        entrySwitches.put(entry, Boolean.TRUE);
    }

    /**
     * 标记入口为关闭
     */
    public final void markEntryClosed(Integer entry) {
        entrySwitches.put(entry, Boolean.FALSE);
    }

    /**
     * 展示下载开关卡片并登记开关状态回调
     *
     * @param probablePkgName 可能的来源包名
     * @param switchCallback  开关状态回调
     */
    public void startDownloadSwitch(String probablePkgName, SwitchCallback switchCallback) {
        // Queued before the card is shown so dispatchCallbacks can answer it later; a full queue
        // evicts the oldest callback with error 6. A null callback throws NullPointerException
        // here.
        callbackQueue.add(switchCallback);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("LiquidCloudTag checkAndStartDownloadSwitchDownload PID="
                    + android.os.Process.myPid() + ", ProcessName="
                    + BaseApplication.getApplication().getApplicationInfo().processName);
        }
        // A new manager replaces the field on every call; openDownloadSwitch updates whichever
        // card was created last.
        downloadSwitchCard = LiquidCardManagerFactory.createManager(
                LiquidCardManagerFactory.ManagerType.DOWNLOAD_SWITCH);
        HashMap<String, String> map = new HashMap<>();
        map.put("package_name", probablePkgName);
        // The popup-request event is reported before the card is shown, whatever the outcome.
        LiquidStatisticUtil.report(BaseApplication.getAppContext(),
                "10001",
                "seedling_dl_switch_popup_request", map);
        CardShowResult cardShowResult = downloadSwitchCard.createTask(
                BaseApplication.appContext,
                null, null, null);
        // Precedence groups this as (result non-null and success) or callback null. On that path
        // the dialog count and time are recorded, and the callback stays queued for
        // dispatchCallbacks to answer.
        if (cardShowResult != null && cardShowResult.success || switchCallback == null) {
            LimitationConfig.getInstance().incrementSwitchDialogCount();
            LimitationConfig.getInstance().setLastSwitchDialogTime(System.currentTimeMillis());
            return;
        }
        // Show failed: the callback is answered now with error 3 and taken out of the queue, so
        // dispatchCallbacks does not answer it a second time.
        switchCallback.onError(3);
        callbackQueue.remove(switchCallback);
    }

    /**
     * 开启download开关
     */
    @SuppressWarnings("checkstyle:NeedBraces")
    public void openDownloadSwitch() {
        // Writes serviceSwitch = 1 for SWITCH_SERVICE_ID through the UMS insert URI.
        Uri uri = Uri.parse(INSERT_ADVICE_SETTINGS_URI);
        ContentValues values = new ContentValues();
        values.put(KEY_SERVICE_ID, SWITCH_SERVICE_ID);
        values.put(KEY_SERVICE_SWITCH, 1);
        // acquireContentProviderClient returns null when no provider matches; insert then throws
        // NullPointerException, which the catch below logs. try-with-resources releases the client
        // when it is non-null.
        try (ContentProviderClient client = BaseApplication.getAppContext().getContentResolver()
                .acquireContentProviderClient(uri)) {
            Uri resultUri = client.insert(uri, values);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag onDownloadSwitchOpenClick resultUri : "
                        + resultUri);
            }
            // After a successful insert the cached config is switched on locally, so isSwitchOn
            // reports true before the change observer reloads it; if the lazy reload yields null,
            // nothing is updated.
            if (resultUri != null) {
                if (switchConfig == null) {
                    loadSwitchConfig();
                }
                if (switchConfig != null) switchConfig.setServiceSwitch(1);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag onDownloadSwitchOpenClick Exception :"
                        + e.getMessage());
            }
        }
        // Runs whether or not the insert succeeded; skipped when startDownloadSwitch has not run
        // on this instance.
        if (downloadSwitchCard != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag onDownloadSwitchOpenClick cancelSeedling");
            }
            downloadSwitchCard.notifyTaskUpdate(BaseApplication.appContext,
                    true, null, null);
        }
    }

    /**
     * 查询UMS中fluid cloud开关配置
     *
     * @param serviceId 服务ID
     * @return FluidCloudSwitchConfig
     */
    public final FluidCloudSwitchConfig querySwitchConfig(String serviceId) {
        // Returns null for an unsupported device, a null reply bundle, or any exception from the
        // call or the JSON parsing; callers treat null as no config.
        if (!isFluidFeatureSupported()) {
            return null;
        }
        String fluidCloudResult;
        try {
            Bundle result = queryFluidCloudBundle(
                    BaseApplication.getApplication().getContentResolver(), serviceId);
            if (result != null) {
                // The reply carries the config as a JSON string under fluidCloudResult, which is
                // parsed directly into FluidCloudSwitchConfig.
                fluidCloudResult = result.getString(KEY_FLUID_CLOUD_RESULT);
                FluidCloudSwitchConfig cloudSwitchConfig
                        = ListJsonUtils.fromJson(fluidCloudResult, FluidCloudSwitchConfig.class);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("LiquidCloudTag queryLiquidSwitch fluidCloudSwitchConfig:"
                            + cloudSwitchConfig);
                }
                return cloudSwitchConfig;
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag queryLiquidSwitch Exception:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Sends query type QUERY_TYPE_FLUID_CLOUD and the service id to the queryFluidCloud method of
     * the statistics provider; exceptions from the call reach the caller.
     */
    public static Bundle queryFluidCloudBundle(ContentResolver contentResolver, String serviceId) {
        Bundle input = new Bundle();
        input.putInt(KEY_QUERY_TYPE, QUERY_TYPE_FLUID_CLOUD);
        input.putString(KEY_SERVICE_ID, serviceId);
        return contentResolver.call(Uri.parse(STATISTICS_URI), METHOD_QUERY_FLUID_CLOUD,
                null, input);
    }

    /**
     * 查询UMS中厂商开关设置
     *
     * @return FluidCloudBrandInfo
     */
    public final List<FluidCloudBrandInfo> queryBrandInfos() {
        // An unsupported device gets an empty list, which the lazy loaders in the is* methods
        // treat as not loaded.
        if (!isFluidFeatureSupported()) {
            return new ArrayList<>();
        }
        List<FluidCloudBrandInfo> brandInfoList;
        // parseBrandInfos reads the whole cursor and closes it before the per-brand calls below.
        try (Cursor cursor = BaseApplication.getApplication()
                .getContentResolver()
                .query(Uri.parse(QUERY_BRAND_SETTINGS_URI),
                        null, null, null, null)) {
            brandInfoList = parseBrandInfos(cursor);
            // For each brand a second provider call fetches its domain list (support type 2, keyed
            // by brand code). A failure for one brand is logged and leaves its domain unset, and
            // the remaining brands are still queried.
            for (FluidCloudBrandInfo brandInfo : brandInfoList) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_BRAND_CODE, brandInfo.getBrandCode());
                bundle.putInt(KEY_SUPPORT_TYPE, SUPPORT_TYPE_BRAND);

                try {
                    ContentResolver resolver = BaseApplication.application.getContentResolver();
                    Bundle result = resolver.call(
                            Uri.parse(SETTINGS_URI), METHOD_QUERY_BRAND_SETTINGS,
                            null, bundle);
                    if (result != null) {
                        // The result string is parsed as a JSON array of DomainInfo.
                        List<FluidCloudBrandInfo.DomainInfo> domainInfoList
                                = (List<FluidCloudBrandInfo.DomainInfo>) ListJsonUtils.fromJsonByType(
                                result.getString(KEY_RESULT),
                                ListJsonUtils.listTypeOf(FluidCloudBrandInfo.DomainInfo.class));
                        brandInfo.setDomain(domainInfoList);
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("LiquidCloudTag updateBrandSettings setDomain  "
                                    + brandInfo);
                        }
                    } else {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("LiquidCloudTag updateBrandSettings domain is null "
                                    + brandInfo);
                        }
                    }
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("LiquidCloudTag updateBrandSettings Query failed: "
                                + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag updateBrandSettings Query failed: " + e.getMessage());
            }
            // An outer failure, such as the query throwing, discards any partly built list and
            // returns an empty one.
            return new ArrayList<>();
        }
        return brandInfoList;
    }

    /**
     * fluid cloud 开关值变更入口
     */
    public final void loadSwitchConfig() {
        // The cache is replaced even with null. When the query fails, entrySwitches keeps its
        // previous contents, so isEntrySupported can still answer from an older config.
        this.switchConfig = querySwitchConfig(SWITCH_SERVICE_ID);
        if (this.switchConfig != null) {
            List<Integer> supportEntryList = toEntryTypes(this.switchConfig.getSupportEntry());
            List<Integer> closeEntryList = toEntryTypes(this.switchConfig.getCloseEntry());
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag updateLiquidCloudEntrySwitch supportEntryList:"
                        + supportEntryList);
                McsLog.debug("LiquidCloudTag updateLiquidCloudEntrySwitch closeEntryList:"
                        + closeEntryList);
            }
            // Locking the synchronized map itself makes the clear and refill one step for other
            // map operations, which lock the same object, so isEntrySupported never sees a
            // half-built map. Close flags are applied after support flags, so an entry in both
            // lists ends FALSE.
            synchronized (entrySwitches) {
                entrySwitches.clear();
                supportEntryList.forEach(this::markEntrySupported);
                closeEntryList.forEach(this::markEntryClosed);
            }
        }
    }

    /**
     * 将入口标志位转换为具体类型列表
     *
     * @param startFlag 入口标志位
     * @return 具体的入口类型列表
     */
    public static List<Integer> toEntryTypes(int startFlag) {
        // Returns, in ENTRY_FLAGS order, each flag whose bits are all set in startFlag. Example: a
        // flag of 4 with startFlag 6 gives 6 & 4 == 4, so it is listed; with startFlag 3, 3 & 4 ==
        // 0, so it is not.
        ArrayList<Integer> list = new ArrayList<>();
        for (int format : ENTRY_FLAGS) {
            if ((startFlag & format) == format) {
                list.add(format);
            }
        }
        return list;
    }

    /**
     * 判断指定入口是否在配置中开启
     */
    public boolean isEntrySupported(int entry) {
        // Loads lazily; while loading keeps failing, every call queries the provider again. An
        // entry that is absent from the map or marked closed reads as false.
        if (this.switchConfig == null) {
            loadSwitchConfig();
        }
        Boolean enabled = entrySwitches.get(entry);
        return enabled != null && enabled;
    }

    /**
     * 指定厂商的开关状态
     */
    public boolean isBrandSwitchOpen(String hostPkgName) {
        // An empty list counts as not loaded, so with no brands every call queries the provider
        // again.
        if (this.brandInfos == null || this.brandInfos.isEmpty()) {
            this.brandInfos = queryBrandInfos();
        }

        // The first brand whose host package equals hostPkgName decides; a null name matches
        // nothing and gives false.
        Optional<FluidCloudBrandInfo> brandInfo = brandInfos
                .stream()
                .filter(item -> LiquidSettingSwitchManager.isHostPackage(hostPkgName, item))
                .findFirst();

        if (brandInfo.isPresent()) {
            FluidCloudBrandInfo info = brandInfo.get();
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag isLiquidGameServiceSwitchOpen info : " + info);
            }
            // Only a brandSwitch of exactly 1 counts as open; parseBrandInfos sets 1 when the
            // column is missing.
            return info.getBrandSwitch() == 1;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag isLiquidGameServiceSwitchOpen Not found");
            }
            return false;
        }
    }

    /**
     * 指定厂商支持指定的入口类型
     */
    public boolean isGameSupportEntry(String hostPkgName, int entryType) {
        if (this.brandInfos == null || this.brandInfos.isEmpty()) {
            this.brandInfos = queryBrandInfos();
        }

        Optional<FluidCloudBrandInfo> brandInfo = brandInfos
                .stream()
                .filter(item -> LiquidSettingSwitchManager.hasHostPackage(hostPkgName, item))
                .findFirst();

        if (brandInfo.isPresent()) {
            FluidCloudBrandInfo info = brandInfo.get();
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag isLiquidGameSupportEntry info : " + info);
            }
            // The brand's own bitmasks decide, independent of the global entrySwitches. Example:
            // an entry in both the support and close lists gives false, in support only true, and
            // in neither false.
            List<Integer> supportEntryList = toEntryTypes(info.getSupportEntry());
            List<Integer> closeEntryList = toEntryTypes(info.getCloseEntry());
            if (McsLog.debugEnabled) {
                McsLog.debug("LiquidCloudTag " + "isLiquidGameSupportEntry  entryType : " + entryType
                        + " " + "supportEntryList : " + supportEntryList + " closeEntryList : " + closeEntryList);
            }
            return !containsEntry(closeEntryList, entryType) && containsEntry(supportEntryList, entryType);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag isLiquidGameSupportEntry Not found");
            }
            return false;
        }
    }

    /**
     * 全局开关状态
     */
    public boolean isSwitchOn() {
        // Loads lazily as isEntrySupported does; a missing config counts as off, and only
        // serviceSwitch == 1 counts as on.
        if (this.switchConfig == null) {
            loadSwitchConfig();
        }
        if (this.switchConfig != null) return this.switchConfig.getServiceSwitch() == 1;
        return false;
    }

    /**
     * 获取列表中是否包含指定入口
     */
    public final boolean containsEntry(List<Integer> entries, int entry) {
        // Each Integer is unboxed for the comparison, so values are compared, not references.
        for (Integer e : entries) {
            if (e == entry) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回已安装厂商信息列表
     */
    public List<FluidCloudBrandInfo> getInstalledBrandInfos() {
        if (this.brandInfos == null || this.brandInfos.isEmpty()) {
            this.brandInfos = queryBrandInfos();
        }
        // Package names come from LiquidCloudConfigManager's cached app list, so a brand is
        // returned only if its host app is in that cache and is also installed and enabled.
        List<String> packageNameList = LiquidCloudConfigManager.ManagerHolder.instance
                .getCachedApps()
                .stream()
                .map(LiquidAppInfo::getPkg)
                .collect(Collectors.toList());

        return brandInfos
                .stream()
                .filter(item -> isBrandInstalled(packageNameList, item))
                .collect(Collectors.toList());
    }

    public final boolean isBrandInstalled(List packageNameList, FluidCloudBrandInfo item) {
        return isNeedReportBrandInfo(packageNameList, item.getHostPkgName());
    }

    /**
     * 当前手机是否已安装游戏APP
     */
    public final boolean isNeedReportBrandInfo(List<String> packageNameList, String packageName) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("LiquidCloudTag " + "isNeedReportBrandInfo packageNameList: " + packageNameList);
        }
        // A null packageName never matches; the install check runs only for a
        // matching name.
        for (String name : packageNameList) {
            if (packageName != null && packageName.equals(name)
                    && PackageUtils.isInstalledAndEnabledCheck(BaseApplication
                    .getAppContext(), packageName, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设备是否支持流体云功能
     */
    public boolean isFluidFeatureSupported() {
        try {
            // The result is cached in a static field shared by all instances; a lookup that throws
            // returns false without caching, so the next call tries again.
            if (liquidSupported == null) {
                liquidSupported = OplusFeatureConfigManager.getInstance()
                        .hasFeature(FEATURE_SUPPORT_FLUID_ENTRY);
            }
            return liquidSupported;
        } catch (Throwable throwable) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isSupportLiquid Exception:" + throwable.getMessage());
            }
            return false;
        }
    }


    /**
     * 发送错误回调
     *
     * @param switchCallback 开关状态回调
     */
    public static void sendCallbackError(SwitchCallback switchCallback) {
        // Uses the same error code 3 as a failed card show in startDownloadSwitch.
        if (switchCallback != null) {
            switchCallback.onError(3);
        }
    }

    /**
     * Turns every row into a FluidCloudBrandInfo and closes the cursor in all cases. A missing
     * column leaves the string fields unset, sets brandSwitch to 1 and sets both entry masks to 0.
     * A null cursor gives an empty list.
     */
    public List<FluidCloudBrandInfo> parseBrandInfos(Cursor cursor) {
        List<FluidCloudBrandInfo> brandInfoList = new ArrayList<>();
        if (cursor == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag " + "parseBrandInfoFromCursor Cursor is null");
            }
            return brandInfoList;
        }
        try {
            int brandCodeIndex = cursor.getColumnIndex("brandCode");
            int brandNameIndex = cursor.getColumnIndex("brandName");
            int branchIconIndex = cursor.getColumnIndex("branchIcon");
            int brandSwitchIndex = cursor.getColumnIndex("brandSwitch");
            int supportEntryIndex = cursor.getColumnIndex("supportEntry");
            int closeEntryIndex = cursor.getColumnIndex("closeEntry");
            int hostPkgNameIndex = cursor.getColumnIndex("hostPkgName");

            while (cursor.moveToNext()) {
                FluidCloudBrandInfo brandInfo = new FluidCloudBrandInfo();

                if (brandCodeIndex != -1) {
                    brandInfo.setBrandCode(cursor.getString(brandCodeIndex));
                }
                if (brandNameIndex != -1) {
                    brandInfo.setBrandName(cursor.getString(brandNameIndex));
                }
                if (branchIconIndex != -1) {
                    brandInfo.setBranchIcon(cursor.getString(branchIconIndex));
                }
                brandInfo.setBrandSwitch(
                        brandSwitchIndex != -1 ? cursor.getInt(brandSwitchIndex) : 1);
                brandInfo.setSupportEntry(
                        supportEntryIndex != -1 ? cursor.getInt(supportEntryIndex) : 0);
                brandInfo.setCloseEntry(
                        closeEntryIndex != -1 ? cursor.getInt(closeEntryIndex) : 0);

                if (hostPkgNameIndex != -1) {
                    brandInfo.setHostPkgName(cursor.getString(hostPkgNameIndex));
                }

                brandInfoList.add(brandInfo);
            }
        } catch (Exception e) {
            // A read error ends the loop but keeps the rows already parsed.
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag parseBrandInfoFromCursor Error parsing cursor : "
                        + e.getMessage());
            }
        } finally {
            cursor.close();
        }
        return brandInfoList;
    }
}
