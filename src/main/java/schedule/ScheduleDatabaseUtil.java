/*
 * Decides whether the alarm is needed by counting rows in the notification message table that
 * match a style, start-time and post condition.
 */
package schedule;

import android.content.ContentValues;
import android.content.Context;

import app.database.DbHelper;
import app.log.McsLog;

public class ScheduleDatabaseUtil {
    public static final String TAG = "ScheduleDatabaseUtil --- ";

    private static final int IS_SUPPORT_POST = 1;

    /**
     * 消息类型
     */
    private static final String VALUE_STYLE = "style in (";

    /**
     * 开始时间
     */
    private static final String COLUMN_BEGIN_TIME = "startTime <= ";

    private static final String COLUMN_IS_SUPPORT_POST = "post = ";


    private static final String VALUE_SELECTION = "";


    public static boolean judgeNeedAlarmTask(Context context) {
        ContentValues contentValue = new ContentValues();
        // Each key holds a column together with its operator, and the value supplies the
        // right-hand side; for example, startTime <= is paired with the current time in
        // milliseconds.
        contentValue.put(VALUE_STYLE, "8,10) ");
        contentValue.put(COLUMN_BEGIN_TIME, System.currentTimeMillis());
        contentValue.put(COLUMN_IS_SUPPORT_POST, IS_SUPPORT_POST);

        // 统计符合条件的消息条数
        long count = DbHelper.countRowsByArgs(context, "spt_notification_message", contentValue, VALUE_SELECTION);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "judgeNeedAlarmTask ---- contentValue: "
                    + contentValue.toString() + " value count is : " + count);
        }

        // A count of zero or less means there is no alarm work.
        if (count <= 0L) {
            return false;
        }
        return true;
    }
}
