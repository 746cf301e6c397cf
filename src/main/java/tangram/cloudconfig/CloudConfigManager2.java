/*
 * Lazily builds and caches two TangramConfigCtrl controllers, one per product id, and both share
 * one thread pool, the environment choice and device-derived sampling data. The synchronized
 * getters build a controller on first call through buildTangramConfig. That method first fills the
 * static sampleStr (a five-digit SHA-256 bucket of the DUID) and sampleBucket (the last four
 * digits of the client id), then passes both to the library as build info. The secondary product
 * registers ALL_KEYS as default configs, and any other product id gets PILOT_KEYS. The statics are
 * shared by every instance and are computed at most once per process unless the ids were empty.
 */
package tangram.cloudconfig;

import app.log3.Logger2;


import android.content.Context;
import android.text.TextUtils;

import app.context.AppContextHolder;
import app.deviceid.DeviceIdManager;
import app.thread.NamedThreadFactory;
import app.util2.ParseUtils;

import com.heytap.common.LogLevel;
import com.heytap.nearx.tangramconfig.DynamicAreaHost;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus;
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener;
import com.heytap.nearx.tangramconfig.api.IIdProvider;
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo;
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo;
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo;
import com.heytap.welsaria.constant.Env;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CloudConfigManager2 {

    /**
     * INSTANCE is created when SingletonHolder is first initialized, which the JVM does once and
     * thread-safely, so both getInstance methods return the same object.
     */
    public static class SingletonHolder {
        public static final CloudConfigManager2 INSTANCE = new CloudConfigManager2();

        public static CloudConfigManager2 getInstance() {
            return INSTANCE;
        }
    }

    public static CloudConfigManager2 getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Null until the matching synchronized getter builds it; volatile makes the cached reference
     * visible to other threads once set.
     */
    public volatile TangramConfigCtrl mainCtrl;

    public volatile TangramConfigCtrl secondaryCtrl;

    public static final String SAMPLE_KEY = "C_sample";

    public static final String PRODUCT_MAIN = "mdp_2286";

    public static final String PRODUCT_SECONDARY = "mdp_2283";

    public static final String TAG = "CloudConfigManager";

    /**
     * Stays -1 until a client id of at least four characters is loaded; then it holds those last
     * four characters parsed in base 10, e.g. an id ending "0427" gives 427.
     */
    public static int sampleBucket = -1;

    public static String sampleStr;

    public static String clientId;

    /**
     * 最大线程池数量
     */
    public static final int MAX_THREADS = Math.min(5, Runtime.getRuntime().availableProcessors());

    /**
     * 线程池
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(
            0,
            MAX_THREADS,
            40, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new NamedThreadFactory("tangram", false),
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * 是否是release环境
     *
     * @return boolean
     */
    public static boolean isReleaseEnv() {
        // Chooses between the library's RELEASE and TEST environments in getEnvironment; any app
        // environment other than RELEASE counts as test.
        return Env.getCloudConfigEnv() == Env.RELEASE;
    }

    /**
     * 获取tangram库的日志钩子
     *
     * @return cache.Logger2.LogHook
     */
    public static cache.Logger2.LogHook createLogHook() {
        return new CloudConfigLogHook2();
    }

    /**
     * SHA-256哈希 取十六进制末尾10位 % 100000  结果不足5位补前导0
     *
     * @param input String
     * @return input hash
     */
    public static String hashToBucket(String input) {
        try {
            String hash = sha256Hex(input);
            // The last 10 hex digits are 40 bits, so they always fit in a long; modulo 100000
            // gives 0 to 99999, padded to five digits. Example: a hash ending in "00000186a5"
            // gives 100005, so the bucket is "00005".
            long value = Long.parseLong(hash.substring(hash.length() - 10), 16);
            return String.format(Locale.US, "%05d", value % 100000);
        } catch (NoSuchAlgorithmException | NumberFormatException e) {
            // A null input throws NullPointerException inside sha256Hex, which this catch does not
            // cover.
            return "00000";
        }
    }

    public static String sha256Hex(String input) throws java.security.NoSuchAlgorithmException {
        final java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, so the bucket depends on that encoding for
        // non-ASCII input.
        byte[] hash = digest.digest(input.getBytes());
        // Treating the digest as a positive BigInteger and padding to 64 digits keeps leading zero
        // bytes, so the string is always 64 lowercase hex characters and hashToBucket's
        // ten-character suffix always exists.
        return String.format("%064x", new BigInteger(1, hash));
    }

    public final com.heytap.nearx.tangramconfig.Env getEnvironment() {
        return isReleaseEnv() ? com.heytap.nearx.tangramconfig.Env.RELEASE : com.heytap.nearx.tangramconfig.Env.TEST;
    }

    public final TangramConfigCtrl buildTangramConfig(Context context, String productId) {
        // Computed outside the class lock; the instance getters already run builds one at a time,
        // and the DUID bucket is stored once it is non-empty.
        if (TextUtils.isEmpty(sampleStr)) {
            sampleStr = hashToBucket(DeviceIdManager.Holder.getInstance().loadDeviceInfo().getDuid());
            Logger2.debugWithTag(TAG,"sampleStr = " + sampleStr);
        }
        synchronized (CloudConfigManager2.class) {
            // The class lock guards clientId and sampleBucket. A null or empty loaded id leaves
            // clientId empty so a later build retries, while a non-empty id shorter than four
            // characters leaves sampleBucket at -1.
            if (TextUtils.isEmpty(clientId)) {
                clientId = DeviceIdManager.Holder.getInstance().loadDeviceInfo().getClientId();
                int idLen = clientId != null ? clientId.length() : 0;
                if (idLen >= 4) {
                    String subStr = clientId.substring(idLen - 4, idLen);
                    sampleBucket = ParseUtils.parseIntWithRadix(subStr, -1, 10);
                }
            }
        }
        Map<String, String> highFreqBuild = new HashMap<>();
        highFreqBuild.put(SAMPLE_KEY, sampleStr);
        // The build info carries empty strings for its first three fields, the numeric bucket, and
        // a map whose only entry is C_sample mapped to the DUID hash bucket.
        ApkBuildInfo buildInfo = new ApkBuildInfo("", "", "", sampleBucket, highFreqBuild);
        com.heytap.nearx.tangramconfig.Env env = getEnvironment();
        Logger2.debugWithTag(TAG,"TanGram CloudConfig env is " + env + ", sAdg: " + sampleBucket);
        List<String> keys;
        // Only the secondary product gets the full key list; the main product and any other id get
        // the pilot keys.
        if (PRODUCT_SECONDARY.equals(productId)) {
            keys = Arrays.asList(CloudConfigKeys.ALL_KEYS);
        } else {
            keys = Arrays.asList(CloudConfigKeys.PILOT_KEYS);
        }

        // The shared executor has no core threads and a SynchronousQueue, so each task goes to an
        // idle thread or starts a new one, up to MAX_THREADS (at most 5, fewer on devices with
        // fewer processors). When all threads are busy, CallerRunsPolicy runs the task on the
        // submitting thread instead of rejecting it, and idle threads exit after 40 seconds.
        return new TangramConfigCtrl.Builder()
                .setDefaultConfigs(keys)
                .productId(productId)
                .apiEnv(env)
                .logLevel(LogLevel.LEVEL_VERBOSE)
                .areaHost(new DynamicAreaHost())
                .logHook(new CloudConfigLogHook2())
                .setBuildInfo(buildInfo)
                .setGatewayUpdate()
                .executorService(executor)
                .setProvider(new IIdProvider() {
                    @Override
                    public String getDuid() {
                        return DeviceIdManager.Holder.getInstance().loadDeviceInfo().getDuid();
                    }

                    @Override
                    public String getGuid() {
                        return DeviceIdManager.Holder.getInstance().loadDeviceInfo().getGuid();
                    }

                    @Override
                    public String getImei() {
                        return DeviceIdManager.Holder.getInstance().loadDeviceInfo().getClientId();
                    }

                    @Override
                    public String getOuid() {
                        return DeviceIdManager.Holder.getInstance().loadDeviceInfo().getOuid();
                    }
                })
                .updateCallback(new IConfigUpdateListener() {
                    // Progress and listener registration are ignored; only status, success and
                    // failure are logged below.
                    @Override
                    public void onConfigUpdateProgress(@NonNull CheckupdateInfo info, @NonNull ConfigVersionInfo configInfo) {

                    }

                    @Override
                    public void addConfigUpdateListener(@NonNull IConfigUpdateListener listener) {

                    }

                    @Override
                    public void onCheckUpdateStatus(@NonNull CheckUpdateStatus status) {
                        Logger2.debugWithTag(TAG,"onCheckUpdateStatus: " + status);
                    }

                    @Override
                    public void onConfigUpdateAfter(@NonNull ConfigVersionInfo info) {
                        Logger2.debugWithTag(TAG,"onConfigUpdateAfter: " + info);
                    }

                    @Override
                    public void onConfigUpdateFailed(@NonNull ConfigVersionInfo info) {
                        Logger2.debugWithTag(TAG,"onConfigUpdateFailed: " + info);
                    }
                })
                .build(context);
    }

    /**
     * Synchronized on the singleton, so concurrent first calls build only one controller; this
     * shares its lock with getMainCtrl, so the two builds never overlap.
     */
    @NonNull
    public synchronized TangramConfigCtrl getSecondaryCtrl() {
        if (null == secondaryCtrl) {
            secondaryCtrl = buildTangramConfig(AppContextHolder.getContext(), PRODUCT_SECONDARY);
        }
        return secondaryCtrl;
    }

    @NonNull
    public synchronized TangramConfigCtrl getMainCtrl() {
        if (null == mainCtrl) {
            mainCtrl = buildTangramConfig(AppContextHolder.getContext(), PRODUCT_MAIN);
        }
        return mainCtrl;
    }
}
