/*
 * Holds a batch of HostAddress entries with a start time and a TTL. It reports whether the batch
 * is still usable and when the next request is due. The due moment is time + ttl in milliseconds,
 * and the batch is valid only before then and only while it is non-empty. The unit string is
 * stored and returned but used in no computation here.
 */
package com.heytap.welsaria.ip.model;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@Keep
public class IPList {
    private final List<HostAddress> ipList;
    private final long time;
    private long ttl;
    private final String unit;

    public IPList(List<HostAddress> ipList, String unit, long time, long ttl) {
        this.ipList = ipList;
        this.time = time;
        this.ttl = ttl;
        this.unit = unit;
    }

    private boolean isExpired() {
        // The check is strict. With time=1000 and ttl=500, the list counts as expired only once
        // the clock exceeds 1500.
        return System.currentTimeMillis() > (nextRequestTime());
    }

    public List<IPItem> getIpItems() {
        ArrayList<IPItem> items = new ArrayList<>();
        // Requires a non-null ipList, unlike isValid and toString. Each entry becomes a
        // NETWORK-tagged IPItem with a port from ServerHosts.randomPort().
        for (HostAddress ip : (List<HostAddress>) this.ipList) {
            items.add(IPItem.fromHostAddress(ip, IPSourceType.NETWORK));
        }
        return items;
    }

    public List<HostAddress> getIpList() {
        return this.ipList;
    }

    public long getTime() {
        return this.time;
    }

    public long getTtl() {
        return this.ttl;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isValid() {
        return (!isExpired() && this.ipList != null && !this.ipList.isEmpty());
    }

    public long nextRequestTime() {
        return this.time + this.ttl;
    }

    public long requestTimeFromNow() {
        // This goes negative once the due time has passed. With a due time of 1500 and a current
        // time of 1200, it gives 300.
        return nextRequestTime() - System.currentTimeMillis();
    }

    @Override
    public @NonNull String toString() {
        StringBuilder sb = new StringBuilder();
        // A null list prints as an empty ipList.
        if (this.ipList != null) {
            for (HostAddress ip : this.ipList) {
                sb.append(ip.toString());
                sb.append("\n");
            }
        }
        return "IPList{" +
                "ttl=" + ttl +
                ", ipList=" + sb +
                ", time=" + time +
                '}';
    }

}
