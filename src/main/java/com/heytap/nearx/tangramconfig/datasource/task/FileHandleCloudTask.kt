/*
 * The second step for a type 2 config. process inflates the verified temp file to the versioned
 * file path with unpackTo and succeeds only if the result can be read, reporting steps 2 to 4 to
 * stat.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File

/**
 * Stores a file config (type 2): its gzipped payload is inflated to the config's file.
 */
internal class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat?
) : ConfigProcessor<SourceDownRet, Boolean> {
    private val config = data.updateConfig

    override fun configId(): String = config.configId

    override fun process(): Boolean {
        val path = dirConfig.filePath(config.configId, config.configVersion, 2)
        if (!data.unpackTo(path, stat)) return false
        stat?.setTaskStep(3)
        // An unreadable result returns false with no exception reported.
        if (!File(path).canRead()) return false
        stat?.setTaskStep(4, path)
        return true
    }

    fun execute(): Boolean = TaskCall(this).execute()
}
