package com.heytap.nearx.tangramconfig.device

import android.content.Context
import android.net.ConnectivityManager
import com.heytap.nearx.tangramconfig.api.IConfigStateListenerKt

/**
 * Facts of the device that config downloads depend on.
 */
object DeviceInfo {
    /**
     * WIFI, UNKNOWN without a connection, else the connection's type name (MOBILE...).
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> IConfigStateListenerKt.getNETWORK_UNKNOWN()
            info.type == ConnectivityManager.TYPE_WIFI -> IConfigStateListenerKt.getNETWORK_WIFI()
            else -> info.typeName.orEmpty().uppercase()
        }
    }
}
