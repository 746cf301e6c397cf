package app.pair

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections

class UrlBuilder(private val mUrl: String) {
    private val params: ArrayList<Pair<String, String?>> = ArrayList()

    fun addInt(name: String?, value: Int): UrlBuilder {
        // Null or empty names are dropped silently; the builder is still returned for chaining.
        if (name.isNullOrEmpty().not()) {
            params.add(
                Pair(name, value.toString())
            )
        }
        return this
    }

    fun addLong(name: String?, value: Long): UrlBuilder {
        if (name.isNullOrEmpty().not()) {
            params.add(Pair(name, value.toString()))
        }
        return this
    }

    fun addString(name: String?, value: String): UrlBuilder {
        if (name.isNullOrEmpty().not()) {
            params.add(Pair(name, value))
        }
        return this
    }

    fun addAll(m: Map<String, String>?): UrlBuilder {
        if (m == null || m.size <= 0) {
            return this
        }
        for (k in m.keys) {
            // m[k] may be null here, which build writes as "name=".
            params.add(Pair(k, m[k]))
        }
        return this
    }

    @Throws(java.lang.IllegalArgumentException::class)
    fun build(): String {
        // With no parameters the URL is returned unchanged, with no "?" added.
        if (params.isEmpty()) {
            return mUrl
        }
        // Sorting by name makes output independent of insertion order, e.g. b=2 then a=1 becomes
        // a=1&b=2; the sort is stable, so equal names keep insertion order.
        Collections.sort(params, paramOrder)//排序
        val builder = StringBuilder()
        try {
            for (pair in params) {
                if (builder.isNotEmpty()) {
                    builder.append("&")
                }
                // Only values are URL-encoded; names are appended raw. A null or empty value still
                // writes "name=".
                if (!pair.second.isNullOrEmpty()) {
                    builder.append(pair.first)
                        .append("=")
                        .append(URLEncoder.encode(pair.second, "UTF-8"))
                } else {
                    builder.append(pair.first)
                        .append("=")
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        return appendQuery(mUrl, builder.toString())
    }

    fun clear() {
        params.clear()
    }


    companion object {
        /**
         * 按key字母序比较参数大小
         */
        private val paramOrder =
            Comparator<Pair<String, String?>> { o1, o2 ->
                val left = o1!!.first
                val right = o2!!.first
                val leftLength = left?.length
                val rightLength = right?.length
                // Names compare by char code, so "B" sorts before "a".
                left.compareTo(right)
            }

        @JvmStatic
        fun compareParams(o1: Pair<String, String?>, o2: Pair<String, String?>): Int = paramOrder.compare(o1, o2)

        /**
         * E.g. "a?x=1" gives "a?x=1&b=2", "a?x=1&" gives "a?x=1&b=2", and "a" gives "a?b=2".
         */
        private fun appendQuery(uri: String, query: String): String {
            return if (uri.contains("?")) {
                if (uri.endsWith("&")) {
                    "$uri$query"
                } else {
                    "$uri&$query"
                }
            } else {
                "$uri?$query"
            }
        }

        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }
    }
}
