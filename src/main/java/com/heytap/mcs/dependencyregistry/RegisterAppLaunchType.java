/*
 * Keys of AppLaunchObserverManager's entry map; each key owns one package list and one callback.
 */
package com.heytap.mcs.dependencyregistry;

public enum RegisterAppLaunchType {
    FIRST_LAUNCH_APP,
    DEVICE_EVENT_APP_SWITCH,
    NOTIFICATION_LAUNCH_APP_MONITOR,
    BADGE_COVERT,
    Liquid_LAUNCH_APP_MONITOR,
    NOTIFICATION_WHITE_LIST_LAUNCH_APP_MONITOR
}
