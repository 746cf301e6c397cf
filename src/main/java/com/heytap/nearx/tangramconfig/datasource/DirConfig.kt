package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import java.io.File

/**
 * Where a product's configs are stored, and their versions: each config's own, the highest the
 * server offered, and the product's.
 */
class DirConfig(context: Context, productId: String) {
    private val dir = File(context.filesDir, "tangram_config_$productId")
    private val versions = context.getSharedPreferences("tangram_config_$productId", Context.MODE_PRIVATE)

    fun configFile(configCode: String): File = File(dir.apply { mkdirs() }, "$configCode.json")

    fun configVersion(configCode: String): Int = versions.getInt(configCode, -1)

    fun configMaxVersion(configCode: String): Int = versions.getInt("$configCode$MAX", configVersion(configCode))

    fun productVersion(): Int = versions.getInt(PRODUCT_VERSION, 0)

    fun updateConfigVersion(configCode: String, version: Int) {
        versions.edit().putInt(configCode, version)
            .putInt("$configCode$MAX", maxOf(version, configMaxVersion(configCode))).apply()
    }

    fun updateProductVersion(version: Int) {
        versions.edit().putInt(PRODUCT_VERSION, version).apply()
    }

    private companion object {
        const val PRODUCT_VERSION = "product_version"
        const val MAX = ".max"
    }
}
