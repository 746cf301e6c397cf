/*
 * Holds the circular top-message time gap for an experiment, alongside the experiment id, group id
 * and expiry kept by ExperimentItem. parse builds one from stored strategy JSON, while the int
 * constructor gives a fallback with empty ids and Long.MAX_VALUE expiry; ABConfig chooses between
 * them.
 */
package app.abtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Circular top time gap experiment.
 */
public class CircularTimeGapExperiment extends ExperimentItem {
    public static final String KEY_GROUP_ID = "experimentGroupId";
    public static final String KEY_DEFAULT_ITEM_ID = "defaultCircularTimeGapExpItemId";
    public static final String KEY_EXPERIMENT_PARAM = "experimentParam";
    public static final String KEY_CIRCULAR_TOP_TIME_GAP = "circularTopMessageTimeGap";
    public int circularTimeGap;

    public CircularTimeGapExperiment(String experimentId, String groupId, long expireTime, int topTimeGap) {
        super(experimentId, groupId, expireTime);
        this.circularTimeGap = topTimeGap;
    }

    public CircularTimeGapExperiment(int topTimeGap) {
        this("", "", Long.MAX_VALUE, topTimeGap);
    }

    /**
     * Needs KEY_EXPERIMENT_ID, experimentGroupId, KEY_EXPIRE and
     * experimentParam.circularTopMessageTimeGap; any missing or mistyped field returns null
     * instead of throwing. Example: experimentParam {"circularTopMessageTimeGap": 30} gives
     * getCircularTimeGap() 30.
     */
    public static final CircularTimeGapExperiment parse(JSONObject json) {
        try {
            String experimentId = json.getString(KEY_EXPERIMENT_ID);
            String groupId = json.getString(KEY_GROUP_ID);
            long expire = json.getLong(KEY_EXPIRE);
            JSONObject param = json.getJSONObject(KEY_EXPERIMENT_PARAM);
            int topTimeGap = param.getInt(KEY_CIRCULAR_TOP_TIME_GAP);
            return new CircularTimeGapExperiment(experimentId, groupId, expire, topTimeGap);
        } catch (JSONException ignored) {
        }
        return null;
    }

    public int getCircularTimeGap() {
        return circularTimeGap;
    }
}
