/*
 * Defines the task-status table name and the string column keys used in ContentValues and where
 * clauses against that table.
 */
package liquid.store;

/**
 * 封装响应的数据库表结构
 */
public class LiquidTaskColumns {

    /**
     * Must match the table name hardcoded in the CREATE statement in LiquidDbHelper.createTable.
     */
    public static final String TABLE_NAME = "liquid_task_status";

    public interface Columns {

        // 采用系统产生主键
        String ID = "id";

        /**
         * Together with packageName, traceId selects the rows that LiquidTaskDao deletes and
         * updates.
         */
        String TRACE_ID = "traceId";

        String SERVICE_CARD_INSTANCE_ID = "serviceCardInstanceId";

        // 当前状态
        String STATUS = "status";

        // 包名
        String PACKAGE_NAME = "packageName";

        String TARGET_NAME = "targetName";

        String TOKEN = "token";

        // 描述字段
        String DESC = "desc";

        String ACTION = "action";


        String MANAGER_ACTION = "managerAction";

        // 业务类型
        String BIZ_TYPE = "bizType";

        // 创建时间
        String CREATE_TIME = "createTime";

        // 更新时间
        String UPDATE_TIME = "updateTime";

        String LOADING_TYPE = "loadingType";

        // 扩展字段
        String EXT_INFO = "extInfo";

        /**
         * SERVICE_ID and the names after it have no column in the CREATE statement in
         * LiquidDbHelper; here they are only key strings.
         */
        String SERVICE_ID = "serviceId";

        String INTENT_ID = "intentId";

        String POLICY_NAME = "policyName";

        // 子域
        String SUBDOMAIN = "subdomain";

        String METIS_EVENT = "metisEvent";

        String EVENT_CODE = "eventCode";

        // 游戏状态
        String GAME_STATUS = "gameStatus";

        String COUNT_DOWN = "countDown";

        // 校验码
        String VERIFY_CODE = "verifyCode";

        String RELEASE_USER_PAUSE_ACTION = "releaseUserPauseAction";

        String TASK_EXIT_STATUS = "taskExitStatus";

        String TITLE = "title";
        String PERCENT = "percent";


    }
}
