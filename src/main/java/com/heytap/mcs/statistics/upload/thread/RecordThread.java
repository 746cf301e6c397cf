/*
 * Buffers incoming statistics records in memory on one background HandlerThread and writes them to
 * the database in batches. Callers go through the static addTask, which creates and starts the
 * singleton when it is missing or finished. Each add either triggers an immediate write once the
 * queue reaches the configured cache amount, or schedules one delayed write. Both paths end in
 * saveTaskListIntoDataBase, which writes the whole queue at once instead of going through onTask.
 */
package com.heytap.mcs.statistics.upload.thread;

import android.content.Context;
import android.os.Message;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.data.McsStatBean;
import com.heytap.mcs.statistics.storage.DBHandler;
import com.heytap.mcs.statistics.upload.UploadConfig;
import com.heytap.mcs.statistics.upload.UploadModel;

public class RecordThread extends TaskThread<McsStatBean> {

  private static final String TAG = RecordThread.class.getSimpleName();
  private static final long IDEL_MILLIS = 30 * 60 * 1000;
  private static final int SECOND = 1000;
  private static final int MSG_RECORD_DATA_TO_DB = 102;
  private static final int MSG_RECORD_SCAN_CACHE_TASK = 103;
  private static final Object mInstanceLock = new Object();
  private Context mContext;
  private static volatile RecordThread sRecordThread;
  private UploadConfig uploadConfig;

  private RecordThread(Context context) {
    super("RecordThread");
    mContext = context;
    uploadConfig = UploadModel.getInstance().getUploadConfig();
  }

  /**
   * If the singleton finished between getInstance and addTask, the add throws
   * IllegalThreadStateException; the second getInstance then sees it finished and starts a fresh
   * thread.
   */
  public static void addTask(Context context, McsStatBean mcsStatBean) {
    Logger.d(TAG, "addTask() new task incoming");
    try {
      getInstance(context).addTask(mcsStatBean, 0);
    } catch (IllegalThreadStateException e) {
      getInstance(context).addTask(mcsStatBean, 0);
    }
  }

  private static RecordThread getInstance(Context context) {
    synchronized (mInstanceLock) {
      if (sRecordThread == null || sRecordThread.isFinished()) {
        context = context.getApplicationContext();
        sRecordThread = new RecordThread(context);
        sRecordThread.start();
      }
      return sRecordThread;
    }
  }

  private void saveTaskListIntoDataBase() {
    synchronized (mTaskLock) {
      Logger.d(TAG, "saveTaskListIntoDataBase() begin :");
      // The queue is cleared only when the batch insert succeeds, so a failed insert keeps the
      // records for the next write. Holding mTaskLock stops adds from landing between the insert
      // and the clear.
      if (DBHandler.addMcsStatLogBatch(mContext, mTaskQueue)) {
        mTaskQueue.clear();
      }
    }
  }

  @Override
  protected void onTask(McsStatBean task) {
    // 空实现，不在这里调用
  }

  @Override
  protected boolean handleTaskMessage(Message msg) {
    switch (msg.what) {
      case MSG_RECORD_DATA_TO_DB:
      case MSG_RECORD_SCAN_CACHE_TASK:
        saveTaskListIntoDataBase();
        break;
      default:
        return false;
    }
    return true;
  }

  @Override
  protected void onFinishThread() {
    super.onFinishThread();
    synchronized (mInstanceLock) {
      mContext = null;
      sRecordThread = null;
    }
  }

  @Override
  protected long getIdleMillis() {
    return IDEL_MILLIS;
  }

  @Override
  protected void onTaskAdded(int count, long delay) {
    Logger.d(TAG, "onTaskAdded() new task has been added ");
    // Example: with a cache amount of 20, the 20th queued record sends an immediate write, while
    // earlier records share one delayed write, since neither message is sent again while one is
    // pending. A delay setting of 10 becomes 10000 ms.
    if (count >= uploadConfig.getLogCacheAmount()) {
      Logger.d(TAG, "onTaskAdded() new task has added and cache is full ");
      if (!mHandler.hasMessages(MSG_RECORD_DATA_TO_DB)) {
        mHandler.sendEmptyMessage(MSG_RECORD_DATA_TO_DB);
      }
    } else {
      Logger.d(TAG, "onTaskAdded() new task has added and cache is not full will insert db in ten seconds");
      if (!mHandler.hasMessages(MSG_RECORD_SCAN_CACHE_TASK)) {
        int recordTime = uploadConfig.getLogCacheScheduleTaskTime() * SECOND;
        mHandler.sendEmptyMessageDelayed(MSG_RECORD_SCAN_CACHE_TASK, recordTime);
      }
    }
  }
}
