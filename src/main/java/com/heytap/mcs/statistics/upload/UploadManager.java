/*
 * Gives one entry point that asks the shared UploadThread to upload stored records with no delay;
 * the queued value only has to be non-null for the thread to run its upload.
 */
package com.heytap.mcs.statistics.upload;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.upload.thread.UploadThread;

/**
 * 数据上传管理类
 */

public class UploadManager {

  private static final String TAG = "UploadManager";

  /**
   * 立即上报所有记录
   */
  public static void uploadAllRecordNow(Context context) {
    Logger.d(TAG, " uploadAllRecordNow() and will upload right now");
    uploadData(context, 0);
  }

  private static void uploadData(Context context, long delayTime) {
    UploadThread.addTask(context, Integer.valueOf(2), delayTime);
  }

}
