/*
 * Keeps per-event counters (MonitorDataBean keyed by event id) in memory, loads them once from the
 * database on a background task, saves changed ones back, and reports and purges them once their
 * upload period has passed. The constructor starts the load through init(). Every accessor waits
 * on a one-shot latch until that load has set dataMap, and returns early if dataMap is still null.
 * addMonitorData and updateMonitorData change records. recordDB persists only beans flagged as
 * changed, and statisticData reports due beans, removes them from the map and the database, and
 * advances the shared last-upload time kept in shared preferences.
 */
package com.heytap.mcs.statistics.monitordata.impl;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.base.executors.TaskExecutor;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.monitordata.bean.MonitorDataBean;
import com.heytap.mcs.statistics.util.StatisticUtil;
import com.heytap.mcs.storage.database.DatabaseHelper;
import com.heytap.mcs.storage.sharedprefs.SharedPrefsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MonitorDataImpl {
    private String TAG = MonitorDataImpl.class.getName();

    /**
     * Timestamp in milliseconds of the last upload, read from the "upload_time" preference in init
     * (0 if absent). Every bean's period is measured from this single shared value, not from a
     * per-bean time.
     */
    private long preUploadTime;

    /**
     * Cleared at the start of each statisticData pass and set by judgeTimeLimit only when a bean
     * with a non-zero period is found due, so the shared upload time advances only after such a
     * report.
     */
    private boolean isNeedUpdateTime = false;
    private Context mContext;

    private Map<String, MonitorDataBean> dataMap;
    /**
     * Count of one, released by the background load in init; waitInit blocks every public entry
     * point on it.
     */
    private CountDownLatch countDownLatch;

    public MonitorDataImpl(Context context) {
        mContext = context;
        countDownLatch = new CountDownLatch(1);
        init();
    }

    /**
     * 删除数据库中数据
     */
    private void deleteDataFormDB(Context context, List<String> eventIdList) {
        // Runs asynchronously after the caller has already removed the beans from the in-memory
        // map; the list may be empty.
        TaskExecutor.execute(() -> DatabaseHelper.deleteMonitorData(context, eventIdList));
    }

    /**
     * 获取所有发生变化的数据
     */
    private List<MonitorDataBean> getChangeList() {
        // Collecting a bean also clears its hasChange flag, so each change is handed to at most
        // one recordDB pass.
        Iterator<Map.Entry<String, MonitorDataBean>> iterator = dataMap.entrySet().iterator();
        List<MonitorDataBean> returnData = new ArrayList<>();
        while (iterator.hasNext()) {
            MonitorDataBean monitorDataBean = iterator.next().getValue();
            if (monitorDataBean != null && monitorDataBean.isHasChange()) {
                returnData.add(monitorDataBean);
                monitorDataBean.setHasChange(false);
            }
        }
        return returnData;
    }

    /**
     * 判断是否超过时间间隔限制
     */
    private boolean judgeTimeLimit(MonitorDataBean monitorDataBean) {
        // A period of 0 makes the bean due on every statisticData pass and does not mark the
        // shared upload time for updating.
        if (monitorDataBean.getUploadPeriod() == 0) {
            return true;

        } else {
            long currentTime = System.currentTimeMillis();
            // Example: preUploadTime 1000, now 5000, period 3000 gives 4000 > 3000, so the bean is
            // due; a difference exactly equal to the period is not due.
            boolean timeOut = (currentTime - preUploadTime) > monitorDataBean.getUploadPeriod();
            if (Logger.isDebug()) {
                Logger.debug(TAG, "judgeTimeLimit eventId :" + monitorDataBean.getEventId() + " currentTime : " + currentTime + " preUploadTime : " + preUploadTime + " UploadPeriod :" + monitorDataBean.getUploadPeriod() + "result : " + timeOut);
            }
            if (timeOut) {
                isNeedUpdateTime = true;
                return true;
            }

        }
        return false;
    }

    /**
     * 更新上传时间点
     */
    private void updateUploadTime() {
        long currentTime = System.currentTimeMillis();
        preUploadTime = currentTime;
        // Persisted under the same key init reads, so the interval carries across process
        // restarts.
        SharedPrefsManager.getInstance().putLong("upload_time", preUploadTime);
        if (Logger.isDebug()) {
            Logger.debug(TAG, "updateUploadTime : " + currentTime);
        }
    }

    private void waitInit() {
        try {
            // Blocks the caller until the initial load finishes. If the wait is interrupted it
            // only logs and continues, which is why every caller still checks dataMap for null.
            countDownLatch.await();
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.debug("waitInit Exception : " + e);
            }
        }
    }


    void addMonitorData(MonitorDataBean bean) {
        waitInit();
        if (dataMap == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Client times restart from the current time; updateMonitorData later appends "||" and
        // another time, e.g. "1000||2000".
        bean.setClientTimes(new StringBuffer().append("" + currentTime));
        bean.setTotalCount(bean.getTotalCount());
        // Replaces any existing bean with the same event id.
        dataMap.put(bean.getEventId(), bean);
        if (Logger.isDebug()) {
            Logger.debug(TAG, "addMonitorData eventId : " + bean.getEventId() + " count : " + bean.getTotalCount() + " clientTimes : " + bean.getClientTimes());
        }
    }


    MonitorDataBean getMonitorData(String eventId) {
        waitInit();
        if (dataMap == null) {
            return null;
        }
        // Returns the live bean, which callers then change in place.
        return dataMap.get(eventId);
    }

    void init() {
        preUploadTime = SharedPrefsManager.getInstance().getLong("upload_time", 0);
        if (Logger.isDebug()) {
            Logger.debug(TAG, "init preUploadTime : " + preUploadTime);
        }
        TaskExecutor.execute(() -> {
            // Assigned before countDown so that threads released from waitInit see the loaded map.
            dataMap = DatabaseHelper.loadMonitorData(mContext);
            countDownLatch.countDown();
            if (Logger.isDebug()) {
                Iterator<String> iterator = dataMap.keySet().iterator();
                while (iterator.hasNext()) {
                    MonitorDataBean bean = dataMap.get(iterator.next());
                    Logger.debug("init : eventId : " + bean.getEventId() + " count : " + bean.getTotalCount() + " clientTimes : " + bean.getClientTimes());
                }
            }
        });
    }

    void recordDB() {
        waitInit();
        if (dataMap == null) {
            return;
        }
        // The write runs on the executor, so recordDB returns and logs "finish" before the
        // database has been updated.
        TaskExecutor.execute(() -> {
            List<MonitorDataBean> changeList = getChangeList();
            if (changeList.size() == 0) return;
            List<ContentValues> addList = new ArrayList<>();
            Iterator<MonitorDataBean> iterator = changeList.iterator();
            while (iterator.hasNext()) {
                MonitorDataBean dataBean = iterator.next();
                if (!dataBean.isExistInDB()) {
                    addList.add(DatabaseHelper.toContentValues(mContext, dataBean));
                    // Flagged as stored at once, so a later pass updates this bean instead of
                    // inserting it again.
                    dataBean.setExistInDB(true);
                } else {
                    DatabaseHelper.updateMonitorData(mContext, dataBean);
                }
            }
            // New rows are inserted in one batch after the loop; the list is empty when every
            // change was an update.
            DatabaseHelper.insertContentValues(mContext, addList);
        });
        if (Logger.isDebug()) {
            Logger.debug("MonitorDataImpl recordDB finish");
        }
    }

    void statisticData() {
        waitInit();
        if (dataMap == null) {
            return;
        }
        isNeedUpdateTime = false;
        List<String> needDeleteList = new ArrayList<>();
        Iterator<Map.Entry<String, MonitorDataBean>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MonitorDataBean> entry = iterator.next();
            MonitorDataBean bean = entry.getValue();
            // Each due bean is reported, queued for database deletion and removed through the
            // iterator, which is the supported way to remove entries while iterating.
            if (judgeTimeLimit(bean)) {
                needDeleteList.add(bean.getEventId());
                StatisticUtil.statisticMonitorData(mContext, bean);
                iterator.remove();
            }
        }
        if (isNeedUpdateTime) {
            updateUploadTime();
        }
        deleteDataFormDB(mContext, needDeleteList);
        if (Logger.isDebug()) {
            Logger.debug("MonitorDataImpl statisticData finish");
        }
    }

    void updateMonitorData(MonitorDataBean bean) {
        StringBuffer clientTimes = bean.getClientTimes();
        // Adds one to the count; a timestamp is appended only when the bean already has a
        // client-times buffer.
        bean.setTotalCount(bean.getTotalCount() + 1);
        if (clientTimes != null) {
            clientTimes.append("||" + System.currentTimeMillis());
        }
        if (Logger.isDebug()) {
            Logger.debug(TAG, "updateMonitorData eventId : " + bean.getEventId() + " count : " + bean.getTotalCount() + " clientTimes : " + bean.getClientTimes());
        }
    }

    void updateMonitorData(MonitorDataBean bean, int count) {
        StringBuffer clientTimes = bean.getClientTimes();
        // Sets the total to the given value instead of adding to it, e.g. a previous count of 5
        // and count 3 leave a total of 3.
        bean.setTotalCount(count);
        if (clientTimes != null) {
            clientTimes.append("||" + System.currentTimeMillis());
        }
        if (Logger.isDebug()) {
            Logger.debug(TAG, "updateMonitorData eventId : " + bean.getEventId() + " count : " + count + " clientTimes : " + bean.getClientTimes());
        }
    }
}
