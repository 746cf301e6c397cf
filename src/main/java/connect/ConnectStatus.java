/*
 * Tracks the quality of the current connection and decides whether a reconnect may happen at once
 * or must wait. Each heartbeat through increaseHeartBeatCount marks the link good once
 * heartBeatCount reaches heartBeatThreshold, and clears the bad-quality circle.
 * judgeAndGetNextConnectTime is called once per reconnect. It opens a new circle when circleTime
 * has passed since the current one started, then counts attempts while quality is poor, and
 * returns BAD_QUALITY_CONNECT_TIME once maxImmediateConnectCount is reached. Thresholds are read
 * from ConfigManager in the constructor.
 */
package connect;

import androidx.annotation.VisibleForTesting;

import app.config7.ConfigManager;
import app.log.McsLog;

public class ConnectStatus {

    private static final String TAG = "Connect_".concat(ConnectStatus.class.getSimpleName());

    private static final long BAD_QUALITY_CONNECT_TIME = 180 * 1000;
    private static final int ZERO = 0;
    private static final long DEFAULT_CIRCLE_TIME = 900000;
    private static final int DEFAULT_IMMEDIATE_COUNT = 3;
    private static final int DEFAULT_HEARTBEAT_THRESHOLD = 1;

    /**
     * A value of -1 means no circle has started. Because judgeAndGetNextConnectTime subtracts this
     * value from currentConnectTime, any time of at least circleTime - 1 then opens a new circle.
     */
    private volatile long firstEstablishConnectTime = -1L;
    private volatile boolean currentWellQuality = false;
    /**
     * Starts at -1. Until a circle or heartbeat resets it, passing this value to
     * allowImmediateConnect sends it down the quality branch.
     */
    private int badQualityConnectCount = -1;

    private volatile long circleTime = DEFAULT_CIRCLE_TIME;
    private volatile int maxImmediateConnectCount = DEFAULT_IMMEDIATE_COUNT;
    /**
     * Read and set only by judgeAndSetNewCircleTimeIfNeed. While it is true, a call skips the
     * circle check entirely.
     */
    private volatile boolean judgingCircle = false;

    //accumulate count of heart beats in current socket connection
    private volatile int heartBeatThreshold = DEFAULT_HEARTBEAT_THRESHOLD;
    private volatile int heartBeatCount = 0;

    private ConnectStatus() {
        loadConfig();
    }

    public static ConnectStatus getInstance() {
        return ConnectStatusHolder.instance;
    }

    private static class ConnectStatusHolder {
        private static ConnectStatus instance = new ConnectStatus();
    }

    private void logStatus(long nextConnectTime) {
        if(McsLog.isLogEnabled()) {
            boolean isCurrentConnectWellQuality = currentWellQuality;
            int badQualitySituationConnectCount = badQualityConnectCount;
            int maxImmediateConnectCountInBadConnectSituation = maxImmediateConnectCount;
            long firstEstablishConnectTimeInBadQualitySituation = firstEstablishConnectTime;
            int currentAccumulateHeartBeatCount = heartBeatCount;
            int thresholdHeartBeatCountOfHighQuantityConnectCondition =  heartBeatThreshold;

            String logInfo = "current status --> \nisCurrentConnectWellQuality:"
                    + isCurrentConnectWellQuality + "\n"
                    + "badQualitySituationConnectCount:" + badQualitySituationConnectCount + "\n"
                    + "nextConnectTime:" + nextConnectTime + "\n"
                    + "maxImmediateConnectCountInBadConnectSituation:"
                    + maxImmediateConnectCountInBadConnectSituation + "\n"
                    + "firstEstablishConnectTimeInBadQualitySituation:"
                    + firstEstablishConnectTimeInBadQualitySituation + "\n"
                    + "currentAccumulateHeartBeatCount:" + currentAccumulateHeartBeatCount + "\n"
                    + "thresholdHeartBeatCountOfHighQuantityConnectCondition:"
                    + thresholdHeartBeatCountOfHighQuantityConnectCondition + "\n";

            McsLog.debugTagged(TAG, logInfo);
        }
    }



    public int getBadQualityConnectCount() {
        return badQualityConnectCount;
    }

    public int getHeartBeatCount() {
        return heartBeatCount;
    }

    public long getCircleTime() {
        return circleTime;
    }

    public long getFirstEstablishConnectTime() {
        return firstEstablishConnectTime;
    }

    public int getMaxImmediateConnectCount() {
        return maxImmediateConnectCount;
    }

    public int getHeartBeatThreshold() {
        return heartBeatThreshold;
    }


    public void increaseHeartBeatCount() {
        heartBeatCount++;
        // With the default threshold of 1, the first heartbeat marks the link good. Resetting
        // firstEstablishConnectTime to -1 and the count to 0 means the next
        // judgeAndGetNextConnectTime call starts a fresh circle for any ordinary timestamp. In
        // this class, only setHeartBeatCount sets heartBeatCount back down.
        currentWellQuality = (heartBeatCount >= heartBeatThreshold);
        firstEstablishConnectTime = -1L;
        badQualityConnectCount = ZERO;

        if (McsLog.isLogEnabled()){
            McsLog.debugTagged(TAG, "increaseHearBeatCount() and heart beat count of current connect " +
                    "currentAccumulateHeartBeatCount :" + heartBeatCount + " " +
                    "thresholdHeartBeatCountOfHighQuantityConnectCondition :" + heartBeatThreshold + " " +
                    "isCurrentConnectWellQuality :" + currentWellQuality + " " +
                    "firstEstablishConnectTimeInBadQualitySituation:"
                    + firstEstablishConnectTime + " " +
                    "badQualitySituationConnectCount :" + badQualityConnectCount);
        }
    }

    /**
     * Private and called only from the constructor, so these values stay fixed unless the setters
     * below replace them. The keys fall back to 900000 ms, 3 attempts and 1 heartbeat.
     */
    private void loadConfig() {
        circleTime = ConfigManager.getInstance().getLongOrDefault(
                "currentCircleTimeOfRestartConnectImmediate", DEFAULT_CIRCLE_TIME);

        maxImmediateConnectCount = ConfigManager.getInstance().getIntOrDefault(
                "maxImmediateConnectCountInBadConnectSituation", DEFAULT_IMMEDIATE_COUNT);

        heartBeatThreshold =  ConfigManager.getInstance().getIntOrDefault(
                "thresholdHeartBeatCountOfHighQuantityConnectCondition",
                DEFAULT_HEARTBEAT_THRESHOLD);
    }

    public boolean isCurrentWellQuality() {
        return currentWellQuality;
    }

    /**
     * 根据当前连接建立情况，重新计算下次连接时间
     */
    public long judgeAndGetNextConnectTime(long currentConnectTime) {
        if (McsLog.isLogEnabled()){
            McsLog.debugTagged(TAG, "judgeAndGetNextConnectTime() begin , currentConnectTime :"
                    + currentConnectTime);
        }
        //judge whether need to reset good connect circle
        judgeAndSetNewCircleTimeIfNeed(currentConnectTime, circleTime);

        // The circle check above runs before counting. An expired circle resets
        // badQualityConnectCount to 0, so this call counts as attempt 1 rather than adding to the
        // old total.
        long nextConnectTime = 0L;
        // Good-quality links always get 0 and leave the count untouched. Example with
        // maxImmediateConnectCount 3: successive poor-quality calls in one circle return 0, then
        // 0, then 180000 from the third call on. This continues until a heartbeat or a new circle
        // resets the count.
        if (!currentWellQuality){//current connect is not good quality,set time by ourself
            ++badQualityConnectCount;

            if (badQualityConnectCount >= maxImmediateConnectCount) {
                nextConnectTime = BAD_QUALITY_CONNECT_TIME;
            }
        }

        logStatus(nextConnectTime);

        return nextConnectTime;
    }



    private void judgeAndSetNewCircleTimeIfNeed(long currentConnectTime, long currentCircleTime) {
        if (McsLog.isLogEnabled()){
            McsLog.debugTagged(TAG, "judgeAndSetNewCircleTimeIfNeed() : " +
                    "currentConnectTime :" + currentConnectTime + " " +
                    "currentCircleTimeOfRestartConnectImmediate: " + currentCircleTime);
        }

        if (judgingCircle) {
            return;
        }

        judgingCircle = true;

        // Example with circleTime 900000: a circle opened at 1000000 is kept for calls up to
        // 1899999. At 1900000 it is replaced, which restores the allowance of immediate attempts.
        if (currentConnectTime - firstEstablishConnectTime >= currentCircleTime) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "judgeAndSetNewCircleTimeIfNeed() need new circle time .");
            }

            firstEstablishConnectTime = currentConnectTime;
            badQualityConnectCount = ZERO;
        }

        judgingCircle = false;
    }

    public boolean allowImmediateConnect(int badQualitySituationConnectCount){
        boolean allowImmediateConnect;

        // A positive count always allows an immediate connect, whatever the quality. At 0, or at
        // the initial -1, an immediate connect is allowed only when the link is not marked good.
        if (badQualitySituationConnectCount>ZERO){
            allowImmediateConnect = true;
        }else{
            allowImmediateConnect = !currentWellQuality;
        }
        return allowImmediateConnect;
    }


    private void resetBadQualityConnectCount() { badQualityConnectCount = ZERO; }

    @VisibleForTesting
    public void setCurrentWellQuality(boolean currentWellQuality) {
        this.currentWellQuality = currentWellQuality;
    }

    @VisibleForTesting
    public void setCircleTime(long circleTime) {
        this.circleTime = circleTime;
    }

    @VisibleForTesting
    public void setFirstEstablishConnectTime(long firstEstablishConnectTime) {
        this.firstEstablishConnectTime = firstEstablishConnectTime;
    }

    @VisibleForTesting
    public void setBadQualityConnectCount(int badQualityConnectCount) {
        this.badQualityConnectCount = badQualityConnectCount;
    }

    @VisibleForTesting
    public void setMaxImmediateConnectCount(int maxImmediateConnectCount) {
        this.maxImmediateConnectCount = maxImmediateConnectCount;
    }

    /**
     * Unlike increaseHeartBeatCount, this recomputes quality against the current threshold without
     * clearing the circle or the bad-quality count.
     */
    public void setHeartBeatCount(int heartBeatCount) {
        this.heartBeatCount = heartBeatCount;
        this.currentWellQuality =  (heartBeatCount >= heartBeatThreshold);
    }

    @VisibleForTesting
    public void setHeartBeatThreshold(int heartBeatThreshold) {
        this.heartBeatThreshold = heartBeatThreshold;
    }



}
