package com.heytap.nearx.tangramconfig.stat

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import kotlin.random.Random

/**
 * The course of one config download: the step it reached (0 download, 1 read and verified, 2
 * unpacked, 3 checked, 4 stored; a negative step is a failure such as -12 for the wrong network
 * or -101 for a bad signature), its error, and the parameters of its statistic event, given for
 * sampleRatio percent of the downloads. Reaching step 4 tells the state listener the config is
 * stored at the given path.
 */
class TaskStat private constructor(
    private val sampled: Boolean,
    private val productId: String,
    private val configId: String,
    private val configType: Int,
    private val version: Int,
    private val packageName: String,
    private val conditions: Map<String, String>,
    private val stateListener: IConfigStateListener,
    private val log: (String) -> Unit
) {
    private val startTime = System.currentTimeMillis()
    private var taskStep = 0
    private var errorMessage = ""

    fun getTaskStep(): Int = taskStep

    fun setTaskStep(step: Int, path: String = "") {
        taskStep = step
        log("config[$configId] step $step $path")
        if (step == STEP_STORED) {
            stateListener.onConfigUpdated(configType, configId, version, path)
        }
    }

    fun onException(e: Throwable) {
        errorMessage = e.toString()
        log("config[$configId] failed at step $taskStep: $e")
    }

    fun getErrorMessage(): String = errorMessage

    fun isSuccess(): Boolean = taskStep == STEP_STORED

    fun toMap(context: Context): Map<String, String>? = if (!sampled) null else conditions + mapOf(
        "product_id" to productId,
        "config_id" to configId,
        "config_type" to configType.toString(),
        "config_version" to version.toString(),
        "package_name" to packageName,
        "net_type" to DeviceInfo.getNetworkType(context),
        "time_stamp" to System.currentTimeMillis().toString(),
        "cost_time" to (System.currentTimeMillis() - startTime).toString(),
        "step" to taskStep.toString(),
        "is_success" to isSuccess().toString(),
        "error_message" to errorMessage
    )

    companion object {
        const val STEP_STORED = 4

        @Suppress("UNUSED_PARAMETER")
        fun newStat(
            sampleRatio: Int,
            productId: String,
            configId: String,
            configType: Int,
            version: Int,
            packageName: String,
            conditions: Map<String, String>,
            controller: TangramConfigCtrl,
            stateListener: IConfigStateListener,
            log: (String) -> Unit
        ): TaskStat = TaskStat(
            Random.nextInt(100) < sampleRatio, productId, configId, configType, version, packageName,
            conditions, stateListener, log
        )
    }
}
