/*
 * Turns a config delivered inline in the update answer into a SourceDownRet. process
 * Base64-decodes the content, checks its signature with readSigned and, if it holds, writes the
 * payload to a temp file named by the item's config code. execute runs process through TaskCall,
 * so the dispatcher sees the config as running.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.util.Base64
import cloudconfig.internal.ConfigProcessor
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import okio.Buffer

/**
 * A config that came inline in the update check's answer: its content, the Base64 of the signed
 * source, is verified and its payload written to the temp_config file.
 */
internal class ContentHandleCloudTask(
    private val dirConfig: DirConfig,
    private val stat: TaskStat?,
    private val configItem: UpdateConfigItem,
    private val publicKey: String
) : ConfigProcessor<UpdateConfigItem, SourceDownRet> {

    override fun configId(): String = configItem.config_code.toString()

    override fun process(): SourceDownRet {
        var path: String? = null
        try {
            stat?.setTaskStep(1)
            // Content that isn't valid Base64, or a header cut short, throws into the catch with
            // path still null.
            val source = Buffer().write(Base64.decode(configItem.content, Base64.DEFAULT)).readSigned(publicKey)
            if (source != null) {
                path = source.writeTemp(dirConfig, configId())
            } else {
                stat?.setTaskStep(-101)
                stat?.onException(IllegalArgumentException("config content signature check failed"))
            }
        } catch (t: Throwable) {
            stat?.onException(t)
        }
        // Valid only when a temp path was written; the !! throw if the item lacks code, type or
        // version.
        return SourceDownRet(path != null, path, ConfigData(configItem.config_code!!, configItem.type!!, configItem.version!!))
    }

    fun execute(): SourceDownRet = TaskCall(this).execute()
}
