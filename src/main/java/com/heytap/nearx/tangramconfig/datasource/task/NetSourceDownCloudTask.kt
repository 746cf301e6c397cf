/*
 * Fetches a config whose answer carries a url instead of inline content. process chains download,
 * which saves the response body at a temp_file path, and verify, which checks the signature and
 * replaces that file with the payload's temp_config file. A null from either gives an invalid
 * SourceDownRet. Errors go to stat, not to the caller.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.net.HttpRequest
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import okio.buffer
import okio.source

/**
 * Downloads a config's source from its url to the temp_file, verifies it and writes its payload to
 * the temp_config file. The read timeout is at most 30 s.
 */
internal class NetSourceDownCloudTask(
    private val dirConfig: DirConfig,
    private val client: ICloudHttpClient,
    private val stat: TaskStat?,
    private val configItem: UpdateConfigItem,
    private val publicKey: String,
    private val timeout: Int
) : ConfigProcessor<UpdateConfigItem, SourceDownRet> {

    override fun configId(): String = configItem.config_code.toString()

    override fun process(): SourceDownRet {
        val path = download()?.let { verify(it) }
        return SourceDownRet(path != null, path, ConfigData(configItem.config_code!!, configItem.type!!, configItem.version!!))
    }

    private fun download(): File? {
        try {
            val url = configItem.url ?: return null
            // The read timeout is capped: a timeout of 60000 ms becomes 30000, and one of 10000
            // stays.
            val response = client.sendRequest(HttpRequest(url, readTimeout = minOf(timeout, 30 * 1000)))
            if (response.isSuccess()) {
                return File(dirConfig.filePath(configId(), configItem.version!!, suffix = "temp_file")).apply {
                    // A success without a body writes an empty file, which verify then can't read;
                    // that throw reaches stat.
                    writeBytes(response.body ?: ByteArray(0))
                }
            }
        } catch (t: Throwable) {
            stat?.onException(t)
        }
        return null
    }

    private fun verify(file: File): String? {
        try {
            stat?.setTaskStep(1)
            val source = file.source().buffer().readSigned(publicKey)
            if (source != null) {
                // The downloaded file is deleted only after a good signature; on a failure it
                // stays at its temp_file path.
                file.delete()
                return source.writeTemp(dirConfig, configId())
            }
            stat?.setTaskStep(-101)
            stat?.onException(IllegalArgumentException("config file header signature check failed"))
        } catch (t: Throwable) {
            stat?.onException(t)
        }
        return null
    }

    fun execute(): SourceDownRet = TaskCall(this).execute()
}
