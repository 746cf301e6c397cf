/*
 * Holds the list of long-connection IPs and the one currently chosen. Changes to ipList go through
 * the lock, and currentIp is volatile. selectIp copies the list, asks HttpDnsIpPicker for up to
 * three picks, drops unusable ones from both the copy and the pool, and triggers a forced DNS
 * request through manager when the pool is small or nothing usable was found. manager has to be
 * set before selectIp or requestDns runs; HttpDnsManager does this in its constructor.
 */
package com.heytap.mcs.httpdns;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.httpdns.model.IpInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.McsLog;
import app.notification.LogHelper;
import httpdns3.HttpDnsIpPicker;

public class IpPool {
    public static final String logTag = "Debug_" + IpPool.class.getSimpleName();

    public final Object lock = new Object();

    public List<IpInfo> ipList = null;
    /**
     * The chosen IP stays in ipList until clearCurrentIp or removeIp takes it out.
     */
    public volatile IpInfo currentIp = null;

    public final Context context;

    /**
     * Each selectIp call counts its own picks against MAX_SELECT_RETRIES; this field is only reset.
     */
    public final AtomicInteger selectAttempts;
    /**
     * selectIp requests new IPs when two or fewer remain; for example, a pool of 2 triggers a
     * request even after a usable pick.
     */
    public static final int MIN_IP_COUNT = 2;
    public static final int MAX_SELECT_RETRIES = 3;

    public DnsRequestTrigger manager;

    public static class IpPoolHolder {
        public static IpPool instance = new IpPool();
    }

    public IpPool() {
        context = BaseApplication.getAppContext();
        ipList = new ArrayList<>();
        selectAttempts = new AtomicInteger(0);
    }

    public static IpPool getInstance() {
        return IpPoolHolder.instance;
    }

    public void addIp(IpInfo ipInfo) {
        if (ipInfo == null) {
            return;
        }
        synchronized (lock) {
            ipList.add(ipInfo);
        }
    }

    public void addIpList(List<IpInfo> ips) {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "addIpList() add list");
        }
        if (ips == null || ips.size() == 0) {
            return;
        }
        synchronized (lock) {
            // Entries are appended, so adding the same IPs again creates duplicates.
            ipList.addAll(ips);
        }
    }

    public void clearIpList() {
        synchronized (lock) {
            ipList.clear();
        }
    }

    public IpInfo getCurrentIp() {
        return currentIp;
    }

    public List<IpInfo> getIpList() {
        // Returns the live list without the lock; HttpDnsManager reads its size and string form
        // directly.
        return ipList;
    }

    public final void printIpList() {
        if (!McsLog.isLogEnabled()) {
            return;
        }

        synchronized (lock) {
            int size = ipList == null ? 0 : ipList.size();
            if (McsLog.logEnabled) {
                McsLog.d(logTag, "printDnsIp() begin size :" + size);
            }
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < size; index++) {
                builder.append(ipList.get(index).toJsonString());
            }
            if (McsLog.logEnabled) {
                McsLog.d(logTag, builder.toString());
            }
        }
    }

    /**
     * The current IP is removed from the pool as well as cleared, so a forced reselection cannot
     * pick it again.
     */
    public void clearCurrentIp() {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "removeCurrentIp() begin");
        }
        if (currentIp != null) {
            removeIp(currentIp);
        }
        currentIp = null;
    }

    public void removeIp(IpInfo ipInfo) {
        if (ipInfo == null) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "removeIp() :" + ipInfo.toLogString());
        }

        synchronized (lock) {
            // List.remove drops only the first entry equal to ipInfo, so one duplicate stays
            // behind.
            ipList.remove(ipInfo);
        }
    }

    /**
     * asks the manager for a new httpdns request
     *
     * @param isForce force the request
     */
    public void requestDns(boolean isForce) {
        LogHelper.logFlag("requestDNS isForce:", isForce, logTag);
        manager.requestDnsFromPool(isForce);
    }

    public IpInfo getOrSelectCurrentIp() {
        if (currentIp == null) {
            currentIp = selectIp();
        }
        return currentIp;
    }

    public IpInfo selectIp() {
        if (McsLog.isLogEnabled()) {
            McsLog.d(logTag, "selectIpInner() begin .");
        }
        IpInfo result = null;
        int attempts = 0;
        List<IpInfo> ipInfoList = new ArrayList<>();

        // The picker works on a snapshot so it runs without holding the lock. Removals below
        // change both ipList and the snapshot.
        synchronized (lock) {
            ipInfoList.addAll(ipList);
        }
        // For example, if the first pick is unusable it is removed and a second pick is tried; a
        // usable second pick ends the loop. Three unusable picks leave result null.
        while (true) {
            // at most MAX_SELECT_RETRIES picks
            if (++attempts > MAX_SELECT_RETRIES) {
                result = null;
                break;
            }
            result = HttpDnsIpPicker.pickIp(context, ipInfoList);
            if (McsLog.logEnabled) {
                StringLogAppender.appendAndLog(new StringBuilder("selectInner() result : "),
                        (result == null ? "" : result.toJsonString()), logTag);
            }

            if (!HttpDnsIpPicker.isUsable(result)) {
                // An unusable pick is removed from the pool. removeIp ignores null, so a null
                // pick simply uses up an attempt.
                removeIp(result);
                ipInfoList.remove(result);
                continue;
            } else {
                if (McsLog.logEnabled) {
                    McsLog.d(logTag, "selectIpInner() result legally .");
                }
                break;
            }
        }
        // Reset here regardless of the outcome.
        selectAttempts.set(0);
        printIpList();

        synchronized (lock) {
            int size = ipList.size();

            // The size is read after unusable picks were removed, and manager is called while the
            // lock is still held.
            if (size <= MIN_IP_COUNT || result == null) {
                if (McsLog.logEnabled) {
                    McsLog.d(logTag, "current ip is null and size is  :" + size + " will requestHttpDns");
                }
                requestDns(true);
            }
        }
        return result;
    }

    public void setManager(DnsRequestTrigger manager) {
        this.manager = manager;
    }

    public interface DnsRequestTrigger {
        void requestDnsFromPool(boolean isForce);
    }
}
