/*
 * Holds the tunable heartbeat settings shared by both interval strategies and writes each setter's
 * value into one IntelligentHeartBeatConfig while holding a common lock. Non-positive inputs, and
 * for the step an out-of-range one, are replaced by fixed defaults before they are stored. The
 * subclasses read this config when they compute the next interval.
 */
package heartbeat;

import app.log.McsLog;
import app.notification.LogHelper;
import heartbeat.config.IntelligentHeartBeatConfig;

public abstract class BaseHeartBeatStrategy implements HeartBeatStrategy {
    public static final String connectTag = "Connect_" + BaseHeartBeatStrategy.class.getSimpleName();
    /**
     * Monitor taken by every setter here around its single config write.
     */
    public final Object lock = new Object();
    /**
     * Built from the constructor argument; the two subclasses pass -10 and 45000.
     */
    public final IntelligentHeartBeatConfig config;

    public BaseHeartBeatStrategy(int value) {
        config = new IntelligentHeartBeatConfig(value);
    }

    @Override
    public void updateOffScreenIntelligent(boolean offScreenIntelligent) {
        if (McsLog.isLogEnabled())
            LogHelper.logFlag("updateOffScreenHeartBeatIntelligent -- offScreenIntelligent: ", offScreenIntelligent, connectTag);

        synchronized (lock) {
            config.setOffScreenHasIntelligentHeartBeatOpened(offScreenIntelligent);
        }
    }

    @Override
    public void updateIntelligentSwitchStatus(boolean intelligentSwitch) {
        if (McsLog.isLogEnabled())
            LogHelper.logFlag("updateIntelligentSwitchStatus -- intelligentSwitch: ", intelligentSwitch, connectTag);

        synchronized (lock) {
            config.setHasIntelligentHeartBeatOpened(intelligentSwitch);
        }
    }

    /*
     * 配置值 <= 0 时使用默认值
     */
    @Override
    public void setHeartBeatIntervalMax(int heartbeatInterval) {

        // Zero or negative becomes 300000 (5*60*1000). The stored lastHeartBeatInterval is the
        // ceiling for the forward strategy and the floor for the inverse strategy.
        if (heartbeatInterval <= 0) {
            heartbeatInterval = 5 * 60 * 1000;
        }

        synchronized (lock) {
            config.setLastHeartBeatInterval(heartbeatInterval);
        }
    }

    @Override
    public void setHeartBeatInterval(int heartbeatInterval) {
        // Sign is dropped first, then 0 or anything above 300000 falls back to 45000. For example,
        // -60000 becomes 60000, and 400000 becomes 45000.
        int valueTemp = Math.abs(heartbeatInterval);
        if (valueTemp == 0 || valueTemp > 5 * 60 * 1000) {
            valueTemp = 45 * 1000;
        }
        synchronized (lock) {
            config.setIntelligentHeartBeatStep(valueTemp);
        }
    }

    @Override
    public void setHeartBeatIntervalMin(int heartbeatInterval) {
        // Default is 150000 (2*60*1000 + 30*1000). Both strategies use initHeartBeatInterval as
        // their starting interval.
        if (heartbeatInterval <= 0) {
            heartbeatInterval = 2 * 60 * 1000 + 30 * 1000;
        }
        synchronized (lock) {
            config.setInitHeartBeatInterval(heartbeatInterval);
        }
    }

    @Override
    public void setSuccessThreshold(int count) {
        // Number of counted successes the forward strategy waits for before adding another step.
        if (count <= 0)
            count = 3;

        synchronized (lock) {
            config.setHeartBeatStableStatusSuccessCount(count);
        }
    }
}
