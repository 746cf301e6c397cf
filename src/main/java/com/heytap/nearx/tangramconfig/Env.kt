package com.heytap.nearx.tangramconfig

/**
 * The server environment a controller talks to. Only the test environment logs as debuggable.
 */
enum class Env {
    RELEASE,
    TEST;

    fun isDebug(): Boolean = this == TEST
}
