/*
 * Reports an event through the 3.0 SDK. The map is converted to a JSONObject and handed over
 * through ContextManager together with eventGroup and eventId. The return rule is the same as in
 * the other reporters: false for NoClassDefFoundError, true otherwise.
 */
package com.heytap.nearx.taphttp.statitics

import cache.Logger2
import com.oplus.nearx.track.internal.common.content.ContextManager
import org.json.JSONException
import org.json.JSONObject

/**
 * 3.0 统计数据上传器
 */
object OplusTrackReporter {

    fun reportOplusEvent(logger: Logger2, eventGroup: String, map: Map<String, String>, eventId: String): Boolean {
        try {
            // The conversion runs inside the try, so a JSONException becomes an ignored failure
            // that returns true.
            val jsonS = map.toJsonObject()
            ContextManager.b(20214L)
                    .d0(eventGroup, eventId, jsonS)
            logger.log("Statistics-Helper", "统计数据已通过3.0上报")
        } catch (e: Exception) {
            // 上报失败时忽略
        } catch (e: Throwable) {
            // 缺少统计 SDK 时视为不可用
            if (e is NoClassDefFoundError) {
                return false
            }
        }
        return true
    }

    /**
     * Copies each entry into a new JSONObject, storing a null value as an empty string; put is
     * declared to throw JSONException.
     */
    @Throws(JSONException::class)
    fun Map<String, String>.toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        entries.iterator().forEach {
            val value = it.value ?: ""
            jsonObject.put(it.key, value)
        }
        return jsonObject
    }

}
