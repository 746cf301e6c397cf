/*
 * Holds the rank value of a rank experiment, with the ids and expiry kept by ExperimentItem. parse
 * turns stored strategy JSON into one, and the int constructor builds the fallback ABConfig
 * returns when the experiment is off or unusable.
 */
package app.abtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank experiment.
 */
public class RankExperiment extends ExperimentItem {
    public static final String KEY_GROUP_ID = "experimentGroupId";
    public static final int DEFAULT_RANK = 1;
    public static final String KEY_DEFAULT_ITEM_ID = "defaultExpItemId";
    public static final String KEY_EXPERIMENT_PARAM = "experimentParam";
    public static final String KEY_RERANK = "rerank";
    public static final String KEY_TOP_RANK = "topRank";
    public final int rank;

    public RankExperiment(String experimentId, String groupId, long expireTime, int rank) {
        super(experimentId, groupId, expireTime);
        this.rank = rank;
    }

    public RankExperiment(int rank) {
        // The fallback's group id is the literal defaultExpItemId, not an empty string, with an
        // empty experiment id and Long.MAX_VALUE expiry.
        this("", KEY_DEFAULT_ITEM_ID, Long.MAX_VALUE, rank);
    }

    /**
     * The rank comes from experimentParam.rerank, so experimentParam {"rerank": 2} gives getRank()
     * 2; any missing or mistyped field at either level returns null.
     */
    public static final RankExperiment parse(JSONObject json) {
        try {
            String experimentId = json.getString(KEY_EXPERIMENT_ID);
            String groupId = json.getString(KEY_GROUP_ID);
            long expire = json.getLong(KEY_EXPIRE);
            JSONObject param = json.getJSONObject(KEY_EXPERIMENT_PARAM);
            int reRank = param.getInt(KEY_RERANK);
            return new RankExperiment(experimentId, groupId, expire, reRank);
        } catch (JSONException ignored) {
        }
        return null;
    }

    public int getRank() {
        return rank;
    }

}
