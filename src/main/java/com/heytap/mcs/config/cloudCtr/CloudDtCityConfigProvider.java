/*
 * Binds config code dt_city_config to CloudDtCityConfigBean: observeConfig accepts a default bean
 * and returns an Observable of that type, with its Key marked nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "dt_city_config", type = 1)
public interface CloudDtCityConfigProvider {
    @Key(nonull = true)
    Observable<CloudDtCityConfigBean> observeConfig(@Default CloudDtCityConfigBean cloudDtCityConfigBean);
}
