/*
 * Copies incoming message-model objects, field by field, into the message classes with public
 * fields. There is one static method each for revoke, VoIP-cancel, badge and voice messages. Each
 * method builds a fresh target with its no-argument constructor, fills it from the model's getters
 * and returns it. The methods share no state and can be called in any order. A null model throws
 * NullPointerException at its first getter.
 */
package app.push.dispatch2;

import com.heytap.mcs.biz.message.model.BadgeMessageModel;
import com.heytap.mcs.biz.message.model.RevokeMessageModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.message.model.VoiceMessageModel;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;

/**
 * A stateless holder of static conversion methods, so it needs no instance.
 */
public class MessageModelConverter {
    /**
     * Both the revoke-specific ids (message id, task id, level, type) and the generic messageId,
     * appId and retryCount are copied. This keeps the target to the revoked message and the revoke
     * message itself as separate fields.
     */
    public static RevokeMessage toRevokeMessage(RevokeMessageModel revokeMessageModel) {
        RevokeMessage revokeMessage = new RevokeMessage();
        revokeMessage.messageType = revokeMessageModel.getMessageType();
        revokeMessage.revokeMessageId = revokeMessageModel.getRevokeMessageId();
        revokeMessage.revokeLevel = revokeMessageModel.getRevokeLevel();
        revokeMessage.revokeTaskId = revokeMessageModel.getRevokeTaskId();
        revokeMessage.messageId = revokeMessageModel.getMessageId();
        revokeMessage.appId = revokeMessageModel.getAppId();
        revokeMessage.revokeTime = revokeMessageModel.getRevokeTime();
        revokeMessage.revokeType = revokeMessageModel.getRevokeType();
        revokeMessage.retryCount = revokeMessageModel.getRetryCount();
        revokeMessage.packageName = revokeMessageModel.getPackageName();
        revokeMessage.globalId = revokeMessageModel.getGlobalId();
        revokeMessage.notifyChannel = revokeMessageModel.getNotifyChannel();
        revokeMessage.clientVersion = revokeMessageModel.getClientVersion();
        return revokeMessage;
    }

    /**
     * Targets a message by both targetMessageId and targetTaskId. The appId, retry count, package
     * and channel are also copied so the cancel can be routed like other messages.
     */
    public static VoipCancelMessage toVoipCancelMessage(VOIPCancelMessageModel voipCancelMessageModel) {
        VoipCancelMessage voipCancelMessage = new VoipCancelMessage();
        voipCancelMessage.messageType = voipCancelMessageModel.getMessageType();
        voipCancelMessage.targetMessageId = voipCancelMessageModel.getTargetMessageId();
        voipCancelMessage.targetTaskId = voipCancelMessageModel.getTargetTaskId();
        voipCancelMessage.appId = voipCancelMessageModel.getAppId();
        // The model's timestamp is stored in the field named timestamp2 on the target.
        voipCancelMessage.timestamp2 = voipCancelMessageModel.getTimestamp();
        voipCancelMessage.retryCount = voipCancelMessageModel.getRetryCount();
        voipCancelMessage.packageName = voipCancelMessageModel.getPackageName();
        voipCancelMessage.globalId = voipCancelMessageModel.getGlobalId();
        voipCancelMessage.notifyChannel = voipCancelMessageModel.getNotifyChannel();
        // The sequence is copied only when the model reports one. Otherwise the field keeps
        // whatever value the new object's constructor gave it.
        if(voipCancelMessageModel.hasSequence()) {
            voipCancelMessage.sequence = voipCancelMessageModel.getSequence();
        }
        return voipCancelMessage;
    }

    /**
     * Time values (createTime, startTime, endTime, offlineTtl) are copied without any unit
     * conversion. Any interpretation of them is left to the code that reads the BadgeMessage.
     */
    public static BadgeMessage toBadgeMessage(BadgeMessageModel badgeMessageModel) {
        BadgeMessage badgeMessage = new BadgeMessage();
        badgeMessage.badgeCounter = badgeMessageModel.getBadgeCounter();
        badgeMessage.appId = badgeMessageModel.getAppId();
        badgeMessage.title = badgeMessageModel.getTitle();
        badgeMessage.createTime = badgeMessageModel.getCreateTime();
        badgeMessage.endTime = badgeMessageModel.getEndTime();
        badgeMessage.offline = badgeMessageModel.getOffline();
        badgeMessage.startTime = badgeMessageModel.getStartTime();
        badgeMessage.offlineTtl = badgeMessageModel.getOfflineTtl();
        badgeMessage.badgeOptionType = badgeMessageModel.getBadgeOptionType();
        badgeMessage.globalId = badgeMessageModel.getGlobalId();
        badgeMessage.timeZone = badgeMessageModel.getTimeZone();
        badgeMessage.regionCode = badgeMessageModel.getRegionCode();
        badgeMessage.language = badgeMessageModel.getLanguage();
        badgeMessage.packageName = badgeMessageModel.getPackageName();
        badgeMessage.notifyChannel = badgeMessageModel.getNotifyChannel();
        return badgeMessage;
    }

    /**
     * The two linked global ids, for the notification and the data message, are carried over next
     * to the voice message's own globalId. This lets the result still refer to the messages it
     * accompanies.
     */
    public static VoiceMessage toVoiceMessage(VoiceMessageModel voiceMessageModel) {
        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.payMoney = voiceMessageModel.getPayMoney();
        voiceMessage.otherMoney = voiceMessageModel.getOtherMoney();
        voiceMessage.templateType = voiceMessageModel.getTemplateType();
        voiceMessage.minVolume = voiceMessageModel.getMinVolume();
        voiceMessage.supportSilence = voiceMessageModel.getSupportSilence();
        voiceMessage.supportNotDisturb = voiceMessageModel.getSupportNotDisturb();
        voiceMessage.ttsSpeaker = voiceMessageModel.getTtsSpeaker();
        voiceMessage.ttsModel = voiceMessageModel.getTtsModel();
        voiceMessage.separatePushAndVoice = voiceMessageModel.getSeparatePushAndVoice();
        voiceMessage.sptNotificationMessageGlobalId = voiceMessageModel.getSptNotificationMessageGlobalId();
        voiceMessage.sptDataMessageGlobalId = voiceMessageModel.getSptDataMessageGlobalId();
        voiceMessage.speakContent = voiceMessageModel.getSpeakContent();
        voiceMessage.ext = voiceMessageModel.getExt();
        voiceMessage.notifyPriority = voiceMessageModel.getNotifyPriority();
        voiceMessage.lockTime = voiceMessageModel.getLockTime();
        voiceMessage.ttsTaskId = voiceMessageModel.getTtsTaskId();
        voiceMessage.globalId = voiceMessageModel.getGlobalId();
        voiceMessage.packageName = voiceMessageModel.getPackageName();
        voiceMessage.notifyChannel = voiceMessageModel.getNotifyChannel();
        voiceMessage.clientVersion = voiceMessageModel.getClientVersion();
        return voiceMessage;
    }

}
