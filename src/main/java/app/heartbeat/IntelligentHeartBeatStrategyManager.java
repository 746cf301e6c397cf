/*
 * Picks one heartbeat interval strategy and forwards interval queries and network, step and
 * interval events to it. The strategy is picked when the singleton is built and again when
 * refreshConfig sees a newly loaded strategy. initConfig uses the A/B experiment settings while
 * experiments are on and not expired, and otherwise the cloud settings if they are opened. If
 * neither applies, no strategy is kept. The sign of the configured step picks the inverse or the
 * normal strategy, and second values are multiplied by 1000. getHeartBeatInterval returns -1
 * during deep sleep or when no strategy is set.
 */
package app.heartbeat;

import app.deepsleep.DeepSleepManager;
import app.log.McsLog;

import heartbeat4.HeartBeatConfigManager;

import heartbeat.HeartBeatIntervalInverseStrategyManager;
import heartbeat.HeartBeatIntervalStrategyManager;
import heartbeat.HeartBeatStrategy;

import heartbeat2.HeartBeatAbStrategyConfigManager;

public class IntelligentHeartBeatStrategyManager {
    private static final String TAG = "IntelligentHeartBeatStrategyManager";
    /**
     * Null when neither experiment nor cloud settings apply, so every method that forwards to it
     * checks for null first.
     */
    private HeartBeatStrategy mCurrentAwarenessStrategy;
    /**
     * Stays empty until applyExperimentConfig or a setter assigns it; the cloud path never touches
     * these two fields.
     */
    private String mCarrierName = "";
    private String mCarrierCode = "";

    public static IntelligentHeartBeatStrategyManager getInstance() {
        return IntelligentHeartBeatStrategyManager.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance, and so the first initConfig run, is created on the first
     * getInstance call, and the JVM makes that class initialization happen once.
     */
    private static class InstanceHolder {
        private static IntelligentHeartBeatStrategyManager instance = new IntelligentHeartBeatStrategyManager();
    }

    private IntelligentHeartBeatStrategyManager() {
        initConfig();
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public String getCarrierCode() {
        return mCarrierCode;
    }

    /**
     * Synchronized like initConfig, so a query waits rather than reading a strategy that is being
     * swapped and reconfigured; -1 means no interval, both for deep sleep at the current time and
     * for a missing strategy.
     */
    public synchronized long getHeartBeatInterval(int heartBeatStep, boolean gps) {
        if (DeepSleepManager.getInstance().isDeepSleepStatus(System.currentTimeMillis())) {
            return -1;
        }
        long interval = -1;
        if (this.mCurrentAwarenessStrategy != null) {
            interval = mCurrentAwarenessStrategy.getNextHeartBeatTime(heartBeatStep, gps);
        }
        return interval;
    }

    /**
     * A no-op when no strategy is selected; the where code is passed through unchanged.
     */
    public void notifyIntervalChanged(int where) {
        if (this.mCurrentAwarenessStrategy != null) {
            this.mCurrentAwarenessStrategy.onIntervalChanged(where);
        }
    }

    public void notifyStepChanged(int where) {
        if (this.mCurrentAwarenessStrategy != null) {
            this.mCurrentAwarenessStrategy.onStepChanged(where);
        }
    }

    public synchronized void onNetworkChanged(int netType) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onNetChanged:" + netType);
        }

        if (this.mCurrentAwarenessStrategy != null) {
            this.mCurrentAwarenessStrategy.onNetWorkChanged(netType);
        }
    }

    /**
     * Experiment values are in seconds and become milliseconds, e.g. an increase interval of 30
     * gives 30000 and the normal strategy, while -30 gives -30000 and the inverse strategy. The
     * signed step itself is what setHeartBeatInterval receives.
     */
    private void applyExperimentConfig() {
        int heartBeatStep = HeartBeatAbStrategyConfigManager.getInstance().getIncreaseInterval() * 1000;

        if (heartBeatStep < 0) {
            mCurrentAwarenessStrategy = HeartBeatIntervalInverseStrategyManager.getInstance();
        } else if (heartBeatStep >= 0) {
            mCurrentAwarenessStrategy = HeartBeatIntervalStrategyManager.getInstance();
        }

        mCurrentAwarenessStrategy.setHeartBeatIntervalMax(HeartBeatAbStrategyConfigManager.getInstance().getMaxInterval() * 1000);

        mCurrentAwarenessStrategy.setHeartBeatInterval(heartBeatStep);

        mCurrentAwarenessStrategy.setHeartBeatIntervalMin(HeartBeatAbStrategyConfigManager.getInstance().getMinInterval() * 1000);

        mCurrentAwarenessStrategy.updateIntelligentSwitchStatus(HeartBeatAbStrategyConfigManager.getInstance().isIntelligentSwitch());

        // Off-screen mode is on only when the experiment value is exactly 1.
        mCurrentAwarenessStrategy.updateOffScreenIntelligent(HeartBeatAbStrategyConfigManager.getInstance().getIntelligentOffscreen() == 1);

        // The carrier fields are reused here to carry the experiment group ID and strategy ID.
        mCarrierName = HeartBeatAbStrategyConfigManager.getInstance().getStrategyGroupId();
        mCarrierCode = HeartBeatAbStrategyConfigManager.getInstance().getStrategyId();

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() not expired :heartBeatStep " + heartBeatStep
                    + " lastInterval:" + HeartBeatAbStrategyConfigManager.getInstance().getMaxInterval()
                    + " initialHeartBeatInterval:" + HeartBeatAbStrategyConfigManager.getInstance().getMinInterval());
        }
    }

    /**
     * The cloud init interval becomes the minimum and the last interval the maximum, both in
     * milliseconds. The carrier fields keep whatever the experiment path or the setters last
     * stored.
     */
    private void applyCloudConfig() {
        int heartBeatStep = HeartBeatConfigManager.getInstance().getIntelligentHeartBeatStep() * 1000;

        if (heartBeatStep < 0) {
            mCurrentAwarenessStrategy = HeartBeatIntervalInverseStrategyManager.getInstance();
        } else {
            mCurrentAwarenessStrategy = HeartBeatIntervalStrategyManager.getInstance();
        }

        mCurrentAwarenessStrategy.setHeartBeatIntervalMin(HeartBeatConfigManager.getInstance().getInitHeartBeatInterval() * 1000);

        mCurrentAwarenessStrategy.setHeartBeatIntervalMax(HeartBeatConfigManager.getInstance().getLastHeartBeatInterval() * 1000);

        mCurrentAwarenessStrategy.setHeartBeatInterval(heartBeatStep);

        mCurrentAwarenessStrategy.updateOffScreenIntelligent(HeartBeatConfigManager.getInstance().isOffScreenCloudConfigOpened());

        mCurrentAwarenessStrategy.updateIntelligentSwitchStatus(HeartBeatConfigManager.getInstance().isCloudConfigOpened());

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() use cloud config ---- 4 : heartBeatStep " + heartBeatStep
                    + " lastInterval:" + HeartBeatConfigManager.getInstance().getLastHeartBeatInterval()
                    + " initialHeartBeatInterval:" + HeartBeatConfigManager.getInstance().getInitHeartBeatInterval());
        }
    }

    private synchronized void initConfig() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() will set intelligent heartbeat config settings");
        }
        if (HeartBeatConfigManager.getInstance().isUseExperiment()) {
            long experimentExpire = HeartBeatAbStrategyConfigManager.getInstance().getExperimentExpire();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() will config experiment settings and expire time is :" + experimentExpire);
            }
            // The expiry is compared with epoch milliseconds and is inclusive, so a time equal to
            // the expiry still uses the experiment settings.
            if (System.currentTimeMillis() <= experimentExpire) {
                applyExperimentConfig();
            } else {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() will config cloudconfig due to ab experiment has expired ");
                }
                applyCloudConfig();
            }
        } else if (HeartBeatConfigManager.getInstance().isCloudConfigOpened()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "produceIntelligentHeartbeat() will config cloudconfig due to experiment has closed. ");
            }
            applyCloudConfig();
        } else {
            // With no strategy, interval queries return -1 and forwarded events are dropped; the
            // carrier fields are left as they were.
            mCurrentAwarenessStrategy = null;
        }
    }

    public void setCarrierName(String carrierName) {
        mCarrierName = carrierName;
    }

    public void setCarrierCode(String carrierCode) {
        mCarrierCode = carrierCode;
    }

    /**
     * Rebuilds only when the experiment manager flags a new strategy, then clears the flag so
     * later calls do nothing until the next load.
     */
    public void refreshConfig() {
        if (HeartBeatAbStrategyConfigManager.getInstance().isNewStrategyLoaded()) {
            initConfig();
            HeartBeatAbStrategyConfigManager.getInstance().setNewStrategyLoaded(false);
        }
    }
}
