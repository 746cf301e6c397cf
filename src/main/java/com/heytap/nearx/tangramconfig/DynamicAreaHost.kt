/*
 * Serves as an area host: on attach it registers the country-code annotation parser and an
 * area-host adapter at index 0 on the controller, then attaches its inner host, whose URL it
 * reports as the update URL. The companion holds region property keys and state codes.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.impl.AreaHostAdapter
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler

class DynamicAreaHost : AreaHost {

    private val innerHost = CloudConfigInnerHost()

    override fun getConfigUpdateUrl(): String {
        return innerHost.configUpdateUrl
    }

    override fun onAttach(cloudConfig: TangramConfigCtrl) {
        cloudConfig.registerAnnotationParser(CountryCodeHandler.DEFAULT_PARSER)
        cloudConfig.appendEntityAdapter(
            0,
            AreaHostAdapter.FACTORY
        )
        // Runs last, once the parser and adapter are in place on the controller.
        innerHost.onAttach(cloudConfig)
    }

    companion object {
        // Lowercase vendor name spliced into the region property keys below.
        private val WHO_IS_YOUR_LOWER = byteArrayOf('o'.toByte(), 'p'.toByte(), 'p'.toByte(), 'o'.toByte())

        /**
         * Built when the companion loads, from the byte array above.
         */
        internal val USER_REGION: String = "persist.sys.${String(WHO_IS_YOUR_LOWER)}.region"
        internal val TRACK_REGION: String = "ro.${String(WHO_IS_YOUR_LOWER)}.regionmark"

        const val USER_OPPO_REGION = "persist.sys.oppo.region"
        const val USER_OPLUS_REGION = "persist.sys.oplus.region"
        const val USER_PI_REGION = "ro.oplus.pipeline.region"
        const val TRACK_OP_REGION = "ro.vendor.oplus.regionmark"
        const val TRACK_BOOT_REGION = "ro.boot.regionmark"

        const val STATE_SPLICE = 2
        const val STATE_MATCHED = 1
        const val STATE_UNMATCHED = 0

        const val TAG = "DynamicAreaHost"
    }
}
