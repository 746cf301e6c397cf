package market.api;

/**
 * build 信息
 */
public final class MarketBuildConfig {
    /** 是否调试模式 */
    public static final boolean isDebug = false;
    /** 包名 */
    public static final String packageName = "com.heytap.market.external.download.api";
    /** 构建类型 */
    public static final String buildType = "release";
    /** 版本号 */
    public static final int versionCode = 20101;
    /** 版本名称 */
    public static final String versionName = "2.1.1";
}
