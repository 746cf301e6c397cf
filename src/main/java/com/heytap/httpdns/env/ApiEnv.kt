package com.heytap.httpdns.env

/**
 * The server environment the HTTP DNS service talks to.
 */
enum class ApiEnv {
    RELEASE,
    TEST,
    DEV
}
