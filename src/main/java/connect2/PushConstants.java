/*
 * Holds shared constants for the connector: numeric connector states, retry and timing limits, and
 * nested annotation types used as namespaces, whose fields are implicitly public static final. The
 * nested groups cover result and error codes, connection and network states, connect types, and
 * the key names and default values of the heartbeat settings.
 */
package connect2;

public class PushConstants {

    /**
     * Lifecycle states numbered 0 to 7; they form a different scale from ConnectState below, e.g.
     * disconnected is 5 here and 3 there.
     */
    public static final int CONNECTOR_STATE_INIT = 0;
    public static final int CONNECTOR_STATE_CONNECTING = 1;
    public static final int CONNECTOR_STATE_CONNECTED = 2;
    public static final int CONNECTOR_STATE_AUTO_RECONNECTING = 3;
    public static final int CONNECTOR_STATE_DISCONNECTING = 4;
    public static final int CONNECTOR_STATE_DISCONNECTED = 5;
    public static final int CONNECTOR_STATE_NO_NETWORK = 6;
    public static final int CONNECTOR_STATE_RELEASED = 7;

    public static final int DEFAULT_SUCCESS_FLAG = 1;
    public static final int DEFAULT_FAIL_FLAG = 2;

    /**
     * 6000 ms, that is six seconds.
     */
    public static final int WS_NONE_MSG_KEEP_ALIVE_MILLIS = 6000;

    public static final long MILLS_OF_SECONDS = 1 * 1000L;
    public static final long MILLS_OF_MINUTES = 60 * 1000L;

    /**
     * Bounds in milliseconds: 150 × 1000 is 150 s (2.5 minutes) and 15 × 1000 is 15 s.
     */
    public static final long AUTO_RECONNECT_MAX_MILLIS = 150 * 1000L;
    public static final long AUTO_RECONNECT_MIN_MILLIS = 15 * 1000L;

    public static final int MAX_RETRY_COUNT = 3;
    /**
     * 600000 ms is 10 × 60 × 1000; BYTES_OF_MEGABYTE is 1024 × 1024.
     */
    public static final int MILLS_OF_TEN_MINUTES = 600000;
    public static final int BYTES_OF_MEGABYTE = 1048576;

    public @interface ConnectIpInvalidate {
        public static final String CONNECT_SERVER_IP_INVALIDATE = "connectServerIpInvalidate";
    }

    /**
     * Zero means success, 1 to 5 and 101 to 104 name failure kinds, and -1 marks an invalid
     * result.
     */
    public @interface ResultCode {
        public static final int FAILED = 1;
        public static final int TIMEOUT = 2;
        public static final int NETWORK_ERROR = 3;
        public static final int SUCCESS = 0;
        public static final int AUTH_FAILED = 4;
        public static final int EXCEPTION = 5;
        public static final int SERVER_BUSY = 101;
        public static final int SERVER_REFUSED = 102;
        public static final int SERVER_UNAVAILABLE = 103;
        public static final int SERVER_ERROR = 104;
        public static final int INVALID = -1;
    }

    /**
     * IDLE is 0, so a zero-initialised int field reads as idle.
     */
    public @interface ConnectState {
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int DISCONNECTED = 3;
        public static final int IDLE = 0;
    }

    /**
     * Distinct states 0 to 4, not bit flags: MOBILE is 2 and WIFI is 3.
     */
    public @interface NetworkState {
        public static final int AVAILABLE = 1;
        public static final int WIFI = 3;
        public static final int NONE = 0;
        public static final int MOBILE = 2;
        public static final int OTHER = 4;
    }

    /**
     * Severity rises with the value, from NONE 0 to FATAL 4, so levels can be compared
     * numerically.
     */
    public @interface ErrorLevel {
        public static final int HIGH = 3;
        public static final int FATAL = 4;
        public static final int NONE = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
    }

    public @interface DefaultFlag {
        public static final int NONE = 0;
    }

    /**
     * All negative, so they never collide with the ResultCode values, which are non-negative apart
     * from INVALID.
     */
    public @interface ErrorCode2 {
        public static final int NO_RECONNECT_FAILED = -101;
        public static final int RECONNECT_FAILED = -102;
        public static final int FAILED = -1;
    }


    /**
     * No value 1 is defined; NORMAL is 0 and RECONNECT is 2.
     */
    public @interface ConnectType {
        public static final int NORMAL = 0;
        public static final int RECONNECT = 2;
    }

    /**
     * Key names: changing a string changes the key that is read or written wherever the constant
     * is used.
     */
    public @interface HeartBeatKeys {
        public static final String USE_EXPERIMENT = "useExperiment";
        public static final String HAS_INTELLIGENT_HEART_BEAT_CLOUD_CONFIG_OPENED = "hasIntelligentHeartBeatCloudConfigOpened";
        public static final String OFF_SCREEN_HAS_INTELLIGENT_HEART_BEAT_CLOUD_CONFIG_OPENED = "offScreenHasIntelligentHeartBeatCloudConfigOpened";
        public static final String INTELLIGENT_HEART_BEAT_STEP = "intelligentHeartBeatStep";
        public static final String INIT_HEART_BEAT_INTERVAL = "initHeartBeatInterval";
        public static final String LAST_HEART_BEAT_INTERVAL = "lastHeartBeatInterval";
        public static final String HEART_BEAT_SUCCESS_TIME = "heartBeatSuccessTime";
        public static final String KEY_MODEM_HEART_BEAT_SWITCH = "KEY_MODEM_HEART_BEAT_SWITCH";
        public static final String KEY_CONNECTOR_INTELLIGENT_HEART_BEAT_SWITCHER = "KEY_CONNECTOR_INTELLIGENT_HEART_BEAT_SWITCHER";
        public static final String DETECT_DEEP_SLEEP_SWITCHER = "detectDeepSleepSwitcher";
    }

    /**
     * Mixes units: the *_SECONDS fields are seconds and the *_MILLIS fields are milliseconds;
     * DEFAULT_MAX_INTERVAL_SECONDS 300 is the same five minutes as DEFAULT_MAX_INTERVAL_MILLIS.
     */
    public @interface HeartBeatDefaults {
        public static final int DEFAULT_STRATEGY_ID = -10;
        public static final int DEFAULT_STABLE_STATUS_COUNT = 2;
        public static final int DEFAULT_MAX_INTERVAL_SECONDS = 300;
        public static final int DEFAULT_MIN_INTERVAL_SECONDS = 150;
        public static final boolean DEFAULT_USE_EXPERIMENT = false;
        public static final int DEFAULT_HEART_BEAT_STEP = 1;
        public static final int DEFAULT_INCREASE_STEP = 1;
        public static final String DEFAULT_STRATEGY_GROUP_ID = "";
        public static final long DEFAULT_EXPERIMENT_EXPIRE = -1L;
        public static final String DEFAULT_LAST_STRATEGY = "";
        public static final boolean DEFAULT_INTELLIGENT_SWITCH = true;
        public static final boolean DEFAULT_INTELLIGENT_OFFSCREEN = false;
        /**
         * 570000 ms is 9.5 minutes, the 45000 ms step is 45 s, the range 60000 to 300000 ms is 1
         * to 5 minutes, and 60000 to 150000 ms is 1 to 2.5 minutes off-screen.
         */
        public static final int DEFAULT_INIT_INTERVAL_MILLIS = 570000;
        public static final int DEFAULT_INCREASE_INTERVAL_MILLIS = 45000;
        public static final int DEFAULT_MIN_INTERVAL_MILLIS = 60000;
        public static final int DEFAULT_MAX_INTERVAL_MILLIS = 300000;
        public static final int DEFAULT_OFFSCREEN_MIN_INTERVAL_MILLIS = 60000;
        public static final int DEFAULT_OFFSCREEN_MAX_INTERVAL_MILLIS = 150000;
        public static final boolean DEFAULT_DETECT_DEEP_SLEEP = true;
    }

    /**
     * Mostly snake-case key names, but EXPERIMENT_EXPIRE uses camel case, so each key must be
     * copied exactly rather than derived from a pattern.
     */
    public @interface HeartBeatStrategyKeys {
        public static final String HEART_BEAT_STRATEGY_GROUP_ID = "heart_beat_strategy_group_id";
        public static final String HEART_BEAT_INTELLIGENT_SWITCH = "heart_beat_intelligent_switch";
        public static final String HEART_BEAT_INTELLIGENT_OFFSCREEN = "heart_beat_intelligent_offscreen";
        public static final String HEART_BEAT_MIN_INTERVAL = "heart_beat_min_interval";
        public static final String HEART_BEAT_MAX_INTERVAL = "heart_beat_max_interval";
        public static final String HEART_BEAT_INTERVAL_STABLE_STATUS_COUNT = "heart_beat_interval_stable_status_count";
        public static final String HEART_BEAT_INCREASE_INTERVAL = "heart_beat_increase_interval";
        public static final String HAS_NEW_HEART_BEAT_AB_STRATEGY_LOADED = "has_new_heart_beat_ab_strategy_loaded";
        public static final String EXPERIMENT_EXPIRE = "experimentExpire";
        public static final String HEART_BEAT_STRATEGY_ID = "heart_beat_strategy_id";
    }
}
