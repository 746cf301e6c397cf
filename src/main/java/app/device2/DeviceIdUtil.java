/*
 * Produces device and client identifiers. getImei returns an empty string in regions where reading
 * is blocked, otherwise caches the IMEI or MEID; a placeholder value ("0", "null", "unknown") is
 * replaced by a generated 15-character id. A null read starts a timer that retries every 3 s, up
 * to 3 null reads, and writes into the shared cachedImei. getClientId returns a persisted
 * "client_id", creating an 18-character time-and-random id on first use; generated ids pass
 * through sanitize so only ASCII letters and digits remain.
 */
package app.device2;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;

import app.notify.oplus.OplusNotifyHelper;
import app.log.McsLog;

import device.DeviceInfo2;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceIdUtil {
    public static final int ID_LENGTH = 15;
    public static final int MAX_RETRY = 3;
    public static final int RANDOM_PART_LENGTH = 9;
    public static final long TIMER_DELAY_MS = 3000;
    public static final long TIMER_PERIOD_MS = 3000;
    public static final String TAG = "a";
    /**
     * Counts null reads by the retry timer; reset to 0 by stopRetry.
     */
    public static final AtomicInteger retryCounter = new AtomicInteger(0);
    public static final String EMPTY_IMEI = "000000000000000";
    /**
     * Empty and null both mean not resolved, so getImei reads again; written by getImei, the retry
     * timer and clearDeviceIds.
     */
    public static String cachedImei = "";
    /**
     * At most one retry timer exists: while this is non-null startRetryTimer returns early, until
     * stopRetry clears it.
     */
    public static Timer retryTimer = null;
    public static final Object lock = new Object();
    public static final String ZERO_VALUE = "0";
    public static final String UNKNOWN_VALUE = "unknown";

    public static String currentTimestamp() {
        return new SimpleDateFormat("yyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /**
     * The pattern yyMMddHHmmssSSS yields 15 digits; the first 6 (the date) plus 9 from
     * randomDigits make 15, so the padding only fills a shorter result.
     */
    public static String generateTimeBasedId() {
        String substring = currentTimestamp().substring(0, 6);
        StringBuilder sb = new StringBuilder();
        sb.append(substring);
        sb.append(randomDigits());
        String id = sb.toString();
        if (id.length() < ID_LENGTH) {
            id = id.concat("123456789012345").substring(0, ID_LENGTH);
        }
        return sanitize(id);
    }

    /**
     * Takes the 9 time characters HHmmssSSS and appends 9 random ones, giving 18; the padding step
     * only lengthens, so the result stays 18 characters.
     */
    public static String generateRandomBasedId() {
        String substring = currentTimestamp().substring(6, ID_LENGTH);
        StringBuilder sb = new StringBuilder();
        sb.append(substring);
        sb.append(randomDigits());
        String id = sb.toString();
        if (id.length() < ID_LENGTH) {
            id = id.concat("123456789012345").substring(0, ID_LENGTH);
        }
        return sanitize(id);
    }

    /**
     * Uses the decimal hash of a random UUID, which may be negative. Example: hash -12345 gives
     * "-12345", padded to "-12345000"; sanitize later turns the minus into '0'. A 10-digit hash is
     * cut to its first 9 digits.
     */
    public static String randomDigits() {
        String uuid = UUID.randomUUID().toString();
        StringBuilder sb = new StringBuilder();
        sb.append(uuid.hashCode());
        if (sb.length() < 9) {
            while (sb.length() < 9) {
                sb.append("0");
            }
        }
        return sb.substring(0, 9);
    }

    /**
     * ASCII ranges for 0-9, a-z and A-Z.
     */
    public static boolean isAlphanumeric(byte b) {
        return (b >= 48 && b <= 57) || (b >= 97 && b <= 122) || (b >= 65 && b <= 90);
    }

    public static boolean isBlank(String value) {
        return value == null || "".equals(value.trim());
    }

    /**
     * Case-insensitive; null gives false.
     */
    public static boolean isPlaceholder(String value) {
        return ZERO_VALUE.equalsIgnoreCase(value) || (null != value && value.equalsIgnoreCase("null")) || UNKNOWN_VALUE.equalsIgnoreCase(value);
    }

    /**
     * Falls back to MEID only when the IMEI is null or empty; the result may still be null.
     */
    public static String readDeviceId(Context context) {
        String deviceId = OplusNotifyHelper.getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = OplusNotifyHelper.getMeid(context, true);
        }
        return deviceId;
    }

    /**
     * Works on the bytes in the default charset: each byte outside ASCII letters and digits
     * becomes 48, the character '0'. Blank input is returned unchanged.
     */
    public static String sanitize(String value) {
        if (isBlank(value)) {
            return value;
        }
        byte[] bytes = value.getBytes(Charset.defaultCharset());
        for (int i = 0; i < bytes.length; i++) {
            if (!isAlphanumeric(bytes[i])) {
                bytes[i] = 48;
            }
        }
        return new String(bytes, Charset.defaultCharset());
    }

    public static void startRetryTimer(final Context context) {
        if (retryTimer != null) {
            return;
        }
        retryTimer = new Timer();
        // First run after 3 s, then every 3 s. A non-null read is cached, with a placeholder
        // replaced, and stops the timer; the third null read stops it without caching.
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String readDeviceId = DeviceIdUtil.readDeviceId(context);
                if (readDeviceId != null) {
                    if (DeviceIdUtil.isPlaceholder(readDeviceId)) {
                        readDeviceId = DeviceIdUtil.generateTimeBasedId();
                    }
                    DeviceIdUtil.setCachedImei(readDeviceId);
                    cancel();
                    DeviceIdUtil.stopRetry();
                } else if (DeviceIdUtil.MAX_RETRY <= DeviceIdUtil.getRetryCounter().incrementAndGet()) {
                    cancel();
                    DeviceIdUtil.stopRetry();
                }
            }
        }, 3000L, 3000L);
    }

    public static String getClientId(Context context) {
        // Serialises the read-then-generate step so concurrent first calls store a single client
        // id.
        synchronized (lock) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "getClientIdbyUUID() begin .");
            }
            if (context != null) {
                String clientId = OplusConfigStore.getInstance().getString("client_id", "");
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getClientId from mmkv , and result is :" + clientId);
                }
                // An empty stored value creates a new id and persists it, so later calls return
                // the same one.
                if (TextUtils.isEmpty(clientId)) {
                    clientId = generateRandomBasedId();
                    OplusConfigStore.getInstance().putString("client_id", clientId);
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "clientID empty in mmkv , and generate new one :" + clientId);
                    }
                }
                return clientId;
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "Context is null and will return empty String .");
            }
            return "";
        }
    }

    public static AtomicInteger getRetryCounter() {
        return retryCounter;
    }

    /**
     * Returns "" without a context, in EU or US regions, or in the CN region when IMEI use is
     * banned.
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        if (McsRegionUtil.isEuRegion() || McsRegionUtil.isUsRegion()) {
            return "";
        }
        if (DeviceInfo2.isCnRegion(context) && McsStatConfig.banImei()) {
            return "";
        }
        Context applicationContext = context.getApplicationContext();
        // Double-checked on the class monitor, the same one stopRetry locks; resolveDeviceId may
        // start the retry timer while it is held.
        if (cachedImei == null || "".equals(cachedImei)) {
            synchronized (DeviceIdUtil.class) {
                if (cachedImei == null || "".equals(cachedImei)) {
                    cachedImei = resolveDeviceId(applicationContext);
                }
            }
        }
        // A null read leaves cachedImei null, so this returns EMPTY_IMEI and the next call reads
        // again.
        return cachedImei == null ? EMPTY_IMEI : cachedImei;
    }

    /**
     * Returns null and starts the retry timer when nothing can be read; the timer may later fill
     * cachedImei.
     */
    public static String resolveDeviceId(Context context) {
        String readDeviceId = readDeviceId(context);
        if (readDeviceId == null) {
            startRetryTimer(context);
        } else if (isPlaceholder(readDeviceId)) {
            readDeviceId = generateTimeBasedId();
        }
        return readDeviceId;
    }

    public static void setCachedImei(String value) {
        cachedImei = value;
    }

    /**
     * Cancelling and nulling the timer lets a later startRetryTimer create a new one; the counter
     * reset gives it a fresh 3 attempts.
     */
    public static synchronized void stopRetry() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryCounter.set(0);
            retryTimer = null;
        }
    }

    public static String generateClientId() {
        return generateTimeBasedId();
    }

    /**
     * Drops the cached ids and any pending retry, so the ids are read again when next needed.
     */
    public static void clearDeviceIds(Context context) {
        setCachedImei("");
        // Also resets the retry counter, so a later null read starts a new timer with 3 attempts.
        stopRetry();
    }

    public static void cancelRetryTimer() {
        stopRetry();
    }

    public static boolean isUnknownValue(String value) {
        return isPlaceholder(value);
    }
}
