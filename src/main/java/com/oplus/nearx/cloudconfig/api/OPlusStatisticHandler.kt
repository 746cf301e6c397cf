/*
 * Implements StatisticHandler by forwarding each custom event to the shared StatisticsManager
 * instance, logging an info line on every call.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import cache.Logger2 as Logger
import com.oplus.nearx.cloudconfig.statistics.StatisticsManager

class OPlusStatisticHandler (context: Context, private val logger: Logger)  : StatisticHandler {

    override fun recordCustomEvent(
        context: Context,
        appId: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        logger.info("OPlusStatisticHandler", "使用统计数据上报模块")
        // The trailing lambda receives the recorder's tag, message and throwable and passes them
        // to the injected logger's error method.
        StatisticsManager.instance.record(context, appId, categoryId, eventId, map) { tag, message, t ->
            logger.error(tag, message, t)
        }
    }
}
