/*
 * Per-attempt connection record that extends ErrorMessage. The predicates classify a session by
 * prefix or substring tests on the inherited cause string, and by the type and text of the
 * inherited message exception. A synchronized map stores elapsed-realtime timestamps under event
 * codes, with a count for each code kept at code + 1000. Each instance gets its own connectId, and
 * it can also carry network, heartbeat and tracking state and a parent session.
 */
package com.heytap.onepush.connect;

import android.content.Context;
import android.os.SystemClock;
import android.util.ArrayMap;

import app.context.AppContextHolder;
import app.network2.NetworkInfo2;
import app.util2.ParseUtils;
import app.util6.ErrorMessage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.welsaria.connect.heartbeat.NetHeartbeatInfo;
import com.heytap.onepush.connect.track.ConnectionSnapshot;
import com.heytap.onepush.connect.tools.IdGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * 描    述: 存储连接信息
 */
public class ConnectSession extends ErrorMessage {

    /** 记录事务相关的各种参数 */
    public final Map<Integer, Long> timestamps = Collections.synchronizedMap(new ArrayMap<>());
    /** 父Session */
    public ConnectSession parentSession;
    /** 网络信息 */
    public NetworkInfo2 networkInfo;
    /** 心跳相关参数 */
    public NetHeartbeatInfo heartbeatState;
    /** 追踪数据 */
    public ConnectionSnapshot trackState;
    /** 连接ID */
    public final String connectId;

    /**
     * Both constructors generate a fresh connectId, so no two sessions built here share one.
     */
    public ConnectSession(@NonNull String reason) {
        super(reason);
        this.connectId = IdGenerator.generateId();
    }

    public ConnectSession(@NonNull String reason, @Nullable Throwable cause) {
        super(reason, cause);
        this.connectId = IdGenerator.generateId();
    }

    /**
     * 偏移量
     */
    public static int offsetCode(int key) {
        // Count slots share the timestamp map, so event codes must not collide with another code +
        // 1000. For example, code 3 keeps its count at key 1003.
        return key + 1000;
    }

    /**
     * 获得系统启动时间
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 设置心跳相关信息
     */
    public void setHeartbeatState(NetHeartbeatInfo accelerate) {
        heartbeatState = accelerate;
    }

    /**
     * 设置追踪信息
     */
    public void setTrackState(ConnectionSnapshot trackState) {
        // The snapshot passed in must not be null. Its unset flag is cleared before it is stored.
        trackState.unset = false;
        this.trackState = trackState;
    }

    /**
     * 设置父Session
     */
    public void setParentSession(ConnectSession parentSession) {
        this.parentSession = parentSession;
    }

    /**
     * 初始化网络信息
     */
    public void initNetworkInfo() {
        Context context = AppContextHolder.getContext();
        networkInfo = new NetworkInfo2(context);
    }

    /**
     * 获得时间差
     */
    public long getDurationBetween(int beginCode, int endCode) {
        // Returns -1 if either code is missing or the end is earlier than the begin. Begin 5000
        // and end 5300 give 300. End 4900 gives -1.
        long beginMillis = getTimestampOrDefault(beginCode, -1L);
        long endMillis = getTimestampOrDefault(endCode, -1L);
        if (beginMillis < 0 || endMillis < 0 || endMillis < beginMillis) {
            return -1L;
        }
        return endMillis - beginMillis;
    }

    /**
     * 获取时间戳
     */
    public long getTimestamp(int index, long defaultValue) {
        // Performs the same lookup as getTimestampOrDefault.
        return ParseUtils.getMapValueOrDefault(timestamps, index, defaultValue);
    }

    /**
     * 获得网络信息
     */
    public NetworkInfo2 getNetworkInfo() {
        return networkInfo;
    }

    /**
     * 获得心跳相关设置信息
     */
    public NetHeartbeatInfo getHeartbeatState() {
        return heartbeatState;
    }

    /**
     * 获得追踪信息
     */
    public ConnectionSnapshot getTrackState() {
        // A snapshot created here bypasses setTrackState, so its unset flag is not cleared.
        if (trackState == null) {
            trackState = new ConnectionSnapshot();
        }

        return trackState;
    }

    /**
     * 获取时间戳
     */
    public long getOffsetTimestamp(int index, long defaultValue) {
        int offset = offsetCode(index);
        return ParseUtils.getMapValueOrDefault(timestamps, offset, defaultValue);
    }

    /**
     * 获得父Session
     */
    public ConnectSession getParentSession() {
        return parentSession;
    }

    /**
     * 获取时间戳
     */
    public long getTimestampOrDefault(int index, long defaultValue) {
        return ParseUtils.getMapValueOrDefault(timestamps, index, defaultValue);
    }

    /**
     * 获得链接ID
     */
    @NonNull
    public String getConnectId() {
        return connectId;
    }

    /**
     * 是否被列入黑名单
     */
    public boolean isBlacklisted() {
        // These predicates dereference cause, so a session whose cause is null throws here. The
        // prefixes match the reason strings that ConnectClient passes, such as "process_start",
        // "lazy_start", "local_test" and "local_disconnect".
        return cause.contains("device_blacklisted");
    }

    /**
     * 有效的网络状态切换
     */
    public boolean isActivation() {
        return cause.startsWith("device_activation") ||
                cause.startsWith("network_available");
    }

    /**
     * Connection reset by peer
     */
    public boolean isConnectionReset() {
        return message instanceof IOException && message.getMessage() != null &&
                message.getMessage().contains("Connection reset by peer");
    }

    /**
     * Software caused connection abort
     */
    public boolean isConnectionAborted() {
        // Unlike ConnectResult, this requires the exception to be an IOException, not just the
        // matching text.
        return message instanceof IOException && message.getMessage() != null &&
                message.getMessage().contains("Software caused connection abort");
    }

    /**
     * 启动原因
     */
    public boolean isStartReason() {
        return cause.startsWith("process_start") ||
                cause.startsWith("lazy_start") ||
                cause.startsWith("local_test");
    }

    /**
     * 本地主动断开
     */
    public boolean isLocalDisconnect() {
        return cause.startsWith("local_disconnect");
    }

    /**
     * 网络切换
     */
    public boolean isNetworkChanged() {
        return cause.startsWith("network_changed");
    }

    /**
     * 网络检测
     */
    public boolean isNetworkValidated() {
        return cause.startsWith("network_validated");
    }

    /**
     * 是否重定向
     */
    public boolean isRedirection() {
        return cause.contains("redirection");
    }

    /**
     * 是否选错通道
     */
    public boolean isWrongChannel() {
        return cause.contains("wrong_channel_selected");
    }

    /**
     * 记录时间戳
     */
    public void recordTimestamp(int key, boolean recordCount) {
        // Stores the current elapsed realtime. When counting is requested, it also increments the
        // count slot, so recording code 7 twice with counting leaves 2 at key 1007.
        timestamps.put(key, SystemClock.elapsedRealtime());
        if (recordCount) {
            int offsetKey = offsetCode(key);
            long lastCount = ParseUtils.getMapValueOrDefault(timestamps, offsetKey, 0L);
            timestamps.put(offsetKey, lastCount + 1);
        }
    }

    /**
     * 重置参数
     */
    public void reset() {
        // Counts are cleared along with the timestamps. networkInfo, trackState and connectId are
        // left unchanged.
        timestamps.clear();
        parentSession = null;
        heartbeatState = null;
    }

}
