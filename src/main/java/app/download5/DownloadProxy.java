/*
 * Implements ZendaLioService by linking four parts built in the constructor. IPC info is written
 * into DownloadStorage, storage changes go through ObserverRegistry to listeners and to
 * DownloadStatCollector, and a package's first or last observer triggers IPC calls. Most request
 * methods log the caller, register autoRemoveObserver for the package and forward to
 * IpcDownloadManager. The start-style calls first read the stored info and use its status to pick
 * installDownload, startDownload, an immediate success result or an app launch. When storage
 * finishes loading, syncStatuses observes and refreshes in-progress packages and clears
 * INSTALLED/UPDATE entries whose app is gone.
 */
package app.download5;

import download.stat.DownloadStatCollector;

import android.content.Context;
import android.view.View;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.api.ZendaLioStatus;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zendalio.ZendaLioConfig;
import zendalio.ZendaLioService;

import app.download.callback.Callback2;
import app.download.callback.DownloadListener;
import app.download.callback.StatusListener;
import app.download.callback.ViewDownloadListener;

import app.download.ipc.DownloadInfoListener;
import app.download.ipc.IpcDownloadManager;
import app.download.ipc.IpcDownloadManagerImpl;
import app.download.ipc.PackageUtils;

import app.download.DownloadLogger;

import app.download.result.Result2;

// 包含DownloadListener和DownloadClientBinder
public class DownloadProxy implements ZendaLioService {

    private final Context context;
    private final String pkgName;

    private DownloadStatCollector statCollector;
    private IpcDownloadManager ipcManager;
    private DownloadStorage storage;
    private ObserverRegistry registry;
    private DownloadClientBinder viewBinder;

    /**
     * Field initializers, including autoRemoveObserver, have already run when this body starts, so
     * the anonymous classes below can use that observer.
     */
    public DownloadProxy(@NonNull ZendaLioConfig config) {
        context = config.getContext();
        pkgName = context.getApplicationInfo().packageName;

        statCollector = new DownloadStatCollector(context);
        // IPC info updates are written into storage, which then raises onInfoChanged for observers
        // and statistics.
        ipcManager = new IpcDownloadManagerImpl(config, new DownloadInfoListener() {
            @Override
            public void onDownloadInfoChanged(@NonNull String pkgName, @Nullable ZendaLioInfo info) {
                // Reads the storage field when the callback fires, not when this listener is
                // created, so it relies on storage having been assigned below by then.
                storage.setInfo(pkgName, info);
            }
        });
        storage = new DownloadStorage(context, new DownloadStorage.StorageListener() {
            @Override
            public void onInfoChanged(@NonNull String pkgName, @Nullable ZendaLioInfo info, boolean updated) {
                // Every storage change reaches registered observers first and the statistics
                // collector second, with the same updated flag.
                registry.notifyObservers(pkgName, info, updated);
                statCollector.onDownloadUpdate(pkgName, info, updated);
            }

            @Override
            public void onStorageLoaded(@NonNull Map<String, ZendaLioInfo> statusInfoMap) {
                // Runs once stored entries are available, so in-progress downloads are
                // re-observed.
                syncStatuses(statusInfoMap);
            }
        });
        registry = new ObserverRegistry() {
            @Override
            public void onFirstObserver(@NonNull String pkgName) {
                // Fetches the current info over IPC and stores it, which in turn notifies the
                // observer that was just added.
                ipcManager.getDownloadInfo(pkgName, result -> {
                    setStatusInfo(pkgName, result);
                });
                // Issued straight after the info request without waiting for its result.
                ipcManager.cancelDownload(pkgName);
            }

            @Override
            public void onLastObserver(@NonNull String pkgName) {
                // Fires when removeObserver empties a package's list, including when
                // autoRemoveObserver removes itself.
                ipcManager.deleteDownload(pkgName);
            }

            // Only forwards to storage.setInfo; the IPC result, null included, overwrites the
            // stored entry.
            private void setStatusInfo(String pkgName, ZendaLioInfo info) {
                storage.setInfo(pkgName, info);
            }
        };
        // Observer calls made through the view binder go into the same registry, so views and
        // internal observers share the first/last hooks.
        viewBinder = new DownloadClientBinder() {
            @Override
            public void registerObserver(@NonNull String pkgName, @NonNull DownloadListener observer) {
                registry.addObserver(pkgName, observer);
            }

            @Override
            public void unregisterObserver(String pkgName, @NonNull DownloadListener observer) {
                registry.removeObserver(pkgName, observer);
            }
        };
    }

    /**
     * Queries download info for a single package.
     */
    private void fetchSingle(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> callback) {
        // Answers from storage only. queryDownloadInfo falls back to IPC when this yields null.
        storage.queryInfo(pkgName, callback, false);
        return;
    }

    /**
     * Queries download info for multiple packages.
     */
    @SuppressWarnings("SameParameterValue")
    private void fetchBatch(@Nullable List<String> pkgNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback) {
        // Goes straight to IPC without consulting storage; a null list is passed through
        // unchanged.
        ipcManager.getDownloadInfos(pkgNames, callback);
        return;
    }

    /**
     * Observes and refreshes packages that are still in progress, and drops
     * installed/update entries whose package is no longer on the device.
     *
     * @param downloadInfoMap
     */
    private void syncStatuses(@NonNull Map<String, ZendaLioInfo> downloadInfoMap) {
        // Packages gathered here are refreshed with a single batch IPC query after the loop.
        List<String> removePkgNames = new ArrayList<>();
        for (Map.Entry<String, ZendaLioInfo> entry : downloadInfoMap.entrySet()) {
            ZendaLioInfo info = entry.getValue();
            // Uses the package name inside the info rather than the map key.
            String pkgName = info.getPackageName();
            ZendaLioStatus downloadStatus = info.getDownloadStatus();
            // Any status other than UNINITIALIZED, INSTALLED or UPDATE counts as in progress; for
            // example PAUSED is collected and observed, and the installed check below is skipped.
            if (downloadStatus != ZendaLioStatus.UNINITIALIZED
                    && downloadStatus != ZendaLioStatus.INSTALLED
                    && downloadStatus != ZendaLioStatus.UPDATE) {
                removePkgNames.add(pkgName);
                // pauseDownload here only adds autoRemoveObserver, so a package with no observers
                // yet gets onFirstObserver.
                pauseDownload(pkgName, autoRemoveObserver);
                continue;
            }

            // An INSTALLED or UPDATE entry whose app is not on the device is cleared by storing
            // null.
            if ((downloadStatus == ZendaLioStatus.INSTALLED || downloadStatus == ZendaLioStatus.UPDATE)
                    && !PackageUtils.isPackageInstalled(context, pkgName)) {
                DownloadLogger.debugInfo("storage", "onAppNoExist: " + pkgName + ", remove because last downloadStatus is " + downloadStatus);
                storage.updateInfo(pkgName, null);
            }
        }
        if (!removePkgNames.isEmpty()) {
            fetchBatch(removePkgNames, result -> {
                for (String pkgName : removePkgNames) {
                    // A null result map or a missing key stores null, clearing that package's
                    // entry.
                    ZendaLioInfo info = result == null ? null : result.get(pkgName);
                    storage.setInfo(pkgName, info);
                }
            });
        }
    }

    private void unregisterObserver(@NonNull String pkgName, @NonNull DownloadListener observer) {
        registry.removeObserver(pkgName, observer);
    }

    private void registerObserver(@NonNull String pkgName, @NonNull DownloadListener observer) {
        registry.addObserver(pkgName, observer);
    }

    @Deprecated
    @Override
    public boolean isSupported() {
        // Reports IpcDownloadManager.isReady.
        boolean isSupport = ipcManager.isReady();
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call support():" + isSupport);
        return isSupport;
    }

    @Override
    public void enqueueDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call pause():" + request);
        // Shadows the field; the log line above still uses the field, the caller's own package.
        String pkgName = request.getPackageName();
        // Registering first means the first observer of this package triggers onFirstObserver
        // before the download request is sent.
        registerObserver(pkgName, autoRemoveObserver);
        ipcManager.startDownload(request, callback);
    }

    @Override
    public void cancelDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call cancel():" + request);
        String pkgName = request.getPackageName();
        registerObserver(pkgName, autoRemoveObserver);
        // Forwards the request to ipcManager.updateDownload.
        ipcManager.updateDownload(request, callback);
    }

    @Override
    public void getVersionCode(@Nullable Callback2<Result2<Integer>> callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call checkCta() " + callback);
        ipcManager.getVersion(callback);
    }

    @Override
    public void queryDownloadInfo(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call querySingle():" + pkgName);
        // Answers from storage when it has an entry; the IPC fallback result goes to the callback
        // without being written to storage.
        fetchSingle(pkgName, info -> {
            if (info == null) {
                ipcManager.getDownloadInfo(pkgName, result -> {
                    callback.onResult(result);
                });
            } else {
                callback.onResult(info);
            }
        });
    }

    @Override
    public void queryDownloadInfos(@Nullable List<String> pkgNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call queryBatch():" + pkgNames);
        fetchBatch(pkgNames, callback);
    }

    @Override
    public void cancelDownloadById(@NonNull String pkgName, @NonNull DownloadListener observer) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call removeObserver():pkgName:" + pkgName + " Observer:" + observer);
        // Only removes the observer; if it was the package's last, onLastObserver calls
        // deleteDownload.
        registry.removeObserver(pkgName, observer);
    }

    @Override
    public void enqueueWithExtras(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback, @NonNull Map<String, String> extras) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call start():" + request);
        String pkgName = request.getPackageName();
        // The stored info, possibly null, decides in startDownload whether an IPC install is
        // needed.
        fetchSingle(pkgName, info -> startDownload(request, extras, callback, info));
    }

    private void startDownload(@NonNull ZendaLioRequest request, @NonNull Map<String, String> extras, @Nullable Callback2<Result2<Void>> callback, ZendaLioInfo info) {
        String pkgName = request.getPackageName();
        // Registers before the status check, so the observer stays registered even on the
        // immediate-success branch.
        registerObserver(pkgName, autoRemoveObserver);
        // Null, UNINITIALIZED, UPDATE, PAUSED, RESERVED and FAILED go to installDownload; any
        // other status, such as STARTED, gets an immediate 200 result with no IPC call.
        if (info == null || info.getDownloadStatus() == ZendaLioStatus.UNINITIALIZED || info.getDownloadStatus() == ZendaLioStatus.UPDATE || info.getDownloadStatus() == ZendaLioStatus.PAUSED || info.getDownloadStatus() == ZendaLioStatus.RESERVED || info.getDownloadStatus() == ZendaLioStatus.FAILED) {
            // Passes the info read before the call so onInstallResult can tell a fresh start from
            // a resume.
            ipcManager.installDownload(request, result -> onInstallResult(info, request, extras, callback, result
            ));
            return;
        } else if (callback != null) {
            callback.onResult(new Result2<>(200, "success", null));
        }
    }

    private void onInstallResult(ZendaLioInfo info, @NonNull ZendaLioRequest request, @NonNull Map<String, String> extras, @Nullable Callback2<Result2<Void>> callback, Result2<Void> result) {
        // Marks the package known and records stats only for code 200 and a fresh start; a PAUSED
        // resume returning 200 records nothing.
        if (result != null && result.getCode() == 200
                && (info == null || info.getDownloadStatus() == ZendaLioStatus.UNINITIALIZED
                || info.getDownloadStatus() == ZendaLioStatus.UPDATE)) {
            storage.markKnown(request.getPackageName());
            statCollector.recordStatus(request.getPackageName(), extras);
        }
        // The callback gets the IPC result as-is, null included, whether or not stats were
        // recorded.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void enqueueWithParams(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback, @NonNull Map<String, String> params) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call operator() "+request);
        String pkgName = request.getPackageName();
        fetchSingle(pkgName, info -> startOrResume(pkgName, request, params, callback, info));
    }

    private void startOrResume(String pkgName, @NonNull ZendaLioRequest request, @NonNull Map<String, String> params, @Nullable Callback2<Result2<Void>> callback, ZendaLioInfo info) {
        // With no stored info, the status is read through PackageUtils from the device instead.
        ZendaLioStatus downloadStatus = info == null ? PackageUtils.getDownloadStatus(context, pkgName) : info.getDownloadStatus();
        switch (downloadStatus) {
            // STARTED and PREPARE go to ipcManager.startDownload.
            case STARTED:
            case PREPARE:
                DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call operator() pause ");
                registerObserver(pkgName, autoRemoveObserver);
                ipcManager.startDownload(request, callback);
                break;
            // Only these two statuses route the result through onStartResult, so only they record
            // statistics.
            case UNINITIALIZED:
            case UPDATE:
                DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call operator() start ");
                registerObserver(pkgName, autoRemoveObserver);
                ipcManager.installDownload(request, result -> onStartResult(request, params, callback, result));
                break;
            // These statuses call installDownload and hand the callback the raw result without
            // recording stats.
            case PAUSED:
            case RESERVED:
            case FAILED:
            case FINISHED:
                DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call operator() start ");
                registerObserver(pkgName, autoRemoveObserver);
                ipcManager.installDownload(request, callback);
                break;
            // Launches the app without registering an observer, and the callback is never called
            // on this branch.
            case INSTALLED:
                DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call operator() openApp ");
                PackageUtils.launchApp(context, pkgName);
                break;
            // Any unlisted status leaves the callback uncalled.
            default:
                break;
        }
    }

    private void onStartResult(@NonNull ZendaLioRequest request,
                               @NonNull Map<String, String> params,
                               @Nullable Callback2<Result2<Void>> callback, Result2<Void> result) {
        // Records on code 200 only; this is reached only from UNINITIALIZED or UPDATE, so no
        // status check is repeated.
        if (result != null && result.getCode() == 200) {
            storage.markKnown(request.getPackageName());
            statCollector.recordStatus(request.getPackageName(), params);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Deprecated
    @Override
    public boolean isLoggedIn() {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call supportIncremental()");
        // Returns ipcManager.isRunning.
        return ipcManager.isRunning();
    }

    @Override
    public void attachView(@NonNull View view) {
        DownloadLogger.debugInfo("call_api", "Caller:" + pkgName + " ------ call removeViewObserver(): --- View:" + view);
        // Calls viewBinder.unbind for the given view.
        viewBinder.unbind(view);
    }

    @Override
    public void pauseDownload(@NonNull String pkgName, @NonNull DownloadListener observer) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call addObserver():pkgName:" + pkgName + " Observer:" + observer);
        // Adds the observer to the registry; syncStatuses relies on this to observe in-progress
        // packages.
        registry.addObserver(pkgName, observer);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull String pkgName, @NonNull ViewDownloadListener observer) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call addViewObserver():pkgName:" + pkgName + " View:" + view + " Observer:" + observer);
        // The stored info is delivered to the observer once via ThreadPools.execute, separately
        // from the later updates that arrive through viewBinder.
        fetchSingle(pkgName, info -> ThreadPools.execute(() -> observer.onEvent(view, pkgName, info)));
        viewBinder.bind(view, pkgName, observer);
    }

    @Override
    public void registerListener(@NonNull StatusListener callback) {
        DownloadLogger.debugInfo("call_api", "Caller:" + this.pkgName + " ------ call setGlobalStatObserver()  Observer:" + callback);
        // Statistics events go to this listener through statCollector.setListener.
        statCollector.setListener(callback);
    }

    // Unregisters itself once an update reports the package as uninitialized
    private DownloadListener autoRemoveObserver = new DownloadListener() {
        @Override
        public void onDownloadUpdate(@NonNull String pkgName, @Nullable ZendaLioInfo info, boolean updated) {
            // Only flagged updates count, and a null info also triggers removal; removing the last
            // observer then fires onLastObserver and deleteDownload.
            if (updated && (info == null || info.getDownloadStatus() == ZendaLioStatus.UNINITIALIZED)) {
                unregisterObserver(pkgName, autoRemoveObserver);
            }
        }
    };
}
