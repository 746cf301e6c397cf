/*
 * Saves incoming push messages of several kinds to the local database and dispatches them to the
 * message service only after a successful save. Each add method returns true when the message was
 * accepted and false otherwise. The call-kit, data and notification paths follow one order: stamp
 * a start time in a new lifecycle model, persist, then build a MessageInfoModel with the caller's
 * type and dispatch. VoIP cancellations skip the database and go straight to the service.
 */
package app.welsaria;

import android.content.Context;

import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;

import app.database.PushMessageDao;
import app.log3.Logger2;
import app.push.dispatch2.MessageServiceProvider;
import app.push.notify.AppConfigManager;

public class MessageProcessProxy {
    public static final String TAG = "MessageProcessProxy";

    public static boolean addVoipCancelMessage(Context context, VoipCancelMessage voipCancelMessage) {
        try {
            VOIPCancelMessageModel voipMessageModel = new VOIPCancelMessageModel(voipCancelMessage);
            MessageServiceProvider.getMessageService().handleVoipCancel(voipMessageModel);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean addCallkitDataMessage(Context context, CallKitMessage callKitMessage, int type) {
        MessageProcessLifeModel lifeModel = new MessageProcessLifeModel();
        // The time is taken before the database write, so it precedes both the save and dispatch.
        lifeModel.startTime = System.currentTimeMillis();

        // A zero retryCount is replaced by notifyId plus 4096 before saving, e.g. notifyId 7 gives
        // 4103; a non-zero value is kept.
        if (callKitMessage.retryCount == 0) {
            callKitMessage.setRetryCount(callKitMessage.getNotifyId() + 4096);
        }

        boolean result = PushMessageDao.addCallKitMessage(context, callKitMessage);
        // On a failed save nothing is dispatched or logged.
        if (result) {
            MessageInfoModel messageInfoModel = new MessageInfoModel(callKitMessage, type);
            MessageServiceProvider.getMessageService().processMessage(callKitMessage, messageInfoModel, lifeModel);
            Logger2.debugWithTag(TAG, "AddCallkitDataMessage success, globalId=" + callKitMessage.globalId);
            return true;
        }
        return false;
    }

    public static boolean addSptDataMessage(Context context, SptDataMessage sptDataMessage, int type) {
        MessageProcessLifeModel lifeModel = new MessageProcessLifeModel();
        lifeModel.startTime = System.currentTimeMillis();

        // Same zero check and notifyId + 4096 rule as for call-kit messages.
        if (sptDataMessage.retryCount == 0) {
            sptDataMessage.setRetryCount(sptDataMessage.getNotifyId() + 4096);
        }

        boolean result = PushMessageDao.addSptDataMessage(context, sptDataMessage);
        if (result) {
            MessageInfoModel messageInfoModel = new MessageInfoModel(sptDataMessage, type);
            MessageServiceProvider.getMessageService().processMessage(sptDataMessage, messageInfoModel, lifeModel);
            Logger2.debugWithTag(TAG, "AddSptDataMessage success, globalId=" + sptDataMessage.globalId);
            return true;
        }
        return false;
    }

    public static boolean addSptNotificationMessage(Context context, NotificationMessage2 notificationMessage, int type) {
        MessageProcessLifeModel lifeModel = new MessageProcessLifeModel();
        lifeModel.startTime = System.currentTimeMillis();
        if (PushMessageDao.addSptNotificationMessageFull(context, notificationMessage)) {
            // The register id is looked up by app id and notify channel and passed on to
            // startProcessMessage.
            String appChannel = AppConfigManager.getInstance().getRegisterId(notificationMessage.getAppId(), notificationMessage.getNotifyChannel());
            MessageInfoModel messageInfoModel = new MessageInfoModel(notificationMessage, type);
            MessageServiceProvider.getMessageService().startProcessMessage(notificationMessage, messageInfoModel, appChannel, lifeModel);
            Logger2.debugWithTag(TAG, "AddSptNotificationMessage success, globalId=" + notificationMessage.globalId);
            return true;
        }
        // Only this path records a statistic on a failed save; the other add methods return false
        // without one.
        StatisticUtil.statisticMessageNoBroadcast(context, notificationMessage, "save_db_fail");
        return false;
    }
}
