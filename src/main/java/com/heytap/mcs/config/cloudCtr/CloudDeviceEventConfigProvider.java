/*
 * Binds config code device_event_config to CloudDeviceEventConfigBean: observeConfig takes a
 * default bean and returns an Observable of it, and the Key annotation sets nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "device_event_config", type = 1)
public interface CloudDeviceEventConfigProvider {
    @Key(nonull = true)
    Observable<CloudDeviceEventConfigBean> observeConfig(@Default CloudDeviceEventConfigBean cloudDeviceEventConfigBean);
}
