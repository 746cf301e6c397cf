package com.heytap.nearx.tangramconfig.retry

/**
 * The policy used when none is registered: a 30 s timeout and no retry of its own.
 */
class DefaultRetryPolicy : IRetryPolicy {
    override fun getRetryTime(): Long = 30000L

    override fun onCheckUpdateFailed(tag: String) {}

    override fun onRetrySuccess() {}
}
