/*
 * Sends statistics events through the TrackApi tracking SDK and sets that SDK up lazily on the
 * first report. Both reportStatistic overloads call init when isInit is false. init first checks
 * by reflection that the SDK is present, then configures it, registers the module with a decoded
 * key and secret, and installs TrackErrorFilter. The public fields isInit and isImplements hold
 * the shared state, and reports are dropped while isImplements is false. The bean overload turns a
 * TaskStatisicsBean into a flat map and reports it under category "event_log" for
 * STATISTICS_MODULE_ID.
 */
package com.heytap.log.nx.obus;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.heytap.log.Logger;
import com.heytap.log.nx.encry.DecryptUtils;
import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.c_2;
import com.oplus.nearx.track.h_2;
import com.oplus.nearx.track.i_2;

import androidx.annotation.Nullable;

import properties.KvProperties;

import java.util.Map;

import androidx.annotation.NonNull;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final int APP_ID = 126900;
    /**
     * isImplements becomes true only at the end of a successful init, and both report paths check
     * it. Both flags are public, so outside code can reset them.
     */
    public boolean isImplements = false;
    public boolean isInit = false;
    private Logger logger;
    private StatConfigInfo configInfo;
    private Context mContext;

    public StatisticsManager(Logger logger, StatConfigInfo cinfo) {
        this.logger = logger;
        this.configInfo = cinfo;
    }
    /**
     * Same value as APP_ID. The bean overload and init both use this id.
     */
    private static final long STATISTICS_MODULE_ID = 126900L;

    // Encoded app key and secret (placeholders)
    private static final int[] APP_KEY = {0};
    private static final int[] APP_SECRET = {0};

    /**
     * When the class is missing, this returns false and init skips all SDK setup, which leaves
     * isImplements false.
     */
    private boolean checkAccessClass() {
        try {
            Class.forName("com.oplus.nearx.track.h");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "当前业务没有集成埋点SDK,请集成com.oplus.nearx:track:3.4.29.1或更新版本!");
            return false;
        }
        return true;
    }

    /**
     * init is called outside the try block, so anything init throws reaches the caller. Inside the
     * try, every Throwable is logged and not rethrown.
     */
    public void reportStatistic(long appId, String categoryId, String eventId, Map<String, String> map) {
        if (!isInit) {
            init(configInfo);
        }
        try {
            if (!isImplements) {
                Log.e(TAG, "a.尝试使用统计上报库v3[com.oplus.nearx:track]失败:数据未成功上报，库未接入");
                return;
            }
            TrackApi.x(appId)
                    .b0(categoryId, eventId, map);
        } catch (NoClassDefFoundError ignore) {
            Log.w(TAG, "a.尝试使用统计上报库v3[com.oplus.nearx:track]失败:数据未成功上报，库未接入", ignore);
        } catch (Throwable ignore) {
            Log.w(TAG, "[nearx:track]数据上报失败", ignore);
        }
    }

    public void reportStatistic(Context context, String eventId, TaskStatisicsBean taskStatisicsBean) {
        // A null bean returns here, before any lazy init happens.
        if (taskStatisicsBean==null){
            return;
        }
        if (!isInit) {
            init(configInfo);
        }
        if (!isImplements) {
            return;
        }
        try {
            // The bean is filled in by fillExtraData before conversion, so the map carries those
            // values.
            TaskStatisicsBean.fillExtraData(context, taskStatisicsBean);
            Map<String, Object> map = convBeanToMap(taskStatisicsBean);
            TrackApi.x(STATISTICS_MODULE_ID)
                    .b0("event_log", eventId, map);
            Log.d(TAG, "reportStatistic, " + taskStatisicsBean);
        } catch (NoClassDefFoundError ignore) {
            Log.e(TAG, ignore.toString());
        } catch (Throwable ignore) {
            Log.e(TAG, ignore.toString());
        }
    }

    /**
     * The map always has the same 14 keys, with field values copied as they are, nulls included.
     */
    private Map<String, Object> convBeanToMap(TaskStatisicsBean taskStatisicsBean) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("track_id", taskStatisicsBean.track_id);
        map.put("h_business", taskStatisicsBean.h_business);
        map.put("taskType", taskStatisicsBean.taskType);
        map.put("task_channel", taskStatisicsBean.task_channel);
        map.put("track_pkg", taskStatisicsBean.track_pkg);
        map.put("track_pkg_ver", taskStatisicsBean.track_pkg_ver);
        map.put("kit_ver", taskStatisicsBean.kit_ver);
        map.put("msp_ver", taskStatisicsBean.msp_ver);
        map.put("hlog_sdk_ver", taskStatisicsBean.hlog_sdk_ver);
        map.put("h_file_size", taskStatisicsBean.h_file_size);
        map.put("free_space", taskStatisicsBean.free_space);
        map.put("h_status", taskStatisicsBean.h_status);
        map.put("h_error_code", taskStatisicsBean.h_error_code);
        map.put("h_error_msg", taskStatisicsBean.h_error_msg);
        return map;
    }

    public static String getMessageFromThrowable(Throwable error) {
        // Returns an empty string for a null throwable, which makes the filter return false.
        return Log.getStackTraceString(error);
    }

    private Map<String, Object> getReportMap(TaskStatisicsBean taskStatisicsBean) {
        return convBeanToMap(taskStatisicsBean);
    }

    private void init(StatConfigInfo configInfo) {
        this.configInfo = configInfo;
        // A null configInfo or context throws here before isInit is set, so the next report tries
        // init again.
        mContext = configInfo.getAppContext();
        mContext.getPackageName();
        // isInit is set before the class check, so a missing SDK is checked only once per
        // instance.
        isInit = true;
        if (!checkAccessClass()) {
            // 当前没有集成，不要走init流程
            return;
        }
        try {
            TrackApi.c_2.a_2 trackApiConfig = new TrackApi.c_2.a_2(h_2.a.b());

            trackApiConfig.c = logger.isDebug();
            trackApiConfig.e = true;
            TrackApi.c_2 trackConfig = new TrackApi.c_2(trackApiConfig);
            // The cast needs getAppContext to return an Application. A ClassCastException is
            // caught below and logged, and isImplements stays false.
            TrackApi.Y((Application) configInfo.getAppContext(), trackConfig);

            // Each int array is wrapped in a two-dimensional array for DecryptUtils.tostring,
            // which decodes the key and the secret.
            TrackApi.b_2.a_2 configBuilder = new TrackApi.b_2.a_2(DecryptUtils.tostring(new int[][]{APP_KEY}), DecryptUtils.tostring(new int[][]{APP_SECRET}));
            TrackApi.b_2 config = new TrackApi.b_2(configBuilder);
            TrackApi.x(STATISTICS_MODULE_ID).K(config);

            new i_2(configInfo.getAppContext(), STATISTICS_MODULE_ID).e(new TrackErrorFilter());

            isImplements = true;
        } catch (NoClassDefFoundError ignore) {
            // If SDK classes are missing at runtime, this path gives up without logging anything.
            isImplements = false;
        } catch (Throwable ignore) {
            Log.w(TAG, "[nearx:track]数据初始化失败", ignore);
        } finally {
            // Logged after every initialization attempt
            Log.e(TAG, "a.尝试使用统计上报库v3[com.oplus.nearx:track]失败:数据未成功上报，库未接入");
        }
    }

    public static final class TrackErrorFilter implements c_2 {

        /**
         * Returns true only when the stack-trace text contains "com.oplus.log". For example, a
         * trace with a frame in com.oplus.log.Foo gives true, and an empty trace gives false.
         */
        @Override
        public boolean filter(Thread thread, Throwable throwable) {
            String str = getMessageFromThrowable(throwable);
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            return str.contains("com.oplus.log");
        }

        @Nullable
        @Override
        public KvProperties getKvProperties() {
            return null;
        }

        @NonNull
        @Override
        public String getModuleVersion() {
            // A fixed version string reported for this module.
            return "1.1.0.5";
        }
    }
}
