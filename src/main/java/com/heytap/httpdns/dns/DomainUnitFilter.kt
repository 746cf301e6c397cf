/*
 * Predicate object that accepts a unit/IP-list pair only when the pair, its unit entity and its IP
 * list are all non-null and the list is non-empty.
 */
package com.heytap.httpdns.dns

import com.heytap.httpdns.domainUnit.DomainUnitEntity
import okhttp3.httpdns.IpInfo
import kotlin.Pair

object DomainUnitFilter : (Pair<DomainUnitEntity?, List<IpInfo>>?) -> Boolean {
    override fun invoke(pair: Pair<DomainUnitEntity?, List<IpInfo>>?): Boolean {
        val first = pair?.first
        val second = pair?.second
        return first != null && second != null && second.isNotEmpty()
    }
}
