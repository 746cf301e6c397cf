/*
 * Stores httpdns lookup results and turns them into addresses for connection and statistics
 * requests. cacheIpMap writes each host's IP list into the in-memory memoryCache as split strings
 * and into the ShortIpCache key-value store as JSON, then resets a shared rotation index to zero.
 * getAvailableIp reads a host's list back and returns the entry at that index modulo the list
 * size, and the bump methods advance the index so later reads rotate through the list. Host keys
 * come from the URL manager selected by debugger environment mode and region, so init (or
 * initUrlManager) has to run before keys resolve. The static synchronized methods all share the
 * class lock.
 */
package com.heytap.mcs.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.httpdns.host.OverSeaUrlManager;
import com.heytap.mcs.httpdns.host.TestUrlManager;
import com.heytap.mcs.httpdns.host.UrlManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.taldalor.mmkv.ShortIpCache;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import modeswitch.McsDebugger;

public class HttpDnsCache {

    public static final String logTag = "f";

    public static final long cacheTimeoutMs = 3000L;

    /**
     * getKeyForType maps these types to hosts: TYPE_CONNECT to the statistic host, TYPE_ALTERNATE
     * to the short http host, and TYPE_BACKUP to the long-live host.
     */
    public static final int TYPE_CONNECT = 1;

    public static final int TYPE_ALTERNATE = 2;

    public static final int TYPE_BACKUP = 3;

    /**
     * The nested holder class creates the singleton when it is first loaded, which happens on the
     * first getInstance call.
     */
    public static class HttpDnsCacheHolder {
        public static HttpDnsCache instance = new HttpDnsCache();
    }

    public interface DnsRefreshCallback {
        void requestDnsFromCache(boolean isForce);
    }

    /**
     * Keyed by host; cacheIpMap fills it with each IP's toSplitString form, and clearAll empties
     * it together with stringCache.
     */
    public static final ConcurrentHashMap<String, Vector<String>> memoryCache = new ConcurrentHashMap<>(3);
    public static final ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<>(3);

    /**
     * A null list, an empty key or an empty list leaves the stored value untouched, so an empty
     * result never wipes a previously saved list; otherwise the JSON overwrites whatever is stored
     * under the key.
     */
    public static synchronized void saveIpList(String key, List<IpInfo> list) {
        if (list == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        Gson gson = new Gson();
        if (!list.isEmpty()) {
            String result = gson.toJson(list);
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "saveHttpDnsResult -- json list --> key "
                        + key + " result:" + result);
            }
            ShortIpCache.ShortIpCacheHolder.instance
                    .putStringValue(key, result);
        }
    }

    public static HttpDnsCache getInstance() {
        return HttpDnsCache.HttpDnsCacheHolder.instance;
    }

    public static void init(Context context) {
        // The memory maps are cleared before the URL manager is set up, so keys resolved
        // afterwards never meet entries from an earlier setup.
        HttpDnsCache.clearAll();
        HttpDnsCache.initUrlManager(context);
    }

    public static synchronized void clearAll() {
        stringCache.clear();
        memoryCache.clear();
    }

    /**
     * 初始化url 管理器
     *
     * @param context 上下文
     */
    public static synchronized void initUrlManager(Context context) {
        if (context == null) {
            return;
        }
        // Mode 0 picks the China or overseas manager by region; any other mode initializes
        // TestUrlManager, and only when the OS support check passes, otherwise no manager is
        // initialized.
        int envMode = McsDebugger.getEnvMode();

        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                UrlManager.getInstance().init(context);
            } else {
                OverSeaUrlManager.getInstance().init(context);
            }
        } else if (OplusNotifyHelper.isSupportedByOs()) {
            TestUrlManager.getInstance().init(context);
        }
    }

    /**
     * keyUrl only gates the call: the index is one counter held in ShortIpCache, so bumping for
     * any type rotates every lookup done through getAvailableIp. A storage exception is swallowed
     * and leaves the index unchanged.
     */
    public static synchronized void bumpIndex(Context context, String keyUrl) {
        if (TextUtils.isEmpty(keyUrl)) {
            return;
        }

        try {
            // Reading and then writing the index under the class lock keeps other synchronized
            // callers, such as cacheIpMap resetting it, from interleaving between the two steps.
            int value = ShortIpCache.ShortIpCacheHolder.instance.getShortIpIndex();

            ShortIpCache.ShortIpCacheHolder.instance.setShortIpIndex(value + 1);
        } catch (Exception ignore) {
        }
    }

    /**
     * getFormattedHttpUrl calls this when no connect IP is available; it resolves the short http
     * host key, but because the index is shared it advances the same counter as bumpConnectIndex.
     */
    public static void bumpAlternateIndex() {
        String keyUrl = HttpDnsCache.getKeyForType(McsDebugger.getEnvMode(), HttpDnsCache.TYPE_ALTERNATE);
        bumpIndex(BaseApplication.getAppContext(), keyUrl);
    }

    public static void bumpConnectIndex() {
        String keyUrl = HttpDnsCache.getKeyForType(McsDebugger.getEnvMode(), HttpDnsCache.TYPE_CONNECT);
        bumpIndex(BaseApplication.getAppContext(), keyUrl);
    }

    /**
     * 轮询公共方法
     *
     * @param url 当前url
     * @return 可用 ip
     */
    public static synchronized IpInfo getAvailableIp(String url) {
        // The same stored index serves every key. For example, with three stored entries and index
        // 7, 7 % 3 = 1 and the second entry is returned.
        String json = ShortIpCache.ShortIpCacheHolder.instance.getStringValue(url, "");
        int rawIndex = ShortIpCache.ShortIpCacheHolder.instance.getShortIpIndex();
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, " getAvailableUrl -- raw index :" + rawIndex);
        }

        // A missing or empty JSON value returns null straight away; the string-set fallback below
        // is reached only when parsing or reading the list throws.
        if (TextUtils.isEmpty(json)) {
            if (McsLog.logEnabled) {
                McsLog.d(logTag, " empty in json string ");
            }
            return null;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<IpInfo>>() {
            }.getType();
            List<IpInfo> ipInfoList = gson.fromJson(json, type);

            int size = ipInfoList == null ? 0 : ipInfoList.size();
            if (size <= 0) {
                if (McsLog.logEnabled) {
                    McsLog.d(logTag, " empty in json list after json parse ");
                }
                return null;
            }
            rawIndex = rawIndex % size;

            if (McsLog.logEnabled) {
                McsLog.d(logTag, " getAvailableUrl -- target index :" + rawIndex + " size :" + size);
            }

            return ipInfoList.get(rawIndex);

        } catch (Exception innerGsonException) {
            // fall back to the string set form of the cache
            List<IpInfo> parsedIpInfoList = new LinkedList<>();
            try {
                // The fallback reads the same key in string-set form and parses each non-empty
                // entry with IpInfo.parse; entries that fail to parse are skipped, and the order
                // follows the set's iteration order.
                Set<String> cache = ShortIpCache.ShortIpCacheHolder.instance.getStringSet(url, null);
                if (cache == null) {
                    if (McsLog.logEnabled) {
                        McsLog.d(logTag, " null in hash set content ");
                    }
                    return null;
                }
                if (cache.isEmpty()) {
                    if (McsLog.logEnabled) {
                        McsLog.d(logTag, " empty in hash set content ");
                    }
                    return null;
                }
                int indexParsed = 0;
                for (String item : cache) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    IpInfo ipInfo = IpInfo.parse(item);
                    if (ipInfo != null) {
                        parsedIpInfoList.add(indexParsed, ipInfo);
                        indexParsed++;
                    }
                }

            } catch (Exception hashMapReadError) {
            }

            int parsedSize = parsedIpInfoList == null ? 0 : parsedIpInfoList.size();
            IpInfo ip = null;
            // With two parsed entries and index 5, 5 % 2 = 1 picks the second. The parsed list is
            // then saved back as JSON under the same key, so the next call takes the JSON path.
            if (parsedSize > 0) {
                rawIndex = rawIndex % parsedSize;

                if (McsLog.logEnabled) {
                    McsLog.d(logTag, " getAvailableUrl -- target index :" + rawIndex + " size :" + parsedSize);
                }
                ip = parsedIpInfoList.get(rawIndex);
                saveIpList(url, parsedIpInfoList);
            }

            // Null when the set yielded no parseable entries.
            return ip;
        }

    }

    /**
     * Returns the long-live host. For a nonzero mode it depends on isPushSwitchOn, unlike
     * getConnectUrl, which uses the OS support check instead.
     */
    public static String getUrlForType(int envMode) {
        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getLongLiveHost();
            } else {
                return OverSeaUrlManager.getInstance().getLongLiveHost();
            }
        } else {
            if (McsDebugger.isPushSwitchOn()) {
                return TestUrlManager.getInstance().getLongLiveHost();
            } else {
                return "";
            }
        }
    }

    /**
     * Reads the environment mode itself. In test mode it returns the short push host, not the
     * short http host that getHostForType returns.
     */
    public static String getConnectUrl() {
        int envMode = McsDebugger.getEnvMode();

        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getShortHttpHost();
            } else {
                return OverSeaUrlManager.getInstance().getShortHttpHost();
            }
        } else if (OplusNotifyHelper.isSupportedByOs()) {
            return TestUrlManager.getInstance().getShortPushHost();
        }
        return "";
    }


    /**
     * Produces the key used for TYPE_ALTERNATE. In a nonzero mode with the push switch off it
     * returns "", and bumpIndex then ignores that key.
     */
    public static String getHostForType(int envMode) {
        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getShortHttpHost();
            } else {
                return OverSeaUrlManager.getInstance().getShortHttpHost();
            }
        } else {
            if (McsDebugger.isPushSwitchOn()) {
                return TestUrlManager.getInstance().getShortHttpHost();
            } else {
                return "";
            }
        }
    }

    /**
     * 根据环境变量获取统计域名
     *
     * @return 统计url
     */
    public static String getStatisticUrl() {
        // In test mode this returns the statistic push host, while getStatisticUrlForType returns
        // TestUrlManager's plain statistic host.
        int envMode = McsDebugger.getEnvMode();
        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getStatHost();
            } else {
                return OverSeaUrlManager.getInstance().getStatHost();
            }
        } else if (OplusNotifyHelper.isSupportedByOs()) {
            return TestUrlManager.getInstance().getStatPushHost();
        }

        return "";
    }

    /**
     * Produces the key for TYPE_CONNECT, which getStatisticIp and bumpConnectIndex look up.
     */
    public static String getStatisticUrlForType(int envMode) {
        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getStatHost();
            } else {
                return OverSeaUrlManager.getInstance().getStatHost();
            }
        } else {
            if (McsDebugger.isPushSwitchOn()) {
                return TestUrlManager.getInstance().getStatHost();
            } else {
                return "";
            }
        }
    }

    /**
     * Returns null, not an empty list, when the mode is nonzero and the OS support check fails.
     */
    public static List<String> getUrlList() {

        int envMode = McsDebugger.getEnvMode();

        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                return UrlManager.getInstance().getHosts();
            } else {
                return OverSeaUrlManager.getInstance().getHosts();
            }
        } else if (OplusNotifyHelper.isSupportedByOs()) {
            return TestUrlManager.getInstance().getHosts();
        }

        return null;
    }


    /**
     * 获取连接域名
     *
     * @return 当前可用 url
     *
     */
    public static synchronized String getFormattedHttpUrl() {

        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "getFormattedHttpUrl() ");
        }

        String url = "";
        // The IP comes from the short http host key through getAvailableIp, so it rotates with the
        // shared index.
        IpInfo ipInfo = getAvailableConnectIp();

        if (ipInfo != null) {
            if (ipInfo.getPort() == 80) {
                url = String.format("https://%s", ipInfo.getIp());
            } else {
                url = String.format("https://%s:%s", ipInfo.getIp(),
                        ipInfo.getPort());
            }
        } else {
            // With no IP the result stays "" and the index is advanced, so the next call reads a
            // different slot.
            bumpAlternateIndex();
        }

        // The status is recorded only while logging is on, and any Throwable is swallowed so debug
        // reporting cannot stop the URL from being returned.
        try {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client ip address", url);
            }
        } catch (Throwable o) {
        }

        return url;
    }


    /**
     * 获取统计域名
     *
     * @return 当前可用 url
     *
     */
    public static synchronized String getFormattedStatisticUrl() {
        String url = "";
        IpInfo ipInfo = getStatisticIp();

        if (ipInfo != null) {
            // Unlike the connect URL, the port is never added here.
            url = String.format("https://%s", ipInfo.getIp());
        } else {
            bumpConnectIndex();
        }

        try {
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("statistic ip address", url);
            }
        } catch (Throwable t) {
        }

        return url;
    }

    /**
     * Looks up by the short http host. A nonzero mode with the OS support check failing returns
     * null without reading the store.
     */
    public static IpInfo getAvailableConnectIp() {

        int envMode = McsDebugger.getEnvMode();

        if (envMode == 0) {
            if (McsRegionUtil.isChinaRegion()) {
                String connectUrl = UrlManager.getInstance().getShortHttpHost();
                return getAvailableIp(connectUrl);
            } else {
                String connectUrl = OverSeaUrlManager.getInstance().getShortHttpHost();
                return getAvailableIp(connectUrl);
            }
        } else if (OplusNotifyHelper.isSupportedByOs()) {
            String connectUrl = TestUrlManager.getInstance().getShortHttpHost();
            return getAvailableIp(connectUrl);
        }

        return null;
    }

    public static IpInfo getStatisticIp() {
        // TYPE_CONNECT resolves to the statistic host, so this reads the list stored under that
        // host.
        String statisticUrl = HttpDnsCache.getKeyForType(McsDebugger.getEnvMode(), TYPE_CONNECT);
        return getAvailableIp(statisticUrl);
    }

    /**
     * Any type other than the three constants yields "", which saveIpList and bumpIndex both treat
     * as nothing to do.
     */
    public static String getKeyForType(int envMode, int type) {
        switch (type) {
            case TYPE_BACKUP:
                return HttpDnsCache.getUrlForType(envMode);
            case TYPE_CONNECT:
                return HttpDnsCache.getStatisticUrlForType(envMode);
            case TYPE_ALTERNATE:
                return HttpDnsCache.getHostForType(envMode);
            default:
                return "";
        }
    }

    /**
     * The two passes run in separate try blocks, so an exception in the memory pass does not stop
     * persistence. Keys whose list is null or empty are skipped in both passes and keep whatever
     * was stored before.
     */
    public static synchronized void cacheIpMap(Context context, Map<String, List<IpInfo>> map) {
        if (map == null) {
            return;
        }

        try {
            Set<Map.Entry<String, List<IpInfo>>> entrySet = map.entrySet();

            for (Map.Entry<String, List<IpInfo>> entry : entrySet) {
                List<IpInfo> ipInfoList = entry.getValue();
                int size = ipInfoList == null ? 0 : ipInfoList.size();
                if (size <= 0) {
                    continue;
                }
                Vector<String> list = new Vector<String>();
                int indexParsed = 0;
                // Only IPs whose toSplitString is non-empty are kept; indexParsed counts the kept
                // ones, so skipped entries leave no gaps.
                for (int index = 0; index < size; index++) {
                    IpInfo ipInfo = ipInfoList.get(index);
                    if (ipInfo != null) {
                        String content = ipInfo.toSplitString();
                        if (!TextUtils.isEmpty(content)) {
                            list.add(indexParsed, content);
                            indexParsed++;
                        }
                    }
                }
                memoryCache.put(entry.getKey(), list);
            }
        } catch (Exception safe) {
            if (McsLog.isLogEnabled()) {
                McsLog.e(logTag, "Error Happened in deal memory cache :" + safe.toString());
                safe.printStackTrace();
            }
        }

        try {
            Set<Map.Entry<String, List<IpInfo>>> entrySet = map.entrySet();
            for (Map.Entry<String, List<IpInfo>> entry : entrySet) {
                List<IpInfo> ipInfoList = entry.getValue();
                int size = ipInfoList == null ? 0 : ipInfoList.size();
                if (size <= 0) {
                    continue;
                }
                List<IpInfo> list = new LinkedList<>();
                int indexParsed = 0;
                for (int index = 0; index < size; index++) {
                    IpInfo ipInfo = ipInfoList.get(index);
                    // The persisted list keeps IPs with a non-negative port and a non-empty
                    // address. Spaces are stripped through setIp, which changes the caller's
                    // IpInfo objects in place.
                    if (ipInfo != null && ipInfo.getPort() >= 0) {
                        String ip = ipInfo.getIp();
                        if (!TextUtils.isEmpty(ip)) {
                            if (ip.contains(" ")) {
                                ipInfo.setIp(ip.replace(" ", ""));
                            }
                            list.add(indexParsed, ipInfo);
                            indexParsed++;
                        }
                    }
                }
                saveIpList(entry.getKey(), list);
            }
            // after save should reset index
            ShortIpCache.ShortIpCacheHolder.instance.setShortIpIndex(0);
        } catch (Exception safeException) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(logTag, "saveHttpDnsResult -- exception happened in cache kv:" + safeException.toString());
                safeException.printStackTrace();
            }
        }
    }

    public void addListener(HttpDnsCache.DnsRefreshCallback manager) {

    }
}
