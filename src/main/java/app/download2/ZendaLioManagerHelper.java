/*
 * Creates and caches process-wide download and batch-download managers, and records whether init
 * has been called. Each getter uses double-checked locking on its own volatile field and lock, so
 * the first config passed wins and later configs are ignored. Creating a manager also sets
 * DownloadLogger's debug flag from that config and runs checkInit. checkInit requires either an
 * earlier init(application) call or a foreground checker in the config.
 */
package app.download2;

import android.app.Application;

import com.heytap.market.external.download.client.core.local.batchDownload.BatchDownloadManager;

import app.download.DownloadLogger;
import app.download5.DownloadProxy;
import app.lifecycle.AppLifecycleCallbacks;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import zendalio.ForegroundChecker;
import zendalio.ZendaLioConfig;
import zendalio.ZendaLioService;
import market.batch.BatchDownloadConfig;
import market.batch.BatchDownloader;

public class ZendaLioManagerHelper {

    public static final Object batchLock = new Object();
    public static final Object downloadLock = new Object();

    public static volatile BatchDownloader batchDownloadManager;
    public static volatile ZendaLioService downloadManager;

    /**
     * Set by init; without it, each manager's config needs a foreground checker.
     */
    public static boolean initialized;

    /**
     * Throws only when init has not run and no checker was given; either one is enough.
     */
    public static void checkInit(@Nullable ForegroundChecker checker) {
        if (!initialized && checker == null) {
            throw new RuntimeException(
                    "must invoke ZendaLioManagerHelper.init() when application.onCreate()," +
                            " or set foregroundChecker to ZendaLioConfig" +
                            " when getZendaLioManager()");
        }
    }

    /**
     * 获取下载管理器
     *
     * @param config 下载配置
     * @return 下载管理器 {@link ZendaLioService}
     */
    public static ZendaLioService getDownloadManager(@NonNull ZendaLioConfig config) {
        ZendaLioService local = downloadManager;
        if (local == null) {
            synchronized (downloadLock) {
                local = downloadManager;
                if (local == null) {
                    local = new DownloadProxy(config);
                    DownloadLogger.debugEnabled = config.isLogEnabled();
                    // The new manager is stored before checkInit runs. If checkInit throws, the
                    // instance stays cached, and later calls return it without checking again.
                    downloadManager = local;
                    checkInit(config.getForegroundChecker());
                    DownloadLogger.debugInfo("downloadConfig", config.toString());
                }
            }
        }
        return local;
    }

    /**
     * 获取批量下载管理器
     *
     * @param config 配置
     * @return 批量下载管理器 {@link BatchDownloader}
     */
    public static BatchDownloader getBatchDownloadManager(@NonNull BatchDownloadConfig config) {
        BatchDownloader local = batchDownloadManager;
        if (local == null) {
            synchronized (batchLock) {
                local = batchDownloadManager;
                if (local == null) {
                    local = new BatchDownloadManager(config);
                    DownloadLogger.debugEnabled = config.logEnabled;
                    // Same ordering as the single-download getter: the manager is stored before
                    // checkInit.
                    batchDownloadManager = local;
                    checkInit(config.foregroundChecker);
                    DownloadLogger.debugInfo("BatchDownloadConfig", config.toString());
                }
            }
        }
        return local;
    }

    /**
     * 组件初始化
     *
     * @param application Application
     */
    public static void init(@NonNull Application application) {
        // Registers the shared lifecycle callbacks with the application, then marks the helper
        // initialised so checkInit passes without a checker.
        application.registerActivityLifecycleCallbacks(
                AppLifecycleCallbacks.getInstance());
        initialized = true;
    }
}
