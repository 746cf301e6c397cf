/*
 * Tracks which apps each registration type wants to follow, and forwards the platform's app enter
 * and exit events to the listeners of those types. Callers use registerAppLaunch to store or drop
 * a type's entry in the shared concurrent map. After each change there is a single refresh: the
 * platform observer is unregistered, then registered again with the distinct union of every
 * entry's package list. When the platform reports an app entering or exiting, the work is queued
 * to a thread pool. There the package name is matched against each entry's list, and the callback
 * of each matching type is invoked. If the platform observer cannot be constructed, the
 * availability flag stays false and the registration paths return early.
 */
package com.heytap.mcs.deviceevent.observer;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;
import com.heytap.mcs.utils.ThreadUtils;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;

import service.api.AppEventListener;
import service.api.AppLaunchRegistrar;
import service.api.ServiceAccessor;
import service.api.StringEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AppLaunchObserverManager implements AppLaunchRegistrar {
    public static final String TAG = "AppLaunchObserverManager";
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile AppLaunchObserverManager instance;
    /**
     * Written only by the constructor. registerAppLaunch, registerSwitchObserver and
     * unregisterSwitchObserver all return early while it is false.
     */
    public boolean observerAvailable = false;
    //是否注册了Switch
    public boolean registered = false;
    //储存所有注册的内容
    public ConcurrentHashMap<RegisterAppLaunchType, ObserverEntry> observerEntries = new ConcurrentHashMap<>();
    /**
     * Held as Object and cast to the platform observer type only inside the try blocks of register
     * and unregister. The same instance is passed to both calls.
     */
    public Object appSwitchObserver;

    public AppLaunchObserverManager() {
        try {
            // Building this anonymous subclass can throw if the platform class is absent. The
            // catch below turns that into observerAvailable = false, so construction still
            // completes.
            appSwitchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {
                @Override
                public void onAppEnter(OplusAppEnterInfo oplusAppEnterInfo) {
                    if (McsLog.isLogEnabled()) {
                        StringLogAppender.appendAndLog(new StringBuilder("onAppEnter "), oplusAppEnterInfo.targetName, TAG);
                    }
                    // This callback only logs. Matching and listener calls are queued to
                    // ThreadUtils.executeFixed instead of running inside the platform callback.
                    ThreadUtils.executeFixed(() -> dispatchAppEnter(AppLaunchObserverManager.this, oplusAppEnterInfo));
                }

                @Override
                public void onAppExit(OplusAppExitInfo oplusAppExitInfo) {
                    if (McsLog.isLogEnabled()) {
                        StringLogAppender.appendAndLog(new StringBuilder("onAppExit "), oplusAppExitInfo.targetName, TAG);
                    }
                    ThreadUtils.executeFixed(() -> dispatchAppExit(AppLaunchObserverManager.this, oplusAppExitInfo));
                }

                @Override
                public void onActivityEnter(OplusAppEnterInfo oplusAppEnterInfo) {
                    if (McsLog.isLogEnabled()) {
                        StringLogAppender.appendAndLog(new StringBuilder("onActivityEnter "), oplusAppEnterInfo.targetName, TAG);
                    }
                }

                @Override
                public void onActivityExit(OplusAppExitInfo oplusAppExitInfo) {
                    if (McsLog.isLogEnabled()) {
                        StringLogAppender.appendAndLog(new StringBuilder("onActivityExit "), oplusAppExitInfo.targetName, TAG);
                    }
                }
            };
            observerAvailable = true;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "init OplusAppSwitchManager.OnAppSwitchObserver complete  ");
            }
        } catch (Throwable e) {
            observerAvailable = false;
            // The same event name is reported when registerSwitchObserver throws.
            reportStatistic("app_switch_class_not_failed");
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "init OplusAppSwitchManager.OnAppSwitchObserver filed,class or method not exists  " + e.getMessage());
            }
        }
    }

    public static void dispatchAppEnter(AppLaunchObserverManager appLaunchObserverManager, OplusAppEnterInfo oplusAppEnterInfo) {
        appLaunchObserverManager.notifyAppEnter(oplusAppEnterInfo);
    }

    public static void dispatchAppExit(AppLaunchObserverManager appLaunchObserverManager, OplusAppExitInfo oplusAppExitInfo) {
        appLaunchObserverManager.notifyAppExit(oplusAppExitInfo);
    }

    public static AppLaunchObserverManager getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from creating two instances.
        if (instance == null) {
            synchronized (AppLaunchObserverManager.class) {
                if (instance == null) {
                    instance = new AppLaunchObserverManager();
                }
            }
        }
        return instance;
    }

    public final boolean isRegistered() {
        return registered;
    }

    /**
     * Concatenates all entries' lists and removes duplicates, keeping the first-seen order. For
     * example, entries [a, b] and [b, c] yield [a, b, c], with entry order following map
     * iteration.
     */
    public final List<String> collectAllPackages() {
        ArrayList<String> list = new ArrayList<>();

        for (ObserverEntry entry : observerEntries.values()) {
            list.addAll(entry.getAppList());
        }

        return list.stream().distinct().collect(Collectors.toList());
    }

    //根据 packagename 获取到所监听它的类型
    public final List<RegisterAppLaunchType> findLaunchTypes(String pkg) {
        ArrayList<RegisterAppLaunchType> result = new ArrayList<>();

        for (Map.Entry<RegisterAppLaunchType, ObserverEntry> entry : observerEntries.entrySet()) {
            RegisterAppLaunchType entryType = entry.getKey();
            for (String item : entry.getValue().getAppList()) {
                if (pkg.equals(item)) {
                    result.add(entryType);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "RegisterAppLaunchType: " + entryType);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 当前app进入前台
     */
    public final void notifyAppEnter(OplusAppEnterInfo oplusAppEnterInfo) {
        String enterPkg = oplusAppEnterInfo.targetName;
        // Events with a null or empty package name are dropped before any matching.
        if (TextUtils.isEmpty(enterPkg)) {
            return;
        }
        List<RegisterAppLaunchType> list = findLaunchTypes(enterPkg);
        if (list != null && list.size() > 0) {
            for (RegisterAppLaunchType type : list) {
                // The entry is fetched again from the concurrent map. An entry removed after
                // findLaunchTypes returned is skipped, as is an entry whose callback is null.
                ObserverEntry observerEntry = observerEntries.get(type);
                if (observerEntry != null) {
                    if (observerEntry.getCallback() != null) {
                        observerEntry.getCallback().onAppEnter(oplusAppEnterInfo);
                    }
                }
            }
        }
    }

    /**
     * 当前app退出至后台
     */
    public final void notifyAppExit(OplusAppExitInfo oplusAppExitInfo) {
        String exitPkg = oplusAppExitInfo.targetName;
        if (TextUtils.isEmpty(exitPkg)) {
            return;
        }
        // Same matching and dispatch as notifyAppEnter, but calls onAppExit on each matching
        // callback.
        List<RegisterAppLaunchType> list = findLaunchTypes(exitPkg);
        if (list != null && list.size() > 0) {
            for (RegisterAppLaunchType type : list) {
                ObserverEntry observerEntry = observerEntries.get(type);
                if (observerEntry != null) {
                    if (observerEntry.getCallback() != null) {
                        observerEntry.getCallback().onAppExit(oplusAppExitInfo);
                    }
                }
            }
        }
    }

    /**
     * 不同 {@link RegisterAppLaunchType}的 observer 拥有自定义的 app list ，因此需要用全部 app list 重新注册
     */
    public final void registerSwitchObserver(Context context, List<String> appList, RegisterAppLaunchType type, List<String> list) {
        if (context != null && appList != null) {
            try {

                if (!observerAvailable) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "registerAppSwitchObserver: OplusAppSwitchManager class or field not exists  ");
                    }
                    return;
                }

                //需要监听的应用
                OplusAppSwitchConfig oplusAppSwitchConfig = new OplusAppSwitchConfig();
                // The whole union goes into one config, so a single platform registration covers
                // every type.
                oplusAppSwitchConfig.addAppConfig(2, appList);

                // registered reflects only the latest attempt. Through refreshRegistration it has
                // just been set false by the unregister call.
                registered = OplusAppSwitchManager.getInstance().registerAppSwitchObserver(context, (OplusAppSwitchManager.OnAppSwitchObserver) appSwitchObserver, oplusAppSwitchConfig);
                if (registered) {
                    ObserverEntry observerEntry = observerEntries.get(type);
                    if (observerEntry != null && list != null) {
                        ObserverEntry.setAppList(observerEntry, list);
                    }
                } else {
                    removeEntry(type);
                }

                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "registerAppSwitchObserver: register app switch observer result: " + registered + "，register app list：" + appList.toString());
                }

            } catch (Throwable e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "registerAppSwitchObserver exception : " + e.getMessage());
                }

                // On an exception, registered keeps its previous value and no entry is added or
                // removed here.
                reportStatistic("app_switch_class_not_failed");

            }
        }
    }

    public final void unregisterSwitchObserver(Context context) {
        try {
            if (!observerAvailable) {
                McsLog.debugTagged(TAG, "unregisterAppSwitchObserver: OplusAppSwitchManager class or field not exists  ");
                return;
            }
            // registered becomes false only if this call returns without throwing.
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(context, (OplusAppSwitchManager.OnAppSwitchObserver) appSwitchObserver);
            registered = false;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "unregister app switch observer: ");
            }
        } catch (Throwable e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Oops! Exception on unregister: " + e.getMessage());
            }
        }
    }

    @Override
    public void registerAppLaunch(RegisterAppLaunchType type, List<String> list, AppEventListener callback) {
        if (!observerAvailable) {
            return;
        }
        if (list != null && list.size() != 0) {
            observerEntries.put(type, new ObserverEntry(callback, list));
        } else if (observerEntries.containsKey(type)) {
            removeEntry(type);
        } else {
            return;
        }
        // After the last entry is removed, the union is an empty but non-null list.
        // registerSwitchObserver therefore still registers, with no packages.
        refreshRegistration(type, list);
    }

    //先注销，再用全部包名重新注册
    public final void refreshRegistration(RegisterAppLaunchType type, List<String> list) {
        // The union is collected before unregistering, from the map state registerAppLaunch has
        // already updated.
        List<String> allPackages = collectAllPackages();
        try {
            unregisterSwitchObserver(BaseApplication.getAppContext());
            registerSwitchObserver(BaseApplication.appContext, allPackages, type, list);
        } catch (Exception e) {
            McsLog.error(e);
        }

    }

    public final void removeEntry(RegisterAppLaunchType type) {
        observerEntries.remove(type);
    }

    public void unregisterLaunchType(RegisterAppLaunchType type) {
        // A null list routes through the removal branch of registerAppLaunch. Nothing happens if
        // the type was never registered or observerAvailable is false.
        registerAppLaunch(type, null, null);
    }

    /**
     * Holds one registration type's listener and the package names it follows. setAppList is
     * static and takes a raw List.
     */
    public static class ObserverEntry {
        public AppEventListener callback;
        public List<String> appList;

        public ObserverEntry(AppEventListener callback, List<String> appList) {
            this.callback = callback;
            this.appList = appList;
        }

        public AppEventListener getCallback() {
            return callback;
        }

        public List<String> getAppList() {
            return appList;
        }

        public static void setAppList(ObserverEntry entry, List appList) {
            entry.appList = appList;
        }
    }

    //统计系统接口调用失败
    public static void reportStatistic(String moduleName) {
        // The event is sent only when the holder has a listener set; otherwise it is dropped
        // without logging.
        StringEventListener listener = ServiceAccessor.StringEventListenerHolder.INSTANCE;
        if (listener != null) {
            listener.onEvent(moduleName);
        }
    }
}
