/*
 * Immutable value holding the parsed parts of a URL; every field defaults to null, and port
 * defaults to 0.
 */
package app.net.connect

data class UrlInfo(
    val scheme: String? = null,
    val username: String? = null,
    val password: String? = null,
    val host: String? = null,
    val port: Int = 0,
    val pathSegments: List<String>? = null,
    val query: String? = null,
    val fragment: String? = null,
    val url: String? = null
)
