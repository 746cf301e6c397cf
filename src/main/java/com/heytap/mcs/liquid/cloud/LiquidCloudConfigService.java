/*
 * Declares the tangram config interface for the "fluid_cloud_config" code. observeConfig emits
 * LiquidCloudConfigBean values, and its bean argument is marked as the default.
 */
package com.heytap.mcs.liquid.cloud;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;

@Config(configCode = "fluid_cloud_config", type = 1)
public interface LiquidCloudConfigService {
    @Key(nonull = true)
    Observable<LiquidCloudConfigBean> observeConfig(@Default LiquidCloudConfigBean configBean);
}
