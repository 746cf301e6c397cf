/*
 * Queues notifications whose display waits on the screen state and releases them on heartbeat
 * checks. loadConfig fills the queue from MessageStore and reads the region flags and the size
 * limit. addMessage and isDelayShowFull work on the queue under the shared LOCK.
 * checkDelayShowList either shows only the messages whose delay has run out or shows all of them.
 * Each shown message has its lightUpScreenShow flag cleared in memory and in the database, and
 * that cleared flag is what takes it out of the queue.
 */
package delayshow;

import android.content.ContentValues;
import android.content.Context;

import app.callkit.SptNotificationMessageUtil;
import app.log.McsLog;
import app.push.dispatch2.MessageStore;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import device.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

public class DelayShowManager implements DelayShowQueue {
    /**
     * The lock is static, so it guards the queue across every manager instance, and
     * checkDelayShowList, addMessage and isDelayShowFull all go through it.
     */
    public static final Object LOCK = new Object();
    public List<NotificationMessage2> delayShowList = new ArrayList<NotificationMessage2>();
    public boolean screenOn = false;
    public boolean regionAllowed = true;
    public long delayShowSize; // 点灭屏延时显示队列大小


    @Override
    public void checkDelayShowList(Context context, boolean isRetrieve) {
        // The lock is held while messages are dispatched and written to the database, so
        // addMessage and isDelayShowFull wait until the whole check is done.
        synchronized (LOCK) {
            if (delayShowList.size() == 0) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("checkDelayShowList mDelayShowList size is null");
                }
                return;
            }

            // 亮灭屏心跳检查
            if (!isRetrieve) {
                // 息屏
                sendExpiredMessages(context, delayShowList, screenOn, regionAllowed);
            } else {
                // 亮屏
                sendAllMessages(context, delayShowList, screenOn, regionAllowed);
            }
        }
    }

    @Override
    public void loadConfig(Context context) {
        // 地域设置
        regionAllowed = McsRegionUtil.isChinaRegion();

        // 国内地域设置
        screenOn = DeviceInfo2.isCnRegion(context);

        // 获取亮灭屏延时展示队列
        delayShowList = MessageStore.getLightUpScreenSptNotifications(context);

        // 设置延时展示队列大小
        delayShowSize = EnvConfigStore.getInstance()
                .getCloudInt("KEY_DELAY_SHOW_SCREEN_OFF_SIZE", 0);
    }

    @Override
    public void addMessage(NotificationMessage2 message) {
        synchronized (LOCK) {
            delayShowList.add(message);
        }
    }

    @Override
    public boolean isDelayShowFull() {
        synchronized (LOCK) {
            return delayShowList.size() >= delayShowSize;
        }
    }

    @Override
    public void setScreenOffSize(int delayShowSize) {
        // The limit changes only while it is still 0, so a nonzero cloud value from loadConfig or
        // an earlier call wins over later calls.
        if (this.delayShowSize == 0) {
            this.delayShowSize = delayShowSize;
        }
    }

    /**
     * 遍历列表将无需再继续等待的消息筛选出
     */
    public final void retainPendingMessages(List<NotificationMessage2> inputList) {
        List<NotificationMessage2> filteredList = new ArrayList<NotificationMessage2>();
        for (NotificationMessage2 message : inputList) {
            if (message.isLightUpScreenShow()) {
                filteredList.add(message);
            }
        }
        // The passed list is cleared and refilled in place rather than replaced, so delayShowList
        // keeps pointing at the same object; messages whose flag showMessage cleared are dropped
        // here.
        inputList.clear();
        if (filteredList.size() != 0) {
            inputList.addAll(filteredList);
        }
    }

    public final boolean showMessage(Context context, NotificationMessage2 message,
                                boolean isRetrieve, boolean regionAllowed) {
        SptNotificationMessageUtil.dispatchMessageInner(context, message, isRetrieve, regionAllowed);
        // Clearing the flag after dispatch is what lets retainPendingMessages drop this message;
        // the database row with the same globalID also gets lightUpScreenShow = 0, and the return
        // value reports whether that update succeeded.
        message.setLightUpScreenShow(false);

        ContentValues values = new ContentValues();
        int value = 0;
        values.put("lightUpScreenShow", value);
        boolean updated = MessageStore.updateMessageByColumn(context, "spt_notification_message",
                "globalID", message.globalId, values);
        return updated;
    }

    public final void sendExpiredMessages(Context context, List<NotificationMessage2> list,
                                     boolean isRetrieve, boolean regionAllowed) {
        for (NotificationMessage2 message : list) {
            long nowTime = System.currentTimeMillis();
            if (McsLog.isLogEnabled()) {
                McsLog.debug("nowTime : " + nowTime + "delayTime : " + message.getArriveTime() +
                        message.getLussDelayTime());
            }

            // The delay is in seconds. For example, an arrival time of 1,000,000 ms with a delay
            // of 30 gives 1,030,000 ms, and the message is shown once the clock reaches that time.
            long thresholdTime = message.getArriveTime() + (message.getLussDelayTime() * 1000L);
            if (thresholdTime <= nowTime) {
                showMessage(context, message, isRetrieve, regionAllowed);
            }
        }
        retainPendingMessages(list);

        if (McsLog.isLogEnabled()) {
            McsLog.debug("checkDelayShowList screen is off,but mcs heart , " +
                    "list size : " + delayShowList.size());
        }
    }

    public final void sendAllMessages(Context context, List<NotificationMessage2> list,
                                 boolean isRetrieve, boolean regionAllowed) {
        for (NotificationMessage2 message : list) {
            showMessage(context, message, isRetrieve, regionAllowed);
        }
        // Every message has already been shown, so the queue is emptied outright without
        // filtering.
        list.clear();

        if (McsLog.isLogEnabled()) {
            McsLog.debug("checkDelayShowList screen is on");
        }
    }
}
