/*
 * Throttles immediate reconnects. accumulateFrequencyCount counts connects that follow the
 * previous one within two minutes. selectImmediatelyOrNot refuses an immediate connect once that
 * count exceeds a cloud-configured threshold, which defaults to 3. ConnectGate.isAllowed is
 * consulted first.
 */
package connect;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.annotation.VisibleForTesting;

import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import app.log.McsLog;
import app.notification.LogHelper;

public class ConnectStrategySelector {

    private static final String TAG = "Connect_ConnectStrategySelectorManager";
    private static final int FREQUENCY_WINDOW = 1000 * 60 * 2;
    private AtomicInteger frequencyCount = new AtomicInteger(0);
    private volatile long lastConnectTime = -1;
    private volatile int frequencyThreshold;

    private ConnectStrategySelector() {
        frequencyThreshold = EnvConfigStore.getInstance().getCloudInt(
            "frequencyConnectThresholdCount", 3);
    }

    //累加connect的频率
    public void accumulateFrequencyCount(long connectTime) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "accumulateFrequencyCount -- time :" + connectTime);
        }

        // A stored time of 0 or less counts as unset. A connectTime of 0 is therefore stored, but
        // the next call is again treated as the first.
        if (lastConnectTime <= 0) {
            this.lastConnectTime = connectTime;
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "accumulateFrequencyCount first set connect time -- time :" + connectTime);
            }
            return;
        }

        // Example with times 10000, 40000, 70000, 100000 and 130000: the first is only stored, and
        // each of the next four falls within 120000 ms, raising the count to 4. That exceeds the
        // default threshold of 3. A gap over 120000, or a non-positive time, sets the count back
        // to 0. lastConnectTime moves forward in both cases.
        if (connectTime <= 0L ||
                connectTime - this.lastConnectTime > FREQUENCY_WINDOW) {
            frequencyCount.compareAndSet(frequencyCount.get(), 0);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "accumulateFrequencyCount more than 2 min count :" + frequencyCount.get());
            }
        } else {
            frequencyCount.incrementAndGet();
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "accumulateFrequencyCount less 2 min count :" + frequencyCount.get());
            }
        }
        this.lastConnectTime =  connectTime;
    }

    public boolean isOverFrequencyConnect() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "isOverFrequencyConnect >>>> " + frequencyCount.get());
        }
        return frequencyCount.get() > frequencyThreshold;
    }

    public boolean selectImmediatelyOrNot(){
        boolean result = true;

        if (ConnectGate.getInstance().isAllowed()){
            if (isOverFrequencyConnect()) {
                result = false;
            }
        }else{
            result = false;
        }

        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("selectImmediatelyOrNot() --> result: ", result, TAG);
        }
        return result;
    }

    @VisibleForTesting
    public void setFrequencyThreshold(int value) {
        frequencyThreshold = value;
    }

    private static class ConnectStrategySelectorHolder {
        private static ConnectStrategySelector instance = new ConnectStrategySelector();
    }

    public static ConnectStrategySelector getInstance() {
        return ConnectStrategySelectorHolder.instance;
    }
}
