/*
 * Watches launches of apps on a notification white list. When such an app starts and this app is
 * registered for notifications, the launch is sent to the message service as "app_launch" and
 * recorded in LogStore. A single instance held by MonitorHolder loads the list at construction if
 * LogStore has one. registerLaunchObserver gives that list to AppLaunchObserverManager with a
 * listener whose enter events are checked again against LogStore. reload reads the list again and
 * registers again.
 */
package app.whitelist;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;
import com.heytap.mcs.deviceevent.observer.AppLaunchObserverManager;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;

import app.notifications.NotificationSettingsProvider;
import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;
import service.api.AppEventListener;
import notifystate.LogStore;

import java.util.List;

/**
 * 消息通知白名单应用启动监听器
 *
 */
public class NotificationWhiteListMonitor {

    public static final String TAG = "NotificationWhiteListAppMonitorManager";

    public final LogStore monitorHelper = new LogStore();
    /**
     * Stays null if LogStore had no list at construction, and that null is what
     * registerLaunchObserver passes unless reload has run.
     */
    public List<String> whiteList;


    public static NotificationWhiteListMonitor getInstance() {
        return MonitorHolder.getInstance();
    }

    public NotificationWhiteListMonitor() {
        if (monitorHelper.hasWhiteList()) {
            whiteList = monitorHelper.getWhiteList();
        }
    }

    public final void handleWhiteListApp(Context context, String packageName) {
        // If not registered, only a debug line is written; the service is not called and the
        // launch is not recorded.
        if (!NotificationSettingsProvider.isSelfRegistered(context)) {
            McsLog.debug("checkNotificationPermission--isNotificationAllEnable:false");
        } else {
            MessageServiceProvider.getMessageService().onPackageAction(packageName, "app_launch");
            monitorHelper.onWhiteListAppLaunched(packageName);
        }
    }


    public final void handleAppEnter(OplusAppEnterInfo info) {
        String packageName = info.targetName;
        // Membership is checked in LogStore, not in the cached whiteList field, and handling uses
        // the application context.
        if (monitorHelper.isInWhiteList(packageName)) {
            handleWhiteListApp(BaseApplication.getAppContext(), packageName);
        }
    }

    public void registerLaunchObserver() {
        AppLaunchObserverManager.getInstance().registerAppLaunch(
                RegisterAppLaunchType.NOTIFICATION_WHITE_LIST_LAUNCH_APP_MONITOR,
                whiteList,
                new AppEventListener() {

                    @Override
                    public void onAppEnter(OplusAppEnterInfo info) {
                        if (McsLog.isLogEnabled()) {
                            StringLogAppender.appendAndLog(new StringBuilder("NotificationWhiteListAppMonitorManager onAppLaunch targetName="),
                                    info.targetName, NotificationWhiteListMonitor.TAG);
                        }
                        NotificationWhiteListMonitor.this.handleAppEnter(info);
                    }

                    @Override
                    public void onAppExit(OplusAppExitInfo info) {
                        // Exit events are only logged.
                        if (McsLog.isLogEnabled()) {
                            StringLogAppender.appendAndLog(new StringBuilder("NotificationWhiteListAppMonitorManager onAppExit targetName="),
                                    info.targetName, NotificationWhiteListMonitor.TAG);
                        }
                    }
                });
    }

    public void reload() {
        whiteList = monitorHelper.getWhiteList();
        // Registers again under the same launch type with the newly read list.
        registerLaunchObserver();
    }

    public static class MonitorHolder {
        /**
         * Built when MonitorHolder is first initialized, which happens on the first getInstance
         * call.
         */
        public final static NotificationWhiteListMonitor INSTANCE = new NotificationWhiteListMonitor();
        public static NotificationWhiteListMonitor getInstance() {
            return INSTANCE;
        }
    }


}
