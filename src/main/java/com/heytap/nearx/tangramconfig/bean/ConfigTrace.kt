package com.heytap.nearx.tangramconfig.bean

import java.util.concurrent.CopyOnWriteArrayList

/** Nothing is stored for the config: it waits for an update check. */
const val STATE_INIT = 0

/** The config is stored locally. */
const val STATE_LOCAL_EXIST = 1

/** A newer version of the config was fetched and stored. */
const val STATE_NET_UPDATED = 2

/** An update check ended without the config: nothing is stored, and nothing could be fetched. */
const val STATE_NET_FAILED = -2

/** The config is stored: found at start, or fetched since. */
fun Int.isExist(): Boolean = this == STATE_LOCAL_EXIST || this == STATE_NET_UPDATED

fun Int.isSuccess(): Boolean = this == STATE_NET_UPDATED

fun Int.isFailed(): Boolean = this < 0

/**
 * The state of one config: its type, stored version and path, and the observers of its state.
 */
class ConfigTrace(val configId: String) {
    var configType: Int = 0
    var configVersion: Int = -1
    var configPath: String = ""

    @Volatile
    var state: Int = STATE_INIT
        set(value) {
            field = value
            observers.forEach { it.invoke(value) }
        }

    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    fun registerObserver(observer: (Int) -> Unit) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unregisterObserver(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    fun isException(state: Int): Boolean = state == STATE_NET_FAILED

    @JvmOverloads
    fun errorInfo(detail: Boolean = false): String {
        val text = "[$configId] state=$state, version=$configVersion"
        return if (detail) "$text, type=$configType, path=$configPath" else text
    }
}
