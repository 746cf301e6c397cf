/*
 * Implements IpcDownloadManager on top of an OapsClient. Start, pause, remove and support queries
 * are queued on operatorExecutor, and info lookups run through ThreadPools.runAsync. Every
 * operation first calls checkSupport(), which registers downloadInterceptor with the client when
 * support turns on. The interceptor converts each incoming DownloadInfo on observerExecutor and
 * caches it in downloadInfos. It passes the update to the listener only for packages that were
 * added to observedPackages. Lookups read that cache, after waiting briefly on syncSignal when it
 * holds true.
 */
package download2;

import android.content.Context;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.DownloadLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

import app.data.ProviderQuery;

import app.download.callback.Callback2;

import app.download.ipc.BlockingResult;
import app.download.ipc.DownloadInfoListener;
import app.download.ipc.IpcDownloadManager;
import app.download.ipc.PackageUtils;

import app.download4.BaseDownloadListener;
import app.download4.DownloadConfig;
import app.download4.DownloadInfo;
import app.download4.OapsClient;

import app.concurrent.ThreadPools;

import app.download.result.Result2;

public class ClientOapsDownloadManager implements IpcDownloadManager {

    /**
     * Holds the latest converted info per package and is filled only by downloadInterceptor.
     * Lookups return null for packages that have never reported.
     */
    @NonNull
    public final Map<String, ZendaLioInfo> downloadInfos = new ConcurrentHashMap<>();

    public final ThreadPoolExecutor operatorExecutor = ThreadPools.newExecutor("client_download_operator", true);
    /**
     * 监听的下载包名
     */
    public final Set<String> observedPackages = new ConcurrentSkipListSet<>();
    /**
     * Conversion, caching and listener callbacks run on this executor instead of the thread that
     * delivers the OapsClient callback.
     */
    public final ThreadPoolExecutor observerExecutor = ThreadPools.newExecutor("client_download_observer", true);
    public final BaseDownloadListener downloadInterceptor = new BaseDownloadListener(){
        @Override
        public void onDownloadInfo(DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                observerExecutor.execute(() -> {
                    // The error code is rewritten in place on the received object before
                    // conversion, so the cached info carries the mapped code.
                    downloadInfo.setErrorCode(DownloadConverter.mapErrorCode(downloadInfo.getErrorCode()));
                    ZendaLioInfo info = DownloadConverter.toDownloadInfo(downloadInfo);
                    // Every update is cached, whether observed or not; the cache key comes from
                    // downloadInfo while the observed check uses the converted info's package
                    // name.
                    downloadInfos.put(downloadInfo.getPkgName(), info);
                    if (observedPackages.contains(info.getPackageName())) {
                        DownloadLogger.debugInfo("observer_oaps", "oaps download: onChange: " + info);
                        // The listener is called on an observerExecutor thread, not on the
                        // caller's thread.
                        ClientOapsDownloadManager.this.listener.onDownloadInfoChanged(downloadInfo.getPkgName(), info);
                    }
                });
            }
        }
    };

    /**
     * waitForSync() waits on this signal while it holds true and resets it to false afterwards.
     */
    public final BlockingResult<Boolean> syncSignal = new BlockingResult<>();

    @NonNull
    public final Context context;
    @NonNull
    public final OapsClient oapsClient;
    @NonNull
    public final DownloadInfoListener listener;

    /**
     * Holds the last value seen by checkSupport(). It starts false, so the first supported check
     * registers the interceptor.
     */
    public boolean oapsSupported;

    public ClientOapsDownloadManager(@NonNull Context context, @NonNull String basePkg, @NonNull String appKey, @Nullable String deviceId, @NonNull DownloadInfoListener listener) {
        this.context = PackageUtils.getAppContext(context);
        ProviderQuery.setAppConfig(basePkg, appKey, deviceId);

        DownloadConfig config = new DownloadConfig();
        config.setBasePkg(basePkg);
        config.setKey(appKey);
        // The nullable deviceId is passed to the config as the secret.
        config.setSecret(deviceId);
        config.setIsolatedDownload(false);
        config.setAuthToken(true);
        this.oapsClient = OapsClient.SingletonHolder.getInstance().init(this.context, config);

        this.listener = listener;
    }

    /**
     * Reports 200 as soon as the request is handed to the client, not when the download finishes,
     * and reports -101 when unsupported. A null callback is allowed.
     */
    private void doStart(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        if (checkSupport()) {
            oapsClient.download(DownloadConverter.toDownloadRequest(request));
            if (callback != null) {
                callback.onResult(new Result2<>(200, "success", null));
            }
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "no support oaps download!!!", null));
            }
        }
    }


    /**
     * Pause works like doStart but is keyed only by the request's package name.
     */
    private void doPause(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        if (checkSupport()) {
            oapsClient.pause(request.getPackageName());
            if (callback != null) {
                callback.onResult(new Result2<>(200, "success", null));
            }
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "no support oaps download!!!", null));
            }
        }
    }

    private void doRemove(ZendaLioRequest request, Callback2<Result2<Void>> callback) {
        if (checkSupport()) {
            oapsClient.remove(request.getPackageName());
            if (callback != null) {
                callback.onResult(new Result2<>(200, "success", null));
            }
        } else {
            if (callback != null) {
                callback.onResult(new Result2<>(-101, "no support oaps download!!!", null));
            }
        }
    }

    /**
     * Example: the signal is true, so this waits up to 200, finds it still true, and sets it to
     * false. Later calls then return at once instead of waiting again.
     */
    private void waitForSync() {
        Boolean val = syncSignal.get();
        if (val != null && val) {
            syncSignal.awaitTimeout(200L);

            val = syncSignal.get();
            if (val != null && val) {
                DownloadLogger.debugInfo("remote", "oaps waitSync finished");
                syncSignal.set(false);
            }
        }
    }

    /**
     * Passes null both when the client is unsupported and when the package has no cached info.
     */
    private void fetchDownloadInfo(String pkgName, Callback2<ZendaLioInfo> callback) {
        if (checkSupport()) {
            waitForSync();
            ZendaLioInfo info = downloadInfos.get(pkgName);
            callback.onResult(info);
        } else {
            callback.onResult(null);
        }
    }

    private void fetchDownloadInfos(List<String> pkgNames, Callback2<Map<String, ZendaLioInfo>> callback) {
        if (checkSupport()) {
            waitForSync();
            Map<String, ZendaLioInfo> map;
            // A null or empty list returns a snapshot of the whole cache. Otherwise each requested
            // name gets an entry, with a null value when it is unknown. A HashMap is used because
            // ConcurrentHashMap rejects null values.
            if (pkgNames == null || pkgNames.isEmpty()) {
                map = new HashMap<>(downloadInfos);
            } else {
                map = new HashMap<>();
                for (String pkgName : pkgNames) {
                    map.put(pkgName, downloadInfos.get(pkgName));
                }
            }
            callback.onResult(map);
        } else {
            // The unsupported case passes a null map, not an empty one.
            callback.onResult(null);
        }
    }

    private void reportCta(Callback2<Result2<Integer>> callback) {
        if (callback != null) {
            // The payload is 1 when supported and 0 otherwise.
            callback.onResult(new Result2<>(200, "oaps sdk checkCta", checkSupport() ? 1 : 0));
        }
    }

    @Override
    @Deprecated
    public boolean isReady() {
        return checkSupport();
    }

    @Override
    @Deprecated
    public boolean isRunning() {
        return false;
    }

    @Override
    public void startDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        // startDownload queues doPause for the request.
        operatorExecutor.execute(() -> doPause(request, callback));
    }

    @Override
    public void updateDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        // updateDownload queues doRemove for the request.
        operatorExecutor.execute(() -> doRemove(request, callback));
    }

    @Override
    public void cancelDownload(@NonNull String pkgName) {
        // After this, the interceptor forwards this package's updates to the listener.
        observedPackages.add(pkgName);
    }

    @Override
    public void getVersion(@Nullable Callback2<Result2<Integer>> callback) {
        // The result carries the support flag from reportCta, not a version number.
        operatorExecutor.execute(() -> reportCta(callback));
    }

    @Override
    public void getDownloadInfo(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> callback) {
        // This runs through ThreadPools.runAsync rather than operatorExecutor, because
        // waitForSync() may block for a while.
        ThreadPools.runAsync(() -> fetchDownloadInfo(pkgName, callback));
    }

    @Override
    public void getDownloadInfos(@Nullable List<String> pkgNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback) {
        ThreadPools.runAsync(() -> fetchDownloadInfos(pkgNames, callback));
    }

    @Override
    public void deleteDownload(@NonNull String pkgName) {
        // This only stops forwarding to the listener; the cached entry stays in downloadInfos.
        observedPackages.remove(pkgName);
    }

    @Override
    public void installDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback) {
        // installDownload queues doStart, which sends the download request.
        operatorExecutor.execute(() -> doStart(request, callback));
    }

    @Deprecated
    public final synchronized boolean checkSupport() {
        boolean support = oapsClient.isSupported();
        if (support != this.oapsSupported) {
            // This logs whenever support flips, in either direction.
            DownloadLogger.warn("remote", "ClientOapsIpcDownloadManager_" + hashCode() + ": support change: last: " + this.oapsSupported + ", current: true");
        }
        // Registration happens only on a false-to-true change. Support that drops and later
        // returns leads to another registerInterceptor call.
        if (support && !this.oapsSupported) {
            oapsClient.setUserId("");

            DownloadLogger.debugInfo("remote","register downloadInterceptor: ClientOapsIpcDownloadManager_" + hashCode() + ": " + downloadInterceptor);
            oapsClient.registerInterceptor(downloadInterceptor);
        }
        this.oapsSupported = support;
        return support;
    }
}
