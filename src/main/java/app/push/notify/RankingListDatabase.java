/*
 * Reads ranking-list notification messages from the message store, turning a map of SQL condition
 * fragments into a where clause with bound arguments.
 */
package app.push.notify;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.ArrayList;
import java.util.List;

import app.callkit.SqlConditionBuilder;
import app.push.dispatch2.MessageStore;

public class RankingListDatabase {

    public static final String TAG = "RankingListDatabaseHelper";

    // 按条件查询榜单消息
    public static List<NotificationMessage2> queryWithFilter(Context ctx,
                                                             ContentValues filters,
                                                             String limitClause) {
        List<String> params = new ArrayList<>();

        // Each key is a condition fragment with a ? placeholder. params is filled here and later
        // bound to those placeholders.
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, filters, params);

        // 追加额外子句
        if (!TextUtils.isEmpty(limitClause)) {
            where.append(" ").append(limitClause);
        }

        // A non-empty limitClause has already been appended verbatim after a space. The argument
        // array keeps the order built above.
        String[] paramArray = params.toArray(new String[0]);
        return MessageStore.getSptNotificationListByArgs(ctx, where.toString(), paramArray);
    }

    public static List<NotificationMessage2> queryActiveRankingList(Context ctx) {

        // One timestamp serves every comparison. A message is active when its style is 10, post is
        // 1, now lies between startTime and endTime, and expireTime has not passed; no extra
        // clause is added.
        long currentTime = System.currentTimeMillis();
        ContentValues cv = new ContentValues();

        // 构建条件
        cv.put("style = ? ",String.valueOf(10));
        // 1. 时间范围
        cv.put("startTime <= ? ", Long.valueOf(currentTime));
        cv.put("endTime >= ? ", Long.valueOf(currentTime));

        // 2. 状态条件
        cv.put("expireTime >= ? ", Long.valueOf(currentTime));
        cv.put("post = ? ",Integer.valueOf(1));

        return queryWithFilter(ctx, cv, null);
    }

}
