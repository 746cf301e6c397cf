/*
 * Supplies the default push host names and fills shared host-to-IP tables from the persisted IP
 * cache. The shared instance from the holder class offers init and initByPreference. init removes
 * each UrlType key from ConfigStore when a context is given. initByPreference rebuilds the
 * caller's host-to-IP-list map from ShortIpCache entries keyed by host and records one random IP
 * per host in a second map. UrlType lists the hosts, and each key doubles as the storage key.
 */
package com.heytap.mcs.httpdns.host;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;

import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import com.heytap.mcs.taldalor.mmkv.ShortIpCache;

import httpdns3.UrlSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @descrip 域名管理类
 */

public class UrlManager extends BaseUrlManager {

    public static final String LOG_TAG = "UrlManager";

    public UrlManager() {
        super();
    }

    public static UrlManager getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }
        for (UrlType type : UrlType.values()) {
            ConfigStore.getInstance().remove(type.getKey());
        }
    }

    public List<String> getHosts() {
        return UrlType.getHosts();
    }

    public String getLongLiveHost() {
        return UrlType.LongLive.getKey();
    }

    public String getShortHttpHost() {
        return UrlType.ShortHttp.getKey();
    }

    public String getStatHost() {
        return UrlType.Stat.getKey();
    }

    public void initByPreference(Context context, ConcurrentHashMap<String, Vector<String>> hosts, ConcurrentHashMap<String, String> ipsCache) {
        if (hosts == null || ipsCache == null) {
            return;
        }
        hosts.clear();
        for (UrlType type : UrlType.values()) {
            // The stored set is read as a HashSet and its elements are copied into a fresh Vector,
            // so the set returned by the cache is not itself placed in the map.
            HashSet<String> strings = (HashSet<String>) ShortIpCache.getInstance().getStringSet(type.getKey(), null);
            Vector<String> ips = new Vector<>();
            if (strings != null && strings.size() > 0) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(LOG_TAG + "-initByPreference-init [" + type.getKey() + "] by SharedPrefsConfig size:" + strings.size());
                }
                ips.addAll(strings);
            } else {
                McsLog.warn(LOG_TAG + "-initByPreference : There is not data for [" + type.getKey() + "] in SharedPrefsConfig");
            }
            hosts.put(type.getKey(), ips);
            // ipsCache is written only for a non-empty pick and is never cleared here, so a host
            // with no cached IPs keeps whatever entry an earlier call left.
            String ip = UrlSelector.pickRandomUrl(ips);
            if (!TextUtils.isEmpty(ip)) {
                ipsCache.put(type.getKey(), ip);
            }
        }

    }

    public enum UrlType {
        /**
         * 长连服务
         */
        LongLive(HostConstants.LONG_TEST_HOST),
        /**
         * 短连服务
         */
        ShortHttp(HostConstants.SHORT_TEST_HOST),
        /**
         * 长连命令统计服务
         */
        Stat(HostConstants.STAT_TEST_HOST);

        private final String mKey;

        UrlType(String keyUrl) {
            mKey = keyUrl;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * The order is short, stat, long, unlike the constant declaration order that init and
         * initByPreference follow.
         */
        public static List<String> getHosts() {
            List<String> hosts = new ArrayList<>();
            hosts.add(HostConstants.SHORT_TEST_HOST);
            hosts.add(HostConstants.STAT_TEST_HOST);
            hosts.add(HostConstants.LONG_TEST_HOST);
            return hosts;
        }
    }

    public static class InstanceHolder {
        public static final UrlManager INSTANCE = new UrlManager();

        public static UrlManager getInstance() {
            return INSTANCE;
        }
    }
}
