/*
 * Keeps one cached connection config, loaded lazily from shared preferences and replaced by cloud
 * config pushes. setCloudConfigCtrl loads the stored copy and subscribes. Each valid push is then
 * cached and written back, while a stream error drops the cache and clears the stored key. Every
 * read path goes through loadEntity.
 */
package com.heytap.okhttp.extension.connection

import android.content.Context
import cache.Logger2
import com.heytap.common.util.SharedPreferenceUtil
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.extension.ExtensionConfig
import org.json.JSONObject

class ConnectionConfigLogic {
    private val logTag = "ConnectionConfigLogic"
    private val configKey = "connectionConfig"

    /**
     * Shared by the subscriber callbacks and every read path; null means nothing is loaded or the
     * last parse failed.
     */
    private var connectionEntity: ConnectionEntity? = null
    @Volatile
    private var configLoaded: Boolean = false

    fun setCloudConfigCtrl(
        cloudConfigCtrl: CloudConfigCtrl,
        heyConfig: ExtensionConfig?,
        logger: Logger2
    ) {
        // Checked once without the lock and again inside it, so only the first caller loads and
        // subscribes; volatile makes the flag visible across threads.
        if (configLoaded) return

        // Load the locally stored config once before listening for cloud updates
        synchronized(this) {
            if (configLoaded) return
            loadEntity(heyConfig)
            configLoaded = true
        }


        cloudConfigCtrl.create(ConnectionConfigSource::class.java)
            .connectionConfig
            .subscribe(
                {
                    try {
                        // Parsing before assigning means a malformed push throws into the catch
                        // below, and the previously cached entity is kept.
                        it.ipConnectTimes()
                        it.specifyHosts()
                        this.connectionEntity = it
                        heyConfig?.let { config -> persistEntity(config.context, it) }
                    } catch (e: Exception) {
                        logger.log(
                            logTag,
                            "ConnectionConfigLogic:setCloudConfigCtrl${e.message}"
                        )
                    }

                },
                {
                    this.connectionEntity = null
                    heyConfig?.let { config ->
                        SharedPreferenceUtil.clear(config.context, configKey)
                    }
                }
            )
    }

    fun getEntity(heyConfig: ExtensionConfig): ConnectionEntity? = loadEntity(heyConfig)

    fun getIpConnectTimes(key: String?, config: ExtensionConfig?): Int {

        // Gives 0 when no entity is available or the key is not tcp, quic or muti_race.
        return loadEntity(config)?.let { it.ipConnectTimes(key) } ?: 0
    }

    private fun loadEntity(heyConfig: ExtensionConfig?): ConnectionEntity? {
        // With no config or context there is nowhere to read from, so the cached value, possibly
        // null, is returned.
        if (heyConfig == null) return connectionEntity
        val context = heyConfig.context ?: return connectionEntity
        if (null == connectionEntity) {
            val config: String? = SharedPreferenceUtil.getString(context, configKey, configKey, "")

            if (config.isNullOrEmpty()) {
                connectionEntity = null
                return null
            }

            try {
                connectionEntity = ConnectionEntity.json2Entry(
                    JSONObject(config!!)
                )
            } catch (e: Exception) {
                // A parse failure is only logged; the cache stays null, so the next call reads
                // preferences again.
                Logger2(heyConfig.logLevel).also { logger ->
                    heyConfig.logPrinter?.let { printer ->
                        logger.setPrinter(printer)
                    }
                }.log(logTag, "ConnectionConfigLogic:loadData${e.message}")
            }

            return connectionEntity
        }
        return connectionEntity
    }

    private fun persistEntity(context: Context?, entity: ConnectionEntity?) {
        if (context == null) return
        // Stores the toString JSON that json2Entry reads back; a null entity clears the key
        // instead.
        entity?.let {
            SharedPreferenceUtil
                .putString(context, configKey, configKey, it.toString())
        } ?: SharedPreferenceUtil
            .clear(context, configKey)
    }

}
