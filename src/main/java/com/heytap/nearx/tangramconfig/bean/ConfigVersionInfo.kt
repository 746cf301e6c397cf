package com.heytap.nearx.tangramconfig.bean

/**
 * The versions of one config: its own, the highest the server offered, and the product's; and why
 * its update failed, if it did.
 */
data class ConfigVersionInfo(
    val configCode: String,
    val configType: Int,
    val configVersion: Int,
    val configMaxVersion: Int,
    val productVersion: Int,
    val errorMessage: String = ""
) {
    constructor(updated: Boolean, errorMessage: String) : this("", -1, 0, 0, 0, errorMessage)
}
