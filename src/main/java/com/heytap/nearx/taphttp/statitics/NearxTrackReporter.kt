/*
 * Reports an event through the NearxTrack SDK. Each map entry is copied into a TrackEvent, which
 * is committed under the HttpStatHelper.APP_ID context. In debug mode the event is also appended
 * to a local file as normalized JSON. As with the other reporters, false means only that an SDK
 * class is missing.
 */
package com.heytap.nearx.taphttp.statitics

import cache.Logger2
import com.heytap.common.util.BatchJsonHelper
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import track.TrackAdapter
import org.json.JSONObject

/**
 * 2.0 统计数据上传器
 */
object NearxTrackReporter {

    fun reportTrackEvent(logger: Logger2, map: Map<String, String>, eventId: String): Boolean {
        try {
            // If the SDK has not been initialised, nothing is sent, yet the method still returns
            // true.
            if (NearxTrackHelper.hasInit) {
                val trackEvent = TrackEvent("", eventId)
                val iterator = map.entries.iterator()
                while (iterator.hasNext()) {
                    val indexEntry = iterator.next()
                    trackEvent.add(indexEntry.key, indexEntry.value)
                }
                trackEvent.commit(TrackContext.get(HttpStatHelper.APP_ID))
                if (TrackAdapter.debugEnabled) {
                    // Debug-only copy of the event; normalizeJson reshapes the JSONObject text
                    // before it is written.
                    BatchJsonHelper.writeFile("/data/data/com.heytap.okhttp.demo/files/stat_20214",
                            "eventID:" + eventId + " " + JSONObject(map).toString().normalizeJson())
                }
                logger.log("Statistics-Helper", "统计数据已通过2.0上报")
            }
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
     * Plain text replacement rather than JSON parsing, applied to every occurrence, including
     * inside values: '=' becomes ':' and ';' becomes ','. Quotes around brackets are dropped and
     * escaped quotes are unescaped. For example, {"a":"[1]"} becomes {"a":[1]}.
     */
    fun String.normalizeJson(): String? {
        return replace("=", ":").replace(";", ",").replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"")
    }

}
