/*
 * Turns the name of a failed system notification or app-switch call into a failure counter.
 * onEvent logs the name when logging is on, matches it against a fixed set of names, and
 * increments the matching counter key through RuntimeStatusConfigMMKVManager. The class holds no
 * instance state, so the shared instance from InstanceHolder and any directly constructed instance
 * behave the same. AppLaunchObserverManager.reportStatistic delivers names through the
 * StringEventListener interface that this class implements.
 */
package com.heytap.mcs.config.runtime;

import app.log.McsLog;
import app.notification.StringLogHelper;
import service.api.StringEventListener;

public class StatisticsFailureReporter implements StringEventListener {

    /**
     * Log tag passed as the last argument of StringLogHelper.logConcatenated in onEvent.
     */
    public static final String TAG ="o";

    /**
     * Holder for the shared instance. The JVM initializes this nested class once, on first access,
     * so the instance is built lazily and only once even under concurrent calls. It uses the int
     * constructor, whose argument has no effect.
     */
    public static class InstanceHolder {
        public final static StatisticsFailureReporter instance = new StatisticsFailureReporter(0);

        public static StatisticsFailureReporter getInstance() {
            return instance;
        }
    }
    /**
     * All three constructors have empty bodies; the marker and int arguments are accepted and
     * discarded.
     */
    public StatisticsFailureReporter(){

    }

    public StatisticsFailureReporter(RuntimeConfigMarker marker) {

    }

    public StatisticsFailureReporter(int i) {

    }

    /**
     * Locks the class on every call, although holder initialization already yields one shared
     * instance without the lock.
     */
    public static synchronized StatisticsFailureReporter getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * Unknown names match no case and there is no default branch, so nothing is counted for them.
     * A null name is still passed to the log call, and then the String switch throws
     * NullPointerException.
     */
    @Override
    public void onEvent(String moduleName) {
        if(McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("statisticSystemModuleInterfaceFailed: ", moduleName, TAG);
        }
        // Each recognized name maps to a counter key formed by appending _count; for example,
        // get_notification_manager_failed increments get_notification_manager_failed_count.
        switch (moduleName) {
            case "get_notification_manager_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_notification_manager_failed_count");
                break;
            case "get_notification_channels_for_package_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_notification_channels_for_package_failed_count");
                break;
            case "get_notification_channel_for_package_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_notification_channel_for_package_failed_count");
                break;
            case "query_notification_sub_switch_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("query_notification_sub_switch_failed_count");
                break;
            case "update_notification_sub_switch_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("update_notification_sub_switch_failed_count");
                break;
            case "get_context_user_id_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_context_user_id_failed_count");
                break;
            case "set_notifications_enabled_for_package_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("set_notifications_enabled_for_package_failed_count");
                break;
            case "start_activity_as_user_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("start_activity_as_user_failed_count");
                break;
            case "get_active_notifications_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_active_notifications_failed_count");
                break;
            case "update_notification_permission_flag_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("update_notification_permission_flag_failed_count");
                break;
            case "query_notification_permission_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("query_notification_permission_failed_count");
                break;
            case "query_notification_channel_switch_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("query_notification_channel_switch_failed_count");
                break;
            case "update_notification_permission_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("update_notification_permission_failed_count");
                break;
            case "ignore_multi_chose_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("ignore_multi_chose_failed_count");
                break;
            case "create_notification_channels_for_package_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("create_notification_channels_for_package_failed_count");
                break;
            case "get_multi_app_list_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("get_multi_app_list_failed_count");
                break;
            case "update_notification_channel_switch_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("update_notification_channel_switch_failed_count");
                break;
            case "enqueue_notification_with_tag_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("enqueue_notification_with_tag_failed_count");
                break;
            case "set_blockable_system_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("set_blockable_system_failed_count");
                break;
            case "cancel_notification_with_tag_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("cancel_notification_with_tag_failed_count");
                break;
            case "are_notifications_enabled_for_package_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("are_notifications_enabled_for_package_failed_count");
                break;
            // This key is not the name plus _count: app_switch_class_not_failed increments
            // app_switch_class_not_exits_failed_count. It is the name AppLaunchObserverManager
            // reports when its app-switch observer cannot be built or registered.
            case"app_switch_class_not_failed":
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("app_switch_class_not_exits_failed_count");
        }
    }
}
