package com.heytap.nearx.tangramconfig.datasource

/**
 * One set of config keys being updated, and when its update started.
 */
data class ConfigKeys(val keys: List<String>) {
    val startTime = System.currentTimeMillis()

    fun equalList(list: List<String>): Boolean = keys == list
}
