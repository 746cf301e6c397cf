package com.heytap.nearx.tangramconfig.api

/**
 * Told how each config of an update check goes: checked, offered in a new version, stored, or
 * failed with a step code.
 */
interface IConfigStateListener {
    fun onConfigVersionChecking(configId: String)

    fun onConfigNewVersion(configType: Int, configId: String, configVersion: Int)

    fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, path: String)

    fun onConfigLoadFailed(configType: Int, configId: String, errorCode: Int, cause: Throwable?)

    fun onNetStateChanged(networkType: String)
}
