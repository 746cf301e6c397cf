/*
 * Keeps one trace per config id, records which ids are active, and fans every config state event
 * out to registered listeners. Each event handler first updates the matching ConfigTrace2 in
 * configMap, creating it when the handler does so, then notifies listeners from a snapshot. Some
 * handlers then report to the DataSourceManager callback. activeConfigIds is filled only by
 * onConfigBuild and is read when traces are created or refreshed, so the isActive flag reflects
 * the ids made active up to that moment. Traces are never removed from the map.
 */
package com.heytap.nearx.cloudconfig.impl

import cloudconfig.internal.ConfigStateListener
import cache.Logger2
import com.heytap.nearx.cloudconfig.bean.ConfigData2
import com.heytap.nearx.cloudconfig.bean.ConfigTrace2
import com.heytap.nearx.cloudconfig.datasource.DataSourceManager
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigStateTracker(
    private val callback: DataSourceManager,
    private val dirConfig: DirConfig,
    private val logger: Logger2
) : ConfigStateListener {


    /**
     * Ids passed to onConfigBuild; appends happen under a lock on this list.
     */
    private val activeConfigIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Trace per config id, filled by the event handlers and getOrCreateTrace.
     */
    private val configMap: ConcurrentHashMap<String, ConfigTrace2> = ConcurrentHashMap()

    /**
     * Listeners receive every event after the local traces have been updated.
     */
    private val stateListeners: CopyOnWriteArrayList<ConfigStateListener> = CopyOnWriteArrayList()


    /**
     * Returns active ids first, then ids that only have a trace. For example, active [a, b] and
     * trace keys {b, c} give [a, b, c]. When configMap is empty, the live activeConfigIds list
     * itself is returned rather than a copy.
     */
    fun getAllConfigIds(): List<String> {
        val allList = if (configMap.isNotEmpty()) ArrayList<String>(activeConfigIds) else activeConfigIds
        if (allList !== activeConfigIds) {
            val traceList = configMap.keys
            val passiveList = traceList.filter { !activeConfigIds.contains(it) }
            allList.addAll(passiveList)
        }
        return allList
    }

    override fun addStateListener(stateListener: ConfigStateListener) {
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener)
        }
    }

    /**
     * putIfAbsent keeps one trace per id under concurrent calls. A caller that loses the race gets
     * the stored trace, though its "created" log line is still written.
     */
    fun getOrCreateTrace(configId: String): ConfigTrace2 {
        var trace = configMap[configId]
        if (trace == null) {
            trace = ConfigTrace2(dirConfig, configId)
            logDebug("new Trace[$configId] is created.")
            val preTrace = configMap.putIfAbsent(configId, trace)
            if (preTrace != null) {
                trace = preTrace
            }
        }
        return trace
    }

    /**
     * For each cached config, sets the version in dirConfig, then creates or refreshes the trace.
     * It then sets the path built from id, version and type, and sets status 1. Listeners get the
     * whole list only after every entry is processed.
     */
    override fun onCacheConfigLoaded(configList: List<ConfigData2>) {
        logDebug("onConfig cached .. $configList")
        configList.forEach {
            dirConfig.setConfigVersion(it.configId, it.configVersion)
            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace2(
                    dirConfig,
                    it.configId,
                    it.configType,
                    it.configVersion,
                    isActive = activeConfigIds.contains(it.configId)
                )
                logDebug("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configMap[it.configId]!!.apply {
                    configType = it.configType
                    configVersion = it.configVersion
                    isActive = activeConfigIds.contains(it.configId)
                }
            }

            configMap[it.configId]?.apply {
                val buildPath = dirConfig.buildPath(
                    configId = it.configId,
                    configVersion = it.configVersion,
                    configType = it.configType
                )
                setPath(buildPath)
                updateStatus(1)
            }
        }
        // toList snapshots the listeners, so a listener added during dispatch is not called this
        // round.
        stateListeners.toList().forEach { it.onCacheConfigLoaded(configList) }
    }

    /**
     * An empty list does nothing and notifies no one.
     */
    override fun onConfigBuild(configIdList: List<String>) {
        logDebug("onConfigBuild and preload.. $configIdList")
        if (configIdList.isNotEmpty()) {
            // The lock makes the filter-then-add step atomic with other onConfigBuild calls, so an
            // id already in the list is not appended again. Existing traces for the new ids are
            // flipped to active.
            synchronized(activeConfigIds) {
                val preList = configIdList.filter { !activeConfigIds.contains(it) }
                preList.forEach {
                    configMap[it]?.isActive = true
                }
                activeConfigIds.addAll(preList)
            }
            stateListeners.toList().forEach { it.onConfigBuild(configIdList) }
        }
    }

    /**
     * Updates only an existing trace, storing the error code and status 200. The callback is
     * always told of the failure, with a synthetic IllegalStateException carrying the error code
     * when cause is null.
     */
    override fun onConfigLoadFailed(netType: Int, configId: String, errorCode: Int, cause: Throwable?) {
        logError("onConfig loading failed.. [$configId, $netType] -> $errorCode(message:$cause)")
        //update trace
        configMap[configId]?.apply {
            this.errorCode = errorCode
            updateStatus(200)
        }
        //callback
        stateListeners.toList().forEach { it.onConfigLoadFailed(netType, configId, errorCode, cause) }
        //notify
        callback.onFailure(cause ?: IllegalStateException("download failed, current step is $errorCode"))
    }

    /**
     * The progress percent is stored in the trace's errorCode field, and the status is set to 40.
     */
    override fun onConfigLoading(netType: Int, configId: String, percent: Int) {
        //update trace
        configMap[configId].apply {
            if (this == null)
                configMap[configId] = ConfigTrace2(dirConfig, configId)
                    .also { logDebug("new Trace[$configId] is create when onConfigLoading....") }
        }
        configMap[configId]?.apply {
            errorCode = percent
            updateStatus(40)
        }
        //callback
        stateListeners.toList().forEach { it.onConfigLoading(netType, configId, percent) }
    }

    /**
     * Ensures a trace exists, sets its type and status 20, and leaves its configVersion unchanged.
     * It then forwards the checked version to listeners and the callback.
     */
    override fun onConfigNewVersion(configType: Int, configId: String, configVersion: Int) {
        //update trace
        configMap[configId].apply {
            if (this == null) {
                configMap[configId] = ConfigTrace2(dirConfig, configId)
                    .also { logDebug("new Trace[$configId] is create when onConfigNewVersion....") }
            }
        }
        configMap[configId]?.apply {
            this.configType = configType
            updateStatus(20)
        }
        //callback
        stateListeners.toList().forEach {
            it.onConfigNewVersion(configType, configId, configVersion)
        }
        //notify
        callback.notifyConfigItemChecked(configId, configType, configVersion)
    }

    /**
     * The dirConfig version is recorded only when a path is given. The trace status is 101 for a
     * positive version, so version 3 gives 101, while version 0 or below gives -8. The callback
     * always receives a ConfigData2 with the id, type and version.
     */
    override fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, path: String) {
        logDebug("onConfigUpdated .. [$configId, $configType, $configVersion] -> $path")
        if (path.isNotEmpty()) {
            dirConfig.setConfigVersion(configId, configVersion)
        }
        configMap[configId].apply {
            if (this == null) {
                configMap[configId] = ConfigTrace2(dirConfig, configId)
                    .also { logDebug("new Trace[$configId] is create when onConfigUpdated....") }
            }
        }
        configMap[configId]?.apply {
            this.configType = configType
            setPath(path)
            this.configVersion = configVersion
            updateStatus(if (configVersion > 0) 101 else -8)
        }

        stateListeners.toList().forEach {
            it.onConfigUpdated(configType, configId, configVersion, path)
        }

        //notify
        callback.onResult(ConfigData2(configId = configId, configType = configType, configVersion = configVersion))
    }

    /**
     * Unlike onConfigLoading and onConfigNewVersion, a trace created here gets its isActive flag
     * from the active list.
     */
    override fun onConfigVersionChecking(configId: String) {
        //update trace
        configMap[configId].apply {
            if (this == null) {
                configMap[configId] = ConfigTrace2(dirConfig, configId, isActive = activeConfigIds.contains(configId))
                    .also { logDebug("new Trace[$configId] is create when onConfigVersionChecking....") }
            }
        }
        configMap[configId]?.apply {
            updateStatus(10)
        }
        //callback
        stateListeners.toList().forEach { it.onConfigVersionChecking(configId) }
    }

    /**
     * Marks traces as hard-coded, with type, version and active flag. Unlike onCacheConfigLoaded,
     * it sets no path, status or dirConfig version.
     */
    override fun onHardCodeLoaded(configList: List<ConfigData2>) {
        logDebug("on hardcoded Configs copied and preload.. $configList")
        configList.forEach {
            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace2(
                    dirConfig, it.configId,
                    it.configType, it.configVersion,
                    isHardCoded = true,
                    isActive = activeConfigIds.contains(it.configId)
                ).also { _ -> logDebug("new Trace[${it.configId}] is create when onHardCodeLoaded....") }
            } else {
                configMap[it.configId]!!.apply {
                    configType = it.configType
                    configVersion = it.configVersion
                    isHardCoded = true
                    isActive = activeConfigIds.contains(it.configId)
                }
            }
        }
        stateListeners.toList().forEach { it.onHardCodeLoaded(configList) }
    }

    /**
     * No trace changes; the network type is only forwarded.
     */
    override fun onNetStateChanged(networkType: String) {
        stateListeners.toList().forEach { it.onNetStateChanged(networkType) }
    }


    fun logDebug(message: String) {
        logger.debug("ConfigState", message)
    }

    fun logError(message: String) {
        logger.error("ConfigState", message)
    }
}
