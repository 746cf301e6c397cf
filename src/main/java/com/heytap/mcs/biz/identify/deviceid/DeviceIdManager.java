/*
 * Keeps one device id for the process in memory, fills it from a file cache on a background thread
 * at construction, and asks the server only when neither memory nor the file holds a valid id.
 * Loads run on the fixed executor, and a volatile flag stops overlapping loads; each load path
 * clears it when it ends, checkResult clears it on success and onErrorCode on failure. checkResult
 * validates a server reply and handleResult stores the id, registers TaldaLor and sends the FCM
 * token when the region flag is set. updateDeviceInfo and resetDeviceId run under the same lock,
 * so they never interleave.
 */
package com.heytap.mcs.biz.identify.deviceid;

import app.util.DeviceIdStore;

import android.content.Context;
import android.text.TextUtils;

import app.config7.ConfigManager;
import app.device3.DeviceInfoUpdater;
import app.device3.DeviceParamsBuilder;
import identity.ImeiProvider;
import push.task.BaseHttpCallback;
import device.id.DeviceIdCallback;
import device.id.DeviceIdUtil;
import push.task2.ResultListener;
import app.log.McsLog;
import app.notification.StringLogHelper;
import modeswitch.McsDebugger;
import app.network2.NetworkAccess;
import app.openid.OpenIdInfo;
import taldalor.api.TaldalorHelper;
import device2.DeviceRegistrar;
import logging.BoolLogAppender;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import com.heytap.mcs.utils.ThreadUtils;

public class DeviceIdManager extends BaseHttpCallback<HttpDeviceRegisterResult, String> {

    private static final String TAG = "Debug_" + DeviceIdManager.class.getSimpleName();

    /**
     * Guards writes of deviceId in setDeviceId, the whole reset in resetDeviceId and the update
     * block in updateDeviceInfo; plain reads of deviceId rely on the field being volatile instead.
     */
    private final Object deviceIdLock = new Object();
    /**
     * Serializes sends of the FCM token; the fcmToken field itself is read and written by
     * getFcmToken and setFcmToken without this lock.
     */
    private final Object fcmTokenLock = new Object();
    private volatile String deviceId;
    /**
     * Set when a load passes the busy check and cleared on every path that ends it: closed push
     * mode, memory or file hit, checkResult success and onErrorCode.
     */
    private volatile boolean loadingDeviceId = false;
    /**
     * An empty value means not loaded yet, which makes getFcmToken read the stored token again.
     */
    private String fcmToken = "";
    private DeviceIdCallback deviceChangeListener;

    /**
     * Lazy holder: INSTANCE is built on the first getInstance call, and the JVM runs class
     * initialization only once, even across threads.
     */
    private static class SingletonHolder {
        private static final DeviceIdManager INSTANCE = new DeviceIdManager();

        private SingletonHolder() {

        }

        public static DeviceIdManager get() {
            return INSTANCE;
        }
    }

    /**
     * The cache read is posted to the executor, so until it runs deviceId stays null and
     * getDeviceId returns "".
     */
    private DeviceIdManager() {
        super(BaseApplication.getAppContext());
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DeviceManager constructed .");
        }

        context = BaseApplication.appContext;
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                initDeviceIdFromCache();
            }
        });
    }

    public static DeviceIdManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * The load itself still tries the file before the server, so a valid file id costs no network
     * call.
     */
    public void loadDeviceIdIfInvalid() {
        if (!DeviceIdUtil.isValidDeviceId(deviceId)) {
            loadDeviceId();
        }
    }

    /**
     * Only the device id is set on the result; no other field is filled.
     */
    private HttpDeviceRegisterResult buildRegisterResult(String deviceId) {
        HttpDeviceRegisterResult result = new HttpDeviceRegisterResult();
        HttpDeviceRegisterResult.DeviceIdModel model = new HttpDeviceRegisterResult.DeviceIdModel();
        model.setDeviceId(deviceId);
        result.setDeviceIDModel(model);
        return result;
    }

    @Override
    public void handleResult(HttpDeviceRegisterResult httpResult) {
        // The model is not null-checked here; checkResult rejects a reply with no model or an
        // empty id.
        String deviceID = httpResult.getDeviceIDModel().getDeviceId();
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("dealResult begin deviceID : ", deviceID, TAG);
        }
        if (!DeviceIdUtil.isValidDeviceId(deviceID)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dealResult begin deviceID : " + deviceID + " not validate and will return .");
            }
            return;
        }
        // The id reaches memory, the MMKV store and the file before TaldaLor registration and the
        // FCM send start.
        updateDeviceId(deviceID);
        // 注册OPush
        TaldalorHelper.registerTaldaLor(context);

        // 发送FCM token
        sendFcmTokenIfRegion();
    }

    /**
     * Never returns null: both null and "" come back as "".
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return deviceId;
    }

    /**
     * Only emptiness is checked, so a non-empty id is handed over even if isValidDeviceId would
     * reject it. With a null listener a load starts even when an id is present.
     */
    public void getDeviceIdAsync(ResultListener<String> resultListener) {
        boolean deviceIdEmpty = TextUtils.isEmpty(deviceId);
        if (!deviceIdEmpty && resultListener != null) {
            resultListener.onResult(deviceId);
            return;
        }

        addObserver(resultListener);

        loadDeviceId();
    }

    /**
     * The first call with an empty cached value reads key "fcm_token" from ConfigStore and keeps
     * the result; with nothing stored it returns "".
     */
    public String getFcmToken() {
        if (TextUtils.isEmpty(fcmToken) && context != null) {
            fcmToken = ConfigStore.getInstance().getString("fcm_token", "");
        }
        return fcmToken;
    }

    @Override
    public String getResult() {
        return deviceId;
    }

    private void initDeviceIdFromCache() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "initDeviceIDFromCache() ");
        }
        // An invalid cached id leaves memory untouched, so a later load falls through to the
        // server.
        String cacheDeviceId = DeviceIdStore.getDeviceId(context);
        if (DeviceIdUtil.isValidDeviceId(cacheDeviceId)) {
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("load deviceID from cache success , deviceID : ", cacheDeviceId, TAG);
            }
            setDeviceId(cacheDeviceId);
        }
    }

    /**
     * Checks run in a fixed order: push mode, memory, file, server. Example: memory null and file
     * holding a valid id gives setDeviceId then onLocalCacheResult, with no network call.
     */
    private void loadDeviceId() {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (McsLog.isLogEnabled()) {
                    BoolLogAppender.appendAndLog(
                            new StringBuilder("loadDeviceID() begin and previous loadDeviceID is happening : "),
                            loadingDeviceId,
                            TAG);
                }
                // A second load started while one is running returns here and does no work.
                if (loadingDeviceId) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "loadDeviceID() already in procedure and will return");
                    }
                    return;
                }
                loadingDeviceId = true;
                // push mode 2 means the push channel is closed
                if (2 == McsDebugger.getPushMode()) {
                    if (McsLog.logEnabled) {
                        IntLogAppender.appendAndLog(new StringBuilder("load deviceID but push mode is CLOSE :"),
                                McsDebugger.pushMode, TAG);
                    }
                    loadingDeviceId = false;
                    return;
                }
                if (DeviceIdUtil.isValidDeviceId(deviceId)) {
                    loadingDeviceId = false;
                    // Wraps the memory id in the same result type the server returns before
                    // handing it to onLocalCacheResult.
                    onLocalCacheResult(buildRegisterResult(deviceId));
                    if (McsLog.logEnabled) {
                        StringLogAppender.appendAndLog(
                                new StringBuilder("loadDeviceID() memory cache is valid will set memory content deviceID : "),
                                deviceId,
                                TAG);
                    }
                    return;
                }

                // The file id is set in memory first, so deviceId already holds it when
                // onLocalCacheResult runs.
                final String fileDeviceId = DeviceIdStore.getDeviceId(context);
                if (DeviceIdUtil.isValidDeviceId(fileDeviceId)) {
                    loadingDeviceId = false;
                    setDeviceId(fileDeviceId);
                    onLocalCacheResult(buildRegisterResult(fileDeviceId));
                    if (McsLog.logEnabled) {
                        StringLogHelper.logConcatenated("loadDeviceID() file cache is valid will set memory content deviceID :", fileDeviceId, TAG);
                    }
                    return;
                }
                // The flag stays true here; checkResult or onErrorCode clears it once the request
                // finishes or fails.
                registerDeviceIdFromServer();
            }
        });
    }

    @Override
    public boolean checkResult(HttpDeviceRegisterResult httpResult) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onResult begin");
        }
        if (httpResult == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onResult result is null and will return ");
            }
            onErrorCode(-1005, "Server result is null after local parse .");
            return false;
        }

        HttpDeviceRegisterResult.DeviceIdModel deviceIDResult = httpResult.getDeviceIDModel();
        if (deviceIDResult == null || TextUtils.isEmpty(deviceIDResult.getDeviceId())) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onResult deviceIDResult is null or deviceID is empty and will return ");
            }
            onErrorCode(-1005, "Server result is null after local parse .");
            return false;
        }
        String deviceID = deviceIDResult.getDeviceId();
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("onResult deviceID : ", deviceID, TAG);
        }
        if (!DeviceIdUtil.isValidDeviceId(deviceID)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onResult deviceID : " + deviceID + " is invalidate and will return");
            }
            onErrorCode(-1007, "Result from server invalidate .");
            return false;
        }
        loadingDeviceId = false;
        return true;
    }

    private void registerDeviceIdFromServer() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "registerDeviceIDFromServer() begin");
        }
        // The allowed network type comes from the MCS config, so a connection of a disallowed type
        // counts as unavailable.
        final int networkTypeCheck = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        boolean networkAvailable = NetworkAccess.hasAccessAndNetworkWithConfig(context, networkTypeCheck);
        if (networkAvailable) {
            // This object is passed as the callback, so the reply comes back through checkResult
            // and handleResult.
            DeviceRegistrar.registerDevice(context, this);
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "Network disabled , callback onFailed .");
            }
            // Reported as error -1008, which also clears the loading flag so a later call can
            // retry.
            onErrorCode(-1008, "网络不可用");
        }
    }

    public void resetDeviceId() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "resetDeviceID");
        }
        // Clears the memory id, the saved id, the region, the stored ids and the MMKV store under
        // the same lock that updateDeviceInfo holds. A reset therefore cannot interleave with a
        // device info update. Afterwards the file store is empty, so the next load goes to the
        // server.
        synchronized (deviceIdLock) {
            // With the field null, getDeviceId returns "" and getDeviceIdAsync starts a fresh
            // load.
            deviceId = null;
            DeviceIdUtil.saveDeviceId(context, "");
            McsRegionUtil.clearRegion(context);
            DeviceIdStore.clearStoredIds(context);
            com.heytap.mcs.taldalor.mmkv.DeviceIdStore.getInstance().clearAll();
        }
        if (McsLog.logEnabled) {
            McsDebugger.putStatus("DeviceID", "[has been reset to null]");
        }
    }

    /**
     * Uses the context argument rather than the field, and reads the token through getFcmToken,
     * which may load it from ConfigStore first.
     */
    public void sendFcmTokenToServer(Context context) {
        if (McsLog.isLogEnabled()) {
            String message = "FCM" + " sendFCMTokenToServer: " + getFcmToken();
            McsLog.debug(message);
        }
        synchronized (fcmTokenLock) {
            TaldalorHelper.sendFcmTokenToServer(context, getFcmToken());
        }
    }

    /**
     * An empty id is ignored, so this method can never clear the id; resetDeviceId clears the
     * field directly.
     */
    private void setDeviceId(String deviceId) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("setDeviceID : ", deviceId, TAG);
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("setDeviceID : ", deviceId, TAG);
            }
            return;
        }
        // 设备id处理逻辑
        if (!TextUtils.equals(com.heytap.mcs.taldalor.mmkv.DeviceIdStore.getInstance().getDeviceId(), deviceId)) {
            com.heytap.mcs.taldalor.mmkv.DeviceIdStore.InstanceHolder.INSTANCE.setDeviceId(deviceId);
        }
        OpenIdInfo.getInstance().setDeviceId(deviceId);
        // Only the memory field and the debug status are set under the lock; the MMKV and
        // OpenIdInfo writes above happen outside it.
        synchronized (deviceIdLock) {
            this.deviceId = deviceId;
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("DeviceID", this.deviceId + " / " + ImeiProvider.getImei(context));
            }
        }
    }

    /**
     * Both branches write the same ConfigStore key; the write is skipped only when both contexts
     * are null, and then the token lives only in memory.
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        if (context != null) {
            ConfigStore.getInstance().putString("fcm_token", fcmToken);
        } else if (BaseApplication.getAppContext() != null) {
            ConfigStore.getInstance().putString("fcm_token", fcmToken);
        }
    }

    /**
     * Holds a single listener: a new call replaces the old one and null removes it.
     */
    public void setDeviceChangeListener(DeviceIdCallback deviceChangeListener) {
        this.deviceChangeListener = deviceChangeListener;
    }

    /**
     * setDeviceId fills memory, MMKV and OpenIdInfo, then saveDeviceId writes the file that
     * initDeviceIdFromCache and loadDeviceId read.
     */
    private void updateDeviceId(String deviceId) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("updateDeviceID() deviceID : ", deviceId, TAG);
        }
        setDeviceId(deviceId);
        DeviceIdUtil.saveDeviceId(context, deviceId);
    }

    /**
     * Returns false when push mode is closed, the id is invalid or the server returns an empty id;
     * returns true otherwise, including when nothing is sent because the network is unusable or
     * the params are unchanged.
     */
    public boolean updateDeviceInfo() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateDeviceInfo()");
        }

        //非调试（已关闭）
        if (2 == McsDebugger.getPushMode()) {
            return false;
        }

        if (!DeviceIdUtil.isValidDeviceId(deviceId)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "updateDeviceInfo() but deviceID is illegal .");
            }
            return false;
        }
        final String deviceIdUpdated;

        synchronized (deviceIdLock) {

            final String params = ConfigManager.getInstance().getString("device_update_params");
            final String newParams = DeviceParamsBuilder.buildDeviceInfoJson(context);
            final int networkTypeCheck = ConfigManager.getInstance().getMcsConfig().getNetworkType();
            boolean canNetworkType = NetworkAccess.hasAccessAndNetworkWithConfig(context, networkTypeCheck);
            // Equal strings mean the device info is unchanged since the last successful send, so
            // no request is made.
            final boolean updateDeviceInfoSkip = params.equals(newParams);

            if (!canNetworkType || updateDeviceInfoSkip) {
                return true;
            }

            // Called while holding deviceIdLock, so resetDeviceId waits until this call returns.
            deviceIdUpdated = DeviceInfoUpdater.updateDeviceId(context);
            if (McsLog.logEnabled) {
                McsDebugger.log("updateDeviceInfo, deviceId = " + deviceIdUpdated);
            }


            if (TextUtils.isEmpty(deviceIdUpdated)) {
                return false;
            }

            // The new params are saved only after a non-empty reply, so a failed update is tried
            // again on the next call.
            ConfigManager.getInstance().putString("device_update_params", newParams);

            // The token is sent before the id comparison, so it goes out even when the id is
            // unchanged.
            if (McsRegionUtil.isRegionFlagEnabled(context)) {
                // 更新国家码之后也要更新token
                sendFcmTokenToServer(context);
            }

            // Example: current id "A" and reply "A" mean nothing more is done; a valid reply "B"
            // is stored, registered and reported.
            final boolean isSameDeviceIdRet = !TextUtils.isEmpty(deviceIdUpdated) && deviceIdUpdated.equals(this.deviceId);

            // A reply equal to the current id changes nothing. Only a new valid id is stored,
            // registered again with TaldaLor and passed to deviceChangeListener.
            if (!isSameDeviceIdRet && DeviceIdUtil.isValidDeviceId(deviceIdUpdated)) {

                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "updated deviceID from server is : " + deviceIdUpdated + " local mDeviceID is :" + deviceId);
                }

                updateDeviceId(deviceIdUpdated);
                TaldalorHelper.registerTaldaLor(context);

                //设备id变化监听
                if (deviceChangeListener != null) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "callback onDeviceChangeListener .");
                    }
                    deviceChangeListener.onDeviceId(deviceIdUpdated);
                }

            }
        }

        return true;
    }


    /**
     * Sends nothing unless the region flag is enabled for this context.
     */
    private void sendFcmTokenIfRegion() {
        boolean regionFlag = McsRegionUtil.isRegionFlagEnabled(context);
        if (regionFlag) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, " send fcm token to server ");
            }
            sendFcmTokenToServer(context);
        }
    }

    @Override
    public void onErrorCode(int errorCode, String message) {
        loadingDeviceId = false;
        super.onErrorCode(errorCode, message);
    }

    @Override
    public void requestData() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealHttpFailed() begin");
        }
        registerDeviceIdFromServer();
    }

    @Override
    public void onRetryExhausted() {

    }

}
