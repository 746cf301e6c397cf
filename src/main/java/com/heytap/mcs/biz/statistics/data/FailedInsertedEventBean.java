/*
 * Plain mutable holder for one stored event, made of an int row id, an event id, a long event
 * time, a log tag and a properties string, each with a getter and a setter and no checks.
 */
package com.heytap.mcs.biz.statistics.data;

public class FailedInsertedEventBean {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String eventId;
    private long eventTime;
    private String logTag;
    private String properties;

    public String getEventId() {
        return eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getId() {
        return id;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getProperties() {
        return properties;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
