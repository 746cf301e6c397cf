package com.heytap.mcs.httpdns;

import com.heytap.mcs.httpdns.host.HostHelper;

/**
 * Base URL of the statistics server, e.g. "https://" + the stat host.
 */
public class HttpDnsUtil {

    public static String getHost() {
        return HttpDnsUrls.httpsPrefix + HostHelper.getDefaultHost();
    }
}
