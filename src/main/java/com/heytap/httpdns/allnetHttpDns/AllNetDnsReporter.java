package com.heytap.httpdns.allnetHttpDns;

import android.content.Context;

import mp.NonNull;
import mp.Nullable2;

public interface AllNetDnsReporter {
    /**
     * Every argument may be null here, unlike reportResult, whose references are all non-null.
     */
    boolean isAvailable(@Nullable2 Context context, @Nullable2 String host, @Nullable2 Integer port, @Nullable2 String operator);

    void reportResult(@NonNull Context context, @NonNull String domain, @NonNull String ip, boolean success, boolean resultFromLocalDns, @NonNull String traceId);
}
