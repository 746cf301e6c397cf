package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.bean.EntityQueryParams

/**
 * Answers the queries of one config from the data stored for it.
 */
interface EntityProvider<T> {
    fun hasInit(): Boolean

    fun onConfigChanged(configId: String, version: Int, moduleName: String)

    fun queryEntities(queryParams: EntityQueryParams): List<T>
}
