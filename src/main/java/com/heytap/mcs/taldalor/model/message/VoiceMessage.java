/*
 * Holds a voice message on top of BaseMessage3: two money strings, a template type, a minimum
 * volume, silence and do-not-disturb flags, ttsSpeaker and ttsModel, and optional linked
 * notification and data messages with their global ids. Its kind is always messageType4109. The
 * hooks for source, group, extra params, extra content and extra data return null, and
 * setExtraParams ignores its input. The fields are public, and the getters and setters read and
 * write them directly without checks.
 */
package com.heytap.mcs.taldalor.model.message;

public class VoiceMessage extends BaseMessage3 {

    public String payMoney;
    public String otherMoney;
    public int templateType;
    /**
     * Starts at 70 rather than 0, so a message never passed to setMinVolume reports 70.
     */
    public int minVolume = 70;
    /**
     * 用于区分是否需要打开静音模式
     */
    public boolean supportSilence;
    /**
     * 用于区分是否支持免打扰模式
     */
    public boolean supportNotDisturb;
    public String ttsSpeaker;
    public String ttsModel;
    public boolean separatePushAndVoice;
    /**
     * The linked message objects and their global id strings are set through separate setters;
     * nothing here keeps an id in step with the object it belongs to.
     */
    public NotificationMessage2 sptNotificationMessage;
    public SptDataMessage sptDataMessage;
    public String sptNotificationMessageGlobalId;
    public String sptDataMessageGlobalId;
    /**
     * Starts as an empty string, not null, so getSpeakContent returns "" until set;
     * setSpeakContent(null) can still make it null.
     */
    public String speakContent = "";

    public String ttsTaskId;

    public int notifyPriority;

    public String ext;
    public long lockTime;


    @Override
    public int getMessageKind() {
        return MessageConstants.MessageTypes.messageType4109;
    }

    public long getLockTime() {
        return lockTime;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public String getOtherMoney() {
        return otherMoney;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getSpeakContent() {
        return speakContent;
    }

    public SptDataMessage getSptDataMessage() {
        return sptDataMessage;
    }

    public String getSptDataMessageGlobalId() {
        return sptDataMessageGlobalId;
    }

    @Override
    public String getMessageSource() {
        return null;
    }

    public NotificationMessage2 getSptNotificationMessage() {
        return sptNotificationMessage;
    }

    /**
     * Discards its argument; getExtraParams returns null whatever was passed here.
     */
    @Override
    public void setExtraParams(String extraParams) {

    }

    public String getSptNotificationMessageGlobalId() {
        return sptNotificationMessageGlobalId;
    }

    public int getTemplateType() {
        return templateType;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    @Override
    public String getExtraParams() {
        return null;
    }

    public String getTtsModel() {
        return ttsModel;
    }

    public String getTtsSpeaker() {
        return ttsSpeaker;
    }

    public boolean isSeparatePushAndVoice() {
        return separatePushAndVoice;
    }

    public boolean isSupportNotDisturb() {
        return supportNotDisturb;
    }

    public boolean isSupportSilence() {
        return supportSilence;
    }

    public void setTtsTaskId(String ttsTaskId) {
        this.ttsTaskId = ttsTaskId;
    }

    public void setNotifyPriority(int notifyPriority) {
        this.notifyPriority = notifyPriority;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    /**
     * Stores any int as given, e.g. 0 or a negative value, replacing the default of 70.
     */
    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public void setOtherMoney(String otherMoney) {
        this.otherMoney = otherMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setSeparatePushAndVoice(boolean separatePushAndVoice) {
        this.separatePushAndVoice = separatePushAndVoice;
    }

    public void setSpeakContent(String speakContent) {
        this.speakContent = speakContent;
    }

    public void setSptDataMessage(SptDataMessage sptDataMessage) {
        this.sptDataMessage = sptDataMessage;
    }

    public void setSptDataMessageGlobalId(String sptDataMessageGlobalId) {
        this.sptDataMessageGlobalId = sptDataMessageGlobalId;
    }

    public void setSptNotificationMessage(NotificationMessage2 sptNotificationMessage) {
        this.sptNotificationMessage = sptNotificationMessage;
    }

    public void setSptNotificationMessageGlobalId(String sptNotificationMessageGlobalId) {
        this.sptNotificationMessageGlobalId = sptNotificationMessageGlobalId;
    }

    public void setSupportNotDisturb(boolean supportNotDisturb) {
        this.supportNotDisturb = supportNotDisturb;
    }

    public void setSupportSilence(boolean supportSilence) {
        this.supportSilence = supportSilence;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setTtsModel(String ttsModel) {
        this.ttsModel = ttsModel;
    }

    public void setTtsSpeaker(String ttsSpeaker) {
        this.ttsSpeaker = ttsSpeaker;
    }

    /**
     * Embeds the linked messages through their own toString, so their text is nested inside this
     * one, and a null link prints as "null".
     */
    public String toString() {
        return "VoiceMessage{" +
                "payMoney='" + payMoney + '\'' +
                ", otherMoney='" + otherMoney + '\'' +
                ", templateType=" + templateType +
                ", minVolume=" + minVolume +
                ", supportSilence=" + supportSilence +
                ", supportNotDisturb=" + supportNotDisturb +
                ", ttsSpeaker='" + ttsSpeaker + '\'' +
                ", ttsModel='" + ttsModel + '\'' +
                ", separatePushAndVoice=" + separatePushAndVoice +
                ", sptNotificationMessage=" + sptNotificationMessage +
                ", sptDataMessage=" + sptDataMessage +
                ", sptNotificationMessageGlobalID ='" + sptNotificationMessageGlobalId + '\'' +
                ", sptDataMessageGlobalID ='" + sptDataMessageGlobalId + '\'' +
                ", speakContent='" + speakContent + '\'' +
                ", ext='" + ext + '\'' +
                ", lockTime='" + lockTime + '\'' +
                '}';
    }

    /**
     * Returns 0, the same flag as the badge and VOIP cancel messages.
     */
    @Override
    public int getMessageFlag() {
        return 0;
    }

    @Override
    public String getExtraContent() {
        return null;
    }

    public String getTtsTaskId() {
        return ttsTaskId;
    }

    @Override
    public String getExtraData() {
        return null;
    }

    public int getNotifyPriority() {
        return notifyPriority;
    }

    public String getExt() {
        return ext;
    }
}
