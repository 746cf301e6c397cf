/*
 * Builds the ordered candidate IP list for a network and manages the caches behind it. queryIpList
 * gathers candidates from the network list store, the debug source, history records, cloud pilot
 * IPs, local hardcoded IPs and high-priority IPs. It then hands them, together with the cached
 * config, to IpSortStrategy. The cloud callbacks feed settings and pilot IPs in through
 * applyCloudConfig and applyPilotIpList, and the flush methods clear the individual sources. One
 * instance comes from Holder; cachedConfig is loaded lazily and then updated in place.
 */
package app.iplist;

import com.heytap.onepush.config.connect.ConfigMapEntity;
import com.heytap.onepush.config.ip.WelsaRiaPilotIpEntity;
import com.heytap.onepush.connect.ConnectResult;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPRecord;
import com.heytap.welsaria.ip.record.IPRecordManager;

import compat.annotations.ConstantsHolder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.thread.DelayedTaskScheduler;

import app.log3.Logger2;

import app.network.RateLimitInterceptor;

import app.network2.NetworkInfo2;

import app.netip.IpSortStrategy;

import app.cloudconfig3.CloudConfigManager2;

import net.alletec.ProbeResult;

import util.functional.Consumer2;

import timing.TimeUtils;

import app.util2.MathUtils;

import ip.source.ConfigIpSource;
import ip.source.DebugIpSource;
import ip.source.HardcodeDnsSource;
import ip.source.HighPrioritySource;
import ip.source.NetworkIpSource;
import ip.source.UnitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IpManager {
    public static final String TAG = "IPManager";
    public final HighPrioritySource highPriorityStore = new HighPrioritySource();
    public final HardcodeDnsSource localIpStore = new HardcodeDnsSource();
    public final ConfigIpSource pilotIpStore = new ConfigIpSource();
    public final NetworkIpSource ipListStore = new NetworkIpSource(this);
    public final DebugIpSource hardcodeIpStore;
    /**
     * Stays null until getCachedConfig or updateConfig sets it. After that, updateConfig mutates
     * this object rather than replacing it.
     */
    public IpConfig cachedConfig;
    public volatile ScheduledFuture<?> refreshTask;

    public IpManager() {
        this.hardcodeIpStore = DebugIpSource.DebugIpSourceHolder.getInstance();
    }

    public static IpManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Clears the network list, local IPs, history records and session units. Pilot and
     * high-priority IPs are left untouched.
     */
    public static void flushAll() {
        Holder.getInstance().flushIpList();
        Holder.getInstance().flushLocalIps();
        Holder.getInstance().clearRecords();
        Holder.getInstance().clearSessionCache();
    }

    public void cancelRefreshTask() {
        // cancel(false) lets a refresh that has already started run to completion; only a pending
        // run is dropped.
        if (this.refreshTask != null) {
            this.refreshTask.cancel(false);
            this.refreshTask = null;
        }
    }

    public void checkCloudConfig(boolean force) {
        Logger2.verboseWithTag(TAG, "checkCouldConfig force: " + force);
        CloudConfigManager2.refreshIpList(force);
        CloudConfigManager2.refreshIpStrategy(force);
    }

    /**
     * Overwrites refreshTask without cancelling an earlier task. scheduleRefreshTask cancels
     * first, so only one refresh stays pending.
     */
    public final void scheduleRefresh(long delayTime) {
        Logger2.warnWithTag(TAG, "checkRefresh ip list, delayTime: " + TimeUtils.formatDuration(delayTime));
        this.refreshTask = DelayedTaskScheduler.getInstance().schedule(this.ipListStore::refreshIfExpired, delayTime, TimeUnit.MILLISECONDS);
    }

    public void flushPilotIps() {
        this.pilotIpStore.clearAll();
    }

    public void flushLocalIps() {
        this.localIpStore.clearCache();
    }

    public void flushIpList() {
        this.ipListStore.clearCache();
    }

    @ConstantsHolder
    public void refreshCache() {
        RateLimitInterceptor.clearRateLimit();
    }

    public void clearRecords() {
        IPRecordManager.getInstance().clearRecords();
    }

    public final void clearSessionCache() {
        UnitManager.UnitManagerHolder.getInstance().clear();
    }

    public IpConfig getCachedConfig() {
        if (this.cachedConfig == null) {
            this.cachedConfig = IpConfig.load();
        }

        return this.cachedConfig;
    }

    /**
     * A positive ttl is returned unchanged. Zero or a negative value is replaced by the config's
     * ipTtl when that is positive. For example, 0 becomes 3600000 with a loaded config, while 5000
     * stays 5000.
     */
    public long resolveTtl(long ttl) {
        if (ttl <= 0L) {
            IpConfig config = this.getCachedConfig();
            if (config != null && config.ipTtl > 0L) {
                Logger2.fatalWithTag(TAG, "replace as conf.ipTTL: " + TimeUtils.formatDuration(config.ipTtl));
                ttl = config.ipTtl;
            }
        }

        return ttl;
    }

    public void resetIpList() {
        this.ipListStore.refresh();
    }

    public List<IPItem> getIpList(@NonNull NetworkInfo2 networkInfo) {
        return this.queryIpList(networkInfo, true, null);
    }

    /**
     * refresh chooses between resolving the network store for networkInfo and taking its cached
     * list, and consumer is passed to the sorter. Any Throwable yields an empty list, so callers
     * always get a list.
     */
    public List<IPItem> queryIpList(@NonNull NetworkInfo2 networkInfo, boolean refresh, @Nullable Consumer2<ProbeResult<String>> consumer) {
        try {
            this.cachedConfig = this.getCachedConfig();
            List<IPItem> networkIps = refresh ? this.ipListStore.resolve(networkInfo) : this.ipListStore.getCached();
            if (networkIps == null) {
                networkIps = new ArrayList<>();
            }

            // A debug IP for this network short-circuits everything and is returned alone, without
            // sorting. When the debug source is enabled, the network IPs are cleared so that its
            // resolved items replace them.
            if (this.hardcodeIpStore.hasAnyConfig()) {
                IPItem debugItem = this.hardcodeIpStore.getDebugIp(networkInfo);
                if (debugItem != null) {
                    List<IPItem> debugList = new ArrayList<>();
                    debugList.add(debugItem);
                    return debugList;
                }

                if (this.hardcodeIpStore.isEnabled()) {
                    networkIps.clear();
                }

                List<IPItem> hardcodeItems = this.hardcodeIpStore.resolve(networkInfo);
                networkIps.addAll(hardcodeItems);
            }

            List<IPRecord> recordItems = IPRecordManager.getInstance().getRecords(networkInfo);
            if (recordItems == null) {
                recordItems = new ArrayList<>();
            }

            Logger2.verboseWithTag(TAG, "history records: " + recordItems.size());
            List<IPItem> pilotItems = this.pilotIpStore.resolve(networkInfo);
            List<IPItem> localItems = this.localIpStore.resolve(networkInfo);
            if (this.hardcodeIpStore.hasAnyConfig()) {
                List<IPItem> fallbackItems = this.hardcodeIpStore.getFallbackIps(networkInfo);
                if (fallbackItems != null) {
                    // Fallback debug items are inserted at index 0, ahead of the local hardcoded
                    // IPs. This requires the list returned by localIpStore.resolve to accept
                    // insertion.
                    localItems.addAll(0, fallbackItems);
                    Logger2.verboseWithTag(TAG, "debug hardcode item: " + Arrays.toString(fallbackItems.toArray()));
                }
            }

            List<IPItem> priorityItems = this.highPriorityStore.resolve(networkInfo);
            IpSortStrategy sorter = new IpSortStrategy(priorityItems, networkIps, pilotItems, localItems, recordItems, this.cachedConfig);
            List<IPItem> sorted = sorter.buildSortedList(consumer);
            Logger2.debugWithTag(TAG, "getIPList: " + Arrays.toString(sorted.toArray()));
            return sorted;
        } catch (Throwable e) {
            Logger2.errorWithCause(TAG, e);
            return new ArrayList<>();
        }
    }

    @ConstantsHolder
    public String getRecordInfo() {
        return IPRecordManager.getInstance().getRecordsPrint();
    }

    /**
     * A null or empty list is ignored, so the previous high-priority IPs stay in place.
     */
    public void insertHighPriorityIps(@Nullable List<String> ips) {
        if (ips != null && !ips.isEmpty()) {
            Logger2.verboseWithTag(TAG, "insertHighPriorityIPs: " + ips.size());
            this.highPriorityStore.setIps(ips);
        }
    }

    public void recordIp(IPItem ipItem, NetworkInfo2 networkInfo, ConnectResult connectResult) {
        IPRecordManager.getInstance().updateRecord(ipItem, networkInfo, connectResult);
    }

    public void scheduleRefreshTask(long ttl) {
        long period = IpSortStrategy.oneDayExpiry();
        Logger2.debugWithTag(TAG, "schedule refresh task, ttl: " + TimeUtils.formatDuration(ttl) + ", period: " + TimeUtils.formatDuration(period));
        this.cancelRefreshTask();
        // The delay is the larger of period and ttl, plus a random spread between 0 and 600000 ms.
        // With ttl 3600000 and a larger period P, the refresh runs after P plus up to ten minutes.
        long delayTime = Math.max(period, ttl) + MathUtils.randomLongBetween(0L, 600000L);
        this.scheduleRefresh(delayTime);
    }

    /**
     * The in-memory config changes only when the parsed result is valid. saveAll persists the raw
     * entities regardless, so load may later read rejected values and return defaults if they
     * still fail isValid. A null or empty list yields defaults(), which pass isValid and overwrite
     * the cached values.
     */
    public void applyCloudConfig(List<ConfigMapEntity> configEntities) {
        IpConfig config = IpConfig.fromEntities(configEntities);
        Logger2.verboseWithTag(TAG, "cloudIPConfig fetch: " + config);
        if (config.isValid()) {
            this.updateConfig(config);
        }

        IpConfig.saveAll(configEntities);
    }

    public void applyPilotIpList(WelsaRiaPilotIpEntity pilotEntity) {
        this.pilotIpStore.save(pilotEntity);
    }

    /**
     * Copies into the existing cachedConfig instead of replacing it, so holders of that object see
     * the change. Null or invalid input is only logged.
     */
    public void updateConfig(IpConfig config) {
        if (config != null && config.isValid()) {
            if (this.cachedConfig == null) {
                this.cachedConfig = config;
            } else {
                this.cachedConfig.copyFrom(config);
            }
        } else {
            Logger2.warnWithTag(TAG, "updateConfig error: " + config);
        }
    }

    /**
     * Clears the network list, local IPs and records before switching the unit. Unlike flushAll,
     * it leaves the session cache intact.
     */
    public void updateUnit(String unit) {
        Logger2.verboseWithTag(TAG, "unit update: " + unit);
        Holder.getInstance().flushIpList();
        Holder.getInstance().flushLocalIps();
        Holder.getInstance().clearRecords();
        this.ipListStore.switchUnit(unit);
    }

    public static class Holder {
        /**
         * Created when Holder is first initialized, which class initialization performs once.
         */
        public static final IpManager INSTANCE = new IpManager();

        public static IpManager getInstance() {
            return INSTANCE;
        }
    }
}
