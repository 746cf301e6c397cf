/*
 * Keeps one MessageRecord per task type in memory, persisted through PushMessageDao, and runs each
 * record's task until it succeeds or runs out of failures. addTask creates and stores a record for
 * an unseen type and attaches the task. loadTasks restores records from the database, and the run
 * methods pass records to processTask on the fixed pool or on the caller's thread. processTask is
 * synchronized, so only one task runs at a time.
 */
package app.task;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.utils.ThreadUtils;

import app.database.PushMessageDao;
import app.log.McsLog;
import app.message3.MessageRecord;
import sdk.task.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hash类定时任务管理类
 */
public class HashTaskManager {
    /**
     * Keyed by task type; each value holds the status, time, failure count and task.
     */
    private final Map<Integer, MessageRecord> tasks = new ConcurrentHashMap<>();

    private static class Holder {
        private static final HashTaskManager instance = new HashTaskManager();
        private static HashTaskManager getInstance() {
            return instance;
        }
    }

    public static HashTaskManager getInstance() {
        return Holder.getInstance();
    }

    public void addTask(Task task) {
        int taskType = task.getType();
        MessageRecord messageRecord = tasks.get(taskType);
        // A record is created and persisted when none exists or its type disagrees with the key;
        // otherwise only the payload is swapped.
        if (messageRecord == null || messageRecord.getType() != taskType) {
            messageRecord = new MessageRecord();
            messageRecord.type = taskType;
            tasks.put(taskType, messageRecord);
            PushMessageDao.addHashTask(BaseApplication.getAppContext(), messageRecord);
        }
        messageRecord.setPayload(task);

        if (McsLog.isLogEnabled()) {
            McsLog.debug("HashTask : create type : " + messageRecord.getType()
                    + "  status : " + messageRecord.getStatus()
                    + "  time : " + messageRecord.getTime());
        }
    }

    public void loadTasks() {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("HashTask : initHashTask");
        }
        List<MessageRecord> list = app.database.PushMessageDao.getAllHashTasks(BaseApplication.getAppContext());
        for (MessageRecord record : list) {
            if (record == null) {
                continue;
            }
            // Types of zero or below are skipped, so they never reach processTask.
            if (record.getType() <= 0) {
                continue;
            }
            tasks.put(record.getType(), record);
        }
    }

    public void resetAll() {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                for (MessageRecord record : tasks.values()) {
                    // Time 0 and status 0 let every record pass processTask's checks again, so
                    // finished tasks rerun; the failure count is left unchanged.
                    record.setTime(0);
                    record.setStatus(0);
                    processTask(record);
                }
            }
        });
    }

    public void runAllTasks() {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                for (MessageRecord record : tasks.values()) {
                    processTask(record);
                }
            }
        });
    }

    public void runTaskByType(int type) {
        final MessageRecord record = tasks.get(type);
        if (record == null) {
            return;
        }
        if (record.getType() != type) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("HashTask : get type : " + record.getType()
                    + "  status : " + record.getStatus()
                    + "  time : " + record.getTime());
        }

        this.processTask(record);
    }
    
    private synchronized void processTask(MessageRecord record) {
        if (record == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("HashTask is null and will return .");
            }
            return;
        }

        // 任务已执行过，或者没到时间
        if (record.getStatus() == 1
                || record.getTime() > System.currentTimeMillis()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("HashTask : no need to process : " + record.getType());
            }
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug("HashTask : before process task type : " + record.getType()
                    + "  status : " + record.getStatus()
                    + "  time : " + record.getTime()
                    + " FailCount : " + record.getPriority());
        }
        Task task = record.getPayload();
        // A record with no task attached stays pending and is neither counted nor marked done.
        if (task == null) {
            return;
        }

        boolean executeSuccess = task.process();
        // The record's priority field acts as a failure count bounded by the task's priority minus
        // one. With task priority 10 the count climbs from 0 to 9 over nine failures. The tenth
        // failure, like any success, marks the record done with the current time.
        if (!executeSuccess
                && record.getPriority() < (record.getPayload().getPriority() - 1)) {
            record.setPriority(record.getPriority() + 1);
        } else {
            record.setTime(System.currentTimeMillis());
            record.setStatus(1);
            // Only this completion path writes the record back; a raised failure count is kept in
            // memory only.
            PushMessageDao.updateHashTask(BaseApplication.getAppContext(), record);
        }
    }

}
