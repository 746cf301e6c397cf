/*
 * Shared analytics constants: millisecond time units, each built from the one below it, plus a key
 * separator, a config key and the key names used in event records.
 */
package analytics;

/**
 * 常量定义类
 */
public class AnalyticsConstants {
    public static final long ONE_SECOND_MS = 1000L;
    public static final long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    public static final long ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    public static final long ONE_DAY_MS = 24 * ONE_HOUR_MS;
    /**
     * 285 × 1000 gives 285000 ms, fifteen seconds short of five minutes.
     */
    public static final long UPLOAD_WINDOW_MS = 285L * ONE_SECOND_MS;

    public static final String KEY_SEPARATOR = "|";
    public static final String CLOUD_CONFIG_ENV_KEY = "cloud_config_env";

    public interface EventKeys {
        String EVENT_ID = "event_id";
        String TOTAL_COUNT = "total_count";
        String CLIENT_TIMES = "client_times";
        String UPLOAD_PERIOD = "upload_period";
        String UPLOAD_TIME = "upload_time";
        String DOUBLE_SEPARATOR = "||";
        long DEFAULT_COUNT = 0L;
    }
}
