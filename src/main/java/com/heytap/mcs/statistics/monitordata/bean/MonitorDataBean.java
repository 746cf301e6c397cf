/*
 * Tracks one event id together with a total count, an upload period, a buffer of client times and
 * a flag for whether it already exists in the database. The setters for the event id, count and
 * client times raise hasChange. A caller can check it with isHasChange and reset it with
 * setHasChange(false).
 */
package com.heytap.mcs.statistics.monitordata.bean;

public class MonitorDataBean {
    private StringBuffer clientTimes;
    private String eventId;
    private boolean isExistInDB;
    /**
     * Starts false and no constructor sets it, so a freshly built bean reports no change even when
     * its values came from arguments.
     */
    private boolean hasChange = false;
    private int totalCount = 0;
    private long uploadPeriod = 0;

    public MonitorDataBean(String eventId) {
        this.isExistInDB = false;
        this.eventId = eventId;
    }

    public StringBuffer getClientTimes() {
        return this.clientTimes;
    }

    public String getEventId() {
        return this.eventId;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public long getUploadPeriod() {
        return this.uploadPeriod;
    }

    public boolean isExistInDB() {
        return this.isExistInDB;
    }

    public boolean isHasChange() {
        return this.hasChange;
    }

    public void setClientTimes(StringBuffer clientTimes) {
        this.hasChange = true;
        this.clientTimes = clientTimes;
    }

    public void setEventId(String eventId) {
        this.hasChange = true;
        this.eventId = eventId;
    }

    /**
     * Unlike the id, count and client-time setters, this does not mark the bean changed;
     * setUploadPeriod behaves the same way.
     */
    public void setExistInDB(boolean existInDB) {
        this.isExistInDB = existInDB;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    public void setTotalCount(int totalCount) {
        this.hasChange = true;
        this.totalCount = totalCount;
    }

    public void setUploadPeriod(long uploadPeriod) {
        this.uploadPeriod = uploadPeriod;
    }

    public MonitorDataBean(String eventId, int totalCount) {
        this(eventId);
        this.totalCount = totalCount;
    }

    /**
     * Chains through the two shorter constructors. For example, new MonitorDataBean("e", 3, 500L)
     * gives eventId "e", totalCount 3, uploadPeriod 500, isExistInDB false and clientTimes null.
     */
    public MonitorDataBean(String eventId, int totalCount, long uploadPeriod) {
        this(eventId, totalCount);
        this.uploadPeriod = uploadPeriod;
    }

    /**
     * uploadPeriod stays 0 here. clientTimes is kept by reference, so later appends to the same
     * StringBuffer show up without hasChange being set.
     */
    public MonitorDataBean(String eventId, int totalCount, StringBuffer clientTimes, boolean existInDB) {
        this(eventId, totalCount);
        this.clientTimes = clientTimes;
        this.isExistInDB = existInDB;
    }
}
