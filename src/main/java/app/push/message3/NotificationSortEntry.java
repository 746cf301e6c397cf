/*
 * Holds the identifying fields of one posted notification (app package, optional mini-program
 * package, notify id, post time, global id) and sorts instances by post time.
 */
package app.push.message3;

import android.text.TextUtils;

public class NotificationSortEntry implements Comparable<NotificationSortEntry> {

    public String appPackage;
    public String miniProgramPkg;
    public int notifyId = 0;
    public long postTime;
    public String globalId;

    public NotificationSortEntry(){};

    /**
     * miniProgramPkg is stored only when non-empty; null or "" leaves it null. The other four
     * fields are set the same way in both branches.
     */
    public NotificationSortEntry(String appPackage, int notifyId, long postTime, String globalId,String miniProgramPkg) {
        if(TextUtils.isEmpty(miniProgramPkg)) {
            this.appPackage = appPackage;
            this.notifyId = notifyId;
            this.postTime = postTime;
            this.globalId = globalId;
        }else{
            this.miniProgramPkg = miniProgramPkg;
            this.appPackage = appPackage;
            this.postTime = postTime;
            this.globalId = globalId;
            this.notifyId = notifyId;
        }

    }

    public String sortKey;


    public String getAppPackage() {
        return appPackage;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getMiniProgramPkg() {
        return miniProgramPkg;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setMiniProgramPkg(String miniProgramPkg) {
        this.miniProgramPkg = miniProgramPkg;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    @Override
    public int compareTo(NotificationSortEntry o) {
        // Ascending by postTime: entries at 200 and 100 sort as 100, 200. Equal times compare as
        // 0, so a stable sort keeps their input order. Comparing directly avoids the overflow that
        // casting a long difference to int could give.
        return o.getPostTime() < postTime ? 1 : o.getPostTime() == postTime ? 0 : -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SptNotificationMessageSort{ ,appPackage=").append(appPackage)
                .append(" ,globalID=").append(globalId)
                .append(" ,notifyID=").append(notifyId)
                .append(" ,postTime=").append(postTime)
                .append(" ,miniProgramPkg =").append(miniProgramPkg)
                .append('}');
        return sb.toString();
    }
}
