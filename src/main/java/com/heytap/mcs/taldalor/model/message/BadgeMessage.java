/*
 * Carries a badge message: a plain holder of public fields with setters and getters, beside the
 * fields it inherits from BaseMessage3, which toString also prints. The constructor fills
 * defaults, and getMessageKind picks one of two message types from channelType, so a caller should
 * set the channel type before asking for the kind. Most content hooks of the base type (extra
 * params, group, extra content, extra data) return null here, and setExtraParams drops its input.
 */
package com.heytap.mcs.taldalor.model.message;

import com.heytap.push.proto.StorageProto;

public class BadgeMessage extends BaseMessage3 {
    /**
     * Values for badgeOptionType; the field starts at 0, which equals badgeOptionNone, and
     * setBadgeOptionType stores any int without checking it against these two.
     */
    public static final int badgeOptionNone = 0;
    public static final int badgeOptionSet = 1;
    public StorageProto.MessageExtra messageExtra3;
    public int channelType;
    public ActionInfo actionInfo;
    /**
     * Holds the value set by setAppId4 and returned by getMessageSource; it is separate from the
     * inherited appId.
     */
    public String appId3;
    public long startTime;
    public long endTime;
    public boolean offline;
    public long offlineTtl;
    public long createTime;
    public int badgeCounter;
    public int badgeOptionType;

    public BadgeMessage() {
        // Defaults until the setters run: offline delivery on with an offlineTtl of 3600,
        // createTime stamped with the wall clock in milliseconds at construction, and a badge
        // counter of -1 rather than 0.
        offline = true;
        offlineTtl = 3600;
        createTime = System.currentTimeMillis();
        badgeCounter = -1;
    }

    @Override
    public int getMessageKind() {
        // Only a channel type of exactly 1 selects messageType4296; the default 0 and any other
        // value fall through to messageType4110.
        if (getChannelType() == 1) {
            return MessageConstants.MessageTypes.messageType4296;
        } else {
            return MessageConstants.MessageTypes.messageType4110;
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public StorageProto.MessageExtra getMessageExtra3() {
        return messageExtra3;
    }

    @Override
    public String getMessageSource() {
        return appId3;
    }

    public long getOfflineTtl() {
        return offlineTtl;
    }

    @Override
    public void setExtraParams(String extraParams) {

    }

    public int getChannelType() {
        return channelType;
    }

    @Override
    public String getMessageGroup() {
        return null;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getExtraParams() {
        return null;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public void setAppId4(String appId4) {
        this.appId3 = appId4;
    }

    public void setBadgeCounter(int badgeCounter) {
        this.badgeCounter = badgeCounter;
    }

    public void setBadgeOptionType(int badgeOptionType) {
        this.badgeOptionType = badgeOptionType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMessageExtra(StorageProto.MessageExtra messageExtra) {
        messageExtra3 = messageExtra;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setOfflineTtl(long offlineTtl) {
        this.offlineTtl = offlineTtl;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String toString() {
        return "BadgeMessage{" +
                "mAppPackage='" + appId + '\'' +
                ", mGlobalID='" + globalId + '\'' +
                ", mTaskID='" + packageName + '\'' +
                ", mTimeZone='" + timeZone + '\'' +
                ", mRegionCode='" + regionCode + '\'' +
                ", mLanguage='" + language + '\'' +
                ", mAppID='" + appId3 + '\'' +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mOffline=" + offline +
                ", mOfflineTtl=" + offlineTtl +
                ", mCreateTime=" + createTime +
                ", mPostStatus=" + displayType +
                ", mMiniProgramPkg='" + title + '\'' +
                ", mBadgeCounter=" + badgeCounter +
                ", mShowTtl=" + deliveryTime +
                ", channelType=" + sendType +
                ", badgeOptionType=" + badgeOptionType +
                ", notifyId=" + notifyId +
                ", verifyRegistrationId=" + intercepted +
                ", registerId=" + uniqueId +
                '}';
    }

    @Override
    public int getMessageFlag() {
        // Returns a fixed flag of 0 for every badge message.
        return 0;
    }

    @Override
    public String getExtraContent() {
        return null;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    @Override
    public String getExtraData() {
        return null;
    }

    public int getBadgeCounter() {
        return badgeCounter;
    }

    public int getBadgeOptionType() {
        return badgeOptionType;
    }

    public int isMessageTimedDisplay() {
        // Reports the timed-display state as an int, not a boolean: 1 only when the inherited
        // displayType is 2, so 0, 1 or any other value give 0.
        return displayType == 2 ? 1 : 0;
    }

    // A badge is never shown, so no timed display of it is cancelled.
    public int hasCancelledTimedDisplay() {
        return 0;
    }

    // A badge carries no logo.
    public String getLogo() {
        return null;
    }
}
