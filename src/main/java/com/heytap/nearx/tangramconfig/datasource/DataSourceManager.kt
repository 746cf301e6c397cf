/*
 * Loads and refreshes config items for one product, starting from hardcoded sources and the
 * on-disk cache and then asking the update logic for newer versions. At startup,
 * validateLocalConfigs(context, ...) registers the default ids, unpacks each hardcoded source into
 * database, file or plugin storage, and validates the cache. It then hands the cached list to the
 * caller with a deferred step that marks that list as loaded. Later, checkUpdate and
 * syncKitConfigs join the requested ids with ids still checking and defaultConfigs, and pass them
 * to a lazily built ConfigsUpdateLogic. Progress and failures are reported through the shared
 * stateListener, and the update logic calls back into this object as its ILogic and result
 * callback.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import cloudconfig.internal.ResultCallback as Callback
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.CloudConfigStateListener
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.LogUtils
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

// 主要职责是,检查本地和云控的配置请求, 分析本地配置是否可用, 配置文件是否下载完成, 请求更新
internal class DataSourceManager private constructor(
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val sampleRatio: Int = 0,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions,
    private var defaultConfigs: List<String>
) : Callback<ConfigData>, ILogic {
    /**
     * create only forwards to the private constructor, so sampleRatio again defaults to 0.
     */
    companion object {

        internal fun create(
            controller: TangramConfigCtrl,
            productId: String,
            sampleRatio: Int = 0,
            dirConfig: DirConfig,
            matchConditions: MatchConditions,
            defaultConfigs: List<String>
        ): DataSourceManager {
            return DataSourceManager(
                controller,
                productId,
                sampleRatio,
                dirConfig,
                matchConditions,
                defaultConfigs
            )
        }
    }

    /**
     * Holds the joined id list from the last checkUpdate, which configIsNotAllExist reads again;
     * it is plain concatenation, so an id can appear more than once.
     */
    var allKeyList: List<String> = CopyOnWriteArrayList()

    /**
     * Cached copy of the stored dimension; changeConditions reloads it from dirConfig on every
     * call, so its old value is never used.
     */
    private var dimen = 0

    // 配置项状态
    internal val stateListener = CloudConfigStateListener(this, dirConfig, controller.logger)

    /**
     * Built on first access and null when no AreaHost component is registered; then every
     * configsLogic?. call does nothing and update requests yield false. A missing HTTP client or
     * retry policy falls back to a default instead.
     */
    private val configsLogic by lazy {
        val client = controller.getComponent(ICloudHttpClient::class.java) ?: ICloudHttpClient.DEFAULT
        val areaHost = controller.getComponent(AreaHost::class.java)
        val policy = controller.getComponent(IRetryPolicy::class.java) ?: DefaultRetryPolicy()
        areaHost?.let {
            val request = CheckUpdateRequestV5(
                client,
                controller,
                productId,
                matchConditions
            )

            ConfigsUpdateLogic(
                request,
                dirConfig,
                controller,
                stateListener,
                client,
                areaHost = it,
                iRetryPolicy = policy,
                signatureKey = signatureKey(),
                iLogic = this
            )
        }
    }

    fun getStateListener(): CloudConfigStateListener {
        return stateListener
    }

    /**
     * Passes the loaded item's id, type and version on to the update logic; it is dropped if
     * configsLogic is null.
     */
    override fun onResult(result: ConfigData) {
        configsLogic?.callConfigItemLoaded(result.configId, result.configType, result.configVersion)
    }

    /**
     * Each source is handled on its own: an exception is logged and reported, and the loop moves
     * on. The result holds only items that passed validation.
     */
    private fun copyAssetsConfigs(context: Context,
                          localConfigs: List<IHardcodeSources>): List<ConfigData> {
        val assetConfigList = CopyOnWriteArrayList<ConfigData>()
        localConfigs.forEach {
            try {
                val cloudTask =
                    LocalSourceCloudTask(
                        dirConfig,
                        ByteArrayInputStream(it.sourceBytes()),
                        signatureKey(),
                        this::trace
                    )
                // Parses the source and checks it against signatureKey(); trace lets the task
                // report progress for a config id to stateListener.
                val cloudTaskResult = cloudTask.execute()
                if (cloudTaskResult.isDataValid) {
                    // Type 1 goes to database storage, 2 to file storage and 3 to plugin zip
                    // storage; any other type is copied nowhere but is still added to the result
                    // below.
                    when (cloudTaskResult.updateConfig!!.configType) {
                        1 ->{
                            print("Local unzip ConfigItem[${cloudTaskResult.updateConfig?.configId}] and copy to database dir: $cloudTaskResult", "Asset")
                            DatabaseHandleCloudTask(dirConfig, cloudTaskResult, null).execute()
                        }

                        2 ->{
                            print("Local unzip ConfigItem[${cloudTaskResult.updateConfig?.configId}] and copy to file dir: $cloudTaskResult", "Asset")
                            FileHandleCloudTask(dirConfig, cloudTaskResult, null).execute()
                        }

                        3 -> {
                            print("Local unzip ConfigItem[${cloudTaskResult.updateConfig?.configId}] and copy to ZipFile dir: $cloudTaskResult", "Asset")
                            PluginFileHandlerCloudTask(dirConfig, cloudTaskResult, null).execute()
                        }
                    }
                    assetConfigList.add(cloudTaskResult.updateConfig!!)
                } else {
                    print("Local ConfigItem[${cloudTaskResult.updateConfig?.configId}] ,$cloudTaskResult taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                }
            }catch (ex : Exception) {
                print("copy default assetConfigs failed: $ex", "Asset")
                controller.onUnexpectedException(ex.message ?: "copy default assetConfigs failed: ", ex)
            }
        }
        return assetConfigList
    }

    /**
     * Logs at debug level through the controller's logger, with tag "DataSource" unless one is
     * given.
     */
    private fun print(msg: Any?, tag: String = "DataSource") {
        controller.logger.d(tag, msg.toString())
    }

    /**
     * Debuggable builds use the test environment key and other builds use the fixed key below; the
     * same key is used for hardcoded sources and for the update logic.
     */
    private fun signatureKey(): String {
        return if (controller.debuggable()) {
            TestEnv.cloudConfigSignatureKey()
        } else {
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
        }
    }

    private fun trace(configId: String) = stateListener.trace(configId)

    /**
     * Marks every id still in the checking list as failed with code -4 and version 0; it is
     * synchronized so that concurrent calls do not interleave their failure reports.
     */
    @Synchronized
    internal fun callOnCheckFailed() {
        val checkingList = stateListener.checkingList()
        for (key in checkingList) {
            stateListener.onConfigLoadFailed(
                0,
                key,
                -4,
                IllegalStateException(
                    "request configs failed [timeInterval or network Useless] when checking update.."
                )
            )
        }
    }

    /**
     * Note the argument order: the controller takes the type first, then the id and version.
     */
    internal fun callOnConfigChecked(configId: String, configType: Int, version: Int) {
        controller.onConfigItemChecked(configType, configId, version)
    }

    /**
     * Writes only on change: with a stored dimension of 2, a request for 2 does nothing, while a
     * request for 3 stores 3 in dirConfig.
     */
    internal fun changeConditions(dimen: Int) {
        this.dimen = dirConfig.dimen()
        if (this.dimen != dimen) {
            this.dimen = dimen
            dirConfig.updateDimen(dimen)
        }
    }

    /**
     * Returns whether the update logic accepted the request, so it is false when configsLogic is
     * null. With no ids at all, progress jumps to 100 and false is returned.
     */
    fun checkUpdate(context: Context, keyList: List<String>, sync: Boolean = true): Boolean {
        allKeyList = (keyList + stateListener.checkingList() + defaultConfigs)

        if (allKeyList.isNotEmpty()) {
            val requestResult = configsLogic?.requestUpdateConfigs(
                context,
                productId,
                allKeyList.toMutableList(),
                sync
            ) ?: false

            if (!requestResult && allKeyList.isNotEmpty()) {
                return false
            }
            return true
        } else {
            controller.updateProgress(100)
            return false
        }
    }

    /**
     * Int.MIN_VALUE is the "never fetched" sentinel: the first non-empty id without a stored max
     * version makes this true. Blank ids are skipped, and any Throwable is swallowed, which yields
     * false.
     */
    fun configIsNotAllExist(): Boolean {
        try {
            val allKeyList = (allKeyList + stateListener.checkingList() + defaultConfigs).toMutableList()
            print("检查的配置列表 : $allKeyList")
            if (allKeyList.isNotEmpty()) {
                for (item in allKeyList) {
                    if (!TextUtils.isEmpty(item)) {
                        val version = dirConfig.configMaxVersion(item, Int.MIN_VALUE)
                        if (version == Int.MIN_VALUE) {
                            print("说明存在未拉取过的配置,满足立即请求, 120s限制将不会阻塞")
                            return true
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // do nothing.
        }
        return false
    }

    /**
     * Reading configsLogic here builds it if it was never used before.
     */
    internal fun destroy() {
        configsLogic?.clear()
    }

    internal fun matchConditionsMap(): Map<String, String> {
        return matchConditions.toMap()
    }

    /**
     * Appends the whole keyList whenever any key is missing. For example, defaults [a, b] with
     * keyList [b, c] become [a, b, b, c].
     */
    fun mergeConfigList(keyList: List<String>) {
        if (keyList.isEmpty()) {
            return
        }
        if (!defaultConfigs.containsAll(keyList)) {
            defaultConfigs = defaultConfigs + keyList
        }
    }

    /**
     * Throws a NullPointerException if the item has no config_code, type or version; the stat's
     * log lines use the tag "TASK".
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.newStat(
            sampleRatio,
            productId,
            configItem.config_code!!,
            configItem.type!!, configItem.version!!,
            matchConditions.package_name,
            matchConditions.toMap(),
            controller,
            stateListener
        ) { print(it, "TASK") }
    }

    internal fun onConfigBuild(configList: List<String>) {
        stateListener.onConfigBuild(configList)
    }

    /**
     * Failures are only logged; no state is changed.
     */
    override fun onFailure(t: Throwable) {
        print("on config Data loaded failure: $t")
    }

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        controller.onUnexpectedException(msg, throwable)
    }

    /**
     * Acts only when the id has no stored version and no logic is already running for it.
     */
    internal fun preloadIfConfigUnExists(context: Context, configId: String, networkEnable : Boolean = true): Unit {
        if (dirConfig.configVersion(configId) == Int.MIN_VALUE
            && !LogicDispatcher.instance.existRunningLogic(configId)) {

            // When offline, this reports the same -4 failure as callOnCheckFailed instead of
            // requesting.
            if (!networkEnable) {
                stateListener.onConfigLoadFailed(
                    0,
                    configId,
                    -4,
                    IllegalStateException(
                        "request configs failed [timeInterval or network Useless] when checking update.."
                    )
                )
                return
            }

            // 如果配置系统是网关更新则不进行请求更新
            if(!controller.isGatewayUpdate() || dirConfig.productVersion() == 0) {
                controller.innerForceUpdate(false, listOf(configId))
            }else{
                LogUtils.d("preloadIfConfigUnExists", "不进行请求更新")
            }
        }
    }

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        controller.recordCustomEvent(context, categoryId, eventId, map)
    }

    /**
     * Works only when kit mode is usable, and passes false as an extra flag to the request. Unlike
     * checkUpdate, it leaves allKeyList unchanged.
     */
    fun syncKitConfigs(context: Context, keyList: List<String>, sync: Boolean = true): Boolean {
        val kitReady = controller.getKitHelper().canUseKitMode()
        return if (kitReady) {
            val pending = keyList + stateListener.checkingList() + defaultConfigs
            if (pending.isNotEmpty()) {
                configsLogic?.requestUpdateConfigs(context, productId, pending.toMutableList(), sync, false) ?: false
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * A validation error is reported, and an empty list is used in its place.
     */
    fun validateLocalConfigs(): MutableList<ConfigData> {
        print("start checkout local configFiles and do merge when duplicated.", "DataSource")
        val newConfigList = try {
            dirConfig.validateLocalConfigs()
        } catch (ex: Exception) {
            print("checkUpdateRequest failed, reason is $ex", "Request")
            controller.onUnexpectedException(ex.message ?: "", ex)
            CopyOnWriteArrayList()
        }

        print("refresh local configs and newConfigList is $newConfigList", "DataSource")

        // With no cached configs but a non-zero product version, the preference cache still holds
        // the old product data, so it is cleared to match the empty cache.
        if (newConfigList.size == 0) {
            print(">> local cached fileConfig have no any $newConfigList configs")
            val productVersion = dirConfig.productVersion()
            if (productVersion != 0) {
                // clear share cache for product version.
                print(">> local cached pVersion $productVersion and have no any $newConfigList configs, clear sp")
                print(">> local cached 本地已经不存在配置文件，产品ID的SP文件仍然保存旧数据，需要清除该SP")
                dirConfig.clearSharePreferenceCache()
            }
        }
        return newConfigList;
    }

    /**
     * The steps run in a fixed order: register the defaults, load the hardcoded sources, then load
     * the cache. The callback gets the cache list plus an action, and onCacheConfigLoaded runs
     * only when the caller invokes that action.
     */
    internal fun validateLocalConfigs(
        context: Context,
        localConfigs: List<IHardcodeSources>,
        defaultConfigs: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {
        // This uses the defaultConfigs parameter, which hides the field of the same name; the
        // field itself is not changed.
        stateListener.onConfigBuild(defaultConfigs)

        val assetConfigList = copyAssetsConfigs(context, localConfigs)
        stateListener.onHardCodeLoaded(assetConfigList)

        val newConfigList = validateLocalConfigs()

        callback.invoke(newConfigList) {
            stateListener.onCacheConfigLoaded(newConfigList)
        }
    }
}
