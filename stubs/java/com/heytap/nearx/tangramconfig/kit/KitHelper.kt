// Stand-in for the config client's link to the config kit, another app's config service over IPC.
// That app isn't on this device: kit mode is never usable, nothing is registered or synced, and
// there are no kit configs, so the client checks its configs over the network.
package com.heytap.nearx.tangramconfig.kit

import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse

class KitHelper {
    fun canUseKitMode(): Boolean = false

    fun isForceKitMode(): Boolean = false

    fun regOberverKitDataChange(): Boolean = false

    fun checkUpdate() {}

    fun syncStrategyConfig() {}

    fun convConditionToJson(keyList: List<String>, productId: String): String? = null

    // Without a kit there are no kit items (the caller takes them as RemoteKitItems).
    fun convKitItems(response: ConfigIpcResponse, keyList: List<String>): List<Nothing> = emptyList()
}
