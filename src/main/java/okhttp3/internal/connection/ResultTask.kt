/*
 * Defines a deferred step that runs with a connection-spec selector, ping interval and call. The
 * companion provides a task that does nothing and a task that throws a captured exception.
 */
package okhttp3.internal.connection

import java.io.IOException
import okhttp3.Call

interface ResultTask {
    @Throws(IOException::class)
    fun execute(connectionSpecSelector: ConnectionSpecSelector, pingIntervalMillis: Int, call: Call)

    companion object {
        val EMPTY = object : ResultTask {
            override fun execute(
                connectionSpecSelector: ConnectionSpecSelector,
                pingIntervalMillis: Int,
                call: Call
            ) = Unit
        }

        fun withException(ex: Exception) = object : ResultTask {
            override fun execute(
                connectionSpecSelector: ConnectionSpecSelector,
                pingIntervalMillis: Int,
                call: Call
            ) {
                // The same exception instance is rethrown on every execute call.
                throw ex
            }
        }
    }
}
