/*
 * Declares one observe method under config code "push_launch_monitor_app_config". Callers pass a
 * CloudNotificationLaunchAppMonitorBean marked @Default and get back an Observable typed to that
 * bean.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "push_launch_monitor_app_config", type = 1)
public interface PushLaunchMonitorAppProvider {
    @Key(nonull = true)
    Observable<CloudNotificationLaunchAppMonitorBean> observe(@Default CloudNotificationLaunchAppMonitorBean config);
}
