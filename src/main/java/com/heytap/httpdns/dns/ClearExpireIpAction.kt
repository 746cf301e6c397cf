/*
 * Zero-argument action object whose invoke body performs no work.
 */
package com.heytap.httpdns.dns

object ClearExpireIpAction : () -> Unit {
    override fun invoke() {
        //ignore-no-op
    }
}
