/*
 * Decides whether the current hour falls in the nightly deep-sleep window, and reads the
 * deep-sleep network type stored under a system-settings key. Every read goes through
 * getDeepSleepNetType. That method shares one static failure flag with the observer registration:
 * once a read fails, later reads return NET_TYPE_UNKNOWN, and registration is skipped if the flag
 * is already set. The observer only logs a fresh value off the main thread, and nothing caches the
 * type.
 */
package connectconfig;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.heytap.onepush.connect.tools.ThreadPools;

import app.log3.Logger2;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 深睡眠配置类
 * 负责深睡眠时间判断、深睡眠网络类型的读取与监听等
 */
public class DeepSleepConfig {
    /** 日志标签 */
    public static final String TAG = "ConnectConfig";
    /** 深睡眠开始时间（22点） */
    public static final int DEEP_SLEEP_START_HOUR = 22;
    /** 深睡眠结束时间（6点） */
    public static final int DEEP_SLEEP_END_HOUR = 6;

    //深睡眠模式下需要断联的网络类型
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_5G = 5;
    public static final int NET_TYPE_ETHERNET = 6;

    /** 网络类型读取失败标志 */
    public static boolean netTypeReadFailed = false;
    /** 深睡眠网络类型设置项键 */
    public static final String DEEP_SLEEP_NET_TYPE_KEY = "deep_sleep_dis_net_type";

    /**
     * 深睡眠网络类型刷新回调，记录当前深睡眠网络类型
     */
    public static void refreshNetType(Context context) {
        // Nothing is stored here; a refresh just performs a fresh read and logs the result.
        logNetType(context);
    }

    /**
     * 从系统设置中读取深睡眠网络类型
     */
    public static int getDeepSleepNetType(Context context) {
        // Short-circuits so that a key which failed once is not queried again.
        if (netTypeReadFailed) return NET_TYPE_UNKNOWN;
        try {
            // This overload has no default and throws Settings.SettingNotFoundException when the
            // key is absent. A missing key therefore counts as a failure and also sets the flag.
            return Settings.System.getInt(context.getContentResolver(), DEEP_SLEEP_NET_TYPE_KEY);
        } catch (Exception e) {
            //读取失败后置为true，不再读取
            netTypeReadFailed = true;
            ErrorLogger.log("getDeepSleepNetType e: ", e, TAG);
        }
        return NET_TYPE_UNKNOWN;
    }


    /**
     * 检查当前是否处于深睡眠时间
     * 深睡眠时间定义为22:00到6:00
     */
    public static boolean isDeepSleepTime() {
        //使用Asia/Shanghai时区，避免设备的时区设置影响判断
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // HOUR_OF_DAY is the 24-hour value 0–23, so the comparison below needs no AM/PM handling.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // On the Asia/Shanghai clock, hours 22–23 and 0–5 count as deep sleep, so 05:59 returns
        // true and 06:00 returns false.
        return hour >= DEEP_SLEEP_START_HOUR || hour < DEEP_SLEEP_END_HOUR;
    }


    /**
     * Calls getDeepSleepNetType each time, so the logged value is read live, or is
     * NET_TYPE_UNKNOWN once the flag is set.
     */
    public static void logNetType(Context context) {
        Logger2.fatalWithTag(TAG, "current deepSleepNetType: " + getDeepSleepNetType(context));
    }

    /**
     * 注册深睡眠网络类型观察者，设置项变化时刷新
     */
    public static void registerDeepSleepNetTypeObserver(Context context) {
        try {
            logNetType(context);
            // The log call above performs the first read. If that read failed, no observer is
            // registered, since later reads could only return NET_TYPE_UNKNOWN.
            if(netTypeReadFailed) return;
            //创建ContentObserver，监听深睡眠网络类型的变化
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    //异步刷新，避免阻塞主线程
                    ThreadPools.executeDefault(()->{
                        // The lambda captures the Context passed at registration, so that Context
                        // stays reachable for as long as the observer is registered.
                        DeepSleepConfig.refreshNetType(context);
                    });
                }
            };
            Uri uri = Settings.System.getUriFor(DEEP_SLEEP_NET_TYPE_KEY);
            //同时监听该uri的子路径
            context.getContentResolver().registerContentObserver(uri, true, observer);
        } catch (Exception e) {
            // Any exception from registration is logged and swallowed, and no observer is left
            // registered.
            ErrorLogger.log("registerDeepSleepNetworkTypeObserver e: ", e, TAG);
        }

    }

    /**
     * 往系统设置写入当前进程ID
     */
    public static void recordProcessId(Context context) {
        // There is no try/catch here, so an exception from the settings write reaches the caller.
        Settings.System.putInt(context.getContentResolver(), "deep_sleep_mcs_pid", Process.myPid());
    }
}
