/*
 * Builds statistics upload addresses by appending a sub-interface path, such as the dc or
 * datacollect constants, to the formatted statistics host cached by HttpDnsCache. When the cached
 * host is null or empty, it is returned unchanged without the path, so callers must check for an
 * empty result.
 */
package com.heytap.mcs.biz.statistics.provider;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.httpdns.HttpDnsCache;

import app.launch.PairLog;
import app.log.McsLog;

/**
 * 统计url获取
 */
public class URLProvider {

    public static final String INTERFACE_MCS_STAT_LOG = "/v1/mcs/dc";

    public static final String INTERFACE_MCS_DATA_COLLECT = "/v1/mcs/datacollect";

    /**
     * 从缓存中获取URL
     *
     * @param subInterface, 子接口名称
     * @return host, 完整的接口地址, host为空时原样返回
     */
    public static String getHostUrl(Context context, String subInterface) {
        String storedHost = HttpDnsCache.getFormattedStatisticUrl();
        if (!TextUtils.isEmpty(storedHost)) {
            storedHost = storedHost + subInterface;
        }
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("getHostUrl:upload stat url = ",storedHost);
        }

        return storedHost;
    }
}
