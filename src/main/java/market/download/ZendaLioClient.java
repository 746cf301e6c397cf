/*
 * Implements IpcDownloadManager by forwarding each call to a remote AidlDownloadManager obtained
 * through AidlManagerProvider. The public interface methods do no remote work themselves: download
 * operations and the CTA check go to this client's operatorExecutor, while queries and observer
 * registration go to ThreadPools.runAsync. Each worker method calls bindManager first to get or
 * refresh the binder. Every worker wraps the caller's callback in a delegate and reports -100 when
 * no manager is available, or -101 when the remote call throws. Requests are rewritten in place by
 * applyRequestDefaults before they are sent, and remote updates come back through one observer
 * stub that moves onto observerExecutor before notifying the listener.
 */
package market.download;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.market.external.download.api.AidlDownloadManager;
import com.heytap.market.external.download.api.AidlDownloadObserver;
import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioNotifyInterval;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.client.core.ipc.aidl.delegate.CheckCtaCallbackDelegate;
import com.heytap.market.external.download.client.core.ipc.aidl.delegate.DownloadOperationCallbackDelegate;
import com.heytap.market.external.download.client.core.ipc.aidl.delegate.DownloadQueryBatchCallbackDelegate;
import com.heytap.market.external.download.client.core.ipc.aidl.delegate.DownloadQueryCallbackDelegate;

import app.concurrent.ThreadPools;
import app.download.DownloadLogger;
import app.download.callback.Callback2;
import app.download.client.AidlManagerProvider;
import app.download.client.DownloadSettings;
import app.download.config.IncrementalConfig;
import app.download.ipc.DownloadInfoFactory;
import app.download.ipc.DownloadInfoListener;
import app.download.ipc.IpcDownloadManager;
import app.download.ipc.PackageUtils;
import app.download.market.MarketVersionUtils;
import app.download.result.Result2;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 市场下载客户端的实现
 */
public class ZendaLioClient implements IpcDownloadManager {

    /**
     * Each client gets its own pool for download operations and CTA checks, so those blocking
     * binder calls never run on the caller's thread.
     */
    public final ThreadPoolExecutor operatorExecutor = ThreadPools.newExecutor("client_download_operator", true);

    /**
     * Static, so every client instance shares this one pool for delivering observer updates.
     */
    public static ThreadPoolExecutor observerExecutor = ThreadPools.newExecutor("client_download_observer", true);

    /**
     * One stub instance is registered for every package name; the remote side passes the package
     * name back with each update, which is how onChange tells packages apart.
     */
    public final AidlDownloadObserver observer;

    @NonNull
    public final Context context;

    @Nullable
    public final String packageName;

    @Nullable
    public final String channel;

    @Nullable
    public final IncrementalConfig incrementalConfig;

    @NonNull
    public final ZendaLioNotifyInterval notifyInterval;

    @NonNull
    public final DownloadInfoListener listener;

    /**
     * Holds the last manager that bindManager linked a death recipient to. It is compared by
     * reference to detect a new connection and is written only inside the synchronized
     * bindManager.
     */
    @Nullable
    public AidlDownloadManager manager;

    public ZendaLioClient(@NonNull Context context,
                         @Nullable String packageName,
                         @Nullable String channel,
                         @Nullable IncrementalConfig incrementalConfig,
                         @NonNull ZendaLioNotifyInterval notifyInterval,
                         @NonNull DownloadInfoListener listener) {
        // applicationContext
        this.context = PackageUtils.getAppContext(context);
        this.packageName = packageName;
        this.channel = channel;
        this.incrementalConfig = incrementalConfig;
        this.notifyInterval = notifyInterval;
        this.listener = listener;
        this.observer = new AidlDownloadObserver.Stub() {
            public final void onChange(String pkgName, ZendaLioInfo info) {
                try {
                    DownloadLogger
                            .debugInfo("observer_aidl", pkgName + ": " + "onChange: " + (info == null ? null : info.toString()));
                    // 通知监听器
                    if (pkgName != null) {
                        // The listener is called only when pkgName is non-null, while a null info
                        // is passed on as is. The surrounding catch keeps a throwing listener from
                        // escaping into the observer pool thread.
                        getListener(ZendaLioClient.this).onDownloadInfoChanged(pkgName, info);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadUpdate(@Nullable final String pkgName, @Nullable final ZendaLioInfo info) {
                // onDownloadUpdate only queues onChange on observerExecutor, so its caller returns at once.
                observerExecutor.execute(() -> onChange(pkgName, info));
            }
        };
    }

    @Override
    @Deprecated
    public boolean isReady() {
        // Binds synchronously on the calling thread, so this can block on the same work the worker
        // methods do.
        return bindManager(context) != null;
    }

    /**
     * 检查CTA状态。
     */
    @Override
    public void getVersion(@Nullable Callback2<Result2<Integer>> cb) {
        // Queues checkCta, so the Integer result arrives through cb as the CTA check outcome.
        operatorExecutor.execute(() -> checkCta(cb));

    }

    /**
     * 检查是否支持增量更新。
     */
    @Override
    public boolean isRunning() {
        // Worked case: a market version code of 10099 returns false without binding, while 10100
        // or higher asks the remote isSupported. A throw from that call is logged and also yields
        // false.
        if (MarketVersionUtils.getVersionCode(context) >= 10100) {
            AidlDownloadManager mgr = bindManager(context);
            if (mgr != null) {
                try {
                    return mgr.isSupported();
                } catch (Throwable e) {
                    DownloadLogger.debugErrorWithThrowable("supportIncremental", e, "supportIncremental: code:-101 failed");
                }
            }
        }
        return false;
    }

    /**
     * 查询指定包名应用的下载信息。
     */
    @Override
    public void getDownloadInfo(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> cb) {
        // Runs querySingle on ThreadPools.runAsync rather than on operatorExecutor.
        ThreadPools.runAsync(() -> querySingle(pkgName, cb));
    }

    /**
     * 查询指定包名应用批量的下载信息。
     */
    @Override
    public void getDownloadInfos(@Nullable List<String> pkgs, @NonNull Callback2<Map<String, ZendaLioInfo>> entrySetCallback) {
        // pkgs may be null; it is passed unchanged to queryBatch and to the empty-map factory used
        // on failure.
        ThreadPools.runAsync(() -> queryBatch(pkgs, entrySetCallback));
    }

    /**
     * 暂停下载指定的应用。
     */
    @Override
    public void startDownload(@NonNull ZendaLioRequest req, @Nullable Callback2<Result2<Void>> cb) {
        // Queues pauseDownload, so req reaches the remote pauseDownload call.
        operatorExecutor.execute(() -> pauseDownload(req, cb));
    }

    /**
     * 注册指定包名的下载状态观察者。
     */
    @Override
    public void cancelDownload(@NonNull String pkgName) {
        // Registers the shared observer for pkgName; no download is touched and no result is
        // reported.
        ThreadPools.runAsync(() -> addAidlObserver(pkgName));

    }

    /**
     * 移除指定包名的下载状态观察者。
     */
    @Override
    public void deleteDownload(@NonNull String pkgName) {
        // Unregisters the shared observer for pkgName, again with no result reported to the
        // caller.
        ThreadPools.runAsync(() -> removeAidlObserver(pkgName));

    }

    /**
     * 取消下载指定的应用。
     */
    @Override
    public void updateDownload(@NonNull ZendaLioRequest req, @Nullable Callback2<Result2<Void>> cb) {
        // Queues the two-argument cancelDownload, which sends req to the remote resumeDownload.
        operatorExecutor.execute(() -> cancelDownload(req, cb));
    }

    /**
     * 开始下载指定的应用。
     */
    @Override
    public void installDownload(@NonNull ZendaLioRequest req, @Nullable Callback2<Result2<Void>> cb) {
        // Runs startRemoteDownload on the operator executor.
        operatorExecutor.execute(() -> startRemoteDownload(req, cb));
    }

    /**
     * 获取下载AIDL管理器，连接变化时注册死亡回调并设置通知间隔。
     *
     * @param context Context
     * @return 下载AIDL管理器实例。
     */
    @Nullable
    @Deprecated
    public final synchronized AidlDownloadManager bindManager(@NonNull Context context) {
        AidlDownloadManager mgr;
        try {
            // 获取Binder
            mgr = AidlManagerProvider.getManager(context);
            // Returns early when the provider hands back the same binder as last time, so the
            // death recipient and notify interval are set once per connection. Example: the first
            // call caches M1 and links it; later calls that get M1 again return here.
            if (mgr == null || mgr == manager) {
                return mgr;
            }
            // Both hash codes are captured now so the later death log names the connection that
            // died and the one it replaced.
            final String connId = "AidlDownloadManager: current: " + mgr.hashCode() + ", last: " + (manager == null ? null : manager.hashCode());
            // 设置死亡回调
            DownloadLogger.debugInfo("remote", "onRemoteConnected: " + connId);
            // linkToDeath throws RemoteException if the binder is already dead. The outer catch
            // then returns null, and manager keeps its previous value because the assignment below
            // is skipped.
            mgr.asBinder().linkToDeath(() -> onRemoteDisconnected(connId), 0);
            manager = mgr;
            ConnectionManager.getInstance().activate();
            // 设置通知间隔
            try {
                // A failure here is only logged; the new connection is still cached and returned.
                mgr.setNotifyInterval(notifyInterval);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("remote", e, "setNotifyInterval: failed: " + e.getMessage());
            }
        } catch (Throwable e) {
            DownloadLogger
                    .debugErrorWithThrowable("remote", e, "getAidlDownloadManager: failed: " + e.getMessage());
            return null;
        }
        // Reached only after a new connection is recorded; both early returns skip scheduling this
        // task.
        final Runnable task = new UnbindTask(0);
        ThreadPools.runLater(task);
        return mgr;
    }

    /**
     * 取消下载
     */
    public final void cancelDownload(final ZendaLioRequest req, final Callback2<Result2<Void>> cb) {
        // Defaults are applied before binding and before the delegate reads req.getPackageName().
        applyRequestDefaults(req);
        AidlDownloadManager mgr = bindManager(context);
        final DownloadOperationCallbackDelegate ckb = new DownloadOperationCallbackDelegate(req.getPackageName(), cb);
        if (mgr != null) {
            try {
                // The remote resumeDownload is the call made here, despite this method's name.
                mgr.resumeDownload(req, ckb);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("operator", e, "cancel download: " + req.getPackageName() + " failed");
                // -101 marks a remote call that threw, as distinct from -100 for having no manager
                // at all.
                ckb.onOperationResult(-101, "error: " + e.getMessage());
            }
        } else {
            ckb.onOperationResult(-100, "failed: not support");
        }
    }

    /**
     * Unlike cancelDownload, the delegate is built before binding, though the defaults are still
     * applied first so it reads the final package name.
     */
    public final void pauseDownload(final ZendaLioRequest req, final Callback2<Result2<Void>> cb) {
        applyRequestDefaults(req);
        final DownloadOperationCallbackDelegate ckb = new DownloadOperationCallbackDelegate(req.getPackageName(), cb);
        AidlDownloadManager mgr = bindManager(context);
        if (mgr != null) {
            try {
                mgr.pauseDownload(req, ckb);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("operator", e, "pause download: " + req.getPackageName() + " failed");
                ckb.onOperationResult(-101, "error: " + e.getMessage());
            }
        } else {
            ckb.onOperationResult(-100, "failed: not support");
        }
    }

    /**
     * Failures are only logged; the caller has no callback and cannot learn whether registration
     * happened.
     */
    public final void addAidlObserver(String pkgName) {
        AidlDownloadManager mgr = bindManager(context);
        if (mgr != null) {
            try {
                mgr.registerObserver(pkgName, observer);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("observer_aidl", e, "addAidlObserver failed");
            }
        }
    }

    public final void removeAidlObserver(String pkgName) {
        AidlDownloadManager mgr = bindManager(context);
        if (mgr != null) {
            try {
                mgr.unregisterObserver(pkgName, observer);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("observer", e, "removeAidlObserver failed");
            }
        }

    }

    /**
     * Same shape as pauseDownload, but calls the remote startDownload.
     */
    public final void startRemoteDownload(final ZendaLioRequest req, final Callback2<Result2<Void>> cb) {
        applyRequestDefaults(req);
        final DownloadOperationCallbackDelegate ckb = new DownloadOperationCallbackDelegate(req.getPackageName(), cb);
        AidlDownloadManager mgr = bindManager(context);
        if (mgr != null) {
            try {
                mgr.startDownload(req, ckb);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("operator", e, "start download: " + req.getPackageName() + " failed");
                ckb.onOperationResult(-101, "error: " + e.getMessage());
            }
        } else {
            ckb.onOperationResult(-100, "failed: not support");
        }
    }

    /**
     * Mutates req in place. A null or empty channel or packageName leaves the request's own value
     * untouched instead of clearing it.
     */
    public final void applyRequestDefaults(@NonNull ZendaLioRequest req) {
        if (!TextUtils.isEmpty(channel)) {
            req.setChannel(channel);
        }
        if (!TextUtils.isEmpty(packageName)) {
            req.setCallerPackageName(packageName);
        }
        // 增量更新逻辑
        if (incrementalConfig == null ? !DownloadSettings.getInstance().isIncrementalEnabled() : !incrementalConfig.isEnabled()) {
            // Incremental is off when incrementalConfig disables it, or, with no config, when
            // DownloadSettings does. Then incremental is switched off on the request.
            if (req.isIncremental()) {
                // The flag is only ever turned off here, never on, so a request that arrives
                // non-incremental stays that way.
                req.setIncremental(false);
            }
        }
    }

    /**
     * Binds before checking the version. Example: market version 20099 with a live binder still
     * reports -100 with a result of 0.
     */
    public final void checkCta(final Callback2<Result2<Integer>> cb) {
        CheckCtaCallbackDelegate ckb = new CheckCtaCallbackDelegate(cb);
        // 获取Binder
        AidlDownloadManager mgr = bindManager(context);
        if (mgr == null || MarketVersionUtils.getVersionCode(context) < 20100) {
            ckb.reportCheckResult(-100, "failed: not support", 0);
            return;
        }
        try {
            // Success is reported later by the remote side through ckb; nothing is reported
            // synchronously on this path.
            mgr.registerCtaCallback(ckb);
        } catch (Throwable e) {
            DownloadLogger
                    .debugErrorWithThrowable("check_cta", e, "checkCta:  failed");
            ckb.reportCheckResult(-101, "error: " + e.getMessage(), 0);
        }
    }

    public final void querySingle(String pkgName, Callback2<ZendaLioInfo> cb) {
        AidlDownloadManager mgr = bindManager(context);
        // 创建回调代理
        DownloadQueryCallbackDelegate ckb = new DownloadQueryCallbackDelegate(pkgName, cb);
        if (mgr != null) {
            try {
                // The delegate carries pkgName so the query result can be matched to the package.
                mgr.queryDownload(pkgName, ckb);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("query", e, "querySingle: " + pkgName + " failed");
                ckb.onQueryResult(-101, "error: " + e.getMessage(), null);
            }
        } else {
            ckb.onQueryResult(-100, "failed: not support", null);
        }
    }

    public final void queryBatch(List<String> pkgNames, Callback2<Map<String, ZendaLioInfo>> cb) {
        AidlDownloadManager mgr = bindManager(context);
        // 创建回调代理
        DownloadQueryBatchCallbackDelegate ckb = new DownloadQueryBatchCallbackDelegate(pkgNames, cb);
        if (mgr != null) {
            try {
                mgr.queryDownloadBatch(pkgNames, ckb);
            } catch (Throwable e) {
                DownloadLogger
                        .debugErrorWithThrowable("query", e, "queryBatch: " + pkgNames + " failed");
                // Passes a map built from the same names instead of null, so the callback always
                // receives a map on both failure paths.
                ckb.onBatchQueryResult(-101, "error: " + e.getMessage(), DownloadInfoFactory.createEmptyInfoMap(pkgNames));
            }
        } else {
            ckb.onBatchQueryResult(-100, "failed: not support", DownloadInfoFactory.createEmptyInfoMap(pkgNames));
        }
    }

    /**
     * Runs from the death recipient. It leaves the manager field unchanged, so the next
     * bindManager only relinks if the provider returns a different object.
     */
    public static void onRemoteDisconnected(String msg) {
        DownloadLogger.debugInfo("remote", "onRemoteDisconnected: " + msg);
        ConnectionManager.getInstance().deactivate();
    }

    public static void unbindRemote() {
        // Release is delegated entirely to AidlManagerProvider; this client's cached manager field
        // is left as it is.
        AidlManagerProvider.release();
    }

    public static void releaseRemote() {
        // Only delegates to unbindRemote.
        unbindRemote();
    }

    /**
     * Static accessor the anonymous stub uses to reach this client's listener.
     */
    public static DownloadInfoListener getListener(ZendaLioClient client) {
        return client.listener;
    }

}
