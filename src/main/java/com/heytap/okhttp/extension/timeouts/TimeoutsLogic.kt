/*
 * Resolves a timeout per host and protocol from TimeoutsEntity records that are stored as a JSON
 * array in shared preferences and refreshed from a cloud-config source. setCloudConfigCtrl reads
 * the stored list once and subscribes to updates that replace or clear both the in-memory list and
 * the stored copy. getTimeout loads lazily, looks up entitiesByKey by "dns_protocol" and picks a
 * value by algorithm and network type. Writes to the shared lists happen under this instance's
 * lock.
 */
package com.heytap.okhttp.extension.timeouts

import android.content.Context
import cache.Logger2 as Logger
import com.heytap.common.util.SharedPreferenceUtil
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.extension.ExtensionConfig
import org.json.JSONArray
import org.json.JSONObject
import util.misc.ExceptionMessages

class TimeoutsLogic {
    private val tag = "TimeoutsLogic"

    /**
     * Volatile so that the unlocked first check in setCloudConfigCtrl sees a value another thread
     * set inside the lock.
     */
    @Volatile
    private var loaded = false

    private var entities = mutableListOf<TimeoutsEntity>()

    /**
     * Stays null until groupEntities runs, and is reset to null by cloud updates; while null,
     * getTimeout returns -1 for every key.
     */
    private var entitiesByKey: Map<String, List<TimeoutsEntity>>? = null

    /**
     * Returns -1 when no entity matched, which is the same result getTimeout gives when no timeout
     * is configured.
     */
    private fun resolveTimeout(
            callTimeoutsEntity: TimeoutsEntity?,
            networkType: Int
    ): Int {
        if (callTimeoutsEntity == null) {
            return -1
        }
        // Algorithm 0 ignores the network type. Any other value picks a per-network field; for
        // example, algorithm 1 with networkType 2 gives timeout2.
        return if (callTimeoutsEntity.algorithm == 0) {
            callTimeoutsEntity.timeout
        } else {
            selectTimeout(callTimeoutsEntity, networkType)
        }
    }

    /**
     * Network types outside 0..2, such as -1 or 5, all fall through to timeout3.
     */
    private fun selectTimeout(callTimeoutsEntity: TimeoutsEntity, networkType: Int): Int =
            when (networkType) {
                0 -> callTimeoutsEntity.timeout
                1 -> callTimeoutsEntity.timeout1
                2 -> callTimeoutsEntity.timeout2
                else -> callTimeoutsEntity.timeout3
            }

    @Synchronized
    private fun loadEntities(context: Context?, logger: Logger) {
        // A non-empty list means data is already in memory, from storage or the cloud, so storage
        // is read only while the list is empty.
        if (context == null || entities.isNotEmpty()) {
            return
        }
        val data = SharedPreferenceUtil.getString(context, "CallTimeoutsConfig", "CallTimeoutsConfig", "")
        if (data.isNullOrEmpty()) {
            return
        }
        try {
            val array = JSONArray(data)
            val size = array.length()
            entities.clear()
            for (i in 0 until size) {
                val obj = array[i] as JSONObject
                val entity1 = TimeoutsEntity.fromJson(obj)
                entities.add(entity1)
            }
            // Grouping runs only after the whole array parses. A parse error is logged and not
            // rethrown, and entitiesByKey is left as it was.
            groupEntities(entities)
        } catch (e: Exception) {
            logger.log(tag, ExceptionMessages.appendMessage(e, StringBuilder("TimeoutsLogic::loadData")))
        }
    }

    private fun saveEntities(context: Context?, entities: List<TimeoutsEntity>?) {
        if (context == null) {
            return
        }
        // A null or empty list deletes the stored config rather than writing an empty value.
        if (!entities.isNullOrEmpty()) {
            SharedPreferenceUtil.putString(
                    context,
                    "CallTimeoutsConfig",
                    "CallTimeoutsConfig",
                    entities.toString()
            )
        } else {
            SharedPreferenceUtil.clear(context, "CallTimeoutsConfig")
        }
    }

    fun setCloudConfigCtrl(
            cloudConfigCtrl: CloudConfigCtrl,
            heyConfig: ExtensionConfig?,
            logger: Logger
    ) {
        if (loaded) {
            return
        }

        // Only the thread that sets loaded goes on to subscribe, so each instance subscribes once.
        // loaded becomes true even when the context is null and nothing was read.
        synchronized(this) {
            if (loaded) {
                return
            }
            loadEntities(heyConfig?.context, logger)
            loaded = true
        }

        cloudConfigCtrl.create(TimeoutsConfigSource::class.java)
                .timeoutsConfig
                .l(
                        {
                            // Uses the same lock as loadEntities. The whole list is replaced and
                            // regrouped, then persisted only when heyConfig is non-null.
                            synchronized(this@TimeoutsLogic) {
                                entities.clear()
                                entitiesByKey = null
                                entities.addAll(it)
                                groupEntities(entities)
                                heyConfig?.apply {
                                    saveEntities(context, entities)
                                }
                            }
                        },
                        {
                            // Empties memory and storage. Later getTimeout calls retry
                            // loadEntities, which finds nothing stored.
                            synchronized(this@TimeoutsLogic) {
                                entities.clear()
                                entitiesByKey = null
                                heyConfig?.apply {
                                    SharedPreferenceUtil.clear(context, "CallTimeoutsConfig")
                                }
                            }
                        }
                )
    }

    // Groups the entities by "name_protocol".
    private fun groupEntities(entities: MutableList<TimeoutsEntity>) {
        // Keys use the same name_protocol form that getTimeout builds. Within each bucket,
        // entities keep their list order.
        val result = linkedMapOf<String, MutableList<TimeoutsEntity>>()
        for (entity in entities) {
            val key = entity.name.plus("_").plus(entity.protocol)
            val bucket = result.getOrPut(key) { mutableListOf() }
            bucket.add(entity)
        }
        entitiesByKey = result
    }

    fun getTimeout(heyConfig: ExtensionConfig, requestProtocol: String?, dns: String?, networkType: Int): Int {
        val logger = Logger(heyConfig.logLevel)
        heyConfig.logListener?.apply {
            logger.setLogListener(this)
        }
        loadEntities(heyConfig.context, logger)
        // A null dns or protocol becomes the text "null" in the key; for example, dns "a.com" with
        // protocol null looks up "a.com_null".
        val entities = entitiesByKey?.get(dns.plus("_").plus(requestProtocol))
        if (entities.isNullOrEmpty()) {
            return -1
        }
        // Only the first entity in a bucket is used, so it wins over later entries that share its
        // key.
        return resolveTimeout(entities[0], networkType)
    }

}
