/*
 * Callback contract for network changes, where each event carries the Network and its NetworkType;
 * getType reports the listener's own type.
 */
package renlevio;

import android.net.Network;

import com.heytap.common.bean.NetworkType;

public interface NetworkListener {
    void onNetworkAvailable(@mp.e_2 Network network, @mp.d_2 NetworkType type);

    void onNetworkLost(@mp.e_2 Network network, @mp.d_2 NetworkType type);

    @mp.d_2
    NetworkType getType();
}
