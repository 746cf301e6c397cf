/*
 * Supplies the test-environment endpoints and loads each role's cached IP list from
 * SharedPrefsConfig, using the same load and reset steps as the other managers. There are two sets
 * of strings. The private enum's values are the preferences keys and are what getLongLiveUrl,
 * getShortHttpUrl and getStatUrl return. The host constants are exposed only through getShortHost,
 * getStatHost and the default list. The shared instance is created lazily through the nested
 * holder class.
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
 * 测试地址管理
 */

public class TestUrlManager extends BaseUrlManager {

    private static final String TAG = TestUrlManager.class.getSimpleName();
    private static final String LONG_LIVE_HOST = "long-push.test.example";
    private static final String SHORT_HOST = "short-push.test.example";
    private static final String STAT_HOST = "dc-push.test.example";
    private static final String EMPTY_HOST_1 = "";
    private static final String EMPTY_HOST_2 = "";
    private static final String EMPTY_HOST_3 = "";

    String getShortHost() {
        return SHORT_HOST;
    }

    String getStatHost() {
        return STAT_HOST;
    }

    List<String> getUrlList() {
        return TestUrlType.getDefaultUrls();
    }

    @Override
    String getLongLiveUrl() {
        return TestUrlType.LongLiveTest.getUrl();
    }

    @Override
    String getShortHttpUrl() {
        return TestUrlType.ShortHttpTest.getUrl();
    }

    @Override
    String getStatUrl() {
        return TestUrlType.StatTest.getUrl();
    }

    @Override
    protected void resetUrls(Context context) {
        if (context == null) {
            return;
        }
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        for (TestUrlManager.TestUrlType type : TestUrlManager.TestUrlType.values()) {
            sharedPrefs.putStringSet(type.getUrl(), new HashSet<String>());
        }
    }

    @Override
    void loadUrls(Context context, ConcurrentHashMap<String, Vector<String>> ipListMap, ConcurrentHashMap<String, String> racingListMap) {
        if (ipListMap == null || racingListMap == null ){
            return;
        }
        ipListMap.clear();
        SharedPrefsConfig sharedPrefs = new SharedPrefsConfig(context);
        Vector<String> ipList;
        for (TestUrlManager.TestUrlType urlType : TestUrlManager.TestUrlType.values()){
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

    private enum TestUrlType {
        LongLiveTest(EMPTY_HOST_1),
        ShortHttpTest(EMPTY_HOST_2),

        StatTest(EMPTY_HOST_3);

        private String url;

        TestUrlType(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Lists the host constants in the order long-lived, short HTTP, statistics, not the enum
         * values that the role getters return.
         */
        public static List<String> getDefaultUrls() {
            List<String> urls = new ArrayList<>();
            urls.add(LONG_LIVE_HOST);
            urls.add(SHORT_HOST);
            urls.add(STAT_HOST);
            return urls;
        }
    }

    static TestUrlManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, so JVM class
     * initialization guarantees it is created once.
     */
    static class InstanceHolder {
        private static TestUrlManager instance = new TestUrlManager();
    }
}
