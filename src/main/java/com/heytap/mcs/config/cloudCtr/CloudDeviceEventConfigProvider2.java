/*
 * Binds config code device_event_config_2 to CloudDeviceEventConfigBean2, separate from the
 * device_event_config binding; observeConfig takes a default bean and returns an Observable of it.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "device_event_config_2", type = 1)
public interface CloudDeviceEventConfigProvider2 {
    @Key(nonull = true)
    Observable<CloudDeviceEventConfigBean2> observeConfig(@Default CloudDeviceEventConfigBean2 cloudDeviceEventConfigBean2);
}
