package com.heytap.nearx.tangramconfig.datasource.task

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Knows the config tasks that are running, so that a config being fetched is not fetched twice.
 */
class LogicDispatcher private constructor() {
    internal val running = CopyOnWriteArrayList<TaskCall<*, *>>()

    fun existRunningLogic(configId: String): Boolean = running.any { it.configId() == configId }

    companion object {
        val instance = LogicDispatcher()

        fun createThread(runnable: Runnable): Thread = Thread(runnable, "CC-Logic").apply { isDaemon = true }
    }
}
