/*
 * Process-wide statistics entry point: a lazily created singleton owns one OBUSAgent, initialized
 * with the application when the manager is built, and forwards tracking, upload and unbind calls
 * to it. The map-based track call first adds device id, client id and package name to the map,
 * fetching device info if OpenIdInfo is not yet initialized.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.content.Context;

import app.db2.DeviceIdProvider;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.data.IEventModel;
import com.heytap.mcs.biz.statistics.data.McsStatBean;

import java.util.HashMap;
import java.util.Map;

import app.database.StatConstants;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.openid.OpenIdInfo;

public class AgentManager {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AgentManager sInstance;
    private final IAgent mUploadAgent;
    private final String TAG = "AgentManager";
    public static final String KEY_APP_PACKAGE = "app_package_name";


    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CLIENT_ID = "client_id";

    public AgentManager() {
        mUploadAgent = new OBUSAgent();
        mUploadAgent.init(BaseApplication.getApplication());
    }

    public static AgentManager getInstance() {
        // The first null check skips locking once the instance exists; the second, under the class
        // lock, stops two racing threads from each building an agent.
        if (sInstance == null) {
            synchronized (AgentManager.class) {
                if (sInstance == null) {
                    sInstance = new AgentManager();
                }
            }
        }
        return sInstance;
    }

    public void resetInit() {
        mUploadAgent.resetInit();
    }

    /**
     * Only logs the mode when logging is on; the agent itself is left unchanged.
     */
    public void resetMode(int mode) {
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("mode : ", mode, TAG);
        }
    }

    public void unBindApiService() {
        if (mUploadAgent instanceof OBUSAgent) {
            ((OBUSAgent) mUploadAgent).unBindStaticsApiService();
        }
    }

    /**
     * from appears only in the log line; uploadType and cleanDBEvent are passed to the agent
     * unchanged.
     */
    public void upload(Context attr, long uploadType, String from, @StatConstants.Status int cleanDBEvent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "uploadType : " + from
                    + " deleteCachedEventType :" + cleanDBEvent);
        }
        mUploadAgent.upload(attr, uploadType, cleanDBEvent);

    }


    public void track(final Context context, McsStatBean mcsStatBean, boolean isImmediate) {
        mUploadAgent.track(context, mcsStatBean, isImmediate);
    }

    public void track(final Context context, IEventModel model) {
        mUploadAgent.track(context, model);
    }

    /**
     * A caller's non-null map is changed in place: device_id and client_id are always overwritten,
     * while app_package_name is added only when absent, so a map {app_package_name=x} keeps x.
     */
    public void track(Context context, String logTag, String eventId, Map<String, String> logMap) {
        // Fetches device info when OpenIdInfo reports it is not initialized, before its ids are
        // read below.
        if (!OpenIdInfo.getInstance().isInitialized()) {
            DeviceIdProvider.fetchBizDeviceInfo(context);
        }
        if (logMap == null) {
            logMap = new HashMap<>();
        }
        String deviceId = OpenIdInfo.getInstance().getDeviceId();
        String clientId = OpenIdInfo.getInstance().getClientId();
        logMap.put(KEY_DEVICE_ID, deviceId);
        logMap.put(KEY_CLIENT_ID, clientId);

        if (!logMap.containsKey(KEY_APP_PACKAGE)) {
            logMap.put(KEY_APP_PACKAGE, context.getPackageName());
        }

        mUploadAgent.track(context, logTag, eventId, logMap);

    }

}
