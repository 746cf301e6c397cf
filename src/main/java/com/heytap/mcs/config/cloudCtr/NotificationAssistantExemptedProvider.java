/*
 * Declares one observe method under config code "notification_assistant_exempted", matching
 * CloudNotificationAssistantExemptedBean.CLOUD_CONFIG_CODE. Callers pass a default bean and
 * receive an Observable of it.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "notification_assistant_exempted", type = 1)
public interface NotificationAssistantExemptedProvider {
    @Key(nonull = true)
    Observable<CloudNotificationAssistantExemptedBean> observe(@Default CloudNotificationAssistantExemptedBean config);
}
