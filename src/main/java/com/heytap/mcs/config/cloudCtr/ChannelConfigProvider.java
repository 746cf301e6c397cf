/*
 * Declares one observe method under config code "channel_config", matching
 * ChannelConfigBean.CLOUD_CONFIG_CODE. Callers pass a default bean and get an Observable of
 * ChannelConfigBean.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "channel_config", type = 1)
public interface ChannelConfigProvider {
    @Key(nonull = true)
    Observable<ChannelConfigBean> observe(@Default ChannelConfigBean config);
}
