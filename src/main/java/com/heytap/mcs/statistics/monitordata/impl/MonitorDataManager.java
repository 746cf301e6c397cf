/*
 * Serves as the process-wide entry point for monitoring statistics. When the switch is on, it
 * forwards event recording, periodic reporting and database syncing to one MonitorDataImpl. It
 * also caches, per task type, the longest execution cost and how often the task ran, and per table
 * the latest row count. statisticTaskAndDBMonitorData serializes these two caches to JSON with
 * Gson and reports them under a single key. Three lock objects guard separate state: event
 * recording, the table-count map, and the task cache. The switch starts off, so recording and
 * reporting of events do nothing until setMonitorDataSwitch(true) is called.
 */
package com.heytap.mcs.statistics.monitordata.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.heytap.mcs.application.McsApplication;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.monitordata.bean.DataBaseMonitorBean;
import com.heytap.mcs.statistics.monitordata.bean.MonitorDataBean;
import com.heytap.mcs.statistics.monitordata.bean.TaskAndDatabaseMonitorDataBean;
import com.heytap.mcs.statistics.monitordata.bean.TaskMonitorDataBean;
import com.heytap.mcs.statistics.util.StatisticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorDataManager {

    private static final String TAG = MonitorDataManager.class.getSimpleName();

    // 记录Json串中的TASK和数据库的监控数据的参数
    private static final String EVENT_LOG_MAP_KEY = "monitor_data_bean";

    /**
     * Default passed to SparseIntArray.get so that a missing key can be told apart from a stored
     * count.
     */
    private static final int NO_FOUND_VALUE_IN_SPARSE_ARRAY = -1;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MonitorDataManager sInstance = null;
    private final Object lockForDataBaseCache = new Object();
    private final Object lockForMonitorDataRecord = new Object();
    /**
     * Guards taskMonitorDataBeanMap and taskTypeExecuteCount; lockForDataBaseCache guards
     * dataBaseMonitorBeanMap.
     */
    private final Object lockForMaxExecuteTimeCache = new Object();
    private boolean mMonitorDataSwitch = false;
    private final Context mContext = McsApplication.getContext();
    /**
     * Created together with the singleton, which immediately starts the background database load
     * of event counters.
     */
    private MonitorDataImpl mMonitorDataImpl = new MonitorDataImpl(mContext);

    /**
     * Keyed by task type string; each value holds that type's longest cost, when it happened, and
     * how many times it ran.
     */
    private final HashMap<String, TaskMonitorDataBean> taskMonitorDataBeanMap = new HashMap<>();
    /**
     * Keyed by table name; each value holds the latest reported row count for that table.
     */
    private final HashMap<String, DataBaseMonitorBean> dataBaseMonitorBeanMap = new HashMap<>();

    private final SparseIntArray taskTypeMaxExecuteTime = new SparseIntArray();
    private final SparseIntArray taskTypeExecuteCount = new SparseIntArray();

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check stops two threads from both creating one.
     */
    public static MonitorDataManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorDataManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 生成JSON串
     */
    private String generateJsonString() {
        TaskAndDatabaseMonitorDataBean checkInfoBean = new TaskAndDatabaseMonitorDataBean();
        // Each cache is copied into a list under its own lock, and null values are skipped. An
        // empty cache leaves its list unset on the bean, so that section is left out of the JSON.
        synchronized (lockForMaxExecuteTimeCache) {
        int taskListSize = taskMonitorDataBeanMap == null ? 0 : taskMonitorDataBeanMap.size();
        if (taskListSize > 0) {
            List<TaskMonitorDataBean> taskMonitorDataBeanList = new ArrayList<>(taskListSize);
            for (Map.Entry<String, TaskMonitorDataBean> entry : taskMonitorDataBeanMap.entrySet()) {
                TaskMonitorDataBean info = entry.getValue();
                if (info != null) {
                    taskMonitorDataBeanList.add(info);
                }
            }
            checkInfoBean.setTaskMonitorDataBeanList(taskMonitorDataBeanList);
        }
        }
        synchronized (lockForDataBaseCache) {
        int databaseListSize = dataBaseMonitorBeanMap == null ? 0 : dataBaseMonitorBeanMap.size();
        if (databaseListSize > 0) {
            List<DataBaseMonitorBean> dataBaseMonitorBeans = new ArrayList<>(databaseListSize);
            for (Map.Entry<String, DataBaseMonitorBean> entry : dataBaseMonitorBeanMap.entrySet()) {
                DataBaseMonitorBean info = entry.getValue();
                if (info != null) {
                    dataBaseMonitorBeans.add(info);
                }
            }
            checkInfoBean.setDataBaseMonitorBeanList(dataBaseMonitorBeans);
        }
        }
        // Gson serializes the combined bean, including whichever of the two lists were set.
        Gson gson = new Gson();
        return gson.toJson(checkInfoBean);
    }

    /**
     * 生成具体内容
     */
    private String generateMonitorContent() {
        // Builds a readable dump for logging. The index advances for null entries too, so numbers
        // follow the map's iteration position.
        StringBuilder sb = new StringBuilder();
        sb.append("taskMonitorDataBeanList ---- \n");
        int taskListSize = taskMonitorDataBeanMap == null ? 0 : taskMonitorDataBeanMap.size();
        if (taskListSize <= 0) {
            sb.append(" taskMonitorDataBeanList is empty .\n");
        } else {
            int index = 0;
            for (TaskMonitorDataBean info : taskMonitorDataBeanMap.values()) {
                if (info != null) {
                    sb.append("taskMonitorIndex:");
                    sb.append(index);
                    sb.append(" ");
                    sb.append(info.toString());
                    sb.append("\n");
                }
                index++;
            }
        }
        int dataListSize = dataBaseMonitorBeanMap == null ? 0 : dataBaseMonitorBeanMap.size();
        if (dataListSize <= 0) {
            sb.append(" dataBaseMonitorBeanList is empty .\n");
        } else {
            int index = 0;
            for (DataBaseMonitorBean info : dataBaseMonitorBeanMap.values()) {
                if (info != null) {
                    sb.append("dataBaseMonitorIndex:");
                    sb.append(index);
                    sb.append(" - ");
                    sb.append(info.toString());
                }
                index++;
            }
        }
        return sb.toString();
    }

    /**
     * 增加task的执行次数
     */
    private void increaseTaskExecuteTime(int taskType) {
        synchronized (lockForMaxExecuteTimeCache) {
            // An absent entry yields the -1 sentinel, which is replaced by 1 before the increment.
            int currentCount = taskTypeExecuteCount.get(taskType, NO_FOUND_VALUE_IN_SPARSE_ARRAY);
            if (currentCount == NO_FOUND_VALUE_IN_SPARSE_ARRAY) {
                currentCount = 1;
            }
            taskTypeExecuteCount.setValueAt(taskType, currentCount + 1);
        }
    }

    /**
     * 根据表面获取tableNameIndex
     */
    @MonitorDataManager.TableNameIndex
    private int tableNameToTableNameIndex(String tableName) {
        // Null, empty and unrecognized names all map to the invalid index. Matching is exact and
        // case-sensitive, and only the eleven listed table names are accepted.
        if (TextUtils.isEmpty(tableName)) {
            return MonitorDataManager.TableNameIndex.TABLE_INVALIDATE_INDEX;
        }
        switch (tableName) {
            case "spt_notification_message":
                return MonitorDataManager.TableNameIndex.TABLE_SPT_NOTIFICATION_MESSAGE_INDEX;

            case "app_message":
                return MonitorDataManager.TableNameIndex.TABLE_APP_MESSAGE_INDEX;

            case "app_register":
                return MonitorDataManager.TableNameIndex.TABLE_APP_REGISTER_INDEX;

            case "spt_data_message":
                return MonitorDataManager.TableNameIndex.TABLE_SPT_DATA_MESSAGE_INDEX;

            case "app_register_update":
                return MonitorDataManager.TableNameIndex.TABLE_APP_REGISTER_UPDATE_INDEX;

            case "revoke_message":
                return MonitorDataManager.TableNameIndex.TABLE_REVOKE_MESSAGE_INDEX;

            case "notification_overdue":
                return MonitorDataManager.TableNameIndex.TABLE_NOTIFICATION_OVERDUE_INDEX;

            case "app_data_collect":
                return MonitorDataManager.TableNameIndex.TABLE_APP_DATA_COLLECT_INDEX;

            case "hash_task_list":
                return MonitorDataManager.TableNameIndex.TABLE_HASH_TASK_LIST_INDEX;

            case "app_config":
                return MonitorDataManager.TableNameIndex.TABLE_APP_CONFIG_INDEX;

            case "monitor_data":
                return MonitorDataManager.TableNameIndex.TABLE_MONITOR_DATA_INDEX;

            default:
                return MonitorDataManager.TableNameIndex.TABLE_INVALIDATE_INDEX;
        }
    }

    public void displayDatabaseAndTaskMonitorContent() {
        // Logs whenever called, with no Logger.isDebug check, so it is meant for explicit
        // diagnostic calls.
        Logger.debug(TAG, "displayDatabaseAndTaskMonitorContent() \n" + generateMonitorContent());
    }

    public boolean isMonitorDataSwitch() {
        return mMonitorDataSwitch;
    }

    public void setMonitorDataSwitch(boolean monitorDataSwitch) {
        this.mMonitorDataSwitch = monitorDataSwitch;
    }

    public void record(String eventId) {
        // Both record overloads do nothing while the switch is off.
        if (mMonitorDataSwitch && mMonitorDataImpl != null) {
            if (TextUtils.isEmpty(eventId)){
                return;
            }
            // The lock makes look-up-then-add atomic, so two callers recording the same new id do
            // not both create a bean. getMonitorData may block on the initial load while this lock
            // is held.
            synchronized (lockForMonitorDataRecord) {
            MonitorDataBean data = mMonitorDataImpl.getMonitorData(eventId);
            if (data == null) {
                // A newly seen event starts with a count of 1; later calls add one each.
                data = new MonitorDataBean(eventId, 1);
                mMonitorDataImpl.addMonitorData(data);
            } else {
                mMonitorDataImpl.updateMonitorData( data);
            }
            }
        }
    }

    /**
     * The count is an absolute total, not an increment. uploadPeriod applies only when the bean is
     * first created, so an existing bean keeps its original period. Unlike the other overload,
     * there is no empty-id check.
     */
    public void record(String eventId, int count, long uploadPeriod) {
        if (mMonitorDataSwitch && mMonitorDataImpl != null) {
            synchronized (lockForMonitorDataRecord) {
            MonitorDataBean data = mMonitorDataImpl.getMonitorData(eventId);
            if (data == null) {
                data = new MonitorDataBean(eventId, count, uploadPeriod);
                mMonitorDataImpl.addMonitorData(data);
            } else {
                mMonitorDataImpl.updateMonitorData(data, count);
            }
            }
        }
    }

    public void statisticData() {
        if (mMonitorDataSwitch && mMonitorDataImpl != null) {
            mMonitorDataImpl.statisticData();
        }
    }

    public void syncMonitorDataToDB() {
        if (mMonitorDataSwitch && mMonitorDataImpl != null) {
            mMonitorDataImpl.recordDB();
        }
    }

    public void statisticTaskAndDBMonitorData() {
        // Stays empty if serialization throws, which makes the method return without reporting.
        String jsonStr = "";
        try {
            jsonStr = generateJsonString();
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "statisticTaskAndDBMonitorData() error happened :" + e.getLocalizedMessage());
            }
        }
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        StatisticUtil.staticTaskMonitorData(mContext, EVENT_LOG_MAP_KEY, jsonStr);
    }

    public void updateDatabaseMonitorCache(String tableName, long count) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "updateDatabaseMonitorCache() : tableName:" + tableName + " data count :" + count);
        }
        // Zero and negative counts are ignored, so the cache only ever holds positive row counts.
        if (count <= 0) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "updateDatabaseMonitorCache() : but the count <= 0 will return .");
            }
            return;
        }
        // Names outside the known tables stop here and never enter the cache.
        int tableNameIndex = tableNameToTableNameIndex(tableName);
        if (tableNameIndex == MonitorDataManager.TableNameIndex.TABLE_INVALIDATE_INDEX) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "updateDatabaseMonitorCache() : but the tableNameIndex is TABLE_INVALIDATE_INDEX .");
            }
            return;
        }
        synchronized (lockForDataBaseCache) {
            DataBaseMonitorBean dataBaseMonitorBean = dataBaseMonitorBeanMap.get(tableNameIndex);
            if (dataBaseMonitorBean == null) {
                dataBaseMonitorBean = new DataBaseMonitorBean();
                dataBaseMonitorBean.setDataCount(count);
                dataBaseMonitorBean.setTableName(tableName);
                // Stored under the table name, with the count set to the latest value rather than
                // added up.
                dataBaseMonitorBeanMap.put(tableName, dataBaseMonitorBean);
            } else {
                // An existing entry has its count replaced by the newest value.
                dataBaseMonitorBean.setDataCount(count);
                dataBaseMonitorBean.setTableName(tableName);
            }
        }
    }

    /**
     * Tracks the longest cost seen per task type. Strict less-than means a tie keeps the earlier
     * happened time. Example: stored 120 and new 150 give 150 with the new time, while a new 120
     * leaves both unchanged.
     */
    public void updateNewMaxCostTimeIfNeeded(String taskType, long taskHappenedTime,
                                             long taskExecutorAfterExcuteTime) {
        synchronized (lockForMaxExecuteTimeCache) {
            TaskMonitorDataBean data = taskMonitorDataBeanMap.get(taskType);
            if (data == null) {
                data = new TaskMonitorDataBean();
                data.setTaskType(taskType);
                data.setMaxCostLength(taskExecutorAfterExcuteTime);
                data.setTaskMaxCostLengthHappenedTime(taskHappenedTime);
                taskMonitorDataBeanMap.put(taskType, data);
            } else {
                long currentMaxCostTime = data.getMaxCostLength();
                if (currentMaxCostTime < taskExecutorAfterExcuteTime) {
                    data.setMaxCostLength(taskExecutorAfterExcuteTime);
                    data.setTaskMaxCostLengthHappenedTime(taskHappenedTime);
                }
            }

            // The execute count rises on every call, whether the entry was just created or already
            // existed.
            data.setTaskExecuteCount(data.getTaskExecuteCount() + 1);
        }
    }

    @Override
    public String toString() {
        // Returns the same readable dump that displayDatabaseAndTaskMonitorContent logs.
        return generateMonitorContent();
    }

    // 数据库表名对应的索引
    public @interface TableNameIndex {
        //无效的表
        int TABLE_INVALIDATE_INDEX = -1;

        //spt_notification_message 表的index
        int TABLE_SPT_NOTIFICATION_MESSAGE_INDEX = 0;

        //app_message 表的index
        int TABLE_APP_MESSAGE_INDEX = 1;

        //app_register 表的index
        int TABLE_APP_REGISTER_INDEX = 2;

        //spt_data_message 表的index
        int TABLE_SPT_DATA_MESSAGE_INDEX = 3;

        //app_register_update 表的index
        int TABLE_APP_REGISTER_UPDATE_INDEX = 4;

        //revoke_message 表的index
        int TABLE_REVOKE_MESSAGE_INDEX = 5;

        //notification_overdue 表的index
        int TABLE_NOTIFICATION_OVERDUE_INDEX = 6;

        //app_data_collect 表的index
        int TABLE_APP_DATA_COLLECT_INDEX = 7;

        //hash_task_list 表的index
        int TABLE_HASH_TASK_LIST_INDEX = 8;

        //app_config 表的index
        int TABLE_APP_CONFIG_INDEX = 9;

        //monitor_data 表的index
        int TABLE_MONITOR_DATA_INDEX = 10;
    }
}
