/*
 * Declares the message-processing operations: lifecycle actions keyed by ProcessAction codes, top,
 * circular and ranking display handling, alarm resets and pending or counted task runs, category
 * refresh and cleanup, package and permission events, and dispatch of revoke, voice, badge,
 * seedling, VOIP-cancel and incoming messages.
 */
package com.heytap.mcs.biz.message;

import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;

public interface MessageProcessor {

    void dispatchProcessLife(MessageProcessLifeModel data);


    void syncStatus();

    void refreshBroadcastStatus();


    void dealTopDisplayMessage(MessageProcessLifeModel data);

    void resetAllAlarmsAsync();

    void runPendingTask();

    /**
     * action is a MessageTypes.ProcessAction code, from the same set that MessageDealService
     * switches on.
     */
    void onProcessLifeEvent(@MessageTypes.ProcessAction int action, MessageProcessLifeModel data);

    void onIdle();

    void refreshCategories();

    void cleanCategories();


    void dispatchNotificationTask(RevokeMessage message);

    void onNotificationOverdue(String pkg);

    /**
     * actionCode is also a ProcessAction code, not a free integer.
     */
    void reportNotificationOverdue(String pkg, @MessageTypes.ProcessAction int actionCode);

    void dispatchCachedMessage(VoiceMessage voiceMessage);

    void dispatchSimpleMessage(BadgeMessage message);

    void dealConfigChange(ConfigChangeCommandModel model);

    void initPermission();

    void runCountedTask(int id);

    void onPackageInstall(String packageName);

    void onPackageAction(String packageName, String action);

    void onPermissionRefresh();

    void startProcessSeedlingMessage(SeedlingMessage info);

    void dealCircularTopDisplay(MessageProcessLifeModel data);

    void dealRankingTopDisplay(MessageProcessLifeModel data);

    /**
     * Takes an already built BaseMessage2. startProcessMessage also takes reportData, and
     * MessageDealService calls it with null for message.
     */
    void processMessage(BaseMessage2 cmdId, MessageInfoModel infoModel, MessageProcessLifeModel processLifeModel);

    void startProcessMessage(BaseMessage2 message, MessageInfoModel infoModel, String reportData, MessageProcessLifeModel processLifeModel);

    void handleVoipCancel(VOIPCancelMessageModel model);
}
