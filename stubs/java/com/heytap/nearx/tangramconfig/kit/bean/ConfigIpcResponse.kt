// Stand-in for the config kit's answer (another app's config service over IPC, absent here).
package com.heytap.nearx.tangramconfig.kit.bean

class ConfigIpcResponse(private val productMaxVersion: Int? = null) {
    fun getProductMaxVersion(): Int? = productMaxVersion
}
