/*
 * Keeps the IPRecord entries for one network with the time they were started. The contents live
 * for 24 hours, after which the next updateRecord wipes them and begins again. An update adds the
 * outcome to the record whose item equals the given one (same ip and port), or appends a new
 * record.
 */
package com.heytap.welsaria.ip.model;

import androidx.annotation.Keep;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class IPRecordList {
    /**
     * 24 hours, which is 86,400,000 ms.
     */
    private static final long CACHE_INTERVAL = 24 * 60 * 60 * 1000;

    @Nullable
    List<IPRecord> ipRecords;
    /**
     * -1 marks a list that was never reset, so isValid is false and the first update resets it.
     */
    long time = -1;

    /**
     * Clears the existing list in place rather than replacing it, and restarts the 24-hour window
     * from now.
     */
    private void reset() {
        if (ipRecords == null) {
            ipRecords = new ArrayList<>();
        } else {
            ipRecords.clear();
        }
        time = System.currentTimeMillis();
    }

    public @Nullable List<IPRecord> getIpRecords() {
        return ipRecords;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - time > CACHE_INTERVAL;
    }

    public boolean isValid() {
        return time != -1 && !isExpired();
    }

    @Override
    public String toString() {
        return "IPRecordList{" +
                "time=" + time +
                ", ipRecords=" + (ipRecords == null ? "" : Arrays.toString(ipRecords.toArray()))  +
                '}';
    }

    /**
     * Synchronized so that concurrent updates on the same network do not interleave the search and
     * the append.
     */
    public synchronized void updateRecord(@Nullable IPItem item, boolean isSuccess) {

        if (!isValid()) {
            reset();
        }

        // Covers a freshly reset empty list as well as a still-valid object whose list is null.
        if (ipRecords == null || ipRecords.isEmpty()) {
            ipRecords = new ArrayList<>();
            ipRecords.add(IPRecord.of(item, isSuccess));
            return;
        }

        for (IPRecord ipRecord: ipRecords) {
            if (ipRecord.getItem().equals(item)) {
                ipRecord.update(isSuccess);
                return;
            }
        }

        // An item not seen before gets a new record at the end.
        ipRecords.add(IPRecord.of(item, isSuccess));
    }

}
