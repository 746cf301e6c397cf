package com.heytap.nearx.tangramconfig.datasource.task

import cloudconfig.internal.ConfigProcessor

/**
 * Runs a task's processor on the calling thread, listed as running in the LogicDispatcher
 * meanwhile.
 */
class TaskCall<In, Out>(private val processor: ConfigProcessor<In, Out>) {
    fun configId(): String = processor.configId()

    fun execute(): Out {
        LogicDispatcher.instance.running.add(this)
        try {
            return processor.process()
        } finally {
            LogicDispatcher.instance.running.remove(this)
        }
    }
}
