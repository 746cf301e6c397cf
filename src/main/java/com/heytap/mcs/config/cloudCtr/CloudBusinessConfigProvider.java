/*
 * Declares one observe method under config code "business_config". Callers pass a
 * CloudBusinessConfigBean marked @Default and get back an Observable typed to that bean.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

/**
 * 获取云控配置中心的配置
 */
@Config(configCode = "business_config", type = 1)
public interface CloudBusinessConfigProvider {
    @Key(nonull = true)
    Observable<CloudBusinessConfigBean> observe(@Default CloudBusinessConfigBean config);
}
