/*
 * Resolves a per-request timeout through the TimeoutsLogic service registered in HeyCenter, with
 * -1 meaning no override.
 */
package com.heytap.okhttp.extension.util

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.ExtensionConfig
import com.heytap.okhttp.extension.timeouts.TimeoutsLogic

object TimeoutsHelper {
    fun isEmptyString(str: String?): Boolean {
        return null == str || "" == str
    }

    fun getTimeoutValue(config: ExtensionConfig?, host: String?, url: String?, timeout: Int): Int {
        // Host and url must be non-null and non-empty, and config must carry a timeoutsConfig. If
        // any of these fails, or no TimeoutsLogic service is registered, the result is -1 and the
        // passed timeout is not returned.
        if (!isEmptyString(host) && !isEmptyString(url) && config != null && config.timeoutsConfig != null) {
            val holder = HeyCenter
            if (holder.getService(TimeoutsLogic::class.java) != null) {
                val timeoutsLogic = holder.getService(TimeoutsLogic::class.java) as TimeoutsLogic
                return timeoutsLogic.getTimeout(config, host, url, timeout)
            }
        }
        return -1
    }
}
