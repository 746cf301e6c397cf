/*
 * Holds the top-message rank value that ABConfig.getTopRank builds from ConfigManager's topRank
 * setting; no JSON is parsed for it.
 */
package app.abtest;

/**
 * Top rank experiment.
 */
public class TopRankExperiment extends ExperimentItem {
    public static final int DEFAULT_RANK = 1;
    public static final String KEY_DEFAULT_EXP_ITEM_ID = "defaultExpItemId";
    public final int topRank;


    public TopRankExperiment(String experimentId, String groupId, long expireTime, int topRank) {
        super(experimentId, groupId, expireTime);
        this.topRank = topRank;
    }

    /**
     * The group id is the literal defaultExpItemId and expiry is Long.MAX_VALUE, so the item never
     * expires.
     */
    public TopRankExperiment(int topRank) {
        this("", KEY_DEFAULT_EXP_ITEM_ID, Long.MAX_VALUE, topRank);
    }

    public int getTopRank() {
        return topRank;
    }

}
