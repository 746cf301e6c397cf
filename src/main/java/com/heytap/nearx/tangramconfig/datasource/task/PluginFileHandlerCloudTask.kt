/*
 * The second step for a type 3 config. process unpacks the verified temp file, a gzip of a zip,
 * into the versioned plugin directory, then checks the files against the TapManifest found among
 * them. Any failure is reported to stat and returns false.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import app.crypto.Md5Util
import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import java.util.zip.ZipInputStream
import okio.GzipSource
import okio.buffer
import okio.source

/**
 * Stores a plugin config (type 3): its payload, a gzipped zip, is unpacked into the config's
 * directory, whose files must each have an MD5 that its TapManifest lists.
 */
internal class PluginFileHandlerCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat?
) : ConfigProcessor<SourceDownRet, Boolean> {
    private val config = data.updateConfig

    override fun configId(): String = config.configId

    override fun process(): Boolean {
        if (!data.isDataValid) return false
        val dir = File(dirConfig.filePath(config.configId, config.configVersion, 3))
        try {
            stat?.setTaskStep(2)
            // The directory is emptied first, so files from an earlier attempt at the same version
            // can't take part in the check.
            dir.deleteRecursively()
            dir.mkdirs()
            val temp = File(data.tempConfigFile)
            // Entries are flattened to their file names, so a/x and b/x both land on x and the
            // later entry wins.
            ZipInputStream(GzipSource(temp.source()).buffer().inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                    File(dir, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                }
            }
            temp.delete()
            stat?.setTaskStep(3)
            val manifest = File(dir, MANIFEST).takeIf { it.canRead() }?.let { TapManifest.ADAPTER.decode(it.readBytes()) }
            val md5List = manifest?.pluginList.orEmpty().map { it.md5 }
            // Every file except the manifest must hash to an MD5 that the manifest lists; listed
            // hashes with no matching file are not checked.
            val unlisted = dir.listFiles().orEmpty().filter { it.name != MANIFEST && Md5Util.md5Hex(it.readBytes()) !in md5List }
            // A missing, unreadable or empty manifest fails as well, since md5List is then empty.
            if (md5List.isEmpty() || unlisted.isNotEmpty()) {
                stat?.setTaskStep(-6)
                stat?.onException(IllegalStateException("plugin files $unlisted don't match TapManifest $manifest"))
                return false
            }
            stat?.setTaskStep(4, dir.absolutePath)
            return true
        } catch (t: Throwable) {
            stat?.onException(t)
        }
        return false
    }

    fun execute(): Boolean = TaskCall(this).execute()

    private companion object {
        const val MANIFEST = "TapManifest"
    }
}
