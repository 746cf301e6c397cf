/*
 * Reads the upload strategy, a JSON object kept in preferences, and sorts data types into those
 * uploaded at once and those uploaded on a gap. Key "-1" holds how many types exist, and keys "1"
 * up to that count hold each type's flag: 0 for timely, 1 for gap. Every public query re-reads and
 * re-parses the stored string, so no cached state needs resetting. A stored string that fails to
 * parse falls back to a built-in default.
 */
package com.heytap.mcs.statistics.upload;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.storage.PreferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传策略管理类
 */
public class StrategyManager {

  private static final String TAG = "StrategyManager";

  public static final String TAG_REGION_FILTER = "regionFilter";
  private static final String NEEDLESS_APP_SPLIT_FLAG = "#";
  public static final int DATA_COUNT_FLAG = -1;
  public static final int TIMELY_UPLOAD_FLAG = 0;
  public static final int GAP_UPLOAD_FLAG = 1;

  private static List<String> sRegionFilter = new ArrayList<String>();
  private static int sPauseTimeOut = 0;

  /**
   * Returns null only when even the built-in default fails to parse. The default
   * {"1":1,"2":1,"-1":1} has a count of 1, so only type 1 is checked, and it is a gap type: the
   * timely list comes out empty and the gap list is [1].
   */
  private static JSONObject getUploadStrategy(Context context) {
    String uploadStrategy = PreferenceHandler.getUploadStrategy(context);
    JSONObject strategy;
    try {
      strategy = new JSONObject(uploadStrategy);
    } catch (Exception ex) {
      Logger.e("MCS-statistics", ex);
      // 解析出现异常时使用默认策略
      try {
        strategy = new JSONObject("{\"1\":1,\"2\":1,\"-1\":1}");
      } catch (JSONException e) {
        strategy = null;
        Logger.d(TAG, e.getLocalizedMessage());
      }
    }
    return strategy;
  }

  public static boolean isTimelyUpload(Context context, int type) {
    List<Integer> timelyUploadList = getTimelyUploadList(context);
    if (null == timelyUploadList || timelyUploadList.isEmpty()) {
      return false;
    } else {
      return timelyUploadList.contains(type);
    }
  }

  public static List<Integer> getTimelyUploadList(Context context) {
    List<Integer> list = new ArrayList<Integer>();
    JSONObject strategy = getUploadStrategy(context);
    if (strategy != null) {
      // Stays 1 when the "-1" key is missing, so type 1 is still checked. With
      // {"-1":2,"1":0,"2":1} the loop yields [1]. A missing or non-integer key for a type is
      // logged and skipped.
      int count = 1;
      try {
        count = strategy.getInt(String.valueOf(DATA_COUNT_FLAG));
      } catch (JSONException e) {
        Logger.e("MCS-statistics", e);
      }
      for (int i = 1; i <= count; i++) {
        try {
          if (strategy.getInt(String.valueOf(i)) == TIMELY_UPLOAD_FLAG) {
            list.add(i);
          }
        } catch (JSONException e) {
          Logger.e("MCS-statistics", e);
        }
      }
    }
    return list;
  }

  public static List<Integer> getGapUploadList(Context context) {
    List<Integer> list = new ArrayList<Integer>();
    JSONObject strategy = getUploadStrategy(context);
    if (strategy != null) {
      int count = 1;
      try {
        count = strategy.getInt(String.valueOf(DATA_COUNT_FLAG));
      } catch (JSONException e) {
        Logger.e("MCS-statistics", e);
      }
      Logger.d("MCS-statistics", "getGapUploadList-strategy:" + strategy + ",count:" + count);
      for (int i = 1; i <= count; i++) {
        try {
          if (strategy.getInt(String.valueOf(i)) == GAP_UPLOAD_FLAG) {
            list.add(i);
          }
        } catch (JSONException e) {
          Logger.e("MCS-statistics", e);
        }
      }
    }
    return list;
  }

  public static int getUploadPeriod(Context context) {
    return PreferenceHandler.getUploadPeriod(context);
  }
}
