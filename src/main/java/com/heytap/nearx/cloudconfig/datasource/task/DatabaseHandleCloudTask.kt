/*
 * Turns a downloaded, gzip-compressed temp file into the persistent database file for one config
 * item, then reports whether SQLite can open it, paired with the target path. process calls
 * prepareFile, which decompresses the temp file into filePath and deletes the temp file, and then
 * checkDatabase, which opens the result read-only. The running flag is set when a prepare starts
 * and cleared once the database opens. A call that finds the flag already set and the target
 * present reuses that file. enqueue and execute hand the work to a TaskCall wrapper around this
 * processor.
 */
package com.heytap.nearx.cloudconfig.datasource.task

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import cloudconfig.internal.ConfigProcessor
import cloudconfig.internal.ResultCallback
import com.heytap.nearx.cloudconfig.bean.fileSink
import com.heytap.nearx.cloudconfig.bean.fileSource
import com.heytap.nearx.cloudconfig.bean.toBufferedSink
import com.heytap.nearx.cloudconfig.bean.toGzipSource
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import com.heytap.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 数据库文件处理任务
 *
 *
 * 1.获取临时数据库源文件（gzip 压缩）
 * 2.解压并拷贝到数据库持久文件路径（其他任务处理中且文件已存在则直接使用）
 * 3.检查数据库能否打开，可以则认为文件有效
 *
 */
internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat? = null
) : ConfigProcessor<SourceDownRet, Pair<Boolean, String>> {

    /**
     * Set by compareAndSet in prepareFile and cleared in checkDatabase only after openDatabase
     * returns, so a failed decompression or a failed open leaves it true.
     */
    private val running = AtomicBoolean(false)

    private val configItem by lazy { data.updateConfig }

    private val logic by lazy { object : TaskCall<SourceDownRet, Pair<Boolean, String>>(this) {} }

    /**
     * Recomputed on every access from configItem, and throws if the download result carries no
     * update config.
     */
    private val filePath
        get() = dirConfig.configFilePath(
            configItem!!.configId,
            configItem!!.configVersion,
            configItem!!.configType
        )

    override fun configId() = configItem!!.configId

    /**
     * An invalid download yields (false, path) without touching the disk, so the path in the
     * result is the computed target even on failure.
     */
    override fun process(): Pair<Boolean, String> {
        val dbFile = prepareFile(data)
        return (if (dbFile != null) {
            checkDatabase(dbFile)
        } else false) to filePath
    }

    private fun prepareFile(item: SourceDownRet): File? {
        if (!item.isDataValid) {
            return null
        }
        // Step numbers used here are 2 for decompression, 3 for the open check and 4 with the path
        // on success.
        stat?.setStep(2)
        // 已有任务在处理且目标文件已存在时直接使用
        val notRunning = running.compareAndSet(false, true)
        val destFile = File(filePath)
        if (!notRunning && destFile.exists()) {
            File(item.tempConfigFile!!).apply {
                if (exists()) this.delete()
            }
            return destFile
        }
        // Parent directories must exist before fileSink can create the target.
        destFile.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        // The nested finally blocks close the gzip source and then the sink even if writeAll
        // throws. The temp file is deleted only after a full copy, and any throwable is recorded
        // and turned into null, which makes process report false.
        try {
            val sink = destFile.fileSink().toBufferedSink()
            try {
                File(item.tempConfigFile!!).fileSource().toGzipSource().let {
                    try {
                        sink.writeAll(it)
                        sink.flush()
                    } finally {
                        it.close()
                    }
                }
            } finally {
                sink.close()
            }
            File(item.tempConfigFile!!).delete()
        } catch (e: Throwable) {
            stat?.recordError(e)
            return null
        }
        return destFile
    }

    private fun checkDatabase(dbFile: File): Boolean {
        if (!dbFile.exists()) {
            return false
        }
        stat?.setStep(3)
        try {
            dbFile.setWritable(true)
            val sqLiteDatabase =
                SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
            // The flag is reset only after the open call itself succeeds.
            running.set(false)
            // The handle is closed at once; only whether the file opens is tested.
            if (sqLiteDatabase.isOpen) {
                sqLiteDatabase.close()
                stat?.setStep(4, filePath)
                return true
            }
        } catch (e: SQLException) {
            stat?.recordError(e)
            return false
        }
        return false
    }

    fun enqueue(callback: ResultCallback<Pair<Boolean, String>>) {
        logic.enqueue(callback)
    }

    fun execute(): Pair<Boolean, String> {
        return logic.execute()
    }
}
