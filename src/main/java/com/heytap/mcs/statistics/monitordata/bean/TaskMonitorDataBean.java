/*
 * Records, for one task type, how many times it ran, the longest cost seen and when that longest
 * cost happened. setMaxCostLength stores whatever it is given without comparing it to the current
 * value, and every field starts at 0 or null.
 */
package com.heytap.mcs.statistics.monitordata.bean;

public class TaskMonitorDataBean {
    private long maxCostLength;
    private int taskExecuteCount;
    private long taskMaxCostLengthHappenedTime;
    private String taskType;

    public long getMaxCostLength() {
        return this.maxCostLength;
    }

    public int getTaskExecuteCount() {
        return this.taskExecuteCount;
    }

    public long getTaskMaxCostLengthHappenedTime() {
        return this.taskMaxCostLengthHappenedTime;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public void setMaxCostLength(long maxCostLength) {
        this.maxCostLength = maxCostLength;
    }

    public void setTaskExecuteCount(int taskExecuteCount) {
        this.taskExecuteCount = taskExecuteCount;
    }

    public void setTaskMaxCostLengthHappenedTime(long taskMaxCostLengthHappenedTime) {
        this.taskMaxCostLengthHappenedTime = taskMaxCostLengthHappenedTime;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * Joins the four fields as name:value pairs separated by " - "; a null taskType prints as
     * "null".
     */
    public String toString() {
        return "TaskMonitorDataBean:taskType:" + this.taskType + " - maxCostLength:" + this.maxCostLength + " - taskMaxCostLengthHappenedTime:" + this.taskMaxCostLengthHappenedTime + " - taskExecuteCount:" + this.taskExecuteCount;
    }
}
