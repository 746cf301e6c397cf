/*
 * Keeps configUpdateUrl, empty until onAttach runs. In a debuggable controller it starts as the
 * test URL. The area host config, asked for with an empty country code and an empty default
 * entity, may then replace it each time the subscription delivers a row with a host.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.annotation.CountryCode
import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.anotation.Default
import com.heytap.nearx.tangramconfig.anotation.Key
import com.heytap.nearx.tangramconfig.observable.Observable

/**
 * The update URL behind DynamicAreaHost: the test environment's URL from TestEnv, then the host
 * that the area host config gives for the device's country.
 */
internal class CloudConfigInnerHost {

    /**
     * Volatile, so that a write from the subscription callback is seen by readers on any thread.
     */
    @Volatile
    var configUpdateUrl: String = ""
        private set

    fun onAttach(cloudConfig: TangramConfigCtrl) {
        if (cloudConfig.debuggable()) {
            configUpdateUrl = TestEnv.cloudConfigUrl()
        }
        cloudConfig.create(AreaHostService::class.java)
            .areaHost("", AreaHostEntity())
            .subscribe({ entity ->
                val host = entity.host
                // A row without a host, such as the empty default, leaves the URL as it was.
                if (!host.isNullOrEmpty()) {
                    configUpdateUrl = if (host.startsWith("http")) host else "https://$host"
                    cloudConfig.logger.info(DynamicAreaHost.TAG, "area host of ${entity.countryCode}: $configUpdateUrl")
                }
            })
    }

    @Config(configCode = AREA_HOST_CONFIG, type = 1)
    interface AreaHostService {
        @Key
        fun areaHost(
            @CountryCode(fieldName = "countryCode") countryCode: String,
            @Default defaultValue: AreaHostEntity
        ): Observable<AreaHostEntity>
    }

    companion object {
        const val AREA_HOST_CONFIG = "area_host"
    }
}
