/*
 * Keeps a group's notification records in a set sorted by compareRecordOrder: records outside the
 * aggregate alerting section come first, newest creation time first with ties broken by key, and
 * aggregate records come last. Static helpers build a group key from package and group name,
 * decide which records are aggregate, and read the hidden Notification creation time through a
 * reflected field. That field is looked up once under a lock and cached in static volatile fields.
 * NotificationRecord.fromNotification uses getCreationTime, and the entry comparator routes
 * through compareRecords, so the set's order, its duplicate rule and its first and last queries
 * all rest on compareRecordOrder.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.service.notification.StatusBarNotification;

import app.log.McsLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class NotificationGroup {
    public static final String tag = "NotificationGroup";
    public static final String aggregateSectionKey = "Aggregate_AlertingSection";
    /**
     * Guards the one-time reflective lookup in getCreationTimeField.
     */
    public static final Object lock = new Object();
    public String groupKey;
    /**
     * The comparator decides identity here: two records with the same aggregate status, creation
     * time and key compare as 0, so the second one is not added.
     */
    public final TreeSet<NotificationRecord> notifications = new TreeSet<>(new NotificationEntryComparator(0));
    /**
     * Holds the field once it is found; together with the failure flag, it lets later calls skip
     * both the lock and the reflection.
     */
    public static volatile Field creationTimeField = null;
    public static volatile boolean creationTimeFieldFailed = false;

    public NotificationGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    public static int compareRecords(NotificationRecord r1, NotificationRecord r2) {
        return compareRecordOrder(r1, r2);
    }

    // Reads the hidden Notification.creationTime field, falling back to the post time.
    @SuppressLint("SoonBlockedPrivateApi")
    public static long getCreationTime(StatusBarNotification statusBarNotification) {
        // A null notification gives 0, and a notification with no Notification object gives its
        // post time.
        if (statusBarNotification != null && statusBarNotification.getNotification() != null) {
            Field field = getCreationTimeField();
            if (field == null) {
                return statusBarNotification.getPostTime();
            }
            try {
                // A stored value of 0 or less counts as unset, so the post time is used instead.
                long creationTime = (Long) field.get(statusBarNotification.getNotification());
                return creationTime > 0 ? creationTime : statusBarNotification.getPostTime();
            } catch (IllegalAccessException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(tag, "getCreationTime access failed, use postTime instead: " + e.getMessage());
                }
                return statusBarNotification.getPostTime();
            }
        }
        return statusBarNotification != null ? statusBarNotification.getPostTime() : 0L;
    }

    public static String buildGroupKey(NotificationRecord record) {
        if (record == null) {
            return "";
        }
        String pkg = record.packageName != null ? record.packageName : "";
        String userGroup = record.groupKey;
        // For example, package "com.a" with group "chat" gives "com.a|chat". A null or empty
        // group, or one that contains the section name, gives "com.a|Aggregate_AlertingSection". A
        // null package becomes "".
        return userGroup != null && !userGroup.isEmpty() && !userGroup.contains("Aggregate_AlertingSection") ? pkg + "|" + userGroup : pkg + "|Aggregate_AlertingSection";
    }

    // Looks the field up once; a failed lookup is remembered and not retried.
    @SuppressLint("SoonBlockedPrivateApi")
    public static Field getCreationTimeField() {
        if (creationTimeField != null) {
            return creationTimeField;
        }
        if (creationTimeFieldFailed) {
            return null;
        }
        // The flags are checked again inside the lock because another thread may have finished the
        // lookup while this one was waiting.
        synchronized (lock) {
            if (creationTimeField != null) {
                return creationTimeField;
            }
            if (creationTimeFieldFailed) {
                return null;
            }
            try {
                Class<?> notificationClass = Class.forName("android.app.Notification");
                Field field = notificationClass.getDeclaredField("creationTime");
                field.setAccessible(true);
                creationTimeField = field;
                return field;
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // The failure is recorded so that later calls return null at once instead of
                // repeating the reflection.
                creationTimeFieldFailed = true;
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(tag, "initCreationTimeField failed: " + e.getMessage());
                }
                return null;
            }
        }
    }

    public static boolean isAggregateSection(NotificationRecord record) {
        if (record == null) {
            return false;
        }
        String userGroup = record.groupKey;
        return userGroup != null && userGroup.contains("Aggregate_AlertingSection");
    }

    // Aggregate records sort last; otherwise newest creation time first, then by key.
    public static int compareRecordOrder(NotificationRecord r1, NotificationRecord r2) {
        boolean a1 = isAggregateSection(r1);
        boolean a2 = isAggregateSection(r2);
        if (a1 && !a2) return 1;
        if (!a1 && a2) return -1;
        // The arguments are swapped so that newer records sort first: with r1 at 100 and r2 at
        // 200, Long.compare(200, 100) is 1, so r2 comes before r1.
        int cmp = Long.compare(r2.creationTime, r1.creationTime);
        // Equal times fall back to key order, which keeps distinct records apart in the TreeSet.
        return cmp != 0 ? cmp : r1.key.compareTo(r2.key);
    }

    public static boolean matchesKey(String key, NotificationRecord record) {
        return key.equals(record.key);
    }

    public void addRecord(NotificationRecord record) {
        if (record != null) {
            notifications.add(record);
        }
    }

    public NotificationRecord getFirstRecord() {
        return notifications.isEmpty() ? null : notifications.first();
    }

    /**
     * Walks the set in order and returns the creation time of the first non-aggregate record,
     * which by the ordering is the largest one; it returns 0 when the set is empty or holds only
     * aggregate records.
     */
    public long getEarliestNonAggregateTime() {

        for (NotificationRecord record : notifications) {
            if (!isAggregateSection(record)) {
                return record.creationTime;
            }
        }

        return 0;
    }

    public NotificationRecord getLastRecord() {
        // Gives an aggregate record when there is one, otherwise the oldest record.
        return notifications.isEmpty() ? null : notifications.last();
    }

    public List<NotificationRecord> toList() {
        return new ArrayList<>(notifications);
    }

    public boolean isEmpty() {
        return notifications.isEmpty();
    }

    /**
     * Returns the live set, so callers see later changes and can affect the group through it.
     */
    public Iterable<NotificationRecord> records() {
        return notifications;
    }

    public NotificationRecord pollLastRecord() {
        if (notifications.isEmpty()) {
            return null;
        }
        NotificationRecord last = notifications.last();
        notifications.remove(last);
        return last;
    }

    public boolean removeByKey(String key) {
        // Returns true when at least one record with this key was removed.
        return notifications.removeIf(record -> matchesKey(key, record));
    }

    public int size() {
        return notifications.size();
    }
}
