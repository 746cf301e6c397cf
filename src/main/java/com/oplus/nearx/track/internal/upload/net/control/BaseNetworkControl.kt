/*
 * Base for network senders that keeps the request and its time, leaves header setup to subclasses,
 * and turns the request URL plus its params into a java.net.URL.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.common.content.trace
import com.oplus.nearx.track.internal.utils.getLogger
import model.TrackRequest
import java.net.MalformedURLException
import java.net.URL

abstract class BaseNetworkControl(
    val requestTime: Long,
    val trackRequest: TrackRequest
) : NotificationPermissionConfigRunnable {


    abstract fun prepareHeaders()

    @Throws(MalformedURLException::class)
    fun buildUrl(): URL {
        return trackRequest.run {
            var spliceUrl = url
            // Uses & when the URL already has a query, so a?x=1 with params k=v gives a?x=1&k=v;
            // values are appended as they are.
            var separator = if (url.contains("?")) "&" else "?"
            for ((key, value) in params) {
                spliceUrl += separator + key + "=" + value
                separator = "&"
            }
            URL(spliceUrl).apply async@{
                trace { getLogger().debug("TrackUpload", "sendRequest url=[$this@async]") }
            }
        }

    }

}
