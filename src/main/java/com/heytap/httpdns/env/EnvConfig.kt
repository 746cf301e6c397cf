/*
 * Environment settings: cn is true when the region upper-cases to CN, and release is true when
 * apiEnv is RELEASE.
 */
package com.heytap.httpdns.env

import java.util.Locale

class EnvConfig(
        val apiEnv: ApiEnv = ApiEnv.TEST,
        val region: String) {

    val cn: Boolean = "CN" == region.toUpperCase(Locale.getDefault())

    val release: Boolean = apiEnv == ApiEnv.RELEASE
}
