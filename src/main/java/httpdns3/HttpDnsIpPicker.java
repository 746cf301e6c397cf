/*
 * Turns an HTTP DNS JSON response into lists of IP entries, one list per top-level key, and picks
 * one entry from such a list. parseResultSafely guards parseResult, which builds each entry
 * through parseIpInfo. pickIp returns a single entry as is. On an overseas network it prefers
 * entries whose operator contains "ct"; otherwise it prefers entries matching the device's
 * operator string. Either way it falls back to a random pick from the whole list. All methods are
 * static and share no state.
 */
package httpdns3;

import app.util.MathUtils;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.httpdns.model.HttpDnsResult;
import com.heytap.mcs.httpdns.model.IpInfo;

import device.DeviceInfo2;
import network.NetworkApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsIpPicker {
    /**
     * Matches by substring and skips null entries. A null or empty input gives null, but otherwise
     * the result may be an empty list. operatorSp must be non-null.
     */
    public static List<IpInfo> filterBySp(List<IpInfo> list, String operatorSp) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        ArrayList<IpInfo> matches = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            IpInfo ipInfo = list.get(i);
            if (ipInfo != null) {
                String sp = ipInfo.getSp();
                if (!TextUtils.isEmpty(sp) && sp.contains(operatorSp)) {
                    matches.add(ipInfo);
                }
            }
        }
        return matches;
    }

    public static List<IpInfo> nonEmptyOrNull(List<IpInfo> list) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        return list;
    }

    /**
     * An entry is usable when its port is positive and its age is within ttl; e.g. ttl 60 with a
     * timestamp 30 s old gives 30000 <= 60000, so true.
     */
    public static boolean isUsable(IpInfo ipInfo) {
        if (ipInfo == null) {
            return false;
        }
        if (ipInfo.getPort() <= 0) {
            return false;
        }
        // ttl is given in seconds
        return System.currentTimeMillis() - ipInfo.getTimeStamp() <= ipInfo.getTtl() * 1000L;
    }

    /**
     * Keys whose arrays are empty are left out of the map. Any exception, such as a value that is
     * not an array or an element that is not an object, ends parsing before setResult runs. The
     * returned object then carries only what it held at construction.
     */
    public static HttpDnsResult parseResult(String json) {
        HttpDnsResult httpDnsResult = new HttpDnsResult();
        try {
            HashMap result = new HashMap();
            JSONObject root = new JSONObject(json);
            Iterator<String> keys = root.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray ipArray = (JSONArray) root.get(key);
                    if (ipArray != null && ipArray.length() != 0) {
                        ArrayList ipInfos = new ArrayList();
                        for (int i = 0; i < ipArray.length(); i++) {
                            ipInfos.add(parseIpInfo((JSONObject) ipArray.get(i)));
                        }
                        result.put(key, ipInfos);
                    }
                }
                httpDnsResult.setResult(result);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parseHttpDnsResult exception : " + e);
            }
        } catch (Throwable unused) {
        }
        return httpDnsResult;
    }

    /**
     * Missing fields become an empty string or 0. A missing port therefore fails isUsable, and a
     * missing timeout gives ttl 0.
     */
    public static IpInfo parseIpInfo(JSONObject jSONObject) {
        IpInfo ipInfo = new IpInfo();
        ipInfo.setIp(jSONObject.optString("ip"));
        ipInfo.setPort(jSONObject.optInt("port"));
        ipInfo.setSp(jSONObject.optString("operatorName"));
        ipInfo.setTtl(jSONObject.optLong("timeout"));
        return ipInfo;
    }

    /**
     * Empty or null input gives null. Because parseResult catches its own exceptions, other input
     * normally yields a non-null result.
     */
    public static HttpDnsResult parseResultSafely(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parseResult(json);
        } catch (Exception unused) {
            return null;
        }
    }

    public static IpInfo pickIp(Context context, List<IpInfo> list) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        if (size == 1) {
            return list.get(0);
        }
        // Only lists of two or more entries reach this choice.
        return NetworkApiService.isOverseasNetwork(context) ? pickCtIp(list) : pickByOperator(context, list);
    }

    public static IpInfo pickCtIp(List<IpInfo> list) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        ArrayList<IpInfo> ctList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            IpInfo ipInfo = list.get(i);
            if (ipInfo != null) {
                String sp = ipInfo.getSp();
                // This is a substring match, so any operator name containing "ct" qualifies.
                if (!TextUtils.isEmpty(sp) && sp.contains("ct")) {
                    ctList.add(ipInfo);
                }
            }
        }
        if (ctList.size() > 0) {
            return pickRandomIp(ctList);
        }
        return pickRandomIp(list);
    }

    public static IpInfo pickRandomIp(List<IpInfo> list) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return null;
        }
        // A single entry is returned without drawing a random index.
        return size == 1 ? list.get(0) : list.get(MathUtils.randomInt(size));
    }

    public static IpInfo pickByOperator(Context context, List<IpInfo> list) {
        if (context == null) {
            return pickRandomIp(list);
        }
        // Each flag is computed as (true ^ check) && !ban. For example, the first flag is true
        // only when checkRegionFlag is false and operator names are not banned.
        String operatorSp = NetworkApiService.getOperatorSp(context, true ^ McsRegionUtil.checkRegionFlag(context) && !McsStatConfig.banOperatorName(), true ^ DeviceInfo2.isCnRegion(context) && !McsStatConfig.banImsi());
        if (TextUtils.isEmpty(operatorSp)) {
            return pickRandomIp(list);
        }
        List<IpInfo> matched = filterBySp(list, operatorSp);
        // An empty match list falls back to the full list, so a known operator never leaves the
        // caller without an entry.
        return (matched == null || matched.size() <= 0) ? pickRandomIp(list) : pickRandomIp(matched);
    }
}
