/*
 * Keeps one QUIC config entity in memory, filled lazily from a local string store and then
 * refreshed by a cloud-config subscription. setCloudConfigCtrl does the first load and subscribes,
 * and each pushed entity replaces the in-memory copy and is written back to the store. The init
 * flag lives in the companion, so all instances share it.
 */
package com.heytap.okhttp.extension.quicconfig

import android.content.Context
import cache.ChannelSwitchEntity
import com.heytap.common.util.NotificationManagerChecker
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import org.json.JSONObject
import util.misc.ExceptionMessages

class QuicConfigLogic {

    private var entity: QuicConfigEntity? = null

    private val cacheKey = "quicConfig"
    private val tag = "QuicConfigLogic"

    /**
     * Once entity is set it is returned without touching storage, and a null context returns the
     * current value. A failed parse logs and leaves entity null, so the next call reads the store
     * again.
     */
    private fun loadEntity(context: Context?, logger: ChannelSwitchEntity): QuicConfigEntity? {
        if(context == null || entity != null) return entity
        var string: String?
        synchronized(QuicConfigLogic::class.java) {
            val findLocalCache = NotificationManagerChecker.getString(context, cacheKey, cacheKey, "")
            string = findLocalCache
        }
        // An empty or absent stored string means there is no config yet, for example before the
        // first cloud push.
        if (string.isNullOrEmpty()) {
            entity = null
            return null
        }
        try {
            val json = JSONObject(string)
            entity = QuicConfigEntity.fromJson(json)
        } catch (e: Exception) {
            logger.log(tag, ExceptionMessages.appendMessage(e, StringBuilder("QuicConfigLogic:loadData")))
        }
        return entity
    }

    fun obtainEntity(context: Context?, logger: ChannelSwitchEntity): QuicConfigEntity? {
        return loadEntity(context, logger)
    }

    /**
     * Stores entity.toString() under cacheKey, the key loadEntity parses back as JSON; a null
     * entity clears the store.
     */
    private fun saveEntity(context: Context?, entity: QuicConfigEntity?) {
        if(context == null) return
        synchronized(QuicConfigLogic::class.java) {
            if (null != entity) {
                NotificationManagerChecker.putString(context, cacheKey, cacheKey, entity.toString())
            } else {
                NotificationManagerChecker.clear(context, cacheKey)
            }
        }
    }

    fun setCloudConfigCtrl(
        cloudConfigCtrl: CloudConfigCtrl,
        context: Context?,
        logger: ChannelSwitchEntity
    ) {
        // The unlocked check skips the lock once the shared flag is set, and the locked check
        // keeps two threads from both subscribing. Because the flag is static, any later instance
        // returns here without loading or subscribing.
        if (isCloudConfigInited()) {
            return
        }
        synchronized(QuicConfigLogic::class.java) {
            if (isCloudConfigInited()) {
                return
            }
            loadEntity(context, logger)
            updateCloudConfigInited(true)
        }
        // Runs outside the lock; each emission overwrites entity, so later obtainEntity calls see
        // it without rereading storage.
        cloudConfigCtrl.create(QuicConfigSource::class.java).getQuicConfig().subscribe { entity ->
            try {
                this.entity = entity
                // 异步请求网络之后，进行存储缓存。
                saveEntity(context, this.entity)
            } catch (e: Exception) {
                logger.log(tag, ExceptionMessages.appendMessage(e, StringBuilder("QuicConfigLogic:setCloudConfigCtrl")))
            }
        }
    }

    companion object {
        /**
         * 保证静态变量的修改是有序的
         */
        @Volatile
        private var cloudConfigInited = false

        @JvmStatic
        fun isCloudConfigInited() = cloudConfigInited

        @JvmStatic
        fun updateCloudConfigInited(isInited: Boolean) {
            cloudConfigInited = isInited
        }
    }
}
