package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * One row of the area host config: the update host serving a country or area. state tells how
 * it was found (DynamicAreaHost.STATE_MATCHED from the config, STATE_SPLICE spliced from the area).
 */
data class AreaHostEntity @JvmOverloads constructor(
    @field:FieldIndex(index = 1) val countryCode: String? = null,
    @field:FieldIndex(index = 2) val host: String? = null,
    @field:FieldIndex(index = 3) val area: String = "",
    @field:FieldIndex(index = 4) val tag: String = "",
    var state: Int = DynamicAreaHost.STATE_UNMATCHED
)
