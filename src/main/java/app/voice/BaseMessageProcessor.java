/*
 * Abstract base for message filters. It holds two region flags that are read once when the class
 * loads. A static helper marks a timed message as cancelled in a named table, and an instance
 * method clears an app's notification channel and notifications when push is off for that package
 * and user.
 */
package app.voice;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.utils.ThreadUtils;

import app.push.dispatch2.MessageStore;
import app.push.notify.NotificationHelper;

import app.log.McsLog;

import device.DeviceInfo2;

import push.task.MessageFilter;

public abstract class BaseMessageProcessor implements MessageFilter {

    public static final String TAG = "Debug_" + BaseMessageProcessor.class.getSimpleName();

    /**
     * Both flags are computed at class initialization and are not re-read afterwards.
     */
    public static boolean chinaRegion = McsRegionUtil.isChinaRegion();
    public static boolean cnRegion = DeviceInfo2.isCnRegion(BaseApplication.getAppContext());

    public BaseMessageProcessor() {
    }

    /**
     * The argument is not used; subclasses pass 0.
     */
    public BaseMessageProcessor(int unused) {
    }

    public static void updateTimedMessageDisplayStatusCancelled(final Context context, final String dbColumnName, final String messageId, final String tableName) {
        // A null or empty table name returns before logging or scheduling any write.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateTimedMessageDisplayStatusCancelled() : messageID " + messageId + " tableName:" + tableName);
        }
        // The update runs later through ThreadUtils.executeDbWrite, so the caller returns before
        // the row changes.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("hasCancelledTimedDisplay", Integer.valueOf(1));
                MessageStore.updateMessageByColumn(context, tableName, dbColumnName, messageId, values);
            }
        });
    }

    public void removeAppData(Context context, String packageName, int userId) {
        if (context == null) return;
        if (TextUtils.isEmpty(packageName)) return;
        // Only apps with push disabled for this user lose their channel and notifications. Enabled
        // apps are left untouched.
        if (!NotificationHelper.getInstance().isPushEnabled(context, packageName, userId)) {
            NotificationHelper.getInstance().deleteChannel(context, packageName, userId);
            NotificationHelper.getInstance().cancelChannelNotifications(context, packageName, userId);
        }
    }
}
