/*
 * Immutable value pairing a request URL and the headers to attach with a target IP, exposed
 * through getters.
 */
package com.heytap.httpdns.webkit.extension.api

data class RedirectRequest (
        private val url: String,
        private val attachHeader: Map<String, String>,
        private val ip: String) {

        fun getRequestUrl(): String = url
        fun getHeaders(): Map<String, String> = attachHeader
        fun getIpAddress(): String = ip
}
