/*
 * Decompresses a gzip plugin download into a directory keyed by plugin name and version, then
 * checks the MD5 of every extracted file against the list in that directory's TapManifest file.
 * call() runs unzipPlugin, then parseManifest, and calls clearInitializing only when the returned
 * manifest has plugins. Any failure gives an empty TapManifest rather than an exception. The
 * isInitializing flag is shared by unzipPlugin and clearInitializing and records that an
 * extraction has started but has not yet been validated. executeTask submits this task to
 * TaskExecutor and calls the caller's callback whatever the outcome.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.CloudFiles
import com.oplus.nearx.cloudconfig.bean.TapManifest
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.util.FileUtils
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.TaskCallback
import com.oplus.threadtask.TaskExecutor
import java.io.File
import java.io.FileFilter
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description: 解压缩，校验插件文件
 */
class PluginFileHandlerCloudTask(
        private val dirConfig: DirConfig,
        private val data: CloudTaskData,
        private val stat: TaskStat? = null
) : Callable<TapManifest> {

    private val tag: String = PluginFileHandlerCloudTask::class.java.simpleName

    /**
     * Set by the first unzip attempt and cleared only after a manifest with plugins passes
     * validation, so a failed validation leaves it set.
     */
    private val isInitializing = AtomicBoolean(false)

    private val configItem by lazy {
        data.configItem
    }

    /**
     * The temp path and pluginDirPath differ only in the "_plugin_temp" name suffix and the third
     * getPath argument (2 versus 3); a missing version becomes -1.
     */
    private val pluginTempPath: String
        get() {
            return dirConfig.getPath("${configItem?.name}_plugin_temp", configItem?.version
                    ?: -1, 2)
        }

    val pluginName: String
        get() = configItem?.name ?: ""

    private val pluginDirPath: String
        get() = dirConfig.getPath(configItem?.name
                ?: "", configItem?.version ?: -1, 3)


    /**
     * Returns an empty TapManifest in each of these cases: the directory is missing, there is no
     * readable non-empty manifest, it has no plugins, any plugin has no MD5, or any other file's
     * MD5 is not listed. Only the first file accepted by TapManifestFilter is decoded.
     */
    private fun parseManifest(dir: File): TapManifest {
        val md5List = CopyOnWriteArrayList<String>()
        if (dir.exists() && dir.isDirectory) {
            val manifestList = dir.listFiles(TapManifestFilter)
            val manifestFile = manifestList?.firstOrNull()
            val manifest = (if (manifestFile != null && manifestFile.canRead()) {
                val bytes = manifestFile.readBytes()
                if (bytes.isNotEmpty()) TapManifest.ADAPTER.decode(bytes) else null
            } else null) ?: TapManifest()
            val pluginList = manifest.plugins
            if (pluginList.isNullOrEmpty()) {
                return TapManifest()
            } else {
                for (pluginInfo in pluginList) {
                    if (pluginInfo.md5.isNullOrEmpty()) {
                        stat?.recordError(RuntimeException("TapManifest中" + pluginInfo.pluginName + "插件文件MD5值为空...请检查TapManifest文件!"))
                        return TapManifest()
                    }
                    md5List.add(pluginInfo.md5 ?: "")
                }
            }

            // 解压后校验MD5
            dir.listFiles()?.filter {
                it.name != "TapManifest"
            }?.forEach {
                val pluginMD5 = FileUtils.md5(it)
                if (!md5List.contains(pluginMD5)) {
                    stat?.recordStep(-6)
                    stat?.recordError(RuntimeException("${it.name}文件MD5值校验失败，${it.name} MD5：$pluginMD5 PluginInfo MD5：$md5List ...请检查插件文件！"))
                    return TapManifest()
                }
            }
            return manifest
        }
        return TapManifest()
    }

    /**
     * On an exception during the copy or move, the error is recorded and the plugin directory is
     * still returned, possibly empty, for parseManifest to reject.
     */
    private fun unzipPlugin(inData: CloudTaskData): File {
        val tempFile = File(pluginTempPath)
        val pluginFile = File(pluginDirPath)
        if (!pluginFile.exists()) {
            pluginFile.mkdirs()
        }
        if (inData.needsUnzip) {
            stat?.recordStep(2)
            // compareAndSet fails only when an earlier run set the flag and nothing cleared it. If
            // the temp file also exists, the download is deleted and the temp file is returned
            // instead of the plugin directory.
            if (!isInitializing.compareAndSet(false, true) && tempFile.exists()) {
                val dataFile = File(inData.filePath ?: "")
                if (dataFile.exists()) {
                    dataFile.delete()
                }
                return tempFile
            }
            try {
                // The nested finally blocks close the source before the sink, even when writeAll
                // throws.
                val sink = CloudFiles.buffer(CloudFiles.sink(tempFile))
                try {
                    val source = CloudFiles.gzip(CloudFiles.source(File(inData.filePath
                            ?: "")))
                    try {
                        sink.writeAll(source)
                        sink.flush()
                    } finally {
                        source.close()
                    }
                } finally {
                    sink.close()
                }
                // The compressed download is removed after decompression. The temp file is removed
                // only when moveFile reports success.
                File(inData.filePath ?: "").delete()
                if (FileUtils.moveFile(tempFile, pluginFile, stat)) {
                    tempFile.delete()
                }
            } catch (e: Exception) {
                stat?.recordError(e)
            }
        }
        return pluginFile
    }

    /**
     * Clearing the flag lets a later run extract again. Nothing happens when the file does not
     * exist.
     */
    private fun clearInitializing(file: File) {
        if (file.exists()) {
            stat?.recordStep(3)
            try {
                file.setWritable(true)
                isInitializing.set(false)
                if (file.canRead()) {
                    stat?.recordStep(4, file.absolutePath)
                }
            } catch (e: SQLException) {
                stat?.recordError(e)
            }
        }
    }


    override fun call(): TapManifest {
        val pluginFile = unzipPlugin(data)
        val manifest = parseManifest(pluginFile)
        if (manifest.plugins.isNotEmpty()) {
            clearInitializing(pluginFile)
        }
        return manifest
    }

    /**
     * The callback runs once for SUCCESS, for FAIL and for any other state; only the logged
     * message differs. The task is submitted with false, 30 and TimeUnit.SECONDS.
     */
    fun executeTask(callback: (() -> Unit)) {
        TaskExecutor.getInstance().execute(
                this,
                object : TaskCallback<TapManifest> {
                    override fun onResult(state: ResultState?, result: TapManifest?, thread: Thread?, error: Throwable?) {
                        when (state) {
                            ResultState.SUCCESS -> {
                                dirConfig.log("线程池执行任务成功,线程 : ${thread?.name
                                        ?: null}", tag = tag, error = error)
                                callback()
                            }
                            ResultState.FAIL -> {
                                dirConfig.log("线程池执行任务失败,线程 : ${thread?.name
                                        ?: null}", tag = tag, error = error)
                                callback()
                            }
                            else -> {
                                dirConfig.log("线程池执行任务异常,线程 : ${thread?.name
                                        ?: null}", tag = tag, error = error)
                                callback()
                            }
                        }
                    }
                },
                false,
                30,
                TimeUnit.SECONDS
        )
    }

    /**
     * Accepts only files named exactly "TapManifest", the same name the MD5 loop skips.
     */
    object TapManifestFilter : FileFilter {
        override fun accept(fileName: File): Boolean {
            return fileName.name == "TapManifest"
        }
    }
}
