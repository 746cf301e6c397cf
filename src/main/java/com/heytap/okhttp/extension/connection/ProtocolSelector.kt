/*
 * Answers per-host connection questions through a ConnectionConfigLogic registered as a HeyCenter
 * service. selectMode forwards to its IP connect-times value, and getProtocol picks a protocol
 * string from the matching config entity. When the service is not registered, both fall back to a
 * default: 0 or NONE.
 */
package com.heytap.okhttp.extension.connection

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.ExtensionConfig

object ProtocolSelector {
    const val TCP = "tcp"
    const val QUIC = "quic"
    const val MUTI_RACE = "muti_race"
    const val NONE = "none"
    const val CONNECTIONS_CONFIG = "ConnectionsConfig"

    /**
     * Returns the service's getIpConnectTimes result for host s and config h. Returns 0 when no
     * ConnectionConfigLogic service is registered.
     */
    fun selectMode(s: String?, h: ExtensionConfig?): Int {

        val center = HeyCenter
        if (center.getService(ConnectionConfigLogic::class.java) != null) {
            val o = center.getService(ConnectionConfigLogic::class.java) as ConnectionConfigLogic
            return o.getIpConnectTimes(s, h)
        }
        return 0

    }


    /**
     * Resolution order: a missing key, service or entity gives NONE, and enable == 0 gives NONE. A
     * host found by inSpecifyHosts uses its own protocol, and any other host uses the entity-wide
     * protocol.
     */
    fun getProtocol(s: String?, h: ExtensionConfig?): String {

        if (h != null && h.key != null) {
            val center = HeyCenter

            if (center.getService(ConnectionConfigLogic::class.java) != null) {
                val o = center.getService(ConnectionConfigLogic::class.java) as ConnectionConfigLogic

                val entity =
                        o.getEntity(h)
                if (entity != null) {
                    if (entity.enable == 0) {
                        return NONE
                    }
                    val specifyHost = entity.inSpecifyHosts(s)
                    if (specifyHost != null) {
                        // An empty per-host protocol inherits the entity value. For example, a
                        // host entry with protocol "" under an entity set to QUIC yields QUIC.
                        return if (specifyHost.protocol.isNullOrEmpty()) {
                            entity.protocol
                        } else {
                            specifyHost.protocol
                        }
                    } else {
                        return entity.protocol
                    }
                }

            }

        }
        return NONE
    }

}
