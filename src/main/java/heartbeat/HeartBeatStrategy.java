/*
 * Contract for heartbeat interval strategies. Setters feed the intelligent-heartbeat switches and
 * the maximum, minimum, step and success threshold. getNextHeartBeatTime returns the next
 * interval, and onNetWorkChanged reports the current network type.
 */
package heartbeat;

import app.heartbeat.HeartBeatListener;

public interface HeartBeatStrategy extends HeartBeatListener {
    /**
     * 设置息屏时候是否需要进行智能心跳
     */
    void updateOffScreenIntelligent(boolean offScreenIntelligent);

    /**
     * 是否开启智能心跳开关
     */
    void updateIntelligentSwitchStatus(boolean intelligentSwitch);

    /**
     * 设置最大心跳间隔
     */
    void setHeartBeatIntervalMax(int maxHeartBeatIntervalMax);

    /**
     * 设置心跳增长值
     */
    void setHeartBeatInterval(int heartBeatInterval);

    /**
     * 设置最小心跳间隔
     */
    void setHeartBeatIntervalMin(int minHeartBeatIntervalMin);


    /**
     * 设置心跳加长的成功次数
     */
    void setSuccessThreshold(int successCount);

    /**
     * @return 返回下次心跳时间
     */
    long getNextHeartBeatTime(int netWorkType, boolean screenState);


    void onNetWorkChanged(int netWorkType);
}
