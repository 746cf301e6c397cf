/*
 * Runs a product's check-for-update cycle for its configuration modules on an SDK scheduler
 * thread, building one CheckUpdateConfigItem per config code from the versions dirConfig has
 * stored locally. The work then goes either to the cloud through requestV3 (doCheckUpdateV3) or to
 * the kit through KitSdk (syncRemoteKitConfigs), depending on kit mode, local cache state and the
 * useKit flag. Cloud answers go through loadAllUpdateSourceV3 and downloadConfigV3, which pick a
 * content or network task and then a file, database or plugin task by item type. Kit answers take
 * the parallel path loadAllKitSource, loadKitConfig and checkAndCopyFile. Results reach callers
 * through stateListener and the controller's inner update listener, and the instance keeps
 * isCheckingModuleList, loadingList and networkChangeCodes across calls.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.task.ContentHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.NetSourceDownCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownRet
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.env.InnerEnv
import com.heytap.nearx.tangramconfig.kit.DataCallback
import com.heytap.nearx.tangramconfig.kit.KitSdk
import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.SystemLogUtils
import com.heytap.nearx.tangramconfig.util.getLastFiveCharsOfProductId
import com.heytap.nearx.tangramconfig.util.printHostDesensitize
import com.heytap.nearx.tangramconfig.util.buildThreadNameWithSuffix
import com.heytap.nearx.tangramconfig.util.updateThreadNameIfNeeded
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import okio.buffer
import okio.sink
import okio.source
import z7.SignatureUtils

/**
 * 检查配置列表是否更新
 */
class ConfigsUpdateLogic(
    private val requestV3: CheckUpdateRequestV5,
    private val dirConfig: DirConfig,
    private val controller: TangramConfigCtrl,
    private val stateListener: IConfigStateListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val iRetryPolicy: IRetryPolicy,
    private val signatureKey: String,
    private val iLogic: ILogic
) {

    private val logger = controller.logger
    /**
     * filterConfigKey picks the keys a request works on. The doCheckUpdateV3, kit-sync and
     * useKit=false paths hand those keys back through clearConfigKey when they end.
     */
    private val configKeysMgr = ConfigKeysList(controller)
    /**
     * Start time in milliseconds of the last batch that was actually sent. doCheckUpdateV3 reads
     * and writes it inside synchronized(isCheckingModuleList) to enforce its 15-second window.
     */
    private var checkModuleListTimeOut = 0L
    /**
     * Codes are added just before a download or kit load starts and removed by
     * callConfigItemLoaded; both changes happen under lock.
     */
    private val loadingList = CopyOnWriteArrayList<String>() // 正在更新模块id列表
    /**
     * Zero-length array used only as the monitor for loadingList changes.
     */
    private val lock = ByteArray(0)

    // 正在云端检查更新中的模块id列表
    private val isCheckingModuleList = CopyOnWriteArraySet<String>()
    /**
     * downloadConfigV3 appends 1 when a Wi-Fi-only item hits a non-Wi-Fi network or fails on
     * Wi-Fi, and 0 when a failure happens with network type "UNKNOWN". doCheckUpdateV3 turns these
     * codes into dirConfig's network-change state after a failed batch and then clears them.
     */
    private val networkChangeCodes = CopyOnWriteArrayList<Int>()
    /**
     * Starts false and is set from regOberverKitDataChange's result. The kit-only branch retries
     * registration on each request until it returns true.
     */
    internal var isEnableIpcReg = AtomicBoolean(false) // 监听kit数据变更使能标志


    companion object {
        // True only when both versions equal Int.MIN_VALUE, which is the value checkConfigList
        // treats as "no local copy". A null field never matches. Example: config_version MIN_VALUE
        // with version 3 gives false, so the cheaper nextCheckUpdate URL can still be used.
        fun isNewConfig(item: CheckUpdateConfigItem): Boolean {
            return item.config_version?.toInt() == Int.MIN_VALUE &&
                item.version?.toInt() == Int.MIN_VALUE
        }
    }

    /**
     * Debug-level log through the controller's logger; a null log prints as "null".
     */
    private fun print(log: Any?, tag: String = "DataSource") {
        logger.debug(tag, log.toString())
    }


    /**
     * 请求检查多个模块的版本更新
     *
     * @return 执行结果
     * @param  [[productId]] 执行的产品id
     * @param  [[keyOrigList]] 待检查配置模块list
     * @param   [[useKit]]   SDK模式下是否发起检查更新
     * @param   [[v2Enable]] kit模式下是否触发kit检查更新
     */
    fun requestUpdateConfigs(
        context: Context,
        productId: String,
        keyOrigList: List<String>,
        useKit: Boolean = true,
        v2Enable: Boolean = true
    ): Boolean {
        // The body runs asynchronously, so the caller's true return only means the work was
        // scheduled, not that the check succeeded.
        Scheduler.executeSDK({
            productId.updateThreadNameIfNeeded("ruc")
            SystemLogUtils.i("CloudConfig", "ruc ${productId.getLastFiveCharsOfProductId()} enter")
            // Starts as the caller's list and is replaced only when extConfigs adds codes. Any
            // throwable from the merge is swallowed, which leaves the original list in place.
            var keyList = keyOrigList
            try {
                // 补充业务扩展的配置项
                if (!controller.extConfigs.isNullOrEmpty() && !keyOrigList.containsAll(
                        controller.extConfigs
                    )
                ) {
                    print("requestUpdateConfigs will checking keyList  $keyOrigList")
                    // Plain concatenation. Example: [a] with extConfigs [b] gives [a, b].
                    keyList = keyOrigList + controller.extConfigs
                    print("requestUpdateConfigs will checking keyList  $keyList")
                }
            } catch (e: Throwable) {

            }
            //CheckUpdateConfigItem code不能为空
            val listItems = keyList.filterNot {
                it.isNullOrEmpty()
            }.map {
                // Each request item carries the locally stored max version and current version, so
                // the server can compare them. A code never stored gives Int.MIN_VALUE values,
                // which isNewConfig later detects.
                val builder = CheckUpdateConfigItem.Builder()
                builder.config_code = it
                builder.config_version = configMaxVersion(it)
                builder.version = configVersion(it)
                builder.build()
            }
            //检查支持SDK 检查更新的配置项
            val configUpdateUrl = areaHost.getConfigUpdateUrl()
            // Without an update URL no request is sent. Every item is failed with -101 (which also
            // records a retry failure), and progress is closed at 100.
            if (configUpdateUrl.isNullOrEmpty()) {
                stateListener.onNetStateChanged(DeviceInfo.getNetworkType(context))
                callOnItemLoadingFailed(listItems)
                controller.updateProgress(100)
            } else {
                var keyLists = configKeysMgr.filterConfigKey(keyList)
                // Nothing is left after filtering, so progress is closed at 100 and the lambda
                // returns before any request.
                if (keyLists.isNullOrEmpty()) {
                    controller.updateProgress(100)
                    val productVxCode: String = productId.getLastFiveCharsOfProductId()
                    SystemLogUtils.i("CloudConfig", "ruc $productVxCode exit")
                    return@executeSDK
                }
                print("requestUpdateConfigs 去重后最终配置列表 $keyLists")
                when {
                    // Kit mode is preferred when the kit helper allows it. Otherwise the SDK path
                    // below decides from useKit.
                    controller.getKitHelper().canUseKitMode() -> {
                        print("requestUpdateConfigs 优先kit模式获取配置 ... ...")
                        print("requestUpdateConfigs will checking configList  $listItems")
                        print("requestUpdateConfigs will checking productId  $productId")
                        print("requestUpdateConfigs will checking keyList  $keyLists")
                        //1.只有在SDK升级模式下的check,才需要发请求到后台
                        //2.如果本地没有相关配置缓存,则不能仅同步kit
                        if (sdkCheckUpdate() && checkConfigList(keyList).not()) {
                            print("requestUpdateConfigs kit模式中检查业务需要的配置列表中本地无缓存 ... ...")
                            // In kit mode a cloud request goes out only when the SDK may check
                            // (not forced kit mode) and at least one requested code has no local
                            // max version. checkConfigList is given the unfiltered keyList here.
                            doCheckUpdateV3(
                                context,
                                listItems, productId, keyLists
                            )
                        } else {
                            print("requestUpdateConfigs kit模式本地都存在产品${productId}配置列表${keyLists},仅kit同步")
                            // All codes are cached locally, or the SDK may not check, so data is
                            // only synced from the kit. The observer for kit data changes is
                            // registered at most until one attempt succeeds.
                            syncRemoteKitConfigs(context, productId, keyLists, listItems)
                            if (false == isEnableIpcReg.get()) {
                                val isEnable =
                                    controller.getKitHelper().regOberverKitDataChange()
                                isEnableIpcReg.set(isEnable)
                            }
                        }
                        // Runs after either kit sub-branch, so v2Enable triggers the kit's own
                        // check even when a cloud request was also made.
                        if (v2Enable) {
                            controller.getKitHelper().checkUpdate()
                        }
                    }
                    else -> {
                        print("requestUpdateConfigs 优先SDK模式获取配置 $useKit... ...")
                        // With useKit false the filtered keys are released at once and no request
                        // is made.
                        if (useKit) {
                            doCheckUpdateV3(
                                context,
                                listItems, productId, keyLists
                            )
                        } else {
                            configKeysMgr.clearConfigKey(keyLists)
                        }
                    }
                }
            }
            // 释放任务运行标志
            controller.setTaskRunning(AtomicBoolean(false))
            val productVxCode: String = productId.getLastFiveCharsOfProductId()
            SystemLogUtils.i("CloudConfig", "ruc $productVxCode exit")
        }, "$productId".buildThreadNameWithSuffix("ruc"))
        // Always true, since the real outcome is reported through listeners from the scheduled
        // task.
        return true
    }


    /**
     * 非强制kit模式时允许SDK检查更新
     */
    private fun sdkCheckUpdate(): Boolean {
        // Returns the negation of forced kit mode, so SDK-side cloud checks are allowed only
        // outside it.
        var forceKitMode = controller.getKitHelper().isForceKitMode()
        print("isForceKitMode $forceKitMode")
        return forceKitMode.not()
    }

    /**
     * 根据ItemsList生成keyList
     */
    private fun cvtItemList2List(items: List<UpdateConfigItem>): List<String?> {
        // A null or empty list gives a fresh empty list. Otherwise codes are mapped in order, and
        // null codes stay in the result.
        return if (items.isNullOrEmpty()) {
            ArrayList()
        } else {
            items.map {
                it.config_code
            }
        }
    }

    /**
     * 查询结果与请求的config_code列表比较
     */
    private fun checkResponseConfigCodeV3(
        items: MutableList<CheckUpdateConfigItem>,
        response: CheckUpdateConfigResponse
    ): Boolean {
        val responseList = CopyOnWriteArrayList<String?>()
        // A null or empty response item list passes as true. Otherwise the first request code
        // missing from the response is reported with -11 and the method returns false, so later
        // missing codes are not reported. Example: request [a, b] with response [a] reports b.
        if (response.item.isNullOrEmpty().not()) {
            for (item: UpdateConfigItem in response.item!!) {
                responseList.add(item.config_code)
            }
            for (item: CheckUpdateConfigItem in items) {
                if (responseList.contains(item.config_code).not()) {
                    stateListener.onConfigLoadFailed(
                        0,
                        item.config_code!!,
                        -11,
                        IllegalStateException("response config_code:$responseList no match request config_code:${item.config_code}, response data:${response.item}")
                    )
                    return false
                }
            }
        }
        return true
    }


    /**
     * Both wrappers read dirConfig's per-code records. Int.MIN_VALUE from configMaxVersion marks a
     * code with no local copy, as checkConfigList shows.
     */
    private fun configMaxVersion(key: String): Int {
        return dirConfig.configMaxVersion(key)
    }

    private fun configVersion(key: String): Int {
        return dirConfig.configVersion(key)
    }

    /**
     * 将kit配置文件拷贝至本地临时文件
     */
    @Throws(IOException::class)
    private fun copyKitToLocal(tempFileName: String, updateConfig: ConfigData?): String {
        // Both assertions throw when updateConfig or its fields are null. loadKitConfig catches
        // that and records it on its stat.
        val configCode = updateConfig?.getConfigId()!!
        val maxVersion = updateConfig?.getConfigVersion()!!
        // The destination is named by config id and version with suffix "temp_file" inside
        // dirConfig's layout.
        val filePath = dirConfig.filePath(configCode, maxVersion, suffix = "temp_file")
        print("copyKitToLocal $tempFileName")
        val configFile = File(filePath)
        // Okio's use closes the sink and then the source even when writeAll throws. The whole kit
        // file is copied unchanged, and the original temp file is left in place.
        File(tempFileName).source().buffer().use { source ->
            configFile.sink().buffer().use { sink ->
                sink.writeAll(source)
            }
        }
        print("copyKitToLocal ${configFile.getName()}")
        return filePath
    }

    /**
     * Codes come from each item's UpdateConfigItem. Items with a null item or code are skipped,
     * and any throwable during the walk yields an empty list.
     */
    private fun cvtReItemList2List(items: List<RemoteKitItem>?): MutableList<String> {
        return if (items.isNullOrEmpty()) {
            ArrayList()
        } else {
            try {
                var v: MutableList<String> = mutableListOf()
                items.forEach {
                    it.getUpdateConfigItem()?.config_code?.apply {
                        v.add(this)
                    }
                }
                v
            } catch (e: Throwable) {
                ArrayList()
            }
        }
    }

    private fun doCheckUpdateV3(
        context: Context, items: List<CheckUpdateConfigItem>,
        productId: String, keyList: List<String>
    ) {
        try {
            // The do/while(false) block works as a breakable block. Each break jumps to finally,
            // which closes progress at 100 and releases keyList from configKeysMgr.
            do {
                print("doCheckUpdateV3 will checking $items")
                print("doCheckUpdateV3 will checking $keyList")
                // Network use is forbidden by the business side, so the method stops without
                // contacting the server.
                if (controller.isNetworkAvailable().not()) {
                    print("business forbid network using !")
                    controller.updateProgress(100)
                    break
                }
                print("doCheckUpdateV3 will checking under network is OK !")
                print("will checking $isCheckingModuleList", "RequestV3")
                // Collects the requested items that no other call is currently checking. Only
                // these are sent and marked as checking.
                val notNeedUpdateList: MutableList<CheckUpdateConfigItem> = mutableListOf()
                // 去掉正在检查中的配置项, 15秒内没有需要检查的配置则不再请求
                val nothingToCheck = synchronized(isCheckingModuleList) {
                    // Example: items [a, b] while a is being checked gives [b]. b is marked
                    // checking, onConfigVersionChecking(b) fires, and the timestamp is refreshed.
                    // If every item is being checked and the last batch began at most 15 s ago,
                    // nothing is sent. If it began longer ago, the request proceeds with an empty
                    // list.
                    for (item: CheckUpdateConfigItem in items) {
                        if (!isCheckingModuleList.contains(item.config_code)) notNeedUpdateList.add(
                            item
                        )
                    }
                    if (notNeedUpdateList.isEmpty() && System.currentTimeMillis() - checkModuleListTimeOut <= 15 * 1000) {
                        print("doCheckUpdateV3 没有配置需要更新,或者当前配置正在更新")
                        true
                    } else {
                        checkModuleListTimeOut = System.currentTimeMillis()
                        isCheckingModuleList.addAll(notNeedUpdateList.map {
                            stateListener.onConfigVersionChecking(it.config_code.toString())
                            it.config_code
                        })
                        false
                    }
                }
                // Another call already covers every requested item within the window, so this one
                // ends here.
                if (nothingToCheck) {
                    break
                }
                print("will checking $notNeedUpdateList", "RequestV3")

                // A URL already holding the /v5/sdk/%snextCheckUpdate pattern is used as is.
                // Otherwise the pattern is appended, so a base X becomes
                // X/v5/sdk/%snextCheckUpdate. In both cases InnerEnv receives the pattern with
                // "$productId/" for the %s slot.
                var url = areaHost.getConfigUpdateUrl()
                print("will url $url", "RequestV3")
                url = if (url.contains("/v5/sdk/%snextCheckUpdate")) {
                    InnerEnv.getSingleProductConfigUpdateUrls(url, "$productId/")
                } else {
                    var next = "$url/v5/sdk/%snextCheckUpdate"
                    print("will add url $next", "RequestV3")
                    InnerEnv.getSingleProductConfigUpdateUrls(next, "$productId/")
                }
                print("++ will url : $url", "RequestV3")
                // 存在新配置时使用 checkUpdate 接口
                val hasNewConfig =
                    notNeedUpdateList.any { item -> isNewConfig(item) }
                // The full checkUpdate endpoint replaces nextCheckUpdate when any item is new (see
                // isNewConfig). It is also used when "us" appears anywhere in the URL, ignoring
                // case.
                if (url.contains("us", true) || hasNewConfig) {
                    url = url.replace("/nextCheckUpdate", "/checkUpdate")
                    print("will use first url : $url", "RequestV3")
                }
                // dirConfig.dimen() is sent alongside the items; the call returns null when no
                // batch response is available.
                val batchResponse = requestV3.requestUpdateConfig(context, url, notNeedUpdateList, dirConfig.dimen())

                // Items are unmarked as soon as the request returns, whatever its result, so later
                // calls may check them again.
                synchronized(isCheckingModuleList) {
                    isCheckingModuleList.removeAll(notNeedUpdateList.map {
                        it.config_code
                    })
                }
                // No batch response: progress is closed and the finally block releases the keys.
                // Items are not marked failed here.
                if (null == batchResponse) {
                    print("batchResponse is null , update exception : $notNeedUpdateList", "Request")
                    controller.updateProgress(100)
                    break
                }
                var response: CheckUpdateConfigResponse? = null
                // Error code 200 with at least one product means real data, and only the first
                // product is used. Error code 200 with no product means everything is current, so
                // update-after and a 100% progress are reported with "noneedupdate". Any other or
                // missing error code leaves response null.
                if (null != batchResponse.error_code && batchResponse.error_code!!.toInt() == 200
                    && null != batchResponse.product && batchResponse.product!!.size > 0
                ) {
                    response = batchResponse.product!![0]
                } else if (null != batchResponse.error_code && batchResponse.error_code!!.toInt() == 200) {
                    // 无更新，可以直接报成功
                    print("batchResponse local configs is newest, nothing configs $notNeedUpdateList need to update !", "Request")
                    controller.getInnerConfigUpdateListener().apply {
                        onConfigUpdateAfter(ConfigVersionInfo("noneedupdate", -1, 0, 0, 0))
                    }
                    updateProgress(
                        CheckupdateInfo(keyList, 100),
                        ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
                    )
                    break
                }

                // Reached for a non-200 or missing error code. Every sent item is failed with -101
                // and a retry failure is recorded.
                if (null == response) {
                    print("responseV3 is null , can not update configs : $notNeedUpdateList", "Request")
                    callOnItemLoadingFailed(notNeedUpdateList)
                    updateProgress(
                        CheckupdateInfo(keyList, 100),
                        ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
                    )
                    break
                }

                // The server listed no items. Sent items are still failed with -101, a positive
                // product version is stored, and progress 100 is reported with the response's
                // product version or the stored one.
                if (null == response.item || response.item!!.isEmpty()) {
                    print("config update list is empty, need not to pull new configs", "Request")
                    callOnItemLoadingFailed(notNeedUpdateList)
                    if (null != response.product_version && response.product_version!!.toInt() > 0) {
                        dirConfig.updateProductVersion(response.product_version!!.toInt())
                    }
                    updateProgress(
                        CheckupdateInfo(
                            response.product_version?.toInt() ?: dirConfig.productVersion(), productId, keyList,
                            cvtItemList2List(response.item), 100
                        )
                    )
                    break
                }
                // Without a positive product version the batch is not applied. Only items whose
                // own version is at most 0 are reported unavailable with -2.
                if (null == response.product_version || response.product_version!!.toInt() <= 0) {
                    print("unavailable checkUpdate Request, maxVersion is 0", "Request")
                    response.item
                        ?.filter { it.version!! <= 0 }
                        ?.forEach {
                            callOnItemUnavailable(it.config_code!!, it.type?.toInt())
                        }
                    break
                }

                // Progress 4 marks the start of loading. loadAllUpdateSourceV3 then reports at
                // least 5 per item.
                updateProgress(
                    CheckupdateInfo(
                        response.product_version!!.toInt(), productId, keyList,
                        cvtItemList2List(response.item), 4
                    ),
                    ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
                )

                // When every item loads, the product version is stored, the network-change state
                // is reset to -1, progress 100 is reported with "updatefinish", and the retry
                // policy is told of the success.
                if (loadAllUpdateSourceV3(keyList, context, response.item!!, productId, response)) {
                    dirConfig.updateProductVersion(response.product_version!!.toInt())
                    dirConfig.setNetWorkChangeState(-1)
                    updateProgress(
                        CheckupdateInfo(
                            response.product_version!!.toInt(), productId, keyList,
                            cvtItemList2List(response.item), 100
                        ),
                        ConfigVersionInfo("updatefinish", -1, 0, 0, 0)
                    )
                    iRetryPolicy.onRetrySuccess()
                } else {
                    // Any Wi-Fi-related code from this batch sets the state to 1, otherwise it is
                    // 0. A failure time is recorded unless the state is 1 and dirConfig's
                    // network-change setting is enabled. Example: a Wi-Fi-only item on mobile data
                    // with the setting on records no failure time.
                    if (networkChangeCodes.contains(1))
                        dirConfig.setNetWorkChangeState(1)
                    else
                        dirConfig.setNetWorkChangeState(0)
                    networkChangeCodes.clear()
                    //记录检查更新失败时间
                    if (dirConfig.getNetWorkChangeState() != 1 || !dirConfig.getNetWorkChangeSettingState()) {
                        iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
                    }
                }
                // Runs after both outcomes of loading, but not after the earlier breaks.
                dirConfig.clearOtherConditionsConfig()
            } while (false)
        } catch (e: Throwable) {
            // Any throwable in the block closes progress with "noneedupdate" and is passed to
            // iLogic. The finally block still runs afterwards.
            updateProgress(
                CheckupdateInfo(keyList, 100),
                ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
            )
            print("checkUpdateRequest failed exist exception !", "Request")
            iLogic.onUnexpectedException(
                e.message.orEmpty(),
                e
            )
        } finally {
            print("checkUpdateRequest end !")
            controller.updateProgress(100)
            configKeysMgr.clearConfigKey(keyList)
        }
    }

    private fun loadAllKitSource(
        keyList: List<String>,
        context: Context,
        items: List<RemoteKitItem>,
        productId: String,
        maxVersion: Int
    ): Boolean {
        // Stays true only while every loadKitConfig call succeeds. Items that take the exists,
        // delete or failure branches do not change it.
        var all = true
        val size = items.size
        var index = 0
        for (item: RemoteKitItem in items) {
            // A missing version becomes 0, which takes the "disabled" branch below. A null code
            // throws at the next line and leaves the loop, since this method has no surrounding
            // catch.
            val v3maxVersion = item.getUpdateConfigItem()?.version ?: 0
            val configCode = item.getUpdateConfigItem()?.config_code!!
            val configCacheVersion = configVersion(configCode)
            print("loadAllKitSource config code : ${item.getUpdateConfigItem()?.config_code}")
            print("loadAllKitSource local configCacheVersion : $configCacheVersion")
            print("loadAllKitSource kit : ${item.getUpdateConfigItem()?.config_version}")
            // 检测新配置的合法性
            index += 1
            // A positive version with inline content or a version different from the local one
            // needs loading. The exception is a type-3 item whose local version is newer, which is
            // reported with -8 instead of being overwritten. Same version with no content is
            // reported with -5 as already present.
            if (v3maxVersion > 0) {
                if (null != item.getUpdateConfigItem()?.content || configCacheVersion != v3maxVersion) {
                    // require：不能删除本地存在的模块
                    val type = item.getUpdateConfigItem()?.type
                    if (configCacheVersion > v3maxVersion && type != null && type.toInt() == 3) {
                        callOnItemDeleteAndEmergenceV3(item.getUpdateConfigItem()!!, configCacheVersion)
                    } else {
                        print(
                            "start download ConfigItem: $item",
                            "Down[${item.getUpdateConfigItem()!!.config_code}]"
                        )
                        stateListener.onConfigNewVersion(
                            item.getUpdateConfigItem()?.type!!.toInt(),
                            item.getUpdateConfigItem()?.config_code!!,
                            v3maxVersion
                        )
                        // 下载配置
                        synchronized(lock) {
                            loadingList.add(item.getUpdateConfigItem()!!.config_code!!)
                        }
                        val downloadRet = loadKitConfig(context, item, maxVersion)
                        all = all and downloadRet
                    }
                } else {
                    item.getUpdateConfigItem()?.let { callOnItemExistsV3(it) }
                }
            } else if (v3maxVersion == -1) {
                // 先删除本地配置，再触发onConfigUpdated
                val type = item.getUpdateConfigItem()?.type
                // Version -1 removes the local copy. Type 3 is only reported with -8 and nothing
                // is deleted here.
                if (null != type && type.toInt() == 3) {
                    callOnItemDeleteAndEmergenceV3(item.getUpdateConfigItem()!!, configCacheVersion)
                } else {
                    val configId = item.getUpdateConfigItem()?.config_code!!
                    // With no type given, the type-1 file path is probed first, then type 2, then
                    // 3 is assumed. Example: only the type-2 file exists, so det is 2.
                    val det = if (null == item.getUpdateConfigItem()?.type) {
                        // 未知类型，根据本地已存在的文件判断类型
                        val filePathKit = dirConfig.filePath(
                            configId, configVersion(configId),
                            1
                        )
                        if (File(filePathKit).exists()) {
                            1
                        } else {
                            val filePathFile = dirConfig.filePath(
                                configId, configVersion(configId),
                                2
                            )
                            if (File(filePathFile).exists()) 2 else 3
                        }
                    } else {
                        // 已知类型，目前传什么类型就按什么类型删
                        item.getUpdateConfigItem()!!.type!!.toInt()
                    }
                    // 根据type来重置filePath
                    val localPath = dirConfig.filePath(configId, configVersion(configId), det)
                    val local = File(localPath)
                    // The file is deleted through dirConfig, and onConfigUpdated reports the
                    // change. In this kit path the type, id and version for that callback come
                    // from the item's SourceDownRet, not from det.
                    if (local.exists()) {
                        dirConfig.clearConfig(configId, det, local)
                        print("start delete local ConfigItem: $local", "Clean")
                        // 云端控制升级需要调用 文件更新成功接口
                        val sourceDownRet = item.getSourceDownRet()!!
                        val updateConfig = sourceDownRet.getUpdateConfig()
                        if (null != updateConfig) {
                            stateListener.onConfigUpdated(updateConfig.configType, updateConfig.configId, updateConfig.configVersion, local.getPath())
                        }
                    } else {
                        // Nothing local to delete, so the item is reported with -8 and version -1.
                        print("unavailable module was found ${configId}", "Clean")
                        item.getUpdateConfigItem()?.let { callOnItemDeleteAndEmergenceV3(it, v3maxVersion) }
                    }
                }
            } else if (v3maxVersion == -2) {
                // 版本为-2时对应产品ID或者配置项code不存在
                callOnItemUnavailable(
                    item.getUpdateConfigItem()!!.config_code!!,
                    0
                )
            } else if (v3maxVersion == 0) {
                // Version 0 means the backend disabled the config. It is logged as a warning and
                // reported with -3 and type 0.
                val cloudError =
                    item.getUpdateConfigItem()?.config_code!!.let {
                        "后台已停用配置，配置项code [$it]，请检查对应配置项是否正确！！"
                    }
                logger.warn("DataSource", cloudError)
                stateListener.onConfigLoadFailed(
                    0, item.getUpdateConfigItem()?.config_code!!,
                    -3, IllegalArgumentException(cloudError)
                )
            }
            // Percent equals index/size*100, clamped to the range 5 to 99. Example: size 4 gives
            // 25, 50, 75, then 99. Size 40 with index 1 gives 2.5, which is raised to 5. Versions
            // other than the handled ones still advance the progress.
            val remainderV3 = (1f * index) / size * 100
            val percentV3 = if (remainderV3 < 5f) 5f else if (remainderV3 >= 100f) 99f else remainderV3
            try {
                print(
                    "start update progress percent : $percentV3",
                    "Down[${item.getUpdateConfigItem()?.config_code.toString()}]"
                )

                // The fourth ConfigVersionInfo value is config_version when version is positive,
                // otherwise version itself. Any throwable, such as a missing type, is only logged,
                // so one bad item does not stop the loop.
                updateProgress(
                    CheckupdateInfo(
                        maxVersion, productId, keyList,
                        cvtReItemList2List(items), percentV3.toInt()
                    ),
                    ConfigVersionInfo(
                        item.getUpdateConfigItem()?.config_code!!,
                        item.getUpdateConfigItem()?.type!!.toInt(),
                        item.getUpdateConfigItem()?.version!!.toInt(),
                        if (item.getUpdateConfigItem()?.version!!.toInt() > 0) {
                            item.getUpdateConfigItem()?.config_version!!.toInt()
                        } else {
                            item.getUpdateConfigItem()?.version!!.toInt()
                        },
                        maxVersion
                    )
                )
            } catch (e: Throwable) {
                print(
                    "start update progress throwable : $e",
                    "Down[${item.getUpdateConfigItem()?.config_code.toString()}]"
                )
            }

        }
        // The last check time is stored under "$productId-lastCheckUpdateTime" only when every
        // load succeeded.
        if (all) {
            val now = System.currentTimeMillis()
            controller.getDiscreteTimeManager().updateLastCheckUpdateTimeWithSP("$productId-lastCheckUpdateTime", now)
        }
        return all
    }

    /*
     * 如果下发配置项的 content 为空则从网络下载，否则直接使用下发的 content
     */
    private fun loadAllUpdateSourceV3(
        keyList: List<String>,
        context: Context,
        items: MutableList<UpdateConfigItem>,
        productId: String,
        rsp: CheckUpdateConfigResponse
    ): Boolean {

        // Stays true only while every downloadConfigV3 call succeeds. The other branches leave it
        // unchanged.
        var all = true
        val size = items.size
        // Items with a null version are dropped, but size still counts them. Example: 4 items with
        // one dropped give a top percent of 75.
        var localItems :MutableList<UpdateConfigItem> = mutableListOf()
        //同时过滤未查询到版本的文件
        items.forEach {
            try { if (it.version != null) localItems.add(it) } catch (e : Throwable){}
        }
        var index = 0
        for (item : UpdateConfigItem in localItems) {
            var v3maxVersion = 0
            var localVersion = 0
            try {
                v3maxVersion = item.version ?: 0
                // When the version is at most 0, both local version records are set to it first,
                // so later reads of configVersion see -1, -2 or 0.
                localVersion = configVersion(item.config_code!!)
                // 版本不大于0时同步更新本地版本记录
                if (v3maxVersion <= 0) {
                    dirConfig.updateConfigMaxVersion(item.config_code!!, item.version!!.toInt())
                    dirConfig.updateConfigVersion(item.config_code!!, item.version!!.toInt())
                }
            } catch (e: Throwable) {
                // A throwable here, such as a null code, skips the item without advancing index.
                continue
            }

            index += 1
            // 检测新配置的合法性
            if (v3maxVersion > 0) {
                // Same rules as the kit path. Inline content or a version change triggers a
                // download, a newer local type-3 item is reported with -8, and an unchanged
                // version with no content is reported with -5.
                if (null != item.content || localVersion != v3maxVersion) {
                    // require：不能删除本地存在的模块
                    val type = item.type
                    // localVersion was read before the records were updated, so it still holds the
                    // stored version.
                    if (localVersion > v3maxVersion && type != null && type.toInt() == 3) {
                        callOnItemDeleteAndEmergenceV3(item, localVersion)
                    } else {
                        print(
                            "start download ConfigItem: ${item.printHostDesensitize()}",
                            "Down[${item.config_code}]"
                        )
                        stateListener.onConfigNewVersion(
                            item.type!!.toInt(),
                            item.config_code!!,
                            v3maxVersion
                        )
                        // 下载配置
                        synchronized(lock) {
                            loadingList.add(item.config_code)
                        }
                        // loadingList gets the code first, and callConfigItemLoaded removes it
                        // later.
                        val downloadRet = downloadConfigV3(context, item, rsp)
                        all = all and downloadRet
                    }
                } else {
                    callOnItemExistsV3(item)
                }

            } else if (v3maxVersion == -1) {
                // 先删除本地配置，再触发onConfigUpdated
                val type = item.type
                // Types other than 3, including a missing type, go to deletion. Type 3 is only
                // reported with -8 using the local version.
                if (null == type || type.toInt() != 3) {
                    val configId = item.config_code!!
                    // configVersion(configId) now returns -1 because the records were set above,
                    // so the probed paths use version -1.
                    val det = if (null == item.type) {
                        // 未知类型，根据本地已存在的文件判断类型
                        val filePathKit = dirConfig.filePath(
                            configId, configVersion(configId),
                            1
                        )
                        if (File(filePathKit).exists()) {
                            1
                        } else {
                            val filePathFile = dirConfig.filePath(
                                configId, configVersion(configId),
                                2
                            )
                            if (File(filePathFile).exists()) 2 else 3
                        }
                    } else {
                        // 已知类型，目前传什么类型就按什么类型删
                        item.type!!.toInt()
                    }
                    // 根据type来重置filePath
                    val localPath =
                        dirConfig.filePath(configId, configVersion(configId), det)
                    val local = File(localPath)
                    if (local.exists()) {
                        dirConfig.clearConfig(configId, det, local)
                        print("start delete local ConfigItem: $local", "Clean")
                        // 云端控制升级需要调用 文件更新成功接口
                        stateListener.onConfigUpdated(
                            det,
                            item.config_code!!,
                            v3maxVersion,
                            local.getPath()
                        )
                    } else {
                        print("unavailable module was found ${item.config_code!!}", "Clean")
                        callOnItemDeleteAndEmergenceV3(item, v3maxVersion)
                    }
                } else {
                    callOnItemDeleteAndEmergenceV3(item, localVersion)
                }
            } else if (v3maxVersion == -2) {
                // 版本为-2时对应产品ID或者配置项code不存在
                callOnItemUnavailable(item.config_code!!, item.type?.toInt())
            } else if (v3maxVersion == 0) {
                val cloudError = "后台已停用配置，配置项code [${item.config_code}]，请检查对应配置项是否正确！！"
                logger.warn("DataSource", cloudError)
                stateListener.onConfigLoadFailed(
                    item.type?.toInt() ?: 0,
                    item.config_code!!,
                    -3,
                    IllegalArgumentException(cloudError)
                )
            }
            // 更新进度
            val remainderV3 = (1f * index) / size * 100
            val percentV3 = if (remainderV3 < 5f) 5f else if (remainderV3 >= 100f) 99f else remainderV3
            try {
                print(
                    "start update progress percent : $percentV3",
                    "Down[${item.config_code}]"
                )

                // Progress carries the response's product version and the codes of all response
                // items, not only the kept ones.
                updateProgress(
                    CheckupdateInfo(
                        rsp.product_version!!.toInt(), productId, keyList,
                        cvtItemList2List(rsp.item), percentV3.toInt()
                    ),
                    ConfigVersionInfo(
                        item.config_code!!,
                        item.type?.toInt() ?: 0,
                        item.version!!.toInt(),
                        if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                        rsp.product_version!!.toInt()
                    )
                )
            } catch (e: Throwable) {
                print(
                    "start update progress throwable : $e",
                    "Down[${item.config_code}]"
                )
            }
        }

        // Same rule as the kit path: the time is stored only when every download in the batch
        // succeeded.
        if (all) {
            val now = System.currentTimeMillis()
            controller.getDiscreteTimeManager()
                .updateLastCheckUpdateTimeWithSP("$productId-lastCheckUpdateTime", now)
        }
        return all
    }


    private fun downloadConfigV3(
        context: Context,
        item: UpdateConfigItem,
        rsp: CheckUpdateConfigResponse
    ): Boolean {
        // The network type string is compared against "WIFI" and "UNKNOWN" below.
        val networkType = DeviceInfo.getNetworkType(context)
        var downloadOk = false
        var downloadRet: SourceDownRet? = null
        // One stat per item. It collects task steps and errors, and decides success in finally.
        var stat = iLogic.newStat(item)
        val key = "Down[${item.config_code}]"
        print("检查网络状态: 当前为「${if(1 == item.download_under_wifi?.toInt()) "仅Wifi下载" else "有网络均可下载"}」", key)
        // A Wi-Fi-only item on another network is not downloaded. Code 1 is recorded, step -12 is
        // set, and the failure is reported to both listeners. No stat event is sent on this
        // branch, and false is returned.
        if (item.download_under_wifi?.toInt() == 1 && networkType != "WIFI") {
            // 下载条件为WIFI,当前却为非WIFI
            networkChangeCodes.add(1)
            stat.setTaskStep(-12)
            stateListener.onConfigLoadFailed(
                item.type!!.toInt(),
                item.config_code!!,
                stat.getTaskStep(),
                IllegalStateException("当前设备网络类型 [${networkType}] 与下载配置项：${item.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络...")
            )

            controller.getInnerConfigUpdateListener().onConfigUpdateFailed(
                ConfigVersionInfo(
                    item.config_code!!,
                    item.type!!.toInt(),
                    item.version!!.toInt(),
                    if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                    rsp.product_version!!.toInt(),
                    "当前设备网络类型 [${networkType}] 与下载配置项：${item.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."
                )
            )
        } else {
            try {
                // Inline content is handled directly. Otherwise the network task downloads using
                // the retry policy's retry count.
                downloadRet = if (null != item.content) {
                    // 直接使用下发的content
                    ContentHandleCloudTask(dirConfig, stat, item, signatureKey).execute()
                } else {
                    NetSourceDownCloudTask(
                        dirConfig, httpClient, stat, item, signatureKey,
                        iRetryPolicy.getRetryTime().toInt()
                    ).execute()
                }

                // Valid data is stored by item type: 2 goes to the file task, 1 to the database
                // task, and 3 to the plugin task. Any other type is only logged.
                if (downloadRet.isDataValid()) {
                    print(
                        "配置项 [${downloadRet?.getUpdateConfig()?.getConfigId()}]下载校验成功，文件目录为: ${downloadRet.getTempConfigFile()}",
                        key
                    )
                    when (item.type?.toInt()) {
                        2 -> {
                            print("解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 并存放至文件目录", key)
                            FileHandleCloudTask(dirConfig, downloadRet, stat).execute()
                        }
                        1 -> {
                            print("解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 并存放至 数据库", key)
                            DatabaseHandleCloudTask(dirConfig, downloadRet, stat).execute()
                        }
                        3 -> {
                            print("解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 存放至插件包目录", key)
                            PluginFileHandlerCloudTask(dirConfig, downloadRet, stat).execute()
                        }
                        else -> {
                            print("未知的配置项${downloadRet.getUpdateConfig()?.getConfigId()}]，解压失败", key)
                        }
                    }
                } else {
                    downloadRet?.apply {
                        print("配置项 [${this.getUpdateConfig()?.getConfigId()}] 下载失败...", key)
                    }
                }

                // Set only when nothing threw. The finally block still turns it false when stat
                // reports failure, so the result needs both conditions.
                downloadOk = true
            } catch (e: Throwable) {

                stat.onException(e)
            } finally {
                // Failure is reported to both listeners with the stat's step and message.
                if (stat.isSuccess().not()) {
                    stateListener.onConfigLoadFailed(
                        item.type!!.toInt(),
                        item.config_code!!,
                        stat.getTaskStep(),
                        IllegalStateException("下载失败异常配置项：${item.config_code}, 错误信息 ：message-> ${stat.getErrorMessage()}")
                    )

                    controller.getInnerConfigUpdateListener().onConfigUpdateFailed(
                        ConfigVersionInfo(
                            item.config_code!!,
                            item.type!!.toInt(),
                            item.version!!.toInt(),
                            if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                            rsp.product_version!!.toInt(),
                            "下载失败异常配置项：${item.config_code}, 错误信息 ：message-> ${stat.getErrorMessage()}"
                        )
                    )

                    // The network is read again after failure. "UNKNOWN" adds 0, and Wi-Fi with a
                    // Wi-Fi-only item adds 1.
                    val networkType = DeviceInfo.getNetworkType(context)
                    print("cloudConfig:[${item.config_code}].... 下载失败了,当前网络状态：$networkType", key)
                    if (networkType == "UNKNOWN") {
                        networkChangeCodes.add(0)
                    }
                    if (networkType == "WIFI" && item.download_under_wifi?.toInt() == 1) {
                        networkChangeCodes.add(1)
                    }
                    downloadOk = false
                } else {
                    print("cloudConfig:[${item.config_code}].... 下载成功了, 更新configcode:${item.config_code}的config_max_version:${item.version}", key)
                    // Example: version 5 with config_version 12 stores 12 as the max version.
                    // Version -1 stores -1.
                    dirConfig.updateConfigMaxVersion(
                        item.config_code!!,
                        if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt()
                    )
                    controller.getInnerConfigUpdateListener().onConfigUpdateAfter(
                        ConfigVersionInfo(
                            item.config_code!!,
                            item.type!!.toInt(),
                            item.version!!.toInt(),
                            if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                            rsp.product_version!!.toInt()
                        )
                    )
                }

                // 上报统计
                stat.toMap(context)?.let {
                    iLogic.recordCustomEvent(context, "10010", "10011", it)
                }
            }
        }
        return downloadOk
    }


    private fun loadKitConfig(context: Context, item: RemoteKitItem, productMaxVersion: Int): Boolean {
        var loaded = false
        // Null when the kit item has no UpdateConfigItem. In that case nothing is reported in
        // finally, and the result depends only on whether an exception occurred.
        val stat: TaskStat? = item.getUpdateConfigItem()?.let { iLogic.newStat(it) }
        val key = "KitLoad[${item.getUpdateConfigItem()?.config_code}]"
        try {
            val downloadRet = item.getSourceDownRet()
            downloadRet?.apply {
                print("解压配置项00[${this.getUpdateConfig()?.getConfigId()}] 并存放至 数据库", key)
            }
            print("解压配置项tempConfigFile : [${downloadRet?.getTempConfigFile()}] 并存放至 数据库", key)
            print("配置项downloadRet :  [$downloadRet]", key)
            print("配置项downloadRet kit文件路径:  [${downloadRet?.getTempConfigFile()}]", key)

            val content = downloadRet?.getUpdateConfig()?.content

            // Kit data without inline content is a signed file: checkAndCopyFile verifies it and
            // writes the content to a new temp path. With content, the file is copied byte for
            // byte by copyKitToLocal.
            if (TextUtils.isEmpty(content)) {
                downloadRet?.run {
                    setTempConfigFile(
                        checkAndCopyFile(
                            getTempConfigFile(),
                            getUpdateConfig()?.getConfigId()
                        )
                    )
                }
            } else {
                downloadRet?.run { setTempConfigFile(copyKitToLocal(this.getTempConfigFile(), this.getUpdateConfig())) }
            }

            // An empty path from a failed check is only logged. isDataValid below decides whether
            // storing happens.
            if (downloadRet?.getTempConfigFile().isNullOrEmpty()) {
                print("校验配置文件结果 :  [${downloadRet?.getTempConfigFile()}] 失败", key)
            }

            if (null != downloadRet && downloadRet.isDataValid()) {
                print("配置项 [${downloadRet?.getUpdateConfig()?.getConfigId()}]下载校验成功，文件目录为: ${downloadRet.getTempConfigFile()}", key)
                print("配置项downloadRet :  [$downloadRet]", key)
                //根据type来判断写入位置
                when (item.getUpdateConfigItem()?.type) {
                    2 -> {
                        print("开始解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 并存放至文件目录", key)
                        FileHandleCloudTask(dirConfig, downloadRet, stat).execute()
                    }
                    1 -> {
                        print("开始解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 并存放至 数据库", key)
                        print("开始解压配置项tempConfigFile+[${downloadRet.getTempConfigFile()}] 并存放至 数据库", key)
                        DatabaseHandleCloudTask(dirConfig, downloadRet, stat).execute()
                    }
                    3 -> {
                        print("开始解压配置项[${downloadRet.getUpdateConfig()?.getConfigId()}] 存放至插件包目录", key)
                        PluginFileHandlerCloudTask(dirConfig, downloadRet, stat).execute()
                    }
                    else -> {
                        print("未知的配置项${downloadRet.getUpdateConfig()?.getConfigId()}]，解压失败", key)
                    }
                }
            } else {
                downloadRet?.apply {
                    print("配置项 [${this.getUpdateConfig()?.getConfigId()}] 下载失败...", key)
                }
            }
            // Set only when nothing threw. The finally block clears it again if stat reports
            // failure.
            loaded = true

        } catch (e: Throwable) {
            stat?.let { it.onException(e) }
        } finally {
            if (stat != null) {
                if (stat.isSuccess().not()) {
                    stateListener.onConfigLoadFailed(
                        item.getUpdateConfigItem()?.type!!.toInt(),
                        item.getUpdateConfigItem()?.config_code!!,
                        stat.getTaskStep(),
                        IllegalStateException("下载失败异常配置项：${item.getUpdateConfigItem()?.config_code}, 错误信息 ：message-> ${stat.getErrorMessage()}")
                    )
                    loaded = false
                } else {
                    // On success the max version is updated by the same rule as downloadConfigV3.
                    // The update-after event carries the kit's product max version.
                    dirConfig.updateConfigMaxVersion(
                        item.getUpdateConfigItem()!!.config_code!!,
                        if (item.getUpdateConfigItem()!!.version!!.toInt() > 0) item.getUpdateConfigItem()!!.config_version!!.toInt() else item.getUpdateConfigItem()!!.version!!.toInt()
                    )
                    controller.getInnerConfigUpdateListener().onConfigUpdateAfter(
                        ConfigVersionInfo(
                            item.getUpdateConfigItem()!!.config_code!!,
                            item.getUpdateConfigItem()!!.type!!.toInt(),
                            item.getUpdateConfigItem()!!.version!!.toInt(),
                            if (item.getUpdateConfigItem()!!.version!!.toInt() > 0) item.getUpdateConfigItem()!!.config_version!!.toInt() else item.getUpdateConfigItem()!!.version!!.toInt(),
                            productMaxVersion
                        )
                    )
                }

                // 上报统计
                stat.toMap(context)?.let {
                    iLogic.recordCustomEvent(context, "10010", "10011", it)
                }
            }
        }
        return loaded
    }


    private fun checkConfigList(keyList: List<String?>): Boolean {
        // Returns true only if every non-empty key already has a local max version. Null or empty
        // keys are skipped, and an empty list gives true.
        var allLocal = true
        for (key: String? in keyList) {
            if (null != key && key.isEmpty().not()) {
                try {
                    // Example: keys [a, b] where b has never been stored gives false at b, and the
                    // loop stops there. A throwable from dirConfig also counts as not local.
                    if (Int.MIN_VALUE == dirConfig.configMaxVersion(key)) {
                        print("checkConfigList 本地没有的配置configcode : $key")
                        allLocal = false
                        break
                    }
                } catch (e: Throwable) {
                    print("checkConfigList dirConfig is null when calling configMaxVersion for key: $key")
                    allLocal = false
                    break
                }
            }
        }
        return allLocal
    }

    /**
     * 校验kit配置文件签名并拷贝内容至本地临时文件
     */
    private fun checkAndCopyFile(tempFile: String?, configId: String?): String? {
        var opened: Closeable? = null
        try {
            // Layout as read: two shorts, an int length, a short name length, the name bytes, an
            // int version, a type byte, a head block, then the content.
            var s = File(tempFile!!).toSource().toBuffer()
            opened = s
            s.readShort()
            s.readShort()// 跳过
            val length = s.readInt() // 内容长度
            val nameLength = s.readShort()
            s.readByteArray(nameLength.toLong()) // 配置项
            val version = s.readInt() // 版本
            s.readByte() // 类型
            // The head size is length - 2 - nameLength - 5. Example: length 30 with nameLength 8
            // gives a 15-byte head. Everything after the head is content.
            val head = s.readByteArray((length - (2) - nameLength - 5).toLong()) //其他
            val content = s.readByteArray()
            s.close()
            // If the content does not verify against head and signatureKey, an empty string is
            // returned and nothing is written.
            if (false == SignatureUtils.SignatureVerifier.verify(
                    content,
                    head,
                    signatureKey
                )
            ) return ""//再校验一遍
            // A null configId leaves filePath null. The assertion below then throws, and the
            // method returns "".
            val filePath = if (null != configId) dirConfig.filePath(
                configId,
                version,
                suffix = "temp_config"
            ) else null
            val sink = File(filePath!!).toSink().toBuffer()
            sink.write(content)
            sink.flush()
            sink.close()

            // The source temp file is deleted only after the content is written to the new
            // temp_config path.
            File(tempFile!!).delete()
            return filePath
        } catch (e: Throwable) {
            // Any failure in reading, verifying or writing gives "". The finally block closes the
            // source again, ignoring errors.
            return ""
        } finally {
            try {
                opened?.close()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * 检查更新失败回调
     */
    private fun callOnItemLoadingFailed(items: List<CheckUpdateConfigItem>) {
        // One retry failure time is recorded per call, even for an empty list. Then each item is
        // failed with type 0 and code -101.
        iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
        for (item: CheckUpdateConfigItem in items) {
            stateListener.onConfigLoadFailed(
                0,
                item.config_code!!,
                -101,
                IllegalStateException("配置项 ：${item.config_code} " +
                    "请求检查更新出错.....")
            )

        }
    }

    private fun callOnItemExistsV3(item: UpdateConfigItem) {
        // Code -5 reports an item whose local version already matches and which carries no
        // content.
        stateListener.onConfigLoadFailed(
            item.type!!.toInt(),
            item.config_code!!,
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    private fun callOnItemUnavailable(key: String, type: Int?) {
        // Logged as a warning and reported with code -2, using type 0 when none is known.
        val msg = "非法的产品id 或 配置项code [${key}]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", msg)
        stateListener.onConfigLoadFailed(
            type ?: 0,
            key, -2, IllegalArgumentException(msg)
        )
    }

    private fun callOnItemDeleteAndEmergenceV3(item: UpdateConfigItem, localVersion: Int) {
        // Code -8 is used both for deletion and for newer local versions. The type falls back to 0
        // when missing.
        val error = "后台已删除停用配置或者下发条件发生变更，配置项code [${item.config_code}]，配置项Version [${localVersion}]，请检查对应配置项是否正确！！"
        if (null != item.type) {
            stateListener.onConfigLoadFailed(
                item.type.toInt(),
                item.config_code!!,
                -8,
                IllegalArgumentException(error)
            )
        } else {
            stateListener.onConfigLoadFailed(
                0,
                item.config_code!!,
                -8,
                IllegalArgumentException(error)
            )
        }

    }

    /**
     * The default ConfigVersionInfo(false, "") is used when a caller has no per-item info.
     */
    private fun updateProgress(checkUpdate: CheckupdateInfo, versionInfo : ConfigVersionInfo = ConfigVersionInfo(false, "")) {
        if (null != controller.getInnerConfigUpdateListener()) {
            controller.getInnerConfigUpdateListener().onConfigUpdateProgress(checkUpdate, versionInfo)
        }
    }


    fun clear() {
        // Only the in-flight trackers are emptied. networkChangeCodes and configKeysMgr keep their
        // contents.
        loadingList.clear()
        isCheckingModuleList.clear()
    }

    fun callConfigItemLoaded(configId: String, code: Int, percent: Int) {
        // Removes the id under the same lock used when adding it. code and percent are not used.
        synchronized(lock) {
            if (loadingList.contains(configId)) {
                loadingList.remove(configId)
            }
        }
    }
    /**
     * kit同步结束，更新进度并清理配置key
     */
     private fun synKitConfigEnd(productId : String, keyList: List<String>) {
         // Always reports progress 100 with "updatefinish", passing keyList as both the requested
         // and updated lists. Throwables are swallowed so the keys are still released.
         try {
             updateProgress(
                 CheckupdateInfo(
                     dirConfig.productVersion(),
                     productId,
                     keyList,
                     keyList,
                     100
                 ),
                 ConfigVersionInfo(
                     "updatefinish",
                     -1,
                     0,
                     0,
                     0
                 )
             )
         } catch (e: Throwable) {}
         configKeysMgr.clearConfigKey(keyList)
     }

  fun syncRemoteKitConfigs(context: Context,
                           productId: String,
                           keyList: List<String>,
                           checkUpdateList: List<CheckUpdateConfigItem>) {
    try {
        // A null condition JSON means nothing to ask the kit for, and the elvis branch ends the
        // sync at once.
        controller.getKitHelper().convConditionToJson(keyList, productId)?.apply {
            KitSdk.getConfigData(context,productId, this , object :
                DataCallback<ConfigIpcResponse> {
                override fun callback(result: ConfigIpcResponse?) {
                    print("syncRemoteKitConfigs will checking keyList : $keyList")
                    print("syncRemoteKitConfigs will checking result : $result")
                    // A null result gives no items. The sync then ends without loading anything.
                    var itemList = result?.let {
                        controller.getKitHelper().convKitItems(it, keyList)
                    }
                    print("syncRemoteKitConfigs will checking itemList : $itemList")
                    if (itemList.isNullOrEmpty().not()){
                        print("syncRemoteKitConfigs 开始加载kit模式下的配置 : $itemList")
                        // The product max version is stored only when every kit item loaded. The
                        // assertion on getProductMaxVersion throws inside the callback when it is
                        // missing.
                        if (loadAllKitSource(keyList, context,itemList!!,
                                productId, result?.getProductMaxVersion()!!.toInt())) {
                            result?.getProductMaxVersion()?.apply { dirConfig.updateProductVersion(
                                this.toInt()) }
                        }
                    }
                    synKitConfigEnd(productId, keyList)
                }
                override fun onFailed(e: Throwable, result: ConfigIpcResponse?) {
                    print("syncRemoteKitConfigs will checking keyList : $keyList")
                    print("syncRemoteKitConfigs will checking result : $result")
                    print("同步kit数据失败, 错误信息 ：message-> ${e.message}")
                    // On failure the kit frequency-limit status is reported and the keys are
                    // released, but no 100% progress is sent.
                    controller.getInnerConfigUpdateListener().onCheckUpdateStatus(CheckUpdateStatus.StartKitFreqLimit)
                    configKeysMgr.clearConfigKey(keyList)
                }
            })
        } ?: synKitConfigEnd(productId, keyList)
        // The strategy config sync is started after the request is issued, whether or not
        // condition JSON was produced.
        controller.getKitHelper().syncStrategyConfig()
    } catch (e: Throwable) {
        // A throwable while starting the sync still ends it with progress 100 and released keys,
        // then reaches iLogic.
        print("syncRemoteKitConfigs 发起同步失败")
        synKitConfigEnd(productId, keyList)
        iLogic.onUnexpectedException(
            e.message.orEmpty(),
            e
        )
    }
 }

}
