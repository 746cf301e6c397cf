package com.heytap.onepush.config.connect;

/**
 * 长连参数云控配置的键名
 */
public class ConfigKeys {
    /**
     * 连接超时
     */
    public static final String CONNECT_TIMEOUT = "connect_timeout";

    /**
     * 连接ACK超时
     */
    public static final String CONNECT_ACK_TIMEOUT = "connect_ack_timeout";

    /**
     * 最大连接空闲间隔
     */
    public static final String MAX_CONNECT_IDLE_INTERVAL = "max_connect_idle_interval";

    /**
     * 离线检测间隔
     */
    public static final String OFFLINE_CHECK_INTERVAL = "offline_check_interval";

    /**
     * 空地址检测间隔
     */
    public static final String EMPTY_ADDRESS_CHECK_INTERVAL = "empty_address_check_interval";

    /**
     * 无效网络检测间隔
     */
    public static final String NETWORK_INVALIDATED_CHECK_INTERVAL = "network_invalidated_check_interval";

    /**
     * 活跃策略衰减时间跨度
     */
    public static final String ACTIVE_DECAY_TIME_SPAN = "active_decay_time_span";

    /**
     * 活跃失败次数阈值
     */
    public static final String ACTIVE_FAIL_COUNT_THRESHOLD = "active_fail_count_threshold";

    /**
     * 最大设备活跃间隔
     */
    public static final String MAX_DEVICE_ACTIVE_INTERVAL = "max_device_active_interval";

    /**
     * 频控时间跨度
     */
    public static final String FREQUENCY_TIME_SPAN = "frequency_time_span";

    /**
     * 频控时间策略延迟因子
     */
    public static final String FREQUENCY_DELAY_RATE = "frequency_delay_rate";

    /**
     * 频控延迟基准时间
     */
    public static final String FREQUENCY_DELAY_EPOCH_TIME = "frequency_delay_epoch_time";

    /**
     * 频控次数阈值
     */
    public static final String FREQUENCY_COUNT_THRESHOLD = "frequency_count_threshold";

    /**
     * 最大频控次数
     */
    public static final String FREQUENCY_MAX_COUNT = "frequency_max_count";

    /**
     * 功耗模式失败次数阈值
     */
    public static final String POWER_FAIL_COUNT_THRESHOLD = "power_fail_count_threshold";

    /**
     * 功耗模式超级省电策略延迟因子
     */
    public static final String POWER_DELAY_RATE_FOR_SUPER_SAVING = "power_delay_rate_for_super_saving";

    /**
     * 功耗模式充电策略延迟因子
     */
    public static final String POWER_DELAY_RATE_FOR_CHARGING = "power_delay_rate_for_charging";

    /**
     * 功耗模式普通策略延迟因子
     */
    public static final String POWER_DELAY_RATE_FOR_NORMAL = "power_delay_rate_for_normal";

    /**
     * 网络路由策略延迟因子
     */
    public static final String ROUTE_DELAY_RATE = "route_delay_rate";

    /**
     * 无效网络路由策略延迟因子
     */
    public static final String ROUTE_INVALIDATED_DELAY_RATE = "route_invalidated_delay_rate";

    /**
     * 网络路由策略失败次数阈值
     */
    public static final String ROUTE_FAIL_COUNT_THRESHOLD = "route_fail_count_threshold";

    /**
     * 网络路由策略最大失败次数
     */
    public static final String ROUTE_MAX_FAIL_COUNT = "route_max_fail_count";

    /**
     * 短连接延迟因子
     */
    public static final String SHORT_LIVE_DELAY_RATE = "short_live_delay_rate";

    /**
     * 短连接次数阈值
     */
    public static final String SHORT_LIVE_COUNT_THRESHOLD = "short_live_count_threshold";

    /**
     * 短连接最大次数
     */
    public static final String SHORT_LIVE_MAX_COUNT = "short_live_max_count";

    /**
     * 活跃即时策略随机窗口
     */
    public static final String ACTIVE_INSTANT_RANDOM_WINDOW = "active_instant_random_window";

    /**
     * 非活跃即时策略随机窗口
     */
    public static final String INACTIVE_INSTANT_RANDOM_WINDOW = "inactive_instant_random_window";

    /**
     * 活跃短时策略随机窗口
     */
    public static final String ACTIVE_SHORT_RANDOM_WINDOW = "active_short_random_window";

    /**
     * 非活跃短时策略随机窗口
     */
    public static final String INACTIVE_SHORT_RANDOM_WINDOW = "inactive_short_random_window";

    /**
     * 活跃普通策略随机窗口
     */
    public static final String ACTIVE_NORMAL_RANDOM_WINDOW = "active_normal_random_window";

    /**
     * 非活跃普通策略随机窗口
     */
    public static final String INACTIVE_NORMAL_RANDOM_WINDOW = "inactive_normal_random_window";

    /**
     * 最小心跳时间
     */
    public static final String MIN_HEARTBEAT_TIME = "min_heartbeat_time";

    /**
     * 普通模式最大心跳时间
     */
    public static final String MAX_HEARTBEAT_TIME = "max_heartbeat_time";

    /**
     * 活跃模式检测间隔
     */
    public static final String ACTIVE_DETECTION_INTERVAL = "active_detection_interval";

    /**
     * 有效网络检测间隔
     */
    public static final String VALIDATED_DETECTION_INTERVAL = "validated_detection_interval";

    /**
     * 活跃模式心跳更新步长
     */
    public static final String ACTIVE_HEARTBEAT_STEP = "active_heartbeat_step";

    /**
     * 活跃模式最大心跳时间
     */
    public static final String MAX_ACTIVE_HEARTBEAT_TIME = "max_active_heartbeat_time";

    /**
     * 普通模式心跳更新步长
     */
    public static final String HEARTBEAT_STEP = "heartbeat_step";

    /**
     * 心跳成功步长
     */
    public static final String SUCCESS_STEP = "success_step";

    /**
     * 心跳最大失败次数
     */
    public static final String MAX_HEARTBEAT_FAIL_COUNT = "max_heartbeat_fail_count";

    /**
     * 基础心跳成功次数
     */
    public static final String BASE_SUCCESS_COUNT = "base_success_count";

    /**
     * 网络稳定检测次数
     */
    public static final String NET_STABLE_TEST_COUNT = "net_stable_test_count";

    /**
     * 心跳响应超时时间
     */
    public static final String HEARTBEAT_RESPONSE_TIMEOUT = "heartbeat_response_timeout";

    /**
     * 最大连续发送重试次数
     */
    public static final String MAX_CONTINUOUS_SENT_RETRY_TIMES = "max_continuous_sent_retry_times";
    /**
     * 稳定心跳的有效期 (天)
     */
    public static final String STABLE_HEARTBEAT_EXPIRED_DAYS = "stable_heartbeat_expired_days";
    /**
     * 黑名单客户端版本
     */
    public static final String BLACKLISTED_VERSION_CODE = "blacklisted_version_code";
    /**
     * 清除黑名单匹配
     */
    public static final String CLEAR_BLACKLISTED_MATCH = "clear_blacklisted_match";
    /**
     * 是否开启进程保活
     */
    public static final String PROCESS_KEEPALIVE_ENABLED = "process_keepalive_enabled";
    /**
     * 检查更新间隔
     */
    public static final String CHECK_UPDATE_INTERVAL = "check_update_interval";
    /**
     * 阻塞检测时间
     */
    public static final String CHECK_BLOCKING_TIME = "check_blocking_time";
    /**
     * 阻塞检测次数
     */
    public static final String CHECK_BLOCKING_COUNT = "check_blocking_count";
    /**
     * 控制Hlog是否开启
     */
    public static final String ENABLE_HLOG_INIT = "enable_hlog_init";
    /**
     * 启动连接频率限制
     */
    public static final String STARTUP_FREQUENCY_LIMIT = "startup_frequency_limit";
    /**
     * CRASH连接频率限制
     */
    public static final String CRASH_FREQUENCY_LIMIT = "crash_frequency_limit";
    /**
     * 普通连接频率限制
     */
    public static final String CONNECT_FREQUENCY_LIMIT = "connect_frequency_limit";
    /**
     * 服务繁忙频率限制
     */
    public static final String SERVICE_BUSY_FREQUENCY_LIMIT = "service_busy_frequency_limit";
    /**
     * 坏单元频率限制
     */
    public static final String BAD_UNIT_FREQUENCY_LIMIT = "bad_unit_frequency_limit";
    /**
     * 重定向频率限制
     */
    public static final String REDIRECT_FREQUENCY_LIMIT = "redirect_frequency_limit";
    /**
     * ACK异常频率限制
     */
    public static final String ACK_ERROR_FREQUENCY_LIMIT = "ack_error_frequency_limit";
    /**
     * 协议异常频率限制
     */
    public static final String PROTOCOL_ERROR_FREQUENCY_LIMIT = "protocol_error_frequency_limit";
    /**
     * ACK超时频率限制
     */
    public static final String ACK_TIMEOUT_FREQUENCY_LIMIT = "ack_timeout_frequency_limit";
    /**
     * 禁用连接频率限制
     */
    public static final String DISABLE_FREQUENCY_LIMIT = "disable_frequency_limit";
}
