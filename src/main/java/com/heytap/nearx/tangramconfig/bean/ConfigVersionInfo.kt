package com.heytap.nearx.tangramconfig.bean

/**
 * The versions of one config: its own, the highest the server offered, and the product's.
 */
data class ConfigVersionInfo(
    val configCode: String,
    val configType: Int,
    val configVersion: Int,
    val configMaxVersion: Int,
    val productVersion: Int
)
