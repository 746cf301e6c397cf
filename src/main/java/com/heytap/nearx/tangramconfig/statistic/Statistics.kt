package com.heytap.nearx.tangramconfig.statistic

import com.heytap.nearx.tangramconfig.bean.ConfigTrace

/**
 * Statistics of config queries: each query, with its config and whether it found anything, goes
 * to the recorder that the controller sets; none is recorded before.
 */
object Statistics {
    @Volatile
    var recorder: ((Map<String, String>) -> Unit)? = null

    fun recordQueryStatistic(configTrace: ConfigTrace, result: String) {
        recorder?.invoke(
            mapOf(
                "config_id" to configTrace.configId,
                "config_type" to configTrace.configType.toString(),
                "config_version" to configTrace.configVersion.toString(),
                "is_success" to result
            )
        )
    }
}
