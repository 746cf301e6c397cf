/*
 * Tracks which configured packages have not yet been opened and reacts the first time one of them
 * enters the foreground. loadConfig or saveConfig feeds stored JSON to parseConfig. parseConfig
 * builds launchAppBeans keyed by package name and hands it to registerPackages, which registers
 * those names with AppLaunchObserverManager together with appSwitchObserver. When that listener
 * reports an entered package, onPackageLaunched records it in FirstLaunchAppStore, drops it from
 * the map, registers the remaining names again, and then deletes or reschedules that package's
 * first-launch notifications.
 */
package app.firstlaunch;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.appswitch.LaunchAppBean;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;
import com.heytap.mcs.deviceevent.observer.AppLaunchObserverManager;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ListJsonUtils;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.db3.DbUtils;
import app.db3.OverdueMessageStore;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import service.api.AppEventListener;
import service.api.ServiceAccessor;
import service.api.StringEventListener;

public class FirstLaunchAppManager {
    public static final String TAG = "FirstLaunchAppManager";

    /**
     * Holder's INSTANCE is built when Holder is first initialized, so the manager and its listener
     * are created on the first call here. Class initialization guards that creation against
     * concurrent callers.
     */
    public static FirstLaunchAppManager getInstance() {
        return Holder.getInstance();
    }

    public static class Holder {
        public static final FirstLaunchAppManager INSTANCE = new FirstLaunchAppManager();

        public static FirstLaunchAppManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Creating the anonymous listener needs the AppEventListener and Oplus info classes. If that
     * throws, the Throwable is caught, appSwitchObserver stays null, and the failure is logged and
     * reported.
     */
    public FirstLaunchAppManager() {
        try {
            appSwitchObserver = new AppEventListener() {
                @Override
                public void onAppEnter(OplusAppEnterInfo info) {
                    // Only the enter event acts: targetName, the entered package, goes to
                    // onPackageLaunched, and exit events are ignored.
                    onPackageLaunched(info.targetName);
                }

                @Override
                public void onAppExit(OplusAppExitInfo info) {
                }
            };
            McsLog.debugTagged(TAG, "init OplusAppSwitchManager.OnAppSwitchObserver complete  ");
        } catch (Throwable e) {
            McsLog.debugTagged(TAG, "init OplusAppSwitchManager.OnAppSwitchObserver filed,class or method not exists  " + e.getMessage());
            reportError("app_switch_class_not_failed");
        }

    }

    public boolean initialized = false;
    public AppEventListener appSwitchObserver;

    /**
     * 尚未首次启动的应用配置，按包名索引
     */
    public Map<String, LaunchAppBean> launchAppBeans = new HashMap<>();

    /**
     * Holds the last JSON given to parseConfig. It is set before parsing, so it keeps even text
     * that failed to parse.
     */
    public String configJson;

    public void loadConfig() {
        configJson = AppConfigStore.Holder.getInstance().getStringData("first_launch_app_config_list", "");
        parseConfig(configJson);
    }

    public final void parseConfig(String json) {
        configJson = json;
        try {
            // A parse error lands in the catch below, which only logs. A null result leaves the
            // previous map and registration untouched.
            Set<LaunchAppBean> launchAppBeanSet = (Set<LaunchAppBean>) ListJsonUtils.fromJsonList(json, ListJsonUtils.getSetType(LaunchAppBean.class));
            if (launchAppBeanSet != null) {
                // The first toMap keys every bean by its package name and has no merge function,
                // so two beans sharing a package throw IllegalStateException; launchAppBeans then
                // keeps its old contents and nothing is registered. The second pass keeps entries
                // that pass NotFirstLaunchedFilter and copies them into a map from
                // HashMapSupplier. Its keys are already unique, so KeepLastMerger is never called.
                launchAppBeans =
                        launchAppBeanSet.stream()
                                .collect(Collectors.toMap(
                                        new PackageNameExtractor(),       // key mapper
                                        new LaunchAppIdentity()))         // value mapper
                                .entrySet()
                                .stream()
                                .filter(new NotFirstLaunchedFilter())
                                .collect(Collectors.toMap(
                                        new EntryKeyMapper(),
                                        new EntryValueMapper(),
                                        new KeepLastMerger(),
                                        new HashMapSupplier()));
                // Each successful parse registers again, including the reload that follows
                // saveConfig.
                registerPackages(launchAppBeans);
            }
        } catch (Exception e) {
            McsLog.errorTagged(TAG, e.toString());
        }
    }

    public static void reportError(String msg) {
        StringEventListener stringEventListener = ServiceAccessor.StringEventListenerHolder.INSTANCE;
        if (null != stringEventListener) {
            stringEventListener.onEvent(msg);
        }
    }

    /**
     * 为配置中的应用包名注册启动监听
     */
    public final void registerPackages(Map<String, LaunchAppBean> map) {
        if (map == null) return;

        // Package names are taken from the bean values rather than the map keys. They are
        // collected into a set, so the list passed on has no duplicates, in whatever order the set
        // yields.
        Set<String> packages = map.values().stream()
                .map(new PackageNameExtractor())
                .collect(Collectors.toSet());
        Set<LaunchAppBean> appBeanList = new LinkedHashSet<>(map.values());
        try {
            registerObserver(BaseApplication.getAppContext(),new ArrayList<>(packages), appBeanList);
        } catch (Exception e) {
            McsLog.error(e);
        }
    }

    /**
     * 查询应用是否处于首次启动状态
     *
     * @param packageName 应用包名
     * @return true：非首次启动  false：首次启动
     */
    public boolean isLaunched(String packageName) {
        return FirstLaunchAppStore.Holder.getInstance().isLaunched(packageName);
    }

    /**
     * 应用启动时的处理逻辑
     *
     * @param packageName 应用包名
     */
    public final void onPackageLaunched(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        // The store is updated and the entry removed before re-registering, so the new
        // registration no longer lists this package. A package absent from the map still causes
        // the same set to be registered again.
        FirstLaunchAppStore.Holder.getInstance().markAsLaunched(packageName);
        launchAppBeans.remove(packageName);
        registerPackages(launchAppBeans);

        List<NotificationMessage2> notificationMessage2List =
                MessageStore.getFirstLaunchSptNotifications(BaseApplication.getAppContext(), packageName);
        for (NotificationMessage2 message : notificationMessage2List) {
            // Display type 0: the pending notification is deleted from spt_notification_message by
            // global ID, and a push_no_broadcast event records the reason. Types other than 0 and
            // 1 are left alone.
            if (message.getDisplayType() == 0) {
                MessageStore
                        .deleteMessageById(BaseApplication.appContext, "spt_notification_message",
                                "globalID", message.globalId);
                EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext)
                        .baseInfo(message)
                        .eventName("push_no_broadcast")
                        .bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                                OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                        .appendKey("no_show_type", "first_launch_delete");

                OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
            } else if (message.getDisplayType() == 1) {
                // Display type 1: the message's row in notification_overdue is looked up by global
                // ID to read its stored time.
                BaseMessage2 baseMessage = OverdueMessageStore.getNotificationOverdueByArgs(
                        BaseApplication.appContext, "notification_overdue",
                        new String[]{"globalID"}, new String[]{message.globalId}
                );
                // This skips only the current message; the messages after it in the list are
                // still processed.
                if ((baseMessage == null) || message.getShowTtlAfterFirstStart() < 0) {
                    continue;
                }
                long showTtlAfterFirstStart2 = message.getShowTtlAfterFirstStart() * 1000L;
                long oldTime = baseMessage.getDeliveryTime();
                // Moves the stored time back by the message's delivery time and forward by the
                // TTL, both scaled from seconds to milliseconds. Example: oldTime 1,000,000,
                // delivery time 600 and TTL 100 give 1,000,000 − 600,000 + 100,000 = 500,000.
                long newTime = oldTime - message.getDeliveryTime() * 1000L + showTtlAfterFirstStart2;
                // The test holds exactly when the TTL is smaller than the delivery time, so only a
                // shortened time is stored as showOverdueTime and reported. In the example,
                // 500,000 is written.
                if (newTime < oldTime) {
                    ContentValues cv = new ContentValues();
                    cv.put("showOverdueTime", newTime);
                    DbUtils.updateTableByColumns("notification_overdue", cv,
                            new String[]{"globalID"},
                            new String[]{message.globalId}
                    );
                    EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext)
                            .baseInfo(message)
                            .eventName("push_broadcast_time_change")
                            .bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                                    OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                            .appendKey("new_time", String.valueOf(newTime))
                            .appendKey("old_time", String.valueOf(oldTime));

                    OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
                }
            }
        }
    }

    /**
     * Persists the JSON and its version, then reloads through loadConfig, so the parsed map comes
     * from what was just stored.
     */
    public void saveConfig(String json, long version) {
        AppConfigStore.Holder.getInstance().setStringData("first_launch_app_config_list", json);
        AppConfigStore.Holder.getInstance().setLongData("first_launch_app_config_version", version);
        loadConfig();
    }

    /**
     * Returns without registering when context or packages is null. Any Throwable is logged and
     * reported under the same event name the constructor uses.
     */
    public final void registerObserver(Context context, List<String> packages, Set<LaunchAppBean> appBeanList) {
        if (context == null || packages == null) return;
        try {
            AppLaunchObserverManager.getInstance().registerAppLaunch(RegisterAppLaunchType.FIRST_LAUNCH_APP, packages, appSwitchObserver);
        } catch (Throwable e) {
            McsLog.debugTagged(TAG, "registerAppSwitchObserver exception : " + e.getMessage());
            reportError("app_switch_class_not_failed");
        }
    }
}
