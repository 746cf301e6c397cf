/*
 * Wraps an optional Logger library behind one shared instance for logging at five levels, flushing
 * and uploading log files. A static check decides once whether the library can be loaded; `init`
 * then builds and configures a single Logger with device-id providers; and `enabled`, off until
 * `setEnabled(true)`, gates every later call. Each logging, flush and upload method checks
 * availability, then the enabled flag, then that the logger exists, so calls before `init` or
 * while disabled are dropped without error. The instance, context and logger are shared by every
 * caller of `getInstance`.
 */
package app.hlog;

import android.content.Context;
import android.util.Log;


import app.openid.OpenIdHelper;

import com.heytap.log.Logger;
import com.heytap.log.Settings;
import com.heytap.log.uploader.ResponseWrapper;
import com.heytap.log.uploader.UploadManager;

public class HLogManager {
    public static final String TAG = "HLogManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile HLogManager instance;
    /**
     * Application context set by init; the OpenId provider reads it each time the library asks for
     * an id.
     */
    public Context context;

    /**
     * Makes init build the logger only once.
     */
    public boolean initialized = false;

	public Logger logger = null;

    /**
     * Off by default. Logging, flush and upload do nothing until setEnabled(true), even after
     * init has run.
     */
    public boolean enabled = false;

    /**
     * Set once by the static block; when false, init and every logging, flush and upload method
     * return at once.
     */
    public static boolean loggerAvailable = false;

    public String uploadTag;

    /**
     * Fixed to "obus" by the constructor.
     */
    public final String bizType;//上传相关参数

    /**
     * Fixed to "log_record"; passed as the upload type in both upload methods.
     */
    public final String uploadType;//上传相关参数

    public HLogManager() {
        this.bizType = "obus";
        this.uploadType = "log_record";
    }

    /**
     * 判断hlog 是否可用
     */
    static {
        try {
            // Any Throwable, including an error for a missing class, is caught below and leaves
            // the flag false.
            Class.forName(Logger.class.getName());// 使用反射加载类，检查是否有HLog
            loggerAvailable = true;
        } catch (Throwable throwable) {
            loggerAvailable = false;
        }
    }

    /**
     * 获取HLogManager单例
     *
     * @return HLogManager
     */
    //静态方法，获取HLogManager的单例实例
    public static HLogManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (HLogManager.class) {
                if (instance == null) {//如果为空，则新建一个实例
                    instance = new HLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化HLog
     *
     * @param context 上下文
     */
    public void init(Context context) {
        if (!loggerAvailable || initialized) {
            //Logger不可用或已经初始化，则不进行初始化
            return;
        }
        Log.e(TAG, "开始初始化HLOG");
        // Requires a non-null context; only its application context is kept.
        this.context = context.getApplicationContext();//连接上下文
        // 设置IMEI 提供者
        Settings.IImeiProvider imeiProvider = new ImeiProvider();

        // No guid is supplied; duid and ouid are looked up through OpenIdHelper each time they are
        // requested, not cached here.
        Settings.IOpenIdProvider openIdProvider = new Settings.IOpenIdProvider() {
            @Override
            public String getGuid() {
                return null;
            }

            @Override
            public String getDuid() {
                return OpenIdHelper.getDuid(HLogManager.this.context);
            }

            @Override
            public String getOuid() {
                return OpenIdHelper.getOuid(HLogManager.this.context);
            }
        };
        // 设置配置信息
        Settings environment = new Settings.Builder(this.context,
                "obus",//业务标识
                // TODO 应用分配的业务 id
				"YOUR_APP_ID",
                // TODO 应用号的渠道接入密钥
				"YOUR_APP_SECRET",
                imeiProvider, openIdProvider)
                .consoleLogLevel(3)
                .fileLogLevel(3)//file log level
                .fileExpireDays(7)//log file alive time-> days
                .setTracePkg("com.oplus.track.demo")
                .setDebug(true)
                .build(this.context);

        logger = new Logger();
        // initialized is set only after logger.init returns, so if building or init throws, a
        // later init call tries again.
        logger.init(environment);
        initialized = true;
    }

    /**
     * 获取 Logger 是否可用
     *
     * @return true 表示可用，false 表示不可用
     */
    public boolean isLoggerAvailable() {
        return loggerAvailable;
    }

    /**
     * 设置日志是否可用
     *
     * @param b true 表示可用，false 表示不可用
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
    }


    public void logVerbose(String subTag, String content) {
        // Both the library and setEnabled(true) are required. A null logger means init has not
        // run, so the call is dropped.
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.getSimpleLog().v(subTag, content);
        }
    }

    public void logDebug(String subTag, String content) {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.getSimpleLog().d(subTag, content);
        }
    }

    public void logInfo(String subTag, String content) {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.getSimpleLog().i(subTag, content);
        }
    }

    public void logWarn(String subTag, String content) {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.getSimpleLog().w(subTag, content);
        }
    }

    public void logError(String subTag, String content) {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.getSimpleLog().e(subTag, content);
        }
    }

    public void flush(boolean async) {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            logger.flush(async);
        }
    }

    public void uploadLogs() {
        if (!loggerAvailable || !enabled) {
            return;
        }
        if (logger != null) {
            // The outcome is written only to the Android log at error level; nothing reaches the
            // caller.
            logger.reportUpload(1, uploadType,new UploadManager.ReportUploaderListener() {
                @Override
                public void onReporterFailed(String s, UploadManager.ReportBody reportBody) {
                    Log.e(TAG, "log upload failed:" + s);
                }

                @Override
                public void onReporterSuccess(ResponseWrapper responseWrapper) {
                    Log.e(TAG,"log upload success");
                }
            });
        }
    }


    public static String getImeiValue() {
        return "";
    }

    public static String getDeviceToken() {
        return "";
    }

    public void uploadDebugLogs() {
        // Same upload as uploadLogs, but it first writes library availability and the current
        // logger reference to the Android log.
        Log.e(TAG,"isSupportHLog---->"+loggerAvailable);
        if (!loggerAvailable || !enabled) {
            return;
        }
        Log.e(TAG, "hlog--->" + logger);
        if (logger != null) {
            logger.reportUpload(1, uploadType,new UploadManager.ReportUploaderListener() {
                @Override
                public void onReporterFailed(String s, UploadManager.ReportBody reportBody) {
                    Log.e(TAG, "log upload failed:" + s);
                }

                @Override
                public void onReporterSuccess(ResponseWrapper responseWrapper) {
                    Log.e(TAG,"log upload success");
                }
            });
        }
    }
}
