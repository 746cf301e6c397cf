package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.bean.ConfigData
import java.io.File

/**
 * Where a product's configs are stored, and their versions: each config's own, the highest the
 * server offered, and the product's. A stored config is Nearx_<configId>@<version> in the folder
 * of its type: a database (1), a file (2) or a plugin directory (3). A version never stored is
 * Int.MIN_VALUE.
 */
class DirConfig(context: Context, productId: String) {
    private val dir = File(context.filesDir, "tangram_config_$productId")
    private val versions = context.getSharedPreferences("tangram_config_$productId", Context.MODE_PRIVATE)

    /**
     * The path of a config's version of the given type, or with a suffix the path of a temporary
     * file of it; its folder exists.
     */
    fun filePath(configId: String, version: Int, type: Int = 0, suffix: String = ""): String {
        val folder = File(dir, if (suffix.isEmpty()) "$type" else TEMP).apply { mkdirs() }
        return File(folder, "${PREFIX}_$configId@$version${if (suffix.isEmpty()) "" else "_$suffix"}").absolutePath
    }

    fun configVersion(configCode: String): Int = versions.getInt(configCode, Int.MIN_VALUE)

    fun configMaxVersion(configCode: String, default: Int = Int.MIN_VALUE): Int =
        versions.getInt("$configCode$MAX", default)

    fun productVersion(): Int = versions.getInt(PRODUCT_VERSION, 0)

    fun updateConfigVersion(configCode: String, version: Int) {
        versions.edit().putInt(configCode, version)
            .putInt("$configCode$MAX", maxOf(version, configMaxVersion(configCode))).apply()
    }

    fun updateConfigMaxVersion(configCode: String, version: Int) {
        versions.edit().putInt("$configCode$MAX", version).apply()
    }

    fun updateProductVersion(version: Int) {
        versions.edit().putInt(PRODUCT_VERSION, version).apply()
    }

    /** The dimension of the match conditions sent with each check. */
    fun dimen(): Int = versions.getInt(DIMEN, 0)

    fun updateDimen(dimen: Int) {
        versions.edit().putInt(DIMEN, dimen).apply()
    }

    /** How the last check ended: 1 a Wi-Fi-only config failed, 0 another failure, -1 success. */
    fun setNetWorkChangeState(state: Int) {
        versions.edit().putInt(NETWORK_CHANGE, state).apply()
    }

    fun getNetWorkChangeState(): Int = versions.getInt(NETWORK_CHANGE, -1)

    /** Whether a network change checks again; this program sets no such check. */
    fun getNetWorkChangeSettingState(): Boolean = false

    /** The server withdrew the config: its stored copy and versions go. */
    fun clearConfig(configId: String, type: Int, file: File) {
        file.deleteRecursively()
        versions.edit().remove(configId).remove("$configId$MAX").apply()
    }

    /** Configs are stored for the current conditions only; the older copies of each go. */
    fun clearOtherConditionsConfig() {
        validateLocalConfigs()
    }

    /**
     * The stored configs, the latest version of each; older copies are deleted.
     */
    fun validateLocalConfigs(): MutableList<ConfigData> {
        val configs = mutableListOf<ConfigData>()
        for (type in 1..3) {
            val files = File(dir, "$type").listFiles(if (type == 3) DirConfigFilter() else ConfigEntryFilter()).orEmpty()
            files.groupBy { it.name.substring(PREFIX.length + 1).substringBeforeLast('@') }.forEach { (configId, copies) ->
                val sorted = copies.sortedByDescending { it.name.substringAfterLast('@').toInt() }
                sorted.drop(1).forEach { it.deleteRecursively() }
                configs.add(ConfigData(configId, type, sorted[0].name.substringAfterLast('@').toInt()))
            }
        }
        return configs
    }

    fun clearSharePreferenceCache() {
        versions.edit().clear().apply()
    }

    companion object {
        private const val PREFIX = "Nearx"
        private const val TEMP = "temp"
        private const val PRODUCT_VERSION = "product_version"
        private const val MAX = ".max"
        private const val DIMEN = "dimen"
        private const val NETWORK_CHANGE = "network_change_state"
        private val NAME = Regex("^${PREFIX}_.+@\\d+$")

        /** A stored database or file config. */
        @JvmStatic
        fun isConfigEntryFile(file: File): Boolean = file.isFile && NAME.matches(file.name)

        /** A stored plugin config. */
        @JvmStatic
        fun isDirConfigFile(file: File): Boolean = file.isDirectory && NAME.matches(file.name)
    }
}
