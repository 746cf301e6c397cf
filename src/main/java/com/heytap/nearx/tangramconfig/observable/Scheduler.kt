package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs work of observables on a thread pool; the io pool's threads are named CC-Scheduler-n.
 * Update checks run on the SDK pool.
 */
class Scheduler private constructor(private val executor: () -> Executor) {

    fun execute(runnable: Runnable) {
        executor().execute(runnable)
    }

    companion object {
        private val count = AtomicInteger(0)

        @Volatile
        private var ioExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
            Thread(r, "CC-Scheduler-${count.incrementAndGet()}").apply { isDaemon = true }
        }

        private val IO = Scheduler { ioExecutor }

        private val sdkExecutor = Executors.newCachedThreadPool { r ->
            Thread(r, "CC-SDK-${count.incrementAndGet()}").apply { isDaemon = true }
        }

        /**
         * Runs an update task of the SDK on its own pool, whose threads are named CC-SDK-n until
         * the task names them.
         */
        @JvmStatic
        fun executeSDK(block: () -> Unit, name: String) {
            sdkExecutor.execute(object : NamedRunnable("%s", name) {
                override fun execute() = block()
            })
        }

        @JvmStatic
        fun io(): Scheduler = IO

        /**
         * Replaces the pool that io() runs on.
         */
        @JvmStatic
        fun setExecutor(executorService: ExecutorService) {
            ioExecutor = executorService
        }
    }
}
