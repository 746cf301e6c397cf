/*
 * Keeps a bounded, time-ordered log of network type changes and forwards connection lifecycle
 * events to one ConnectStatusRecordInfo. Both happen only while needRecorder is true; that flag is
 * loaded from KEY_CONNECT_STATUS_STATISTIC and can be changed through setNeedRecorder.
 * addNetChange classifies a status string into a NetWorkStatusInfo and adds it under lock. When
 * the list reaches maxRecordCount, or when the check against lastFlushTime passes, the list is
 * compacted by compactNetChanges and serialized into "network_status_recorder" through
 * ConnectRuntimeConfigMMKVManager. The on* methods stamp times or counters on the connect
 * recorder, and onDisconnect closes out one connection record. One shared instance is exposed
 * through getInstance.
 */
package com.heytap.mcs.config.runtime;

import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NetWorkStatusTimeLineInfo {
    private static final String logTag = "e";
    private boolean needRecorder;
    /**
     * Guards netWorkStatusInfoList, and the connect recorder reset in clear. compactNetChanges
     * takes this lock again while addNetStatusInfo already holds it, which works because Java
     * monitors are reentrant.
     */
    private final Object lock = new Object();
    private final List<NetWorkStatusInfo> netWorkStatusInfoList = new ArrayList<>();
    /**
     * The default cap of 200 entries is replaced by KEY_CONNECTOR_STATUS_RECORDER_COUNT when that
     * is set. Reaching the cap writes the list and then empties it.
     */
    private int maxRecordCount=200;
    private String networkStatusInfo;
    /**
     * In milliseconds. A change closer than this to the previous kept change is folded into a
     * neighbour by compactNetChanges; a value of 0 or less turns folding off.
     */
    private int intervalTime;
    /**
     * Six hours in milliseconds, which is 21,600,000.
     */
    private static final long flushIntervalMillis=6*60*60*1000;
    private long lastFlushTime;
    private final NetWorkStatusInfoComparator comparator = new NetWorkStatusInfoComparator();
    private final ConnectStatusRecordInfo connectStatusRecorder = new ConnectStatusRecordInfo();

    /**
     * Holder idiom: the instance, and with it the cloud config reads in the constructor, is
     * created on the first getInstance call.
     */
    public static class NetWorkStatusTimeLineInfoHolder {
        private static NetWorkStatusTimeLineInfo instance = new NetWorkStatusTimeLineInfo();
    }

    public static NetWorkStatusTimeLineInfo getInstance() {
        return NetWorkStatusTimeLineInfoHolder.instance;
    }

    /**
     * When the cloud store has no value, needRecorder stays false and intervalTime becomes 1000
     * ms.
     */
    private NetWorkStatusTimeLineInfo() {
        this.needRecorder = false;
        this.lastFlushTime=-1;
        needRecorder= EnvConfigStore.getInstance().getCloudBoolean("KEY_CONNECT_STATUS_STATISTIC",needRecorder);
        maxRecordCount= EnvConfigStore.getInstance().getCloudInt("KEY_CONNECTOR_STATUS_RECORDER_COUNT",maxRecordCount);
        intervalTime= EnvConfigStore.getInstance().getCloudInt("KEY_NETWORK_STATUS_CHANGE_INTERVAL_TIME",1000);
    }

    public boolean isNeedRecorder() {
        return needRecorder;
    }

    public void setNeedRecorder(boolean needRecorder) {
        this.needRecorder = needRecorder;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getMaxRecordCount() {
        return maxRecordCount;
    }

    public void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }

    /**
     * Null, empty or "none" map to UNDETECTED; "wifi" in any case maps to WIFI; anything else maps
     * to OTHER. Only UNDETECTED is marked DISCONNECTED. For example "LTE" gives type OTHER and
     * status CONNECTED. The entry is stamped with the wall clock at the time of this call.
     */
    public void addNetChange(String  netWorkStatus) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "addNetChangeInfo() -- needRecorder() " + needRecorder+" netStatus:"+netWorkStatus);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        NetWorkStatusInfo netWorkStatusInfo = new NetWorkStatusInfo();
        netWorkStatusInfo.networkChangeTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(netWorkStatus)) {
            netWorkStatusInfo.netWorkType = NetWorkType.NET_WORK_TYPE_UNDETECTED;
        } else if (netWorkStatus.equalsIgnoreCase("wifi")) {
            netWorkStatusInfo.netWorkType  = NetWorkType.NET_WORK_TYPE_WIFI;
        } else if (!netWorkStatus.equalsIgnoreCase("none")) {
            netWorkStatusInfo.netWorkType  = NetWorkType.NET_WORK_TYPE_OTHER;
        } else {
            netWorkStatusInfo.netWorkType  = NetWorkType.NET_WORK_TYPE_UNDETECTED;
        }
        if(netWorkStatusInfo.netWorkType ==NetWorkType.NET_WORK_TYPE_UNDETECTED){
            netWorkStatusInfo.netWorkStatus = NetWorkStatus.NET_WORK_DISCONNECTED;
        }else{
            netWorkStatusInfo.netWorkStatus = NetWorkStatus.NET_WORK_CONNECTED;
        }
        addNetStatusInfo(netWorkStatusInfo);
    }

    private boolean isRecorderEnabled() {
        return needRecorder;
    }

    /**
     * Example with maxRecordCount lowered to 50 while 120 entries are held: the add makes 121, the
     * list is sorted oldest first and the 71 oldest are removed, and the remaining 50 meet the
     * cap, so the list is written and cleared. Below the cap the list is written but kept, so
     * later writes include the earlier entries again.
     */
    private void addNetStatusInfo(NetWorkStatusInfo netWorkStatusInfo) {
        if (netWorkStatusInfo == null) {
            return;
        }
        synchronized (lock) {
            netWorkStatusInfoList.add(netWorkStatusInfo);
            if(netWorkStatusInfoList.size()>maxRecordCount){
                // Sorting first puts the oldest entry at index 0, so the trim drops the oldest
                // changes.
                sortNetWorkStatusList();
                while(netWorkStatusInfoList.size()>maxRecordCount){
                    netWorkStatusInfoList.remove(0);
                }
            }
            if(netWorkStatusInfoList.size()>=maxRecordCount){
                String  record = buildRecordString();
                ConnectRuntimeConfigMMKVManager.getInstance().putString("network_status_recorder", record);
                // Clearing after the write starts a new batch. The compaction inside
                // buildRecordString has already removed folded entries from the list.
                netWorkStatusInfoList.clear();
            }else{
                // Math.abs keeps the check working if the wall clock moves backwards.
                if(Math.abs(System.currentTimeMillis()-lastFlushTime)>flushIntervalMillis){
                    String  record = buildRecordString();
                    ConnectRuntimeConfigMMKVManager.getInstance().putString("network_status_recorder", record);
                }
            }
        }
    }

    /**
     * The store is cleared outside the lock, after the in-memory state has been dropped.
     */
    public void clear() {
        synchronized (lock) {
            netWorkStatusInfoList.clear();
            connectStatusRecorder.resetRecord();
        }
        ConnectRuntimeConfigMMKVManager.getInstance().clearAll();
    }

    /**
     * count holds how many nearby changes compactNetChanges folded into this entry. It stays 0 for
     * entries that nothing was folded into.
     */
    private static class NetWorkStatusInfo {
        private long networkChangeTime;
        private int netWorkStatus;
        private int netWorkType;
        private int count;
        /**
         * Serializes as time|status|type|count followed by ','; for example 1500|1|2|3, — entries
         * are joined with no other separator.
         */
        public String toRecordString(){
            StringBuilder builder = new StringBuilder();
            builder.append(networkChangeTime);
            builder.append("|");
            builder.append(netWorkStatus);
            builder.append("|");
            builder.append(netWorkType);
            builder.append("|");
            builder.append(count);
            builder.append(",");
            return builder.toString();
        }
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getNetWorkStatus() {
            return netWorkStatus;
        }

        public void setNetWorkStatus(int netWorkStatus) {
            this.netWorkStatus = netWorkStatus;
        }

        public int getNetWorkType() {
            return netWorkType;
        }

        public void setNetWorkType(int netWorkType) {
            this.netWorkType = netWorkType;
        }

        public long getNetworkChangeTime() {
            return networkChangeTime;
        }

        public void setNetworkChangeTime(long networkChangeTime) {
            this.networkChangeTime = networkChangeTime;
        }

        @Override
        public String toString() {
            return "NetWorkStatusInfo{" +
                    "networkChangeTime=" + networkChangeTime +
                    ", netWorkStatus=" + netWorkStatus +
                    ", netWorkType=" + netWorkType +
                    ", count=" + count +
                    '}';
        }
    }

    /**
     * Callers here hold lock. Collections.sort is stable, so changes with equal timestamps keep
     * their insertion order.
     */
    private void sortNetWorkStatusList() {
        if (netWorkStatusInfoList == null || netWorkStatusInfoList.isEmpty()) {
            return;
        }
        Collections.sort(netWorkStatusInfoList, comparator);
    }

    @Override
    public String toString() {
        return "NetWorkStatusTimeLineInfo{" +
                "netWorkStatusInfoList=" + (netWorkStatusInfoList == null ? "null" : netWorkStatusInfoList) +
                ", networkStatusInfo='" + networkStatusInfo + '\'' +
                ", intervalTime=" + intervalTime +
                '}';
    }

    /**
     * Orders entries by networkChangeTime, oldest first, with null entries last; equal times
     * compare as 0.
     */
    private static class NetWorkStatusInfoComparator implements Comparator<NetWorkStatusInfo> {
        @Override
        public int compare(NetWorkStatusInfo o1, NetWorkStatusInfo o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            if(o1.getNetworkChangeTime()>o2.getNetworkChangeTime()){
                return 1;
            }else if(o1.getNetworkChangeTime()<o2.getNetworkChangeTime()){
                return -1;
            }
            return 0;
        }
    }

    // drops changes that follow the previous kept change within intervalTime and records how many were dropped
    private void compactNetChanges(){
        // The size and interval checks run before the lock is taken. With zero or one entry there
        // is nothing to fold.
        if (netWorkStatusInfoList == null || netWorkStatusInfoList.size() <= 1) {
            return;
        }
        if (intervalTime <=0) {
            return;
        }
        synchronized (lock) {
            sortNetWorkStatusList();
            int count = 0;
            NetWorkStatusInfo last=null;
            NetWorkStatusInfo current=null;
            boolean isFirst = true;
            // Each change is measured against the last kept entry, not the previous raw one.
            // Example with intervalTime 1000 and times 0, 300, 800, 1500, 1600: 300 and 800 are
            // dropped (count 2); 1500 is kept and gets count 2; 1600 is dropped (count 1); the
            // trailing count is then added to 1500. The result is 0 with count 0 and 1500 with
            // count 3.
            for (Iterator<NetWorkStatusInfo>  it = netWorkStatusInfoList.iterator(); it.hasNext(); ) {
                current = it.next();
                if(isFirst){
                    isFirst=false;
                }else{
                    long currentTime = current.getNetworkChangeTime();
                    long previousTime=last.getNetworkChangeTime();
                    long offset = currentTime-previousTime;
                    if(offset<intervalTime){
                        it.remove();
                        count++;
                        continue;
                    }
                    if(count>0){
                        // The drops just before a kept entry are credited to that entry through
                        // setCount.
                        current.setCount(count);
                        count = 0;
                    }
                }
                last = current;
            }
            // Drops after the final kept entry have no later entry to go to, so they are added to
            // the last kept one.
            if(last!=null&&count>0){
                last.setCount(last.getCount()+count);
            }
        }
    }

    /**
     * Each on* method below checks needRecorder and stamps System.currentTimeMillis() or a counter
     * on connectStatusRecorder. None of them take lock; the recorder's own synchronized methods
     * cover the counters.
     */
    public void onConnectTrigger(){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "connectTriggerHappened() -- needRecorder() " + needRecorder);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.setStartConnectTime(System.currentTimeMillis());
    }
    public void onConnectReal(){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "connectRealHappened() -- needRecorder() " + needRecorder);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.setRealStartConnectTime(System.currentTimeMillis());
    }
    public void onConnectSuccess(){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "connectSuccessHappened() -- needRecorder() " + needRecorder);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.setConnectSuccessTime(System.currentTimeMillis());
    }



    public void onHeartBeatSuccess(){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "heartBeatSuccessAddOne() -- needRecorder() " + needRecorder);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.incrementHeartBeatSuccessCount();
    }
    public void onHeartBeat(){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "heartBeatAddOne() -- needRecorder() " + needRecorder);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.incrementHeartBeatCount();
    }
    /**
     * Writes the finished connection record and resets the recorder, so each disconnect ends one
     * record.
     */
    public void onDisconnect(String cause){
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(logTag, "connectDisconnectHappened() -- needRecorder() " + needRecorder+" disConnectReason:"+cause);
        }
        if (!isRecorderEnabled()) {
            return;
        }
        connectStatusRecorder.recordConnectClose(System.currentTimeMillis(),cause);
    }
    /**
     * Serves as a holder of int constants for NetWorkStatusInfo.netWorkType. The values are
     * written into records as they are.
     */
    public @interface NetWorkType{
        // 未检测到网络类型
        int NET_WORK_TYPE_UNDETECTED = -1;
        // wifi网络类型
        int NET_WORK_TYPE_WIFI = 1;
        // 非wifi网络类型
        int NET_WORK_TYPE_OTHER = 2;
    }
    /**
     * Holds the int constants for NetWorkStatusInfo.netWorkStatus, which are written into records
     * as they are.
     */
    public @interface NetWorkStatus{
        //接入点未连接
        int NET_WORK_DISCONNECTED = -1;
        //接入点连接时
        int NET_WORK_CONNECTED = 1;
    }
    /**
     * Returns "" for an empty list. It compacts the list in place before serializing, so calling
     * it changes netWorkStatusInfoList; both callers here hold lock.
     */
    private String buildRecordString(){
        StringBuilder builder = new StringBuilder();
        if(netWorkStatusInfoList!=null&&!netWorkStatusInfoList.isEmpty()){
            compactNetChanges();
            for(NetWorkStatusInfo info : netWorkStatusInfoList){
                if(info==null){
                    continue;
                }
                builder.append(info.toRecordString());
            }
        }
        return builder.toString();
    }
}
