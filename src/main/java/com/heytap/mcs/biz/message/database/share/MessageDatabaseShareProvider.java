/*
 * Exposes message and registration tables as a content provider under one authority, and also
 * answers three named `call` methods for device ids and row counts. Each public path is registered
 * in a UriMatcher. getTableNameWithMatchCode turns the match code into a table name, folding
 * count, time-display and list-delete paths onto their base tables; paths it does not map yield an
 * empty name. Queries, inserts and updates run synchronously through DbHelper. Both delete
 * overloads submit their work through ThreadUtils.executeDbWrite and return 1 without reading any
 * result from it.
 */
package com.heytap.mcs.biz.message.database.share;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.utils.ThreadUtils;

import app.database.DbCommonUtil;
import app.database.DbHelper;
import app.device2.DeviceIdUtil;
import app.log.McsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * database proxy <br>
 * 对外提供数据库的访问能力，
 * 对外提供类似于mContext.getContentResolver().query/.insert/.update这样的方法
 */
public class MessageDatabaseShareProvider extends ContentProvider {
    private static final String TAG = "MessageDatabaseShareProvider";
    /**
     * Shared by every instance and filled once in the static block; it maps each path under the
     * share authority to one of the codes below.
     */
    private static final UriMatcher uriMatcher;

    /**
     * These codes only route requests inside this class. Several codes resolve to the same table,
     * and the device-id, context, switcher and push-setting codes resolve to no table at all.
     */
    private final static int MATCH_CODE_SPT_NOTIFICATION_MSG_TABLE = 1000;
    private final static int MATCH_CODE_SPT_DATA_MSG_TABLE = 1001;
    private final static int MATCH_CODE_APP_MESSAGE_TABLE = 1002;
    private final static int MATCH_CODE_REVOKE_MESSAGE_TABLE = 1003;
    private final static int MATCH_CODE_NOTIFICATION_OVERDUE_TABLE = 1004;
    private final static int MATCH_CODE_APP_CONFIG_TABLE = 1005;
    private final static int MATCH_CODE_APP_REGISTER_TABLE = 1006;
    private final static int MATCH_CODE_APP_REGISTER_COUNT = 1007;
    private final static int MATCH_CODE_APP_CONFIG_COUNT = 1008;


    private final static int MATCH_CODE_TIME_DISPLAY_SPT_NOTIFICATION = 1009;
    private final static int MATCH_CODE_TIME_DISPLAY_APP_MESSAGE = 1010;
    private final static int MATCH_CODE_APP_DATA_COLLECT = 1011;
    private final static int MATCH_CODE_APP_REGISTER_UPDATE = 1012;
    private final static int MATCH_CODE_SMS_QUERY = 1013;
    private final static int MATCH_CODE_DEVICE_UNIQUE_ID = 1014;
    private final static int MATCH_CODE_BIZ_DEVICE_CONTEXT_ID = 1015;
    private final static int MATCH_CODE_APP_SWITCH_STATUS = 1016;
    /**
     * Codes 1017 to 1022 are public. The first delete overload treats every code from
     * MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST upward as a list delete, so their numeric order
     * matters.
     */
    public final static int MATCH_CODE_APP_SET_PUSH = 1017;
    public final static int MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST = 1018;
    public final static int MATCH_CODE_DELETE_SPT_NOTIFICATION_LIST = 1019;
    public final static int MATCH_CODE_DELETE_SPT_DATA_MESSAGE_LIST = 1020;
    public final static int MATCH_CODE_DELETE_APP_MESSAGE_LIST = 1021;
    public final static int MATCH_CODE_TIMED_TASK_STATUS_UPDATE = 1022;

    static {
        // URIs that match no path get NO_MATCH (-1), which getTableNameWithMatchCode maps to an
        // empty table name.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.heytap.mcs.data.share", "spt_notification_message", MATCH_CODE_SPT_NOTIFICATION_MSG_TABLE);
        uriMatcher.addURI("com.heytap.mcs.data.share", "spt_data_message", MATCH_CODE_SPT_DATA_MSG_TABLE);
        uriMatcher.addURI("com.heytap.mcs.data.share", "app_message", MATCH_CODE_APP_MESSAGE_TABLE);
        uriMatcher.addURI("com.heytap.mcs.data.share", "revoke_message", MATCH_CODE_REVOKE_MESSAGE_TABLE);

        uriMatcher.addURI("com.heytap.mcs.data.share", "app_config", MATCH_CODE_APP_CONFIG_TABLE);
        uriMatcher.addURI("com.heytap.mcs.data.share", "app_register", MATCH_CODE_APP_REGISTER_TABLE);
        uriMatcher.addURI("com.heytap.mcs.data.share", "app_data_collect", MATCH_CODE_APP_DATA_COLLECT);
        uriMatcher.addURI("com.heytap.mcs.data.share", "app_register_update", MATCH_CODE_APP_REGISTER_UPDATE);

        uriMatcher.addURI("com.heytap.mcs.data.share", "app_register_count", MATCH_CODE_APP_REGISTER_COUNT);
        uriMatcher.addURI("com.heytap.mcs.data.share", "app_config_count", MATCH_CODE_APP_CONFIG_COUNT);

        uriMatcher.addURI("com.heytap.mcs.data.share", "timed_display_spt_notification_limited", MATCH_CODE_TIME_DISPLAY_SPT_NOTIFICATION);
        uriMatcher.addURI("com.heytap.mcs.data.share", "timed_display_app_message_limited", MATCH_CODE_TIME_DISPLAY_APP_MESSAGE);

        uriMatcher.addURI("com.heytap.mcs.data.share", "sms_message", MATCH_CODE_SMS_QUERY);
        uriMatcher.addURI("com.heytap.mcs.data.share", "device_unique_id", MATCH_CODE_DEVICE_UNIQUE_ID);
        uriMatcher.addURI("com.heytap.mcs.data.share", "biz_device_context_info", MATCH_CODE_BIZ_DEVICE_CONTEXT_ID);
        uriMatcher.addURI("com.heytap.mcs.data.share", "update_app_notification_switcher", MATCH_CODE_APP_SWITCH_STATUS);
        uriMatcher.addURI("com.heytap.mcs.data.share", "update_app_push_setting", MATCH_CODE_APP_SET_PUSH);

        uriMatcher.addURI("com.heytap.mcs.data.share", "delete_revoke_message_list", MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST);
        uriMatcher.addURI("com.heytap.mcs.data.share", "delete_spt_notification_message_list", MATCH_CODE_DELETE_SPT_NOTIFICATION_LIST);
        uriMatcher.addURI("com.heytap.mcs.data.share", "delete_spt_data_message_list", MATCH_CODE_DELETE_SPT_DATA_MESSAGE_LIST);
        uriMatcher.addURI("com.heytap.mcs.data.share", "delete_app_message_list", MATCH_CODE_DELETE_APP_MESSAGE_LIST);
        uriMatcher.addURI("com.heytap.mcs.data.share", "timed_task_status_update", MATCH_CODE_TIMED_TASK_STATUS_UPDATE);
    }


    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String arg0, String arg1, Bundle arg2) {
        // An empty method name or null extras gives null before dispatch, as does any method name
        // not listed below. For getTableItemCount, arg1 carries the table name and arg2 carries
        // the selection.
        if (TextUtils.isEmpty(arg0)) {
            return null;
        }
        if (arg2 == null) {
            return null;
        }
        Bundle callResult = null;
        switch (arg0) {
            case "getDeviceID":
                callResult = getDeviceID();
                break;
            case "getTableItemCount":
                callResult = getTableItemCount(getContext(), arg1, arg2);
                break;
            case "getDeviceBizContext":
                callResult = getDeviceBizContext();
                break;
            default:
                break;
        }
        return callResult;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--insert uri:" + uri);
        }
        // An unmatched URI passes an empty table name on to DbHelper. A returned row id of 0 or
        // less is reported to the caller as null rather than the URI.
        final String tableName = getTableNameWithMatchCode(uriMatcher.match(uri));
        long rowInTransactionAction = DbHelper.insertRowInTransaction(getContext(), tableName, values);
        return rowInTransactionAction <= 0 ? null : uri;
    }

    /**
     * Returns "" for codes with no table. For example, app_register_count (1007) maps to
     * "app_register", and update_app_push_setting (1017) maps to "".
     */
    private String getTableNameWithMatchCode(int matchCode) {
        String tableName = "";
        switch (matchCode) {
            case MATCH_CODE_SPT_NOTIFICATION_MSG_TABLE:
            case MATCH_CODE_TIME_DISPLAY_SPT_NOTIFICATION:
            case MATCH_CODE_DELETE_SPT_NOTIFICATION_LIST:
                tableName = "spt_notification_message";
                break;
            case MATCH_CODE_SPT_DATA_MSG_TABLE:
            case MATCH_CODE_DELETE_SPT_DATA_MESSAGE_LIST:
                tableName = "spt_data_message";
                break;
            case MATCH_CODE_APP_MESSAGE_TABLE:
            case MATCH_CODE_TIME_DISPLAY_APP_MESSAGE:
            case MATCH_CODE_DELETE_APP_MESSAGE_LIST:
                tableName = "app_message";
                break;
            case MATCH_CODE_REVOKE_MESSAGE_TABLE:
            case MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST:
                tableName = "revoke_message";
                break;
            case MATCH_CODE_SMS_QUERY:
                tableName = "sms_message";
                break;
            case MATCH_CODE_APP_CONFIG_TABLE:
            case MATCH_CODE_APP_CONFIG_COUNT:
                tableName = "app_config";
                break;
            case MATCH_CODE_APP_REGISTER_TABLE:
            case MATCH_CODE_APP_REGISTER_COUNT:
                tableName = "app_register";
                break;
            case MATCH_CODE_APP_DATA_COLLECT:
                tableName = "app_data_collect";
                break;
            case MATCH_CODE_APP_REGISTER_UPDATE:
                tableName = "app_register_update";
                break;
            default:
                break;
        }
        return tableName;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--query1 uri:" + uri);
        }
        int matchCode = uriMatcher.match(uri);
        final String tableName = getTableNameWithMatchCode(matchCode);
        if (TextUtils.isEmpty(tableName)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "query: tableName is null will return ");
            }
            return null;
        }
        // The two count paths go through queryCountForProvider, which takes no projection or sort
        // order. All other tables get a conditional query with an empty limit string.
        if (matchCode == MATCH_CODE_APP_REGISTER_COUNT || matchCode == MATCH_CODE_APP_CONFIG_COUNT) {
            return DbHelper.queryCountForProvider(tableName, selection, selectionArgs);
        } else {
            return DbHelper.queryConditionalForProvider(getContext(), tableName, projection, selection, selectionArgs, sortOrder, "");
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--update uri:" + uri);
        }
        // This code has no table. The update is answered with 1 before any table lookup, so no
        // database work happens.
        final int matchCode = uriMatcher.match(uri);
        //特殊处理，不作为数据库，单独分支
        if (matchCode == MATCH_CODE_TIMED_TASK_STATUS_UPDATE) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "update : MATCH_CODE_TIMED_TASK_STATUS_UPDATE happened .");
            }
            return 1;
        }

        final String tableName = getTableNameWithMatchCode(matchCode);
        if (McsLog.logEnabled) {
            McsLog.info("shareProvider--update " + "tableName:" + tableName + ",selection:" + selection + ",selectionArgs:" + DbCommonUtil.joinColumnNames(selectionArgs) + ",ContentValues:" + values.toString());
        }

        // Paths without a table, such as device_unique_id, return -1. Otherwise DbHelper's result
        // is returned as is.
        return !TextUtils.isEmpty(tableName) ? DbHelper.updateForProvider(tableName, values, selection, selectionArgs) : -1;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--delete1 uri:" + uri);
        }

        // The URI match and the deletion happen inside the submitted Runnable, and the 1 returned
        // below does not depend on how many rows it removes.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                int matchCode = uriMatcher.match(uri);
                // Codes 1018 and above are list deletes. Each selection argument becomes one
                // element of the list passed to deleteWhereIn, together with the caller's
                // selection.
                if (matchCode >= MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST) {
                    //如果参数为空， 就不做删除动作
                    if (selectionArgs == null || selectionArgs.length == 0) {
                        return;
                    }
                    final String tableName = getTableNameWithMatchCode(matchCode);

                    //参数不为空并且>0的时候， 就说明要删除
                    List<String> selectArgList = new ArrayList<>();
                    selectArgList = Arrays.asList(selectionArgs);
                    DbHelper.deleteWhereIn(getContext(), tableName, selection, selectArgList);
                } else {
                    // Ordinary table paths use the plain selection delete. Unmatched paths do
                    // nothing because their table name is empty.
                    final String tableName = getTableNameWithMatchCode(matchCode);
                    if (!TextUtils.isEmpty(tableName)) {
                        DbHelper.deleteRowsForProvider(tableName, selection, selectionArgs);
                    }
                }
            }
        });

        return 1;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--query2 uri:" + uri);
        }
        int matchCode = uriMatcher.match(uri);
        final String tableName = getTableNameWithMatchCode(matchCode);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        // A null queryArgs is replaced by Bundle.EMPTY, so the getString and getStringArray calls
        // below return null instead of failing.
        Bundle bundleSafeGet = queryArgs != null ? queryArgs : Bundle.EMPTY;
        if (matchCode == MATCH_CODE_APP_REGISTER_COUNT || matchCode == MATCH_CODE_APP_CONFIG_COUNT) {
            return DbHelper.queryCountForProvider(tableName, bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        } else {
            String sortClause = bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);

            try {
                //针对sort的特殊处理，从Bundle 构建 sortOrder
                if (sortClause == null && bundleSafeGet.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
                    sortClause = createSqlSortClause(bundleSafeGet);
                }
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(TAG, "Error Happened In query while building sortClause .");
                }
            }
            if (McsLog.logEnabled) {
                McsLog.info("shareProvider--query2 " + "tableName:" + tableName + ",projection:" + DbCommonUtil.joinColumnNames(projection)
                        + ",selection:" + bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SELECTION) + ",selectionArgs Array:" + DbCommonUtil.joinColumnNames(bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)) + ",sortClause:" +
                        (sortClause == null ? "null" : sortClause) + ",limit:" + bundleSafeGet.getString(ContentResolver.QUERY_ARG_LIMIT));
            }
            return DbHelper.queryConditionalForProvider(getContext(), tableName, projection,
                    bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                    sortClause,
                    bundleSafeGet.getString(ContentResolver.QUERY_ARG_LIMIT));
        }
    }

    /**
     * Joins the sort columns with ", ", then appends COLLATE NOCASE for collation 0 or 1, then ASC
     * or DESC. A missing collation defaults to 3, which adds no COLLATE clause. A missing
     * direction defaults to Integer.MIN_VALUE and adds nothing. For example, columns ["time","id"]
     * with collation 1 and descending direction give "time, id COLLATE NOCASE DESC".
     */
    public static String createSqlSortClause(Bundle queryArgs) {
        String[] columns = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (columns != null && columns.length != 0) {
            String sortClause = TextUtils.join(", ", columns);
            int collation = queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_COLLATION, 3);
            if (collation == 0 || collation == 1) {
                sortClause = sortClause + " COLLATE NOCASE";
            }

            int sortDir = queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, -2147483648);
            if (sortDir != -2147483648) {
                // A direction value other than ascending or descending matches neither case and
                // leaves the clause unchanged.
                switch (sortDir) {
                    case ContentResolver.QUERY_SORT_DIRECTION_ASCENDING:
                        sortClause = sortClause + " ASC";
                        break;
                    case ContentResolver.QUERY_SORT_DIRECTION_DESCENDING:
                        sortClause = sortClause + " DESC";
                        break;

                }
            }

            return sortClause;
        } else {
            // Thrown when the column array is null or empty. The query overload above catches it.
            throw new IllegalArgumentException("Can't create sort clause without columns.");
        }
    }

    @Override
    public int delete(Uri uri, Bundle queryArgs) {
        if (McsLog.isLogEnabled()) {
            McsLog.info("shareProvider--delete2 uri:" + uri);
        }
        // As with the other delete overload, the work runs in the submitted Runnable and the
        // method returns 1 regardless of its outcome.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                int matchCode = uriMatcher.match(uri);
                final String tableName = getTableNameWithMatchCode(matchCode);
                Bundle bundleSafeGet = queryArgs != null ? queryArgs : Bundle.EMPTY;
                if (McsLog.isLogEnabled()) {
                    McsLog.info("shareProvider--delete2 "
                            + "tableName:" + tableName
                            + ",selection:" + bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)
                            + ",selectionArgs:" + DbCommonUtil.joinColumnNames(bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
                            + ",has KEY_CONDITION_NAME:" + bundleSafeGet.containsKey("conditionName"));
                }
                // Only these four list paths use deleteWhereIn here. Unlike the other overload, an
                // empty argument array is still passed on; only a null array skips the delete.
                if (matchCode == MATCH_CODE_DELETE_REVOKE_MESSAGE_LIST
                        || matchCode == MATCH_CODE_DELETE_SPT_NOTIFICATION_LIST
                        || matchCode == MATCH_CODE_DELETE_SPT_DATA_MESSAGE_LIST
                        || matchCode == MATCH_CODE_DELETE_APP_MESSAGE_LIST) {
                    McsLog.debugTagged(TAG, "shareProvider--delete2 uri: ---- will delete target ");
                    final String selection = bundleSafeGet.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
                    final String[] selectArray =
                            bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
                    if (selectArray == null) {
                        return;
                    }
                    List<String> selectArgList = Arrays.asList(selectArray);
                    DbHelper.deleteWhereIn(getContext(), tableName, selection, selectArgList);
                } else {
                    // A bundle carrying a "conditionName" key is handed to deleteByBundle before
                    // the table name is checked. Without that key, the delete uses the SQL
                    // selection keys, and only for a non-empty table name.
                    if (bundleSafeGet != null && bundleSafeGet.containsKey("conditionName")) {
                        DbHelper.deleteByBundle(getContext(), tableName, bundleSafeGet);
                    } else if (!TextUtils.isEmpty(tableName)) {
                        DbHelper.deleteRowsForProvider(tableName, bundleSafeGet.getString(
                                ContentResolver.QUERY_ARG_SQL_SELECTION), bundleSafeGet.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
                    }
                }
            }
        });
        return 1;
    }


    private Bundle getDeviceID() {
        Bundle bundle = new Bundle();
        // The id is returned under "callResult", the same key getTableItemCount uses for its
        // count.
        bundle.putString("callResult", DeviceIdManager.getInstance().getDeviceId());
        return bundle;
    }

    /**
     * Returns null for table names that are not exposed by this provider. The selection is read
     * from the "selectClause" and "selectArgs" extras.
     */
    private Bundle getTableItemCount(Context context, String tableName, Bundle bundle) {
        if (!isSharedTableName(tableName)) {
            return null;
        }
        final String selectClause = bundle.getString("selectClause");
        final String[] selectArgs = bundle.getStringArray("selectArgs");
        long result = DbHelper.countRows(context, tableName, selectClause, selectArgs);
        Bundle bundleResult = new Bundle();
        bundleResult.putLong("callResult", result);
        return bundleResult;
    }

    private boolean isSharedTableName(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Uri tableUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.heytap.mcs.data.share").appendPath(tableName).build();
        return tableName.equals(getTableNameWithMatchCode(uriMatcher.match(tableUri)));
    }

    /**
     * Returns two keys: "deviceID" from DeviceIdManager and "clientID" from DeviceIdUtil.getImei.
     */
    private Bundle getDeviceBizContext() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", DeviceIdManager.getInstance().getDeviceId());
        bundle.putString("clientID", DeviceIdUtil.getImei(getContext()));
        return bundle;
    }
}
