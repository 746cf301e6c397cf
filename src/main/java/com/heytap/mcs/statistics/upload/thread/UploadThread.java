/*
 * Runs statistics uploads on one background HandlerThread singleton, created on demand by the
 * static addTask and cleared when it finishes after 2 idle minutes. Each non-null task triggers
 * uploadData, which sends up to the configured number of batches through UploadModel. When the
 * shared config asks for it, uploadData then deletes expired rows from the log table. Limits are
 * read from the shared UploadConfig at each run.
 */
package com.heytap.mcs.statistics.upload.thread;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.storage.DBHandler;
import com.heytap.mcs.statistics.upload.UploadConfig;
import com.heytap.mcs.statistics.upload.UploadModel;
import com.heytap.mcs.utils.TimeUtil;

public class UploadThread extends TaskThread<Integer> {

  private static final String TAG = UploadThread.class.getSimpleName();
  private static final long IDEL_MILLIS = 2 * 60 * 1000;
  private static final Object sInstanceLock = new Object();
  /**
   * 单例上传线程
   */
  private static volatile UploadThread sUploadThread;
  private Context mContext;
  private UploadConfig uploadConfig;
  private static boolean sIsUploadService = false;

  private UploadThread(Context context) {
    super("UploadThread");
    mContext = context;
    uploadConfig = UploadModel.getInstance().getUploadConfig();
  }

  /**
   * Equal Integer tasks are rejected by the base queue while one is still waiting, so repeated
   * requests made before the thread drains fold into a single upload. A finished thread throws
   * IllegalThreadStateException, and the retry starts a new one.
   */
  public static void addTask(Context context, Integer count, long delayTime) {
    Logger.d(TAG, " new Task Incoming ");
    try {
      getInstance(context).addTask(count, delayTime);
    } catch (IllegalThreadStateException e) {
      getInstance(context).addTask(count, delayTime);
    }
  }

  public static void setIsUploadService(boolean isUploadService) {
    sIsUploadService = isUploadService;
  }

  private void deleteExpireLog(Context context) {
    int expireDayNum = uploadConfig.getUploadLogExpireDay();

    Logger.d(TAG, "deleteExpireLog() : expireDayNum : " + expireDayNum);
    // A non-positive setting is replaced by 1, so 0 and -3 both pass the timestamp for one day
    // back.
    long deleteTime = TimeUtil.getTimeBeforeDays(expireDayNum <= 0 ? 1 : expireDayNum);
    DBHandler.deleteExpireData(context, "table_mcs_stat_log", "event_time", deleteTime);
  }

  private static UploadThread getInstance(Context context) {
    synchronized (sInstanceLock) {
      if (sUploadThread == null || sUploadThread.isFinished()) {
        context = context.getApplicationContext();
        sUploadThread = new UploadThread(context);
        sUploadThread.start();
      }
      return sUploadThread;
    }
  }

  private void uploadData() {
    if (Logger.isDebug()) Logger.d(TAG, "uploadData() uploadConfig : " + uploadConfig.getStringInfo());
    int allAmount = uploadConfig.getUploadActionNumberPerStart();
    int eachAmount = uploadConfig.getLogAmountPerUploadAction();
    // Example: with 3 runs of 100 each, batches of 100, 100 and 40 end the loop after the third. A
    // first batch of 40 ends it at once, and a failed upload returns 0 and ends it too.
    for (int currentNum = 0; currentNum < allAmount; currentNum++) {
      Logger.d(TAG, "uploadData() : currentNum :" + currentNum + " all amount :" + allAmount);
      int currentUploadAmount = UploadModel.getInstance().uploadMcsStateLogBatch(mContext, eachAmount, uploadConfig.getUploadLogExpireDay());
      //当前批量上传的数目小于准备上传的数目，则说明没数据可传，不用继续循环传可以直接退出
      if (currentUploadAmount < eachAmount) {
        break;
      }
    }

    if (uploadConfig.needClearInvalidateLog()) {
      deleteExpireLog(mContext);
      uploadConfig.setNeedClearInvalidateLog(false);
    }
  }

  @Override
  protected long getIdleMillis() {
    return IDEL_MILLIS;
  }

  @Override
  protected void onFinishThread() {
    super.onFinishThread();
    Logger.d("MCS-statistics", "onFinishThread--sIsUploadService:" + sIsUploadService);
    synchronized (sInstanceLock) {
      mContext = null;
      sUploadThread = null;
    }
  }

  @Override
  protected void onTask(Integer task) {
    if (task != null) {
      Logger.d(TAG, "onTask() and will call uploadData() ");
      uploadData();
    }
  }
}
