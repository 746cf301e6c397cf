/*
 * Declares one observe method under config code "app_permission_popup", the same string as
 * CloudNotifiAppBean.CLOUD_CONFIG_CODE. The caller passes that bean as @Default and gets back an
 * Observable of it.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "app_permission_popup", type = 1)
public interface AppPermissionPopupProvider {
    @Key(nonull = true)
    Observable<CloudNotifiAppBean> observe(@Default CloudNotifiAppBean config);
}
