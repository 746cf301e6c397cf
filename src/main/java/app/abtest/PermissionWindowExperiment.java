/*
 * Carries the permission window style number chosen by ABConfig.getPermissionWindowStyle, along
 * with the ExperimentItem id, group and expiry fields.
 */
package app.abtest;

/**
 * Permission window experiment.
 */
public class PermissionWindowExperiment extends ExperimentItem {
    public int style;

    public PermissionWindowExperiment(String experimentId, String groupId, long expireTime, int style) {
        super(experimentId, groupId, expireTime);
        this.style = style;
    }

    /**
     * Fallback form with empty ids and Long.MAX_VALUE expiry, so it never reads as expired.
     */
    public PermissionWindowExperiment(int style) {
        this("", "", Long.MAX_VALUE, style);
    }

    public int getStyle() {
        return style;
    }

}
