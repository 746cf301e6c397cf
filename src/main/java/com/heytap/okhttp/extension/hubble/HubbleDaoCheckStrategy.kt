/*
 * Flushes per-route network statistics held in HubbleDao to tracking reports and decides when a
 * flush is due. initWithCenter is the gate. On its first call it pushes only if the summed call
 * counts reach a cache threshold. After that, it pushes once the configured interval in minutes
 * has passed since the last push. init does the push itself: it reports each stored row as one
 * event and then clears the table. lastPushTime is the only state kept between calls.
 */
package com.heytap.okhttp.extension.hubble

import android.content.Context
import cache.Logger2
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic
import track.TrackAdapter

class HubbleDaoCheckStrategy(private val dao: HubbleDao) : HubbleInitializer {
    /**
     * Zero means initWithCenter has not yet run. The first call sets it whether or not a push
     * happens, so every later call uses the time rule.
     */
    private var lastPushTime = 0L

    /**
     * Builds one TrackAdapter per stored row and reports every counter as a string under
     * HttpStatHelper.REPORT_ID. With a null context, no adapter is made and nothing is reported,
     * but the rows are still dropped.
     */
    override fun init(context: Context?, statConfig: HttpStatConfig?, logger: Logger2) {
        logger.log("HubbleLog", "HubbleDaoCheckStrategy: pushData")
        val hubbles = dao.allHubbleList
        hubbles.forEach { entity ->
            val trackAdapter = context?.let { TrackAdapter.create(it, statConfig?.statisticCaller, logger) }

            // Each put returns the adapter for chaining. With a null adapter, the ?. chain turns
            // the whole sequence, including report, into a no-op.
            trackAdapter?.put("network_type", entity.network_type )
                    ?.put("isp", entity.isp)
                    ?.put("method", entity.method)
                    ?.put("dest_ip", entity.dest_ip)
                    ?.put("host", entity.host)
                    ?.put("dns_cnt", entity.dns_cnt.toString())
                    ?.put("dns_fail_cnt", entity.dns_fail_cnt.toString())
                    ?.put("dns_suc_cnt", entity.dns_suc_cnt.toString())
                    ?.put("dns_tm", entity.dns_tm.toString())
                    ?.put("dns_max_tm", entity.dns_max_tm.toString())
                    ?.put("dns_min_tm", entity.dns_min_tm.toString())
                    ?.put("connect_cnt", entity.connect_cnt.toString())
                    ?.put("connect_fail_cnt", entity.connect_fail_cnt.toString())
                    ?.put("connect_suc_cnt", entity.connect_suc_cnt.toString())
                    ?.put("connect_session_cnt", entity.connect_session_cnt.toString())
                    ?.put("connect_tm", entity.connect_tm.toString())
                    ?.put("connect_max_tm", entity.connect_max_tm.toString())
                    ?.put("connect_min_tm", entity.connect_min_tm.toString())
                    ?.put("connect_300ms_cnt", entity.connect_300ms_cnt.toString())
                    ?.put("connect_500ms_cnt", entity.connect_500ms_cnt.toString())
                    ?.put("connect_1s_cnt", entity.connect_1s_cnt.toString())
                    ?.put("connect_3s_cnt", entity.connect_3s_cnt.toString())
                    ?.put("header_cnt", entity.header_cnt.toString())
                    ?.put("header_suc_cnt", entity.header_suc_cnt.toString())
                    ?.put("header_tm", entity.header_tm.toString())
                    ?.put("call_cnt", entity.call_cnt.toString())
                    ?.put("call_suc_cnt", entity.call_suc_cnt.toString())
                    ?.put("call_tm", entity.call_tm.toString())
                    ?.put("call_300ms_cnt", entity.call_300ms_cnt.toString())
                    ?.put("call_500ms_cnt", entity.call_500ms_cnt.toString())
                    ?.put("call_1s_cnt", entity.call_1s_cnt.toString())
                    ?.put("call_3s_cnt", entity.call_3s_cnt.toString())
                    ?.report(HttpStatHelper.REPORT_ID, "20000", "20001")
        }
        // Runs after the loop however many reports were made, so the next aggregation starts from
        // an empty table.
        dao.dropAllHubbleData()
    }


    override fun initWithCenter(
            context: Context?, center: HeyCenter?,
            statConfig: HttpStatConfig?, logger: Logger2
    ) {

        val currentTimeMillis = System.currentTimeMillis()
        // Interval in minutes from HubbleConfigLogic, or 10 when center or the component is
        // missing. With 10, the window compared below is 600,000 ms.
        val realIntervalTime = center?.getComponent(HubbleConfigLogic::class.java)?.getIntervalTime(center) ?: 10L
        // Minimum summed call_cnt needed for a push on the first check, or 100 when no config is
        // available.
        val realHubbleCacheMinSize = center?.getComponent(HubbleConfigLogic::class.java)?.getCacheMinSize(center) ?: 100

        logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: realIntervalTime = $realIntervalTime， realHubbleCacheMinSize = $realHubbleCacheMinSize")
        var needPush: Boolean = false
        if (lastPushTime == 0L) {
            lastPushTime = currentTimeMillis
            // 数据库里面有 则聚合上报
            val hubbles = dao.allHubbleList
            var totalCount = 0
            // Example: rows with call_cnt 40 and 70 sum to 110, which meets a threshold of 100 and
            // triggers a push.
            for (hubble in hubbles) {
                totalCount += hubble.call_cnt
            }

            if (totalCount >= realHubbleCacheMinSize) {
                // 请求次数大于缓存阈值
                logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is more than the cache threshold ")
                needPush = true
            } else {
                // 请求次数小于缓存阈值
                logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is less than the cache threshold ")
                needPush = false
            }
        } else {
            // The comparison is strictly greater than. With a 10-minute interval, 600,000 ms since
            // the last push does not push, but 600,001 ms does. lastPushTime moves forward only
            // when this branch decides to push.
            if ((currentTimeMillis - lastPushTime) > realIntervalTime * 60 * 1000) {
                logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is more than the threshold  ")
                needPush = true
                lastPushTime = currentTimeMillis
            } else {
                logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is less than the threshold  ")
                needPush = false
            }
        }
        logger.log("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: needPush = $needPush")

        if (needPush) {
            // Delegates to init, which reports every row and then empties the table.
            init(context, statConfig, logger)
        }
    }


}
