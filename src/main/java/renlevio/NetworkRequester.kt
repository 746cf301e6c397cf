/*
 * Registers and unregisters the system network callbacks behind DualNetworkManager's requests, one
 * slot per type. Each callback is a NetworkCallbackAdapter that reports to the shared observer
 * group with the type it was registered for. Cellular and sub-Wi-Fi use requestNetwork, which asks
 * the system to bring up a matching network, while Wi-Fi only listens through
 * registerNetworkCallback. Every throwable from these calls is swallowed, so callers get no error.
 */
package renlevio

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.heytap.common.bean.NetworkType

/**
 * create/destroy network request/unregister to system.
 */
internal class NetworkRequester(
    private val context: Context,
    private val observerGroup: NetworkObserverGroup
) {

    companion object {
        const val COUNT = 8

        /**
         * vendor capability marking a sub wifi network
         */
        const val SUB_WIFI_CAPABILITY = 30

        @JvmStatic
        fun getConnectivityManager(context: Context?): ConnectivityManager? =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    }

    /**
     * Each slot holds the callback last registered for its type; unregister cancels it through the
     * system and then nulls it.
     */
    @Volatile
    private var cellularCallback: NetworkCallbackAdapter? = null
    @Volatile
    private var wifiCallback: NetworkCallbackAdapter? = null
    @Volatile
    private var subWifiCallback: NetworkCallbackAdapter? = null

    @SuppressLint("MissingPermission", "WrongConstant")
    fun register(type: NetworkType) {
        try {
            val connectivityManager = getConnectivityManager(context)
            val requestBuilder = NetworkRequest.Builder()
            // Cellular has no early return: each call builds a new callback, stores it in the slot
            // and issues a new request.
            if (NetworkType.CELLULAR == type) {
                val request = requestBuilder
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
                cellularCallback = NetworkCallbackAdapter(type, observerGroup)
                cellularCallback?.let {
                    connectivityManager?.requestNetwork(request, it)
                }
            } else if (NetworkType.WIFI == type) {
                // Wi-Fi and sub-Wi-Fi register at most once until unregister empties the slot.
                if (wifiCallback != null) return
                val request = requestBuilder
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
                wifiCallback = NetworkCallbackAdapter(type, observerGroup)
                wifiCallback?.let {
                    connectivityManager?.registerNetworkCallback(request, it)
                }
            } else if (NetworkType.SUB_WIFI == type) {
                if (subWifiCallback != null) return
                // Matched by capability, not transport, so any network carrying the sub-Wi-Fi
                // capability and INTERNET can satisfy it.
                val request = requestBuilder
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addCapability(SUB_WIFI_CAPABILITY).build()
                subWifiCallback = NetworkCallbackAdapter(type, observerGroup)
                subWifiCallback?.let {
                    connectivityManager?.requestNetwork(request, it)
                }
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Types other than the three are ignored, and an empty slot makes the call a no-op.
     */
    fun unregister(type: NetworkType) {
        try {
            val connectivityManager = getConnectivityManager(context)
            if (NetworkType.CELLULAR == type) {
                cellularCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
                cellularCallback = null
            } else if (NetworkType.WIFI == type) {
                wifiCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
                wifiCallback = null
            } else if (NetworkType.SUB_WIFI == type) {
                subWifiCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
                subWifiCallback = null
            }
        } catch (ignore: Throwable) {
        }
    }
}
