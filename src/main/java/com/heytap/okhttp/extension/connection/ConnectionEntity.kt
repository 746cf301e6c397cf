/*
 * Holds cloud-delivered connection settings: an enable flag, a protocol and two JSON strings that
 * are parsed into cached connection limits and a host list. json2Entry builds an entity from
 * stored JSON and parses both strings. toString writes the same four fields back, so the two
 * round-trip. Lookups read only the parsed caches, so they answer 0 or null until parsing has run.
 */
package com.heytap.okhttp.extension.connection

import androidx.annotation.Keep
import cloudconfig.binding.FieldIndex2
import org.json.JSONArray
import org.json.JSONObject

@Keep
data class ConnectionEntity constructor(
    @FieldIndex2(index = 1)
    var enable: Int = 0,
    @FieldIndex2(index = 2)
    var protocol: String = "quic",
    @FieldIndex2(index = 3)
    var specify_hosts: String = "",
    @FieldIndex2(index = 4)
    var ipconnect_times_json: String = ""
) {

    /**
     * Stays null until ipConnectTimes() succeeds.
     */
    private var ipConnectTimes: IpConnectTimes? = null
    private var specifyHosts: MutableList<SpecifyHost> = mutableListOf()

    fun ipConnectTimes(): IpConnectTimes? {
        if (ipconnect_times_json != null) {
            // Throws JSONException for an empty or malformed string or a missing key, which is why
            // callers wrap this in try blocks.
            JSONObject(ipconnect_times_json).apply {
                val tcpMax = this.getInt("tcp_max")
                val quicMax = this.getInt("quic_max")
                val mutiRaceMax = this.getInt("muti_race_max")
                ipConnectTimes = IpConnectTimes(
                    tcpMax = tcpMax,
                    quicMax = quicMax,
                    mutiRaceMax = mutiRaceMax
                )
            }
        }
        return ipConnectTimes
    }

    /**
     * Example: after parsing {"tcp_max":3,"quic_max":2,"muti_race_max":1}, "quic" gives 2; any
     * other key gives 0.
     */
    fun ipConnectTimes(key: String?): Int {
        ipConnectTimes?.let {
            when {
                "tcp" == key -> return it.tcpMax
                "quic" == key -> return it.quicMax
                "muti_race" == key -> return it.mutiRaceMax
                else -> {}
            }
        }
        return 0
    }

    fun inSpecifyHosts(host: String?): SpecifyHost? {
        val list = specifyHosts.filter {
            it.host == host
        }
        // Exact host match, first entry wins; a null host matches nothing because stored hosts are
        // non-null.
        return if (list.isEmpty()) null else list[0]
    }

    fun specifyHosts(): List<SpecifyHost> {
        if (specify_hosts != null) {
            JSONArray(specify_hosts).apply {
                for (i in 0 until this.length()) {
                    this.getJSONObject(i).apply {
                        val host = this.getString("host")
                        val protocol = this.getString("protocol")
                        val specifyHost = SpecifyHost(host, protocol)
                        specifyHosts.add(specifyHost)
                    }
                }
            }
        }
        return specifyHosts
    }

    override fun toString() = JSONObject().also {
        // enable is written as a string, such as "1"; json2Entry's getInt still reads it back as 1
        // because org.json converts numeric strings.
        it.accumulate("enable", enable.toString())
        it.accumulate("protocol", protocol)
        it.accumulate("specify_hosts", specify_hosts)
        it.accumulate("ipconnect_times_json", ipconnect_times_json)
    }.toString()


    class IpConnectTimes constructor(val tcpMax: Int, val quicMax: Int, val mutiRaceMax: Int)
    class SpecifyHost constructor(val host: String, val protocol: String)


    companion object {
        @JvmStatic
        fun json2Entry(json: JSONObject): ConnectionEntity {
            return ConnectionEntity().apply {
                this.enable = json.getInt("enable")
                this.protocol = json.getString("protocol")
                this.specify_hosts = json.getString("specify_hosts")
                this.ipconnect_times_json = json.getString("ipconnect_times_json")
                // Parsing here makes a bad stored value fail the whole load inside loadEntity's
                // try.
                this.ipConnectTimes()
                this.specifyHosts()
            }
        }
    }

    /**
     * Compares only the four constructor fields and skips the parsed caches; hashCode combines the
     * same fields, so the two agree.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ConnectionEntity) return false

        if (enable != other.enable) return false
        if (protocol != other.protocol) return false
        if (specify_hosts != other.specify_hosts) return false
        if (ipconnect_times_json != other.ipconnect_times_json) return false

        return true
    }

    override fun hashCode(): Int {
        var result = enable
        result = 31 * result + protocol.hashCode()
        result = 31 * result + specify_hosts.hashCode()
        result = 31 * result + ipconnect_times_json.hashCode()
        return result
    }
}
