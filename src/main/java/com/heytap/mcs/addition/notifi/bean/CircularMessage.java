/*
 * Serializable holder for one notification message, identified by a message id, an app package
 * name, a notification id and a user id. Every field has a getter and a setter, so any value can
 * change after construction.
 */
package com.heytap.mcs.addition.notifi.bean;

import java.io.Serializable;

/**
 * class for message data
 */
public class CircularMessage implements Serializable {

    String messageId;
    String appPackageName;
    int notifyId;
    int userId;

    /**
     * Stores the four values as given, with no null or range checks.
     */
    public CircularMessage(String messageId, String appPackageName, int notifyId, int userId) {
        this.messageId = messageId;
        this.appPackageName = appPackageName;
        this.notifyId = notifyId;
        this.userId = userId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
