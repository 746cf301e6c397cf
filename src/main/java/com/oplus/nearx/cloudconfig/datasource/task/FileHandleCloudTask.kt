/*
 * Turns a downloaded gzip archive into a config file at a path built from the config id, version
 * and the number 2, then records stats and returns that file's absolute path. call runs
 * decompress2 and then releaseConfigFile. An instance-level AtomicBoolean is set while
 * decompressing and cleared once the file is made writable. executeWithCallback runs the task on
 * ThreadTaskManager and invokes the caller's callback whatever the outcome.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.buffer
import com.oplus.nearx.cloudconfig.bean.gzip
import com.oplus.nearx.cloudconfig.bean.sink
import com.oplus.nearx.cloudconfig.bean.source
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultCallback
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.ThreadTaskManager
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: CloudTaskData,
    private val stat: TaskStat? = null
) : Callable<String> {

    /**
     * The configItem value may be null, in which case the path uses "" for the id and -1 for the
     * version.
     */
    private val configItem by lazy {
        data.configItem
    }
    private var isInitializing: AtomicBoolean = AtomicBoolean(false)
    private val tag = "FileHandleCloudTask"

    /**
     * Only writes when isDownloaded is true; otherwise it returns the target File object even if
     * that file does not exist.
     */
    private fun decompress2(inData: CloudTaskData): File {
        val file = File(
            dirConfig.configPath(
                configItem?.configId ?: "",
                configItem?.version ?: -1,
                2
            )
        )
        if (inData.isDownloaded) {
            stat?.recordStep(2)
            // compareAndSet succeeds only if the flag is false, and it then sets the flag to true,
            // so a second call on this instance before release takes the early-return branch when
            // the file exists.
            val isInit = isInitializing.compareAndSet(false, true)
            // Another task is already handling this config and the target file exists: drop the downloaded archive.
            if (!isInit && file.exists()) {
                val fileTmp = File(inData.tempFilePath ?: "")
                if (fileTmp.exists()) {
                    fileTmp.delete()
                }
                return file
            }
            // Any exception is recorded and swallowed, so the File is still returned; the temp
            // archive is kept if a failure happens before the delete.
            try {
                val fileWriter = file.sink().buffer()
                // The nested finally blocks close the reader and then the writer, even when
                // writeAll throws.
                try {
                    val fileReader = File(inData.tempFilePath ?: "").source().gzip()
                    try {
                        fileWriter.writeAll(fileReader)
                        fileWriter.flush()
                    } finally {
                        fileReader.close()
                    }
                } finally {
                    fileWriter.close()
                }
                val fileToDelete = File(inData.tempFilePath ?: "")
                fileToDelete.delete()
            } catch (e: Exception) {
                stat?.recordException(e)
            }
        }
        return file
    }

    /**
     * The flag is reset only when the file exists, so a missing file leaves isInitializing set for
     * this instance.
     */
    private fun releaseConfigFile(file: File) {
        if (file.exists()) {
            stat?.recordStep(3)
            try {
                file.setWritable(true)
                isInitializing.set(false)
                // The step-4 result carries the same path string that decompress2 built.
                if (file.canRead()) stat?.recordStepResult(
                    4,
                    dirConfig.configPath(
                        configItem?.configId ?: "",
                        configItem?.version ?: -1,
                        2
                    )
                )
            } catch (e: SQLException) {
                stat?.recordException(e)
            }
        }
    }

    /**
     * Exceptions other than SQLException thrown in releaseConfigFile propagate out of call.
     */
    override fun call(): String {
        val file = decompress2(data)
        releaseConfigFile(file)
        return file.absolutePath
    }

    fun getConfigName(): String {
        return configItem?.configId ?: ""
    }

    fun executeWithCallback(callback: () -> Unit) {
        ThreadTaskManager.getInstance().execute(
            this,
            object : ResultCallback<String?> {
                // Each branch logs its own message together with the thread name, then invokes
                // callback. Null and any unlisted state fall into else, so the callback fires
                // exactly once for every result, and the returned path s is ignored.
                override fun onResult(state: ResultState?, s: String?, t: Thread?, r: Throwable?) {
                    when (state) {
                        ResultState.SUCCESS -> {
                            dirConfig.log("线程池执行任务成功,线程 : ${t?.name}", tag, r)
                            callback()
                        }
                        ResultState.FAIL -> {
                            dirConfig.log("线程池执行任务失败,线程 : ${t?.name}", tag, r)
                            callback()
                        }
                        else -> {
                            dirConfig.log("线程池执行任务异常,线程 : ${t?.name}", tag, r)
                            callback()
                        }
                    }
                }
            }, false, 30, TimeUnit.SECONDS
        )
    }
}
