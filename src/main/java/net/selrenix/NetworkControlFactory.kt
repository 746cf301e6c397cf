/*
 * Chooses the network control that sends a tracked request, by a global switch.
 */
package net.selrenix

import com.oplus.nearx.track.internal.upload.net.control.HttpsURLConnectionNetworkControl
import com.oplus.nearx.track.internal.upload.net.control.OkHttpClientNetworkControl

object NetworkControlFactory {
    /**
     * Read on each call, so changing it affects only controls created afterwards; true selects the
     * OkHttp-based control.
     */
    @JvmField
    var useOkHttp = true
    fun newNetworkControl(
        eventTime: Long,
        trackRequest: om.a_2
    ): com.oplus.nearx.track.internal.upload.net.control.a_2 {
        return if (useOkHttp)
            OkHttpClientNetworkControl(eventTime, trackRequest)
        else
            HttpsURLConnectionNetworkControl(eventTime, trackRequest)
    }
}
