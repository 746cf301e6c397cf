/*
 * Supplies the overseas push host names and fills shared host-to-IP tables from the persisted IP
 * cache. One shared instance is reached through the holder class. init drops each host's
 * ConfigStore entry. initByPreference rebuilds the caller's host-to-IP-list map from ShortIpCache
 * and records one randomly picked IP per host in a second map. The OverSeaUrlType enum is the list
 * of hosts both methods walk, and each host name also serves as its storage key.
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
 * @descri 海外服务器获取域名管理类
 */

public class OverSeaUrlManager extends BaseUrlManager {

    public static final String LOG_TAG = "OverSeaUrlManager";

    public OverSeaUrlManager() {
        super();
    }

    public static OverSeaUrlManager getInstance() {
        return OverSeaUrlManager.InstanceHolder.getInstance();
    }

    /**
     * The holder's static field is created when the holder class is first initialized, so the
     * first getInstance call builds the shared instance; the public constructor still allows other
     * instances.
     */
    public static class InstanceHolder {
        public static final OverSeaUrlManager INSTANCE = new OverSeaUrlManager();

        public static OverSeaUrlManager getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public void init(Context context) {
        // The context is only checked, never used; with null nothing is removed.
        if (context == null) {
            return;
        }
        for (OverSeaUrlType type : OverSeaUrlType.values()) {
            ConfigStore.getInstance().remove(type.getKey());
        }
    }

    public List<String> getHosts() {
        return OverSeaUrlType.getHosts();
    }

    public String getLongLiveHost() {
        return OverSeaUrlType.LongLiveOverSea.getKey();
    }

    public String getShortHttpHost() {
        return OverSeaUrlType.ShortHttpOverSea.getKey();
    }

    public String getStatHost() {
        return OverSeaUrlType.StatOverSea.getKey();
    }

    public void initByPreference(Context context, ConcurrentHashMap<String, Vector<String>> hosts, ConcurrentHashMap<String, String> ipsCache) {
        if (hosts == null || ipsCache == null) {
            return;
        }
        // Only hosts is cleared; ipsCache keeps entries from earlier calls, so a host whose new
        // list gives no pick keeps its previous IP.
        hosts.clear();
        for (OverSeaUrlType type : OverSeaUrlType.values()) {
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
            // An empty vector is stored even when the cache has nothing, so each host key is
            // present in hosts after the loop.
            hosts.put(type.getKey(), ips);
            String ip = UrlSelector.pickRandomUrl(ips);
            if (!TextUtils.isEmpty(ip)) {
                ipsCache.put(type.getKey(), ip);
            }
        }
    }

    public enum OverSeaUrlType {
        /**
         * 长连服务
         */
        LongLiveOverSea(HostConstants.LONG_PUSH_HOST),
        /**
         * 短连服务
         */
        ShortHttpOverSea(HostConstants.SHORT_PUSH_HOST),
        /**
         * 长连命令统计服务
         */
        StatOverSea(HostConstants.STAT_PUSH_HOST);

        private final String mKey;

        OverSeaUrlType(String keyUrl) {
            mKey = keyUrl;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * The order here is short, stat, long, unlike the declaration order of the constants.
         */
        public static List<String> getHosts() {
            List<String> hosts = new ArrayList<>();
            hosts.add(HostConstants.SHORT_PUSH_HOST);
            hosts.add(HostConstants.STAT_PUSH_HOST);
            hosts.add(HostConstants.LONG_PUSH_HOST);
            return hosts;
        }
    }
}
