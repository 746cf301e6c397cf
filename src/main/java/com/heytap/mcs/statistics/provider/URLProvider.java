/*
 * Builds upload URLs by appending an interface path to the host that HttpDnsUtil currently
 * resolves.
 */
package com.heytap.mcs.statistics.provider;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.httpdns.HttpDnsUtil;
import com.heytap.mcs.log.Logger;

public class URLProvider {
    public static final int ENV_RELEASE = 0;
    public static final int ENV_TEST = 1;
    public static final String INTERFACE_COMMON_LOG = "/stat/dcs";
    public static final String INTERFACE_MCS_DATA_COLLECT = "/v1/mcs/datacollect";
    public static final String INTERFACE_MCS_STAT_FCM = "/v1/mcs/fcm";
    public static final String INTERFACE_MCS_STAT_LOG = "/v1/mcs/dc";

    /**
     * When the host is null or empty it is returned as is without the path, so callers get null or
     * an empty string. Otherwise host H and api /v1/mcs/dc give H/v1/mcs/dc.
     */
    public static String getHostUrl(Context context, String api) {
        String baseUrl = HttpDnsUtil.getHost();
        String url = baseUrl;
        if (!TextUtils.isEmpty(baseUrl)) {
            url = baseUrl + api;
        }
        Logger.i("getHostUrl:upload stat url = " + url);
        return url;
    }
}
