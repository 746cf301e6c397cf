/*
 * Base value for experiment results: an experiment id, a group id and an absolute expiry, all
 * fixed at construction.
 */
package app.abtest;

/**
 * Experiment item.
 */
public class ExperimentItem {
    public static final String KEY_EXPERIMENT_ID = "experimentId";
    public static final String KEY_EXPIRE = "expire";
    public final String experimentId;
    public final String groupId;
    public final long expireTime;

    public ExperimentItem(String experimentId, String groupId, long expireTime) {
        this.experimentId = experimentId;
        this.groupId = groupId;
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getExperimentId() {
        return experimentId;
    }

    /**
     * Expiry is in epoch milliseconds. The test is strictly less-than, so an item whose expireTime
     * equals the current time is still live, and Long.MAX_VALUE never expires.
     */
    public boolean isExpired() {
        return expireTime < System.currentTimeMillis();
    }

}
