/*
 * Declares two host lookups that each return a non-null list of DNS entries; one takes an extra
 * int limit, and both may throw UnknownHostException.
 */
package com.heytap.httpdns.webkit.extension.api;

import java.net.UnknownHostException;
import java.util.List;

import androidx.annotation.NonNull;

public interface DnsResolver {
    @NonNull
    List<DnsInfo> lookup(@NonNull String host) throws UnknownHostException;

    @NonNull
    List<DnsInfo> lookupLimited(@NonNull String host, int limit) throws UnknownHostException;
}
