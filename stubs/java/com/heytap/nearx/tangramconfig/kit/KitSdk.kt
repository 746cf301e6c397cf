// Stand-in for the config kit's client, which reaches another app's config service over IPC. That
// app isn't on this device, so every request fails and the config client takes its network path.
package com.heytap.nearx.tangramconfig.kit

import android.content.Context
import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse

object KitSdk {
    @JvmStatic
    fun getConfigData(context: Context, productId: String, conditions: String, callback: DataCallback<ConfigIpcResponse>) {
        callback.onFailed(IllegalStateException("no config kit on this device"), null)
    }
}
