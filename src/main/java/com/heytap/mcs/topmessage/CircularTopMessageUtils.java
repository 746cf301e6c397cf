/*
 * Finds circular top-message notifications that have been showing longer than an allowed time and
 * resets their stored display state in the database. Each provider supplies the showing tags,
 * which are parsed as millisecond timestamps. It also supplies an optional fallback key that is
 * never touched. For each stale entry the message row has its showing time cleared and, when
 * ranking material is queued for it, its state and extension overwritten. A scene entry point runs
 * this for the heartbeat and screen-off providers, each with its own gap.
 */
package com.heytap.mcs.topmessage;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.addition.notifi.bean.CircularMessage;
import com.heytap.push.proto.StorageProto;

import app.log.McsLog;
import app.push.notify.NotificationHelper;
import app.database.DbHelper;
import push.circular.CircularMessageProvider;
import ranking.RankingMaterialStore;
import topmessage.TopMessageTiming;
import circular.HeartBeatMessages;
import circular.ScreenOffMessages;

import java.util.ArrayList;
import java.util.List;

public class CircularTopMessageUtils {
  public enum Scene {
    HEART_BEAT,
    SCREEN_OFF,
    CLOSE_PANEL_EXPANDED
  }

  /**
   * 取消在状态栏显示时间超过 range 的循环通知。
   *
   * @param context 上下文
   * @param circularMessageProvider 循环消息提供库
   * @param range 不同消息体的生效时间
   */
  public static void cancelStaleMessages(Context context, CircularMessageProvider circularMessageProvider, long range) {
    // Each tag is treated as the time the message was shown, in epoch milliseconds.
    String[] showingIDs = circularMessageProvider.getTags();

    if (showingIDs == null) {
      McsLog.debugTagged("com.heytap.mcs---","tryToCancelNotifyByPkg:no data");
      return;
    }

    for (String showingID : showingIDs) {
      try {
        // A tag that is not a number throws in parseLong below; the catch then skips only that
        // tag.
        McsLog.debugTagged("com.heytap.mcs---","tryToCancelNotifyByPkg: show time:" + showingID + " now time:" + System.currentTimeMillis()
            + " gap:" + TopMessageTiming.getCircularGapMillis());
        //保留兜底的通知
        if (circularMessageProvider.getFallbackKey() != null) {
          // The fallback entry is kept even when it is older than range.
          if (circularMessageProvider.getFallbackKey().equals(showingID)) {
            continue;
          }
        }

        // Example: tag "1000", now 5000, range 3000 gives a gap of 4000, which is above 3000, so
        // the message is reset; abs also catches tags set in the future.
        if (Math.abs(Long.parseLong(showingID) - System.currentTimeMillis()) > range) {
          CircularMessage message = circularMessageProvider.getCircularMessage(showingID);
          if (message == null) {
            continue;
          }

          McsLog.debugTagged("com.heytap.mcs---","tryToCancelNotifyByPkg: cancelNotifyByPkg id:" + message.getMessageId());

          NotificationHelper.getInstance().isNotificationShown(context, message.getAppPackageName(), message.getNotifyId(),
              message.getUserId());

          ContentValues values = new ContentValues();
          // 手动取消之后，移除展示时间
          values.put("showing_time", 0L);

          // 获取这一条消息的榜单素材
          byte[] topMessageExt = RankingMaterialStore.getInstance().pollMaterial(message.getMessageId());
          // The state and extension columns are only rewritten when pollMaterial returns material
          // for this message id; otherwise only showing_time is cleared.
          if (topMessageExt != null) {
            // Three -1 entries with loop index -1 reset the record of which material was shown.
            List<Integer> showedIndex = new ArrayList<>();
            showedIndex.add(-1);
            showedIndex.add(-1);
            showedIndex.add(-1);

            values.put("state", StorageProto.MessageState.newBuilder()
                .setLoopShowedIndex(-1)
                .addAllShowedMaterialIndexList(showedIndex).build().toByteArray());
            values.put("extension", topMessageExt);
          }

          // Writes to every row whose globalID equals the message id.
          DbHelper.updateRows("spt_notification_message", values, new String[]{
              "globalID"}, new String[]{
              message.getMessageId()});
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * The scene is only logged; both providers are checked on every call, whatever the scene.
   */
  public static void cancelForScene(Context context, Scene scene) {
    McsLog.debugTagged("com.heytap.mcs---","tryToCancelNotifyByPkg:" + scene.toString());
    cancelStaleMessages(context, HeartBeatMessages.getInstance(), TopMessageTiming.getCircularGapMillis());
    cancelStaleMessages(context, ScreenOffMessages.getInstance(), TopMessageTiming.getLoopRankingGapMillis());
  }
}
