/*
 * A static front that forwards log calls to the McsHLogManager singleton and controls its setup
 * and teardown. Every log method drops the message unless sInitialized is true and the manager is
 * non-null, so nothing is written before init succeeds or after uninitHLog. init does nothing
 * until the enable flag is set through setEnableHLog or updateHLogEnabledState. It then
 * initializes the manager under sLock and sets sInitialized only if the manager reports success.
 * fetchHLog goes to HLogUploadManager, which uses its own initialized check rather than
 * sInitialized.
 */
package com.heytap.mcs.hlog;

import android.content.Context;
import android.util.Log;


import com.heytap.log.uploader.UploadManager;

import app.log.McsLog;

import service.api.ServiceRegistry;

import java.util.HashMap;

/**
 * 内部日志接口
 * 提供统一的日志记录接口，支持不同级别的日志输出
 * 简化调用方式，只需调用静态方法即可
 */
public class InnerLog {

    /**
     * Tag used by the message-and-throwable overloads of e.
     */
    private static final String TAG = "InnerLog";

    /** 默认标签 */
    private static final String MCS_TAG = "mcs--";

    /**
     * Written only while sLock is held. volatile lets the log methods read it without locking.
     */
    private static volatile boolean sInitialized = false;

    /**
     * Serializes init, uninitHLog and updateHLogEnabledState.
     */
    private static final Object sLock = new Object();

    /**
     * A boxed Boolean that starts false. setEnableHLog writes it without the lock;
     * updateHLogEnabledState writes it under sLock.
     */
    private static volatile Boolean enableHLog = false;

    // ==================== 基础日志方法 ====================

    /**
     * 输出调试级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void d(String tag, String message, boolean vital) {
        // The manager is fetched before the flag check, so getInstance runs on every call even
        // while logging is off. vital is passed through unchanged.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.d(tag, message, vital);
        }
    }

    /**
     * 输出信息级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void i(String tag, String message, boolean vital) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.i(tag, message, vital);
        }
    }

    /**
     * 输出警告级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void w(String tag, String message, boolean vital) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.w(tag, message, vital);
        }
    }

    /**
     * 输出错误级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void e(String tag, String message, boolean vital) {
        // Same gate as d; only the manager's level method differs.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(tag, message, vital);
        }
    }

    /**
     * 输出详细级别日志
     *
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void v(String tag, String message, boolean vital) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.v(tag, message, vital);
        }
    }

    /**
     * 输出调试级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void d(String tag, String message) {
        // The two-argument form calls the manager overload that takes no vital flag.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.d(tag, message);
        }
    }

    /**
     * 输出信息级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void i(String tag, String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.i(tag, message);
        }
    }

    /**
     * 输出警告级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void w(String tag, String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.w(tag, message);
        }
    }

    /**
     * 输出错误级别日志
     * 
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void e(String tag, String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(tag, message);
        }
    }

    /**
     * 输出详细级别日志
     *
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void v(String tag, String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.v(tag, message);
        }
    }

    /**
     * 输出错误级别日志，附带异常堆栈
     *
     * @param tag       日志标签，为空时使用默认标签
     * @param message   日志消息
     * @param throwable 异常
     */
    public static void e(String tag, String message, Throwable throwable) {
        // A null tag falls back to "mcs--". When a throwable is given, message must be non-null,
        // because new StringBuilder with a null String throws NullPointerException.
        if (tag == null) {
            tag = MCS_TAG;
        }
        if (throwable != null) {
            // The trace text is appended directly after the message with no separator in between.
            String stackTraceString = Log.getStackTraceString(throwable);
            message = new StringBuilder(message).append(stackTraceString == null ? "" : stackTraceString).toString();
        }
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(tag, message);
        }
    }

    /**
     * 输出错误级别日志，附带异常堆栈
     *
     * @param tag       日志标签，为空时使用默认标签
     * @param message   日志消息
     * @param throwable 异常
     */
    public static void e(String tag, String message, Throwable throwable, boolean vital) {
        // Same as the three-argument form, but vital is forwarded to the manager.
        if (tag == null) {
            tag = MCS_TAG;
        }
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            message = new StringBuilder(message).append(stackTraceString == null ? "" : stackTraceString).toString();
        }
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(tag, message, vital);
        }
    }

    /**
     * 输出错误级别日志，附带异常堆栈（使用InnerLog标签）
     *
     * @param message   日志消息
     * @param throwable 异常
     */
    public static void e(String message, Throwable throwable) {
        // Logs under "InnerLog" instead of the "mcs--" fallback.
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            message = new StringBuilder(message).append(stackTraceString == null ? "" : stackTraceString).toString();
        }
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(TAG, message);
        }
    }

    /**
     * 输出错误级别日志，附带异常堆栈（使用InnerLog标签）
     *
     * @param message   日志消息
     * @param throwable 异常
     */
    public static void e(String message, Throwable throwable, boolean vital) {
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            message = new StringBuilder(message).append(stackTraceString == null ? "" : stackTraceString).toString();
        }
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(TAG, message, vital);
        }
    }

    /**
     * 输出断言级别日志
     *
     * @param tag     日志标签
     * @param message 日志消息
     */
    public static void a(String tag, String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.a(tag, message);
        }
    }

    /**
     * 输出断言级别日志，附带额外信息
     *
     * @param tag        日志标签
     * @param message    日志消息
     * @param extendInfo 额外信息映射
     */
    public static void a(String tag, String message, HashMap<String, String> extendInfo) {
        // extendInfo is forwarded to the manager as given.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.a(tag, message, extendInfo);
        }
    }

    /**
     * 输出调试级别日志（使用默认标签）
     * 
     * @param message 日志消息
     */
    public static void d(String message) {
        // The tag is left to the manager's single-argument d.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.d(message);
        }
    }

    /**
     * 输出信息级别日志（使用默认标签）
     * 
     * @param message 日志消息
     */
    public static void i(String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.i(message);
        }
    }

    /**
     * 输出警告级别日志（使用默认标签）
     * 
     * @param message 日志消息
     */
    public static void w(String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.w(message);
        }
    }

    /**
     * 输出错误级别日志（使用默认标签）
     * 
     * @param message 日志消息
     */
    public static void e(String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.e(message);
        }
    }

    /**
     * 输出详细级别日志（使用默认标签）
     *
     * @param message 日志消息
     */
    public static void v(String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.v(message);
        }
    }

    /**
     * 输出断言级别日志（使用默认标签）
     *
     * @param message 日志消息
     */
    public static void a(String message) {
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.a(message);
        }
    }

    // ==================== 核心功能方法 ====================

    private InnerLog() {
        // 工具类，禁止实例化
    }

    /**
     * 刷新日志到文件
     *
     * @param sync 是否同步刷新
     */
    public static void flush(boolean sync) {
        // Whether sync blocks the caller is up to the manager.
        McsHLogManager manager = McsHLogManager.getInstance();
        if (sInitialized && manager != null) {
            manager.flush(sync);
        }
    }

    // ==================== 配置和生命周期方法 ====================

    /**
     * 设置调试模式
     * 
     * @param debug 是否开启调试模式
     */
    public static void setDebug(boolean debug) {
        // Ignored before init succeeds. The flag is not stored anywhere, so call this after init.
        if (isInitialized()) {
            // 获取McsHLogManager实例并设置debug模式
            McsHLogManager manager = McsHLogManager.getInstance();
            if (manager != null) {
                manager.setDebug(debug);
            } else {
                McsLog.warnLogTagged(TAG, "McsHLogManager instance is null");
            }
        }
    }

    /**
     * 设置是否启用HLog（后台开关）
     * 
     * @param enabled 是否启用
     */
    public static void setEnableHLog(boolean enabled) {
        // Written without sLock and never triggers teardown. updateHLogEnabledState is the locked
        // path that also uninitializes when the flag is turned off.
        enableHLog = enabled;
        McsLog.debugLogTagged(TAG, "设置HLog初始状态: " + enabled);
    }

    /**
     * 检查HLog是否已启用
     *
     * @return 是否已启用
     */
    public static boolean isEnableHLog() {
        // Unboxes the field, which the setters only ever fill from a primitive boolean.
        return enableHLog;
    }

    /**
     * 是否已初始化
     * 
     * @return 初始化状态
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * 获取统计回调服务
     */
    private static HLogStatisticsCallback getStatisticsCallback() {
        try {
            // Returns null when ServiceRegistry throws; the exception is only logged at debug
            // level.
            return ServiceRegistry.getService(HLogStatisticsCallback.class);
        } catch (Exception e) {
            McsLog.debugLogTagged(TAG, "Failed to get statistics callback: " + e.getMessage());
            return null;
        }
    }

    /**
     * 初始化日志系统
     * 
     * @param context   应用上下文
     * @param mdpName   应用名称
     * @param mdpSecret 应用秘钥
     */
    public static void init(Context context, String mdpName, String mdpSecret) {

        // 检查启动开关
        if (!enableHLog) {
            // When the flag is off, the method logs, reports NOT_ENABLED through the manager's
            // static call, and returns without touching the lock.
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "HLog未启用，跳过初始化");
            }
            // 上报未启用初始化失败
            McsHLogManager.reportInitFailedStatic(HLogEventConstants.HLogInitFailedType.NOT_ENABLED);
            return;
        }

        // 如果已经初始化，直接返回
        if (sInitialized) {
            // The unlocked check lets repeated calls return, reporting ALREADY_INITIALIZED,
            // without taking sLock.
            McsLog.d(TAG, "HLog已初始化，跳过");
            // 上报已初始化失败
            McsHLogManager.reportInitFailedStatic(HLogEventConstants.HLogInitFailedType.ALREADY_INITIALIZED);
            return;
        }

        // Checked again under the lock, because another thread may have finished init between the
        // first check and entering sLock.
        synchronized (sLock) {
            // 双重检查锁定
            if (sInitialized) {
                // 上报已初始化失败
                McsHLogManager.reportInitFailedStatic(HLogEventConstants.HLogInitFailedType.ALREADY_INITIALIZED);
                return;
            }

            try {
                // 初始化HLog
                McsHLogManager mcsHLogManager = McsHLogManager.getInstance();
                // Success is read back from the manager's isInitialized rather than assumed from a
                // normal return.
                mcsHLogManager.initHLogSystem(context, mdpName, mdpSecret);

                // 检查初始化是否成功
                if (mcsHLogManager.isInitialized()) {
                    // Set only on success. A quiet failure leaves sInitialized false and reports
                    // nothing from here, so init can be called again.
                    sInitialized = true;
                    McsLog.infoLogTagged(TAG, "HLog初始化成功");
                }
            } catch (Exception e) {
                // 上报初始化失败
                McsHLogManager.reportInitFailedStatic(HLogEventConstants.HLogInitFailedType.OTHER_EXCEPTION);
                // Only a thrown exception reports OTHER_EXCEPTION.
                McsLog.errorLogTagged(TAG, "初始化异常: " + e.getMessage());
                sInitialized = false;
            }
        }
    }

    /**
     * 清理HLog系统，支持重新初始化
     */
    public static void uninitHLog() {
        synchronized (sLock) {
            // Calling this when not initialized only logs a warning.
            if (!sInitialized) {
                McsLog.warnLogTagged(TAG, "HLog未初始化，无需清理");
                return;
            }

            McsLog.infoLogTagged(TAG, "开始清理HLog系统");

            try {
                // 关闭MCS HLog管理器
                McsHLogManager mcsHLogManager = McsHLogManager.getInstance();
                if (mcsHLogManager != null) {
                    // The manager shuts down first and sInitialized is cleared after it. The catch
                    // also clears the flag, so a failed teardown still allows a later init.
                    mcsHLogManager.uninitHLogSystem();
                }
                sInitialized = false;
                McsLog.infoLogTagged(TAG, "HLog系统清理完成");

            } catch (Exception e) {
                McsLog.errorLogTagged(TAG, "清理异常: " + e.getMessage());
                sInitialized = false;
            }
        }
    }

    /**
     * 更新HLog启用状态（后台开关控制）
     * 当后台开关关闭时，执行清理流程
     * 
     * @param enabled 是否启用
     */
    public static void updateHLogEnabledState(boolean enabled) {
        // Re-entrant: uninitHLog takes sLock again on the same thread, which Java monitors allow.
        synchronized (sLock) {
            boolean wasEnabled = enableHLog;
            
            // 如果当前是启用状态，但新的配置要求关闭
            if (wasEnabled && !enabled) {
                // Only a change from true to false tears down. For example, with wasEnabled true
                // and enabled false, this logs, calls uninitHLog, and then stores false.
                McsLog.infoLogTagged(TAG, "HLog被欧拉配置关闭，执行清理流程");
                uninitHLog();
            } 
            // 如果当前是关闭状态，但新的配置要求开启
            else if (!wasEnabled && enabled) {
                // A change from false to true only logs; init must still be called separately.
                McsLog.infoLogTagged(TAG, "HLog被欧拉配置开启");
            }
            
            // 更新全局变量
            enableHLog = enabled;
        }
    }

    /**
     * 从指定时间戳开始拉取HLog日志（支持wifiOnly和上传回调监听，过期时间参数）
     *
     * @param hours 拉取多少个小时以内的数据
     * @param startTimestamp 起始时间戳
     * @param endTimestamp 结束时间戳
     * @param reportReason 拉取日志的原因
     * @param listener 拉取日志的回调监听
     */
    public static void fetchHLog(int hours, long startTimestamp,
                                 long endTimestamp, String reportReason,
                                 Boolean wifiOnly, UploadManager.ReportUploaderListener listener,
                                 long expiredBy, long specificId) {

        // 使用HLogUploadManager进行上传
        HLogUploadManager uploadManager = HLogUploadManager.getInstance();
        // Depends only on HLogUploadManager's own state, not on sInitialized or enableHLog.
        if (uploadManager != null && uploadManager.isInitialized()) {
            uploadManager.fetchHLog(hours, startTimestamp, endTimestamp,
                    reportReason, wifiOnly, listener, expiredBy, specificId);
        } else {
            McsLog.errorLogTagged(TAG, "Upload manager not available");
            if (listener != null) {
                // When the upload manager is null or not initialized, the listener gets a failure
                // with a null second argument.
                listener.onReporterFailed("Upload manager not initialized", null);
            }
        }
    }

    /**
     * 从指定时间戳开始拉取HLog日志（支持wifiOnly）
     *
     * @param hours 拉取多少个小时以内的数据
     * @param startTimestamp 起始时间戳
     * @param endTimestamp 结束时间戳
     * @param reportReason 拉取日志的原因
     * @param expiredBy 过期时间
     * @param specificId 特定ID
     */
    public static void fetchHLog(int hours, long startTimestamp,
                                 long endTimestamp, String reportReason,
                                 Boolean isWiFiOnly, long expiredBy, long specificId) {


        McsLog.debugLogTagged(TAG, "fetchHLog start");

        // 使用HLogUploadManager进行上传
        HLogUploadManager uploadManager = HLogUploadManager.getInstance();
        // Same availability check as the listener form.
        if (uploadManager != null && uploadManager.isInitialized()) {
            uploadManager.fetchHLog(hours, startTimestamp, endTimestamp,
                    reportReason, isWiFiOnly, expiredBy, specificId);
        } else {
            // With no listener, an unavailable upload manager is only logged and the caller gets
            // no signal.
            McsLog.errorLogTagged(TAG, "Upload manager not available");
        }
    }
}
