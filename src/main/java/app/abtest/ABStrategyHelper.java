/*
 * Takes a server experiment payload and routes each entry by its experimentType. Heartbeat entries
 * are applied at once through HeartBeatStrategyParser, while rank and time-gap entries are saved
 * as raw JSON in ABConfig to be parsed when read. parseExperiments walks the experiments array and
 * hands every entry to dispatchExperiment.
 */
package app.abtest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.McsLog;

/**
 * AB strategy helper.
 */
public class ABStrategyHelper {
    public static final String TAG = "CommandMessageABStrategyProcessorHelper";

    //解析服务器下发的实验数据,按实验类型分发
    public static void parseExperiments(JSONObject jsonObj) {
        // A null payload is ignored without logging.
        if (jsonObj == null) {
            return;
        }
        try {
            //获取内容
            JSONArray experiments = jsonObj.getJSONArray("experiments");

            for (int i = 0; i < experiments.length(); ++i) {
                JSONObject experiment = experiments.getJSONObject(i);
                if (experiment == null) {
                    continue;
                }
                // -1 matches no case in dispatchExperiment, so an entry with a missing or
                // non-integer experimentType is logged and dropped while the loop moves on to the
                // next entry.
                int type = -1;
                try {
                    type = experiment.getInt("experimentType");
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Error in parse content :" + e.toString());
                    }
                }
                dispatchExperiment(type, experiment);
            }
        } catch (JSONException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parse ab data fail:" + e);
            }
        }
    }

    /**
     * 按实验类型处理或保存实验数据
     */
    public static final void dispatchExperiment(int type, JSONObject data) {
        // Each entry is passed on unchanged, type field included, and unknown types are dropped
        // without logging. Only HEART_BEAT takes effect immediately; the others take effect on the
        // next ABConfig read.
        switch (type) {
            case ExperimentTypes.ExperimentType.HEART_BEAT:
                HeartBeatStrategyParser.HeartBeatStrategyHolder.INSTANCE.parse(data);
                break;
            case ExperimentTypes.ExperimentType.RANK:
                ABConfig.getInstance().saveRankStrategy(data);
                break;
            case ExperimentTypes.ExperimentType.TOP_TIME_GAP:
                ABConfig.getInstance().saveTimeGapStrategy(ExperimentTypes.ExperimentType.TOP_TIME_GAP, data);
                break;
            case ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP:
                ABConfig.getInstance().saveTimeGapStrategy(ExperimentTypes.ExperimentType.CIRCULAR_TIME_GAP, data);
                break;
            case ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP:
                ABConfig.getInstance().saveTimeGapStrategy(ExperimentTypes.ExperimentType.SCREEN_ON_TIME_GAP, data);
                break;
            default:
                break;
        }
    }

}
