/*
 * Forwards log calls from the config library's Logger2 hook to the track logger, moving each write
 * off the caller's thread through AsyncExecutor. All five level methods pass the same tag, format,
 * error and arguments to logFormat, so the level itself is not carried over.
 */
package com.oplus.nearx.track.internal.remoteconfig

import cache.Logger2
import com.oplus.nearx.track.internal.common.content.AsyncExecutor
import com.oplus.nearx.track.internal.utils.TrackLogHolder

// 将 tangramconfig 的日志异步转发给 track 的 logger
internal class CloudConfigLogHook : Logger2.LogHook {
    override fun d(
        tag: String, format: String, error: Throwable?, vararg obj: Any
    ): Boolean {
        // Only a task is queued here; the tag, format, error and argument array are captured by
        // the lambda and written later.
        AsyncExecutor.execute {
            TrackLogHolder.logger.logFormat(tag, format, error, obj)
        }
        // True comes back before the queued write has run.
        return true
    }

    override fun e(
        tag: String, format: String, error: Throwable?, vararg obj: Any
    ): Boolean {
        AsyncExecutor.execute {
            TrackLogHolder.logger.logFormat(tag, format, error, obj)
        }
        return true
    }

    override fun i(
        tag: String, format: String, error: Throwable?, vararg obj: Any
    ): Boolean {
        AsyncExecutor.execute {
            TrackLogHolder.logger.logFormat(tag, format, error, obj)
        }
        return true
    }

    override fun v(
        tag: String, format: String, error: Throwable?, vararg obj: Any
    ): Boolean {
        AsyncExecutor.execute {
            TrackLogHolder.logger.logFormat(tag, format, error, obj)
        }
        return true
    }

    override fun w(
        tag: String, format: String, error: Throwable?, vararg obj: Any
    ): Boolean {
        AsyncExecutor.execute {
            TrackLogHolder.logger.logFormat(tag, format, error, obj)
        }
        return true
    }
}
