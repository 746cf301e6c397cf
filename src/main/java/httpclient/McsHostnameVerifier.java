/*
 * Checks a TLS certificate's host name with OkHttp's verifier, with a special rule for IP-literal
 * hosts: the certificate must instead match at least one entry from HttpDnsCache.getUrlList(). The
 * first matching entry ends the loop, and a null or empty list rejects the connection.
 */
package httpclient;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import app.log.McsLog;
import com.heytap.mcs.httpdns.HttpDnsCache;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 自带hostnameverifier
 */
public class McsHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean ret;
        //IP直连时，循环校验HttpDns配置的所有IP
        if (Util.verifyAsIpAddress(hostname)) {
            ret = false;
            List<String> ips = HttpDnsCache.getUrlList();
            if (ips != null) {
                for (String ip : ips) {
                    // Each list entry, rather than the literal hostname, is tested against the
                    // session's certificate; each failed entry is logged at info level.
                    ret = OkHostnameVerifier.INSTANCE.verify(ip, session);
                    if (ret) {
                        break;
                    }
                    McsLog.infoTagged("McsHostnameVerifier", "verify ip: " + ip + ", result : " + ret);
                }
            }
        } else {
            ret = OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("McsHostnameVerifier", "verify host: " + hostname + ", result : " + ret);
        }
        return ret;
    }
}
