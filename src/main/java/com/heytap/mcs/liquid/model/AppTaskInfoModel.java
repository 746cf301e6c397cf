package com.heytap.mcs.liquid.model;

/**
 * Counts over the sub tasks of one grouped download card.
 */
public class AppTaskInfoModel {
    public final int taskCount;
    public final int successCount;
    public final int taskInstallSuccessCount;
    public final int taskFailedCount;
    public final int taskExceptionCount;

    public AppTaskInfoModel(int taskCount, int successCount, int taskInstallSuccessCount, int taskFailedCount,
                            int taskExceptionCount) {
        this.taskCount = taskCount;
        this.successCount = successCount;
        this.taskInstallSuccessCount = taskInstallSuccessCount;
        this.taskFailedCount = taskFailedCount;
        this.taskExceptionCount = taskExceptionCount;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getTaskInstallSuccessCount() {
        return taskInstallSuccessCount;
    }

    public int getTaskFailedCount() {
        return taskFailedCount;
    }

    public int getTaskExceptionCount() {
        return taskExceptionCount;
    }
}
