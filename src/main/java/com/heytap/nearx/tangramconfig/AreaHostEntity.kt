package com.heytap.nearx.tangramconfig

/**
 * One entry of the area host config: the update host serving a country or area. state tells how
 * it was found (DynamicAreaHost.STATE_MATCHED from the config, STATE_SPLICE spliced from the area).
 */
data class AreaHostEntity @JvmOverloads constructor(
    val countryCode: String? = null,
    val host: String? = null,
    val area: String = "",
    val tag: String = "",
    var state: Int = DynamicAreaHost.STATE_UNMATCHED
)
