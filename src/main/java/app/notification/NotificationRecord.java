/*
 * Holds a snapshot of a status bar notification: its key, package, group, post and creation times
 * and group flag, plus a description that serves as its string form. fromNotification builds one
 * from a StatusBarNotification and takes the creation time from NotificationGroup.getCreationTime,
 * which is the value NotificationGroup sorts records by.
 */
package app.notification;

import android.service.notification.StatusBarNotification;

public class NotificationRecord {
    public final String key;
    public final String packageName;
    public final String groupKey;
    public final boolean isGroup;
    public final long postTime;
    public final long creationTime;
    public String description;

    public NotificationRecord(String key, String packageName, String groupKey, long postTime, long creationTime, boolean isGroup) {
        this.key = key;
        this.packageName = packageName;
        this.groupKey = groupKey;
        this.postTime = postTime;
        this.creationTime = creationTime;
        this.isGroup = isGroup;
    }

    public static NotificationRecord fromNotification(StatusBarNotification sbn) {

        if (sbn == null) {
            return null;
        }
        String key = sbn.getKey();
        // A missing package name becomes "" so that group keys built from it stay non-null.
        String packageName = sbn.getPackageName() != null ? sbn.getPackageName() : "";
        // The group is null when the notification carries no Notification object.
        String groupKey = sbn.getNotification() != null ? sbn.getNotification().getGroup() : null;
        long postTime = sbn.getPostTime();
        // This is the post time whenever the creation time cannot be read or is not positive.
        long creationTime = NotificationGroup.getCreationTime(sbn);
        boolean isGroup = sbn.isGroup();

        NotificationRecord record = new NotificationRecord(key, packageName, groupKey, postTime, creationTime, isGroup);
        record.description = sbn.toString();
        return record;
    }

    @Override
    public String toString() {
        // Records made directly with the constructor have a null description, so this returns null
        // for them.
        return description;
    }
}
