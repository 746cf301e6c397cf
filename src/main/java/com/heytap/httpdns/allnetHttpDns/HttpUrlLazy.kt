/*
 * Supplies the EntryCache service from HeyCenter on each call, possibly null.
 */
package com.heytap.httpdns.allnetHttpDns

import app.api.EntryCache
import com.heytap.nearx.taphttp.core.HeyCenter

internal object HttpUrlLazy : () -> EntryCache? {
    override fun invoke(): EntryCache? = HeyCenter.getService(EntryCache::class.java)
}
