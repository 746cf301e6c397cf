/*
 * Gathers string constants used as request header names and option keys. A shared INSTANCE is
 * built through the int constructor, and its argument is ignored.
 */
package com.heytap.httpdns.env;

import androidx.annotation.NonNull;

public final class HttpDnsHeaders {

    @NonNull
    public static final String packageName = "Package-Name";

    @NonNull
    public static final String tapApp = "TAP-APP";

    @NonNull
    public static final String tapSet = "TAP-SET";

    @NonNull
    public static final String maxRetry = "MAX-RETRY";

    @NonNull
    public static final String localDns = "LOCAL-DNS";

    @NonNull
    public static final String tapRetryIp = "TAP-RETRY-IP";

    /**
     * Unlike the others, this value ends in an underscore, so it reads as a key prefix rather than
     * a whole key.
     */
    @NonNull
    public static final String forceLocalDnsPrefix = "gslb_force_local_dns_";

    @NonNull
    public static final String tapGslb = "TAP-GSLB";

    @NonNull
    public static final String gslbOkhttp = "GSLB-OKHTTP";

    @NonNull
    public static final String tapGslbKey = "TAP-GSLB-KEY";

    @NonNull
    public static final String lastIp = "Last-Ip";

    @NonNull
    public static final String routeData = "Route-Data";

    @NonNull
    public static final String traceIdHeader = "traceId";

    @NonNull
    public static final String requestId = "t-request-id";

    /**
     * These last entries use lowercase or snake_case values, unlike the upper-case header names
     * above.
     */
    @NonNull
    public static final String debugPort = "httpdns_debug_port";

    @NonNull
    public static final String forceHttps = "forceHttps";

    @NonNull
    public static final String signature = "httpdns-signature";

    @NonNull
    public static final String level = "level";

    /**
     * Built through the int constructor, whose argument is ignored, so it matches an object made
     * by the public no-argument constructor.
     */
    @NonNull
    public static final HttpDnsHeaders INSTANCE = new HttpDnsHeaders(0);

    public HttpDnsHeaders() {
    }

    public HttpDnsHeaders(int marker) {
    }
}
