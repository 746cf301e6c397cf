/*
 * Sets up a controller by registering a country-code annotation parser and a call adapter factory
 * at index 0. It then hands host setup and the config-update URL to its own AreaHostResolver.
 */
package com.heytap.nearx.cloudconfig

import cloudconfig.internal.ConfigUpdateListener
import com.heytap.nearx.cloudconfig.impl.ConverterHolder
import com.heytap.nearx.cloudconfig.impl.CountryCodeHandler

class RegionAreaProvider : ConfigUpdateListener {

    companion object {
        private const val LOG_TAG = "DynamicAreaHost"
        const val VENDOR_REGION_MARK_PROP = "ro.vendor.oplus.regionmark"
        const val PIPELINE_REGION_PROP = "ro.oplus.pipeline.region"
        const val REGION_PROP = "persist.sys.oplus.region"

        const val VARIANT_ZERO = 0
        const val VARIANT_ONE = 1
        const val VARIANT_TWO = 2

        /**
         * Shared middle segment of both property keys below.
         */
        private val regionKeyBytes = byteArrayOf(0x6F, 0x70, 0x70, 0x6F)
        val persistSysRegionKey = "persist.sys." + String(regionKeyBytes, Charsets.UTF_8) + ".region"
        val roRegionMarkKey = "ro." + String(regionKeyBytes, Charsets.UTF_8) + ".regionmark"
    }

    /**
     * Created per provider, so cached region and host state is not shared between provider
     * instances.
     */
    private val areaHostResolver = AreaHostResolver()


    override fun bindCtrl(cloudConfig: CloudConfigCtrl) {
        cloudConfig.registerAnnotationParser(CountryCodeHandler.getDefaultCountryCode())
        cloudConfig.addCallAdapterFactory(0, ConverterHolder.factory())
        areaHostResolver.bindCtrl(cloudConfig)
    }

    /**
     * Returns the resolver's cached host, which stays empty until resolution succeeds.
     */
    override fun getConfigUpdateUrl(): String {
        return areaHostResolver.getConfigUpdateUrl()
    }

}
