/*
 * Loads and tracks one product's cloud configs. Local loading runs in validateLocalConfigs in a
 * fixed order: register default ids, copy bundled configs that pass signature checks into
 * database, file or unzipped dirs, then read the configs cached on disk. Remote checks go through
 * a lazily built CloudConfigDataSource. This manager is passed to that data source as its
 * ResultCallback and DatabaseManager, so finished downloads come back through onResult and task
 * statistics through createTaskStat. One ConfigStateTracker, created with this instance, is shared
 * with the data source and keeps the state of every config.
 */
package com.heytap.nearx.cloudconfig.datasource

import cloudconfig.internal.ConfigUpdateListener
import cloudapi.DownloadConfig
import cloudconfig.internal.ResultCallback
import app.cloudconfig2.CloudConfigCallback
import app.cloudconfig2.DefaultRetryPolicy2
import app.device.AppLogger
import android.content.Context
import com.heytap.common.manager.messageOf
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.ConfigData2
import com.heytap.nearx.cloudconfig.bean.ConfigTrace2
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.cloudconfig.device.DeviceId
import com.heytap.nearx.cloudconfig.impl.ConfigStateTracker
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.net.ICloudHttpClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come from createManager.
 */
internal class DataSourceManager private constructor(private  val ctrl: CloudConfigCtrl,
                                 private val productId: String,
                                 private val dataSourceType: Int = 0,
                                 private val dirConfig: DirConfig,
                                 private val matchConditions: DeviceId,
                                 private val defaultConfigs: List<String>) : ResultCallback<ConfigData2>, DatabaseManager {

	
	/**
	 * The tracker gets this manager as its owner and is also handed to the data source, so both
	 * read and update the same config state.
	 */
	val configManager: ConfigStateTracker = ConfigStateTracker(this, dirConfig, ctrl.logger)

	/**
	 * Built on first access, so components registered with ctrl after that are not seen. The HTTP
	 * client falls back to ICloudHttpClient.DEFAULT and the retry policy to DefaultRetryPolicy2.
	 * Without a ConfigUpdateListener the value is null: checkUpdate then returns false, and
	 * refreshConfigs and onResult do nothing.
	 */
	private val configsLogic by lazy {
		val configHttpClient = ctrl.getComponent(ICloudHttpClient::class.java) ?: ICloudHttpClient.DEFAULT
		val configUpdateListener = ctrl.getComponent(ConfigUpdateListener::class.java)
		val retryStrategy = ctrl.getComponent(CloudConfigCallback::class.java)
				?: DefaultRetryPolicy2()
		if (configUpdateListener == null) null else {
			val remoteSource = CloudConfigRemoteSource(configHttpClient, ctrl, productId, matchConditions)
			CloudConfigDataSource(
					dirConfig, ctrl, configManager, configHttpClient, configUpdateListener, retryStrategy, remoteSource, signatureKey, this)
		}
	}

	/**
	 * Mirrors dirConfig.conditionsDimen and is only written in setCachedValue.
	 */
	private var cachedValue = 0

	companion object {
		 fun createManager(controller: CloudConfigCtrl, productId: String,
										i: Int = 0, dirConfig: DirConfig, matchConditions: DeviceId, defaultConfigs: List<String>):
				DataSourceManager = DataSourceManager(controller, productId, i, dirConfig, matchConditions, defaultConfigs)
	}

	/**
	 * Rebuilt from matchConditions on every read.
	 */
	val deviceInfo: Map<String, String>
		get() = matchConditions.conditionsMap()

	/** The key used to verify config signatures. */
	private val signatureKey: String
		get() = if (ctrl.debuggable()) {
			// The key is chosen again on every read: debuggable builds use the test environment
			// key, other builds use the fixed key.
			TestEnv.cloudConfigSignatureKey()
		} else {
			"3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
		}

	private fun log(o: Any, tag: String = "DataSource") {
		ctrl.logger.log(tag, o.toString())
	}

	/**
	 * Passed as a function reference to LocalSourceCloudTask, which gets a trace for each config
	 * id and creates one when it is missing.
	 */
	private fun findConfigTrace(s: String): ConfigTrace2 {
		return configManager.getOrCreateTrace(s)
	}

	fun validateLocalConfigs(context: Context, localConfigs: List<DownloadConfig>, defaultConfigs: List<String>,
							 callback: (List<ConfigData2>, () -> Unit) -> Unit) {
		// 1. Register the default configs.
		configManager.onConfigBuild(defaultConfigs)
		// 2. Copy and load the bundled configs.
	    val hardCodeConfig= copyAssetsConfigs(context, localConfigs)
		// Only configs that passed verification reach the tracker, never failed copies.
		configManager.onHardCodeLoaded(hardCodeConfig)
		// 3. Load the configs cached on disk.
		val cacheConfig= loadLocalConfigs()
		// The tracker learns of the disk cache only when the caller runs the lambda it is given,
		// so the caller decides when that happens.
		callback.invoke(cacheConfig) { configManager.onCacheConfigLoaded(cacheConfig) }
	}

	/**
	 * The !! reads throw NullPointerException when code, type or version is null. Messages from
	 * the stat go to the log under the TASK tag.
	 */
	override fun createTaskStat(configItem: UpdateConfigItem): TaskStat {
		return TaskStat.newTaskStat(dataSourceType, productId,
				configItem.config_code!!,
				configItem.type!!,
				configItem.version!!,
				matchConditions.packageName,
				matchConditions.conditionsMap(), ctrl, configManager) { msg ->
			log(msg, "TASK")
		}
	}

	/**
	 * Synchronized on the manager. Marks every id the tracker knows as failed with code -4.
	 */
	@Synchronized
	fun failPendingRequests() {
		val removedIds = configManager.getAllConfigIds()
		for (configId in removedIds) {
			configManager.onConfigLoadFailed(
					0,
					configId,
					-4,
					IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
		}
	}

	fun notifyConfigItemChecked(configId: String, oldVersion: Int, newVersion: Int) {
		ctrl.onConfigItemChecked(oldVersion, configId, newVersion)
	}

	/**
	 * Stored 2, a1 = 2: nothing is written. Stored 2, a1 = 3: cachedValue and
	 * dirConfig.conditionsDimen both become 3.
	 */
	fun setCachedValue(a1: Int) {
		val i = dirConfig.conditionsDimen
		cachedValue=i
		if (cachedValue != a1) {
			cachedValue=a1
			dirConfig.conditionsDimen=a1
		}
	}

	fun checkUpdate(context: Context, keyList: List<String>): Boolean {
		// Example: keys [a], tracker ids [a, b] and defaults [c] give [a, a, b, c], which
		// distinct() reduces to [a, b, c] before the request.
		val list = keyList.plus(configManager.getAllConfigIds()).plus(defaultConfigs)
		return if (list.isNotEmpty() && configsLogic != null) {
			configsLogic!!.requestCheckUpdate(context, productId, list.distinct())
		} else {
			false
		}
	}

	/**
	 * Copies the bundled configs into their target dirs and returns the ones that passed verification.
	 */
	fun copyAssetsConfigs(context: Context, localConfigs: List<DownloadConfig>): List<ConfigData2> {
		// Each config is handled on its own. If one throws, it is logged and reported, then
		// skipped, and the others still run.
		val configList = CopyOnWriteArrayList<ConfigData2>()
		localConfigs
				.forEach {
					try {
						val result = LocalSourceCloudTask(dirConfig, it.sourceBytes().inputStream(), signatureKey, ::findConfigTrace)
								.execute()
						// A valid config whose type is not 1, 2 or 3 is copied nowhere but is
						// still added to the returned list.
						if (result.isDataValid) {
							// 1: database, 2: file, 3: zip
							when (result.updateConfig!!.configType) {
								1 -> {
									log("Local unzip ConfigItem[${result.updateConfig?.configId}] and copy to database dir: $result", "Asset")
									DatabaseHandleCloudTask(dirConfig, result, null).copyToDatabase()
								}
								2 -> {
									log("Local unzip ConfigItem[${result.updateConfig?.configId}] and copy to file dir: $result", "Asset")
									FileHandleCloudTask(dirConfig, result, null).copyToFile()
								}
								3 -> {
									log("Local unzip ConfigItem[${result.updateConfig?.configId}] and copy to ZipFile dir: $result", "Asset")
									PluginFileHandlerCloudTask(dirConfig, result, null).unzipToDir()
								}
							}
							configList.add(result.updateConfig!!)
						} else {
							log("Local ConfigItem[${result.updateConfig?.configId}] ," +
									"$result taskName:LocalSourceCloudTask checkFileFailed", "Asset")
						}
					} catch (throwable: Throwable) {
						log("copy default assetConfigs failed: ".messageOf(throwable), "Asset")
						ctrl.onUnexpectedException(throwable.message ?: "copy default assetConfigs failed: ", throwable)
					}
				}
		return configList
	}

	fun refreshConfigs() {
        configsLogic?.clearPending()
	}

	override fun onFailure(t: Throwable) {
		log("on config Data loaded failure: $t")
	}

	override fun onUnexpectedException(msg: String, throwable: Throwable) {
		ctrl.onUnexpectedException(msg, throwable)

	}

	fun buildConfigs(configList: List<String>) {
		configManager.onConfigBuild(configList)
	}

	override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
		ctrl.recordCustomEvent(context, categoryId, eventId, map)
	}

	override fun onResult(result: ConfigData2) {
		// Removes the finished config from the data source's downloading set, matched by id, type
		// and version.
		configsLogic?.removeDownloadingConfig(result.configId, result.configType, result.configVersion)
	}

	fun requestUpdate(context: Context, configId: String, isConditionUpdate: Boolean = true) {
		val configCode = dirConfig.getConfigInt(configId)
		// Acts only for a config with no positive stored value in dirConfig and no task already
		// running for it in LogicDispatcher.
		if (configCode <= 0 && !LogicDispatcher.getInstance().isRunning(configId)) { // new config
			// When the update is not conditional, the config is marked failed with -4 so it still
			// completes, and no request is made.
			if (!isConditionUpdate) {
				// Mark failed to finish it.
				configManager.onConfigLoadFailed(0, configId, -4, IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
				return
			}
			// A request is skipped when gateway updates are on and a nonzero product version is
			// stored. Otherwise only this id is force-updated.
			if (ctrl.gatewayUpdate && dirConfig.productVersion != 0) {
				AppLogger.logVerbose("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新")
			} else {
				ctrl.innerForceUpdate(false, listOf(configId))
			}
		}
	}

	/**
	 * Read failures are reported and an empty list is returned, so validateLocalConfigs still
	 * finishes.
	 */
	private fun loadLocalConfigs(): List<ConfigData2> {
		log("start checkout local configFiles and do merge when duplicated.")
		var newConfigList:  List<ConfigData2>
		try {
			newConfigList = dirConfig.loadConfigs()
		} catch (throwable: Throwable) {
			log("checkUpdateRequest failed, reason is ".messageOf(throwable), "Request")
			ctrl.onUnexpectedException(throwable.message ?: "", throwable)
			newConfigList = CopyOnWriteArrayList()
		}
		log("refresh local configs and newConfigList is $newConfigList")

		return  newConfigList
	}
}
