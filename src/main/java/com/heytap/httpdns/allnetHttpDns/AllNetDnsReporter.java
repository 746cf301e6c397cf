/*
 * Declares a contract with two parts: a check, taking a nullable host, port and operator, of
 * whether reporting is available, and a report of one domain-to-IP resolution outcome with its
 * trace id.
 */
package com.heytap.httpdns.allnetHttpDns;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AllNetDnsReporter {
    boolean isAvailable(@Nullable Context context, @Nullable String host, @Nullable Integer port, @Nullable String operator);

    void reportResult(@NonNull Context context, @NonNull String domain, @NonNull String ip, boolean success, boolean resultFromLocalDns, @NonNull String traceId);
}
