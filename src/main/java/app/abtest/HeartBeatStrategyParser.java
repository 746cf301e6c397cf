/*
 * Applies a server heartbeat experiment to HeartBeatAbStrategyConfigManager, then asks it to
 * initialize. Expired entries change nothing. Otherwise id, group and expiry are saved, then the
 * intelligent switches, and the interval settings are saved only when the step direction agrees
 * with the interval order.
 */
package app.abtest;

import org.json.JSONObject;

import app.log.McsLog;
import heartbeat2.HeartBeatAbStrategyConfigManager;

/**
 * Heartbeat strategy parser.
 */
public class HeartBeatStrategyParser implements StrategyParser {

    public static final String TAG = "HeartBeatABStrategyParser";

    public HeartBeatStrategyParser() {
    }

    public static HeartBeatStrategyParser getInstance() {
        return HeartBeatStrategyHolder.INSTANCE;
    }

    @Override
    public void parse(JSONObject data) {
        String id = data.optString("experimentId", "");
        String groupId = data.optString("experimentGroupId", "");
        //判断实验是否已过期
        long expire = data.optLong("expire", -1);
        // A missing expire (-1), zero or past value returns before anything is saved, and
        // initialize is not called.
        if (expire <= 0 || expire <= System.currentTimeMillis()) {
            return;
        }
        //保存该实验id
        HeartBeatAbStrategyConfigManager.getInstance().setStrategyId(id);
        HeartBeatAbStrategyConfigManager.getInstance().setStrategyGroupId(groupId);
        HeartBeatAbStrategyConfigManager.getInstance().setExperimentExpire(expire);
        try {
            // experimentParam is read back as text and parsed again. If the key is absent, the
            // empty text fails to parse, the catch logs it, and only id, group and expiry stay
            // saved.
            JSONObject jsonData = new JSONObject(data.optString("experimentParam"));
            int step = jsonData.optInt("intelligentHeartBeatStep", -10);
            int hasIntelligentHeartbeatOpened = jsonData.optInt("hasIntelligentHeartBeatOpened", 1);
            // Both switches are written before the direction check, so they remain set even when
            // the interval values are rejected.
            HeartBeatAbStrategyConfigManager.getInstance().setIntelligentSwitch(hasIntelligentHeartbeatOpened);

            int offScreenHasIntelligentHeartbeatOpened = jsonData.optInt("offScreenHasIntelligentHeartBeatOpened", 1);
            HeartBeatAbStrategyConfigManager.getInstance().setIntelligentOffscreen(offScreenHasIntelligentHeartbeatOpened);
            int initialInterval = jsonData.optInt("initHeartBeatInterval", 300);
            int finalInterval = jsonData.optInt("lastHeartBeatInterval", 150);
            // 步长方向须与初始/最终间隔的大小关系一致,否则不应用该策略
            if (step > 0) {
                if (finalInterval <= initialInterval) {
                    return;
                }
            } else if (step < 0) {
                if (initialInterval <= finalInterval) {
                    return;
                }
            } else {
                return;
            }
            // finalInterval goes to setMaxInterval and initialInterval to setMinInterval whatever
            // the step sign; with the defaults that is max 150 and min 300.
            HeartBeatAbStrategyConfigManager.getInstance().setMaxInterval(finalInterval);
            HeartBeatAbStrategyConfigManager.getInstance().setMinInterval(initialInterval);
            int stableHeartBeatTime = jsonData.optInt("heartBeatSuccessTime", 2);
            HeartBeatAbStrategyConfigManager.getInstance().setStableStatusCount(stableHeartBeatTime);
            HeartBeatAbStrategyConfigManager.getInstance().setIncreaseInterval(step);
            //实验的设置完成
            HeartBeatAbStrategyConfigManager.getInstance().setNewStrategyLoaded(true);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "abStrategyParser() exception happened :" + e.toString());
            }
        }
        // Reached after success or after a caught exception, but not after the early returns
        // above.
        HeartBeatAbStrategyConfigManager.getInstance().initialize();
    }

    /**
     * Holder whose INSTANCE is built when the class is first used; getInstance and
     * ABStrategyHelper share it.
     */
    public static class HeartBeatStrategyHolder {
        public static HeartBeatStrategyParser INSTANCE = new HeartBeatStrategyParser();
    }
}
