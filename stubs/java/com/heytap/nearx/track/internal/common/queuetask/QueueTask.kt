// Stand-in for the track SDK's task queue, which can't be had (the maker's SDK): tasks run one at a
// time in the order they were enqueued; a task calls finish() when done, which runs the next one.
package com.heytap.nearx.track.internal.common.queuetask

import java.util.ArrayDeque

class QueueTask {
    private val tasks = ArrayDeque<Task>()
    private var running: Task? = null

    fun enqueue(task: Task) {
        task.queue = this
        synchronized(this) {
            tasks.add(task)
            if (running != null) return
        }
        next()
    }

    private fun next() {
        val task = synchronized(this) {
            running = tasks.poll()
            running
        }
        task?.run()
    }

    abstract class Task : Runnable {
        internal var queue: QueueTask? = null

        fun finish() {
            queue?.next()
        }
    }
}
