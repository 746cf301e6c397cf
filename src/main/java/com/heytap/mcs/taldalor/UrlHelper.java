/*
 * Keeps, for each push host, a list of candidate server addresses and the one address currently in
 * use, both keyed by the host name. The lists are loaded from SharedPrefsConfig at init. When the
 * long-lived, short HTTP or statistics list is empty, a getter triggers a throttled reset. The
 * reset fetches a fresh map from an HTTP DNS service picked by environment and region, replaces
 * the memory and saved lists, and asks ClientManager to switch addresses. Getters return the
 * current address or pick one at random, while the switch and drop methods remove the current
 * address from memory and storage so the next getter chooses another. Methods that change the maps
 * hold the class lock.
 */
package com.heytap.mcs.taldalor;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.cipher.SHA256Tools;
import com.heytap.mcs.config.SharedPrefsConfig;
import com.heytap.mcs.model.IpInfo;
import com.heytap.mcs.utils.DebugUtils;
import com.heytap.mcs.utils.DeviceIdUtils;
import com.heytap.mcs.utils.IdentifierUtils;
import com.heytap.mcs.utils.LogUtils;
import com.heytap.mcs.utils.RandomUtils;
import com.heytap.mcs.utils.RegionUtils;
import com.heytap.mcs.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlHelper {
    private static final String TAG = "UrlHelper";

    /**
     * Sent as the Content-Type header on the GET request to the HTTP DNS service.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Base addresses of the HTTP DNS service; getHttpDnsHost chooses among them by environment
     * type and region.
     */
    private static final String HTTP_DNS_HOST = "https://httpdns.push-cn.example";
    private static final String HTTP_DNS_HOST_EU = "https://httpdns-eu.push-global.example";
    private static final String HTTP_DNS_HOST_OVERSEA = "https://httpdns.push-global.example";
    private static final String DEV_HTTP_DNS_HOST = "https://httpdns.push-dev.example:8080";
    private static final String TEST_HOST = "https://test.push-test.example";
    private static final String TEST_HOST_ALT = "https://test.push-test.example";

    /**
     * Each host name is the key under which its address list is kept in URL_MAPS, CURRENT_URLS and
     * the saved string sets.
     */
    private static final String LONG_LIVE_HOST = "long.push.heytapmobi.com";
    private static final String LONG_LIVE_HOST_OVERSEA = "long-push.heytapmobile.com";

    private static final String SHORT_HTTP_HOST = "short.push.heytapmobi.com";
    private static final String SHORT_HTTP_HOST_OVERSEA = "short-push.heytapmobile.com";

    private static final String STAT_HOST = "dc.push.heytapmobi.com";
    private static final String STAT_HOST_OVERSEA = "dc-push.heytapmobile.com";

    /**
     * Eight placeholders, filled in this order by requestHttpDns.
     */
    private static final String GET_DNS_FORMAT = "%s/getdns/v1?region_code=%s&region_mark=%s&mcs_version=%s&netType=%s&brand=%s&deviceId=%s&vaid=%s";
    /**
     * Length of the window after a reset during which further reset calls return at once.
     */
    private static final long RESET_INTERVAL_MS = 3000L;

    /**
     * Host key to its candidate addresses, filled from preferences or from the HTTP DNS reply.
     */
    private static final ConcurrentHashMap<String, Vector<String>> URL_MAPS = new ConcurrentHashMap<>(3);
    /**
     * Host key to the address in use; a missing entry makes getAvailableUrl pick a new one at
     * random.
     */
    private static final ConcurrentHashMap<String, String> CURRENT_URLS = new ConcurrentHashMap<>(3);

    /**
     * Starts at zero, so the first reset after loading is never skipped.
     */
    private static long lastResetTime = 0L;

    /**
     * Each constant carries the host name used as its storage key, domestic and overseas variants
     * for each of the three services.
     */
    public enum UrlType {
        LongLive(LONG_LIVE_HOST),
        LongLiveOverSea(LONG_LIVE_HOST_OVERSEA),

        ShortHttp(SHORT_HTTP_HOST),
        ShortHttpOverSea(SHORT_HTTP_HOST_OVERSEA),

        Stat(STAT_HOST),
        StatOverSea(STAT_HOST_OVERSEA);
        private String host;

        UrlType(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }

        /**
         * Builds a new list on each call, ordered short HTTP, statistics, long-lived, with the
         * domestic host before the overseas one.
         */
        public static List<String> getAllHosts() {
            List<String> hosts = new ArrayList<>();
            hosts.add(SHORT_HTTP_HOST);
            hosts.add(SHORT_HTTP_HOST_OVERSEA);

            hosts.add(STAT_HOST);
            hosts.add(STAT_HOST_OVERSEA);

            hosts.add(LONG_LIVE_HOST);
            hosts.add(LONG_LIVE_HOST_OVERSEA);
            return hosts;
        }
    }


    /**
     * Environment 0 chooses by region (EU, then domestic, else overseas); 1 and 3 give the test
     * host, 2 the dev host, and any other value keeps the domestic default.
     */
    private static String getHttpDnsHost() {
        String url = HTTP_DNS_HOST;
        int envType = DebugUtils.getEnvType();
        switch (envType) {
            case 0:
                if (RegionUtils.isEuRegion()) {
                    url = HTTP_DNS_HOST_EU;
                } else if (RegionUtils.isDomestic()) {
                    url = HTTP_DNS_HOST;
                } else {
                    url = HTTP_DNS_HOST_OVERSEA;
                }
                break;
            case 1:
            case 3:
                url = TEST_HOST;
                break;
            case 2:
                url = DEV_HTTP_DNS_HOST;
                break;
            default:
                break;
        }
        LogUtils.debug(TAG, "getHttpDNSHost() url : " + url);
        return url;
    }


    /**
     * 首次初始化
     */
    public static synchronized void init() {
        LogUtils.info(TAG + "-****************** initIfNeed-init when sContext is null. (MCS start) ******************");
        try {
            Context ctx = McsApplication.getContext();
            // Saved lists are loaded first so resetIfEmpty only goes to the network when one of
            // them is missing.
            initUrlsFromPreference(ctx);
            resetIfEmpty(ctx);
            dumpUrlInfo(ctx);
        } catch (Throwable throwable) {
            LogUtils.error(throwable.getMessage());
        }
    }


    /**
     * 从preference 中读取url列表
     *
     * @param context app上下文
     */
    private static void initUrlsFromPreference(Context context) {
        // Same lock as the static synchronized methods, so loading cannot interleave with a reset
        // or delete.
        synchronized (UrlHelper.class) {
            SharedPrefsConfig config = new SharedPrefsConfig(context);
            // Clearing first leaves a type with nothing saved holding an empty Vector rather than
            // an old list.
            URL_MAPS.clear();
            for (UrlType urlType : UrlType.values()) {
                HashSet<String> savedHosts = config.getStringSet(urlType.getHost(), null);
                Vector<String> urlList = new Vector<>();
                if (savedHosts != null && savedHosts.size() > 0) {
                    LogUtils.info(TAG + "-initByPreference-init [" + urlType.getHost() + "] by SharedPrefsConfig size:" + savedHosts.size());
                    urlList.addAll(savedHosts);
                } else {
                    LogUtils.warn(TAG + "-initByPreference : There is not data for [" + urlType.getHost() + "] in SharedPrefsConfig");
                }
                URL_MAPS.put(urlType.getHost(), urlList);

                // CURRENT_URLS is not cleared here, so a type with no saved addresses keeps any
                // address it already had.
                String url = UrlHelper.pickRandomUrl(urlList);
                if (!TextUtils.isEmpty(url)) {
                    CURRENT_URLS.put(urlType.getHost(), url);
                }
            }
        }
    }

    private synchronized static void resetIfEmpty(Context context) {
        // The cache counts as present only when the long-lived, short HTTP and statistics lists
        // are all non-empty; overseas lists are not checked.
        if (!isUrlCached(context)) { //内存中的缓存为空时
            reset(context);
        }
    }

    private synchronized static void reset(Context context) {
        long to = System.currentTimeMillis();
        // Example: last reset at 10000 ms, a call at 12000 returns at once and a call at 13001
        // proceeds; a clock that has moved back below lastResetTime also proceeds.
        if (to >= lastResetTime && to <= lastResetTime + RESET_INTERVAL_MS) {
            return;
        }
        // Recorded before the request, so a failed request also blocks retries for the next 3000
        // ms.
        lastResetTime = to;
        LogUtils.info(TAG + "-**********************************  reset start  **********************************");
        LogUtils.info(TAG + "- ***reset*** clearCache");
        try {
            // Memory and saved lists are wiped only once a result has arrived. If the network is
            // not allowed or the request fails, the existing lists are kept.
            if (com.heytap.mcs.client.http.NetworkUtils.isNetworkAllowed(context)) {
                LogUtils.info(TAG + "- ***reset*** requestHttpDns");
                // The class lock is held for the whole request, so other synchronized getters wait
                // until it returns.
                Map<String, HashSet<String>> result = requestHttpDns();
                // A null result means the request or parse failed, and the existing lists stay as
                // they are.
                if (result != null) {
                    clearCache(context);
                }

                LogUtils.info(TAG + "- ***reset*** saveHttpDnsResult");
                // With a null result this writes nothing.
                saveHttpDnsResult(context, result);
                dumpUrlInfo(context);

                // Only when all three primary lists are filled after saving is the refresh
                // reported and command 8 sent to ClientManager.
                if (UrlHelper.checkUrlInMemory()) {
                    DebugUtils.onIpListRefreshed();
                    LogUtils.info(TAG + "- ***reset*** switch ip");
                    com.heytap.mcs.client.ClientManager.getInstance().sendCommand(8);
                }
            } else {
                DebugUtils.recordError("http dns reset fail, no power to access network，please check Settings provider！");
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
        LogUtils.info(TAG + "-**********************************  reset end  **********************************");
    }

    /**
     * 打印url信息，预留着调试用
     */
    private static void dumpUrlInfo(Context context) {
        LogUtils.info(TAG + "----------------------------- dumpUrlInfo start -----------------------------");
        LogUtils.debug(TAG + "-dumpUrlInfo-mCurrentUrl=" + Arrays.toString(UrlHelper.CURRENT_URLS.values().toArray()));
        LogUtils.debug(TAG + "-dumpUrlInfo-mUrlMaps=" + Arrays.toString(UrlHelper.URL_MAPS.values().toArray()));

        if (context != null) {
            SharedPrefsConfig config = new SharedPrefsConfig(context);
            HashSet<String> images = config.getStringSet(UrlType.LongLive.getHost(), null);
            HashSet<String> expos = config.getStringSet(UrlType.ShortHttp.getHost(), null);
            HashSet<String> hits = config.getStringSet(UrlType.Stat.getHost(), null);
            if (images != null) {
                LogUtils.debug(TAG + "-dumpUrlInfo-[" + UrlType.LongLive.getHost() + "]=" + Arrays.toString(images.toArray()));
            }
            if (expos != null) {
                LogUtils.debug(TAG + "-dumpUrlInfo-[" + UrlType.ShortHttp.getHost() + "]=" + Arrays.toString(expos.toArray()));
            }
            if (hits != null) {
                LogUtils.debug(TAG + "-dumpUrlInfo-[" + UrlType.Stat.getHost() + "]=" + Arrays.toString(hits.toArray()));
            }
        }

        LogUtils.info(TAG + "----------------------------- dumpUrlInfo end -----------------------------");

    }

    /**
     * Empties both maps and overwrites every type's saved set with an empty one, so the next
     * getter triggers a reset, subject to the throttle.
     */
    public synchronized static void clearCache(Context context) {
        clearMemoryCache();
        clearSavedUrls(context);
    }

    private synchronized static void clearMemoryCache() {
        CURRENT_URLS.clear();
        URL_MAPS.clear();
    }

    private synchronized static void clearSavedUrls(Context context) {
        if (context != null) {
            SharedPrefsConfig config = new SharedPrefsConfig(context);
            for (UrlType type : UrlType.values()) {
                config.putStringSet(type.getHost(), new HashSet<String>());
            }
        }

    }

    /**
     * Returns null for a null or empty list. Otherwise the RandomUtils.nextInt(840) value is
     * reduced modulo the list size, e.g. 500 with three entries selects index 2.
     */
    private static String pickRandomUrl(Vector<String> strColList) {
        if (strColList != null && strColList.size() > 0) {
            int i = RandomUtils.nextInt(840) % strColList.size();
            LogUtils.info(TAG + "-randomUrl,  select index : [" + i + "/" + strColList.size() + "], select url =[" + strColList.get(i) + "]");
            return strColList.get(i);
        }
        return null;
    }

    public static String getLongLiveUrl() {
        return getAvailableUrl(UrlType.LongLive);
    }

    /**
     * Returns the Vector held in URL_MAPS itself, so later removals by deleteCurrentUrl show up in
     * it; null when no list exists for the key.
     */
    public synchronized static List<String> getLongLiveUrls() {
        resetIfEmpty(McsApplication.getContext());
        return URL_MAPS.get(UrlType.LongLive.getHost());
    }


    /**
     * Builds an https address from the current short HTTP address, or returns null when there is
     * none or it cannot be parsed. Errors from recording the value are swallowed.
     */
    public synchronized static String getClientIpAddress() {
        String url = null;
        String shortUrl = getShortHttpUrl();
        if (!TextUtils.isEmpty(shortUrl)) {
            IpInfo urlInfo = IpInfo.fromString(shortUrl);
            if (urlInfo != null) {
                if (urlInfo.getPort() == 80) {
                    url = String.format("https://%s", urlInfo.getIp());
                } else {
                    url = String.format("https://%s:%s", urlInfo.getIp(), urlInfo.getPort());
                }
            } else {
                // An unparsable current address is dropped so the next call picks a different one.
                switchShortHttpUrl();
            }
        }
        try {
            DebugUtils.recordValue("client ip address", url);
        } catch (Throwable e) {
        }
        return url;
    }

    private static String getShortHttpUrl() {
        return getAvailableUrl(UrlType.ShortHttp);
    }

    public synchronized static String getStatIpAddress() {
        String url = null;
        IpInfo urlInfo = IpInfo.fromString(getStatUrl());
        if (urlInfo != null) {
            // Unlike getClientIpAddress, the port is never added here.
            url = String.format("https://%s", urlInfo.getIp());
        } else {
            switchStatUrl();
        }
        try {
            DebugUtils.recordValue("statistic ip address", url);
        } catch (Throwable e) {
        }
        return url;
    }

    private static String getStatUrl() {
        return getAvailableUrl(UrlType.Stat);
    }


    public static void switchLongLiveUrl() {
        deleteCurrentUrl(McsApplication.getContext(), UrlType.LongLive);
    }

    /**
     * A null argument wipes every list in memory and storage; otherwise that one address is
     * removed from the long-lived list.
     */
    public synchronized static void dropLongLiveUrl(IpInfo ipInfo) {
        try {
            if (ipInfo == null) {
                LogUtils.info(TAG + "-dropLongLiveUrl clear all !");
                clearCache(McsApplication.getContext());
            } else {
                LogUtils.info(TAG + "-dropLongLiveUrl:" + ipInfo.getDescription());
                // Making the given address current lets deleteCurrentUrl remove exactly that
                // address from the list and the saved set.
                CURRENT_URLS.put(UrlType.LongLive.getHost(), ipInfo.getAddress());
                switchLongLiveUrl();
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
    }

    public static void switchShortHttpUrl() {
        deleteCurrentUrl(McsApplication.getContext(), UrlType.ShortHttp);
    }

    public static void switchStatUrl() {
        deleteCurrentUrl(McsApplication.getContext(), UrlType.Stat);
    }


    public static void fetchNewIpListFromServer() {
        LogUtils.info(TAG + "-fetchNewIpListFromServer");
        reset(McsApplication.getContext());
    }


    /**
     * Ensures the primary lists exist, then returns the remembered address for the type. Failing
     * that, it picks one at random and remembers it. Null when the type's list is missing or
     * empty.
     */
    private synchronized static String getAvailableUrl(UrlType type) {
        resetIfEmpty(McsApplication.getContext());
        String url = CURRENT_URLS.get(type.getHost());
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        url = pickRandomUrl(URL_MAPS.get(type.getHost()));
        if (!TextUtils.isEmpty(url)) {
            LogUtils.info(TAG + "-getAvailableUrl , switch url for [" + type.getHost() + "] to " + url);
            CURRENT_URLS.put(type.getHost(), url);
        }
        return url;
    }


    /**
     * Only acts when an address was current and the type has a list. It removes the address and
     * rewrites the saved set from what remains. If a primary list becomes empty this way, the next
     * getter triggers a reset.
     */
    private static synchronized void deleteCurrentUrl(Context ctx, UrlType type) {
        try {
            String url = CURRENT_URLS.remove(type.getHost());
            if (!TextUtils.isEmpty(url) && URL_MAPS.get(type.getHost()) != null) {
                LogUtils.info(TAG + "-deleteCurrentUrl for [" + type.getHost() + "] : " + url);

                URL_MAPS.get(type.getHost()).remove(url);
                SharedPrefsConfig config = new SharedPrefsConfig(ctx);
                config.putStringSet(type.getHost(), new HashSet<String>(URL_MAPS.get(type.getHost())));
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }

    }

    /**
     * 向远程DNS服务器请求获取url列表
     */
    private synchronized static Map<String, HashSet<String>> requestHttpDns() {
        LogUtils.info(TAG + "-requestHttpDns");
        // The device id is hashed with SHA-256 before it goes into the query; the other values are
        // inserted as returned.
        String url = String.format(GET_DNS_FORMAT,
                getHttpDnsHost(),
                RegionUtils.getRegionCode(),
                RegionUtils.getRegionMark(),
                SystemUtils.getVersionCode(McsApplication.getContext()),
                com.heytap.mcs.client.http.NetworkUtils.getNetType(McsApplication.getContext()),
                SystemUtils.getBrand(),
                SHA256Tools.calcSHA256(DeviceIdUtils.getDeviceId(McsApplication.getContext())),
                IdentifierUtils.getVaid(McsApplication.getContext()));
        Request request = new Request.Builder()
                .addHeader("Content-Type", FORM_CONTENT_TYPE)
                .url(url)
                .get()
                .build();
        String message;
        try {
            Response response = com.heytap.mcs.client.http.HttpExecutor.execute(request);
            final int code = response.code();
            // The body is read once and used either for parsing or for the error record.
            message = response.body() == null ? "" : response.body().string();
            LogUtils.info(TAG + "-requestHttpDns-response: [" + url + "] : " + code);
            // A successful response with an empty body also ends in null.
            if (response.isSuccessful()) {
                if (!TextUtils.isEmpty(message)) {
                    return parseServerResult(message);
                }
            } else {
                LogUtils.warn(TAG + "-requestHttpDns-response: message = " + message);
                DebugUtils.recordError("requestHttpDns-response[" + code + "]:" + message);
            }
        } catch (Exception exception) {
            message = exception.getMessage();
            DebugUtils.recordError("Exception@requestHttpDns:" + message);
        }
        return null;
    }


    /**
     * Expects an object whose keys map to arrays of objects. Each object goes through
     * IpInfo.fromJson; ones it rejects are skipped and duplicate addresses collapse in the
     * HashSet. Example: an array with two entries giving the same address yields a one-element
     * set. Any JSONException discards the whole reply with null.
     */
    private  synchronized static Map<String, HashSet<String>> parseServerResult(String result) {
        try {
            LogUtils.info(TAG + "-parseServerResult-result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            Map<String, HashSet<String>> dataMap = new HashMap<>();
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String keyStr = (String) iterator.next();
                LogUtils.info(TAG + "-parseServerResult-key:" + keyStr);
                JSONArray jsonArray = jsonObject.getJSONArray(keyStr);

                HashSet<String> ips = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    IpInfo urlInfo = IpInfo.fromJson(jObject);
                    if (urlInfo != null) {
                        ips.add(urlInfo.getAddress());
                    }
                }
                // Keys from the reply are used unchanged as storage keys, so only keys matching a
                // UrlType host are later read back.
                dataMap.put(keyStr, ips);
            }
            return dataMap;
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
            return null;
        }
    }

    /**
     * Each key in the reply replaces its memory list and saved set. Types absent from the reply
     * keep what they had, which after clearCache in reset is empty.
     */
    private synchronized static void saveHttpDnsResult(Context context, Map<String, HashSet<String>> result) {
        if (result != null) {
            for (Map.Entry<String, HashSet<String>> entry : result.entrySet()) {
                URL_MAPS.put(entry.getKey(), new Vector<>(entry.getValue()));
            }
        }

        if (context != null) {
            SharedPrefsConfig config = new SharedPrefsConfig(context);

            if (result != null) {
                for (Map.Entry<String, HashSet<String>> entry : result.entrySet()) {
                    config.putStringSet(entry.getKey(), entry.getValue());
                }
            }
        }
    }


    /**
     * The context is not used; only the in-memory lists are checked.
     */
    private static boolean isUrlCached(Context ctx) {
        return checkUrlInMemory();
    }

    /**
     * True only when the long-lived, short HTTP and statistics lists all exist and are non-empty;
     * otherwise it logs which ones are empty.
     */
    private synchronized static boolean checkUrlInMemory() {
        boolean mLongLiveIsEmpty = URL_MAPS.get(UrlType.LongLive.getHost()) == null || URL_MAPS.get(UrlType.LongLive.getHost()).isEmpty();
        boolean mHttpIsEmpty = URL_MAPS.get(UrlType.ShortHttp.getHost()) == null || URL_MAPS.get(UrlType.ShortHttp.getHost()).isEmpty();
        boolean mStatIsEmpty = URL_MAPS.get(UrlType.Stat.getHost()) == null || URL_MAPS.get(UrlType.Stat.getHost()).isEmpty();

        boolean result = mLongLiveIsEmpty || mHttpIsEmpty || mStatIsEmpty;
        if (result) {
            LogUtils.warn(TAG + "-checkUrlInMemory : mLongLiveIsEmpty=" + mLongLiveIsEmpty + ", mHttpIsEmpty="
                    + mHttpIsEmpty + ", mStatIsEmpty=" + mStatIsEmpty);
        }
        return !result;
    }

    /**
     * Checks the saved sets of all six types, returning false for a null context or for any set
     * that is missing or empty.
     */
    private static boolean isAllUrlsStored(Context context) {
        if (context == null) {
            return false;
        }

        SharedPrefsConfig config = new SharedPrefsConfig(context);
        for (UrlType type : UrlType.values()) {
            HashSet<String> saved = config.getStringSet(type.getHost(), null);
            if (null == saved || saved.isEmpty()) {
                return false; // 需要从服务器获取, 本地没有url数据
            }
        }
        return true;
    }


}
