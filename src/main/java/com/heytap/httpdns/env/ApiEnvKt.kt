/*
 * Extension flags on ApiEnv: DEV and TEST count as dev-or-test, and only RELEASE counts as
 * release.
 */
package com.heytap.httpdns.env

val ApiEnv.isDevOrTest: Boolean
    get() = when (this) {
        ApiEnv.DEV, ApiEnv.TEST -> true
        else -> false
    }

val ApiEnv.isRelease: Boolean
    get() = when (this) {
        ApiEnv.RELEASE -> true
        else -> false
    }
