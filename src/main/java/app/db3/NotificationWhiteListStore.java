/*
 * Stores one row of notification white-list settings per package in table_notification_white_list
 * and reads those rows back as NotificationWhiteListBean objects. On write, each non-empty string
 * setting and its status goes through ContentBuilders' encrypted put, and the channel list is
 * packed into a blob by WhiteListProtoCodec; the read methods decode that blob back into channel
 * beans. A version string ties rows to one processing round: addWhiteList stamps it on each row,
 * deleteOldData removes rows stamped otherwise, and getPackagesToReset lists other-version
 * packages missing from a given package list. Most methods catch and log their exceptions and
 * return null, empty or partial results instead of throwing.
 */
package app.db3;

import androidx.annotation.Nullable;
import app.callkit.SqlConditionBuilder;
import app.database.ContentBuilders;
import app.database.DbCommonUtil;
import app.launch.ErrorLog;
import app.log.McsLog;
import app.util.WhiteListProtoCodec;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import settings.NotificationWhiteListStatus;

/**
 * 通知白名单数据存储类
 */
public class NotificationWhiteListStore {

    /**
     * Used both as the log tag and as the first argument handed to SqlConditionBuilder when
     * building the reset query.
     */
    public static final String TAG = "g";

    
    /**
     * Writes a row for the bean's package, stamped with version v and the current time; a failure
     * is swallowed and logged only when logging is on, so callers get no signal that the write
     * failed.
     */
    public static void addWhiteList(Context context, NotificationWhiteListBean notificationWhiteListBean, String v) {
        try {
            // These locals only stage each value before it is put; the same variables are reused
            // below for the matching status values.
            String permission, sound, vibrate, banner, lock, badge, badgeSupport, promote;
            NotificationWhiteListStatus val;

            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            builder.putEncryptedString("appPackage", notificationWhiteListBean.getPackageName(), false);
            // TextUtils.isEmpty is true for both null and "", so an unset setting is left out of
            // the values entirely rather than written as an empty string.
            if (!TextUtils.isEmpty(notificationWhiteListBean.getPermission())) {
                permission = notificationWhiteListBean.getPermission();
                builder.putEncryptedString("permission", permission, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getSound())) {
                sound = notificationWhiteListBean.getSound();
                builder.putEncryptedString("sound", sound, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getVibrate())) {
                vibrate = notificationWhiteListBean.getVibrate();
                builder.putEncryptedString("vibrate", vibrate, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getBanner())) {
                banner = notificationWhiteListBean.getBanner();
                builder.putEncryptedString("banner", banner, false);
            }

            if (!TextUtils.isEmpty(notificationWhiteListBean.getLock())) {
                lock = notificationWhiteListBean.getLock();
                builder.putEncryptedString("lock", lock, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getBadgeOption())) {
                badge = notificationWhiteListBean.getBadgeOption();
                builder.putEncryptedString("badge", badge, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getBadgeSupport())) {
                badgeSupport = notificationWhiteListBean.getBadgeSupport();
                builder.putEncryptedString("badgeSupport", badgeSupport, false);
            }
            if (!TextUtils.isEmpty(notificationWhiteListBean.getPromote())) {
                promote = notificationWhiteListBean.getPromote();
                builder.putEncryptedString("promote", promote, false);
            }

            // The status group is optional; when the bean carries none, no status column is put at
            // all.
            val = notificationWhiteListBean.getNotificationWhiteListStatusBean();
            if (val != null) {
                if (!TextUtils.isEmpty(val.getPermissionStatus())) {
                    permission = val.getPermissionStatus();
                    builder.putEncryptedString("permissionStatus", permission, false);
                }
                if (!TextUtils.isEmpty(val.getSoundStatus())) {
                    sound = val.getSoundStatus();
                    builder.putEncryptedString("soundStatus", sound, false);
                }
                if (!TextUtils.isEmpty(val.getVibrateStatus())) {
                    vibrate = val.getVibrateStatus();
                    builder.putEncryptedString("vibrateStatus", vibrate, false);
                }
                if (!TextUtils.isEmpty(val.getBannerStatus())) {
                    banner = val.getBannerStatus();
                    builder.putEncryptedString("bannerStatus", banner, false);
                }

                if (!TextUtils.isEmpty(val.getLockStatus())) {
                    lock = val.getLockStatus();
                    builder.putEncryptedString("lockStatus", lock, false);
                }
                if (!TextUtils.isEmpty(val.getBadgeStatus())) {
                    badge = val.getBadgeStatus();
                    builder.putEncryptedString("badgeStatus", badge, false);
                }
                if (!TextUtils.isEmpty(val.getBadgeSupportStatus())) {
                    badgeSupport = val.getBadgeSupportStatus();
                    builder.putEncryptedString("badgeSupportStatus", badgeSupport, false);
                }
                if (!TextUtils.isEmpty(val.getPromoteStatus())) {
                    promote = val.getPromoteStatus();
                    // The key starts with a capital P, unlike the other status keys; queryAllData
                    // and queryData read the same "PromoteStatus" spelling, so both sides must
                    // change together.
                    builder.putEncryptedString("PromoteStatus", promote, false);
                }
            }

            // A null or empty channel list, or an encoding that returns null, puts no blob; the
            // read methods then see a null blob and leave the bean's channel list unset.
            if (notificationWhiteListBean.getChannelBeans() != null && notificationWhiteListBean.getChannelBeans().size() > 0) {
                byte[] bytes = WhiteListProtoCodec.encodeWhiteList(notificationWhiteListBean.getChannelBeans());
                if (bytes != null) {
                    builder.putBlob("channel", bytes);
                }
            }

            // createTime is always the time of this call, not a value taken from the bean.
            builder.putLong("createTime", System.currentTimeMillis());
            builder.putEncryptedString("version", v, false);
            // The returned long is only logged, never checked or returned.
            long addResult = DbUtils.replaceData(context,
                    "table_notification_white_list", builder.values);
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "addNotificationWhiteList result :" + addResult);
            }
        } catch (Exception ex) {
            if (McsLog.isLogEnabled()) {
                ErrorLog.logError("addNotificationWhiteList--Exception", ex);
            }
        }
    }

    /**
     * 删除版本号与给定版本不同的记录
     */
    public static void deleteOldData(Context context, String v) {
        try {
            // The version goes through the same putEncryptedString call as in addWhiteList, so the
            // compared value is built the same way as the stored one.
            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            builder.putEncryptedString("version", v, false);
            DbUtils.deleteMessagesByMessageId(context,
                    "table_notification_white_list", builder.values, QueryOperators.NOT_EQUALS);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLog.logError("deleteOldData--Exception", e);
            }
        }
    }

    /**
     * 删除白名单表中的所有数据
     */
    public static boolean deleteAllTableItems() {
        // Logged at error level even though this is a normal operation, so it stands out in logs.
        if (McsLog.isLogEnabled()) {
            McsLog.e("deleteAllTableItems");
        }
        // Unlike the other methods there is no try/catch here and no Context argument; whatever
        // DbUtils.deleteAllRows returns or throws reaches the caller.
        return DbUtils.deleteAllRows("table_notification_white_list");
    }

    /**
     * 获取需要重置状态的包列表
     * @param context 上下文
     * @param v 本次处理的版本
     * @param packageList 需要处理的安装列表
     */
    public static List<String> getPackagesToReset(Context context, String v, List<String> packageList) {
        // Stays null if anything before the inner try throws, for example a null packageList, so
        // callers must handle null as well as an empty list.
        List<String> need2ResetData = null;
        try {
            ContentValues contentValuesGroup = new ContentValues();
            // The ContentValues keys are SQL condition fragments and the values are their
            // arguments; the second entry has its package list inlined into the key and carries an
            // empty-string value.
            contentValuesGroup.put("version != ? ", v);
            // Each package is quoted through wrapInQuotes, so a list of "a" and "b's" becomes the
            // fragment appPackage not in ('a','b''s').
            contentValuesGroup.put("appPackage not in (" +
                    packageList.stream().map(s -> wrapInQuotes(s)).collect(Collectors.joining(","))
                    + ")", "");
            ArrayList<String> valueList = new ArrayList<>();
            // SqlConditionBuilder turns the fragments into the WHERE text and fills valueList with
            // the arguments that the text refers to.
            StringBuilder selection = SqlConditionBuilder.generateConditionalSQLStringAndArgs(TAG, contentValuesGroup, valueList);
            String[] selectionArgs = valueList.toArray(new String[0]);
            // 本地数据的不在本次处理列表的包名
            String querySql = "select appPackage from table_notification_white_list where " + selection;

            // Only the appPackage column is selected, so each result row yields one package name.
            Cursor cursor = DbUtils.rawQueryTable("table_notification_white_list", querySql, selectionArgs);
            try {
                need2ResetData = new ArrayList<>();
                // The else branch also logs "cursor == null" when the cursor exists but has no
                // rows; in both cases the method returns an empty list, not null.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("appPackage");
                    do {
                        String name = cursor.getString(nameIndex);
                        need2ResetData.add(name);
                    } while (cursor.moveToNext());
                } else {
                    McsLog.d(TAG, "cursor == null");
                }

                McsLog.d(TAG, "need2ResetData: " + need2ResetData.size());
            } catch (Exception e) {
                McsLog.e(TAG, e.getMessage());
                // A failure while reading rows discards the names gathered so far and returns null
                // instead of a partial list.
                need2ResetData = null;
            } finally {
                // The cursor is closed here whether reading succeeded or not.
                DbCommonUtil.closeCursor(cursor);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLog.logError("getNeed2ResetData--Exception", e);
            }
        }
        return need2ResetData;
    }

    /**
     * Example: O'Neil becomes 'O''Neil'. A null value is concatenated as the text null, giving
     * 'null'.
     */
    public static String wrapInQuotes(String value) {
        // 转义单引号，避免拼接进 SQL 时破坏语句
        return "'" + (value == null ? null : value.replace("'", "''")) + "'";
    }

    
    /**
     * Lint's Range check is suppressed because the getColumnIndex results below are passed to the
     * getters unchecked.
     */
    @SuppressLint("Range")
    public static List<NotificationWhiteListBean> queryAllData(Context context) {
        Cursor cursor = null;
        // Returned as is on failure, so an exception mid-loop yields only the beans built before
        // it.
        List<NotificationWhiteListBean> beans = new ArrayList();
        try {
            cursor = DbUtils.queryTable(context, "table_notification_white_list");

            // Walking from moveToLast back with moveToPrevious puts the list in the reverse of the
            // cursor's order.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    NotificationWhiteListBean notificationWhiteListBean = new NotificationWhiteListBean(
                            cursor.getString(cursor.getColumnIndex("appPackage")),
                            cursor.getString(cursor.getColumnIndex("permission")),
                            cursor.getString(cursor.getColumnIndex("sound")),
                            cursor.getString(cursor.getColumnIndex("vibrate")),
                            cursor.getString(cursor.getColumnIndex("banner")),
                            cursor.getString(cursor.getColumnIndex("lock")),
                            cursor.getString(cursor.getColumnIndex("badge")),
                            TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("badgeSupport"))) ? "1" : cursor.getString(cursor.getColumnIndex("badgeSupport")),
                            cursor.getString(cursor.getColumnIndex("promote")));

                    NotificationWhiteListStatus notificationWhiteListStatus = new NotificationWhiteListStatus(
                            cursor.getString(cursor.getColumnIndex("permissionStatus")),
                            cursor.getString(cursor.getColumnIndex("soundStatus")),
                            cursor.getString(cursor.getColumnIndex("vibrateStatus")),
                            cursor.getString(cursor.getColumnIndex("bannerStatus")),
                            cursor.getString(cursor.getColumnIndex("lockStatus")),
                            cursor.getString(cursor.getColumnIndex("badgeStatus")),
                            cursor.getString(cursor.getColumnIndex("badgeSupportStatus")),
                            cursor.getString(cursor.getColumnIndex("PromoteStatus")));

                    notificationWhiteListBean.setNotificationWhiteListStatusBean(notificationWhiteListStatus);
                    // A row written without channels has a null blob, and the bean's channel list
                    // is then left unset.
                    byte[] channelBeans = cursor.getBlob(cursor.getColumnIndex("channel"));
                    if (channelBeans != null) {
                        notificationWhiteListBean.setChannelBeans(WhiteListProtoCodec.decodeWhiteList(channelBeans));
                    }
                    notificationWhiteListBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                    beans.add(notificationWhiteListBean);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.e("queryAllData--Exception" + e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return beans;
    }

    
    /**
     * Returns null when no row matches or when the query fails before a bean is created.
     */
    @SuppressLint("Range")
    @Nullable
    public static NotificationWhiteListBean queryData(Context context, String appPackage) {
        Cursor cursor = null;
        NotificationWhiteListBean notificationWhiteListBean = null;
        try {
            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            // The lookup key is built with the same encrypted put as addWhiteList, so it is formed
            // the same way as the stored appPackage.
            builder.putEncryptedString("appPackage", appPackage, false);
            cursor = DbUtils.queryTableByValues(context, "table_notification_white_list", builder.values);
            // Equivalent to cursor != null && cursor.moveToLast(); when several rows match, only
            // the last one in cursor order is returned.
            if (!(cursor == null || !cursor.moveToLast())) {
                notificationWhiteListBean = new NotificationWhiteListBean(
                        cursor.getString(cursor.getColumnIndex("appPackage")),
                        cursor.getString(cursor.getColumnIndex("permission")),
                        cursor.getString(cursor.getColumnIndex("sound")),
                        cursor.getString(cursor.getColumnIndex("vibrate")),
                        cursor.getString(cursor.getColumnIndex("banner")),
                        cursor.getString(cursor.getColumnIndex("lock")),
                        cursor.getString(cursor.getColumnIndex("badge")),
                        TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("badgeSupport"))) ? "1" : cursor.getString(cursor.getColumnIndex("badgeSupport")),
                        cursor.getString(cursor.getColumnIndex("promote")));
                NotificationWhiteListStatus notificationWhiteListStatus = new NotificationWhiteListStatus(
                        cursor.getString(cursor.getColumnIndex("permissionStatus")),
                        cursor.getString(cursor.getColumnIndex("soundStatus")),
                        cursor.getString(cursor.getColumnIndex("vibrateStatus")),
                        cursor.getString(cursor.getColumnIndex("bannerStatus")),
                        cursor.getString(cursor.getColumnIndex("lockStatus")),
                        cursor.getString(cursor.getColumnIndex("badgeStatus")),
                        cursor.getString(cursor.getColumnIndex("badgeSupportStatus")),
                        cursor.getString(cursor.getColumnIndex("PromoteStatus")));

                // If the blob decode or version read below throws, the already built bean is still
                // returned, just without channels or version.
                notificationWhiteListBean.setNotificationWhiteListStatusBean(notificationWhiteListStatus);
                byte[] channelBeans = cursor.getBlob(cursor.getColumnIndex("channel"));
                if (channelBeans != null) {
                    notificationWhiteListBean.setChannelBeans(WhiteListProtoCodec.decodeWhiteList(channelBeans));
                }
                notificationWhiteListBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.e("queryData--Exception" + e);
            }
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return notificationWhiteListBean;
    }

    /**
     * Returns every row for the package in cursor order, but fills only permission and version on
     * each bean.
     */
    @SuppressLint("Range")
    public static List<NotificationWhiteListBean> queryStateData(Context context, String appPackage) {
        Cursor cursor = null;
        List<NotificationWhiteListBean> beans = new ArrayList();
        try {
            ContentBuilders.Builder builder = new ContentBuilders.Builder();
            builder.putEncryptedString("appPackage", appPackage, false);
            // If the query returns null, the moveToFirst call in the loop throws, the catch logs
            // it, and an empty list is returned.
            cursor = DbUtils.queryTableByValues(context, "table_notification_white_list", builder.values);
            // moveToFirst on an empty cursor leaves it past the end, so isAfterLast ends the loop
            // before any bean is added.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                NotificationWhiteListBean notificationWhiteListBean = new NotificationWhiteListBean();
                notificationWhiteListBean.setPermission(cursor.getString(cursor.getColumnIndex("permission")));
                notificationWhiteListBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                beans.add(notificationWhiteListBean);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.e("queryStateData--Exception" + e);
            }
        } finally {
            // Closing in finally covers both the normal path and the exception path.
            DbCommonUtil.closeCursor(cursor);
        }
        return beans;
    }
}
