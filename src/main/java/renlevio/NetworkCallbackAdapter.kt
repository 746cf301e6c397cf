/*
 * Bridges a ConnectivityManager callback to a NetworkListener, tagging each onAvailable and onLost
 * with the type it was registered for; with a null listener events are dropped.
 */
package renlevio

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import com.heytap.common.bean.NetworkType

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class NetworkCallbackAdapter(
    private val networkType: NetworkType,
    private val observer: NetworkListener?
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        observer?.onNetworkAvailable(network, networkType)
    }

    override fun onLost(network: Network) {
        observer?.onNetworkLost(network, networkType)
    }

}
