/*
 * Computes the delay before the next connection attempt, using a singleton calculator.
 * getNextConnectTime returns zero for a fixed set of action codes. For any other action,
 * getNextConnectTimeByStrategy picks one of two paths. When exceptions have been counted,
 * calculateSleepTime scales the carrier connect time by a config factor that depends on the screen
 * state. When none have, the decision goes to ConnectStatus, whose bad-quality counters advance on
 * each such call.
 */
package connect;

import android.content.Context;

import com.heytap.mcs.BaseApplication;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.network2.CarrierUtil;
import app.notification.IntLogHelper;
import app.util.PowerUtil;

public class ConnectIntervalCalculator {

    public static final String TAG = "Connect_".concat(ConnectIntervalCalculator
            .class.getSimpleName());
    private Context context;
    // time interval between connect attempts
    private static final long MIN_CONNECT_TIME = 0;
    private static final float DEFAULT_FACTOR = 1.0f;
    /**
     * Chosen once, when the singleton is created: 30000 if logging is enabled at that moment,
     * otherwise 285000. setIntervalConnectTime can replace it at any time, and volatile makes the
     * new value visible across threads.
     */
    private volatile long  mIntervalConnectTime =  McsLog.isLogEnabled() ?
            30000L : 285000L;


    private ConnectIntervalCalculator() {
        context = BaseApplication.getAppContext();
    }

    public static ConnectIntervalCalculator getInstance() {
        return ConnectIntervalCalculator.ConnectIntervalCalculatorHolder.getInstance();
    }

    private static class ConnectIntervalCalculatorHolder {
        private final static ConnectIntervalCalculator instance = new ConnectIntervalCalculator();

        public static ConnectIntervalCalculator getInstance() {
            return instance;
        }
    }

    /**
     * Action codes 1, 2, 4, 5 and 7 return before any strategy work, so they never touch the
     * ConnectStatus counters. Any other action, such as 3, falls through. Both later returns give
     * the same value, and only non-positive results are logged.
     */
    public long getNextConnectTime(int connectionExceptionCount, long currentConnectTime, int action) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged( TAG,  "getNextConnectTime() --> \n exceptionCount :"
                + connectionExceptionCount + " mIntervalConnectTime :" + mIntervalConnectTime);
        }
        //user action,return immediately
        if (2 == action || 4 == action ||
                5 == action || 1 == action ||
                7 == action) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG , "getNextConnectTime() will return 0 for user action situations");
            }
            return MIN_CONNECT_TIME;
        }

        long nextConnectTime = getNextConnectTimeByStrategy(connectionExceptionCount, currentConnectTime);
        if (nextConnectTime > MIN_CONNECT_TIME) {
            return nextConnectTime;
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "getNextConnectTime() nextConnectTime: " + nextConnectTime);
        }
        return nextConnectTime;
    }

    private long getNextConnectTimeByStrategy(int exceptionCount, long currentConnectTime) {
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("getNextConnectTimeByStrategy() --> exceptionCount :",exceptionCount,TAG);
        }
        long nextConnectTime;
        // Only the sign of exceptionCount matters here: any positive count gives the same
        // carrier-based delay. ConnectStatus.judgeAndGetNextConnectTime, which increments its
        // bad-quality count, is reached only when the count is zero or negative.
        if (exceptionCount > 0) {
            nextConnectTime = calculateSleepTime(context, exceptionCount);
        } else {
            nextConnectTime = ConnectStatus.getInstance().judgeAndGetNextConnectTime(currentConnectTime);
        }

        if (McsLog.logEnabled){
            McsLog.debugTagged(TAG, "getNextConnectTimeByStrategy() -- " +
                    "exceptionCount :" + exceptionCount + " " +
                    "currentConnectTime :" + currentConnectTime + " " +
                    "nextConnectTime : " + nextConnectTime);
        }

        return nextConnectTime;
    }



    public void setIntervalConnectTime(long intervalConnectTime) {

        mIntervalConnectTime = intervalConnectTime;

        if(McsLog.isLogEnabled()){
            McsLog.debugTagged(TAG,"updateIntervalConnectorTime() : mIntervalConnectTime :" + mIntervalConnectTime);
        }
    }


    private long calculateSleepTime(Context context, int connectionExceptionCount) {
        if (connectionExceptionCount <= 0) {
            if(McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "connectionExceptionCount is 0 and will return 0");
            }
            return 0;
        }

        // Active mode selects the screen factor; otherwise the plain connect factor is used.
        boolean isScreenOn = PowerUtil.isActiveMode(context);
        float factor = 1;
        if (isScreenOn) {
            factor = ConfigManager.getInstance().getMcsConfig().getConnectScreenFactor();
        } else {
            factor = ConfigManager.getInstance().getMcsConfig().getConnectFactor();
        }

        long content = CarrierConnectConfig.getCarrierConnectTime();
        // A configured factor of exactly 0 would make every delay 0, so it falls back to 1.0;
        // negative factors are not replaced. Example: a carrier time of 60000 with factor 1.5
        // gives 90000, and with factor 0 gives 60000.
        if (factor == 0) {
            factor = DEFAULT_FACTOR;
        }
        long sleepTime = (long) (content * factor);

        if (McsLog.isLogEnabled()) {
            String netWorkInfo = CarrierUtil.getCarrierStatus();
            String notifyContent = "getConnectTimes sleep:" + sleepTime + ",time:" +
                    content + ",connectExceptionCount:" + connectionExceptionCount +
                    ",carrier:"
                    + netWorkInfo + ",factor:" + factor + ",isScreenOn:" + isScreenOn;
            McsLog.debugTagged(TAG, notifyContent);
        }
        return sleepTime;
    }
}
