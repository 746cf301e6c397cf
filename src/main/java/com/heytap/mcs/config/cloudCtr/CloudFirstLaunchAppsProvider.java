/*
 * Binds config code first_launch_monitor_apps to CloudFirstLaunchAppsBean: observeConfig accepts a
 * default bean and yields an Observable of that type, with its Key marked nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

/**
 *
 * @description: 首次启动app监控
 */

@Config(configCode = "first_launch_monitor_apps", type = 1)
public interface CloudFirstLaunchAppsProvider {
    @Key(nonull = true)
    Observable<CloudFirstLaunchAppsBean> observeConfig(@Default CloudFirstLaunchAppsBean cloudLaunchAppsConfigBean);
}
