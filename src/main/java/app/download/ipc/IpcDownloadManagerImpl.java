/*
 * Forwards download operations to a backend that is chosen lazily. Each public operation is queued
 * on the executor, and the queued task runs ensureInitialized before calling the matching method
 * on the delegate. ensureInitialized builds a ZendaLioClient from the config once and keeps it if
 * it is ready; otherwise it uses an oaps manager when that is allowed and credentials are present.
 * When neither backend can be used, delegate stays null and operations answer their callbacks with
 * an error or an empty result. isReady and isRunning initialize on the calling thread instead of
 * the executor.
 */
package app.download.ipc;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioNotifyInterval;
import com.heytap.market.external.download.api.ZendaLioRequest;

import app.download.callback.Callback2;
import zendalio.ZendaLioConfig;
import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.log5.Logger2;
import app.download.DownloadLogger;
import download2.ClientOapsDownloadManager;
import market.download.ZendaLioClient;
import app.download.result.Result2;
import app.concurrent.ThreadPools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 按配置选择实际处理请求的下载Manager，并把请求放到线程池中执行。
 */
public class IpcDownloadManagerImpl implements IpcDownloadManager {

    @NonNull
    public final Context context;
    @NonNull
    public final ZendaLioConfig config;
    @NonNull
    public final DownloadInfoListener listener;

    /*
     * 提供Runnable的并发执行支持
     */
    public final ThreadPoolExecutor executor = ThreadPools.createExecutor("client_IpcDownloadManagerImp", true);

    // 用来实际处理请求的下载Manager。会是跨进程IPC的代理，或者是oaps下载实例；两者都不可用时为空。
    @Nullable
    public IpcDownloadManager delegate = null;

    // 初始化标志
    public volatile boolean initialized = false;

    // 初始化锁
    public final Object initLock = new Object();

    /**
     * Only stores the config, its context and the listener; no backend is chosen until the first
     * queued operation runs or isReady is called.
     */
    public IpcDownloadManagerImpl(@NonNull ZendaLioConfig config, @NonNull DownloadInfoListener listener) {
        this.context = config.getContext();
        this.config = config;
        this.listener = listener;
    }

    /**
     * 在线程池中初始化后执行。
     */
    public final void runSerially(@NonNull Runnable runnable) {
        // The caller returns at once and results come back only through callbacks; the first task
        // to run pays the cost of building the client.
        executor.execute(() -> runAfterInit(runnable));
    }

    @Override
    public void startDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        runSerially(() -> delegateStart(request, callback));
    }

    @Override
    public void updateDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        runSerially(() -> delegateUpdate(request, callback));
    }

    @Override
    public void cancelDownload(@NonNull String pkgName) {
        runSerially(() -> delegateCancel(pkgName));
    }

    @Override
    public void getVersion(@Nullable Callback2<Result2<Integer>> callback) {
        runSerially(() -> delegateGetVersion(callback));
    }

    @Override
    public void getDownloadInfo(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> callback) {
        runSerially(() -> delegateGetInfo(pkgName, callback));
    }

    @Override
    public void getDownloadInfos(@Nullable List<String> pkgNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback) {
        runSerially(() -> delegateGetInfos(pkgNames, callback));
    }

    @Override
    public void deleteDownload(@NonNull String pkgName) {
        runSerially(() -> delegateDelete(pkgName));
    }

    @Override
    public void installDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        runSerially(() -> delegateInstall(request, callback));
    }

    @WorkerThread
    @Override
    public boolean isReady() {
        // Unlike the queued operations, this may construct ZendaLioClient on the caller's
        // thread during first initialization.
        ensureInitialized();
        // delegate is assigned inside the synchronized block before the volatile initialized flag
        // is set, so once ensureInitialized returns, the chosen delegate is visible here; a null
        // delegate means not ready.
        return delegate != null && delegate.isReady();
    }

    @Override
    @WorkerThread
    public boolean isRunning() {
        // isReady returns false when delegate is null, so the short-circuit never reaches
        // delegate.isRunning without a backend.
        return isReady() && delegate.isRunning();
    }

    @WorkerThread
    private void ensureInitialized() {
        // Double-checked locking: the volatile flag lets later calls skip the lock, and the inner
        // check stops two threads that both saw false from building two clients.
        if (!initialized) {
            synchronized (initLock) {
                if (!initialized) {
                    final String enterId = config.getEnterId();
                    final String secret = config.getSecret();
                    final String basePkgName = config.getBasePkgName();
                    final boolean logEnabled = config.isLogEnabled();
                    final boolean withoutOaps = config.isWithoutOaps();

                    final ZendaLioNotifyInterval.Builder builder = ZendaLioNotifyInterval.newBuilder();
                    builder.percent = config.getNotifyIntervalPercent();
                    builder.size = config.getNotifyIntervalSize();
                    builder.time = config.getNotifyIntervalTime();
                    // Copies the percent, size and time notify thresholds from the config into the
                    // interval handed to the client.
                    final ZendaLioNotifyInterval notifyInterval = new ZendaLioNotifyInterval(builder);

                    ZendaLioClient dm = new ZendaLioClient(context, enterId, basePkgName, config.getForegroundChecker(), notifyInterval, listener);

                    // 市场可用时优先使用；否则在允许oaps且enterId和secret都不为空时使用oaps下载
                    if (dm.isReady()) {
                        delegate = dm;
                        DownloadLogger.debugInfo("remote", "downloadManager: " + delegate);
                    } else if (!withoutOaps && enterId != null && secret != null && !TextUtils.isEmpty(enterId) && !TextUtils.isEmpty(secret)) {
                        // The log flag is applied only on the oaps path, before that manager is
                        // built.
                        Logger2.setLogEnabled(logEnabled);
                        delegate = new ClientOapsDownloadManager(context, enterId, secret, basePkgName, listener);
                        DownloadLogger.debugInfo("remote", "downloadManager: " + delegate);
                    }
                    // Set even when no backend was found, so the choice is never retried and every
                    // later operation takes the null-delegate branch.
                    initialized = true;
                }
            }
        }
    }

    private void runAfterInit(Runnable runnable) {
        // The delegate methods call ensureInitialized again; after this call, that second call
        // only reads the volatile flag.
        ensureInitialized();
        runnable.run();
    }

    private void delegateStart(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.startDownload(request, callback);
        } else {
            if (callback != null) {
                // Code -101 with "error: no support" is what start, update, install and getVersion
                // report when no backend exists; a null callback is skipped.
                callback.onResult(new Result2<>(-101, "error: no support", null));
            }
        }
    }

    private void delegateUpdate(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.updateDownload(request, callback);
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "error: no support", null));
            }
        }
    }

    private void delegateCancel(String pkgName) {
        ensureInitialized();

        // Cancel and delete have no callback, so without a backend the request is dropped with no
        // reply.
        if (delegate != null) {
            delegate.cancelDownload(pkgName);
        }
    }

    private void delegateInstall(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.installDownload(request, callback);
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "error: no support", null));
            }
        }
    }

    private void delegateDelete(String pkgName) {
        ensureInitialized();

        if (delegate != null) {
            delegate.deleteDownload(pkgName);
        }
    }

    private void delegateGetVersion(Callback2<Result2<Integer>> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.getVersion(callback);
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "error: no support", null));
            }
        }
    }

    private void delegateGetInfo(String pkgName, Callback2<ZendaLioInfo> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.getDownloadInfo(pkgName, callback);
        } else {
            // Answers with null info; this callback is declared non-null and is invoked without a
            // check.
            callback.onResult(null);
        }
    }

    private void delegateGetInfos(List<String> pkgNames, Callback2<Map<String, ZendaLioInfo>> callback) {
        ensureInitialized();

        if (delegate != null) {
            delegate.getDownloadInfos(pkgNames, callback);
        } else {
            // Without a backend each requested package maps to null, so callers still see every
            // key they asked for: packages p1 and p2 give {p1=null, p2=null}, and a null list
            // gives an empty map.
            Map<String, ZendaLioInfo> infos = new HashMap<>();
            if (pkgNames != null) {
                for (String pkgName : pkgNames) {
                    infos.put(pkgName, null);
                }
            }
            callback.onResult(infos);
        }
    }
}
