/*
 * String constants for a content provider: its authority and content URI, the names of its tables,
 * the keys of extras passed with requests, and the names of its methods. Both sides match these by
 * string value, so renaming one constant changes what the other side must send or expect.
 */
package provider;

import android.net.Uri;

public class AppProviderContract {

    public static final Uri CONTENT_URI = Uri.parse("content://" + AppProviderContract.PROVIDER_AUTHORITY);

    /**
     * Table names that requests can refer to, for example through EXTRA_TABLE_NAME.
     */
    public final static String TABLE_APP_REGISTER = "app_register";
    public final static String TABLE_APP_REGISTER_UPDATE = "app_register_update";
    public final static String TABLE_APP_CONFIG = "app_config";
    public final static String TABLE_APP_DATA_COLLECT = "app_data_collect";
    public final static String TABLE_EVENT_CACHE = "event_cache";

    /**
     * Keys used for request extras. A sender and receiver must use the same key for a value to be
     * found.
     */
    public final static String EXTRA_TABLE_NAME = "tableName";
    public final static String EXTRA_WHERE_CLAUSE = "whereClause";
    public final static String EXTRA_SELECT_ARGUMENTS = "selectArguments";
    public final static String EXTRA_REGISTER_ID = "registerId";
    public final static String EXTRA_USER_ID = "userId";
    public final static String EXTRA_APP_PACKAGE = "appPackage";
    public final static String EXTRA_UPDATE_APP_PUSH_STATUS = "updateAppPushStatus";
    public final static String EXTRA_UPDATE_APP_PUSH_TIME = "updateAppPushTime";
    public final static String EXTRA_UPDATE_APP_NOTIFICATION_TYPE = "updateAppNotificationType";
    public final static String EXTRA_MINI_PROGRAM_PACKAGE = "miniProgramPackage";
    public final static String EXTRA_NEED_ENCRYPT = "needEncrypt";
    public final static String EXTRA_PARAM_DATA = "extraParamData";//参数
    public final static String EXTRA_QUERY_DATA = "queryData";

    public final static int DEFAULT_FLAG = 0;

    /**
     * Must match the authority declared for the provider in the manifest, or resolving CONTENT_URI
     * finds no provider.
     */
    public final static String PROVIDER_AUTHORITY = "com.heytap.mcs.AppServiceContentProvider";

    /**
     * Method-name strings, one per provider operation. An unknown name matches none of these
     * constants.
     */
    public final static String METHOD_INSERT_APP_CONFIG = "insertAppConfig";

    public final static String METHOD_GET_APP_CONFIG = "getAppConfig";

    public final static String METHOD_GET_APP_CONFIG_COLLECTION = "getAppConfigCollection";

    public final static String METHOD_UPDATE_APP_CONFIG = "updateAppConfig";

    public final static String METHOD_GET_APP_REGISTER = "getAppRegister";

    public final static String METHOD_INSERT_APP_REGISTER = "insertAppRegister";

    public final static String METHOD_GET_APP_REGISTER_LIST = "getAppRegisterList";

    public final static String METHOD_GET_APP_REGISTER_COUNT = "getAppRegisterCount";

    public final static String METHOD_GET_APP_REGISTER_ID = "getAppRegisterId";

    public final static String METHOD_DELETE_TABLE_DATA = "deleteTableData";

    public final static String METHOD_DELETE_ALL_TABLE_DATA = "deleteAllTableData";

    public final static String METHOD_DELETE_APP_REGISTER = "deleteAppRegister";

    public final static String METHOD_GET_APP_REGISTER_UPDATE_LIST = "getAppRegisterUpdateList";

    public final static String METHOD_UPDATE_APP_EXTRA = "updateAppExtra";

    public final static String METHOD_ADD_APP_REGISTER_UPDATE = "addAppRegisterUpdate";

    public final static String METHOD_ADD_MCS_REGISTER_INFO = "addMcsRegisterInfo";

    public final static String METHOD_GET_TABLE_COUNT_BY_ARGS = "getTableCountByArgs";

    public final static String METHOD_GET_USER_ID_BY_REGISTER_ID = "getUserIdByRegisterId";

    public final static String METHOD_UPDATE_APP_PUSH_STATUS_AND_CTA_STATUS = "updateAppPushStatusAndCTAStatus";
}
