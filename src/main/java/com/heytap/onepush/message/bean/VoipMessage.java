/*
 * Builds a call notification from one cursor row and answers questions about its call action and
 * type. getMessageByCursor returns null unless the row's style passes isVOIPMessage, the opposite
 * of NotificationMessage's test. It then fills the inherited columns, the call columns, and two
 * actions parsed by Gson from JSON text into OneClickAction. isCallerCancel, isCallAction and
 * isVideoType compare the stored codes with fixed values.
 */
package com.heytap.onepush.message.bean;

import android.database.Cursor;

import com.google.gson.Gson;

/**
 * A call notification. Call action 0 rings, 1 is the caller's cancel and 2 a call action taken
 * elsewhere; call type 1 is a video call.
 */
public class VoipMessage extends BaseMessage {
    public String title;
    public String image;
    public int callType;
    public int callAction;
    public OneClickAction clickAction;
    public OneClickAction acceptAction;
    /**
     * Filled from the sequence column into this class's own field, where SptMessage and
     * TaldalorMessage use the inherited seq.
     */
    public long sequence;
    public int notifyId;
    /**
     * Filled from the showing_time column.
     */
    public int duration;

    /**
     * Null for a row that is no VOIP message.
     */
    public static VoipMessage getMessageByCursor(Cursor cursor) {
        if (!isVOIPMessage(intColumn(cursor, "style"))) {
            return null;
        }
        VoipMessage message = new VoipMessage();
        message.readBaseColumns(cursor);
        message.body = stringColumn(cursor, "content");
        message.title = stringColumn(cursor, "title");
        message.image = stringColumn(cursor, "logo");
        message.notifyId = intColumn(cursor, "notifyID");
        // The call_type and call_action columns feed isVideoType, isCallerCancel and isCallAction.
        message.callType = intColumn(cursor, "call_type");
        message.callAction = intColumn(cursor, "call_action");
        message.sequence = longColumn(cursor, "sequence");
        message.duration = intColumn(cursor, "showing_time");
        // Gson.fromJson returns null for null or empty JSON text, so a row without click_action or
        // accept_action leaves that action null. Malformed JSON throws JsonSyntaxException out of
        // getMessageByCursor.
        Gson gson = new Gson();
        message.clickAction = gson.fromJson(stringColumn(cursor, "click_action"), OneClickAction.class);
        message.acceptAction = gson.fromJson(stringColumn(cursor, "accept_action"), OneClickAction.class);
        return message;
    }

    /**
     * Codes other than 1 and 2, including 0, make both isCallerCancel and isCallAction false.
     */
    public boolean isCallerCancel() {
        return callAction == 1;
    }

    public boolean isCallAction() {
        return callAction == 2;
    }

    /**
     * Any call type other than 1 counts as not video.
     */
    public boolean isVideoType() {
        return callType == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallAction() {
        return callAction;
    }

    public void setCallAction(int callAction) {
        this.callAction = callAction;
    }

    public OneClickAction getClickAction() {
        return clickAction;
    }

    public void setClickAction(OneClickAction clickAction) {
        this.clickAction = clickAction;
    }

    public OneClickAction getAcceptAction() {
        return acceptAction;
    }

    public void setAcceptAction(OneClickAction acceptAction) {
        this.acceptAction = acceptAction;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VoipMessage{" + super.toString() + ", callType=" + callType + ", callAction=" + callAction + ", notifyId=" + notifyId + '}';
    }
}
