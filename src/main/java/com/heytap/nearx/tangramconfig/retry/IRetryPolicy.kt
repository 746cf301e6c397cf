package com.heytap.nearx.tangramconfig.retry

/**
 * Decides about retries of failed update checks; getRetryTime is also the download timeout in ms.
 */
interface IRetryPolicy {
    fun getRetryTime(): Long

    fun onCheckUpdateFailed(tag: String)

    fun onRetrySuccess()
}
