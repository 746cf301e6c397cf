/*
 * Declares one observe method under config code "app_launch_white_list". Callers pass a
 * CloudAppLaunchWhiteBean marked @Default and get back an Observable of that same bean type.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "app_launch_white_list", type = 1)
public interface AppLaunchWhiteProvider {
    @Key(nonull = true)
    Observable<CloudAppLaunchWhiteBean> observe(@Default CloudAppLaunchWhiteBean config);
}
