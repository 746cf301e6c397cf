/*
 * Turns a downloaded gzip config file into an SQLite database file, checks that it opens, and
 * reports success together with the database path. call() first runs prepareDatabaseFile, which
 * decompresses the gz into a path built from the config item's id, version and type and then
 * deletes the gz. It then hands that file to openAndVerify, which opens it read-only. The
 * isInitializing flag is shared by both steps: a first preparation sets it, and a completed open
 * clears it. runAsync submits the task to ThreadTaskManager and calls the callback on every result
 * state.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.oplus.nearx.cloudconfig.api.CloudApi
import com.oplus.nearx.cloudconfig.bean.ConfigFiles
import com.oplus.nearx.cloudconfig.bean.ConfigItem
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultCallback
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.ThreadTaskManager
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: CloudTaskData,
    //统计类
    private val stat: TaskStat? = null
) : Callable<Pair<Boolean, String>> {

    private val TAG = "DatabaseHandleCloudTask"

    //数据库 初始化中
    private val isInitializing = AtomicBoolean(false)
    /**
     * Read once from data, so the path and configName always use the same item.
     */
    private val configItem: ConfigItem? by lazy {
        data.configItem()
    }

    /**
     * With no item, the path is still built from an empty id, version -1 and type 0.
     */
    private fun databaseFilePath(): String {
        return CloudApi.databasePath(
            dirConfig,
            configItem?.configId() ?: "",
            configItem?.version() ?: -1,
            configItem?.configType() ?: 0
        )
    }

    private fun prepareDatabaseFile(inData: CloudTaskData): File? {
        // Without a gz there is nothing to build, so call() reports false.
        if (!inData.hasFile()) { //不存在 gz文件
            return null
        }
        stat?.recordStage(2)
        // compareAndSet fails only while the flag is already set. If that happens and the database
        // already exists, the leftover gz is removed and the existing database is reused instead
        // of rewritten. Otherwise the flag is now set and decompression follows.
        if (!isInitializing.compareAndSet(false, true) && File(databaseFilePath()).exists()) {//数据库存在 且不是初始化阶段
            //删除gz
            val gzFile = File(inData.filePath() ?: "")
            if (gzFile.exists()) {
                gzFile.delete()
            }
            return File(databaseFilePath())//直接返回数据库地址
        }
        val dbFile = File(databaseFilePath())
        // Missing parent directories are created so fileOutput can create dbFile.
        dbFile.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        //gz 解压 生成 dbFile
        return try {
            val sink =
                ConfigFiles.sink(ConfigFiles.fileOutput(dbFile))
            // The nested finally blocks close source before sink, and close sink even if opening
            // source throws.
            try {
                val source =
                    ConfigFiles.gzipSource(ConfigFiles.fileSource(File(inData.filePath() ?: "")))
                try {
                    sink.writeAll(source)
                    sink.flush()
                } finally {
                    source.close()
                }
            } finally {
                sink.close()
            }
            //删除gz
            File(inData.filePath() ?: "").delete()
            dbFile
        } catch (e: Exception) {
            stat?.recordError(e)
            null
        }
    }

    private fun openAndVerify(file: File): Boolean {
        if (!file.exists()) return false
        stat?.recordStage(3)
        return try {//验证资源
            file.setWritable(true)
            val database = SQLiteDatabase.openDatabase(
                file.absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
            // Clearing the flag lets a later call decompress again. If openDatabase throws, the
            // flag stays set.
            isInitializing.set(false)
            return if (database.isOpen) {
                database.close()
                stat?.recordResult(4, databaseFilePath())
                true
            } else false
        } catch (e: SQLException) {
            stat?.recordError(e)
            false
        }
    }


    override fun call(): Pair<Boolean, String> {
        // A null file, from no gz or a failed decompression, yields false. The path is returned in
        // both cases.
        val success = prepareDatabaseFile(data)?.let { openAndVerify(it) } ?: false
        return Pair(success, databaseFilePath())
    }

    fun configName(): String {
        return configItem?.configId() ?: ""
    }

    fun runAsync(callback: () -> Unit) {
        // The callback takes no arguments, so the success flag and path from call() are not passed
        // to it. The false, 30 and SECONDS arguments go to submit as given.
        ThreadTaskManager.getInstance().submit(this, object : ResultCallback<Pair<Boolean, String>> {
            override fun onResult(
                status: ResultState?,
                result: Pair<Boolean, String>?,
                thread: Thread?,
                exception: Throwable?
            ) {
                when (status) {
                    ResultState.SUCCESS -> {
                        dirConfig.log(
                            "线程池执行任务成功,线程 : ${thread?.name}",
                            TAG,
                            exception
                        )
                        callback()
                    }
                    ResultState.FAIL -> {
                        dirConfig.log(
                            "线程池执行任务失败,线程 : ${thread?.name}",
                            TAG,
                            exception
                        )
                        callback()
                    }
                    else -> {
                        dirConfig.log(
                            "线程池执行任务异常,线程 : ${thread?.name}",
                            TAG,
                            exception
                        )
                        callback()
                    }
                }
            }
        }, false, 30, TimeUnit.SECONDS)
    }
}
