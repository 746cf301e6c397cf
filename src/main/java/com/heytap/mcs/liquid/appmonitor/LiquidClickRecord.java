/*
 * Holds one card click for a target package: its click time, the trackId and log fields that
 * identify it, and a launch time that is set once the app is seen opening. Records compare by
 * click time, so a TreeSet of them iterates with the oldest click first. The store keeps such sets
 * per package as JSON, and the monitor checks them against its time window.
 */
package com.heytap.mcs.liquid.appmonitor;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class LiquidClickRecord implements Comparable<LiquidClickRecord> {

    private long clickTime;
    /**
     * Stays zero until setLaunchTime is called, and isLaunched counts any value above zero as
     * launched.
     */
    private long launchTime;
    private String serviceId;
    private String trackId;
    private String packageName;
    private Map<String, String> logMap;


    public LiquidClickRecord(String serviceId, String trackId, String packageName, long clickTime, Map<String, String> logMap) {
        this.serviceId = serviceId;
        this.trackId = trackId;
        this.packageName = packageName;
        this.clickTime = clickTime;
        this.logMap = logMap;
    }

    public long getClickTime() {
        return this.clickTime;
    }

    public long getLaunchTime() {
        return this.launchTime;
    }

    public Map<String, String> getLogMap() {
        return this.logMap;
    }
    public String getPackageName() {
        return this.packageName;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getTrackId() {
        return this.trackId;
    }


    public boolean isLaunched() {
        return this.launchTime > 0;
    }

    /**
     * True while the click is at most monitorTime old, and the bound is inclusive. For example, a
     * click at 1000 with now at 4000 and a window of 5000 gives 3000 <= 5000, which is true.
     */
    public boolean isWithinLaunchMonitorTime(long now, long monitorTime) {
        return now - this.clickTime <= monitorTime;
    }


    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setLogMap(Map<String, String> logMap) {
        this.logMap = logMap;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }


    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @Override
    public String toString() {
        return "LiquidClickRecord{clickTime=" + this.clickTime + ", launchTime=" + this.launchTime + ", serviceId=" + this.serviceId + ", trackId=" + this.trackId + ", packageName=" + this.packageName + ", logMap=" + this.logMap + '}';
    }

    /**
     * Only clickTime is compared, so a TreeSet treats two records with the same click time as
     * equal and keeps just the first one added.
     */
    @Override
    public int compareTo(LiquidClickRecord liquidClickRecord) {
        return Long.compare(this.clickTime, liquidClickRecord.clickTime);
    }
}
