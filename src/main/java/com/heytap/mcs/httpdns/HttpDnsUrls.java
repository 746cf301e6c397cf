/*
 * Builds the httpdns query URL. selectHost chooses the base host: a non-empty TestEnv override
 * wins, otherwise the environment mode decides, with mode 0 choosing by region. buildRequestUrl
 * checks that host with isValidUrl and fills the query template; an invalid host gives "".
 */
package com.heytap.mcs.httpdns;

import android.text.TextUtils;

import com.heytap.env.TestEnv;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.cipher.SHA256Tools;
import com.heytap.mcs.httpdns.host.HostConstants;

import app.log.McsLog;
import app.notification.StringLogHelper;
import app.openid.OpenIdHelper;
import app.util.DeviceIdStore;
import app.notify.oplus.OplusNotifyHelper;
import device.DeviceInfo2;
import modeswitch.McsDebugger;
import network.NetworkApiService;
import packageutil.PackageHelper;

public class HttpDnsUrls {

    public static final String logTag = "Debug_" + HttpDnsUrls.class.getSimpleName();

    // httpdns 地址
    public static final String defaultHost = "https://httpdns.push.mobi-push.example";
    public static final String mobileHost = "https://httpdns-push.mobile-push.example";
    public static final String euexHost = "https://httpdns-euex-push.mobile-push.example";

    /**
     * The eight placeholders are filled in order: host, region code, region mark, version code,
     * network type, brand, hashed device ID and duid.
     */
    public static final String getDnsUrlFormat = "%s/getdns/v1?region_code=%s&region_mark=%s&mcs_version=%s&netType=%s&brand=%s&deviceId=%s&vaid=%s";

    public static final String formContentType = "application/x-www-form-urlencoded";
    public static final String httpsPrefix = "https://";
    public static final String httpPrefix = "http://";

    /**
     * Builds the httpdns request url, or "" when the host is invalid.
     */
    public static String buildRequestUrl() {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "constructHttpDnsRequestUrl() ");
        }
        String httpDNSHost = selectHost();
        String url = "";
        if (isValidUrl(httpDNSHost)) {
            String httpDnsUrl = String.format(getDnsUrlFormat,
                    selectHost(),
                    McsRegionUtil.getRegionOrDefault(),
                    OplusNotifyHelper.getRegionMark(),
                    PackageHelper.getCachedVersionCode(BaseApplication.getAppContext()),
                    NetworkApiService.getNetworkType(BaseApplication.appContext),
                    DeviceInfo2.getBrand(),
                    SHA256Tools.calcSHA256(DeviceIdStore.getDeviceId(BaseApplication.appContext)),
                    OpenIdHelper.getDuid(BaseApplication.appContext));
            return httpDnsUrl;
        } else {
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("HttpDns host invalidate : host :", httpDNSHost, logTag);
            }
        }
        return url;
    }


    public static String selectHost() {
        String url = TestEnv.httpDnsUrl();
        // A non-empty test override skips the mode switch and its logging.
        if (!url.isEmpty()) {
            return url;
        }
        switch (McsDebugger.getEnvMode()) {
            case 1:
                url = HostConstants.TALDALOR_HTTPDNS_BACKUP_URL;
                break;
            case 2:
                url = HostConstants.HTTPDNS_DEV_URL;
                break;
            case 3:
                url = HostConstants.TALDALOR_HTTPDNS_URL;
                break;
            case 0:
                // In mode 0 the EU check runs before the China check, and every other region gets
                // mobileHost; an unrecognized mode falls back to defaultHost.
                if (McsRegionUtil.isEuRegion()) {
                    url = euexHost;
                } else if (McsRegionUtil.isChinaRegion()) {
                    url = defaultHost;
                } else {
                    url = mobileHost;
                }
                break;
            default:
                url = defaultHost;
                break;
        }

        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("getHttpDNSHost() url : ", url, logTag);
        }

        return url;
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return false;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith(httpsPrefix) || trimmed.startsWith(httpPrefix)) {
            return true;
        }
        return false;
    }

}
