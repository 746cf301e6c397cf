/*
 * Holds the tunable limits for caching and uploading statistics logs, starting from LocalConfig
 * defaults. One instance is shared through UploadModel and read by both RecordThread and
 * UploadThread on their own threads, so every field is volatile to make a write from one thread
 * visible to the others. Setters store the value as given, with no range check.
 */
package com.heytap.mcs.statistics.upload;

import com.heytap.mcs.config.local.LocalConfig;

public class UploadConfig {

  /**
   * UploadThread uses this as the age limit when querying upload batches. When it is not positive,
   * UploadThread replaces it with 1 day before deleting expired rows.
   */
  private volatile int uploadLogExpireDay = LocalConfig.DEFAULT_UPLOAD_LOG_EXPIRE_DAY;//单位 天
  private volatile int uploadActionNumberPerStart = LocalConfig.DEFAULT_UPLOAD_ACTION_NUMBER_PER_START;
  private volatile int logCacheAmount = LocalConfig.DEFAULT_LOG_CACHE_AMOUNT;
  private volatile int logAmountPerUploadAction = LocalConfig.DEFAULT_LOG_AMOUNT_PER_UPLOAD_ACTION;
  private volatile int logCacheScheduleTaskTime = LocalConfig.DEFAULT_LOG_CACHE_SCHEDULE_TASK_TIME;
  /**
   * Starts true and is set false by UploadThread after its expired-log deletion, so deletion runs
   * once until something sets it true again.
   */
  private volatile boolean needClearInvalidateLog = true;

  public UploadConfig() {
  }

  public int getLogAmountPerUploadAction() {
    return logAmountPerUploadAction;
  }

  public int getLogCacheAmount() {
    return logCacheAmount;
  }

  public int getLogCacheScheduleTaskTime() {
    return logCacheScheduleTaskTime;
  }

  public String getStringInfo() {
    return "UploadConfig info :" +
        "logAmountPerUploadAction :" + logAmountPerUploadAction +
        "logCacheAmount:" + logCacheAmount +
        "logCacheScheduleTaskTime:" + logCacheScheduleTaskTime +
        "uploadLogExpireDay:" + uploadLogExpireDay +
        "needClearInvalidateLog:" + needClearInvalidateLog +
        "uploadActionNumberPerStart:" + uploadActionNumberPerStart;
  }

  public int getUploadActionNumberPerStart() {
    return uploadActionNumberPerStart;
  }

  public int getUploadLogExpireDay() {
    return uploadLogExpireDay;
  }

  public boolean needClearInvalidateLog() {
    return needClearInvalidateLog;
  }

  public void setLogAmountPerUploadAction(int logAmountPerUploadAction) {
    this.logAmountPerUploadAction = logAmountPerUploadAction;
  }

  public void setLogCacheAmount(int logCacheAmount) {
    this.logCacheAmount = logCacheAmount;
  }

  public void setLogCacheScheduleTaskTime(int logCacheScheduleTaskTime) {
    this.logCacheScheduleTaskTime = logCacheScheduleTaskTime;
  }

  public void setNeedClearInvalidateLog(boolean needClearInvalidateLog) {
    this.needClearInvalidateLog = needClearInvalidateLog;
  }

  public void setUploadActionNumberPerStart(int uploadActionNumberPerStart) {
    this.uploadActionNumberPerStart = uploadActionNumberPerStart;
  }

  public void setUploadLogExpireDay(int uploadLogExpireDay) {
    this.uploadLogExpireDay = uploadLogExpireDay;
  }
}
