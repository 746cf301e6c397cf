/*
 * Maps a DNS server result to a pair of domain-unit entity and parsed IP list, or null. The mapper
 * may first replace the carrier with the response's TAP-GSLB-KEY header. It then reports the
 * result's success or failure through the combine logic and parses the body line by line. The
 * carrier lives in a shared Ref, so the caller sees any replacement, and every IP parsed
 * afterwards uses it.
 */
package com.heytap.httpdns.dns

import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.serverHost.DnsServerResult
import kotlin.Pair
import kotlin.jvm.internal.Ref
import okhttp3.httpdns.IpInfo

class ServerResultMapper(
    private val carrier: Ref.ObjectRef<String?>,
    private val addressInfo: AddressInfo,
    private val logic: DnsCombineLogic,
    private val url: String,
    private val hostReqParam: String
) : (DnsServerResult?) -> Pair<DomainUnitEntity?, List<IpInfo>>? {
    override fun invoke(r: DnsServerResult?): Pair<DomainUnitEntity?, List<IpInfo>>? {
        val newCarrier = r?.headers?.get("TAP-GSLB-KEY")
        // The carrier is replaced only while it is still "wifi" and the header is non-empty; the
        // new value goes to both the shared ref and the address info.
        if (carrier.element == "wifi" && !newCarrier.isNullOrEmpty()) {
            carrier.element = newCarrier
            addressInfo.carrier = newCarrier
        }
        if (r?.isSuccess == true) {
            logic.reportStatSuccess(url, addressInfo.host, r.statMessage)
        } else {
            logic.reportStatFailure(url, addressInfo.host, r?.statMessage)
        }

        val body = r?.body
        if (body != null) {
            // The blank-line filter only decides emptiness; the first line is the unit, the rest are IPs
            val lines = body.lines()
            // Example: a body of "\n  \n" has no non-blank line, so the pair is null.
            val pair = if (lines.filter { it.isNotBlank() }.isEmpty()) {
                logic.logger.debug("DnsUnionLogic", "body is empty")
                null
            } else {
                val unitEntity = logic.queryDomainUnit(addressInfo.host, lines[0])
                val list = ArrayList<IpInfo>()
                for ((index, ip) in lines.withIndex()) {
                    // Index 0 is the unit line, so only later lines are parsed; lines for which
                    // parseIpInfo returns null are skipped.
                    if (index > 0) {
                        val ipInfo = logic.parseIpInfo(hostReqParam, carrier.element ?: "", ip, unitEntity?.dnUnitSet)
                        if (ipInfo != null) {
                            list.add(ipInfo)
                        }
                    }
                }
                // Outside GSLB mode, each IpInfo is mutated in place to carry the empty unit set.
                val compatList = if (logic.dnsConfig.isGslb) {
                    list
                } else {
                    list.map {
                        it.also { info -> info.dnUnitSet = DomainUnitLogic.emptyUnitSet }
                    }
                }
                unitEntity to compatList
            }

            // A null body and a blank body both reach the warning and return null.
            if (pair != null) {
                return pair
            }
        }
        logic.logger.warn("DnsUnionLogic", "response is empty")
        return null
    }
}
