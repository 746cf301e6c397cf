/*
 * A flat Parcelable of twenty-one public fields with no constructor that takes a source message:
 * callers create it empty and set the fields directly. writeToParcel and the Parcel constructor
 * must agree on one order and one type per field. Strings, ints, the long lockTime and three
 * booleans sent as ints are interleaved, so a single mismatch shifts every value after it.
 */
package com.heytap.mcs.biz.message.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voice broadcast handed to the message process; MessageProcessManager fills it.
 */
public class VoiceMessageModel implements Parcelable {
    /**
     * payMoney and otherMoney are plain strings; this class never parses or formats them.
     */
    public String payMoney;
    public String otherMoney;
    public int templateType;
    public int minVolume;
    public boolean supportSilence;
    public boolean supportNotDisturb;
    public String ttsSpeaker;
    public String ttsModel;
    public boolean separatePushAndVoice;
    public String sptNotificationGlobalId;
    public String sptDataGlobalId;
    public String speakContent;
    public String ext;
    public int notifyPriority;
    public long lockTime;
    public String clientVersion;
    public String ttsTaskId;
    public String title;
    public String globalId;
    public String packageName;
    public int notifyChannel;

    /**
     * Everything starts at Java defaults: null strings, 0 numbers and false flags. An unset string
     * is parceled as null and read back as null.
     */
    public VoiceMessageModel() {
    }

    /**
     * Reached through CREATOR; reads in exactly the sequence writeToParcel writes.
     */
    protected VoiceMessageModel(Parcel in) {
        payMoney = in.readString();
        otherMoney = in.readString();
        templateType = in.readInt();
        minVolume = in.readInt();
        // supportSilence, supportNotDisturb and, below, separatePushAndVoice travel as ints: 1 for
        // true and 0 for false, and any nonzero value reads back as true.
        supportSilence = in.readInt() != 0;
        supportNotDisturb = in.readInt() != 0;
        ttsSpeaker = in.readString();
        ttsModel = in.readString();
        separatePushAndVoice = in.readInt() != 0;
        sptNotificationGlobalId = in.readString();
        sptDataGlobalId = in.readString();
        speakContent = in.readString();
        ext = in.readString();
        notifyPriority = in.readInt();
        // lockTime is the one long, so it needs readLong; reading it as an int would shift the six
        // fields that follow.
        lockTime = in.readLong();
        clientVersion = in.readString();
        ttsTaskId = in.readString();
        title = in.readString();
        globalId = in.readString();
        packageName = in.readString();
        notifyChannel = in.readInt();
    }

    /**
     * Parcel uses this static field to rebuild instances; newArray returns an array of nulls.
     */
    public static final Creator<VoiceMessageModel> CREATOR = new Creator<VoiceMessageModel>() {
        @Override
        public VoiceMessageModel createFromParcel(Parcel in) {
            return new VoiceMessageModel(in);
        }

        @Override
        public VoiceMessageModel[] newArray(int size) {
            return new VoiceMessageModel[size];
        }
    };

    public String getPayMoney() {
        return payMoney;
    }

    public String getOtherMoney() {
        return otherMoney;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public boolean getSupportSilence() {
        return supportSilence;
    }

    public boolean getSupportNotDisturb() {
        return supportNotDisturb;
    }

    public String getTtsSpeaker() {
        return ttsSpeaker;
    }

    public String getTtsModel() {
        return ttsModel;
    }

    public boolean getSeparatePushAndVoice() {
        return separatePushAndVoice;
    }

    /**
     * The getter name differs from the field: it returns sptNotificationGlobalId.
     */
    public String getSptNotificationMessageGlobalId() {
        return sptNotificationGlobalId;
    }

    /**
     * Returns sptDataGlobalId.
     */
    public String getSptDataMessageGlobalId() {
        return sptDataGlobalId;
    }

    public String getSpeakContent() {
        return speakContent;
    }

    public String getExt() {
        return ext;
    }

    public int getNotifyPriority() {
        return notifyPriority;
    }

    public long getLockTime() {
        return lockTime;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getTtsTaskId() {
        return ttsTaskId;
    }

    public String getTitle() {
        return title;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNotifyChannel() {
        return notifyChannel;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor, so a new field has to go
        // at the same position in both.
        dest.writeString(payMoney);
        dest.writeString(otherMoney);
        dest.writeInt(templateType);
        dest.writeInt(minVolume);
        dest.writeInt(supportSilence ? 1 : 0);
        dest.writeInt(supportNotDisturb ? 1 : 0);
        dest.writeString(ttsSpeaker);
        dest.writeString(ttsModel);
        dest.writeInt(separatePushAndVoice ? 1 : 0);
        dest.writeString(sptNotificationGlobalId);
        dest.writeString(sptDataGlobalId);
        dest.writeString(speakContent);
        dest.writeString(ext);
        dest.writeInt(notifyPriority);
        dest.writeLong(lockTime);
        dest.writeString(clientVersion);
        dest.writeString(ttsTaskId);
        dest.writeString(title);
        dest.writeString(globalId);
        dest.writeString(packageName);
        dest.writeInt(notifyChannel);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order.
        return "VoiceMessageModel{payMoney=" + payMoney + ", otherMoney=" + otherMoney + ", templateType=" + templateType + ", minVolume=" + minVolume + ", supportSilence=" + supportSilence + ", supportNotDisturb=" + supportNotDisturb + ", ttsSpeaker=" + ttsSpeaker + ", ttsModel=" + ttsModel + ", separatePushAndVoice=" + separatePushAndVoice + ", sptNotificationGlobalId=" + sptNotificationGlobalId + ", sptDataGlobalId=" + sptDataGlobalId + ", speakContent=" + speakContent + ", ext=" + ext + ", notifyPriority=" + notifyPriority + ", lockTime=" + lockTime + ", clientVersion=" + clientVersion + ", ttsTaskId=" + ttsTaskId + ", title=" + title + ", globalId=" + globalId + ", packageName=" + packageName + ", notifyChannel=" + notifyChannel + "}";
    }
}
