/*
 * Acts as a bound Android service through which a client process controls statistics tracking over
 * an AIDL stub, either switching network requests or flushing. Both stub calls set the
 * in-procedure flag on the shared StaticProcessTrackStatusManager singleton when they start and
 * clear it when they finish; onUnbind clears it as well and stops the service. A flush first
 * flushes the tracking agent, then re-sends the rows saved in event_table_missed_insert to the
 * tracker and deletes them, and finally may trim that table by row count or by time.
 */
package com.heytap.mcs.biz.statistics.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.biz.statistics.StaticProcessTrackStatusManager;
import com.heytap.mcs.biz.statistics.agent.OBusTrackApiService;
import com.heytap.mcs.biz.statistics.data.FailedInsertedEventBean;
import com.heytap.mcs.biz.statistics.provider.StaticDBUtils;
import com.heytap.mcs.biz.statistics.util.OBusTrackUtil;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.dratefen.aidl.IStatisticsApiService;
import com.oplus.nearx.track.TrackApi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.LogHelper;

import java.util.List;

import org.json.JSONObject;

public class StatisticsApiService extends Service {

    private static final String TAG = "StatisticsApiService";

    /**
     * Every client gets this binder from onBind. Its calls run on binder threads, so calls from
     * several clients can overlap.
     */
    private final IStatisticsApiService.Stub stub = new IStatisticsApiService.Stub() {

        @Override
        public void enableNetRequest(boolean enable) throws RemoteException {
            // Marks a call as in progress on the shared status manager. The matching false comes
            // after the work is done.
            StaticProcessTrackStatusManager.getInstance().updateAidlServiceInProcedure(true);
            if (McsLog.isLogEnabled()) {
                LogHelper.logFlag("set enableNetRequest with ", enable, TAG);
            }
            TrackApi.m(enable);
            StaticProcessTrackStatusManager.getInstance().updateAidlServiceInProcedure(false);
        }


        @Override
        public void flush(boolean netRequestEnable, int deleteMissedEventType) throws RemoteException {
            StaticProcessTrackStatusManager.getInstance().updateAidlServiceInProcedure(true);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "flush with netRequestEnable=" + netRequestEnable
                        + ", deleteMissedEventType: " + deleteMissedEventType);
            }
            OBusTrackApiService.getService().flush(getApplicationContext(), deleteMissedEventType);
            //static flush
            transferMissedInsertData();
            //delete missed insert
            if (deleteMissedEventType == 2) {
                deleteOverLimitEvents();
            } else if (deleteMissedEventType == 1) {
                deleteOverTimeEvents();
            }
            StaticProcessTrackStatusManager.getInstance().updateAidlServiceInProcedure(false);
        }


        // Re-sends rows from event_table_missed_insert to the tracker and then deletes them by id.
        // A null or empty query result returns before anything is deleted. The delete does not
        // wait for onTrackEvent, so a row is removed once it has been handed over, whether or not
        // its upload later succeeds.
        private void transferMissedInsertData() {
            List<FailedInsertedEventBean> failedEventBeanList = StaticDBUtils.queryFailedEventInsertBean("event_table_missed_insert", " 30");
            int size = failedEventBeanList == null ? 0 : failedEventBeanList.size();
            if (size <= 0) {
                return;
            }
            String[] params = new String[size];
            if (McsLog.isLogEnabled()) {
                IntLogHelper.logWithInt("transferMissedInsertData :", size, TAG);
            }
            FailedInsertedEventBean failedEventBean;
            for (int i = 0; i < size; i++) {
                failedEventBean = failedEventBeanList.get(i);
                if (failedEventBean == null) {
                    continue;
                }
                params[i] = "" + failedEventBean.getId();
                JSONObject s = null;
                try {
                    // If the properties fail to parse, s stays null and the catch only logs. The
                    // event is still sent with null properties, and getAppId then returns 20123.
                    s = new JSONObject(failedEventBean.getProperties());
                    // An origin_time already present is kept. Otherwise the row's stored event
                    // time is added, so the original event time travels with the event.
                    if (!s.has("origin_time")) {
                        s.put("origin_time", failedEventBean.getEventTime());
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        ErrorLogger.logException(e, new StringBuilder("Error Happened in transferMissedInsertData : "), TAG);
                    }
                }
                // getAppId returns 143701 only when message_path_type is exactly "welsaria"; every
                // other case gives 20123.
                TrackApi.x(OBusTrackUtil.getAppId(s)).e0(
                        failedEventBean.getLogTag(),
                        failedEventBean.getEventId(),
                        s, new TrackApi.d_2() {
                            @Override
                            public void onTrackEvent(@NonNull String s, @NonNull String s1, boolean uploadSuccess) {
                                // Only successful uploads increase static_backup_in_insert_count;
                                // failures leave the counter unchanged.
                                if (uploadSuccess) {
                                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount("static_backup_in_insert_count");
                                }
                            }
                        }
                );
            }
            //delete missed insert params
            deleteTargetEvents(params);
        }

        private void deleteOverLimitEvents() {
            // Rows are ordered by eventTime DESC, and SQLite's LIMIT 1500,500 skips the first 1500
            // and takes the next 500. So only rows beyond the newest 1500 are selected for
            // deletion, at most 500 per flush.
            boolean result = StaticDBUtils.deleteTableContentWithSelectResultAsCondition("event_table_missed_insert", "id", null, "", "eventTime", "DESC", " limit 1500,500");
            if (McsLog.isLogEnabled()) {
                LogHelper.logFlag("deleteOverLimitEvents -- delete over limit result is :", result, TAG);
            }
        }

        private void deleteOverTimeEvents() {
            long now = System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            // Each key pairs the eventTime column with a comparison, and the helper is told to
            // join them with "or". For example, now = 10,000 gives the bounds 8,500 and 10,000.
            contentValues.put("eventTime < ", now - 1500);
            contentValues.put("eventTime > ", now);
            StaticDBUtils.deleteItemsWithAmbiguousConditions("event_table_missed_insert", "or", contentValues);
        }

        private void deleteTargetEvents(String[] params) {
            // The ids come from the replay loop above, one string per row that was sent.
            StaticDBUtils.deleteTargetItemsInTableWithSingleColumnConditions("event_table_missed_insert", "id", params);
        }

    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return stub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onUnbind() begin will do stopSelf action " +
                    "and the StaticProcessTrackStatusManager check exit conditions");
        }
        super.onUnbind(intent);
        StaticProcessTrackStatusManager.getInstance().updateAidlServiceInProcedure(false);
        stopSelf();
        return false;
    }

}
