package com.heytap.nearx.tangramconfig.datasource.task

import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import java.io.File
import java.io.InputStream
import okio.buffer
import okio.source

/**
 * A config shipped with the app: verified and written to its temp_config file, unless the same or
 * a newer version is stored already.
 *
 * @param newTrace gives the trace of a config id
 */
internal class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val inputStream: InputStream,
    private val publicKey: String,
    private val newTrace: (String) -> ConfigTrace
) : ConfigProcessor<InputStream, SourceDownRet> {
    private var configId = ""

    override fun configId(): String = configId

    override fun process(): SourceDownRet {
        val source = inputStream.source().buffer().readSigned(publicKey) ?: return SourceDownRet(false, "", null)
        configId = source.configId
        val trace = newTrace(configId)
        trace.configType = source.type
        val storedVersion = dirConfig.configVersion(configId)
        val storedPath = dirConfig.filePath(configId, storedVersion, source.type)
        if (storedVersion >= source.version && File(storedPath).exists()) {
            trace.configVersion = storedVersion
            trace.configPath = storedPath
            return SourceDownRet(false, "", null)
        }
        trace.configVersion = source.version
        return SourceDownRet(true, source.writeTemp(dirConfig), ConfigData(configId, source.type, source.version))
    }

    fun execute(): SourceDownRet = TaskCall(this).execute()
}
