/*
 * Keeps one state trace per config id and forwards the results of update checks to
 * DataSourceManager. onConfigBuild records the ids a service asks for, and checkingList reports
 * those whose trace is not yet stored. Hardcoded and cached loads fill traces at startup, and only
 * the cached load marks a config as stored. Later, the network callbacks move each trace to
 * updated or failed and report it to the manager through onResult or onFailure.
 */
package com.heytap.nearx.tangramconfig.impl

import cache.Logger2
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.STATE_LOCAL_EXIST
import com.heytap.nearx.tangramconfig.bean.STATE_NET_FAILED
import com.heytap.nearx.tangramconfig.bean.STATE_NET_UPDATED
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps one trace per config and moves it through the states of the config's update, and tells
 * the data source manager what was checked, stored or failed.
 */
internal class CloudConfigStateListener(
    private val manager: DataSourceManager,
    private val dirConfig: DirConfig,
    private val logger: Logger2
) : IConfigStateListener {
    /**
     * Traces are created on first mention by trace(), so any callback or checkingList call
     * registers the config.
     */
    private val traces = ConcurrentHashMap<String, ConfigTrace>()
    /**
     * Ids are kept in the order they were built; addAllAbsent keeps each id only once.
     */
    private val builtIds = CopyOnWriteArrayList<String>()

    /**
     * On a ConcurrentHashMap, getOrPut keeps whichever trace was stored first, so all callers
     * share one trace per id.
     */
    fun trace(configId: String): ConfigTrace = traces.getOrPut(configId) { ConfigTrace(configId) }

    /**
     * The configs asked for that are not stored yet.
     */
    fun checkingList(): List<String> = builtIds.filter { !trace(it).state.isExist() }

    fun onConfigBuild(configIds: List<String>) {
        // Building the same service again adds no duplicate ids.
        builtIds.addAllAbsent(configIds)
    }

    fun onHardCodeLoaded(configs: List<ConfigData>) {
        logger.debug(TAG, "hardcoded configs copied: $configs")
        configs.forEach {
            // Only the type and version are set here, with no path or state, so a hardcoded config
            // still appears in checkingList.
            trace(it.configId).apply {
                configType = it.configType
                configVersion = it.configVersion
            }
        }
    }

    fun onCacheConfigLoaded(configs: List<ConfigData>) {
        logger.debug(TAG, "cached configs: $configs")
        configs.forEach {
            // The version is recorded in dirConfig first, and the path below is then built from
            // the id, version and type.
            dirConfig.updateConfigVersion(it.configId, it.configVersion)
            trace(it.configId).apply {
                configType = it.configType
                configVersion = it.configVersion
                configPath = dirConfig.filePath(it.configId, it.configVersion, it.configType)
                state = STATE_LOCAL_EXIST
            }
        }
    }

    override fun onConfigVersionChecking(configId: String) {
        trace(configId)
    }

    override fun onConfigNewVersion(configType: Int, configId: String, configVersion: Int) {
        trace(configId).configType = configType
        manager.callOnConfigChecked(configId, configType, configVersion)
    }

    /**
     * A version of 0 or below is a config the server withdrew: its trace fails.
     */
    override fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, path: String) {
        logger.debug(TAG, "config updated [$configId, $configType, $configVersion] -> $path")
        // An empty path leaves dirConfig's version unchanged, but the trace still takes the empty
        // path.
        if (path.isNotEmpty()) {
            dirConfig.updateConfigVersion(configId, configVersion)
        }
        trace(configId).apply {
            this.configType = configType
            this.configVersion = configVersion
            configPath = path
            state = if (configVersion > 0) STATE_NET_UPDATED else STATE_NET_FAILED
        }
        // The manager is told on every update, including a withdrawn version of 0 or below.
        manager.onResult(ConfigData(configId, configType, configVersion))
    }

    /**
     * A config stored before keeps its state; one never stored fails.
     */
    override fun onConfigLoadFailed(configType: Int, configId: String, errorCode: Int, cause: Throwable?) {
        logger.error(TAG, "config load failed [$configId, $configType] -> $errorCode ($cause)")
        // Only an existing trace is touched, so an unknown id gets no trace here.
        traces[configId]?.let { if (!it.state.isExist()) it.state = STATE_NET_FAILED }
        // Without a cause, the error code is carried in the message instead.
        manager.onFailure(cause ?: IllegalStateException("download failed, current step is $errorCode"))
    }

    override fun onNetStateChanged(networkType: String) {
        logger.debug(TAG, "network is $networkType")
    }

    private companion object {
        const val TAG = "ConfigState"
    }
}
