/*
 * Binds config code sys_permission_report_config to CloudSystemPermissionBean: observeConfig
 * accepts a default bean and returns an Observable of that type, with its Key marked nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "sys_permission_report_config", type = 1)
public interface CloudSystemPermissionConfigProvider {
    @Key(nonull = true)
    Observable<CloudSystemPermissionBean> observeConfig(@Default CloudSystemPermissionBean cloudSystemPermissionBean);
}
