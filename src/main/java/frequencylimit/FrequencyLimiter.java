/*
 * Rate-limits push events by target, keeping one MessageFilter per target in a shared concurrent
 * map that fills lazily. getLimiter builds each filter from a per-target FrequencyRule, which a
 * config string can override, and reuses it afterwards. The fault target is an aggregate over
 * several individual targets, and removeTarget drops filters so the next lookup rebuilds them with
 * freshly loaded rules.
 */
package frequencylimit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log3.Logger2;

import app.push.channel.PushConfigManager;

import app.push.BaseFrequencyLimiter;
import app.push.FrequencyRule;
import app.push.MessageFilter;

/**
 * 频率限流
 */
public class FrequencyLimiter {
    public static final String TAG = "FrequencyLimit";

    public static final long DEFAULT_WINDOW_MS = 60 * 1000;
    /**
     * 300000 ms, used as both window and disable period for several targets.
     */
    public static final long DEFAULT_DISABLE_MS = 5 * 60 * 1000;
    public static final String NONE = "none";
    public static final String CONNECT = "connect";
    public static final String FAULT = "fault";
    public static final String SERVER_BUSY = "server_busy";
    public static final String BAD_UNIT = "bad_unit";
    public static final String ACK_ERROR = "ack_error";
    public static final String ACK_TIMEOUT = "ack_timeout";
    public static final String PROTOCOL_ERROR = "protocol_error";
    public static final String PACKET_ERROR = "packet_error";
    public static final String DEVICE_DISABLE = "device_disable";
    public static final String REDIRECT_IP = "redirect_ip";

    /**
     * Keyed by target string; entries are created by getLimiter and removed by removeTarget.
     */
    public static final Map<String, MessageFilter> limiters = new ConcurrentHashMap<>();

    public static boolean isAllowed(String target, String msgId) {
        // Only existing filters are looked up, never created, so a fault target without an entry
        // does not block; the first rejecting filter returns false. This path asks shouldSend,
        // while checkLimit asks shouldDisplay.
        if (FAULT.equals(target)) {
            for (String key : FAULT_TARGETS) {
                MessageFilter filter = limiters.get(key);
                if (filter != null && !filter.shouldSend(key, msgId)) {
                    Logger2.debugWithTag(TAG, "Hit the target, limit by " + key);
                    return false;
                }
            }
            return true;
        }
        return checkLimit(target, msgId);
    }

    public static boolean checkLimit(String target, String msgId) {
        // The filter is created on first use, so any non-fault target, including unknown strings,
        // gets one.
        MessageFilter limiter = getLimiter(target);
        boolean allowed = limiter.shouldDisplay(target, msgId);
        if (!allowed) {
            Logger2.debugWithTag(TAG, "Touch the target, limit by " + target);
        }
        return allowed;
    }

    public static void removeTarget(String target) {
        Logger2.debugWithTag(TAG, "Remove target key: " + target);

        // Clearing fault clears each individual fault target, so their rules reload on next use.
        if (FAULT.equals(target)) {
            for (String key : FAULT_TARGETS) {
                limiters.remove(key);
            }
        } else {
            limiters.remove(target);
        }
    }

    public static long getDefaultDisableMillis() {
        return DEFAULT_DISABLE_MS;
    }

    public static FrequencyRule getLimitParams(String target) {
        // Switching on a null String throws NullPointerException. Unlisted targets, packet_error
        // and none all reach null, which createLimiter turns into the default limiter.
        switch (target) {
            case SERVER_BUSY: {
                // 每3次/5分钟，停用5分钟
                return loadParams("service_busy_frequency_limit",
                        new FrequencyRule(3, DEFAULT_DISABLE_MS, getDefaultDisableMillis()));
            }
            case BAD_UNIT: {
                // 每4次/5分钟，停用5分钟
                return loadParams("bad_unit_frequency_limit",
                        new FrequencyRule(4, DEFAULT_DISABLE_MS, getDefaultDisableMillis()));
            }
            // Arguments are count, time span in ms and decay time in ms, the fields createLimiter
            // reads; here 10 * 60 * 1000 = 600000 ms for both.
            case ACK_ERROR: {
                // 每4次/10分钟，停用10分钟
                return loadParams("ack_error_frequency_limit",
                        new FrequencyRule(4, 10 * 60 * 1000, 10 * 60 * 1000));
            }
            case ACK_TIMEOUT: {
                // 每8次/5分钟，停用5分钟
                return loadParams("ack_timeout_frequency_limit",
                        new FrequencyRule(8, DEFAULT_DISABLE_MS, getDefaultDisableMillis()));
            }
            case CONNECT: {
                // 每14次/2分钟，停用5分钟
                return loadParams("connect_frequency_limit",
                        new FrequencyRule(14, 2 * 60 * 1000, getDefaultDisableMillis()));
            }
            case REDIRECT_IP: { // 每3次/10分钟，停用10分钟
                return loadParams("redirect_frequency_limit",
                        new FrequencyRule(3, 10 * 60 * 1000, 10 * 60 * 1000));
            }
            case PROTOCOL_ERROR: { // 每6次/10分钟，停用10分钟
                return loadParams("protocol_error_frequency_limit",
                        new FrequencyRule(6, 10 * 60 * 1000, 10 * 60 * 1000));
            }
            case DEVICE_DISABLE: { // 每1次/15分钟，停用15分钟
                return loadParams("disable_frequency_limit",
                        new FrequencyRule(1, 15 * 60 * 1000, 15 * 60 * 1000));
            }
            case PACKET_ERROR: { // 不需要限流
                break;
            }
            case NONE: {
                break;
            }
        }
        return null;
    }

    public static MessageFilter getLimiter(String target) {
        MessageFilter limiter = limiters.get(target);
        if (limiter == null) {
            limiter = createLimiter(target);
            // If two threads race, putIfAbsent keeps the first stored filter and the other built
            // one is discarded, so all callers share one instance per target.
            MessageFilter existing = limiters.putIfAbsent(target, limiter);
            if (existing != null) {
                limiter = existing;
            }
        }
        return limiter;
    }

    /**
     * Individual targets behind the aggregate fault target, checked in this order by isAllowed.
     */
    public static final String[] FAULT_TARGETS = {
            SERVER_BUSY, BAD_UNIT, ACK_ERROR, ACK_TIMEOUT, PROTOCOL_ERROR, REDIRECT_IP, DEVICE_DISABLE
    };

    public static FrequencyRule loadParams(String limitKey, FrequencyRule defaultValue) {
        // A missing key yields an empty string; whenever parse returns null, the built-in default
        // rule is used.
        String paramsString = PushConfigManager.getInstance().getString(limitKey, "");
        FrequencyRule params = FrequencyRule.parse(paramsString);
        return params == null ? defaultValue : params;
    }

    public static MessageFilter createLimiter(String target) {
        FrequencyRule params = getLimitParams(target);
        Logger2.debugWithTag(TAG, "newFrequencyLimit: " + target + ", params: " + params);
        if (params != null) {
            // With no config, connect gives count 14, span 120000 ms, decay 300000 ms.
            return new BaseFrequencyLimiter(params.count, params.timeSpan, params.decayTime);
        } else {
            return BaseFrequencyLimiter.DEFAULT_LIMITER;
        }
    }
}
