/*
 * Manages one product's cloud configs. At startup it copies bundled local configs through a
 * verifying task and then a type-specific store task, and reloads the configs already saved under
 * DirConfig. Later it requests network updates through a lazily built ConfigsUpdateLogic. The
 * manager is also the callback for that logic, passing version changes, errors and events to the
 * controller and building TaskStat records. StateListener is the shared state: it holds registered
 * config ids and traces, and it is told of every load, cache hit and failure.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.CloudConfigListener
import com.oplus.nearx.cloudconfig.api.ConfigApi
import com.oplus.nearx.cloudconfig.api.LocalConfig
import com.oplus.nearx.cloudconfig.bean.ConfigItem
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.DeviceConditions
import com.oplus.nearx.cloudconfig.impl.StateListener
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.RetryPolicy
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.env.EnvHelper
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.NetworkClient
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come only from Factory.create. There, sampleRatio
 * defaults to 0.
 */
class DataSourceManager private constructor(
    private val controller: CloudConfigCtrl,
    private val productId: String,
    private val sampleRatio: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: DeviceConditions
) : CloudConfigListener<ConfigItem>, ConfigUpdateCallback {
    /**
     * Starts from dirConfig.dimen(). setSyncInterval keeps this field and dirConfig in step.
     */
    private var syncInterval: Int = dirConfig.dimen()

    internal val stateListener: StateListener = StateListener(
        this,
        dirConfig,
        controller.logger()
    )

    /**
     * Built on first access, so the later deviceConditions property is available by then. The
     * value is null when the controller has no ConfigApi component; every configsLogic?. call then
     * does nothing, and loadConfigs returns false. Network and retry fall back to
     * DefaultHttpClient and DefaultRetryPolicy when not supplied.
     */
    private val configsLogic: ConfigsUpdateLogic? by lazy {
        val netWork = controller.getComponent(NetworkClient::class.java) ?: DefaultHttpClient
        val configApi = controller.getComponent(ConfigApi::class.java)
        val retryPolicy = controller.getComponent(RetryPolicy::class.java) ?: DefaultRetryPolicy()
        configApi?.let {
            ConfigsUpdateLogic(
                dirConfig = dirConfig,
                logger = controller.logger(),
                observer = stateListener,
                netWork = netWork,
                service = it,
                retryPolicy = retryPolicy,
                dataSource = ConfigDataSource(netWork, controller.logger(), productId, deviceConditions),
                signatureKey = signatureKey2(),
                callBack = this
            )
        }
    }

    val deviceConditions: DeviceConditions
        get() = matchConditions

    private fun log(msg: Any, tag: String = "DataSource") {
        controller.logger().debug(tag, msg.toString())
    }

    private fun signatureKey2(): String {
        return EnvHelper.signatureKey(controller)
    }

    private fun trace2(configId: String): ConfigTrace =
        stateListener.trace(configId)

    /**
     * If reading stored items throws, the error goes to the controller and an empty list comes
     * back, so startup goes on with no cached configs.
     */
    private fun loadLocalConfigs(): List<ConfigItem> {
        log("start checkout local configFiles and do merge when duplicated.")
        val newConfigList: List<ConfigItem> =
            try {
                dirConfig.loadConfigItems()
            } catch (throwable: Exception) {
                log("checkUpdateRequest failed, reason is $throwable", "Request")
                controller.onUnexpectedException(throwable.message ?: "", throwable)
                CopyOnWriteArrayList()
            }
        log("refresh local configs and newConfigList is $newConfigList")
        return newConfigList
    }

    /**
     * The same growing list is passed to f after each asset finishes storing or fails
     * verification. With three assets, f can run up to three times, seeing lists of one, two and
     * three items. With no assets, f runs once with an empty list. If an asset's task throws, or
     * its type is not handled, f is not called for that asset.
     */
    private fun copyAssetsConfigs(
        assetConfigs: List<LocalConfig>,
        f: (CopyOnWriteArrayList<ConfigItem>) -> Unit
    ) {
        val configs = CopyOnWriteArrayList<ConfigItem>()
        if (assetConfigs.isNotEmpty()) {
            assetConfigs.forEach { config ->
                try {
                    LocalSourceCloudTask(
                        updateConfig = dirConfig,
                        `is` = ByteArrayInputStream(config.content()),
                        signatureKey = signatureKey2(),
                        trace = { trace2(it) }
                    ).execute { result ->
                        if (result.isSuccess()) {
                            // Type 2 goes to file storage, 1 to the database and 3 to a plugin
                            // zip. A null item or any other type matches no branch, so that asset
                            // is neither added nor reported.
                            when (result.configItem()?.configType()) {
                                2 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId()}] and copy to file dir: $result", "Asset")
                                    val fileCloudTask = FileHandleCloudTask(dirConfig, result, null)
                                    fileCloudTask.executeWithCallback {
                                        configs.add(result.configItem())
                                        f(configs)
                                        log("local unZip File Task down")
                                    }
                                }
                                1 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId()}] and copy to database dir: $result", "Asset")
                                    DatabaseHandleCloudTask(dirConfig, result, null).executeWithCallback {
                                        configs.add(result.configItem())
                                        f(configs)
                                        log("local unZip DataBase Task down")
                                    }
                                }
                                3 -> {
                                    log("Local unzip ConfigItem[${result.configItem().configId()}] and copy to ZipFile dir: $result", "Asset")
                                    PluginFileHandlerCloudTask(dirConfig, result, null).executeTask {
                                        configs.add(result.configItem())
                                        f(configs)
                                        log("local unZip Plugin Task down")
                                    }
                                }
                            }
                        } else {
                            // f is still called on a failed check, so the caller hears about this
                            // asset even though nothing was added.
                            log("Local ConfigItem[${result.configItem()?.configId()}] ,$result taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                            f(configs)
                        }
                    }
                } catch (throwable: Exception) {
                    log("copy default assetConfigs failed: $throwable", "Asset")
                    controller.onUnexpectedException(throwable.message ?: "copy default assetConfigs failed: ", throwable)
                }
            }
        } else {
            f(configs)
        }
    }

    /**
     * Registers ids through onConfigBuild, the same step validateLocalConfigs takes for its
     * default ids.
     */
    fun updateConfigList(configList: List<String>) {
        stateListener.onConfigBuild(configList)
    }

    /**
     * Passes the new version on, so later update requests compare against it. Does nothing while
     * configsLogic is null.
     */
    override fun onConfigUpdate(result: ConfigItem) {
        configsLogic?.updateConfigVersion(result.configId(), result.configType(), result.version())
    }

    fun checkUpdate(context: Context, configId: String, networkEnable: Boolean = true) {
        // Requests only configs with no stored version (0 or below); a config already on disk is
        // not refreshed here. With networkEnable false it reports failure code -4 for this id and
        // returns.
        if (dirConfig.configVersion(configId) <= 0) {
            if (!networkEnable) {
                stateListener.onConfigLoadFailed(
                    0, configId, -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
                return
            }
            configsLogic?.requestUpdate(context, listOf(configId))
        }
    }

    /**
     * copyAssetsConfigs may call its lambda once per asset, so this chain can run several times
     * and reload the files each time. callback gets the file configs plus a function to call when
     * they should be reported as cached.
     */
    fun validateLocalConfigs(
        localConfigs: List<LocalConfig>,
        defaultConfigs: List<String>,
        callback: (List<ConfigItem>, () -> Unit) -> Unit
    ) {
        stateListener.onConfigBuild(defaultConfigs)
        copyAssetsConfigs(localConfigs) {
            it.let { fromAssetConfigs ->
                stateListener.onConfigLoaded((fromAssetConfigs))
                val fromFileConfigs = loadLocalConfigs()
                callback(fromFileConfigs) {
                    stateListener.onCacheConfigLoaded(fromFileConfigs)
                }
            }
        }
    }

    companion object Factory {
        fun create(
            controller: CloudConfigCtrl,
            productId: String,
            sampleRatio: Int = 0,
            dirConfig: DirConfig,
            matchConditions: DeviceConditions
        ): DataSourceManager = DataSourceManager(
            controller,
            productId,
            sampleRatio,
            dirConfig,
            matchConditions
        )
    }

    /**
     * Errors from the update side go to the same controller exception sink that loadLocalConfigs
     * and copyAssetsConfigs use.
     */
    override fun logError(msg: String, throwable: Throwable) {
        controller.onUnexpectedException(msg, throwable)
    }

    override fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t")
    }

    /**
     * Forwards the event unchanged to the controller's custom event recording.
     */
    override fun reportEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        controller.recordCustomEvent(context, categoryId, eventId, map)
    }

    /**
     * A missing id becomes "", a missing type 0 and a missing version -1. The trailing lambda
     * sends the stat's messages to the debug log under the tag "TASK".
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(
            sampleRatio,
            productId,
            configItem.configId() ?: "",
            configItem.type()?.toInt() ?: 0 ,
            configItem.version()?.toInt() ?: -1,
            deviceConditions.packageName(),
            deviceConditions.appVersion(),
            controller,
            stateListener
        ) {
            log(it, "TASK")
        }
    }

    /**
     * Synchronized on this instance. Every id the StateListener currently returns is failed with
     * code -4 and the same message checkUpdate uses.
     */
    @Synchronized
    internal fun failPendingRequests() {
        stateListener.configIds().forEach { configId ->
            stateListener.onConfigLoadFailed(
                0, configId, -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    /**
     * Note that the controller receives the type before the id.
     */
    fun reportConfig(configId: String, configType: Int, version: Int) {
        controller.onConfigChanged(configType, configId, version)
    }

    fun setSyncInterval(dimen: Int) {
        // An unchanged value is skipped, so dirConfig is written only on a real change.
        if (syncInterval != dimen) {
            syncInterval = dimen
            dirConfig.updateDimen(dimen)
        }
    }

    /**
     * Merges the given keys with the ids the StateListener knows and removes duplicates. For
     * example, keys [a, b] and known ids [b, c] give the request [a, b, c]. Returns false when
     * both lists are empty or configsLogic is null; otherwise it returns requestUpdate's result.
     */
    fun loadConfigs(context: Context, keyList: List<String>): Boolean {
        val combineList = keyList + stateListener.configIds()
        return if (combineList.isEmpty()) {
            false
        } else {
            return configsLogic?.requestUpdate(context, combineList.distinct()) ?: false
        }
    }

    /**
     * Asks for every config to be updated. Does nothing when no ConfigApi component was supplied.
     */
    fun triggerUpdate() {
        configsLogic?.requestAllUpdate()
    }
}
