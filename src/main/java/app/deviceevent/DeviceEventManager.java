/*
 * Keeps a process-wide singleton that maps three event names to their handlers, built once in the
 * constructor. dispatch looks up the event's name and lets the handler apply its own switch and
 * frequency checks. registerAppLaunchObserver reads two comma-separated package lists from
 * LaunchWhiteListConfig and registers their union with the app launch observer. On each enter or
 * exit it reports a scene trigger only when the package is in the matching list.
 */
package app.deviceevent;

import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.deviceevent.observer.AppLaunchObserverManager;
import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.event.config.LaunchWhiteListConfig;
import service.api.AppEventListener;

/**
 * Hands each device event to the handler of its name (unlock, portrait and landscape pull-down),
 * and reports app launches and exits of the cloud's white lists as device events.
 */
public class DeviceEventManager {
    private static final DeviceEventManager INSTANCE = new DeviceEventManager();

    /**
     * Written only in the constructor; later calls only read it.
     */
    private final Map<String, DeviceEventHandler> handlers = new HashMap<>();

    private DeviceEventManager() {
        handlers.put("unlock", new UnlockEvent());
        handlers.put("portrait_pull_down", new PullNotificationBarEvent());
        handlers.put("landscape_pull_down", new LandscapePullNotificationBarEvent());
    }

    public static DeviceEventManager getInstance() {
        return INSTANCE;
    }

    public void dispatch(DeviceEvent event) {
        // Events whose name has no handler are dropped without any report.
        DeviceEventHandler handler = handlers.get(event.getEventName());
        if (handler != null) {
            handler.handle(event);
        }
    }

    /**
     * Registers the launch and exit white lists that CloudConfigManager stores; an empty union
     * removes the registration.
     */
    public void registerAppLaunchObserver() {
        final List<String> launchApps = split(LaunchWhiteListConfig.getInstance().getStringData("app_launch_white_config_list", ""));
        final List<String> exitApps = split(LaunchWhiteListConfig.getInstance().getStringData("app_exit_white_config_list", ""));
        // The union keeps duplicates, so a package in both lists appears twice.
        List<String> apps = new ArrayList<>(launchApps);
        apps.addAll(exitApps);
        AppLaunchObserverManager.getInstance().registerAppLaunch(RegisterAppLaunchType.DEVICE_EVENT_APP_SWITCH,
                apps.isEmpty() ? null : apps, new AppEventListener() {
                    @Override
                    public void onAppEnter(OplusAppEnterInfo enterInfo) {
                        // Each callback checks its own list, so a package listed only for exit
                        // triggers nothing on enter, and the reverse.
                        if (launchApps.contains(enterInfo.targetName)) {
                            OplusStatistics.onDeviceEventSceneTrigger(BaseApplication.getAppContext(), enterInfo.targetName, "app_launch");
                        }
                    }

                    @Override
                    public void onAppExit(OplusAppExitInfo exitInfo) {
                        if (exitApps.contains(exitInfo.targetName)) {
                            OplusStatistics.onDeviceEventSceneTrigger(BaseApplication.getAppContext(), exitInfo.targetName, "app_exit");
                        }
                    }
                });
    }

    private static List<String> split(String apps) {
        // "a,b" gives [a, b], while null or "" gives an empty list. Entries are not trimmed, so
        // "a, b" yields " b", which never matches a package name.
        return TextUtils.isEmpty(apps) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(apps.split(",")));
    }
}
