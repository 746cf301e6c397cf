/*
 * Binds config code business_config_2 to SecondCloudBusinessConfigBean: observeConfig takes a
 * default bean and returns an Observable of that type, with its Key set nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "business_config_2", type = 1)
public interface SecondCloudBusinessConfigProvider {
    @Key(nonull = true)
    Observable<SecondCloudBusinessConfigBean> observeConfig(@Default SecondCloudBusinessConfigBean overgroundConfigBean);
}
