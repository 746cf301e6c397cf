/*
 * Turns the QUIC settings held by the QuicConfigLogic service registered with HeyCenter into a
 * stream limit and three off switches. Each method fetches that service, asks it for its entity,
 * and falls back to a default when the input, service or entity is missing or when enable is 0.
 */
package com.heytap.okhttp.extension.quicconfig

import android.content.Context
import cache.ChannelSwitchEntity
import com.heytap.nearx.taphttp.core.HeyCenter

internal class QuicConfigChecker {

    /**
     * Returns defaultValue when center is null, no QuicConfigLogic service is registered, there is
     * no entity, or the config is disabled.
     */
    fun getMaxConcurrentStreams(center: HeyCenter?): Int {
        if(center == null) return defaultValue
        if (HeyCenter.Companion.getService(QuicConfigLogic::class.java) != null) {
            val logic = HeyCenter.Companion.getService(QuicConfigLogic::class.java) as QuicConfigLogic
            val entity = logic.obtainEntity(center.context, center.logger)
            if(entity != null) {
                if(entity.enable == 0) return defaultValue
                // 日常只支持 1 条通道，如果设置不合法（多条通道），返回默认值 1
                if(entity.max_concurrent_streams < 1 || entity.max_concurrent_streams > 1) return defaultValue
                return entity.max_concurrent_streams
            } else return defaultValue
        }
        return defaultValue
    }

    /**
     * False unless an enabled entity has is_close_0rtt equal to 1; a null context returns false
     * before the service is looked up.
     */
    fun is0RttClosed(context: Context?, logger: ChannelSwitchEntity): Boolean {
        if(context == null) return false
        if (HeyCenter.Companion.getService(QuicConfigLogic::class.java) != null) {
            val logic = HeyCenter.Companion.getService(QuicConfigLogic::class.java) as QuicConfigLogic
            val entity = logic.obtainEntity(context, logger)
            if(entity != null) {
                if(entity.enable == 0) return false
                return entity.is_close_0rtt == 1
            } else return false
        }
        return false
    }

    /**
     * Same gates as is0RttClosed but reads is_closed_quic, so any missing piece leaves QUIC on.
     */
    fun isQuicClosed(context: Context?, logger: ChannelSwitchEntity): Boolean {
        if(context == null) return false
        if (HeyCenter.Companion.getService(QuicConfigLogic::class.java) != null) {
            val logic = HeyCenter.Companion.getService(QuicConfigLogic::class.java) as QuicConfigLogic
            val entity = logic.obtainEntity(context, logger)
            if(entity != null) {
                if(entity.enable == 0) return false
                return entity.is_closed_quic == 1
            } else return false
        }
        return false
    }

    /**
     * Same gates as is0RttClosed, reading is_closed_reuse.
     */
    fun isReuseClosed(context: Context?, logger: ChannelSwitchEntity): Boolean {
        if(context == null) return false
        if (HeyCenter.Companion.getService(QuicConfigLogic::class.java) != null) {
            val logic = HeyCenter.Companion.getService(QuicConfigLogic::class.java) as QuicConfigLogic
            val entity = logic.obtainEntity(context, logger)
            if(entity != null) {
                if(entity.enable == 0) return false
                return entity.is_closed_reuse == 1
            } else return false
        }
        return false
    }

    companion object {

        const val tag = "QuicConfig"

        const val defaultValue = 1
    }
}
