package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs work of observables on a thread pool; the io pool's threads are named CC-Scheduler-n.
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
