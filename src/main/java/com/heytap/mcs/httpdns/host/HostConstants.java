/*
 * Central table of HTTPDNS and push endpoints for the mainland, overseas and development
 * environments, read by the three URL managers through their enums. The final fields are fixed at
 * compile time, while the non-final ones can be reassigned at runtime. The manager enums copy
 * those values once, when each enum class initializes, whereas their getHosts methods read the
 * fields again on every call.
 */
package com.heytap.mcs.httpdns.host;

public class HostConstants {

    /* 请求httpdns用的域名 */
    public static final String CN_PUSH_DOMAIN = "push.svc-cn.example";
    public static final String GLOBAL_PUSH_DOMAIN = "push.svc-global.example";
    public static final String HTTPDNS_URL = "https://httpdns.push.svc-cn.example";
    public static final String HTTPDNS_EUEX_URL = "https://httpdns-euex-push.svc-global.example";
    public static final String HTTPDNS_PUSH_URL = "https://httpdns-push.svc-global.example";
    public static String HTTPDNS_DEV_URL = "https://httpdns.push-dev.svc-dev.example:8080";
    public static String TALDALOR_HTTPDNS_URL = "https://push-httpdns.svc-dev.example";
    public static String TALDALOR_HTTPDNS_BACKUP_URL = "https://push-httpdns.svc-dev.example";

    /* 请求长连服务api域名 */
    public static final String LONG_TEST_HOST = "long.push.svc-cn.example";
    public static final String SHORT_TEST_HOST = "short.push.svc-cn.example";
    public static final String STAT_TEST_HOST = "dc.push.svc-cn.example";
    public static String LONG_PUSH_HOST = "long-push.svc-global.example";
    public static String SHORT_PUSH_HOST = "short-push.svc-global.example";
    public static String STAT_PUSH_HOST = "dc-push.svc-global.example";
    public static String LONG_PUSH_DEV_HOST = "long-push.svc-dev.example";
    public static String SHORT_PUSH_DEV_HOST = "short-push.svc-dev.example";
    public static String STAT_PUSH_DEV_HOST = "dc-push.svc-dev.example";


    /*请求触达广告用的域名*/
    public static String ADS_URL = "https://push-ads-cn.svc-cn.example";

    /*httpdns 拉取开启服务的appId列表*/
    public static String APP_ID_LIST = "YOUR_APP_ID_LIST";


    /**
     * Chooses by the flag alone: true gives CN_PUSH_DOMAIN and false gives GLOBAL_PUSH_DOMAIN; no
     * other state is consulted.
     */
    public static String selectHost(boolean httpdns) {
        return httpdns ? CN_PUSH_DOMAIN : GLOBAL_PUSH_DOMAIN;
    }
}
