/*
 * Declares one observe method under config code "message_deal_config", the same string as
 * MessageDealCloudConfigBean.CLOUD_CONFIG_CODE. The caller passes a default bean and gets an
 * Observable of that type.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "message_deal_config", type = 1)
public interface MessageDealConfigProvider {
    @Key(nonull = true)
    Observable<MessageDealCloudConfigBean> observe(@Default MessageDealCloudConfigBean config);
}
