package com.heytap.nearx.tangramconfig.api

/**
 * Rewrites a query before it runs, e.g. field names into the columns that hold them.
 */
interface QueryConverter<F, T> {
    fun convertQuery(value: F): T
}
