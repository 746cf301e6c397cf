/*
 * Supplies the overseas hosts for the long-lived connection, the short HTTP endpoint and the
 * statistics endpoint, and loads each one's cached IP list from SharedPrefsConfig. The private
 * enum pairs each role with its host, and that host string is also the preferences key that
 * loadUrls reads and resetUrls overwrites. The single shared instance comes from getInstance and
 * is created the first time the nested holder class is loaded.
 */
package com.heytap.mcs.opush.urlmanager;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.config.SharedPrefsConfig;
import com.heytap.mcs.opush.urlmanager.util.UrlListUtil;
import com.heytap.mcs.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 海外地址管理
 */

public class OverSeaUrlManager extends BaseUrlManager {

    private static final String TAG = OverSeaUrlManager.class.getSimpleName();
    private static final String SHORT_HOST = "short-push.overseas.example";
    private static final String STAT_HOST = "dc-push.overseas.example";
    private static final String LONG_LIVE_HOST = "long-push.overseas.example";

    @Override
    void loadUrls(Context context, ConcurrentHashMap<String, Vector<String>> ipListMap, ConcurrentHashMap<String, String> racingListMap){
        if (ipListMap == null || racingListMap == null ){
            return;
        }
        ipListMap.clear();
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        Vector<String> ipList;
        for (OverSeaUrlType urlType : OverSeaUrlType.values()){
            HashSet<String> ipHashSet = sharedPrefs.getStringSet(urlType.getUrl(), (HashSet<String>) null);
            ipList = new Vector<>();
            if (ipHashSet != null && ipHashSet.size() > 0){
                Logger.debug(TAG + "-initByPreference-init [" + urlType.getUrl() + "] by SharedPrefsConfig size:" + ipHashSet.size());
                // The list order follows HashSet iteration, not the order in which the IPs were
                // stored.
                ipList.addAll(ipHashSet);
            } else {
                Logger.warn(TAG + "-initByPreference : There is not data for [" + urlType.getUrl() + "] in SharedPrefsConfig");
            }
            ipListMap.put(urlType.getUrl(), ipList);
            String racingIps = UrlListUtil.joinUrls(ipList);
            if (!TextUtils.isEmpty(racingIps)){
                racingListMap.put(urlType.getUrl(), racingIps);
            }
        }
    }

    @Override
    protected void resetUrls(Context context) {
        if (context == null) {
            return;
        }
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        for (OverSeaUrlManager.OverSeaUrlType type : OverSeaUrlManager.OverSeaUrlType.values()) {
            sharedPrefs.putStringSet(type.getUrl(), new HashSet<String>());
        }
    }

    @Override
    String getStatUrl() {
        return OverSeaUrlType.StatOverSea.getUrl();
    }

    List<String> getUrlList() {
        return OverSeaUrlType.getDefaultUrls();
    }

    @Override
    String getLongLiveUrl() {
        return OverSeaUrlType.LongLiveOverSea.getUrl();
    }

    @Override
    String getShortHttpUrl() {
        return OverSeaUrlType.ShortHttpOverSea.getUrl();
    }

    private enum OverSeaUrlType {
        LongLiveOverSea(LONG_LIVE_HOST),
        ShortHttpOverSea(SHORT_HOST),

        StatOverSea(STAT_HOST);

        private String url;

        OverSeaUrlType(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * The order here is short HTTP, statistics, long-lived, which differs from the enum
         * declaration order.
         */
        public static List<String> getDefaultUrls() {
            List<String> urls = new ArrayList<>();
            urls.add(OverSeaUrlType.ShortHttpOverSea.getUrl());
            urls.add(OverSeaUrlType.StatOverSea.getUrl());
            urls.add(OverSeaUrlType.LongLiveOverSea.getUrl());
            return urls;
        }
    }

    static OverSeaUrlManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static OverSeaUrlManager instance = new OverSeaUrlManager();
    }
}
