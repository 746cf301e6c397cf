/*
 * Holds the screen-on message time gap for an experiment, with the ids and expiry kept by
 * ExperimentItem. parse builds one from stored strategy JSON, and the int constructor makes the
 * fallback with empty ids and Long.MAX_VALUE expiry that ABConfig uses when no experiment applies.
 */
package app.abtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen on time gap experiment.
 */
public class ScreenOnTimeGapExperiment extends ExperimentItem {
    public static final String KEY_GROUP_ID = "experimentGroupId";
    public static final String KEY_DEFAULT_ITEM_ID = "defaultScreenOnTimeGapExpItemId";
    public static final String KEY_EXPERIMENT_PARAM = "experimentParam";
    public static final String KEY_SCREEN_ON_TIME_GAP = "screenOnMessageTimeGap";
    public int screenOnTimeGap;

    public ScreenOnTimeGapExperiment(String experimentId, String groupId, long expireTime, int screenOnTimeGap) {
        super(experimentId, groupId, expireTime);
        this.screenOnTimeGap = screenOnTimeGap;
    }

    public ScreenOnTimeGapExperiment(int screenOnTimeGap) {
        this("", "", Long.MAX_VALUE, screenOnTimeGap);
    }

    /**
     * Requires KEY_EXPERIMENT_ID, experimentGroupId, KEY_EXPIRE and
     * experimentParam.screenOnMessageTimeGap; a missing or mistyped one returns null. Example:
     * experimentParam {"screenOnMessageTimeGap": 10} gives getScreenOnTimeGap() 10.
     */
    public static final ScreenOnTimeGapExperiment parse(JSONObject json) {
        try {
            String experimentId = json.getString(KEY_EXPERIMENT_ID);
            String groupId = json.getString(KEY_GROUP_ID);
            long expire = json.getLong(KEY_EXPIRE);
            JSONObject param = json.getJSONObject(KEY_EXPERIMENT_PARAM);
            int topTimeGap = param.getInt(KEY_SCREEN_ON_TIME_GAP);
            return new ScreenOnTimeGapExperiment(experimentId, groupId, expire, topTimeGap);
        } catch (JSONException ignored) {
        }
        return null;
    }

    public int getScreenOnTimeGap() {
        return screenOnTimeGap;
    }
}
