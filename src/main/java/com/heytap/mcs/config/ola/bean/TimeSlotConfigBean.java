/*
 * Holds one time window as the raw start and end strings from the JSON. The strings are not parsed
 * or checked here, and setters let code build or change a slot.
 */
package com.heytap.mcs.config.ola.bean;

import com.google.gson.annotations.SerializedName;

public class TimeSlotConfigBean {
    /*
     * 起始时间
     */
    @SerializedName("startTime")
    private String startTime;
    /*
     * 结束时间
     */
    @SerializedName("endTime")
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    @Override
    public String toString() {
        // Quotes only the end time, so a slot prints as TimeSlotConfigBean{startTime=a,
        // endTime='b'}.
        return "TimeSlotConfigBean{" + "startTime=" + startTime + ", endTime='" + endTime + '\'' + '}';
    }
}
