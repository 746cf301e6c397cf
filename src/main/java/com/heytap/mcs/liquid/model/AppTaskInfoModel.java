/*
 * Plain holder of per-state counters for the sub tasks of one grouped download card, set and read
 * through its accessors. It enforces no relation between the counts, for example that they add up
 * to taskCount. Keeping them consistent is left to the code that fills it.
 */
package com.heytap.mcs.liquid.model;

/**
 * Counts over the sub tasks of one grouped download card, and the task the card is anchored to.
 */
public class AppTaskInfoModel {
    /**
     * The fields are public and also have accessors, so writes can bypass the setters. The setters
     * add no checks either.
     */
    public int taskCount;
    public int successCount;
    public int taskInstallSuccessCount;
    public int taskFailedCount;
    public int taskExceptionCount;
    public int pausedCount;
    public int taskDoingCount;
    /**
     * Stays null until setAnchorKey is called; nothing here gives it a default.
     */
    public String anchorKey;

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getTaskInstallSuccessCount() {
        return taskInstallSuccessCount;
    }

    public void setTaskInstallSuccessCount(int taskInstallSuccessCount) {
        this.taskInstallSuccessCount = taskInstallSuccessCount;
    }

    public int getTaskFailedCount() {
        return taskFailedCount;
    }

    public void setTaskFailedCount(int taskFailedCount) {
        this.taskFailedCount = taskFailedCount;
    }

    public int getTaskExceptionCount() {
        return taskExceptionCount;
    }

    public void setTaskExceptionCount(int taskExceptionCount) {
        this.taskExceptionCount = taskExceptionCount;
    }

    public int getPausedCount() {
        return pausedCount;
    }

    public void setPausedCount(int pausedCount) {
        this.pausedCount = pausedCount;
    }

    public int getTaskDoingCount() {
        return taskDoingCount;
    }

    public void setTaskDoingCount(int taskDoingCount) {
        this.taskDoingCount = taskDoingCount;
    }

    public String getAnchorKey() {
        return anchorKey;
    }

    public void setAnchorKey(String anchorKey) {
        this.anchorKey = anchorKey;
    }
}
