/*
 * Sends one custom event through the NearMe statistics SDK under HttpStatHelper.APP_ID. It returns
 * false only when an SDK class cannot be found, so callers can tell a missing SDK apart from a
 * failed send, which still returns true.
 */
package com.heytap.nearx.taphttp.statitics

import android.content.Context
import cache.Logger2
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.BaseEvent
import com.heytap.statistics.event.CustomEvent

/**
 * NearMe 1.0 SDK 统计数据上传器
 */
object NearMeReporter {
    fun reportBaseEvent(context: Context, logger: Logger2, map: Map<String, String>, eventId: String): Boolean {
        try {
            NearMeStatistics.onBaseEvent(context, HttpStatHelper.APP_ID,
                    CustomEvent("10000", eventId, map) as BaseEvent)
            logger.log("Statistics-Helper", "统计数据已通过1.0上报")
        } catch (e: Exception) {
            // 上报失败时忽略
        } catch (e: Throwable) {
            // 缺少统计 SDK 时视为不可用
            if (e is NoClassDefFoundError) {
                return false
            }
        }
        // Reached after success and after any swallowed failure, including Throwables other than
        // NoClassDefFoundError.
        return true
    }

}
