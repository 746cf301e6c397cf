/*
 * Holds a config's id, type and version, and only the version can be reassigned.
 */
package com.heytap.nearx.cloudconfig.bean

data class ConfigData2(
    val configId: String,
    val configType: Int = 0,
    var configVersion: Int = 0
) {
    override fun toString(): String =
        "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
}
