/*
 * Bound Android service that exposes an IMessageProcessService binder and forwards each remote
 * call to the MessageProcessor2 singleton. On bind it may seed OpenIdInfo from the intent's device
 * and client ids, then returns a MessageProcessBinder that holds this service. Binder methods
 * stamp a receive time on lifecycle models, convert some parcel models into message types through
 * MessageModelConverter, and then either call this service's handle methods or call the singleton
 * directly. Unbinding calls stopSelf, and onDestroy kills the whole process.
 */
package com.heytap.mcs.biz.message;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.mcs.biz.message.model.BadgeMessageModel;
import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.RevokeMessageModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.message.model.VoiceMessageModel;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import com.heytap.mcs.utils.ThreadUtils;

import androidx.annotation.Nullable;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageModelConverter;

import dispatch.MessageProcessDispatchTask;

public class MessageDealService extends Service {

	public static final String TAG = MessageDealService.class.getSimpleName();


    /**
     * Only delegates to the singleton's initPermission; it is reached from the binder call of that
     * name.
     */
    public final void flushPending() {
        MessageProcessor2.getInstance().initPermission();
    }

    /**
     * Maps one ProcessAction code to one singleton call. SYNC_STATUS, RESET_ALARMS,
     * RUN_PENDING_TASK and REFRESH_BROADCAST ignore data, and an unmatched code falls to default
     * and does nothing. data may be null when the binder received null.
     */
    public final void dispatchProcessLife(@MessageTypes.ProcessAction int action, MessageProcessLifeModel data) {
        switch (action) {
            case MessageTypes.ProcessAction.SYNC_STATUS:
                MessageProcessor2.getInstance().syncStatus();
                break;
            case MessageTypes.ProcessAction.DEAL_TOP_DISPLAY:
                MessageProcessor2.getInstance().dealTopDisplayMessage(data);
                break;
            case MessageTypes.ProcessAction.RESET_ALARMS:
                MessageProcessor2.getInstance().resetAllAlarmsAsync();
                break;
            case MessageTypes.ProcessAction.RUN_PENDING_TASK:
                MessageProcessor2.getInstance().runPendingTask();
                break;
            case MessageTypes.ProcessAction.CIRCULAR_TOP_DISPLAY:
                MessageProcessor2.getInstance().dealCircularTopDisplay(data);
                break;
            case MessageTypes.ProcessAction.DISPATCH_PROCESS_LIFE:
                MessageProcessor2.getInstance().dispatchProcessLife(data);
                break;
            case MessageTypes.ProcessAction.RANKING_TOP_DISPLAY:
                MessageProcessor2.getInstance().dealRankingTopDisplay(data);
                break;
            case MessageTypes.ProcessAction.REFRESH_BROADCAST:
                MessageProcessor2.getInstance().refreshBroadcastStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Models with no unique id are dropped here, before any processing. Null is passed for the
     * BaseMessage2 argument, and reportData is the string the binder received as cmdID.
     */
    public final void handleMessageIncoming(MessageInfoModel model, String reportData, MessageProcessLifeModel processModelForReport) {
        if (model == null || TextUtils.isEmpty(model.getMessageUniqueId())) {
            McsLog.debugTagged(TAG, "MessageInfoModel is null or messageUniqueID is empty");
            return;
        }
        McsLog.debugTagged(TAG, "onMessageIncoming messageInfoModel:" + model);
        MessageProcessor2.getInstance().startProcessMessage(null, model, reportData, processModelForReport);
    }

    public final void handleRevoke(RevokeMessageModel model) {
        if (model == null) {
            return;
        }

        // Conversion happens on the calling thread; only the dispatch task is handed to
        // ThreadUtils.executeFixed rather than run inline.
        RevokeMessage message = MessageModelConverter.toRevokeMessage(model);

        // The task gets the application context, not the service instance.
        ThreadUtils.executeFixed(new MessageProcessDispatchTask(this.getApplicationContext(), message));
    }

    public final void handleVoipCancel(VOIPCancelMessageModel model) {
        if (model == null) {
            return;
        }
        MessageProcessor2.getInstance().handleVoipCancel(model);
    }


    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        // OpenIdInfo is set up at most once from here: only while it is not yet initialized, and
        // only when the intent carries a non-empty device_id or client_id. The other id may still
        // be null or empty when both are passed to initOnce.
        if (!OpenIdInfo.getInstance().initialized) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    String deviceId = extras.getString("device_id");
                    String clientId = extras.getString("client_id");
                    if (!TextUtils.isEmpty(deviceId) || !TextUtils.isEmpty(clientId)) {
                        OpenIdInfo bizDeviceContext = OpenIdInfo.getInstance();
                        bizDeviceContext.initOnce(clientId, deviceId);
                    }
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Exception in onBind() :" + e.getMessage());
                        e.printStackTrace();
                    }

                } finally {
                    // Logs the resulting OpenIdInfo state whether or not initialization ran.
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "BizDeviceContext info :" + OpenIdInfo.getInstance().toString());
                    }
                }

            }
        }
        // Each bind gets a new binder that holds this service.
        return new MessageProcessBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Killing the process after super.onDestroy drops everything held in memory, including
        // singletons such as MessageProcessor2 and OpenIdInfo.
        super.onDestroy();
        if (McsLog.isLogEnabled())
            McsLog.debugTagged(TAG, "onDestroy() happened will call kill process to exit current process");
        // 退出当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service for this start request
        // after it kills the process.
        super.onStartCommand(intent, flags, startId);
        // 不保活
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (McsLog.isLogEnabled())
            McsLog.debugTagged(TAG, "onUnbind() is called " + "and will call stopSelf");
        super.onUnbind(intent);
        // stopSelf ends a started instance once clients leave, which leads to onDestroy and the
        // process kill.
        stopSelf();
        return false; // don't allow rebind..
    }


    /**
     * Each remote method returns silently when service is null. onProcessLife and
     * onMessageIncoming stamp the receive time on their model before dispatch. The other calls
     * either go through the service's handle methods or go straight to the singleton, sometimes
     * after a model conversion.
     */
    public static class MessageProcessBinder extends IMessageProcessService.Stub {

        public final MessageDealService service;

        public MessageProcessBinder(MessageDealService service) {
            this.service = service;
        }

        @Override
        public void initPermission() throws RemoteException {
            if (service != null)
                service.flushPending();
        }

        @Override
        public void onProcessLife(@MessageTypes.ProcessAction int action, MessageProcessLifeModel data) throws RemoteException {
            if (service != null) {
                if (data != null) {
                    // The time is recorded when the call arrives in this process, before any
                    // dispatch or processing.
                    data.setReceiveTime(System.currentTimeMillis());
                }
                service.dispatchProcessLife(action, data);
            }

        }

        @Override
        public void onMessageIncoming(MessageInfoModel messageInfoModel, String cmdID, MessageProcessLifeModel data) {
            if (service != null) {
                if (data != null) {
                    data.setReceiveTime(System.currentTimeMillis());
                }
                service.handleMessageIncoming(messageInfoModel, cmdID, data);
            }
        }


        @Override
        public void onRevoke(RevokeMessageModel revokeMessageModel) throws RemoteException {
            if (service != null) {
                service.handleRevoke(revokeMessageModel);
            }
        }

        @Override
        public void onNotificationOverdue(String arg) throws RemoteException {
            // The service reference only gates the call; the work goes to the singleton.
            if (service != null)
                MessageProcessor2.getInstance().onNotificationOverdue(arg);
        }

        @Override
        public void dispatchCachedMessage(VoiceMessageModel voiceMessageModel) throws RemoteException {
            if (service != null) {
                // Converts the parcel model into a VoiceMessage before the singleton sees it.
                VoiceMessage voiceMessage = MessageModelConverter.toVoiceMessage(voiceMessageModel);
                MessageProcessor2.getInstance().dispatchCachedMessage(voiceMessage);
            }
        }

        @Override
        public void onPackageAction(String packageName, String action) throws RemoteException {
            if (service != null)
                MessageProcessor2.getInstance().onPackageAction(packageName, action);
        }

        @Override
        public void dealConfigChange(ConfigChangeCommandModel configChangeCommandModel) throws RemoteException {
            if (service != null)
                MessageProcessor2.getInstance().dealConfigChange(configChangeCommandModel);
        }

        @Override
        public void onPermissionRefresh() throws RemoteException {
            if (service != null)
                MessageProcessor2.getInstance().onPermissionRefresh();
        }

        /**
         * Declares no RemoteException, unlike most methods here; null checks happen in the service
         * method.
         */
        @Override
        public void handleVoipCancel(VOIPCancelMessageModel voipCancelMessageModel) {
            if (service != null) {
                service.handleVoipCancel(voipCancelMessageModel);
            }
        }

        @Override
        public void runCountedTask(int id) throws RemoteException {
            if (service != null)
                MessageProcessor2.getInstance().runCountedTask(id);
        }

        @Override
        public void refreshCategories() throws RemoteException {
            if (service != null)
                MessageProcessor2.getInstance().refreshCategories();
        }

        @Override
        public void cleanCategories() throws RemoteException {
            if (service != null) {
                MessageProcessor2.getInstance().cleanCategories();
            }
        }

        @Override
        public void dispatchSimpleMessage(BadgeMessageModel badgeMessageModel) {
            if (service != null) {
                // Badge models are converted the same way before dispatch.
                BadgeMessage badgeMessage = MessageModelConverter.toBadgeMessage(badgeMessageModel);
                MessageProcessor2.getInstance().dispatchSimpleMessage(badgeMessage);
            }
        }
    }


}
