/*
 * Builds queries over the spt_notification_message table to pick, count, rank and purge pushed
 * notifications. Each query method puts SQL condition fragments (with "?" placeholders) as
 * ContentValues keys and their arguments as values. Caller-supplied whereValues are merged in.
 * SqlConditionBuilder then turns the map into a WHERE string and an argument list, and
 * MessageStore runs it. Selection of unposted top-display messages depends on the
 * TopRankExperiment: when it is active, rows are ordered by score, otherwise by createTime. Each
 * picked message is stamped through markRankStrategy so that getRankList can later tell which
 * ordering chose it.
 */
package app.push.notify;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.abtest.ABConfig;
import app.abtest.TopRankExperiment;
import app.callkit.SqlConditionBuilder;
import app.config7.ConfigManager;
import app.database.PushMessageDao;
import app.log.McsLog;
import app.notification.LogHelper;
import app.notification.StringLogHelper;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import push.badge.StatEventBuilder;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.NotificationListManager;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.cloudCtr.StickyScatterWhitelistConfiguration;
import com.heytap.mcs.config.ola.OlaTangramConfigManager;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationSortHelper {
    public static final String TAG = "NotificationSortHelper";

    /**
     * Counts every row of the table, since it passes no selection and no arguments.
     */
    public static long countAllNotificationMessages(final Context context) {
        return PushMessageDao.getTableCount(context, "spt_notification_message", null, null);
    }

    /**
     * Counts rows whose post column is 0, meaning not yet posted.
     */
    public static long countUnpostedMessages(final Context context) {
        return PushMessageDao.getTableCount(context, "spt_notification_message", " post=? ", new String[]{"0"});
    }

    /**
     * 获取下一条未发布的消息
     */
    public static NotificationMessage2 getNextUnpostedMessage(final Context ctx) {
        // Each key is a condition fragment and each value is the argument bound to its "?". Keys
        // with no placeholder carry the whole condition and an empty value.
        ContentValues cv = new ContentValues();
        cv.put("post = ? ", String.valueOf(0));
        // Limits candidates to the same five display styles that getDefaultPriorityOrder returns.
        cv.put("messageDisplayStyle in (4,0,3,2,1)", "");
        cv.put("showType = ?", Integer.valueOf(0));
        // Takes only messages created more than 300000 ms (five minutes) before now, so fresh
        // messages are left for other paths.
        cv.put("createTime < ?", System.currentTimeMillis() - 300000L);
        cv.put("expireTime > ?", System.currentTimeMillis());
        // Leaves out style 8 rows, which listScoredStyle8Messages and
        // deleteOverdueTopMessagesByStyle handle on their own.
        cv.put("style != ? ", String.valueOf(8));

        // Returns the single row with the lowest priority value, taking the oldest first on ties,
        // or whatever MessageStore gives back when nothing matches.
        return queryMessage(ctx, cv, " order by priority asc, createTime asc  limit 1");
    }
    /**
     * 获取置顶消息，并标记是否由排序策略处理
     */
    public static NotificationMessage2 getNextTopMessage(final Context ctx, final int messageDisplayStyle, final long currentTime) {
        // Candidates are unposted, unexpired rows of the display-style group of
        // messageDisplayStyle.
        ContentValues values = buildValidValues(messageDisplayStyle, currentTime);
        TopRankExperiment topRankExperiment = ABConfig.getInstance().getTopRank();
        // The score ordering is tried only when the experiment's topRank equals 1.
        if (isTopRankStrategy(topRankExperiment)) {
            NotificationMessage2 item = queryMessage(ctx, values, " order by score desc limit 1");

            // A best-scored row with score 0 is treated as unscored, so the code drops to
            // createTime ordering instead of returning it.
            if (item != null && item.getScore() != 0d) {
                markRankStrategy(item, topRankExperiment);
                return item;
            }
        }
        // This is the fallback and also the default path: the oldest candidate. It is still
        // marked, which records "$rsg$" as "0" when the experiment is off.
        NotificationMessage2 item = queryMessage(ctx, values, " order by createTime asc limit 1");
        markRankStrategy(item, topRankExperiment);
        return item;
    }



    /**
     * 获取排序好的style10消息
     */
    public static List<NotificationMessage2> listTopScoredMessages(final Context ctx, int size) {
        // A negative size returns null rather than an empty list. Callers must handle both.
        if (size < 0) {
            return null;
        }

        // A single timestamp is shared by both queries so that their time windows match.
        final long now = System.currentTimeMillis();

        // 先取已发布的消息
        ContentValues values = new ContentValues();
        values.put("style = ? ", String.valueOf(10));
        values.put("startTime <= ? ", now);
        values.put("endTime >= ? ", now);
        values.put("expireTime >= ? ", now);
        values.put("post = ? ", Integer.valueOf(1));

        // The first pass takes up to size already-posted style 10 rows that are inside their
        // start/end window and not expired, highest score first.
        List<NotificationMessage2> messages1 = listMessages(ctx, values, " order by score desc limit " + size);

        // i counts how many posted rows came back, or 0 if the list is null.
        int i = messages1 != null ? messages1.size() : 0;

        values = new ContentValues();
        values.put("style = ? ", String.valueOf(10));
        values.put("startTime <= ? ", now);
        values.put("endTime >= ? ", now);
        values.put("expireTime >= ? ", now);
        values.put("post = ? ", Integer.valueOf(0));

        // Unposted rows fill up to 2 * size minus the posted count. For example, size 5 with 3
        // posted rows gives limit 7, so at most 10 rows in total. Size 0 puts "limit 0" on both
        // queries.
        List<NotificationMessage2> messages2 = listMessages(ctx, values, " order by score desc limit " + (2 * size - i));
        List<NotificationMessage2> messages = new ArrayList();

        // Posted rows always come before unposted rows in the result. Each group keeps its own
        // score ordering.
        if (messages1 != null && messages1.size() > 0) {
            messages.addAll(messages1);
        }
        if (messages2 != null && messages2.size() > 0) {
            messages.addAll(messages2);
        }
        return messages;
    }


    /**
     * 给messageDisplayStyle添加where语句
     */
    public static String displayStyleClause(int messageDisplayStyle) {
        // Always includes the default styles of the first group. Callers that must drop them use
        // buildDisplayStyleClause with true.
        return buildDisplayStyleClause(messageDisplayStyle, false);
    }


    /**
     * Maps a display style to the parenthesised list of all styles that share its group. Any
     * member of a group gives the same list. For example, 7 and 22 both give
     * "(0,5,29,36,20,2,7,31,38,22)". With ommitDefaultDisplayStyle true the first group shrinks to
     * "(2,7,31,38,22)". The values 1024 to 1027 are group selectors rather than styles. Any value
     * not listed returns an empty string, with no parentheses.
     */
    public static String buildDisplayStyleClause(int messageDisplayStyle, boolean ommitDefaultDisplayStyle) {
        StringBuilder sb = new StringBuilder();
        switch (messageDisplayStyle) {
            case 0:
            case 2:
            case 5:
            case 7:
            case 20:
            case 22:
            case 29:
            case 31:
            case 36:
            case 38:
                // Only the first group has a variant. In every other case the flag has no effect.
                sb.append("(");
                if (!ommitDefaultDisplayStyle) {
                    sb.append("0,5,29,36,20,");
                }
                sb.append("2,7,31,38,22");
                break;

            case 1:
            case 6:
            case 21:
            case 26:
            case 30:
            case 37:
                sb.append("(1,6,30,37,21,26");
                break;

            case 3:
            case 8:
            case 23:
            case 32:
            case 39:
                sb.append("(3,8,32,39,23");
                break;

            case 4:
            case 9:
            case 24:
            case 28:
            case 33:
            case 40:
            case 46:
                sb.append("(4,9,33,40,24,28,46");
                break;

            case 10:
            case 11:
            case 25:
            case 34:
            case 41:
                sb.append("(10,11,34,41,25");
                break;

            case 47:
            case 48:
                sb.append("(47,48");
                break;

            case 1024:
                sb.append("(5,29,36,6,30,37,9,33,40,7,31,38,8,32,39,11,34,41,27,35,42,43,44,45");
                break;

            case 1025:
                sb.append("(5,29,6,30,9,33,7,31,8,32,11,34,27,35,43,44");
                break;

            case 1026:
                sb.append("(5,36,6,37,9,40,7,38,8,39,11,41,27,42,43,45");
                break;

            case 1027:
                sb.append("(20,21,24,22,23,25");
                break;

            default:
                // Returns early so that no closing parenthesis is appended to the empty builder.
                return sb.toString();
        }

        // Every case that breaks out of the switch opened a "(" that this closes.
        sb.append(")");

        return sb.toString();
    }

    /**
     * 返回默认排序字段的String
     */
    public static String getDefaultPriorityOrder() {
        // Matches the literal style list used in getNextUnpostedMessage.
        return "(4,0,3,2,1)";
    }

    /**
     * 获取未发布的置顶消息
     */
    public static List<NotificationMessage2> listTopMessages(final Context context, final long currentTime) {
        ContentValues values = new ContentValues();
        // Uses the 1024 group, which the top-message queries and deleteOverdueTopMessagesByTime
        // also use.
        values.put("messageDisplayStyle in " + displayStyleClause(1024), "");
        values.put("post = ? ", String.valueOf(0));
        values.put("expireTime >= ? ", String.valueOf(currentTime));

        // The result is capped at 50 rows, oldest first. Expiry is compared with ">=", so a row
        // expiring exactly at currentTime still counts.
        String suffix = " order by createTime asc limit " + 50;
        return listMessages(context, values, suffix);
    }

    /**
     * 获取排序好的置顶styke8消息
     */
    public static List<NotificationMessage2> listScoredStyle8Messages(final Context ctx, final int size) {
        // Same two-pass scheme as listTopScoredMessages, but for style 8. A negative size returns
        // null.
        if (size < 0) {
            return null;
        }

        final long now = System.currentTimeMillis();

        // 先取已发布的消息
        ContentValues values = new ContentValues();
        values.put("style = ? ", String.valueOf(8));
        values.put("startTime <= ? ", Long.valueOf(now));
        values.put("endTime >= ? ", Long.valueOf(now));
        values.put("expireTime >= ? ", Long.valueOf(now));
        values.put("post = ? ", Integer.valueOf(1));

        List<NotificationMessage2> messages1 = listMessages(ctx, values, " order by score desc limit " + size);

        int i = messages1 != null ? messages1.size() : 0;

        values = new ContentValues();
        values.put("style = ? ", String.valueOf(8));
        values.put("startTime <= ? ", Long.valueOf(now));
        values.put("endTime >= ? ", Long.valueOf(now));
        values.put("expireTime >= ? ", Long.valueOf(now));
        values.put("post = ? ", Integer.valueOf(0));

        // Unposted style 8 rows fill up to 2 * size minus the posted count. For example, size 2
        // with 1 posted row gives limit 3.
        List<NotificationMessage2> messages2 = listMessages(ctx, values, " order by score desc limit " + (2 * size - i));
        List<NotificationMessage2> messages = new ArrayList();

        if (messages1 != null && messages1.size() > 0) {
            messages.addAll(messages1);
        }
        if (messages2 != null && messages2.size() > 0) {
            messages.addAll(messages2);
        }
        return messages;
    }

    /**
     * 获取style8
     */
    public static List<NotificationMessage2> listStyle8Messages(final Context context) {
        return listActiveMessagesByStyle(context, 8);
    }

    /**
     * 获取style10
     */
    public static List<NotificationMessage2> listStyle10Messages(final Context context) {
        return listActiveMessagesByStyle(context, 10);
    }

    /**
     * Returns at most one row of the given style whose start/end window and expiry cover the
     * current time. Posted and unposted rows are both allowed, and no order is set.
     */
    public static List<NotificationMessage2> listActiveMessagesByStyle(Context context, int style) {
        final long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("style = ? ", String.valueOf(style));
        values.put("startTime <= ? ", currentTime);
        values.put("endTime >= ? ", currentTime);
        values.put("expireTime >= ? ", currentTime);

        String suffix = " limit 1";
        return listMessages(context, values, suffix);
    }

    /**
     * 获取亮屏展示消息
     */
    public static List<NotificationMessage2> listScreenOnMessages(final Context context) {
        // The configured limit (default 1) is capped at 8. For example, a config value of 20
        // yields 8.
        int limit = Math.min(ConfigManager.getInstance().getIntOrDefault("key_screen_on_message_show_limit", 1), 8);
        final String currrenttTime = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        // The 1027 group holds the screen-on display styles (20 to 25).
        values.put("messageDisplayStyle in " + displayStyleClause(1027), "");
        values.put("post = ? ", String.valueOf(0));
        values.put("expireTime > ?", currrenttTime);

        String suffix = " order by createTime asc limit " + limit;
        return listMessages(context, values, suffix);
    }

    /**
     * 获取单个应用packageName = ? 且MESSAGE_DISPLAY_STYLE in  策略的第一条消息
     *
     * @return 排序第一的一条消息
     */
    public static NotificationMessage2 queryFirstMessageOfStyle(Context context, int msgDisplayStyle, String packageName, String miniProgramPkg, boolean pushByScript, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + displayStyleClause(msgDisplayStyle), "");
        values.put("post = ? ", String.valueOf(1));

        if (!pushByScript) {
            values.put("appPackage = ? ", MessageStore.encryptPackageName(packageName));
            if (!TextUtils.isEmpty(miniProgramPkg) && !"null".equalsIgnoreCase(miniProgramPkg)) {
                values.put("miniProgramPkg = ?", MessageStore.encryptPackageName(miniProgramPkg));
            }
        }

        values.put("notificationGroup like ? ", "%mcs.%");
        values.put("message_status not in (1,0,9)", "");

        StringBuilder suffixBuilder = new StringBuilder(" group by priority, postTime order by priority asc, postTime")
                .append(TextUtils.isEmpty(miniProgramPkg) ? " asc " : " desc ")
                .append(" limit 1");
        // whereValues are merged over the built conditions, so callers can add or override
        // conditions before the SQL is generated.
        return queryMessage(context, SqlConditionBuilder.mergeContentValues(values, whereValues), suffixBuilder.toString());
    }

    /**
     * 获取单个应用最优先显示的一条消息
     *
     * @return 最优先显示的消息
     */
    public static NotificationMessage2 queryTopMessageByPackage(Context context, String packageName, String miniProgramPkg,
                                                                boolean pushByScript, boolean isBizApp, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + displayStyleClause(4), "");
        values.put("post = ? ", String.valueOf(1));

        if (!pushByScript) {
            // Business apps are matched on the plain bizAppPackageName column. Other apps are
            // matched on appPackage with the name passed through MessageStore.encryptPackageName,
            // so the stored value must be in that form.
            values.put((isBizApp ? "bizAppPackageName" : "appPackage") + " = ? ", isBizApp ? packageName : MessageStore.encryptPackageName(packageName));
            if (!TextUtils.isEmpty(miniProgramPkg) && !"null".equalsIgnoreCase(miniProgramPkg)) {
                values.put("miniProgramPkg = ?", MessageStore.encryptPackageName(miniProgramPkg));
            }
        }
        // The notificationGroup pattern depends on the app kind. Business apps match
        // "mcs.execellent.single.", mini programs match "mcs.mini.group_", and the rest match
        // "mcs.icon.single.".
        values.put("notificationGroup like ? ", isBizApp ? "%mcs.execellent.single.%" : (!TextUtils.isEmpty(miniProgramPkg) ? "%mcs.mini.group_%" : "%mcs.icon.single.%"));
        values.put("message_status not in (1,0,9)", "");

        StringBuilder suffixBuilder = new StringBuilder(" group by priority, postTime order by priority asc, postTime")
                .append(TextUtils.isEmpty(miniProgramPkg) ? " asc " : " desc ")
                .append(" limit 1");
        return queryMessage(context, SqlConditionBuilder.mergeContentValues(values, whereValues), suffixBuilder.toString());
    }

    /**
     * 获取指定分组中最早发布的消息
     */
    public static List<NotificationMessage2> listOldestMessagesByGroup(Context context, String packageName, int limit,
                                                                       String notificationGroup, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        // Uses the first display-style group without its default styles, which gives
        // "(2,7,31,38,22)".
        values.put("messageDisplayStyle in " + buildDisplayStyleClause(2, true), "");
        values.put("post = ? ", String.valueOf(1));
        values.put("appPackage = ? ", MessageStore.encryptPackageName(packageName));
        values.put("notificationGroup = ? ", notificationGroup);
        ContentValues mergedValues = SqlConditionBuilder.mergeContentValues(values, whereValues);
        StringBuilder suffixBuilder = new StringBuilder(" order by postTime asc limit ").append(limit);

        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, mergedValues, valueList);
        where.append(" ").append(suffixBuilder);
        // The WHERE string and the ORDER/LIMIT suffix are passed as one selection string to
        // MessageStore.
        return MessageStore.getSptNotificationsByArgs(context, where.toString(), valueList.toArray(new String[0]));
    }

    /**
     * 获取指定style中已发布的消息
     */
    public static List<NotificationMessage2> listPostedMessagesByStyles(Context context, List<String> styles) {
        // Joins the style strings as given. For example, ["8","10"] becomes "(8,10)". The values
        // are inlined into the SQL rather than bound, and an empty list yields "()".
        StringBuilder styleBuilder = new StringBuilder("(");
        for (int i = 0; i < styles.size(); i++) {
            styleBuilder.append(styles.get(i));
            if (i < styles.size() - 1) {
                styleBuilder.append(",");
            }
        }
        styleBuilder.append(")");
        ContentValues values = new ContentValues();
        values.put("style in " + styleBuilder, "");
        values.put("post = ? ", String.valueOf(1));

        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, values, valueList);
        where.append(" ").append(" order by postTime asc ");
        return MessageStore.getSptNotificationsByArgs(context, where.toString(), valueList.toArray(new String[0]));
    }

    /**
     * 获取置顶消息列表
     */
    public static List<NotificationMessage2> listNextTopMessages(final Context context, int messageDisplayStyle, final long currentTime, int limit) {
        // A limit of zero or less returns a new empty list without querying.
        if (limit <= 0) {
            return new ArrayList<>();
        }
        ContentValues values = buildValidValues(messageDisplayStyle, currentTime);

        TopRankExperiment topRankExperiment = ABConfig.getInstance().getTopRank();

        List<NotificationMessage2> messages = new ArrayList<>();
        if (isTopRankStrategy(topRankExperiment)) {
            // When the experiment is active, the order is by score and then createTime, so ties go
            // to the older message.
            String suffix = " order by score desc , createTime asc limit " + limit;

            List<NotificationMessage2> items = listMessages(context, values, suffix);

            if (items != null && !items.isEmpty()) {
                for (NotificationMessage2 messageItem : items) {
                    // Rows with no appId are dropped here. listNotPostedTopMessages and
                    // handlePortraitMode group by appId, so this matters to them.
                    if (messageItem == null || TextUtils.isEmpty(messageItem.getAppId())) {
                        continue;
                    }
                    markRankStrategy(messageItem, topRankExperiment);
                    messages.add(messageItem);
                }
                // The score-ordered list is returned only if at least one row survived the filter.
                // Otherwise the createTime query below runs.
                if (!messages.isEmpty()) {
                    return messages;
                }
            }

        }

        String suffix = " order by createTime asc limit " + limit;
        List<NotificationMessage2> items = listMessages(context, values, suffix);
        // A fresh list is made so that the fallback result holds only createTime-ordered rows.
        messages = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (NotificationMessage2 messageItem : items) {
                if (messageItem == null || TextUtils.isEmpty(messageItem.getAppId())) {
                    continue;
                }
                markRankStrategy(messageItem, topRankExperiment);
                messages.add(messageItem);
            }
        }
        return messages;
    }


    /**
     * Returns true only when appId is non-empty and equals the package name of some non-null
     * whitelist entry. A null or empty whitelist returns false.
     */
    public static boolean isInWhitelist(String appId, List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp> whiteList) {
        if (TextUtils.isEmpty(appId) || whiteList == null || whiteList.isEmpty()) {
            return false;
        }

        for (StickyScatterWhitelistConfiguration.ScatterWhitelistApp item : whiteList) {
            if (item == null) {
                continue;
            }
            if (appId.equals(item.getPackageName())) {
                return true;
            }
        }

        return false;
    }


    /**
     * 获取未发布的置顶消息，白名单内的应用会排除最近通知中出现的应用
     */
    public static List<NotificationMessage2> listNotPostedTopMessages(final Context context, final int messageDisplayStyle,
                                                                      final long currentTime, final int limit, final int topNotificationsCount, final List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp> whiteList) {
        if (limit <= 0) {
            return new ArrayList<>();
        }

        // The query over-fetches to leave room for skipped rows. For example, limit 3 with
        // topNotificationsCount 2 queries 10 candidates.
        final int queryLimit = 2 * (limit + topNotificationsCount);
        List<NotificationMessage2> messageList = listNextTopMessages(context, messageDisplayStyle, currentTime, queryLimit);

        if (messageList != null && !messageList.isEmpty()) {
            HashSet<String> addedAppIdSet = new HashSet<>();
            // This list also serves as the recent-app window that addToRecentList updates in
            // place.
            LinkedList<String> excludedPackageNameList = NotificationListManager.getInstance().getPackageNamesByCount(topNotificationsCount);

            if (excludedPackageNameList == null) {
                excludedPackageNameList = new LinkedList<>();
            }
            if (McsLog.isLogEnabled()) {
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("getNotPostedTopDisplayStyleExcludeTopNotifications: excludedPackageNameList size=");
                logBuilder.append(excludedPackageNameList.size());
                logBuilder.append(", excludedPackageNameList=").append(excludedPackageNameList);
                logBuilder.append(", queryLimit=");
                IntLogAppender.appendAndLog(logBuilder, queryLimit, TAG);
            }
            List<NotificationMessage2> filteredMessageList = new ArrayList<>();
            StringBuilder uniqueIdList = new StringBuilder();
            StringBuilder missedUniqueIdList = new StringBuilder();

            // Each accepted message is removed from messageList and index resets to 0. Earlier
            // held-back rows are therefore checked again against the updated window. The loop ends
            // when limit rows are accepted or a full pass accepts nothing.
            int index = 0;
            while (filteredMessageList.size() < limit && index < messageList.size()) {
                NotificationMessage2 messageItem = messageList.get(index);
                if (messageItem == null) {
                    index++;
                    continue;
                }

                String appId = messageItem.getAppId();
                if (TextUtils.isEmpty(appId)) {
                    index++;
                    continue;
                }

                // Non-whitelisted apps are limited only by the one-per-app set.
                if (!isInWhitelist(appId, whiteList)) {
                    // 已经加入过的应用，跳过
                    if (addedAppIdSet.contains(appId)) {
                        index++;
                        continue;
                    }
                } else {
                    boolean isCurAppExcluded = false;
                    // The added-set check runs inside this loop, so it is applied only while the
                    // recent-app window is non-empty.
                    for (String excludedAppId : excludedPackageNameList) {
                        if (appId.equals(excludedAppId) || addedAppIdSet.contains(appId)) {
                            // A skipped message's globalId goes into both builders. uniqueIdList
                            // is handed to the next accepted message, and missedUniqueIdList is
                            // reported if nothing else gets accepted.
                            String messageUniqueId = messageItem.globalId;
                            if (!TextUtils.isEmpty(messageUniqueId)) {
                                uniqueIdList.append(messageUniqueId);
                                uniqueIdList.append(",");
                                missedUniqueIdList.append(messageUniqueId);
                                missedUniqueIdList.append(",");
                            }
                            isCurAppExcluded = true;
                            break;
                        }
                    }
                    if (isCurAppExcluded) {
                        index++;
                        continue;
                    }
                }

                // Worked example: limit 2, window size 1, whitelist {A}, window [A], candidates
                // [A1, B1, A2]. A1 is held back and its id recorded. B1 is accepted with tag "A1's
                // id", and the window becomes [B]. On the rescan, A1 is no longer excluded and is
                // accepted, which ends the loop.
                flushUniqueIds(messageItem, uniqueIdList);
                addToRecentList(messageItem, appId, excludedPackageNameList, addedAppIdSet, filteredMessageList, messageList, topNotificationsCount);
                // Once anything is accepted, the earlier misses count as passed on through the
                // tag, so the report list starts over.
                missedUniqueIdList.delete(0, missedUniqueIdList.length());
                // 列表已变化，从头重新遍历
                index = 0;
            }

            // The report is sent only when the limit was not reached and held-back ids remain
            // since the last acceptance. The trailing comma is stripped first.
            if (filteredMessageList.size() < limit && missedUniqueIdList.length() > 0) {
                missedUniqueIdList.deleteCharAt(missedUniqueIdList.length() - 1);
                String missedId = missedUniqueIdList.toString();
                if (McsLog.debugEnabled) {
                    StringLogHelper.logConcatenated("getNotPostedTopDisplayStyleExcludeTopNotifications: no matched data, all missed uniqueIds=", missedId, TAG);
                }

                EventModel.Builder builder = new EventModel.Builder(context)
                        .bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.getInstance().getDeviceId());

                builder.logTag("10001");
                builder.eventName("scatter_no_delivered");
                builder.appendKey("app_package_name", BaseApplication.getAppContext().getPackageName());
                builder.appendKey("scatter_miss_ids", missedId);

                // Reports a "scatter_no_delivered" event carrying this app's package name and the
                // held-back ids.
                OplusStatistics.onCommon(context, builder.create());
            }

            if (McsLog.debugEnabled) {
                IntLogAppender.appendAndLog(new StringBuilder("getNotPostedTopDisplayStyleExcludeTopNotifications: originSize=")
                        .append(messageList.size()).append(", filteredSize=").append(filteredMessageList.size()).append(", limit="), limit, TAG);
            }
            // The result holds messages in acceptance order, which may differ from the query order
            // after rescans.
            return filteredMessageList;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getNotPostedTopDisplayStyleExcludeTopNotifications: messageList is empty");
        }
        return new ArrayList<>();
    }

    /**
     * Expects uniqueIdList to hold ids each followed by a comma. It strips the final comma, stores
     * the rest as the message's notification tag and empties the builder. For example, "g1,g2,"
     * gives the tag "g1,g2". When the builder is empty, the tag is left unchanged.
     */
    public static void flushUniqueIds(NotificationMessage2 message, StringBuilder uniqueIdList) {
        if (uniqueIdList.length() > 0) {
            String uniqueIdListStr = uniqueIdList.substring(0, uniqueIdList.length() - 1);
            // 存入此前漏过的消息的globalId信息
            message.setNotificationTag(uniqueIdListStr);
            uniqueIdList.delete(0, uniqueIdList.length());
        }
    }

    /**
     * Accepts a message by pushing its app to the front of the recent window, marking the app as
     * added, and moving the message from messageList to filteredList. The window is then trimmed
     * from the oldest end to topNotificationsCount entries. For example, [B, A] with count 1
     * becomes [B], and a count of 0 leaves it empty.
     */
    public static void addToRecentList(NotificationMessage2 message, String appId,
                                       LinkedList<String> recentAppList, Set<String> addedAppSet,
                                       List<NotificationMessage2> filteredList, List<NotificationMessage2> messageList, int topNotificationsCount) {
        recentAppList.addFirst(appId);
        addedAppSet.add(appId);
        filteredList.add(message);
        // Removing the accepted message is what lets the caller restart its scan at index 0
        // without meeting it again.
        messageList.remove(message);

        while (recentAppList.size() > topNotificationsCount) {
            recentAppList.removeLast();
        }
    }

    public static void addExpIdToMap(Map<String, String> logMap, NotificationMessage2 message) {
        // Adds "mcs_exp_id" only when ABConfig reports a non-empty group for this message.
        String groupId = ABConfig.getInstance().getMessageGroupId(message);
        if (!TextUtils.isEmpty(groupId)) {
            logMap.put("mcs_exp_id", groupId);
        }
    }

    public static void addExpIdsToMap(Map<String, String> logMap) {
        // Adds "exp_ids" only when the config manager's key string is non-empty.
        String expIds = OlaTangramConfigManager.getInstance().buildConfigKeysString();
        if (!TextUtils.isEmpty(expIds)) {
            logMap.put("exp_ids", expIds);
        }
    }

    /**
     * The shared base condition for top selection: display style in the group of
     * messageDisplayStyle, not posted, and expiring at or after currentTime.
     */
    public static ContentValues buildValidValues(final int messageDisplayStyle, final long currentTime) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + displayStyleClause(messageDisplayStyle), "");
        values.put("post = ? ", String.valueOf(0));
        values.put("expireTime >= ? ", String.valueOf(currentTime));
        return values;
    }

    public static void deleteOverdueTopMessagesByStyle(final Context context, final int messagStyle) {
        final long currentTime = System.currentTimeMillis();
        // Targets unposted rows of the given style whose endTime has passed, unlike the other
        // purges, which test expireTime.
        String where = "style = ?  and post = ?  and endTime < ? ";
        //先查出来数据，再删除
        List<NotificationMessage2> overduetopMessageList = MessageStore.getSptNotificationsByArgs(context, where, new String[]{String.valueOf(messagStyle), String.valueOf(0), String.valueOf(currentTime)});
        int len = overduetopMessageList.size();
        String[] globalIdList = new String[len];
        for (int i = 0; i < len; i++) {
            final NotificationMessage2 message = overduetopMessageList.get(i);
            if (message != null) {
                // A null entry leaves a null slot in the id array passed to the delete.
                globalIdList[i] = message.globalId;
            }
        }
        MessageStore.deleteSptNotificationMessageListByIds(context, "globalID", globalIdList);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                final NotificationMessage2 message = overduetopMessageList.get(i);
                if (message != null) {
                    Map<String, String> logMap = new HashMap<>();
                    logMap.put("no_show_type", "message_expire");
                    addExpIdToMap(logMap, message);
                    addExpIdsToMap(logMap);
                    // Report parameters from the message are merged last, so they overwrite any
                    // key of the same name set above.
                    if (message.getReportParams() != null) {
                        logMap.putAll(message.getReportParams());
                    }
                    // Each purged message is reported as "push_no_broadcast" with reason
                    // "message_expire".
                    StatisticUtil.statisticMessageWithUser(context, message, "push_no_broadcast", logMap, message.getNotifyChannel());
                }
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "deleteOverdueTopMessageDisplayStyle() end");
        }
    }


    /**
     * 删除过期的亮屏消息
     */
    public static void deleteOverdueScreenOnMessages(final Context context, final long currentTime) {
        String displayStyleClause = displayStyleClause(1027);
        String where = "messageDisplayStyle in " + displayStyleClause + " and post = ?  and expireTime < ? ";
        final List<NotificationMessage2> overduetopMessageList =
                MessageStore.getSptNotificationsByArgs(context, where, new String[]{String.valueOf(0), String.valueOf(currentTime)});
        // A null query result is treated as empty. The delete still runs, with an empty id array.
        int len = overduetopMessageList == null ? 0 : overduetopMessageList.size();
        final String[] globalIdList = new String[len];
        for (int i = 0; i < len; i++) {
            final NotificationMessage2 message = overduetopMessageList.get(i);
            if (message != null) {
                globalIdList[i] = message.globalId;
            }
        }
        MessageStore.deleteSptNotificationMessageListByIds(context, "globalID", globalIdList);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                final NotificationMessage2 message = overduetopMessageList.get(i);
                if (message != null) {
                    EventModel.Builder builder = new EventModel.Builder(context)
                            .baseInfo(message)
                            .eventName("push_no_broadcast");
                    String clientId = OpenIdInfo.getInstance().getClientId();

                    OplusStatistics.onCommon(
                            context,
                            StatEventBuilder.buildEvent(OpenIdInfo.getInstance(), builder, clientId, "no_show_type", "screen_on_show_message_expire")
                    );
                }

            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "deleteOverdueScreenOnMessageDisplayStyle() end");
        }
    }

    /**
     * Purges unposted messages of the top group (1024) whose expireTime is before currentTime.
     * Unlike the by-style purge, it does not merge the message's report parameters into the
     * statistics map.
     */
    public static void deleteOverdueTopMessagesByTime(final Context context, final long currentTime) {
        String displayStyleClause = displayStyleClause(1024);
        String where = "messageDisplayStyle in " + displayStyleClause + " and post = ?  and expireTime < ? ";
        final List<NotificationMessage2> overduetopMessageList =
                MessageStore.getSptNotificationsByArgs(context, where, new String[]{String.valueOf(0), String.valueOf(currentTime)});
        int len = overduetopMessageList == null ? 0 : overduetopMessageList.size();
        String[] globalIdList = new String[len];
        for (int i = 0; i < len; i++) {
            final NotificationMessage2 message = overduetopMessageList.get(i);
            if (message != null) {
                globalIdList[i] = message.globalId;
            }
        }
        MessageStore.deleteSptNotificationMessageListByIds(context, "globalID", globalIdList);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                final NotificationMessage2 message = overduetopMessageList.get(i);
                if (message != null) {
                    Map<String, String> logMap = new HashMap();
                    logMap.put("no_show_type", "message_expire");
                    addExpIdToMap(logMap, message);
                    addExpIdsToMap(logMap);
                    StatisticUtil.statisticMessageWithUser(context, message, "push_no_broadcast", logMap, message.getNotifyChannel());
                }
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "deleteOverdueTopMessageDisplayStyle() end");
        }
    }

    /**
     * 获取置顶消息，每个应用只取一条
     */
    public static List<NotificationMessage2> handlePortraitMode(final Context context, final int messageDisplayStyle, final long currentTime, final int limit) {
        Set<String> addedAppIdSet = new HashSet<>();
        List<NotificationMessage2> messageList = new ArrayList<>();
        // The query asks for two extra rows so that a few same-app duplicates can be dropped while
        // still filling limit. For example, limit 3 queries 5. A limit of -2 or less makes
        // listNextTopMessages return an empty list.
        List<NotificationMessage2> originList = listNextTopMessages(context, messageDisplayStyle, currentTime, limit + 2);

        if (originList != null && !originList.isEmpty()) {
        } else {
            return messageList;
        }

        for (NotificationMessage2 message : originList) {
            if (message == null) {
                continue;
            }

            String pkgName = message.getAppId();

            if (!TextUtils.isEmpty(pkgName) && !addedAppIdSet.contains(pkgName)) {
                addedAppIdSet.add(pkgName);
                messageList.add(message);
            }

            // The check runs after every row, including skipped ones, so the loop stops as soon as
            // limit distinct apps are collected.
            if (messageList.size() >= limit) {
                break;
            }
        }
        if (McsLog.isLogEnabled()) {
            IntLogAppender.appendAndLog(new StringBuilder("handlePortraitMode:, originSize=")
                    .append(originList.size()).append(", filteredSize").append(messageList.size()).append(", limit="), limit, TAG);
        }
        return messageList;
    }

    /**
     * 获取指定分组中已发布的消息，按userId区分分身用户
     */
    public static List<NotificationMessage2> listPostedMessagesByGroup(Context context, String packageName, String miniProgramPkg,
                                                                       String notificationGroup, ContentValues whereValues, int userId) {
        ContentValues values = new ContentValues();
        values.put("post = ? ", String.valueOf(1));
        values.put("appPackage = ? ", MessageStore.encryptPackageName(packageName));
        values.put("notificationGroup = ? ", notificationGroup);
        // Here only an empty miniProgramPkg is skipped. The literal "null" is not treated
        // specially, unlike the other package queries.
        if (!TextUtils.isEmpty(miniProgramPkg)) {
            values.put("miniProgramPkg = ? ", MessageStore.encryptPackageName(miniProgramPkg));
        }
        if (userId == 999) {
            values.put("userId = ? ", String.valueOf(999));
        } else {
            values.put("userId <> ? ", String.valueOf(999));
        }
        ContentValues mergedValues = SqlConditionBuilder.mergeContentValues(values, whereValues);

        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, mergedValues, valueList);
        where.append(" ").append(" order by postTime asc ");
        return MessageStore.getSptNotificationsByArgs(context, where.toString(), valueList.toArray(new String[0]));
    }

    /**
     * With null or empty conditions, the whole table is counted. Otherwise the suffix is appended
     * after the generated WHERE text.
     */
    public static long countMessages(Context context, ContentValues contentValues, String suffix) {
        if (contentValues != null && !contentValues.isEmpty()) {
            List<String> valueList = new ArrayList();
            StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, contentValues, valueList);
            if (!TextUtils.isEmpty(suffix)) {
                where.append(" ");
                where.append(suffix);
            }
            String[] whereArgs = valueList.toArray(new String[0]);
            return MessageStore.getTableCount(context, "spt_notification_message", where.toString(), whereArgs);
        } else {
            return MessageStore.getTableCount(context, "spt_notification_message", "", null);
        }
    }

    /**
     * Counts what queryTopMessageByPackage would choose from: the same group-of-4 display styles,
     * package filters and notificationGroup pattern. It also leaves out style 8 rows.
     */
    public static long countMessagesByGroup(Context context, String packageName, String miniProgramPkg,
                                            boolean pushByScript, boolean isBizApp, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + displayStyleClause(4), "");
        values.put("post = ? ", String.valueOf(1));

        if (!pushByScript) {
            values.put((isBizApp ? "bizAppPackageName" : "appPackage") + " = ? ", isBizApp ? packageName : MessageStore.encryptPackageName(packageName));
            if (!TextUtils.isEmpty(miniProgramPkg) && !"null".equalsIgnoreCase(miniProgramPkg)) {
                values.put("miniProgramPkg = ? ", MessageStore.encryptPackageName(miniProgramPkg));
            }
        }
        values.put("style != ? ", String.valueOf(8));
        values.put("message_status not in (1,0,9)", "");
        values.put("notificationGroup like ?", isBizApp ? "%mcs.execellent.single.%" : (!TextUtils.isEmpty(miniProgramPkg) ? "%mcs.mini.group_%" : "%mcs.icon.single.%"));
        return countMessages(context, SqlConditionBuilder.mergeContentValues(values, whereValues), "");
    }


    public static long countMiniProgramMessages(Context ctx, String appPackage, String miniPkg,
                                                boolean pushByScript, ContentValues whereValues) {

        // An empty or literal "null" mini program package returns 0 without querying.
        if (TextUtils.isEmpty(miniPkg) || "null".equalsIgnoreCase(miniPkg)) {
            return 0;
        }

        ContentValues values = new ContentValues();

        // Without appPackage, the count covers the mini program across all apps.
        if (!TextUtils.isEmpty(appPackage)) {
            values.put("appPackage = ?", MessageStore.encryptPackageName(appPackage));
        }
        values.put("miniProgramPkg = ?", MessageStore.encryptPackageName(miniPkg));
        values.put("post = ? ", String.valueOf(1));
        values.put("style != ? ", String.valueOf(8));

        return countMessages(ctx, SqlConditionBuilder.mergeContentValues(values, whereValues), "");
    }

    /**
     * Counts posted messages in the display-style group of messageDisplayStyle, using the same
     * package and status filters as queryFirstMessageOfStyle. It leaves out styles 8 and 10.
     */
    public static long countMessagesByAppGroup(Context context, int messageDisplayStyle, String packageName, String miniProgramPkg, boolean pushByScript, boolean isBizApp, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + displayStyleClause(messageDisplayStyle), "");
        values.put("post = ? ", String.valueOf(1));

        if (!pushByScript) {
            values.put((isBizApp ? "bizAppPackageName" : "appPackage") + " = ? ", isBizApp ? packageName : MessageStore.encryptPackageName(packageName));

            if (!TextUtils.isEmpty(miniProgramPkg) && !"null".equalsIgnoreCase(miniProgramPkg)) {
                values.put("miniProgramPkg = ?", MessageStore.encryptPackageName(miniProgramPkg));
            }
        }
        values.put("style not in (8,10)", "");

        values.put("message_status not in (1,0,9)", "");

        values.put("notificationGroup like ? ", "%mcs.%");

        return countMessages(context, SqlConditionBuilder.mergeContentValues(values, whereValues), "");
    }

    /**
     * Counts posted messages of one app in the "ranker_group" group, limited to "(2,7,31,38,22)".
     */
    public static long countRankerMessages(Context ctx, String packageName, ContentValues whereValues) {
        ContentValues values = new ContentValues();
        values.put("messageDisplayStyle in " + buildDisplayStyleClause(2, true), "");
        values.put("post = ? ", String.valueOf(1));
        values.put("appPackage = ? ", MessageStore.encryptPackageName(packageName));
        values.put("notificationGroup = ? ", "ranker_group");

        return countMessages(ctx, SqlConditionBuilder.mergeContentValues(values, whereValues), "");
    }

    public static NotificationMessage2 queryMessage(Context ctx, ContentValues contentValues, String suffix) {
        // With null or empty conditions, the query runs with an empty selection and no arguments.
        if (contentValues == null || contentValues.isEmpty()) {
            return MessageStore.getSptNotificationByArgs(ctx, "", null);
        }

        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, contentValues, valueList);
        if (!TextUtils.isEmpty(suffix)) {
            where.append(" ");
            where.append(suffix);
        }
        String[] whereArgs = valueList.toArray(new String[0]);

        return MessageStore.getSptNotificationByArgs(ctx, where.toString(), whereArgs);
    }

    /**
     * Unlike queryMessage, there is no guard for empty conditions, so contentValues goes straight
     * to the builder.
     */
    public static String queryRankColumns(Context context, String[] columns, ContentValues contentValues, String suffix) {
        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, contentValues, valueList);
        if (!TextUtils.isEmpty(suffix)) {
            where.append(" ");
            where.append(suffix);
        }
        String[] whereArgs = valueList.toArray(new String[0]);

        // Only the requested columns are fetched, and MessageStore returns them as a single
        // string.
        String resultJson = MessageStore.getRankListByArgs(context, columns, where.toString(), whereArgs);

        return resultJson;
    }

    /**
     * This is the shared list query behind the top, style and screen-on lookups. The suffix
     * usually carries ORDER BY and LIMIT.
     */
    public static List<NotificationMessage2> listMessages(Context ctx, ContentValues contentValues, String suffix) {
        List<String> valueList = new ArrayList();
        StringBuilder where = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, contentValues, valueList);
        if (!TextUtils.isEmpty(suffix)) {
            where.append(" ");
            where.append(suffix);
        }
        String[] whereArgs = valueList.toArray(new String[0]);

        List<NotificationMessage2> messageList = MessageStore.getSptNotificationListByArgs(ctx, where.toString(), whereArgs);

        return messageList;
    }

    /**
     * 判断是否为置顶排序策略
     *
     * @return 实验的topRank为1时返回true
     */
    public static boolean isTopRankStrategy(final TopRankExperiment experiment) {
        // A null experiment, or any topRank other than 1, means createTime ordering.
        boolean isTopRankStrategy = false;
        if (experiment != null && (experiment.getTopRank() == 1)) {
            isTopRankStrategy = true;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("isTopRankStrategy: ", isTopRankStrategy, TAG);
        }
        return isTopRankStrategy;
    }

    /**
     * Returns a non-empty string only for a content-style message whose "$rsg$" macro is "1",
     * which markRankStrategy sets when score ranking chose it. It then fetches globalID,
     * csc_biz_macro_map and score of the 50 best-scored unposted, unexpired top-group messages.
     * Otherwise it returns "".
     */
    public static String getRankList(Context context, NotificationMessage2 notificationMessage) {
        String rankList = "";
        String whereSql = "";
        if (notificationMessage != null && notificationMessage.isContentStyle()) {
            Map<String, String> bizMacroMap = notificationMessage.getBizMacroMap();
            if (bizMacroMap != null && "1".equals(bizMacroMap.get("$rsg$"))) {
                final long currentTime = System.currentTimeMillis();
                String display = displayStyleClause(1024);
                ContentValues contentValues = new ContentValues();
                contentValues.put("messageDisplayStyle in " + display, "");
                contentValues.put("post = ? ", String.valueOf(0));
                contentValues.put("expireTime >= ? ", String.valueOf(currentTime));
                whereSql = " order by score desc limit 50";
                String[] columns = {"globalID", "csc_biz_macro_map", "score"};
                rankList = queryRankColumns(context, columns, contentValues, whereSql);
                StringLogHelper.logConcatenated("rankList: ", rankList, TAG);
            }
        }
        return rankList;
    }

    /**
     * Writes "$rsg$" as "1" or "0" for every non-null message. A missing macro map is created and
     * attached first. "$exp$" is set to the experiment's group id only when it is not already set,
     * so the first group recorded is kept.
     */
    public static void markRankStrategy(NotificationMessage2 message, TopRankExperiment topRankExperiment) {
        if (message == null) {
            return;
        }
        Map<String, String> otherRankerInfoMap = message.getBizMacroMap();
        if (otherRankerInfoMap == null) {
            otherRankerInfoMap = new HashMap();
            message.setBizMacroMap(otherRankerInfoMap);
        }
        if (topRankExperiment != null
                && topRankExperiment.getTopRank() == 1) {
            otherRankerInfoMap.put("$rsg$", "1");
        } else {
            otherRankerInfoMap.put("$rsg$", "0");
        }
        if (topRankExperiment != null
                && topRankExperiment.getGroupId() != null
                && TextUtils.isEmpty(otherRankerInfoMap.get("$exp$"))) {
            otherRankerInfoMap.put("$exp$", topRankExperiment.getGroupId());
        }
    }
}
