/*
 * Turns a parameter map into a content URI whose query is mostly encrypted. buildContentUri reads
 * the map through OapsParams, adds an app id and a timestamp, then calls buildQuery. buildQuery
 * URL-encodes each non-empty value, encrypts the ordinary pairs as one hex string through
 * CryptoUtil2, and appends a fixed set of routing keys in clear text after it.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import app.log5.Logger2;
import app.params.AppIdInjector;
import app.params.TimestampInjector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    public static String buildQuery(Context context, String host, Map<String, Object> params) {
        // query is returned as "" unless at least one pair lands in encryptBuf, so clear-text
        // pairs alone are dropped.
        StringBuffer query = new StringBuffer("");
        StringBuffer path = new StringBuffer("");
        StringBuffer encryptBuf = new StringBuffer("");
        if (params != null && params.size() > 0) {
            String secret = null;
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue() == null ? null : entry.getValue().toString();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // The secret serves as the cipher key and is also encrypted along with the other
                // pairs, since it is not a clear-text key.
                if ("secret".equals(key)) {
                    secret = value;
                }
                // 以下参数单独拼接在查询串末尾
                if ("enterId".equals(key) || "sgtp".equals(key) || "base_pkg".equals(key)
                        || "path".equals(key) || "tp".equals(key)
                        || "oaps_version_name".equals(key) || "oaps_version_code".equals(key)) {
                    // The first clear-text pair starts with "?" and later ones with "&". For
                    // example, tp=1 then path=x give "?tp=1&path=x" after the ciphertext.
                    if (TextUtils.isEmpty(path)) {
                        path.append("?");
                    } else {
                        path.append("&");
                    }
                    path.append(key + "=" + encodeValue(value));
                } else {
                    if (!TextUtils.isEmpty(encryptBuf)
                            && encryptBuf.charAt(encryptBuf.length() - 1) != '?') {
                        encryptBuf.append("&");
                    }
                    encryptBuf.append(key + "=" + encodeValue(value));
                }
            }
            if (!TextUtils.isEmpty(encryptBuf)) {
                // The cipher receives the result of isVersionSupported for this host and the
                // secret, which stays null if no non-empty secret was given.
                query = query.append(CryptoUtil2.encryptToHex(CryptoUtil2.isVersionSupported(context, host), secret, encryptBuf.toString()));
                query = query.append(path);
            }
        }
        return query.toString();
    }

    public static String buildContentUri(Context context, Map<String, Object> params) {
        OapsParams oapsParams = new OapsParams(params, 0);
        if (!TextUtils.isEmpty(oapsParams.getScheme()) && !TextUtils.isEmpty(oapsParams.getHost()) && !TextUtils.isEmpty(oapsParams.getPath())) {
            String authority = oapsParams.getScheme() + "_" + oapsParams.getHost();
            Map<String, Object> authParams = oapsParams.getParams();
            new AppIdInjector(authParams, 0).injectAppId(oapsParams.getPath());
            stampTimestamp(authParams);
            return "content://" + authority + "/" + buildQuery(context, oapsParams.getHost(), authParams);
        } else {
            return "";
        }
    }

    /**
     * Returns "" for null, and also after logging if UTF-8 encoding fails.
     */
    public static String encodeValue(Object value) {
        if (value != null) {
            try {
                return URLEncoder.encode(value.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.logException(e);
            }
        }

        return "";
    }

    public static Map<String, Object> stampTimestamp(Map<String, Object> map) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        new TimestampInjector(map, 0).injectTimestamp(timestamp);
        return map;
    }
}
