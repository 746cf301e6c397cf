/*
 * Holds a call-kit data message: the base message fields plus a data string and a description,
 * each with a getter and setter. toString prints only the inherited fields, so data and
 * description do not appear in it.
 */
package com.heytap.onepush.message.bean;

/**
 * A call-kit data message.
 */
public class CallkitMessage extends BaseMessage {
    public String data;
    public String description;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CallkitMessage{" + super.toString() + '}';
    }
}
