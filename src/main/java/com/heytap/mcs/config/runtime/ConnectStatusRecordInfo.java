/*
 * Holds the timing and heartbeat counters of one connection cycle, from the moment a connect is
 * triggered until it closes. Callers set the start times and the success time and bump the
 * heartbeat counters as events happen. recordConnectClose then stamps the close time and reason,
 * appends one serialized record under "connect_status_recorder" through
 * ConnectRuntimeConfigMMKVManager, and zeroes every field so the next cycle starts fresh. Most of
 * the mutators are synchronized on the instance.
 */
package com.heytap.mcs.config.runtime;

import android.text.TextUtils;

public class ConnectStatusRecordInfo {
    //开始建立socket连接的时间戳
    public volatile long startConnectTime;
    //真实的socket连接的时间戳，实际唤起建连的时间
    public volatile long realStartConnectTime;
    //建立socket连接成功的时间戳
    public long connectSuccessTime;
    //发送心跳的次数
    public volatile long heartBeatCount;
    //心跳接收成功的次数
    public volatile long heartBeatSuccessCount;
    //连接断开的时间戳
    public volatile long connectCloseTime;
    //连接断开的原因
    public String connectCloseReason;
    /**
     * -1 marks a time not set since construction. After resetRecord the same fields read 0
     * instead, so a stored record can show either sentinel.
     */
    public ConnectStatusRecordInfo() {
        startConnectTime = -1;
        realStartConnectTime = -1;
        connectSuccessTime = -1;
        heartBeatCount = 0;
        connectCloseTime = -1;
        heartBeatSuccessCount = 0;
        connectCloseReason = "";
    }

    public long getStartConnectTime() {
        return startConnectTime;
    }

    /**
     * Non-positive values are ignored, so a zero or negative reading cannot overwrite a start time
     * already stored.
     */
    public synchronized void setStartConnectTime(final long startConnectTime) {
        if (startConnectTime <= 0) {
            return;
        }
        this.startConnectTime = startConnectTime;
    }

    public void setRealStartConnectTime(final long realStartConnectTime) {
        if (realStartConnectTime <= 0) {
            return;
        }
        this.realStartConnectTime = realStartConnectTime;
    }

    public void setConnectSuccessTime(final long connectSuccessTime) {
        this.connectSuccessTime = connectSuccessTime;
    }
    public synchronized void incrementHeartBeatCount() {
        heartBeatCount++;
    }
    public synchronized void incrementHeartBeatSuccessCount() {
        heartBeatSuccessCount++;
    }
    /**
     * The record order is start|realStart|success|close|heartbeats|heartbeatSuccesses|reason,
     * ended by ';', which differs from the field declaration order; for example
     * 100|105|230|900|3|2|timeout;
     */
    private String toRecordString(){
        StringBuilder builder = new StringBuilder();
        builder.append(startConnectTime);
        builder.append("|");
        builder.append(realStartConnectTime);
        builder.append("|");
        builder.append(connectSuccessTime);
        builder.append("|");
        builder.append(connectCloseTime);
        builder.append("|");
        builder.append(heartBeatCount);
        builder.append("|");
        builder.append(heartBeatSuccessCount);
        builder.append("|");
        builder.append(connectCloseReason);
        builder.append(";");
        return builder.toString();
    }
    /**
     * This must run after the other events of the cycle, because it serializes the current fields
     * and then resets them. A null reason passes the ';' check untouched and is written as the
     * text null by StringBuilder.
     */
    public synchronized void recordConnectClose(long now,String closeReason){
        this.connectCloseTime = now;
        // ";" separates records, so it must not appear inside the reason
        if(!TextUtils.isEmpty(closeReason)&&closeReason.contains(";")){
            closeReason = closeReason.replace(";",",");
        }
        this.connectCloseReason = closeReason;
        ConnectRuntimeConfigMMKVManager.getInstance().appendValue("connect_status_recorder", toRecordString());
        // Because of this reset, heartbeats or times that arrive after the close are counted
        // toward the next record.
        resetRecord();
    }
    public synchronized void resetRecord(){
        connectCloseReason = "";
        connectCloseTime = 0;
        startConnectTime = 0;
        realStartConnectTime = 0;
        connectSuccessTime = 0;
        heartBeatCount = 0;
        heartBeatSuccessCount = 0;
    }
    @Override
    public String toString() {
        return "ConnectStatusRecordInfo{" +
                "startConnectTime=" + startConnectTime +
                ", realStartConnectTime=" + realStartConnectTime +
                ", connectSuccessTime=" + connectSuccessTime +
                ", heartBeatCount=" + heartBeatCount +
                ", connectCloseTime=" + connectCloseTime +
                ", connectCloseReason='" + connectCloseReason + '\'' +
                '}';
    }
}
