/*
 * Supplies test-environment push host names and fills shared host-to-IP tables from the persisted
 * IP cache, with every entry point gated on McsDebugger.isPushSwitchOn(). When the switch is off,
 * the host getters return an empty string, the host lists return null, and init and
 * initByPreference return without touching storage or the caller's maps. When it is on, the flow
 * matches the other managers: init removes each TestUrlType key from ConfigStore, and
 * initByPreference rebuilds the host map from ShortIpCache and picks one random IP per host. The
 * shared instance comes from the nested holder class.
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

import modeswitch.McsDebugger;

/**
 * @descri 测试服务器获取域名管理类
 */
public class TestUrlManager extends BaseUrlManager {
    public static final String LOG_TAG = "TestUrlManager";

    public TestUrlManager() {
        super();
    }

    public static TestUrlManager getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void init(Context context) {
        if (!McsDebugger.isPushSwitchOn()) {
            return;
        }
        if (context == null) {
            return;
        }
        for (TestUrlType type : TestUrlType.values()) {
            ConfigStore.getInstance().remove(type.getKey());
        }
    }

    public List<String> getHosts() {
        if (!McsDebugger.isPushSwitchOn()) {
            return null;
        }
        return TestUrlType.getHosts();
    }

    public String getLongLiveHost() {
        if (!McsDebugger.isPushSwitchOn()) {
            return "";
        }
        return TestUrlType.LongLiveTest.getKey();
    }

    /**
     * Returns a HostConstants dev constant directly instead of a TestUrlType key.
     */
    public String getShortPushHost() {
        if (!McsDebugger.isPushSwitchOn()) {
            return "";
        }
        return HostConstants.SHORT_PUSH_DEV_HOST;
    }

    public String getShortHttpHost() {
        if (!McsDebugger.isPushSwitchOn()) {
            return "";
        }
        return TestUrlType.ShortHttpTest.getKey();
    }

    public String getStatPushHost() {
        if (!McsDebugger.isPushSwitchOn()) {
            return "";
        }
        return HostConstants.STAT_PUSH_DEV_HOST;
    }

    public String getStatHost() {
        if (!McsDebugger.isPushSwitchOn()) {
            return "";
        }
        return TestUrlType.StatTest.getKey();
    }

    public void initByPreference(Context context, ConcurrentHashMap<String, Vector<String>> hosts, ConcurrentHashMap<String, String> ipsCache) {
        // With the switch off, the caller's maps are left as they were, not cleared.
        if (!McsDebugger.isPushSwitchOn()) {
            return;
        }
        if (hosts == null || ipsCache == null) {
            return;
        }
        // Only hosts is cleared; an ipsCache entry from an earlier call survives when the new list
        // gives no pick.
        hosts.clear();
        for (TestUrlType type : TestUrlType.values()) {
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
            // An empty vector is still stored when the cache has no data for this host.
            hosts.put(type.getKey(), ips);
            String ip = UrlSelector.pickRandomUrl(ips);
            if (!TextUtils.isEmpty(ip)) {
                ipsCache.put(type.getKey(), ip);
            }
        }
    }

    public enum TestUrlType {
        /**
         * 长连服务
         */
        LongLiveTest(HostConstants.LONG_TEST_HOST),
        /**
         * 短连服务
         */
        ShortHttpTest(HostConstants.SHORT_TEST_HOST),
        /**
         * 长连命令统计服务
         */
        StatTest(HostConstants.STAT_TEST_HOST);

        private String mKey;

        /**
         * The switch is read once, when the enum class is initialized; if it was off then, mKey
         * stays null for good, and getKey returns null even after the switch is turned on.
         */
        TestUrlType(String keyUrl) {
            if (!McsDebugger.isPushSwitchOn()) {
                return;
            }
            mKey = keyUrl;
        }

        public String getKey() {
            if (!McsDebugger.isPushSwitchOn()) {
                return "";
            }
            return mKey;
        }

        /**
         * The list is built from the dev push constants, not from the TestUrlType keys, in long,
         * short, stat order.
         */
        public static List<String> getHosts() {
            if (!McsDebugger.isPushSwitchOn()) {
                return null;
            }
            List<String> hosts = new ArrayList<>();
            hosts.add(HostConstants.LONG_PUSH_DEV_HOST);
            hosts.add(HostConstants.SHORT_PUSH_DEV_HOST);
            hosts.add(HostConstants.STAT_PUSH_DEV_HOST);
            return hosts;
        }
    }

    public static class InstanceHolder {
        public static final TestUrlManager INSTANCE = new TestUrlManager();

        public static TestUrlManager getInstance() {
            return INSTANCE;
        }
    }
}
