/*
 * Chooses the reconnect delay when connects come too often. getNextConnectTime returns the maximum
 * delay when the network is down and zero for a fixed set of action codes. Otherwise it returns
 * the delay from ChargeStatusMonitor, stretched to one minute or to the maximum after repeated
 * short-delay reconnects within a minute of lastConnectTime. getHighFrequencyConnectTime
 * separately raises the monitor delay to highFrequencyConnectInterceptTime, which
 * updateIntervalConnectorTime sets with a floor.
 */
package connect;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import app.log.McsLog;
import app.network2.NetworkUtil;
import app.notification.LogHelper;
import modeswitch.McsDebugger;
import push.task.ChargeStatusMonitor;

/**
 *
 * 高频连接增加控制类
 */
public class HighFrequencyConnectTimer {

    private static final String TAG = "Connect_".concat(HighFrequencyConnectTimer
            .class.getSimpleName());
    //最长 重连时间
    private static final int MAX_CONNECT_TIME = 285 * 1000;
    private static final int ONE_MINUTE_MS = 1000 * 60;
    /**
     * 180000 ms, the floor applied by updateIntervalConnectorTime.
     */
    private static final long HIGH_FREQUENCY_INTERVAL = 3 * 60 * 1000;
    private final Context context;
    private volatile long highFrequencyConnectInterceptTime;
    private volatile long lastConnectTime = -1;
    /**
     * Counts short-delay reconnects seen within a minute of lastConnectTime. Every other branch
     * that decides the delay resets it to 0.
     */
    private volatile int reconnectCount = 0;


    private HighFrequencyConnectTimer() {
        // The cloud value is read as an int and is not floored here, unlike in
        // updateIntervalConnectorTime.
        highFrequencyConnectInterceptTime = EnvConfigStore.getInstance().getCloudInt("frequencyConnectInterConnectTime",
                (int) HIGH_FREQUENCY_INTERVAL);
        this.context = BaseApplication.getAppContext();
    }

    public static HighFrequencyConnectTimer getInstance() {
        return HighFrequencyConnectTimerHolder.getInstance();
    }

    private static class HighFrequencyConnectTimerHolder {
        private final static HighFrequencyConnectTimer instance = new HighFrequencyConnectTimer();

        public static HighFrequencyConnectTimer getInstance() {
            return instance;
        }
    }

    public long getHighFrequencyConnectTime() {
        long highFrequencyTime = ChargeStatusMonitor.getInstance().getConnectTime(context);
        // Returns the larger of the two values. Example: a monitor delay of 30000 with an
        // intercept of 180000 gives 180000, while a monitor delay of 240000 gives 240000.
        if (highFrequencyTime < highFrequencyConnectInterceptTime) {
            highFrequencyTime = highFrequencyConnectInterceptTime;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getHighFrequencyConnectTime -- ");
        }
        return highFrequencyTime;
    }

    public long getNextConnectTime(int action, boolean isNetWorkConnected) {
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("getNextConnectTime() will return 0 for user action situations -- isNetWorkConnected :", isNetWorkConnected, TAG);
        }

        // The network check comes before the action codes, so even those actions wait 285000 ms
        // while offline, and the short-reconnect count is cleared.
        if (!isNetWorkConnected){
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextConnectTime() not real connect will return 285s");
            }

            //not real connect,it is biggest calculate connect time
            reconnectCount = 0;
            return MAX_CONNECT_TIME;
        }

        //user action,return immediately
        if (2 == action || 4 == action ||
                5 == action || 1 == action ||
                7 == action) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG , "getNextConnectTime() will return 0 for user action situations");
            }
            return 0L;
        }

        // lastConnectTime is set only here, on a first call or after setLastConnectTime(-1), and
        // by setLastConnectTime itself. The one-minute test below therefore measures from that
        // moment, not from the previous call.
        if (lastConnectTime == -1) {
            lastConnectTime = System.currentTimeMillis();

            reconnectCount = 0;
            return ChargeStatusMonitor.getInstance().getConnectTime(context);
        }

        long connectTime = ChargeStatusMonitor.getInstance().getConnectTime(context);
        // A monitor delay of a minute or more is already long enough, so it is returned as is and
        // the count is cleared.
        if (connectTime >= ONE_MINUTE_MS) {
            reconnectCount = 0;
            return connectTime;
        }

        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastConnectTime) < ONE_MINUTE_MS) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "getNextConnectTime() reconnect action less one minute count:" + reconnectCount);
            }

            // Example with a monitor delay of 5000 and calls within the minute: the first three
            // return 5000 and raise reconnectCount to 3. The fourth checks real connectivity and
            // returns 60000 if connected or 285000 if not, then resets the count to 0. Once the
            // minute has passed, short delays are returned without counting.
            if (reconnectCount >= 3) {
                //need know connect ability and decide next connect time
                boolean isNetWorkRealAvailable = NetworkUtil.isRealConnected(context);
                connectTime = !isNetWorkRealAvailable ? MAX_CONNECT_TIME : ONE_MINUTE_MS;

                McsDebugger.putStatus(TAG, "getNextConnectTime() reconnect action too frequency do " +
                        "real connect ability judge :"
                        + "isNetWorkRealAvailable:" + isNetWorkRealAvailable + " next connect time :" + connectTime);
                reconnectCount = 0;

                return connectTime;
            }

            reconnectCount++;
        }

        return connectTime;
    }


    public void updateIntervalConnectorTime(long updateIntervalTime) {

        highFrequencyConnectInterceptTime = updateIntervalTime;

        // Example: an update of 60000 becomes 180000, while 300000 is kept.
        if(highFrequencyConnectInterceptTime < HIGH_FREQUENCY_INTERVAL){
            highFrequencyConnectInterceptTime = HIGH_FREQUENCY_INTERVAL;
        }

        if(McsLog.isLogEnabled()){
            McsLog.debugTagged(TAG,"updateIntervalConnectorTime() : updateintervalTime :" +
                    updateIntervalTime + " highFrequencyConnectInterceptTime :"
                    + highFrequencyConnectInterceptTime);
        }
    }




    /**
     * Passing -1 makes the next getNextConnectTime call act as a first call.
     */
    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }
}
