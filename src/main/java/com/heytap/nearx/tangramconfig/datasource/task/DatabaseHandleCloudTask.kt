/*
 * The second step for a type 1 config. After a source task has produced a verified temp file,
 * process inflates it to the versioned database path with unpackTo, then opens that file read-only
 * once, so a corrupt database fails here and not when it is used.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat

/**
 * Stores an entity config (type 1): its payload, a gzipped SQLite database, is inflated to the
 * config's database file, which must then open.
 */
internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat?
) : ConfigProcessor<SourceDownRet, Boolean> {
    private val config = data.updateConfig

    override fun configId(): String = config.configId

    override fun process(): Boolean {
        val path = dirConfig.filePath(config.configId, config.configVersion, 1)
        if (!data.unpackTo(path, stat)) return false
        try {
            stat?.setTaskStep(3)
            // Opening and closing at once is only a check; on an SQLException the inflated file
            // stays and false is returned.
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).close()
            stat?.setTaskStep(4, path)
            return true
        } catch (e: SQLException) {
            stat?.onException(e)
        }
        return false
    }

    fun execute(): Boolean = TaskCall(this).execute()
}
