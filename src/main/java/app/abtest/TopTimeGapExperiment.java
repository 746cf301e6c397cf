/*
 * Holds the top-message time gap for an experiment, with the ids and expiry kept by
 * ExperimentItem. parse reads it from stored strategy JSON, and the int constructor makes a
 * fallback with empty ids and Long.MAX_VALUE expiry for ABConfig to return when no experiment
 * applies.
 */
package app.abtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top time gap experiment.
 */
public class TopTimeGapExperiment extends ExperimentItem {
    public static final String KEY_GROUP_ID = "experimentGroupId";
    public static final String KEY_DEFAULT_TIME_GAP_ITEM_ID = "defaultTimeGapExpItemId";
    public static final String KEY_EXPERIMENT_PARAM = "experimentParam";
    public static final String KEY_TOP_MESSAGE_TIME_GAP = "topMessageTimeGap";
    public int topTimeGap;

    public TopTimeGapExperiment(String experimentId, String groupId, long expireTime, int topTimeGap) {
        super(experimentId, groupId, expireTime);
        this.topTimeGap = topTimeGap;
    }

    public TopTimeGapExperiment(int topTimeGap) {
        this("", "", Long.MAX_VALUE, topTimeGap);
    }

    /**
     * All of KEY_EXPERIMENT_ID, experimentGroupId, KEY_EXPIRE and
     * experimentParam.topMessageTimeGap must be present, else null is returned. Example:
     * experimentParam {"topMessageTimeGap": 180} gives getTopTimeGap() 180.
     */
    public static final TopTimeGapExperiment parse(JSONObject json) {
        try {
            String experimentId = json.getString(KEY_EXPERIMENT_ID);
            String groupId = json.getString(KEY_GROUP_ID);
            long expire = json.getLong(KEY_EXPIRE);
            JSONObject param = json.getJSONObject(KEY_EXPERIMENT_PARAM);
            int topTimeGap = param.getInt(KEY_TOP_MESSAGE_TIME_GAP);
            return new TopTimeGapExperiment(experimentId, groupId, expire, topTimeGap);
        } catch (JSONException ignored) {
        }
        return null;
    }

    public int getTopTimeGap() {
        return topTimeGap;
    }

}
