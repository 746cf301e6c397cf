/*
 * Reads a locally bundled config package from a stream and decides whether its version should be
 * installed. parse reads the header, then skips packages whose version is already enabled or which
 * are no newer than an existing latest file. Otherwise it verifies the signature, writes the
 * payload to a temp_config file and enables that version in dirConfig. process wraps the resulting
 * trace in a SourceDownRet, or returns an invalid result when parse yields null. currentConfigId
 * is filled during parsing, so configId returns an empty string until process has run.
 */
package com.heytap.nearx.cloudconfig.datasource.task

import cloudconfig.internal.ConfigProcessor
import cloudconfig.internal.ResultCallback
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.fileSink
import com.heytap.nearx.cloudconfig.bean.streamSource
import com.heytap.nearx.cloudconfig.bean.toBufferedSink
import com.heytap.nearx.cloudconfig.bean.toBufferedSource
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import security.SignatureUtils
import java.io.File
import java.io.InputStream

/**
 * 本地配置处理任务
 *
 * 读取配置文件头部信息，校验签名成功后写入临时文件并设置 version
 *
 *
 * @param newTrace (configId) -> ConfigTrace
 */
internal class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val inputStream: InputStream,
    private val publicKey: String = "",
    private val newTrace: ((String) -> ConfigTrace)
) : ConfigProcessor<InputStream, SourceDownRet> {

    private var currentConfigId: String = ""

    private val logic by lazy { object : TaskCall<InputStream, SourceDownRet>(this) {} }

    /**
     * A null trace gives an invalid result with an empty path and no config data.
     */
    override fun process(): SourceDownRet {
        val trace = parse(inputStream) ?: return SourceDownRet(false, "", null)
        return SourceDownRet(
            true,
            trace.filePath,
            ConfigData(trace.configId, trace.configType, trace.configVersion)
        )
    }

    private fun parse(input: InputStream): ConfigTrace? {
        try {
            val source = input.streamSource().toBufferedSource()
            // Header layout is a short magic, a short version, an int block length, a short id
            // length, the id bytes, an int config version, a type byte, the signature, and then
            // the payload.
            val magic = source.readShort()
            val version = source.readShort()
            val block1Len = source.readInt()
            val configLen = source.readShort().toInt()
            val configId = source.readByteArray(configLen.toLong())
            val configVersion = source.readInt()
            val configType = source.readByte().toInt()
            // The block length covers the 2-byte id length, the id, the 4-byte version and the
            // type byte, so the rest is signature; for example, a block length of 300 with a
            // 10-byte id leaves 300-2-10-5 = 283 signature bytes.
            val signature = source.readByteArray((block1Len - 2 - configLen - 5).toLong())
            // All remaining bytes are the payload.
            val rawData = source.readByteArray()
            source.close()
            currentConfigId = String(configId, Charsets.UTF_8)
            // A version already enabled is not reinstalled, and no trace is created.
            if (dirConfig.isConfigEnabled(currentConfigId, configVersion)) {
                input.close()
                return null
            }

            val latestVersion = dirConfig.getLatestVersion(currentConfigId)
            val latestFilePath = dirConfig.configFilePath(currentConfigId, latestVersion, configType)

            // If the stored latest version is at least as new and its file exists, a trace is
            // pointed at that file but null is still returned, so process reports invalid. For
            // example, with latest 5 and package 3, the trace records version 5 and its path.
            if (latestVersion >= configVersion && File(latestFilePath).exists()) {
                val trace = newTrace(currentConfigId)
                trace.configType = configType
                trace.configVersion = latestVersion
                trace.filePath = latestFilePath
                input.close()
                return null
            }
            // 对非最新版的数据包进行校验（最新版安装时已经校验，直接忽略节省性能）
            if (!SignatureUtils.SignatureVerifier.verify(rawData, signature, publicKey)) {
                input.close()
                return null
            }
            // The payload is written byte for byte, with no decompression, under the package's own
            // version and the temp_config name.
            val rawDataDestFilePath =
                dirConfig.configFilePath(currentConfigId, configVersion, fileName = "temp_config")
            val sink = File(rawDataDestFilePath).fileSink().toBufferedSink()
            sink.write(rawData)
            sink.flush()
            sink.close()

            val trace = newTrace(currentConfigId)
            trace.configType = configType
            trace.configVersion = configVersion
            trace.filePath = rawDataDestFilePath
            // Enabling here means a later parse of the same version stops at the isConfigEnabled
            // check.
            trace.dirConfig.enableConfig(trace.configId, configVersion)
            input.close()
            return trace
        } catch (e: Throwable) {
            e.printStackTrace()
            input.close()
        }
        return null
    }

    override fun configId(): String = currentConfigId

    fun enqueue(callback: ResultCallback<SourceDownRet>) {
        logic.enqueue(callback)
    }

    fun execute(): SourceDownRet {
        return logic.execute()
    }
}
