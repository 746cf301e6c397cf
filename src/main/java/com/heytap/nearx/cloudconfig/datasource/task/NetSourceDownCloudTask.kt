/*
 * Downloads a config package for an UpdateConfigItem over HTTP, checks its header signature and
 * stores the payload as a temp_config file. process runs downloadFile, which writes the raw
 * response body to a temp_file path. It then runs verifyFile, which parses the package header,
 * verifies the payload against publicKey, writes the payload out and deletes the downloaded file.
 * The result carries the validity flag, the temp_config path or null, and ConfigData built from
 * the item. Download and verification errors are recorded on the optional TaskStat rather than
 * thrown.
 */
package com.heytap.nearx.cloudconfig.datasource.task

import cloudconfig.internal.ConfigProcessor
import cloudconfig.internal.ResultCallback
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.fileSink
import com.heytap.nearx.cloudconfig.bean.fileSource
import com.heytap.nearx.cloudconfig.bean.toBufferedSink
import com.heytap.nearx.cloudconfig.bean.toBufferedSource
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.ICloudHttpClient
import security.SignatureUtils
import java.io.File

/**
 * 从下载地址取 source 并写入临时文件
 *
 */
class NetSourceDownCloudTask(
    private val dirConfig: DirConfig,
    private val client: ICloudHttpClient,
    private val stat: TaskStat? = null,
    private val configItem: UpdateConfigItem,
    private val publicKey: String = "",
    private val timeout: Int = 30 * 1000
) : ConfigProcessor<UpdateConfigItem, SourceDownRet> {

    private val logic by lazy { object : TaskCall<UpdateConfigItem, SourceDownRet>(this) {} }

    /**
     * A null config_code becomes the string "null" here.
     */
    override fun configId(): String = configItem.config_code.toString()

    override fun process(): SourceDownRet {
        val file = downloadFile()
        // A failed download passes null, which gives (false, null).
        val (newValid, newPath) = verifyFile(file)
        return SourceDownRet(
            newValid, newPath,
            ConfigData(configItem.config_code!!, configItem.type!!, configItem.version!!)
        )
    }

    private fun verifyFile(file: String?): Pair<Boolean, String?> {
        file?.apply {
            // Assigned only once the reader is open, so the catch block closes it only when it
            // exists.
            var closeSource: (() -> Unit)? = null
            try {
                // Step codes set by this class are 0 for download, STEP_READ for parsing and -101
                // for a signature mismatch.
                stat?.setStep(STEP_READ)
                val readSource = File(this).fileSource().toBufferedSource()
                closeSource = { readSource.close() }
                val srcdbMagic = readSource.readShort()
                val srcdbVersion = readSource.readShort()
                val block1Len = readSource.readInt()
                val configLen = readSource.readShort()
                val configId = readSource.readByteArray(configLen.toLong())
                val configVersion = readSource.readInt()
                val configType = readSource.readByte()
                // Same layout as the local package: for example, a block length of 120 with a
                // 6-byte id leaves 120-2-6-5 = 107 signature bytes.
                val configSign = readSource.readByteArray((block1Len - 2 - configLen - 5).toLong())
                val configDbRaw = readSource.readByteArray()
                readSource.close()
                if (SignatureUtils.SignatureVerifier.verify(configDbRaw, configSign, publicKey)) {
                    // The path uses configId() and the version read from the header, not the
                    // item's version.
                    val destFilePath = dirConfig.configFilePath(
                        this@NetSourceDownCloudTask.configId(), configVersion, fileName = "temp_config"
                    )
                    val sink = File(destFilePath).fileSink().toBufferedSink()
                    sink.write(configDbRaw)
                    sink.flush()
                    sink.close()
                    // The downloaded file is removed only after the payload is persisted; on a
                    // mismatch or an error it stays on disk.
                    File(this@apply).delete()
                    return true to destFilePath
                } else {
                    stat?.setStep(-101)
                    stat?.recordError(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
                }
            } catch (t: Throwable) {
                // runCatching keeps a failure while closing from replacing the original error.
                runCatching { closeSource?.invoke() }
                stat?.recordError(t)
            }
        }
        return false to null
    }

    // 下载的 Config 是原始数据源，此方法不会解压，后续流程须知
    private fun downloadFile(): String? {
        try {
            // A null url returns null without setting any step.
            if (configItem.url != null) {
                stat?.setStep(0)
                val request = HttpRequest.HttpRequestBuilder()
                    .url(configItem.url!!)
                    .timeout(10000, if (timeout > 30 * 1000) 30 * 1000 else timeout, -1)
                    .build()
                val response = client.sendRequest(request)
                // A non-success response returns null with no error recorded.
                if (response.isSuccess()) {
                    val filePath = dirConfig.configFilePath(
                        configItem.config_code!!,
                        configItem.version!!, fileName = "temp_file"
                    )
                    val sink = File(filePath).fileSink().toBufferedSink()
                    // A null body leaves an empty file whose path is still returned; verifyFile
                    // then fails reading the header and records that error.
                    response.body()?.apply {
                        sink.write(this)
                    }
                    sink.flush()
                    sink.close()
                    return filePath
                }
            }
        } catch (t: Throwable) {
            stat?.recordError(t)
        }
        return null
    }

    fun enqueue(callback: ResultCallback<SourceDownRet>) {
        logic.enqueue(callback)
    }

    fun execute(): SourceDownRet {
        return logic.execute()
    }

    companion object {

        const val STEP_READ = 1
        const val STEP_DOWNLOAD = 2
        const val STEP_WRITE = 4
    }
}
