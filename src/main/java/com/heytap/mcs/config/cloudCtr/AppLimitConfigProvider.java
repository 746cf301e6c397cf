/*
 * Declares one observe method under config code "pushmcs100". The caller passes a
 * CloudAppLimitConfigBean marked @Default and gets back an Observable of that type.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "pushmcs100", type = 1)
public interface AppLimitConfigProvider {
    @Key(nonull = true)
    Observable<CloudAppLimitConfigBean> observe(@Default CloudAppLimitConfigBean config);
}
