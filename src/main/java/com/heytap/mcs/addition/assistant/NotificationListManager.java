/*
 * Keeps an in-memory, size-capped list of notification records, grouped by group key and ordered
 * newest first by each group's earliest non-aggregate time. Add and remove requests are
 * deduplicated by notification key plus creation time, queued on a background executor, and
 * applied in one batch about one second after the last request, or when the screen turns back on;
 * while the screen is off they are only buffered. updateNotificationList rebuilds the whole list
 * from a snapshot. A read-write lock guards the groups, the key index and the queue, while
 * pendingLock and taskLock guard the delayed and versioned batch tasks. Once 400 operations are
 * queued, the list is handed to a RefreshCallback, or cleared when none is set.
 */
package com.heytap.mcs.addition.assistant;

import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import annotation.AsyncAnnotation;

import com.heytap.mcs.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.log.McsLog;

import app.notification.ExceptionLogHelper;
import app.notification.NotificationGroup;
import app.notification.NotificationRecord;

import scatter.ScatterConfigUtil;

/**
 * NotificationListManager - 通知列表管理器
 * <p>
 * 负责管理通知的增删改查、分组、排序和刷新控制
 * 主要功能:
 * - 通知的添加和移除
 * - 灭屏期间的刷新控制
 * - 清空和缓存管理
 * - 通知列表刷新
 */
public class NotificationListManager {
    private static final String TAG = "OplusNotificationListManager";
    public static final int SCREEN_ON = 0;
    /**
     * Starting value of screenStatus is -1, which is neither constant, so nothing is buffered and
     * no off-to-on transition fires until a real status arrives.
     */
    private static final int SCREEN_OFF = 1;

    /**
     * The cap counts records across all groups, not groups.
     */
    private static final int MAX_NOTIFICATIONS = 100;
    private static final int MAX_PENDING_OPERATIONS = 400;
    private static final long REFRESH_DELAY_MS = 1000; // 1秒延迟刷新

    private static volatile NotificationListManager instance;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Guarded by the write lock of lock; it is applied in queue order and then emptied by
     * processPendingNotifications.
     */
    private final List<NotificationOperationItem> pendingOperations = new ArrayList<>();
    /**
     * The ordering depends on each group's contents, so a group must be taken out before it is
     * changed and put back after, or the TreeSet can no longer find it.
     */
    private final TreeSet<NotificationGroup> groups;
    /**
     * Index from group key to the same instances held in groups; every insert and removal must
     * update both.
     */
    private final Map<String, NotificationGroup> groupsByKey = new HashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private Runnable delayedTask;

    // 任务版本控制，用于快速取消过期任务
    private final Object taskLock = new Object();
    /**
     * Raised by each scheduleProcessing call, so only the most recently scheduled batch task does
     * any work.
     */
    private volatile int taskVersion = 0;
    private volatile Runnable pendingTask = null;

    // 通知key缓存，用于防重复添加和移除
    private final ConcurrentHashMap<String, Boolean> addingKeys = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> removingKeys = new ConcurrentHashMap<>();


    private volatile boolean active = false;
    private volatile int screenStatus = -1;
    /**
     * Set when the queue hits its limit, and consumed on the next off-to-on screen transition.
     */
    private volatile boolean needsRefresh = false;
    private volatile RefreshCallback refreshCallback;

    private final Object pendingLock = new Object();
    /**
     * Read once at construction, so later changes to the scatter config are not seen by this
     * instance.
     */
    private final boolean appScatterSwitchEnabled;

    private NotificationListManager() {
        groups = new TreeSet<>(NotificationListManager::compare);
        appScatterSwitchEnabled = ScatterConfigUtil.isSwitchOn();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(
                    TAG,
                    "OplusNotificationListManager init mAppScatterSwitchEnabled:" + appScatterSwitchEnabled
            );
        }
    }

    /**
     * 获取单例实例
     */
    public static NotificationListManager getInstance() {
        // The volatile field together with the second check under INSTANCE_LOCK ensures only one
        // instance is built when threads race here.
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new NotificationListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新回调接口
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Walks the groups in sort order to the count-th one (1-based) and returns its earliest
     * non-aggregate time. It returns 0 when count is zero or negative, the list is empty, count
     * exceeds the group count, the group is empty or an exception occurs. Example: for groups with
     * times 300, 200 and 100, a count of 2 returns 200.
     */
    public long getCreationTimeByCount(int count) {
        if (count <= 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,
                        "getNotificationCreationTimeByCount: invalid count=" + count);
            }
            return 0;
        }

        lock.readLock().lock();
        try {
            if (groups.isEmpty()) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG,
                            "getNotificationCreationTimeByCount: list is empty");
                }
                return 0;
            }

            if (count > groups.size()) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG,
                            "getNotificationCreationTimeByCount: count=" + count + " exceeds total groups=" + groups.size());
                }
                return 0;
            }

            int groupCount = 0;
            NotificationGroup targetGroup = null;

            for (NotificationGroup group : groups) {
                groupCount++;
                if (groupCount == count) {
                    targetGroup = group;
                    break;
                }
            }

            if (targetGroup == null || targetGroup.isEmpty()) {
                return 0;
            }

            long earliestTime = targetGroup.getEarliestNonAggregateTime();

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,
                        "getNotificationCreationTimeByCount: count=" + count
                                + ", groupKey=" + targetGroup.groupKey
                                + ", postTime=" + earliestTime);
            }

            return earliestTime;
        } catch (Exception e) {
            ExceptionLogHelper.logException(e, new StringBuilder("getNotificationCreationTimeByCount:"), TAG);
            return 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the first non-null package name of each group, in sort order, stopping once count
     * names are collected. The result can be shorter than count, and the same package can appear
     * more than once when it owns several groups. It is empty while inactive or when count is zero
     * or negative.
     */
    public LinkedList<String> getPackageNamesByCount(int count) {
        if (!isActive() || count <= 0) {
            return new LinkedList<>();
        }

        LinkedList<String> packageNames = new LinkedList<>();
        lock.readLock().lock();
        try {
            for (NotificationGroup group : groups) {
                for (NotificationRecord record : group.records()) {
                    if (record == null) {
                        continue;
                    }

                    String packageName = record.packageName;
                    if (packageName != null) {
                        packageNames.add(packageName);
                        // Only one name is taken per group; the check below then ends the scan
                        // once enough names are held.
                        break;
                    }
                }

                if (packageNames.size() >= count) {
                    break;
                }
            }
        } catch (Exception e) {
            McsLog.debugTagged(TAG, "getPackageNamesByCount:" + e.getMessage());
            return new LinkedList<>();
        } finally {
            lock.readLock().unlock();
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "getPackageNamesByCount: requested=" + count
                            + ", returned=" + packageNames.size());
        }

        return packageNames;
    }

    /**
     * Callers must hold lock, because groups is not thread-safe.
     */
    private int countNotifications() {
        int total = 0;
        for (NotificationGroup group : groups) {
            total += group.size();
        }
        return total;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAppScatterSwitchEnabled() {
        return appScatterSwitchEnabled;
    }

    /**
     * Drops records from the last group, which has the oldest time under the descending order, one
     * record at a time until the total is at most 100. Example: with 102 records, two records are
     * polled from the tail. The group leaves the set before pollLastRecord, because removing a
     * record can change its sort position, and it goes back in only if it still holds records.
     */
    private void trimExcessGroups() {
        int total = countNotifications();
        while (total > MAX_NOTIFICATIONS) {
            if (groups.isEmpty()) {
                break;
            }

            NotificationGroup oldestGroup = groups.last();
            if (oldestGroup.isEmpty()) {
                // Empty groups are dropped without lowering total, since they hold no records.
                removeGroup(oldestGroup);
                continue;
            }

            groups.remove(oldestGroup);
            NotificationRecord removed = oldestGroup.pollLastRecord();
            if (removed != null) {
                total--;
            }
            if (oldestGroup.isEmpty()) {
                removeGroup(oldestGroup);
            } else {
                groups.add(oldestGroup);
            }
        }
    }

    private void logNotificationList(String header, List<NotificationRecord> notifications) {
        if (!McsLog.isLogEnabled()) {
            return;
        }
        McsLog.debugTagged(
                TAG,
                header + " list size = " + notifications.size()
        );
        if (notifications.isEmpty()) {
            McsLog.debugTagged(TAG,header + " list is empty");
            return;
        }
        for (int index = 0; index < notifications.size(); index++) {
            NotificationRecord item = notifications.get(index);
            if (item != null) {
                McsLog.debugTagged(TAG,header+ " [" + index + "] creationTime" + item.creationTime + " " + item.toString());
            } else {
                McsLog.debugTagged(TAG,header + " [" + index + "] null");
            }
        }
    }

    /**
     * 操作通知
     */
    private void enqueueOperation(StatusBarNotification notification, NotificationOperationItem.NotificationOperation type) {
        // Null notifications or null keys are ignored, and nothing is queued for them.
        if (notification == null){
            return;
        }
        String rawKey = notification.getKey();
        if (rawKey == null){
            return;
        }
        long creationTime = NotificationGroup.getCreationTime(notification);
        // Add and remove use separate dedupe maps, so one add and one remove for the same key and
        // time can both be waiting.
        String key = rawKey + creationTime;
        if (type.equals(NotificationOperationItem.NotificationOperation.REMOVE)) {
            if (removingKeys.putIfAbsent(key, Boolean.TRUE) != null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG,
                            "operationNotification:" + type + " key already processing, skipping. key=" + rawKey);
                }
                return;
            }
        } else {
            if (addingKeys.putIfAbsent(key, Boolean.TRUE) != null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG,
                            "operationNotification:" + type + " key already processing, skipping. key=" + rawKey);
                }
                return;
            }
        }
        // The queue work runs on the scatter executor, so this method returns before the operation
        // is queued.
        ThreadUtils.executeScatter(new Runnable() {
            @Override
            public void run() {
                boolean shouldRefresh = false;
                lock.writeLock().lock();
                try {
                    String removeKey = notification.getKey() + NotificationGroup.getCreationTime(notification);
                    // Drops queued items whose key equals this notification's key plus creation
                    // time before the new operation is appended.
                    pendingOperations.removeIf(item ->
                            item != null && item.channelInfo != null
                                    && removeKey.equals(item.key)
                    );
                    NotificationRecord record = NotificationRecord.fromNotification(notification);
                    pendingOperations.add(new NotificationOperationItem(type, record));
                    // At the limit the batch is not applied here; needsRefresh records the need so
                    // a screen-off state can defer the refresh to the next screen-on.
                    if (pendingOperations.size() >= MAX_PENDING_OPERATIONS) {
                        shouldRefresh = true;
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG,
                                    "operationNotification:" + type
                                            + " : pending removals exceeds limit (" + MAX_PENDING_OPERATIONS
                                            + "), will process immediately");
                        }
                        needsRefresh = true;
                    } else if (screenStatus == SCREEN_OFF) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG,
                                    "operationNotification:" + type
                                            + " : screen off, added to pending removals, pending size="
                                            + pendingOperations.size());
                        }
                        // 灭屏期间只缓存操作，亮屏后再处理
                        return;
                    }
                } finally {
                    lock.writeLock().unlock();
                }

                if (shouldRefresh) {
                    // The callback runs outside the write lock on this worker thread. If the
                    // screen is not on, needsRefresh stays set and nothing else happens now.
                    if (screenStatus == SCREEN_ON) {
                        needsRefresh = false;
                        RefreshCallback callback = refreshCallback;
                        if (callback != null){
                            callback.onRefresh();
                        }else {
                            lock.writeLock().lock();
                            try {
                                // clearAll touches lock-guarded state, so the write lock is taken
                                // again here.
                                clearAll();
                            } finally {
                                lock.writeLock().unlock();
                            }
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG,"operationNotification: refresh callback is null, cannot refresh");
                            }
                        }
                    }
                } else {
                    scheduleDelayedProcessing();
                }
            }
        });
    }

    /**
     * Cancels any pending one-second task first so a batch is not applied twice. It then applies
     * every queued item in arrival order under the write lock and frees its dedupe entry, so later
     * requests for the same notification are accepted again.
     */
    private void processPendingNotifications() {
        cancelDelayedTask();
        int processed;

        lock.writeLock().lock();
        try {
            // Returning here skips the log below, which is why processed need not be set.
            if (pendingOperations.isEmpty()) {
                return;
            }
            processed = pendingOperations.size();
            for (NotificationOperationItem item : pendingOperations) {
                if (item == null || item.channelInfo == null){
                    continue;
                }
                String key = item.channelInfo.key;
                if (item.operation == NotificationOperationItem.NotificationOperation.REMOVE) {
                    // The dedupe entry is rebuilt from the record's key and creation time, and a
                    // null key leaves it in place.
                    removeNotificationInternal(item.channelInfo);
                    if (key != null){
                        removingKeys.remove(key + item.channelInfo.creationTime);
                    }
                } else if (item.operation == NotificationOperationItem.NotificationOperation.ADD) {
                    addNotificationInternal(item.channelInfo);
                    if (key != null){
                        addingKeys.remove(key + item.channelInfo.creationTime);
                    }
                }
            }
            pendingOperations.clear();
        } finally {
            lock.writeLock().unlock();
        }


        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "processPendingNotifications: processed " + processed + " operations");
            // The flattened list is built after the lock is released and is used only for logging.
            logNotificationList("processPendingNotifications end:", flattenNotifications());
        }

    }

    /**
     * groups.remove relies on the comparator, so the group's sort fields must match its position
     * in the set.
     */
    private void removeGroup(NotificationGroup group) {
        groups.remove(group);
        groupsByKey.remove(group.groupKey);
    }

    /**
     * 移除通知
     */
    public void removeNotification(StatusBarNotification notification) {
        enqueueOperation(notification, NotificationOperationItem.NotificationOperation.REMOVE);
    }

    /**
     * Removes the key from every group that holds it and returns true if any group changed.
     * Changed groups are taken out through the iterator and re-added after the loop, because
     * adding to a TreeSet while iterating it would throw ConcurrentModificationException. Groups
     * left empty are dropped in a second pass, which also clears their index entries.
     */
    private boolean removeMatchingGroups(String key) {
        ArrayList<NotificationGroup> emptyGroups = new ArrayList<>();
        ArrayList<NotificationGroup> changedGroups = new ArrayList<>();

        Iterator<NotificationGroup> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            NotificationGroup group = groupIterator.next();
            if (group.removeByKey(key)) {
                if (group.isEmpty()) {
                    emptyGroups.add(group);
                } else {
                    groupIterator.remove();
                    changedGroups.add(group);
                }
            }
        }

        if (emptyGroups.isEmpty() && changedGroups.isEmpty()) {
            return false;
        }

        if (!emptyGroups.isEmpty()) {
            Iterator<NotificationGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                NotificationGroup group = iterator.next();
                if (emptyGroups.contains(group)) {
                    iterator.remove();
                    groupsByKey.remove(group.groupKey);
                }
            }
        }

        if (!changedGroups.isEmpty()) {
            for (NotificationGroup group : changedGroups) {
                // The group was already removed through the iterator, so this remove finds
                // nothing, and add places it at the position its new contents give.
                groups.remove(group);
                groups.add(group);
            }
        }

        return true;
    }

    private void removeNotificationInternal(NotificationRecord notification) {
        if (notification == null){
            return;
        }
        String key = notification.key;
        if (!removeMatchingGroups(key)) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "removeNotificationInternal: notification not found, key=" + key);
                        }
                        return;
        }
        // Group records also trigger reorderGroup, which re-sorts the group built from the
        // record's group key.
        if (notification.isGroup) {
            reorderGroup(notification);
        }
    }

    /**
     * Takes the group out and puts it back so its position follows its current contents. Missing
     * or empty groups are left alone.
     */
    private void reorderGroup(NotificationRecord notification) {
        if (groups.isEmpty()) {
            return;
        }

        String groupKey = NotificationGroup.buildGroupKey(notification);
        NotificationGroup moved = getGroup(groupKey);
        if (moved == null || moved.isEmpty()) {
            return;
        }
        groups.remove(moved);
        groups.add(moved);
    }

    /**
     * Debounces the queue: each call cancels the previous delayed task and posts a new one for one
     * second later. Example: requests at 0, 0.4 and 0.8 s lead to a single batch at about 1.8 s.
     * The task is posted outside pendingLock.
     */
    private void scheduleDelayedProcessing() {
        Runnable task;
        synchronized (pendingLock) {
            cancelDelayedTask();

            delayedTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingLock) {
                        // The reference is cleared before scheduling so cancelDelayedTask will not
                        // try to remove a task that has already run.
                        delayedTask = null;
                    }
                    scheduleProcessing();
                }
            };
            task = delayedTask;
        }
        ThreadUtils.postWorkerDelayed(task, REFRESH_DELAY_MS);
    }

    /**
     * 设置通知处理器激活状态
     */
    public void setActive(boolean activeState) {
        // Turning the flag on only stores it, while turning it off also clears all state on a
        // worker thread.
        this.active = activeState;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "setActive: isActive=" + activeState);
        }
        if (!activeState) {
            ThreadUtils.executeScatter(new Runnable() {
                @Override
                public void run() {
                    lock.writeLock().lock();
                    try {
                        clearAll();
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
            });
        }
    }

    /**
     * 设置刷新回调
     */
    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }


    /**
     * 设置屏幕状态
     * @param status 屏幕状态：SCREEN_ON=0（亮屏）或 SCREEN_OFF=1（灭屏）
     */
    public void setScreenStatus(int status) {
        // Work happens only on an off-to-on transition, so going from the initial -1 to on does
        // nothing. A pending overflow refresh calls the callback on the caller's thread, or clears
        // the list on a worker thread when no callback is set. Otherwise the buffered queue is
        // applied at once, with no one-second delay.
        int previousStatus = this.screenStatus;
        this.screenStatus = status;

        if (previousStatus == SCREEN_OFF && status == SCREEN_ON) {
            if (needsRefresh) {
                needsRefresh = false;
                RefreshCallback callback = this.refreshCallback;
                if (callback != null){
                    callback.onRefresh();
                }else {
                    ThreadUtils.executeScatter(new Runnable() {
                        @Override
                        public void run() {
                            lock.writeLock().lock();
                            try {
                                clearAll();
                            } finally {
                                lock.writeLock().unlock();
                            }
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG,"setScreenStatus: refresh callback is null, cannot refresh");
                            }
                        }
                    });
                }
            } else {
                scheduleProcessing();
            }
        }
    }
    /**
     * Each call bumps the version and queues a task tagged with it, and a task runs only if no
     * later call came first. Example: two quick calls make versions 1 and 2, so the first task
     * sees 2 and skips while the second task processes. Only the check is made under taskLock;
     * processing runs outside it.
     */
    private void scheduleProcessing() {
        Runnable task;
        synchronized (taskLock) {
            taskVersion++;
            final int currentVersion = taskVersion;

            pendingTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (taskLock) {
                        if (currentVersion != taskVersion) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG,
                                        "processPendingNotifications: task version mismatch, skipping. taskVersion=" + currentVersion
                                                + ", currentVersion=" + taskVersion);
                            }
                            return;
                        }
                    }

                    processPendingNotifications();
                }
            };
            task = pendingTask;
        }

        ThreadUtils.executeScatter(task);
    }

    /**
     * 更新通知列表
     */
    public void updateNotificationList(@AsyncAnnotation StatusBarNotification[] activeNotifications) {
        // Rebuilds the list on a worker thread from a full snapshot. It cancels the delayed task,
        // clears the groups, the queued operations and the dedupe keys, adds each non-null entry,
        // and trims the result to 100 records.
        ThreadUtils.executeScatter(new Runnable() {
            @Override
            public void run() {
                cancelDelayedTask();
                lock.writeLock().lock();
                try {
                    clearAll();

                    if (activeNotifications == null || activeNotifications.length == 0) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "updateNotificationList: activeNotifications is empty.");
                        }
                        return;
                    }

                    for (int i = 0; i < activeNotifications.length; i++) {
                        StatusBarNotification rawRecord = activeNotifications[i];
                        if (rawRecord == null) {
                            continue;
                        }
                        NotificationRecord record = NotificationRecord.fromNotification(rawRecord);
                        addToGroup(record);
                    }
                    trimExcessGroups();
                } finally {
                    lock.writeLock().unlock();
                }
                if (McsLog.isLogEnabled()) {
                    List<NotificationRecord> flattenedNotifications = flattenNotifications();
                    logNotificationList("updateNotificationList:", flattenedNotifications);
                }
            }
        });
    }

    /**
     * 添加通知
     */
    public void postNotification(StatusBarNotification notification) {

        enqueueOperation(notification, NotificationOperationItem.NotificationOperation.ADD);
    }

    /**
     * Removing records with the same key first means an updated notification replaces its old
     * record, possibly in another group, instead of duplicating it.
     */
    private void addNotificationInternal(NotificationRecord notification) {
        if (notification == null) {
            return;
        }
        removeMatchingGroups(notification.key);
        addToGroup(notification);

        trimExcessGroups();
    }

    /**
     * Records with an empty group key are dropped. An existing group leaves the set before
     * addRecord, because the new record can change its earliest time, and it is re-added after.
     */
    private void addToGroup(NotificationRecord notification) {
        String groupKey = NotificationGroup.buildGroupKey(notification);
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }

        NotificationGroup group = getGroup(groupKey);
        if (group == null) {
            group = new NotificationGroup(groupKey);
        } else {
            groups.remove(group);
        }
        group.addRecord(notification);
        groups.add(group);
        groupsByKey.put(groupKey, group);
    }

    private void cancelDelayedTask() {
        synchronized (pendingLock) {
            if (delayedTask != null) {
                ThreadUtils.removeWorkerCallbacks(delayedTask);
                delayedTask = null;
            }
        }
    }

    /**
     * Callers must hold the write lock. It does not cancel the delayed task, and it resets the
     * version counter.
     */
    private void clearAll() {
        pendingOperations.clear();
        groups.clear();
        groupsByKey.clear();
        addingKeys.clear();
        removingKeys.clear();
        taskVersion = 0;
    }

    private NotificationGroup getGroup(String groupKey) {
        return groupsByKey.get(groupKey);
    }

    /**
     * Joins the groups' records in sort order, and returns an empty list if any group throws.
     */
    private List<NotificationRecord> flattenNotifications() {
        List<NotificationRecord> notifications = new ArrayList<>();
        try {
            for (NotificationGroup group : groups) {
                notifications.addAll(group.toList());
            }
        } catch (Exception e) {
            McsLog.debugTagged(TAG, "flattenGroupedNotifications:" + e.getMessage());
            return new ArrayList<>();
        }
        return notifications;
    }

    private static int compare(NotificationGroup lhs, NotificationGroup rhs) {
        return compareByPostTime(lhs, rhs);
    }

    /**
     * Orders groups by descending earliest non-aggregate time, with ties broken by ascending group
     * key. This keeps distinct groups with equal times both in the TreeSet, which treats a result
     * of 0 as a duplicate. Example: time 200 sorts before 100, and with equal times key "a" sorts
     * before "b".
     */
    private static int compareByPostTime(NotificationGroup lhs, NotificationGroup rhs) {
        long l = lhs.getEarliestNonAggregateTime();
        long r = rhs.getEarliestNonAggregateTime();
        // 降序
        int result = Long.compare(r, l);
        if (result == 0){
            return lhs.groupKey.compareTo(rhs.groupKey);
        }
        return result;
    }
}
