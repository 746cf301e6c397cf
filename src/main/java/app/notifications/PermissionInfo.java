/*
 * Holds four package-list strings, for notification and channel permissions and their recommended
 * counterparts, set once in the constructor and only read afterwards.
 */
package app.notifications;

public class PermissionInfo {
    public final String notificationPkgList;
    public final String recommendNotificationPkgList;
    public final String channelPkgList;
    public final String recommendChannelPkgList;

    /**
     * No null or format checks are made; each string is kept exactly as passed.
     */
    public PermissionInfo(String notificationPkgList, String recommendNotificationPkgList, String channelPkgList, String recommendChannelPkgList) {
        this.notificationPkgList = notificationPkgList;
        this.recommendNotificationPkgList = recommendNotificationPkgList;
        this.channelPkgList = channelPkgList;
        this.recommendChannelPkgList = recommendChannelPkgList;
    }

    public String getRecommendChannelPkgList() {
        return recommendChannelPkgList;
    }

    public String getNotificationPkgList() {
        return notificationPkgList;
    }

    public String getChannelPkgList() {
        return channelPkgList;
    }

    public String getRecommendNotificationPkgList() {
        return recommendNotificationPkgList;
    }

    @Override
    public String toString() {
        // Only the two notification lists are printed; the channel lists never appear in this
        // string.
        return "PermissionInfo{" +
                "notificationPkgList='" + notificationPkgList + '\'' +
                ", recommendNotificationPkgList='" + recommendNotificationPkgList + '\'' +
                '}';
    }
}
