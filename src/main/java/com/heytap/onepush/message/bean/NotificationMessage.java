/*
 * Builds a notification from one cursor row and exposes each column as a field with a getter and
 * setter. getMessageByCursor reads the row's style first and passes it to isVOIPMessage.
 * VoipMessage.getMessageByCursor applies the opposite test to the same column, so any row yields a
 * message from exactly one of the two classes. For a non-call row, readBaseColumns fills the
 * inherited fields, then each notification column is copied, often under another name.
 */
package com.heytap.onepush.message.bean;

import android.database.Cursor;

/**
 * A notification from the long connection, as stored in welsaria_notifi_msg.
 */
public class NotificationMessage extends BaseMessage {
    public String title;
    public String subTitle;
    public String image;
    public String channel;
    /**
     * Filled from the style column, the same value that decides between this class and
     * VoipMessage.
     */
    public int style;
    /**
     * Filled from the notifyID column.
     */
    public int notifyId;
    public String mediumPictureUrl;
    public String bigPictureUrl;
    /**
     * Filled from the actionType column, with its activity, url, uri and parameter strings held
     * next to it.
     */
    public int clickActionType;
    public String clickActionActivity;
    public String clickActionUrl;
    public String clickActionUri;
    /**
     * Filled from the actionParams column and kept as the raw stored string.
     */
    public String actionParameters;

    /**
     * Null for a VOIP row (style 15 or 16), which VoipMessage reads instead.
     */
    public static NotificationMessage getMessageByCursor(Cursor cursor) {
        // The style test runs before anything is allocated, so a call row costs no object here.
        if (isVOIPMessage(intColumn(cursor, "style"))) {
            return null;
        }
        NotificationMessage message = new NotificationMessage();
        // Inherited columns are read first; the notification columns below then set their own
        // fields and the inherited body.
        message.readBaseColumns(cursor);
        // The content column becomes the inherited body, not a field of this class.
        message.body = stringColumn(cursor, "content");
        message.title = stringColumn(cursor, "title");
        message.subTitle = stringColumn(cursor, "subTitle");
        // The logo column is held as image.
        message.image = stringColumn(cursor, "logo");
        message.channel = stringColumn(cursor, "channel");
        message.style = intColumn(cursor, "style");
        message.notifyId = intColumn(cursor, "notifyID");
        message.mediumPictureUrl = stringColumn(cursor, "mediumPictureUrl");
        // The pictureUrl column maps to bigPictureUrl, while mediumPictureUrl keeps its column
        // name.
        message.bigPictureUrl = stringColumn(cursor, "pictureUrl");
        message.clickActionType = intColumn(cursor, "actionType");
        message.clickActionActivity = stringColumn(cursor, "actionActivity");
        message.clickActionUrl = stringColumn(cursor, "actionUrl");
        message.clickActionUri = stringColumn(cursor, "actionUri");
        message.actionParameters = stringColumn(cursor, "actionParams");
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getMediumPictureUrl() {
        return mediumPictureUrl;
    }

    public void setMediumPictureUrl(String mediumPictureUrl) {
        this.mediumPictureUrl = mediumPictureUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public int getClickActionType() {
        return clickActionType;
    }

    public void setClickActionType(int clickActionType) {
        this.clickActionType = clickActionType;
    }

    public String getClickActionActivity() {
        return clickActionActivity;
    }

    public void setClickActionActivity(String clickActionActivity) {
        this.clickActionActivity = clickActionActivity;
    }

    public String getClickActionUrl() {
        return clickActionUrl;
    }

    public void setClickActionUrl(String clickActionUrl) {
        this.clickActionUrl = clickActionUrl;
    }

    public String getClickActionUri() {
        return clickActionUri;
    }

    public void setClickActionUri(String clickActionUri) {
        this.clickActionUri = clickActionUri;
    }

    public String getActionParameters() {
        return actionParameters;
    }

    public void setActionParameters(String actionParameters) {
        this.actionParameters = actionParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Beyond the base fields only title, notify id and style are printed; urls and click
        // action data are not.
        return "NotificationMessage{" + super.toString() + ", title=" + title + ", notifyId=" + notifyId + ", style=" + style + '}';
    }
}
