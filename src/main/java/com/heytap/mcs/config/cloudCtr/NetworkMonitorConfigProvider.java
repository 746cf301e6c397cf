/*
 * Declares one observe method under config code "network_monitor_config". Callers pass a
 * CloudNetworkMonitorConfigBean marked @Default and get back an Observable of that bean type.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "network_monitor_config", type = 1)
public interface NetworkMonitorConfigProvider {
    @Key(nonull = true)
    Observable<CloudNetworkMonitorConfigBean> observe(@Default CloudNetworkMonitorConfigBean config);
}
