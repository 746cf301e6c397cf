/*
 * Runs the check-update and download cycle for cloud configuration items. A request is queued on
 * Scheduler, each requested code is paired with its locally stored version, and the batch is
 * posted to a product-specific check-update URL. The response is checked against the request, then
 * each returned item is compared with the local version to choose between downloading, deleting a
 * local file or reporting a failure code through stateListener. Shared state is the set of codes
 * under check, the list of codes being downloaded, and retryTypes markers that decide
 * dirConfig.localVersion and which retry-policy call follows a pass.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.content.Context
import android.util.Log
import cloudconfig.internal.ConfigStateListener
import cloudconfig.internal.ConfigUpdateListener
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.NetSourceDownCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.cloudconfig.device.DeviceInfo
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.net.ICloudHttpClient
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import cache.Logger2
import app.cloudconfig2.CloudConfigCallback
import app.device.DeviceCheck
import app.device.XorCodec

class CloudConfigDataSource(
        private val dirConfig: DirConfig,
        private val controller: CloudConfigCtrl,
        private val stateListener: ConfigStateListener,
        private val httpClient: ICloudHttpClient,
        private val areaHost: ConfigUpdateListener,
        private val iRetryPolicy: CloudConfigCallback,
        private val checkUpdateRequest: CloudConfigRemoteSource,
        private val signatureKey: String,
        private val iLogic: DatabaseManager
) {
    /**
     * Taken from the controller so that this class's debug and warning output goes to the same
     * logger as the controller's.
     */
    private val logger: Logger2 = controller.logger

    /**
     * Codes whose download has begun; added under lock before downloadConfig runs, removed through
     * removeDownloadingConfig and emptied by clearPending.
     */
    private val downloadingCodes = CopyOnWriteArrayList<String>()

    /**
     * Serves only as the monitor for adding to and removing from downloadingCodes.
     */
    private val lock: ByteArray = ByteArray(0)

    /**
     * Codes whose check-update request is in flight; performCheckUpdate skips any code found here,
     * so the same code is never checked twice at once. Entries may be null because config_code is
     * nullable.
     */
    private val checkingCodes = CopyOnWriteArraySet<String?>()

    /**
     * Markers left by failed downloads: 1 for a wifi-only item that hit a non-WIFI network or
     * failed while on WIFI, 0 for a failure while the network type is UNKNOWN. Only the presence
     * of 1 is ever read.
     */
    private val retryTypes = CopyOnWriteArrayList<Int>()

    /**
     * Returns true at once, before any network work; the real outcome is reported later through
     * stateListener and iRetryPolicy from the Scheduler thread.
     */
    fun requestCheckUpdate(context: Context, productId: String, keyList: List<String>): Boolean {
        Scheduler.execute(object : Runnable {
            override fun run() {
                var list = ArrayList<String>()
                var iterator = keyList.iterator()
                while (iterator.hasNext()) {
                    var conditionCode = iterator.next()
                    // Drops empty codes, so a key list of ["a", "", "b"] checks only a and b.
                    if (!conditionCode.isNullOrEmpty()) {
                        list.add(conditionCode)
                    }
                }
                val items = ArrayList<CheckUpdateConfigItem>(list.size)
                iterator = list.iterator()
                while (iterator.hasNext()) {
                    val conditionCode = iterator.next()
                    // Each request item carries the version stored locally, which the server
                    // compares against its own.
                    val version = getCurrentVersion(conditionCode)
                    items.add(CheckUpdateConfigItem(conditionCode, version))
                }
                val checkUpdateUrl = areaHost.getConfigUpdateUrl()
                // Without an update URL nothing is sent: the current network type is reported and
                // every item fails with -101 through reportCheckUpdateFailed.
                if (checkUpdateUrl == null || checkUpdateUrl.isEmpty()) {
                    stateListener.onNetStateChanged(DeviceInfo.getNetworkType(context))
                    reportCheckUpdateFailed(items)
                } else {
                    performCheckUpdate(context, items, productId)
                }

                // Runs after either branch, replacing the controller's pending flag with a fresh
                // false so a new request can be made.
                controller.setRequestPending(AtomicBoolean(false))
            }
        })
        return true
    }

    /**
     * 处理配置更新
     *
     * @param updateItems     updateItems : 请求返回的配置项信息集合
     * @param conditionsDimen 产品id
     */
    private fun handleUpdateItems(context: Context, updateItems: List<UpdateConfigItem>, conditionsDimen: String): Boolean {
        // Only download outcomes change this; skipped, cleaned or rejected items leave it true, so
        // a pass with no downloads still counts as success.
        var success = true
        for (items in updateItems) {
            // A null server version becomes 0 and lands in the disabled-config branch below.
            // Negative values other than -1 and -2 match no branch and are ignored.
            val remoteVersion = if (items.version == null) 0 else items.version!!
            val currentVersion = getCurrentVersion(items.config_code!!)
            when {
                // Example with remote 5: local 5 reports -5 (already exists); local 7 reports -8
                // for type 3 and -5 otherwise; local 3 starts a download.
                remoteVersion > 0 -> when {
                    currentVersion == remoteVersion -> // 配置版本相同 不用下载
                        notifyConfigExists(items)
                    currentVersion > remoteVersion -> if (items.type != null && items.type == 3) {
                        notifyVersionConflict(items, currentVersion)
                    } else {
                        notifyConfigExists(items)
                    }
                    else -> {
                        log("start download ConfigItem: $items", tag = "Down[${items.config_code}]")
                        // The new version is announced before the download, so listeners hear of
                        // it even if the download then fails.
                        stateListener.onConfigNewVersion(items.type!!, items.config_code!!, remoteVersion)
                        // 下载配置项，
                        synchronized(lock) { downloadingCodes.add(items.config_code!!) }
                        // 下载校验配置
                        success = success and downloadConfig(context, items)
                    }
                }
            // 清理逻辑
                remoteVersion == -1 -> if (items.type != null && items.type == 3) {
                    notifyVersionConflict(items, currentVersion)
                } else {
                    //校验本地是否有文件
                    val file = File(dirConfig.configFilePath(items.config_code!!, getCurrentVersion(items.config_code!!), items.type!!))
                    if (file.exists()) {
                        dirConfig.removeOldSource(items.config_code!!, items.type!!, file)
                        log("start delete local ConfigItem: $file", tag = "Clean")
                        // The removal is reported as an update with version -1 and the path of the
                        // deleted file.
                        stateListener.onConfigUpdated(items.type!!, items.config_code!!, remoteVersion, file.path)
                    } else {
                        log("unavailable module was found ${items.config_code}", tag = "Clean")
                        // No local file was found, so -8 is reported with -1 as the version in the
                        // message.
                        notifyVersionConflict(items, remoteVersion)
                    }
                }
                // -2 reports the code as invalid with error -2.
                remoteVersion == -2 -> notifyInvalidConfigCode(items.config_code!!, items.type)
                remoteVersion == 0 -> {
                    val errorTips = "后台已停用配置，配置项code [${items.config_code!!}]，请检查对应配置项是否正确！！"
                    logger.warn("DataSource", errorTips)
                    // A null type is reported as 0; error -3 marks the config as disabled on the
                    // server.
                    stateListener.onConfigLoadFailed(items.type
                            ?: 0, items.config_code!!, -3, IllegalArgumentException(errorTips))
                }
            }
        }
        // The last-check time is stored per product id only when every download in the pass
        // succeeded.
        if (success) {
            val lastUpdateAt = System.currentTimeMillis()
            controller.dataSourceConfig.putLong("$conditionsDimen-lastCheckUpdateTime", lastUpdateAt)
        }
        return success
    }

    /**
     * 下载配置项
     */
    private fun downloadConfig(context: Context, updateItem: UpdateConfigItem): Boolean {
        var success = false
        val requestHeader = DeviceInfo.getNetworkType(context)
        val eventName = "Down[${updateItem.config_code}]"
        // The stat object gathers error code, message and success for this item; its map is sent
        // as an event at the end.
        val stat = iLogic.createTaskStat(updateItem)
        log("检查网络状态: 当前为「" + if (updateItem.download_under_wifi == null || updateItem.download_under_wifi != 1) {
            "有网络均可下载"
        } else {
            "仅Wifi下载"
        } + '」', eventName)
        // This reduces to: the item is wifi-only and the current network type is not "WIFI". Such
        // an item is refused with -12 and marked 1 in retryTypes.
        if (updateItem.download_under_wifi != null && updateItem.download_under_wifi == 1 && (updateItem.download_under_wifi == null || updateItem.download_under_wifi != 1 || requestHeader != "WIFI")) {
            retryTypes.add(1)
            stat.errorCode = -12
            stateListener.onConfigLoadFailed(updateItem.type!!, updateItem.config_code!!, stat.errorCode, IllegalStateException("当前设备网络类型 [" + requestHeader + "] " + "与下载配置项：" + updateItem.config_code
                            + " 设置网络类型 [" + "WIFI" + "] 不匹配 ,请检查当前设置网络..."))
            return success
        }
        var configTask: Throwable? = null
        try {
            // The retry count comes from the retry policy and is passed to the download task.
            val retryTime = iRetryPolicy.getRetryTime().toInt()
            val configResult = NetSourceDownCloudTask(dirConfig, httpClient, stat, updateItem, signatureKey, retryTime).process()
            // Only a valid download reaches a handler; an invalid one just logs, and its failure
            // is reported later from stat.
            if (configResult.isDataValid) {
                log("配置项 [" + configResult.updateConfig?.configId + "]下载校验成功，文件目录为: "
                        + configResult.tempConfigFile, eventName)
                // Type picks where the content goes: 3 to the plugin directory, 1 to the database,
                // 2 to the file directory. Any other type is logged and not stored.
                when (updateItem.type) {
                    3 -> {
                        log("解压配置项[" + configResult.updateConfig?.configId + "] 存放至插件包目录", eventName)
                        PluginFileHandlerCloudTask(dirConfig, configResult, stat).process()
                    }
                    1 -> {
                        log("解压配置项[" + configResult.updateConfig?.configId + "] 并存放至 数据库", eventName)
                        DatabaseHandleCloudTask(dirConfig, configResult, stat).process()
                    }
                    2 -> {
                        log("解压配置项[" + configResult.updateConfig?.configId + "] 并存放至文件目录", eventName)
                        FileHandleCloudTask(dirConfig, configResult, stat).process()
                    }
                    else -> {
                        log("未知的配置项" + configResult.updateConfig?.configId + "]，解压失败", eventName)
                    }
                }

            } else {
                log("配置项 [" + configResult.updateConfig?.configId + "] 下载失败...", eventName)
            }
        } catch (throwable: Throwable) {
            // Kept rather than rethrown so the finally block can record it in stat and report the
            // failure.
            configTask = throwable
        } finally {
            // The inner try/finally makes sure the failure callback and the event report still run
            // if recording the exception throws.
            try {
                if (configTask != null) {
                    stat.recordException(configTask)
                }
            } finally {
                // A failed stat triggers onConfigLoadFailed with the stat's own error code and
                // message, then looks at the network again to decide the retry marker.
                if (!stat.isSuccess()) {
                    stateListener.onConfigLoadFailed(updateItem.type!!, updateItem.config_code!!, stat.errorCode
                            , IllegalStateException("下载失败异常配置项：" + updateItem.config_code + ", 错误信息 ：message-> " + stat.errorMessage))
                    val netStateOnFailed = DeviceInfo.getNetworkType(context)
                    log("cloudConfig:[" + updateItem.config_code + "].... 下载失败了,当前网络状态：$netStateOnFailed", eventName)
                    // A failure with no known network marks 0; a wifi-only item failing while on
                    // WIFI marks 1.
                    if (netStateOnFailed == "UNKNOWN") {
                        retryTypes.add(0)
                    }
                    if (netStateOnFailed == "WIFI" && updateItem.download_under_wifi != null && updateItem.download_under_wifi == 1) {
                        retryTypes.add(1)
                    }
                } else {
                    // a download that ended in an exception never counts as success
                    success = configTask == null
                }

                // The stat map, when not null, is reported under event ids 10010 and 10011 whether
                // or not the download succeeded.
                val map = stat.toMap(context)
                if (map != null) {
                    iLogic.recordCustomEvent(context, "10010", "10011", map)
                }
            }
        }

        return success
    }

    /**
     * 执行检查更新逻辑
     *
     * @param context         [Context]
     * @param itemList        请求配置更新请求参数项列表 : [list][CheckUpdateConfigItem]
     * @param conditionsDimen 产品id
     */
    private fun performCheckUpdate(context: Context, itemList: List<CheckUpdateConfigItem>, conditionsDimen: String) {
        try {
            val items = ArrayList<CheckUpdateConfigItem>()
            // Filtering and marking happen in one synchronized block, so two concurrent checks
            // cannot both claim the same code.
            synchronized(checkingCodes) {
                var iterator: Iterator<CheckUpdateConfigItem> = itemList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (!checkingCodes.contains(next.config_code)) {
                        items.add(next)
                    }
                }
                // Every code is already being checked elsewhere, so this call returns without a
                // request and without reporting anything.
                if (items.isEmpty()) {
                    //检查更新请求正在进行中，先暂停本次更新请求
                    return
                } else {
                    val config_codes = ArrayList<String?>(items.size)
                    iterator = items.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val code = next.config_code
                        // A null code is passed as the string "null".
                        stateListener.onConfigVersionChecking(code.toString())
                        config_codes.add(code)
                    }
                    this.checkingCodes.addAll(config_codes)
                }
            }
            log("will checking $items", "Request")
            val checkUpdateUrl = areaHost.getConfigUpdateUrl()
            log("will checkUpdateUrl $checkUpdateUrl , productId :  $conditionsDimen", "Request")
            // Inserts the product id into the path. Example with product P1: "base" becomes
            // "base/v2/P1/checkUpdate", and "base/v2/checkUpdate" becomes
            // "base/v2/P1/checkUpdate".
            val realCheckUpdateUrl = if (!checkUpdateUrl.contains("/v2/checkUpdate")) {
                "$checkUpdateUrl/v2/$conditionsDimen/checkUpdate"
            } else if (checkUpdateUrl.contains("/v2/checkUpdate")) {
                checkUpdateUrl.replace("/v2/checkUpdate", "/v2/$conditionsDimen/checkUpdate")
            } else {
                checkUpdateUrl
            }

            // Both lines log product id and product version, encoded through XorCodec; the debug
            // line is written only when DeviceCheck.isAssertEnabled() is true.
            if (DeviceCheck.isAssertEnabled()) {
                Log.d("CloudConfig", XorCodec.encodeToString("checkupdate:$conditionsDimen ver:${dirConfig.productVersion}"))
            }
            Log.i("CloudConfig", XorCodec.encodeToString("check:$conditionsDimen ver:${dirConfig.productVersion}"))
            var response = try {
                checkUpdateRequest.checkUpdate(realCheckUpdateUrl, items, dirConfig.conditionsDimen)
            } catch (throwable: Throwable) {
                synchronized(this@CloudConfigDataSource.checkingCodes) {
                    this@CloudConfigDataSource.checkingCodes.removeAll(items.map { it.config_code })
                }
                // The exception goes on to the outer catch, which logs it and passes it to iLogic.
                throw throwable
            }

            // Codes leave `checkingCodes` when `checkUpdate` returns, or before its exception
            // reaches the catch below.
            synchronized(this@CloudConfigDataSource.checkingCodes) {
                var codes = ArrayList<String?>(items.size)
                var iterator = items.iterator()
                while (iterator.hasNext()) {
                    var item = iterator.next()
                    codes.add(item.config_code)
                }
                this@CloudConfigDataSource.checkingCodes.removeAll(codes)
            }
            // If a requested code is missing from the response, validateResponse has already
            // reported -11 and nothing more is done for this batch.
            if (validateResponse(items, response)) {
                // A missing or non-200 error_code fails every requested item with -101 and
                // notifies the retry policy.
                if (response.error_code == null || response.error_code != 200) {
                    log("request failed, errorCode is " + response.error_code
                            + ". please check network , request params or server response", "Request")
                    reportCheckUpdateFailed(items)
                } else {
                    val updateConfigs = response.item_list
                    if (updateConfigs != null && !updateConfigs.isEmpty()) {
                        // A positive product_max_version is required before any item is applied.
                        if (response.product_max_version != null && response.product_max_version!! > 0) {
                            // Cleared first so the markers read below come only from this pass.
                            retryTypes.clear()
                            var updateAvailable = this@CloudConfigDataSource.handleUpdateItems(context, updateConfigs, conditionsDimen)
                            if (updateAvailable) {
                                // On full success the product version advances to the server
                                // maximum, localVersion is reset to -1 and the retry policy is
                                // told the pass succeeded.
                                this@CloudConfigDataSource.dirConfig.productVersion = response.product_max_version!!
                                this@CloudConfigDataSource.dirConfig.localVersion = -1
                                this@CloudConfigDataSource.iRetryPolicy.onRetrySuccess()
                            } else {
                                // `retryTypes` is cleared before this pass, so only a wifi-only
                                // failure from this pass yields `localVersion` 1.
                                if (retryTypes.contains(1)) {
                                    this@CloudConfigDataSource.dirConfig.localVersion = 1
                                } else {
                                    this@CloudConfigDataSource.dirConfig.localVersion = 0
                                }
                                // The failure is passed to the retry policy unless the pass ended
                                // with a wifi-only marker while dirConfig is in debug mode.
                                if (this@CloudConfigDataSource.dirConfig.localVersion != 1 || !this@CloudConfigDataSource.dirConfig.isDebug) {
                                    this@CloudConfigDataSource.iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
                                }
                            }
                            // State is saved after both outcomes, so the new localVersion and
                            // product version persist.
                            this@CloudConfigDataSource.dirConfig.saveState()
                        } else {
                            log("unavailable checkUpdate Request, maxVersion is " + 0, "Request")
                            val invalidItems = ArrayList<UpdateConfigItem>()
                            var iterator = updateConfigs.iterator()
                            while (iterator.hasNext()) {
                                val updateItem = iterator.next()
                                // With no usable max version, only items whose version is 0 or
                                // below are reported as invalid (-2); the rest are left alone.
                                if (updateItem.version!! <= 0) {
                                    invalidItems.add(updateItem)
                                }
                            }
                            iterator = invalidItems.iterator()
                            while (iterator.hasNext()) {
                                val item = iterator.next()
                                notifyInvalidConfigCode(item.config_code!!, item.type)
                            }
                        }
                    } else {
                        log("config update list is empty, need not to pull new configs", "Request")
                        // An empty item list still counts as a failed check for every requested
                        // item, yet a positive max version is stored.
                        reportCheckUpdateFailed(items)
                        if (response.product_max_version != null && response.product_max_version!! > 0) {
                            this@CloudConfigDataSource.dirConfig.productVersion = response.product_max_version!!
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Any throwable from the request or from handling the response ends here, is logged,
            // and goes to iLogic with an empty message when it has none.
            log("checkUpdateRequest failed, reason is $throwable", "Request")
            iLogic.onUnexpectedException(throwable.message ?: "", throwable)
        }
    }

    private fun reportCheckUpdateFailed(items: List<CheckUpdateConfigItem>) {

        // The retry policy is notified once for the whole batch with the current time in
        // milliseconds as a string; each item then fails with type 0 and -101.
        iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
        items.forEach {
            stateListener.onConfigLoadFailed(
                    0, it.config_code!!, -101, IllegalStateException(
                    "配置项 ：" + it.config_code + " 请求检查更新出错....."
            )
            )
        }
    }

    /**
     * 校验请求和响应配置项
     *
     * @param items    请求配置项
     * @param response 响应配置项
     * @return 检查结果。true ： 校验通过；false: 校验未通过
     */
    private fun validateResponse(items: List<CheckUpdateConfigItem>, response: CheckUpdateConfigResponse): Boolean {
        // A null or empty item list passes unchecked; callers then handle the empty-list case
        // themselves.
        val updateConfigs = response.item_list

        if (updateConfigs != null && !updateConfigs.isEmpty()) {
            var itemList: MutableList<String> = CopyOnWriteArrayList<String>()
            var iterator: Iterator<UpdateConfigItem> = updateConfigs.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                itemList.add(item.config_code!!)
            }
            // Every requested code must appear in the response, but extra codes in the response
            // are allowed. Example: request [a, b] with response [a, c] fails on b.
            var checkIterator: Iterator<CheckUpdateConfigItem> = items.iterator()
            while (checkIterator.hasNext()) {
                val item = checkIterator.next()
                if (!itemList.contains(item.config_code!!)) {
                    stateListener.onConfigLoadFailed(0, item.config_code!!, -11, IllegalStateException(
                            "response config_code:" + itemList +
                                    " no match request config_code:" + item.config_code + ", response data:" + response.item_list))
                    // Stops at the first missing code, so only that one receives -11.
                    return false
                }
            }
        }

        return true
    }

    /**
     * A null type is reported as 0; the error code is -2.
     */
    private fun notifyInvalidConfigCode(code: String, type: Int?) {
        val errorTips = "非法的产品id 或 配置项code [$code]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", errorTips)
        stateListener.onConfigLoadFailed(type
                ?: 0, code, -2, IllegalArgumentException(errorTips))
    }

    /**
     * Reports -5 for an item whose local version already equals or passes the server's.
     */
    private fun notifyConfigExists(updateItem: UpdateConfigItem) {
        stateListener.onConfigLoadFailed(updateItem.type!!, updateItem.config_code!!, -5, IllegalArgumentException("配置项已存在。"))
    }

    /**
     * Reports -8 with the given version in the message; callers pass either the local version or
     * -1.
     */
    private fun notifyVersionConflict(updateItem: UpdateConfigItem, currentVersion: Int) {
        stateListener.onConfigLoadFailed(updateItem.type!!, updateItem.config_code!!, -8, IllegalArgumentException(
                "后台已删除停用配置或者下发条件发生变更，配置项code [" + updateItem.config_code
                        + "]，配置项Version [" + currentVersion + "]，请检查对应配置项是否正确！！"))
    }

    /**
     * Empties both in-flight sets so that later checks and downloads are no longer skipped;
     * retryTypes is left as it is.
     */
    fun clearPending() {
        downloadingCodes.clear()
        checkingCodes.clear()
    }

    /**
     * The local version comes from dirConfig and is used both to build request items and to
     * compare against server versions.
     */
    private fun getCurrentVersion(config_code: String): Int {
        return dirConfig.getConfigInt(config_code)
    }

    /**
     * Every message goes out at debug level; the tag defaults to "DataSource".
     */
    private fun log(msg: Any, tag: String = "DataSource") {
        logger.debug(tag, msg.toString())
    }

    /**
     * Removes the code under the same lock used when downloads are added.
     */
    fun removeDownloadingConfig(configId: String, type: Int, version: Int) {
        synchronized(lock) {
            if (downloadingCodes.contains(configId)) {
                downloadingCodes.remove(configId)
            }
        }
    }
}
