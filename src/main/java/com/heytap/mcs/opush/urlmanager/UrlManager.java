/*
 * Supplies the default endpoint set for the long-lived connection, short HTTP requests and
 * statistics, and restores each role's cached IP list from SharedPrefsConfig into maps the caller
 * passes in. The private enum holds one string per role. That string is both what the getters
 * return and the preferences key that loadUrls reads and resetUrls overwrites, so changing an enum
 * value also changes where its cached IPs are kept. The class is package-private, and its single
 * instance comes from getInstance.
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
 * 地址管理
 */

class UrlManager extends BaseUrlManager {

    private static final String TAG = UrlManager.class.getSimpleName();

    private static final String EMPTY_HOST_1 = "";
    private static final String EMPTY_HOST_2 = "";
    private static final String EMPTY_HOST_3 = "";

    @Override
    void loadUrls(Context context, ConcurrentHashMap<String, Vector<String>> ipListMap, ConcurrentHashMap<String, String> racingListMap){
        if (ipListMap == null || racingListMap == null ){
            return;
        }
        ipListMap.clear();
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        Vector<String> ipList;
        for (UrlType urlType : UrlType.values()){
            HashSet<String> ipHashSet = sharedPrefs.getStringSet(urlType.getUrl(), (HashSet<String>) null);
            ipList = new Vector<>();
            if (ipHashSet != null && ipHashSet.size() > 0){
                Logger.debug(TAG + "-initByPreference-init [" + urlType.getUrl() + "] by SharedPrefsConfig size:" + ipHashSet.size());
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

    List<String> getUrlList() {
        return UrlType.getDefaultUrls();
    }

    @Override
    protected void resetUrls(Context context) {
        if (context == null) {
            return;
        }
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        for (UrlManager.UrlType type : UrlManager.UrlType.values()) {
            sharedPrefs.putStringSet(type.getUrl(), new HashSet<String>());
        }
    }

    @Override
    String getStatUrl() {
        return UrlType.Stat.getUrl();
    }

    @Override
    String getLongLiveUrl() {
        return UrlType.LongLive.getUrl();
    }

    @Override
    String getShortHttpUrl() {
        return UrlType.ShortHttp.getUrl();
    }

    private enum UrlType {
        LongLive(EMPTY_HOST_1),
        ShortHttp(EMPTY_HOST_2),

        Stat(EMPTY_HOST_3);

        private String url;

        UrlType(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * The order here is long-lived, short HTTP, statistics, matching the enum declaration.
         */
        public static List<String> getDefaultUrls() {
            List<String> urls = new ArrayList<>();
            urls.add(LongLive.getUrl());
            urls.add(ShortHttp.getUrl());
            urls.add(Stat.getUrl());
            return urls;
        }
    }

    static UrlManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created on the first getInstance call through class initialization of this
     * holder.
     */
    static class InstanceHolder {
        private static UrlManager instance = new UrlManager();
    }
}
