/*
 * Lays out and manages the on-disk storage of cloud configs for one product and process. Files
 * live under configDir/<condition>/files, and temp files under a temp sibling. Databases carry
 * databasePrefix, and a preferences store holds versions and enabled flags. tryUseCompatibleDirs
 * must run before anything reads conditionDires, which is lateinit; it may switch the condition
 * name, database prefix and preferences to the secondary (salt) identity. listLocalConfigs scans
 * files and databases, keeping the newest version per config id and deleting older copies.
 * cleanOtherConditions removes directories, databases and preference files of any other condition
 * name.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.content.Context
import app.device.AppLogger
import app.device.ProcessNameHelper
import app.device.hash
import cache.Logger2
import cloudconfig.internal.FilePathProvider
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.bean.ConfigData2
import com.heytap.nearx.cloudconfig.device.DeviceId
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal class DirConfig(
    private val context: Context,
    env: Env = Env.TEST,
    productId: String,
    configRootDir: String,
    val myDeviceId: DeviceId? = null,
    private val logger: Logger2? = null,
    val isDebug: Boolean,
    processName: String = "",
    val deviceSaltId: DeviceId? = null
) : FilePathProvider {

    companion object {

        private const val NEARX_PREFIX = "Nearx"
        private const val CONFIG_PREFIX = "CloudConfig@Nearx"
        private const val FILES_DIR_NAME = "files"
        private const val DATABASE_DIR_NAME = "database"
        private const val TEMP_DIR_NAME = "temp"

        private const val PRODUCT_VERSION_KEY = "ProductVersion"
        private const val CONDITIONS_DIMEN_KEY = "ConditionsDimen"
        private const val MMKV_DIR = "mmkv"
        private const val SHARED_PREFS_DIR = "shared_prefs"

        /**
         * Matches names such as "Nearx_abc-1@3": the Nearx_ prefix, an id of letters, digits,
         * underscores or hyphens, then @ and a numeric version.
         */
        private val CONFIG_NAME_PATTERN = "^Nearx_[A-Za-z0-9_-]+@\\d+\$".toRegex()
    }

    /**
     * @return Nearx<hash>格式的文件夹名
     */
    var primaryConditionName = NEARX_PREFIX + myDeviceId?.toString()?.hash()

    /**
     * As with the primary name, string concatenation turns a null id into the text "null", giving
     * "Nearxnull".
     */
    val secondaryConditionName = NEARX_PREFIX + deviceSaltId?.toString()?.hash()

    var state = -1

    /**
     * @return <productId>_<processName>_test
     */
    var productKey = "${productId}_${if (processName.isEmpty()) ProcessNameHelper.getProcessName(context) else processName}${if (env.isDebug) "_test" else ""}"

    /**
     * @return Nearx_<productKey>_<primaryConditionName>_
     */
    var databasePrefix = "Nearx_$productKey${'_' + primaryConditionName}" + '_'

    /**
     * @return CloudConfig@Nearx_<hash of productKey>_<primaryConditionName>
     */
    var sharedPrefsName = CONFIG_PREFIX + "_${productKey.hash()}_" + primaryConditionName
    /**
     * Holds versions, dimens and enabled flags; tryUseCompatibleDirs replaces it when it switches
     * to the secondary condition.
     */
    private var configPrefs = DirConfigSp(context, sharedPrefsName)

    val sharedPreferenceDir: File? by lazy {
        File(context.dataDir, SHARED_PREFS_DIR)
    }

    val productVersion: Int
        get() = configPrefs.getInt(PRODUCT_VERSION_KEY, 0)

    val conditionsDimen: Int
        get() = configPrefs.getInt(CONDITIONS_DIMEN_KEY, 0)

    fun isConfigEnabled(configId: String, configVersion: Int): Boolean {
        // The key joins id and version, e.g. "abc_3", so enabling one version says nothing about
        // another.
        return configPrefs.getBoolean("${configId}_$configVersion", false)
    }

    fun enableConfig(configId: String, version: Int) {
        configPrefs.putBoolean("${configId}_$version", true)
    }

    // 冷启动需要检测配置文件
    private var compatibleChecked = false

    /**
     * Runs its check only once per instance, and every call after the first returns true. The main
     * condition dir is kept when its files dir holds configs, and then false is returned.
     * Otherwise, if the secondary dir holds configs, the primary name, database prefix,
     * preferences name and store are rebuilt from the secondary name, and true is returned. If
     * neither holds configs, the main dir is used and false is returned.
     */
    fun tryUseCompatibleDirs(): Boolean {
        if (!compatibleChecked) {
            compatibleChecked = true
            this.log("needCompatibles need to do it firstly !")
            val separator = File.separator
            // 优先取主配置路径
            val mainFilesDir = File("${conditionDir}${separator}files")
            conditionDires = conditionDir
            // 兼容配置路径
            val compatibleFilesDir = File("${conditionDirs}${separator}files")

            // listFileConfigs also counts databases that match the current databasePrefix, so such
            // databases alone make the main path count as valid.
            if (!mainFilesDir.exists() || listFileConfigs(mainFilesDir).isEmpty()) {
                // 主配置路径无效，检测兼容配置路径
                conditionDires = conditionDirs
                if (compatibleFilesDir.exists() && listFileConfigs(compatibleFilesDir).isNotEmpty()) {
                    // 兼容配置路径有效，使用该路径作为基准路径
                    AppLogger.debug("DirConfig", "ready to use compatible config and direction !")
                    primaryConditionName = secondaryConditionName
                    conditionDires = conditionDirs
                    databasePrefix =
                        "Nearx_$productKey${'_' + primaryConditionName}" + '_'
                    sharedPrefsName = CONFIG_PREFIX + "_${productKey.hash()}_" + primaryConditionName
                    configPrefs = DirConfigSp(context, sharedPrefsName)
                    // 更改配置缓路径为兼容路径

                    return true
                }
                conditionDires = conditionDir
            } else {
                // 主配置路径有效，使用主配置路径
                conditionDires = conditionDir
                return false
            }
        } else {
            this.log("needCompatibles needn't do it again !")
            return true
        }
        return false
    }

    private fun log(msg: String, tag: String = "DirData") {
        logger?.log(tag, msg)
    }

    fun setConfigVersion(configId: String, configVersion: Int) {
        // Stores the version under the bare configId key; removeOldSource clears that same key.
        configPrefs.putInt(configId, configVersion)
    }

    fun setConditionsDimen(dimen: Int) {
        configPrefs.putInt(CONDITIONS_DIMEN_KEY, dimen)
    }

    fun setProductVersion(version: Int) {
        configPrefs.putInt(PRODUCT_VERSION_KEY, version)
        log("update product version. {$PRODUCT_VERSION_KEY -> $version}", "DataSource")
    }

    /**
     * Keeps one entry per config id, deleting the losing copy on disk. Example: the list holds abc
     * v1 and abc@3 is found, so the v1 source is deleted and v3 is inserted at index 0. The stale
     * v1 entry stays in the list, and distinctBy later keeps the first match, v3. If the found
     * version is equal or lower, the found file itself is deleted.
     */
    private fun collectDataSource(
        configType: Int,
        dataSource: MutableList<ConfigData2>,
        configFile: File
    ) {
        val (configId, configVersion) = parseConfigName(configType, configFile)
        dataSource.find { it.configId == configId }?.let { old ->
            if (old.configVersion < configVersion) {
                val file = File(filePath(configId, old.configVersion, configType))
                deleteSource(configType, file)
                log("delete old data source($configType): $file")
                dataSource.add(0, ConfigData2(configId, configType, configVersion))
            } else {
                log("delete old data source($configType): $old")
                deleteSource(configType, configFile)
            }
        } ?: dataSource.add(ConfigData2(configId, configType, configVersion))
    }

    fun listLocalConfigs(): List<ConfigData2> {
        val configDataSource = CopyOnWriteArrayList<ConfigData2>()
        // collect file configs
        fileConfigDir.listFiles(FileFilter { CONFIG_NAME_PATTERN.matches(it.name) })?.forEach { configFile ->
            log(">> local cached fileConfig is $configFile")
            if (configFile.isFile) {
                collectDataSource(2, configDataSource, configFile)
            } else {
                collectDataSource(3, configDataSource, configFile)
            }
        }
        // collect db configs
        context.databaseList().filter {
            // Only databases whose names start with the current databasePrefix and end in
            // @<digits> are treated as type 1 configs.
            it.matches("^$databasePrefix\\S+@\\d+\$".toRegex())
        }.forEach { db ->
            log(">> find local config database is [$db]")
            collectDataSource(1, configDataSource, File(db))
        }
        // distinctBy keeps the first entry per id; collectDataSource puts newer versions at the
        // front, so they win.
        return configDataSource.distinctBy { it.configId }
    }

    /**
     * Scans the given directory rather than the current fileConfigDir, which lets
     * tryUseCompatibleDirs probe both condition dirs before conditionDires is settled.
     */
    fun listFileConfigs(fileConfigDir: File): List<ConfigData2> {
        val configDataSource = CopyOnWriteArrayList<ConfigData2>()

        // collect file configs
        fileConfigDir.listFiles(FileFilter { CONFIG_NAME_PATTERN.matches(it.name) })?.forEach { configFile ->
            log(">> local cached fileConfig is $configFile")
            if (configFile.isFile) {
                collectDataSource(2, configDataSource, configFile)
            } else {
                collectDataSource(3, configDataSource, configFile)
            }
        }

        // collect db configs
        context.databaseList().filter {
            it.matches("^$databasePrefix\\S+@\\d+\$".toRegex())
        }.forEach { db ->
            log(">> find local config database is [$db]")
            collectDataSource(1, configDataSource, File(db))
        }
        return configDataSource.distinctBy { it.configId }
    }

    /**
     * Type 2 builds files/Nearx_<id>@<ver>, and type 1 the app database path named databasePrefix
     * + id@ver. Any other type gets a temp-dir path with a random UUID and endfix, so each call
     * yields a new name.
     */
    override fun filePath(
        configId: String,
        configVersion: Int,
        configType: Int,
        endfix: String
    ): String {
        var tmpFilePath: String? = null
        val configIdVer = "$configId@$configVersion"

        when (configType) {
            2 -> {
                val separator = File.separator
                tmpFilePath = "$fileConfigDir$separator${NEARX_PREFIX}_$configIdVer"
            }

            1 -> {
                val databaseFile = context.getDatabasePath("$databasePrefix$configIdVer")
                tmpFilePath = databaseFile.absolutePath
            }

            3 -> {
                val separator = File.separator
                tmpFilePath = "$fileConfigDir$separator$separator${NEARX_PREFIX}_$configIdVer"
            }

            else -> {
                val separator = File.separator
                tmpFilePath =
                    "${getTempDir()}$separator${NEARX_PREFIX}_${configIdVer}_${UUID.randomUUID()}_$endfix"
            }
        }
        return tmpFilePath!!
    }

    /**
     * Deletes every version of the config, not just one. For type 1 it deletes all databases named
     * prefix + id@<digits>; otherwise it deletes all siblings of configFile named Nearx_<id>@. It
     * then drops the stored version key.
     */
    fun removeOldSource(configId: String, configType: Int, configFile: File) {
        if (configType == 1) {
            context.databaseList().filter {
                it.matches("^$databasePrefix${configId}@\\d+\$".toRegex())
            }.forEach {
                context.deleteDatabase(it)
                log("delete old data source($configType): $it")
            }
        } else {
            configFile.parentFile?.listFiles(FileFilter { it.name.startsWith("${NEARX_PREFIX}_$configId@") })?.forEach { old ->
                old.delete()
                log("delete old data source($configType): $old")
            }
        }
        configPrefs.remove(configId)
    }

    /**
     * <configDir>/<conditionName>
     */
    lateinit var conditionDires: File

    /**
     * Deletes every entry in configDir that starts with Nearx but is not the current
     * primaryConditionName, including a secondary dir that tryUseCompatibleDirs did not adopt.
     */
    fun cleanOtherConditions() {
        val configFiles = configDir.listFiles()

        val deleteConfigs = mutableListOf<File>()
        // 保存主配置文件夹，删除其他不在使用的配置文件夹
        for (configFile in configFiles) {
            if (configFile.name.startsWith(NEARX_PREFIX) && configFile.name != primaryConditionName) {
                deleteConfigs.add(configFile)
            }
        }

        for (configFile in deleteConfigs) {
            log("delete other conditions file source: $configFile")
            deleteRecursively(configFile)
        }

        val databases = context.databaseList()
        val deleteDbs = mutableListOf<String>()
        for (db in databases) {
            // 符合如Nearx_<productKey>_<primaryName>_<moduleName>这样的namingRule，且非当前主配置文件的都删除
            if (db.matches("${NEARX_PREFIX}_${productKey}_\\S+@\\d+\$".toRegex()) && !db.matches("^$databasePrefix\\S+@\\d+\$".toRegex())) {
                deleteDbs.add(db)
            }
        }

        for (db in deleteDbs) {
            log("delete other conditions data source: $db")
            context.deleteDatabase(db)
        }
        // Release sharedPrefs of other conditions.
        configPrefs.getSharedPrefsDir()?.listFiles(object : FilenameFilter {
            override fun accept(dir: File?, name: String?): Boolean {
                return name?.startsWith(
                    "$CONFIG_PREFIX" + "_" + productKey.hash() + "_"
                ) == true && name != "${sharedPrefsName}.xml"
            }
        })?.forEach { sp ->
            log("delete other conditions sharedPreference: $sp")
            configPrefs.clearSharedPrefs(context, sp.nameWithoutExtension)
            sp.delete()
        }
    }

    /**
     * Clear SP
     * @param name sp's name
     */
    private fun clearSharedPreferences(name: String) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().let {
            it.clear()
            it.commit()
        }
    }

    private fun parseConfigName(configType: Int, configFile: File): Pair<String, Int> {
        val configName = configFile.name
        // Example: type 2 "Nearx_abc@3" skips 6 characters, leaving "abc@3", which gives ("abc",
        // 3). Type 1 names skip the whole databasePrefix instead. A version that is not a number
        // becomes 0.
        val dbPrefixLen = if (configType == 2 || configType == 3) "${NEARX_PREFIX}_".length else databasePrefix.length
        val parts = configName.substring(dbPrefixLen).split("@")
        return Pair(parts.first(), parts.last().toIntOrNull() ?: 0)
    }

    fun getConfigInt(configId: String, configVersion: Int = 0): Int {
        return configPrefs.getInt(configId, configVersion)
    }

    /**
     * Resolved once on first use: <configRootDir>/<productKey>, or the app's private
     * getDir(productKey) when no root is given or the directory cannot be created.
     */
    val configDir: File by lazy {
        if (configRootDir.isNotEmpty()) {
            File(configRootDir + File.separator + productKey).let {
                if (!it.exists() && !it.mkdirs()) {
                    log("create Dir[${it}] failed.., use Default Dir")
                    // default
                    context.getDir(productKey, Context.MODE_PRIVATE)
                } else it
            }
        } else {
            // default
            context.getDir(productKey, Context.MODE_PRIVATE)
        }
    }

    /**
     * Lazily created on first read, so its path reflects primaryConditionName at that moment only.
     */
    private val conditionDir: File by lazy {
        File("$configDir${File.separator}$primaryConditionName").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }
    }

    private val conditionDirs: File by lazy {
        File("$configDir${File.separator}$secondaryConditionName").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }
    }

    /**
     * @return <productKey>/<condition>/files
     */
    private val fileConfigDir: File
        get() = File("$conditionDires${File.separator}$FILES_DIR_NAME").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }

    /**
     * Lazy, so it is fixed to whichever conditionDires is set at first access, unlike getTempDir,
     * which recomputes each call.
     */
    val tempConfigDir: File by lazy {
        File("$conditionDires${File.separator}$TEMP_DIR_NAME").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * <productKey>/<condition>/temp
     */
    fun getTempDir(): File = File("$conditionDires${File.separator}$TEMP_DIR_NAME").also {
        if (!it.exists()) {
            it.mkdirs()
        }
    }

    /**
     * Databases are deleted by name through the context; other types are deleted as plain files or
     * directories.
     */
    private fun deleteSource(configType: Int, configFile: File) {
        if (configType == 1) {
            context.deleteDatabase(configFile.name)
        } else {
            configFile.delete()
        }
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty.
     */
    private fun deleteRecursively(f: File) {
        if (f.isDirectory) {
            val files = f.listFiles()
            if (files != null) {
                for (file in files)
                    deleteRecursively(file)
            }
        }
        f.delete()
    }
}
