package app.build2;

/**
 * 编译信息
 */
public final class BuildInfo {
    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.heytap.mcs.api";

    /**
     * 编译时间
     */
    public static final String BUILD_TIME = "2026/01/27 11:35:35";

    /**
     * 编译类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 构建版本类型，即 Flavors
     */
    public static final String FLAVOR = "oplus";

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "157";

    /**
     * 操作系统类型
     */
    public static final String OS_NAME = "android";

    /**
     * Debug 模式
     */
    public static final boolean DEBUG = false;

    /**
     * 是否为测试版本
     */
    public static final boolean IS_TEST = false;

    /**
     * 是否为快照版本
     */
    public static final boolean IS_SNAPSHOT = false;

    /**
     * 是否打开 Debug 日志输出
     */
    public static final boolean IS_DEBUG_LOG = false;

    /**
     * 是否为当前定制包启用
     */
    public static final boolean IS_ENABLED = true;

    /**
     * 编译 Hash
     */
    public static final String BUILD_HASH = "edcc95e99be3743d3ea4858e9472ab11";
}
