/*
 * Forwards statistics events to a content provider in another process and, on request, asks a
 * bound remote statistics service to flush. trackInsert packs the event, id and JSON into
 * ContentValues and inserts them through a provider client; on failure it backs the event up
 * locally and bumps a failure counter for that event. flush calls the remote service directly when
 * its proxy is set. Otherwise it stores the maintain type, marks a pending upload and binds, and
 * the connection callback then runs the deferred flush. The proxy, the bound flag and the pending
 * state are shared between callers and the connection callbacks.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.database.StatConstants;
import app.log.McsLog;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.StatisticBackupManager;
import com.heytap.mcs.biz.statistics.service.StatisticsApiService;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.dratefen.aidl.IStatisticsApiService;

import org.json.JSONObject;

/**
 * Single instance held by the nested holder class and created on first access to it; the
 * constructor is private, so getService is the only way in.
 */
public class OBusTrackProxyApiService implements IObusTrackApi {
    private static final String MCS_PACKAGE_NAME = "com.heytap.mcs";
    public static final String TAG = OBusTrackProxyApiService.class.getSimpleName();

    /**
     * Set only in onServiceConnected and cleared by every loss callback and by
     * unBindStaticsApiService; non-null means flush can call the service directly.
     */
    private IStatisticsApiService statisticsApiService;

    /**
     * True once any bindService call has succeeded since the last unbind, so unbinding is
     * attempted only when a binding exists; OR-ing keeps it true if a later bind fails.
     */
    private boolean statisticsServiceBound = false;

    public static OBusTrackProxyApiService getService() {
        return OBusTrackProxyApiServiceInstanceHolder.proxyApiService;
    }

    private OBusTrackProxyApiService() {

    }

    public static class OBusTrackProxyApiServiceInstanceHolder {
        static OBusTrackProxyApiService proxyApiService = new OBusTrackProxyApiService();
    }


    /*
     * 直接通过ContentProvider插数据到远程Service进程
     */
    @Override
    public void trackInsert(Context context, JSONObject jsonObject, String event, String eventId, boolean flush) {
        //使用ContentProvider 插入数据
        ContentValues values = new ContentValues();
        values.put("logTap", event);
        values.put("eventId", eventId);

        // A null payload is sent as an empty JSON object, so the provider always receives a logMap
        // string such as "{}".
        jsonObject = (jsonObject != null) ? jsonObject : new JSONObject();
        String logJson = jsonObject.toString();
        values.put("logMap", logJson);
        // When the provider path fails, the event is kept in the local backup store and counted
        // under its failure key, so it is not dropped.
        if (!trackInsert(context, values)) {
            backupStatistic(event, eventId, logJson);
            statisticTrackFailedEvent(eventId);
        }
    }

    /**
     * 服务连接成功后是否需要调用远程服务的flush方法，绑定服务成功后为true
     */
    private volatile boolean needUploadRemote = false;

    /**
     * Maintain type saved by flush while no proxy exists; it is passed to the deferred flush and
     * then reset to 0.
     */
    @StatConstants.Status
    private volatile int cachedEventMaintainType = 0;

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private boolean trackInsert(Context app, ContentValues values) {
        ContentResolver cr = app.getContentResolver();
        final Uri uri = Uri.parse("content://com.heytap.mcs.StatisticsContentProvider/trackEvent");
        boolean result = false;
        try {
            // An unstable client lets a crash of the provider process show up as an exception,
            // which the catch below turns into a false result.
            ContentProviderClient client = cr.acquireUnstableContentProviderClient(uri);
            try {
                if (client == null) {
                    McsLog.debugTagged(TAG, "trackInsert get provider client failed.");
                } else {
                    Uri resultUri = client.insert(uri, values);
                    if (resultUri == null) {
                        values.put("eventTime", System.currentTimeMillis());
                        McsLog.printDebug(TAG, "Failed in transfer message event by content provider");
                    } else {
                        String resultUriString = resultUri.toString();
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "insert result content :" + resultUriString);
                        }
                        if (!TextUtils.isEmpty(resultUriString)) {
                            // Success is judged from the returned URI text: a URI whose string
                            // contains "success" gives true, and any other non-empty URI gives
                            // false.
                            result = resultUriString.contains("success");
                        }
                    }
                }
            } finally {
                // Closed in finally, so the client is released whether insert returns or throws.
                if (client != null) {
                    client.close();
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "trackInsert exception:" + e);
            }
            values.put("eventTime", System.currentTimeMillis());
            McsLog.printDebug(TAG, "Exception happened in transfer message event by content provider");
        }
        return result;
    }


    private void backupStatistic(String event, String eventId, String logJson) {
        StatisticBackupManager.getInstance().add(event, eventId, logJson);
    }

    /**
     * 连接remote service
     *
     * @return boolean
     */
    private synchronized boolean bindStatisticsApiService() {
        // Synchronized with unBindStaticsApiService so bind and unbind do not interleave on the
        // bound flag; returns false without binding when no application context is available.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "bindStatisticsApiService() start ,will start static process to flush events .");
        }
        Context context = BaseApplication.getAppContext();
        if (null == context) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "bindStatisticsApiService() but context is null will return .");
            }
            return false;
        }
        // Explicit intent pinned to the package; BIND_AUTO_CREATE starts the service if it is not
        // running.
        Intent intent = new Intent(context, StatisticsApiService.class);
        intent.setPackage(MCS_PACKAGE_NAME);
        boolean bound = context.bindService(intent, statisticsConn, Context.BIND_AUTO_CREATE);
        statisticsServiceBound |= bound;
        return bound;
    }


    private final ServiceConnection statisticsConn = new ServiceConnection() {

        // Each loss path clears the proxy, so the next flush binds again instead of calling a dead
        // binder.
        @Override
        public void onBindingDied(ComponentName name) {
            statisticsApiService = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            statisticsApiService = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            statisticsApiService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, " Service connection success will deal flush action .");
            }
            statisticsApiService = IStatisticsApiService.Stub.asInterface(service);
            // Flushes only if a flush is waiting. The pending flag is cleared even when the proxy
            // could not be built, so that request is dropped.
            if (null != statisticsApiService && needUploadRemote) {
                flushRemote(cachedEventMaintainType);
                cachedEventMaintainType = 0;
            }
            needUploadRemote = false;
        }
    };


    private void flushRemote(int cachedEventMaintainType) {
        // Reading the field once into a local keeps a concurrent disconnect from nulling it
        // between the check and the call. RemoteException is only logged, so a failed flush is not
        // retried.
        IStatisticsApiService apiService = statisticsApiService;
        if (null != apiService) {
            try {
                apiService.flush(true, cachedEventMaintainType);
            } catch (RemoteException e) {
                McsLog.errorTagged(TAG, "OBus Track flush error:" + e);
            }
        }
    }

    private void statisticTrackFailedEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        String key;
        // The three known push ids get their own counters and any other non-empty id shares one;
        // for example "push_arrive" increments push_arrive_failed_in_transmit_count.
        if ("push_click".equals(eventId)) {
            key = "push_click_failed_in_transmit_count";
        } else if ("push_arrive".equals(eventId)) {
            key = "push_arrive_failed_in_transmit_count";
        } else if ("push_broadcast".equals(eventId)) {
            key = "push_broadcast_failed_in_transmit_count";
        } else {
            key = "push_event_failed_in_transmit_count";
        }

        RuntimeStatusConfigMMKVManager.getInstance().incrementCount(key);
    }

    @Override
    public void flush(Context context, int eventMaintainType) {
        if (null != statisticsApiService) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "call flushRemote in upload method!");
            }
            flushRemote(eventMaintainType);
        } else {
            cachedEventMaintainType = eventMaintainType;
            needUploadRemote = true;
            if (!bindStatisticsApiService()) {
                needUploadRemote = false;
            }
        }
    }


    synchronized public void unBindStaticsApiService() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "unBindStaticsApiService will call unbindService .");
        }
        // Unbinds only while a binding is held, but the proxy field is cleared in every case.
        if (statisticsServiceBound) {
            // The flag is reset before unbindService, so an unbind that throws is only logged and
            // not retried on the next call.
            statisticsServiceBound = false;
            try {
                if (statisticsConn != null) {
                    BaseApplication.getAppContext().unbindService(statisticsConn);
                }
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "unBindStaticsApiService but exception happened :" + e.getMessage());
                }
            }
        }
        statisticsApiService = null;
    }
}
