/*
 * Keeps a thread-safe list of recent key-set tasks so that a repeated request for the same
 * non-empty keys within five seconds is rejected. filterConfigKey first evicts stale tasks. It
 * then returns null for a duplicate, or registers a new ConfigKeys and returns the keys without
 * empty entries. clearConfigKey removes the tasks whose keys equalList reports as matching.
 */
package com.heytap.nearx.tangramconfig.datasource

import cache.Logger2
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * <p>过滤同步资源同步任务</p>
 */
class ConfigKeysList(controller: com.heytap.nearx.tangramconfig.TangramConfigCtrl) {
    /**
     * Task age limit in milliseconds (5000), checked by filterTimeout.
     */
    private val INTERVAL_TIMEOUT=5*1000
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so the loops below can remove entries while
     * iterating without a ConcurrentModificationException.
     */
    private val configKeyLists = CopyOnWriteArrayList<ConfigKeys>()
    private val logger: Logger2

    init {
        logger = controller.logger
    }

    /**
     * 日志打印封装
     *
     * @param log
     * @param tag
     */
    private fun print(log: Any, tag: String = "DataSource") {
        logger.log(tag, log.toString())
    }

    /**
     * 移除与keys相同的任务
     *
     * @param keys
     */
    fun clearConfigKey(keys: List<String>) {
        if (null != configKeyLists && this.configKeyLists.size > 0) {
            try {
                val list = CopyOnWriteArrayList<String>()
                list.addAll(keys)
                for (configKey in configKeyLists) {
                    // Every matching entry is removed, not just the first.
                    if (configKey.equalList(list)) {
                        print("清除 $keys 任务");
                        this.configKeyLists.remove(configKey)
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * configKeys过滤
     *
     * @param keys
     * @return
     */
    @Synchronized
    fun filterConfigKey(keys: List<String>): List<String>? {
        // Empty input returns null, the same result as a duplicate task.
        if (keys.isEmpty()) return null
        try {
            //过滤超时
            filterTimeout()
            print("开始过滤 $keys 信息");
            //过滤空字符串
            val list = CopyOnWriteArrayList<String>()
            keys.filterNot { it.isNullOrEmpty() }.forEach {
                list.add(it)
            }
            if (configKeyLists.size > 0) {
                for (configKey in configKeyLists) {
                    if (configKey.equalList(list)) {
                        print("已经存在 $keys 任务")
                        return null
                    }
                }
                print("内存中无匹配 $list 任务,需新增")
            }
            // The task is stored under the filtered list, e.g. ["a", "", "b"] registers ["a",
            // "b"].
            val configKeyList = ConfigKeys(list)
            this.configKeyLists.add(configKeyList)
            print("新增加 $keys 任务")
            val filterList = CopyOnWriteArrayList<String>()

            keys.filterNot { it.isNullOrEmpty() }.forEach {
                filterList.add(it)
            }
            print("新增加过滤 ${filterList.toList().toString()} 任务")
            return filterList.toList()
        } catch (e: Throwable) {
            print("未处理 $e 任务")
            print("未处理 $keys 任务")
        }
        // Reached only after an exception, and returns the original keys, empty strings included,
        // rather than null.
        return keys
    }


    /**
     * 过滤掉时间超过5S的数据
     */
    fun filterTimeout() {
        if (configKeyLists != null && this.configKeyLists.size > 0) {
            try {
                for (configKey in configKeyLists) {
                    // Age is counted from startTime in milliseconds, so an entry 5000 ms old is
                    // kept and one 5001 ms old is removed.
                    if (System.currentTimeMillis() - configKey.startTime > INTERVAL_TIMEOUT) {
                        print("清除超时 $configKey 任务");
                        this.configKeyLists.remove(configKey)
                    }
                }
            } catch (e: Exception) {
            }
        }


    }


}
