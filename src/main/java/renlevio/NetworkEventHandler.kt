/*
 * Turns connectivity callbacks into updates of a DualNetworkManager's wifi, cellular and sub-wifi
 * slots. Each handler first turns a WIFI report into SUB_WIFI when the network has
 * SUB_WIFI_CAPABILITY. It then ignores, returning null, a WIFI report for the manager's resolved
 * sub-wifi network, and otherwise stores or clears the matching slot and returns the resolved
 * type. The manager is held weakly, so once it is gone nothing changes.
 */
package renlevio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import com.heytap.common.bean.NetworkType
import java.lang.ref.WeakReference

/**
 * The handlers use their networkType argument, not this field.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class NetworkEventHandler(
    private val managerRef: WeakReference<DualNetworkManager>,
    val networkType: NetworkType
) {

    /**
     * @param network the network want to check
     * @return true if the given network is support sub wifi
     */
    @SuppressLint("MissingPermission", "WrongConstant")
    private fun isSubWifiCapable(context: Context?, network: Network?): Boolean =
        NetworkRequester.getConnectivityManager(context)?.getNetworkCapabilities(network)
            ?.hasCapability(NetworkRequester.SUB_WIFI_CAPABILITY) ?: false

    fun handleAvailable(id: Network?, networkType: NetworkType): NetworkType? {
        var realType = networkType
        managerRef.get()?.apply {
            logger?.log(DualNetworkManager.TAG, "onAvailable: $networkType , id: $id")
            if (NetworkType.WIFI == realType
                && isSubWifiCapable(context, id))
                realType = NetworkType.SUB_WIFI

            logger?.log(DualNetworkManager.TAG, "onAvailable: real $realType")
            // Networks are matched by string form, so a WIFI callback for the known sub-wifi
            // network never fills the primary wifi slot.
            if (NetworkType.WIFI == realType && id.toString() == resolveSubWifiNetwork(false).toString()
            ) {
                return null
            } else {
                if (NetworkType.WIFI == realType) {
                    // Only the first wifi network after none resets cellular; later ones just
                    // replace the stored network.
                    if (wifiNetwork == null) {
                        updateWifiNetwork(id)
                        resetCellular()
                    } else {
                        updateWifiNetwork(id)
                    }
                } else if (NetworkType.CELLULAR == realType) {
                    updateCellularNetwork(id)
                } else if (NetworkType.SUB_WIFI == realType) {
                    updateSubWifiNetwork(id)
                }
                return realType
            }
        }
        // Reached only when the manager was collected, echoing the given type.
        return realType
    }

    fun handleLost(id: Network?, networkType: NetworkType): NetworkType? {
        var realType = networkType
        managerRef.get()?.apply {
            logger?.log(DualNetworkManager.TAG, "onLost: $networkType , id: $id")
            if (NetworkType.WIFI == realType
                && isSubWifiCapable(context, id))
                realType = NetworkType.SUB_WIFI

            logger?.log(DualNetworkManager.TAG, "onLost: real $realType")
            if (NetworkType.WIFI == realType && id.toString() == resolveSubWifiNetwork(false).toString()
            ) {
                return null
            } else {
                if (NetworkType.WIFI == realType) {
                    // A lost wifi clears the slot only if it is the stored one, so losing an older
                    // network keeps a newer one; cellular and sub wifi clear regardless of id.
                    if (wifiNetwork.toString() == id.toString()) updateWifiNetwork(null)
                } else if (NetworkType.CELLULAR == realType) {
                    updateCellularNetwork(null)
                } else if (NetworkType.SUB_WIFI == realType) {
                    updateSubWifiNetwork(null)
                }
                return realType
            }
        }
        return realType
    }
}
