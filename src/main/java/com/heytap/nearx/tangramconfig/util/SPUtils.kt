package com.heytap.nearx.tangramconfig.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The shared preferences of the config SDK's timing values (keys carry the product id). Reads
 * give null or 0 and writes are dropped until init has been given a context.
 */
object SPUtils {
    @Volatile
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        preferences = context.getSharedPreferences("tangram_config_sp", Context.MODE_PRIVATE)
    }

    fun getSpString(key: String): String? = preferences?.getString(key, null)

    fun getSpLong(key: String): Long = preferences?.getLong(key, 0L) ?: 0L

    fun updateSpString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun updateSpLong(key: String, value: Long) {
        preferences?.edit()?.putLong(key, value)?.apply()
    }
}
