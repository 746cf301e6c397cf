package com.heytap.nearx.cloudconfig.impl

import cloudconfig.internal.WatchableProvider
import com.heytap.nearx.cloudconfig.bean.ConfigRequest
import com.heytap.nearx.cloudconfig.bean.ConfigTrace2
import com.heytap.nearx.cloudconfig.bean.ConfigTypes
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves TapManifest entries for one config code, read from the directory at the trace's file
 * path, or a fallback entry chosen by the trace status.
 */
internal class ManifestProvider(private val configTrace: ConfigTrace2) : WatchableProvider<TapManifest> {
    private val configCode = configTrace.configCode
    private var configFile: File = File(configTrace.filePath)
    private var fileListener: ((String, File) -> Unit)? = null

    private fun notifyFileListener() {
        fileListener?.invoke(configCode, configFile)
    }

    @Throws(IOException::class)
    override fun query(queryParams: ConfigRequest): List<TapManifest> {
        val pluginInfoList = CopyOnWriteArrayList<PluginInfo>()
        val attachMap = ConcurrentHashMap<String, String>()
        val manifestList = CopyOnWriteArrayList<TapManifest>()
        // A status with a fallback entry returns that entry alone, and the directory is not read.
        addFallbackManifest(manifestList)
        if (manifestList.isNotEmpty()) {
            return manifestList
        }

        // A missing path, or one that is not a directory, yields one default TapManifest instead
        // of an empty list.
        if (!configFile.exists() || !configFile.isDirectory) {
            return listOf(TapManifest())
        }
        val fileArray = configFile.listFiles()
        fileArray?.forEach { file ->
            if (file.name == "TapManifest") {
                val content = if (file.canRead()) file.readBytes() else ByteArray(0)
                if (content.isNotEmpty()) {
                    manifestList.add(TapManifest.ADAPTER.decode(content))
                }
            } else {
                attachMap[file.name] = file.absolutePath
            }
        }

        if (manifestList.isEmpty()) {
            return listOf(TapManifest())
        }
        manifestList[0].pluginList.forEachIndexed { _, pluginInfo ->
            val urlList = attachMap.filter {
                // Matching is by substring, so plugin "a" also matches a file named "ab.so".
                it.key.contains(pluginInfo.pluginName!!)
            }
            //取最后一个路径
            val realUrl = urlList.values.lastOrNull()
            // Each plugin gets the absolute path of its matched file as its url, or null if none matches.
            pluginInfoList.add(pluginInfo.copy(url = realUrl))
        }
        // artifactId, artifactVersion, pluginList, extInfo, issuccess, 0
        manifestList[0] = manifestList[0].copy(
                manifestList[0].artifactId,
                manifestList[0].artifactVersion,
                pluginInfoList,
                manifestList[0].extInfo,
                true,
                0
        )
        return manifestList
    }

    /**
     * 失败状态需要提供
     */
    fun addFallbackManifest(manifestList: MutableList<TapManifest>) {
        // arguments: artifactId, artifactVersion, pluginList, extInfo, issuccess, then an Int flag
        when (configTrace.status) {
            -8 -> {
                // Statuses other than -8, -3, -2 and -1 add nothing, so query goes on to read the
                // directory.
                manifestList.add(TapManifest(configCode,
                        configTrace.version,
                        emptyList(),
                        null,
                        false,
                        1
                ))

            }
            -3 -> {
                manifestList.add(TapManifest(configCode,
                        -2,
                        emptyList(),
                        null,
                        false,
                        1
                ))
            }
            -2 -> {
                // Status -3 stores version -2 with flag 1, and status -2 stores version -3 with
                // flag 2.
                manifestList.add(TapManifest(configCode,
                        -3,
                        emptyList(),
                        null,
                        false,
                        2
                ))

            }
            -1 -> {
                manifestList.add(TapManifest(configCode,
                        configTrace.version,
                        emptyList(),
                        null,
                        false,
                        1))
            }
        }
    }

    override fun onConfigChanged(configId: String, code: Int, moduleName: String) {
        // Re-reads the trace path, and only for this config code, so an event for another config
        // leaves the file untouched.
        val amendedFile = File(configTrace.filePath)
        if (configTrace.configCode == configId && amendedFile.exists()) {
            configFile = amendedFile
            notifyFileListener()
        }
    }

    override fun hasInit(): Boolean {
        // Counts as initialised once the file or directory exists.
        return configFile.exists()
    }

    fun setFileListener(listener: (String, File) -> Unit) {
        // Setting the same listener again does nothing; a new listener fires at once only for file
        // and directory config types.
        if (fileListener != listener) {
            fileListener = listener
            if (ConfigTypes.isFileType(configTrace.configType) || ConfigTypes.isDirType(
                            configTrace
                                    .configType)) {
                notifyFileListener()
            }
        }
    }
}
