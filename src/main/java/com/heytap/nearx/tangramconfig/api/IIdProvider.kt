package com.heytap.nearx.tangramconfig.api

/**
 * The device ids a controller sends with its update checks.
 */
interface IIdProvider {
    fun getDuid(): String?

    fun getGuid(): String?

    fun getImei(): String?

    fun getOuid(): String?
}
