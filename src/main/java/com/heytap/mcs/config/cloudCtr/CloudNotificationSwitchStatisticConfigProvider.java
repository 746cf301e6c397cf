/*
 * Binds config code switch_report_config, taken from CloudNotificationSwitchStatisticConfigBean,
 * to that bean type: observeConfig takes a default bean and returns an Observable of it, with its
 * Key marked nonull.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = CloudNotificationSwitchStatisticConfigBean.CONFIG_CODE, type = 1)
public interface CloudNotificationSwitchStatisticConfigProvider {
    @Key(nonull = true)
    Observable<CloudNotificationSwitchStatisticConfigBean> observeConfig(@Default CloudNotificationSwitchStatisticConfigBean cloudDeviceEventConfigBean);
}
