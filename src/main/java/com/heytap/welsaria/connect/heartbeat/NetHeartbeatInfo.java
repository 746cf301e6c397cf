/*
 * A per-network heartbeat learning record: the current interval, success and failure streaks,
 * stability state and last change time. It is shared between the controller's live state and the
 * persisted history. copyFrom clamps stored values when restoring. The class also serves as its
 * own comparator, ordering records newest first for trimming.
 */
package com.heytap.welsaria.connect.heartbeat;

import app.util2.MathUtils;

import java.util.Comparator;

import timing.TimeUtils;

import app.config6.HeartbeatConfig;

public class NetHeartbeatInfo implements Comparator<NetHeartbeatInfo> {
    // relevant to network
    public String netDetail;
    public int netType;
    public long lastModifyTime;

    public int successHeartCount;   // 心跳成功次数
    public int failHeartCount;      // 心跳失败次数
    public int minHeartFailCount;   // 最小心跳失败计数
    public long currHeart; // current heart beat time period

    // 当前值所适用的心跳类型
    public int heartType = HeartTypes.UNSET;

    public boolean isStable; // 心跳值是否稳定

    public void reset() {
        netDetail = "";
        netType = -1;
        lastModifyTime = 0;
        // reset leaves successHeartCount unchanged; callers that need it cleared set it
        // themselves.
        currHeart = HeartbeatConfig.getMinHeartbeatTime();
        failHeartCount = 0;
        minHeartFailCount = 0;
        heartType = HeartTypes.UNSET;
        isStable = false;
    }

    public NetHeartbeatInfo() {
    }

    /**
     * copyFrom skips netDetail and successHeartCount, so this constructor copies them separately
     * to make a full copy.
     */
    public NetHeartbeatInfo(NetHeartbeatInfo info) {
        copyFrom(info);
        netDetail = info.netDetail;
        successHeartCount = info.successHeartCount;
    }

    // sort by lastModifyTime decrease
    @Override
    public int compare(NetHeartbeatInfo lhs, NetHeartbeatInfo rhs) {
        // Arguments are reversed, so larger (newer) lastModifyTime sorts first.
        return Long.compare(rhs.lastModifyTime, lhs.lastModifyTime);
    }

    public void copyFrom(NetHeartbeatInfo info) {
        // Caps a time taken from a clock set ahead at now, so the age checks in the controller
        // never go negative.
        lastModifyTime = Math.min(info.lastModifyTime, System.currentTimeMillis());
        // Restored intervals are clamped into [minimum, margin].
        currHeart = MathUtils.clampLong(info.currHeart, HeartbeatConfig.getMinHeartbeatTime(), HeartbeatConfig.getHeartbeatMargin());
        failHeartCount = info.failHeartCount;
        isStable = info.isStable;
        netType = info.netType;
        heartType = info.heartType;
        minHeartFailCount = info.minHeartFailCount;
    }

    @Override
    public String toString() {
        return "NetHeartbeatInfo{" +
                "netDetail='" + netDetail + '\'' +
                ", netType=" + netType +
                ", currHeart=" + TimeUtils.formatDuration(currHeart) +
                ", heartType=" + heartType +
                ", isStable=" + isStable +
                ", lastModifyTime=" + lastModifyTime +
                ", failHeartCount=" + failHeartCount +
                ", successHeartCount=" + successHeartCount +
                ", minHeartFailCount=" + minHeartFailCount +
                '}';
    }

    public NetHeartbeatInfo(int ignored) {
    }
}
