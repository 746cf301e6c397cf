package com.heytap.nearx.tangramconfig.util

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so by reflection).
 */
object SystemProperty {
    private val getter by lazy {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
    }

    fun get(key: String, def: String): String = getter.invoke(null, key, def) as? String ?: def
}
