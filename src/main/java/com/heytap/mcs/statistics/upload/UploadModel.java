/*
 * Process-wide singleton that holds the shared UploadConfig and moves stored statistics records
 * from the database to the server. DBHandler.clearUploadedInfoOfMcsStatLog is called only after
 * HttpRequestHelper reports a successful upload, so a failed upload leaves the records untouched
 * for a later attempt.
 */
package com.heytap.mcs.statistics.upload;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.data.McsStatBean;
import com.heytap.mcs.statistics.net.HttpRequestHelper;
import com.heytap.mcs.statistics.storage.DBHandler;
import com.heytap.mcs.statistics.util.NetInfoUtil;

import java.util.LinkedList;

public class UploadModel {

  private static final String TAG = "UploadModel";
  private UploadConfig uploadConfig = new UploadConfig();

  public static UploadModel getInstance() {
    return UploadModelInstanceHolder.sInstance;
  }

  public UploadConfig getUploadConfig() {
    return uploadConfig;
  }

  @Deprecated
  public int uploadMcsStatLog(Context context) {
    if (!NetInfoUtil.isConnectNet(context)) {
      return 0;
    }
    int size = 0;
    LinkedList<McsStatBean> beanList = DBHandler.readMcsStatLog(context);
    if (beanList != null && !beanList.isEmpty()) {
      if (HttpRequestHelper.uploadMcsStatLog(context, beanList)) {
        size = beanList.size();
        DBHandler.clearUploadedInfoOfMcsStatLog(context, beanList);
      } else {
        Logger.d(TAG, "stop uploading McsStatLog , because last log upload failed !! ");
      }
    } else {
      Logger.d(TAG, "uploadMcsStatLog: beanList  is empty !");
    }
    return size;
  }

  /**
   * Returns how many records were uploaded, or 0 when the query finds nothing or the upload fails;
   * UploadThread stops its batch loop once this is below amount. For amount 50 with 50 rows found
   * and a successful upload, it returns 50. Unlike uploadMcsStatLog, it does not check the network
   * first.
   */
  public int uploadMcsStateLogBatch(Context context, int amount, int expireDay) {

    //最新
    LinkedList<McsStatBean> beanList = DBHandler.queryLatestUploadData(context, amount, expireDay);
    int size = beanList == null || beanList.isEmpty() ? 0 : beanList.size();
    int totalUploadSize = 0;

    if (size <= 0) {
      return size;
    }

    if (HttpRequestHelper.uploadMcsStatLog(context, beanList)) {
      totalUploadSize = size;
      DBHandler.clearUploadedInfoOfMcsStatLog(context, beanList);
    }

    return totalUploadSize;
  }

  private static class UploadModelInstanceHolder {

    static UploadModel sInstance = new UploadModel();
  }

  private UploadModel() {

  }
}
